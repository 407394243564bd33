/*
 * Parses a raw SOAP response and pulls out its SAML Assertion as a Base64 string. The constructor
 * parses the XML into a DOM with DTDs refused, creates an XPath evaluator, then calls setToken().
 * setToken() finds the first element whose local name is Assertion, serializes it back to text and
 * encodes it, and getToken() returns that stored value.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.util.Base64;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.MhaWebServiceUtility;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExchangeTokenResponse {
  private static final Logger logger = LoggerFactory.getLogger(ExchangeTokenResponse.class.getSimpleName());
  private String token;
  private Document xmlDocument;
  private XPath xPath;

  public ExchangeTokenResponse(final String rawXmlSoapMessage) {
    try{
      ByteArrayInputStream in = new ByteArrayInputStream(rawXmlSoapMessage.getBytes());
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try {
        // Refuse DTDs so the response cannot pull in external entities
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException unsupported) {
        // If the parser rejects the disallow-doctype feature, the code falls back to leaving
        // entity references unexpanded.
        factory.setExpandEntityReferences(false);
      }
      this.xmlDocument = factory
          .newDocumentBuilder()
          .parse(in);
      this.xPath = XPathFactory.newInstance().newXPath();
      this.setToken();
    }catch (Exception e){
      // When parsing fails here, setToken() never runs and token stays null. A failure inside
      // setToken() instead stores an empty string.
      logger.error("An error occurred while parsing the ExchangeTokenResponse - printing stacktrace", e);
    }
  }

  /**
   * 1) Retrieves the Assertion node from the response
   * 2) Converts the node to a string and stores it Base64-encoded as the token
   */
  private void setToken() {
    String stringToken = "";
    try{
      // local-name() matches Assertion under any namespace prefix, and only item(0), the first
      // match in document order, is used.
      NodeList assertNodeList = (NodeList)this.xPath.evaluate("//*[local-name() = 'Assertion']", this.xmlDocument, XPathConstants.NODESET);
      // Base64.DEFAULT wraps output lines at 76 characters.
      stringToken = Base64.encodeToString(MhaWebServiceUtility.nodeToString(assertNodeList.item(0)).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }catch (Exception e) {
      logger.error("Encountered an Exception getting the exchanged SAML token - printing stacktrace: ", e);
    }
    this.token = stringToken;
  }

  public String getToken() {
    return token;
  }
}
