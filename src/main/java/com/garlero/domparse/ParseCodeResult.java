package com.garlero.domparse;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseCodeResult {

	private CodeResult codeResult;
	/**
	 * ParseCodeResult
	 * @param is
	 * @throws Exception
	 */
	public ParseCodeResult(InputStream is) throws Exception {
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

		// Fields whose tags are absent keep their default values, 0 for the ints.
		codeResult = new CodeResult();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			// Only element nodes (type 1) are read, so whitespace between tags is ignored.
			if(Node.ELEMENT_NODE == node.getNodeType()){
				if("result".equals(node.getNodeName())){
					// the result sub node has the text value
					String resultValue = node.getFirstChild().getNodeValue();
					// convert the string value to int
					int resultCode = Integer.parseInt(resultValue);
					codeResult.setResult(resultCode);
				}else if("remainnum".equals(node.getNodeName())){
					// A non-numeric or empty remainnum throws NumberFormatException, which leaves
					// the constructor and no result is returned.
					codeResult.setRemainNum(Integer.parseInt(node.getFirstChild().getNodeValue()));
				}
			}
		}
	}

	/**
	 * get the result object
	 * @return
	 */
	public CodeResult getCodeResult(){
		return codeResult;
	}
}
