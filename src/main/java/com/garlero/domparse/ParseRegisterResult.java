package com.garlero.domparse;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseRegisterResult {

	private RegisterResult regResult;
	/**
	 * ParseRegisterResult
	 * @param is
	 * @throws Exception
	 */
	public ParseRegisterResult(InputStream is) throws Exception {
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

		// Tags that are absent leave their fields unset; a repeated tag overwrites the earlier
		// value.
		regResult = new RegisterResult();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			// Only element nodes (type 1) are read; text and comments between tags are skipped.
			if(Node.ELEMENT_NODE == node.getNodeType()){
				if("result".equals(node.getNodeName())){
					// the result sub node has the text value
					String resultValue = node.getFirstChild().getNodeValue();
					// convert the string value to int
					int resultCode = Integer.parseInt(resultValue);
					regResult.setResult(resultCode);
				}else if("uid".equals(node.getNodeName())){
					// An empty element has no first child, so getFirstChild returns null and this
					// throws; the same holds for every field below.
					regResult.setUid(node.getFirstChild().getNodeValue());
				}else if("number".equals(node.getNodeName())){
					regResult.setNumber(node.getFirstChild().getNodeValue());
				}else if("name".equals(node.getNodeName())){
					regResult.setName(node.getFirstChild().getNodeValue());
				}else if("minute".equals(node.getNodeName())){
					regResult.setMinute(node.getFirstChild().getNodeValue());
				}else if("sms".equals(node.getNodeName())){
					regResult.setSms(node.getFirstChild().getNodeValue());
				}
			}
		}
	}

	/**
	 * get the result object
	 * @return
	 */
	public RegisterResult getRegResult(){
		return regResult;
	}
}
