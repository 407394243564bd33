/*
 * Wraps a validating, namespace-unaware SAX parser that sends each parse's events to one Document,
 * so repeated parses add to the same node list and id table. Entity base calls pass through to the
 * Document, which uses the base when resolving DTD system ids.
 */
package com.jalmevan.xcalibur.xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Parser 
{
	protected Document doc_ = null;
	protected SAXParser parser_ = null;
	
	public Parser( Document doc) throws InstantiationException
	{
		doc_ = doc;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware( false);
		factory.setValidating( true);

		try {
			parser_ = factory.newSAXParser();
 		} catch (SAXException e) {
			// A SAXException while creating the parser is rethrown unchecked, keeping only its
			// message.
			throw new RuntimeException(e.getMessage());
		} catch (ParserConfigurationException pce) {
			throw new InstantiationException("No SAX validating parser found");
		}
	}

	public String getEntityBase() {
		return doc_.getEntityBase();
	}
	
	public void parse( Reader reader) throws IOException, SAXException {
		
		InputSource input_src = new InputSource(reader);

		parser_.parse(input_src, doc_);
	}
	
	public void parse( String systemId) throws IOException, SAXException {
		parser_.parse(systemId, doc_);
	}
	
	public void setEntityBase( String entityBase) {
		doc_.setEntityBase( entityBase);
	}
}
