/*
 * Base for SAX handlers that read data out of an XML string. Subclasses implement parse, and
 * parserXml takes a handler plus the text. It builds a fresh parser and reader on each call and
 * sends the content events to that handler.
 */
package com.garlero.ssound.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ParseXmlBaseHandler  extends DefaultHandler {
	public abstract boolean parse(String xml);

	/**
	 * When the text is null or empty, this returns without creating a parser or making any
	 * callbacks, so the handler keeps whatever state it had.
	 */
	public static void parserXml(ParseXmlBaseHandler handler, String xmlText) throws Exception {
		if (xmlText != null && xmlText.length() != 0) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities; parsers without these features keep their defaults
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			// Only the content handler is registered, and any parse error propagates out of this
			// method as an exception.
			reader.setContentHandler(handler);
			StringReader readText = new StringReader(xmlText);
			InputSource source = new InputSource(readText);
			reader.parse(source);
			readText.close();
		}
		return;
	}
}
