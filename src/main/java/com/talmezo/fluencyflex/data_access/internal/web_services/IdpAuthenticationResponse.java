/*
 * Parses an identity-provider authentication response from an XML string. It exposes either the
 * fault details or, when no fault is found, the binary secret, token and key identifier. The
 * constructor parses once into a DOM; checkForError then fills faultCode and faultReason, and the
 * three setters run only when faultReason is null. Lookups match elements by local name, so
 * namespace prefixes don't matter, except the assertion check in setToken, which needs the literal
 * saml2 prefix.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.MhaWebServiceUtility;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IdpAuthenticationResponse {
   private static final Logger logger = LoggerFactory.getLogger(IdpAuthenticationResponse.class.getSimpleName());

   private Document xmlDocument;
   private XPath xPath;

   /**
    * Success fields start empty and fault fields null, and the getters return these values when
    * parsing fails or a fault is found.
    */
   private String binarySecret = "";
   private String faultCode;
   private String faultReason;
   private String keyIdentifier = "";
   private String token = "";

   public IdpAuthenticationResponse(String xmlResponse) {
      try {
         // A null xmlResponse throws inside this try and is handled like any parse failure.
         ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlResponse.getBytes());
         DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
         // Refuse DOCTYPE declarations to keep external entities out; not every parser supports this
         try {
            builderFactory.setFeature("http://apache.org/xml/sax/features/disallow-doctype-decl", true);
         } catch (ParserConfigurationException e) {
            logger.debug("Parser does not support disallowing DOCTYPE declarations", e);
         }
         DocumentBuilder builder = builderFactory.newDocumentBuilder();
         xmlDocument = builder.parse(inputStream);
         XPathFactory xPathFactory = XPathFactory.newInstance();
         xPath = xPathFactory.newXPath();
      } catch (Exception e) {
         logger.error("An error occurred while parsing the IdpAuthenticationResponse - printing stacktrace", e);
         // Returning here skips every lookup, because xPath and the document stay unset after a
         // failure.
         return;
      }

      checkForError();
      // faultReason is null only when no fault text was found or the lookup threw. A Fault with no
      // Text element gives "" rather than null, so the success fields stay empty.
      if (faultReason == null) {
         setBinarySecret();
         setToken(xmlResponse);
         setKeyIdentifier();
      }
   }

   /**
    * Checks the authentication response to see if the authentication failed. If it failed
    * details of the failure will be parsed and put into instance fields for later
    * retrieval.
    */
   private void checkForError() {
      String expression = "//*[local-name() = 'Fault']";
      String value = null;
      String text = null;
      try {
         String fault = xPath.compile(expression).evaluate(xmlDocument);
         // String evaluation returns the text of the first matching Fault, or "" when there is
         // none, so a Fault element with no text at all counts as no fault.
         if (fault != null && fault.length() > 0) {
            expression = "//*[local-name() = 'Value']";
            // Value and Text are searched across the whole document, not just inside the Fault, so
            // the first such element anywhere wins.
            value = xPath.compile(expression).evaluate(xmlDocument);

            expression = "//*[local-name() = 'Text']";
            text = xPath.compile(expression).evaluate(xmlDocument);
         }
      } catch (XPathExpressionException e) {
         logger.error("", e);
      }

      faultCode = value;
      faultReason = text;
   }

   private void setBinarySecret() {
      String binarySecret = "";
      try {
         String expression = "//*[local-name() = 'BinarySecret']";
         XPathExpression xpathExpression = xPath.compile(expression);
         NodeList nodeList = (NodeList) xpathExpression.evaluate(xmlDocument, XPathConstants.NODESET);

         // item(0) is null for an empty result, leaving the secret empty; with several matches
         // only the first is used.
         Node node = nodeList.item(0);
         if (node != null) {
            binarySecret = node.getTextContent();
         }
      } catch (XPathExpressionException e) {
         logger.error("", e);
      }

      this.binarySecret = binarySecret;
   }

   private void setKeyIdentifier() {
      String keyIdentifier = "";
      try {
         String expression = "//*[local-name() = 'KeyIdentifier']";
         // String evaluation yields "" when no KeyIdentifier exists, matching the default.
         keyIdentifier = xPath.compile(expression).evaluate(xmlDocument);
      } catch (XPathExpressionException e) {
         logger.error("", e);
      }

      this.keyIdentifier = keyIdentifier;
   }

   private void setToken(String xmlResponse) {
      String token = "";

      // Matches the qualified tag name literally, so an assertion under any other prefix falls
      // through to the EncryptedAssertion lookup.
      int assertionCount = xmlDocument.getElementsByTagName("saml2:Assertion").getLength();
      if(assertionCount > 0) {
         try {
            // Copies the raw text between the first opening and closing tags and wraps it again.
            // For example, `<saml2:Assertion ID="a">x</saml2:Assertion>` gives content ` ID="a">x`
            // and a token with two spaces after the tag name, with the rest of the original
            // serialization kept.
            String content = StringUtils.substringBetween(xmlResponse, "<saml2:Assertion", "</saml2:Assertion>");
            token = "<saml2:Assertion " + content + "</saml2:Assertion>";
         } catch (Exception e) {
            logger.error("Error occured while capturing assertion : "+e.getLocalizedMessage());
         }
      } else {
         try {
            String expression = "//*[local-name() = 'EncryptedAssertion']";
            XPathExpression xpathExpression = xPath.compile(expression);
            NodeList nodeList = (NodeList) xpathExpression.evaluate(xmlDocument, XPathConstants.NODESET);

            Node node = nodeList.item(0);
            token = MhaWebServiceUtility.nodeToString(node);
         } catch (XPathExpressionException e) {
            logger.error("", e);
         }
      }
      this.token = token;
   }

   public String getBinarySecret() {
      return binarySecret;
   }

   public String getFaultCode() {
      return faultCode;
   }

   public String getFaultReason() {
      return faultReason;
   }

   public String getKeyIdentifier() {
      return keyIdentifier;
   }

   public String getToken() {
      return token;
   }
}
