/*
 * Turns presence XML into ContactEntity objects as a SAX handler. Each "presence" start tag
 * appends a contact that is online unless its type attribute is "unavailable". The contact's user
 * comes from the "from" attribute through Util.getXmppUser. The trimmed text of a "status" element
 * becomes the net mood of the most recently appended contact. Character data collects in one
 * buffer that every end tag empties, so a status value holds only the text since the previous end
 * tag.
 */
package com.garlero.xmpp.presence;

import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.Util;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.xmpp.XmppConfiguration;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParsePresencePacketHandler extends DefaultHandler {
    private Vector<ContactEntity> userNodeList = new Vector<ContactEntity>();//用户列表节点
	private StringBuffer buffer = new StringBuffer();//用于获取数据节点数据
	
	public Vector<ContactEntity> getUserNodeList() {
		return userNodeList;
	}
	
	
	
	//@see org.xml.sax.helpers.DefaultHandler#startDocument()
	public void startDocument() {
		if (XmppConfiguration.debuggerEnabled) {
			Log.d("==xx", "***开始解析***");
		}
	}
	
	//@see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		
		if (localName.equals("presence")) {
			ContactEntity contact = new ContactEntity(ContactEntity.TYPE_XMPP);
			// A contact starts online; only an explicit "unavailable" type turns it offline, so
			// other types leave it online.
			contact.setOnline(true);
			for (int i = 0; i < attributes.getLength(); i++) {
				if(attributes.getLocalName(i).equals("from")){
					String from = attributes.getValue(i);
					String user = Util.getXmppUser(from);
					// If no user can be taken from "from", the contact keeps its default user.
					if(!TextUtils.isEmpty(user)){
						contact.setUser(user);
					}
					
				} else if (attributes.getLocalName(i).equals("type")) {
					String type = attributes.getValue(i);
					if(type.equals("unavailable")){
						contact.setOnline(false);
					}
				}
			}
			userNodeList.addElement(contact);
		}
	}
	
	//@see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	public void characters(char[] ch, int start, int length) throws SAXException {
	
		buffer.append(ch,start,length);
		
	}
	
	public void endElement(String uri, String localName, String qName) {
		// Vector.lastElement throws when the list is empty, so a status that comes before any
		// presence is skipped.
		if (userNodeList.size() > 0) {
			ContactEntity contact = userNodeList.lastElement();
			if (localName.equals("status")) {
				contact.setNetMood(buffer.toString().trim());
			} 
		}
		
		
		buffer.setLength(0);//清空这个节点里面的数据。已经结束这个节点了。
	}
	
	public void endDocument() {
		if (XmppConfiguration.debuggerEnabled) {
			Log.d("==xx", "****文件解析完毕****");
		}
	}
	
	

}
