package com.garlero.xmpp.presence;

import com.garlero.ssound.entity.ContactEntity;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Parses presence XML (one or more presence elements) into XMPP contacts with ParsePresencePacketHandler.
 */
public class ParsePresencePacketResult {
	private Vector<ContactEntity> userLists;

	/**
	 * A parse error leaves the presences read so far.
	 */
	public ParsePresencePacketResult(String xml) {
		// Made outside the try, so the list read so far survives a parse failure.
		ParsePresencePacketHandler handler = new ParsePresencePacketHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handler matches on localName, which only a namespace-aware parser fills
			factory.setNamespaceAware(true);
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Taken after the try, so it is set on success and failure alike.
		userLists = handler.getUserNodeList();
	}

	public Vector<ContactEntity> getUserLists() {
		return userLists;
	}
}
