/*
 * Collects SAX callbacks for one meeting message into a single FrsMeetingContent. The from
 * element's name and uid attributes set the sender as soon as that element starts. Element text is
 * gathered in buffer and, when the element ends, assigned to the field matching its local name. A
 * phonelist is also split into a recipient list. One handler serves one document, because
 * meetingContent is created once in the constructor.
 */
package com.garlero.xmpp.content;

import android.util.Log;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FrsParseMeetingContentXmlHandler extends DefaultHandler{

	private FrsMeetingContent meetingContent;
	private Vector<UserNode> userNodeList;
	/**
	 * Holds only the text seen since the last end tag, because it is cleared at every end tag.
	 */
	private StringBuffer buffer;
	
	public FrsParseMeetingContentXmlHandler(){
		// Created up front, so getMeetingContent returns this object even when no field was found.
		meetingContent=new FrsMeetingContent();
		userNodeList=new Vector<UserNode>();
		buffer=new StringBuffer();
	}
	
	public FrsMeetingContent getMeetingContent(){
		return meetingContent;
	}
	
	@Override
	public void startDocument() throws SAXException {
		Log.d("==xx", "***开始解析***");
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching is on localName, which FrsParseMeetingContentXml's namespace-aware parser fills.
		if( localName.equals("to") ){
			// A to element without a name or uid attribute leaves that UserNode field unset.
			UserNode userNode=new UserNode();
			for( int i=0;i<attributes.getLength();i++ ){
				if( attributes.getLocalName(i).equals("name") ){
					userNode.setToname(attributes.getValue(i));
				}
				else if( attributes.getLocalName(i).equals("uid") ){
					userNode.setUid(attributes.getValue(i));
				}
			}
			userNodeList.addElement(userNode);
		}
		else if( localName.equals("from") ){
			for( int i=0;i<attributes.getLength();i++ ){
				if( attributes.getLocalName(i).equals("name") ){
					meetingContent.setFromName(attributes.getValue(i));
				}
				else if( attributes.getLocalName(i).equals("uid") ){
					meetingContent.setFromUid(attributes.getValue(i));
				}
			}
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls, so chunks are appended. Text before a
		// child element is lost: for <content>ab<x/>cd</content>, the end of x clears "ab" and
		// content becomes "cd".
		buffer.append(ch, start, length);
		Log.d("==xx", "节点数据："+buffer.toString());
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if( localName.equals("type") ){
			meetingContent.setType(buffer.toString().trim());
		}
		else if( localName.equals("id") ){
			meetingContent.setMeetingId(buffer.toString().trim());
		}
		else if( localName.equals("name") ){
			meetingContent.setMeetingName(buffer.toString().trim());
		}
		else if( localName.equals("passwd") ){
			meetingContent.setMeetingPwd(buffer.toString().trim());
		}
		else if( localName.equals("content") ){
			meetingContent.setContent(buffer.toString().trim());
		}
		else if( localName.equals("phonelist") ){
			String strlist=buffer.toString().trim();
			meetingContent.setPhoneList(strlist);
			// For "138,139" this gives two nodes that carry only a uid. Spaces are kept, so "1, 2"
			// gives a uid of " 2", and an empty list gives one node with an empty uid.
			String phones[]=strlist.split(",");
			Vector<UserNode> nodes=new Vector<UserNode>();
			for( String uid:phones ){
				UserNode node=new UserNode();
				node.setUid(uid);
				nodes.add(node);
			}
			meetingContent.setToList(nodes);
		}
		else if( localName.equals("starttime") ){
			meetingContent.setMeetingStartTime(buffer.toString().trim());
		}
		else if( localName.equals("duration") ){
			meetingContent.setMeetingDuration(buffer.toString().trim());
		}
		// Cleared after every end tag, matched or not, so leftover text never spills into the next
		// field.
		buffer.setLength(0);
	}
	@Override
	public void endDocument() throws SAXException {
		Log.d("==xx", "****文件解析完毕****");
	}
}
