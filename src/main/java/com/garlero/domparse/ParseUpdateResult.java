package com.garlero.domparse;

import android.text.TextUtils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseUpdateResult {

	private UpdateResult updateresult;
	/**
	 * ParseUpdateResult
	 * @param is
	 * @throws Exception
	 */
	public ParseUpdateResult(InputStream is) throws Exception {
		// parse xml from input stream
		parse(is);
	}
	/**
	 * parse
	 * @param is
	 * @throws Exception
	 */
	private void parse(InputStream is) throws Exception{
		// create a DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Disables external entity resolution; a parser that rejects either feature keeps its
		// defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// create a DocumentBuilder
		DocumentBuilder db = factory.newDocumentBuilder();
		// parse xml to Document
		Document document = db.parse(is);
		// get root element
		Element rootElement = document.getDocumentElement();
		// get sub nodes
		NodeList childList = rootElement.getChildNodes();

		// Absent tags leave their fields at defaults; repeated tags overwrite earlier ones.
		updateresult = new UpdateResult();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			// Only element nodes (type 1) are read, so whitespace between tags is skipped.
			if(Node.ELEMENT_NODE == node.getNodeType()){
				if("result".equals(node.getNodeName())){
					// the result sub node has the text value
					String resultValue = node.getFirstChild().getNodeValue();
					// convert the string value to int
					int resultCode = Integer.parseInt(resultValue);
					updateresult.setResult(resultCode);
				}else if("forced".equals(node.getNodeName())){
					// the forced sub node has the text value
					String forceValue = node.getFirstChild().getNodeValue();
					// convert the string value to int
					int force = Integer.parseInt(forceValue);
					// A non-numeric forced value throws NumberFormatException out of the
					// constructor.
					updateresult.setForced(force);
				}else if("version".equals(node.getNodeName())){
					updateresult.setVersion(node.getFirstChild().getNodeValue());
				}else if("url".equals(node.getNodeName())){
					updateresult.setUrl(node.getFirstChild().getNodeValue());
				}else if("desc".equals(node.getNodeName())){
					// An empty desc leaves the field untouched instead of storing an empty value.
					if(!TextUtils.isEmpty(node.getTextContent())){
						updateresult.setDesc(node.getTextContent());
					}
				}
			}
		}
	}

	/**
	 * get the result object
	 * @return
	 */
	public UpdateResult getUpdateResult(){
		return updateresult;
	}
}
