/*
 * Builds a MessageContent from a message XML document as a SAX handler. Each "to" start tag adds a
 * UserNode filled from its name and uid attributes, and a "from" start tag sets the sender's name
 * and uid. Character data collects in one shared buffer that every end tag empties; the closing
 * tags type, content, attachment, remark, status and audiotime copy the trimmed buffer into the
 * matching field. Call getMessageContent after parsing ends, because it attaches the recipient
 * list gathered up to that point.
 */
package com.garlero.xmpp.content;

import android.util.Log;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseMessageContentXmlHandler extends DefaultHandler {
	private MessageContent messageContent = new MessageContent();// 信息内容
	private Vector<UserNode> userNodeList = new Vector<UserNode>();// 用户列表节点
	/**
	 * Text of the element that is just closing; text before a nested end tag has already been
	 * cleared, so only text after it counts.
	 */
	private StringBuffer buffer = new StringBuffer();// 用于获取数据节点数据

	public MessageContent getMessageContent() {
		// Each call attaches the same live list, so recipients added later by further parsing also
		// show up in the returned object.
		messageContent.setToList(userNodeList);
		return messageContent;
	}

	// @see org.xml.sax.helpers.DefaultHandler#startDocument()
	@Override
	public void startDocument() {
		Log.d("==xx", "***开始解析***");
	}

	// @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	// java.lang.String, java.lang.String, org.xml.sax.Attributes)
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching is on localName, which ParseMessageContentXml's namespace-aware parser fills.
		if (localName.equals("to")) {
			UserNode userNode = new UserNode();
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals("name")) {
					userNode.setToname(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals("uid")) {
					userNode.setUid(attributes.getValue(i));
				}
			}
			userNodeList.addElement(userNode);
		} else if (localName.equals("from")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals("name")) {
					messageContent.setFromName(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals("uid")) {
					messageContent.setFromUid(attributes.getValue(i));
				}
			}
		}
	}

	// @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so chunks are appended rather than
		// assigned.
		buffer.append(ch, start, length);
		Log.d("==xx", "节点数据：" + buffer.toString());
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("type")) {
			// Trimming drops whitespace around the value, so "<type> 1 </type>" stores "1".
			messageContent.setType(buffer.toString().trim());
		} else if (localName.equals("content")) {
			messageContent.setContent(buffer.toString().trim());
		} else if (localName.equals("attachment")) {
			messageContent.setAttachment(buffer.toString().trim());
		} else if (localName.equals("remark")) {
			messageContent.setRemark(buffer.toString().trim());
		} else if (localName.equals("status")) {
			messageContent.setStatus(buffer.toString().trim());
		} else if (localName.equals("audiotime")) {
			messageContent.setAudioTime(buffer.toString().trim());
		}
		buffer.setLength(0); // 清空这个节点里面的数据。已经结束这个节点了。
	}

	@Override
	public void endDocument() {
		Log.d("==xx", "****文件解析完毕****");
	}

}
