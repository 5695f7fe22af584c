package com.garlero.domparse;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseResult {

	private Result result;
	/**
	 * ParseResult
	 * @param is
	 * @throws Exception
	 */
	public ParseResult(InputStream is) throws Exception {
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

		// Only the result tag is read; if it is missing the code stays at the int default 0.
		result = new Result();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			// Only element nodes (type 1) are read; other children of the root are ignored.
			if(Node.ELEMENT_NODE == node.getNodeType()){
				if("result".equals(node.getNodeName())){
					// the result sub node has the text value
					String resultValue = node.getFirstChild().getNodeValue();
					// convert the string value to int
					int resultCode = Integer.parseInt(resultValue);
					result.setResult(resultCode);
				}
			}
		}
	}

	/**
	 * get the result object
	 * @return
	 */
	public Result getResult(){
		return result;
	}
}
