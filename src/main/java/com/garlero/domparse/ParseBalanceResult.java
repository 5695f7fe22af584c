package com.garlero.domparse;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseBalanceResult {

	private BalanceResult balanceResult;
	/**
	 * ParseBalanceResult
	 * @param is
	 * @throws Exception
	 */
	public ParseBalanceResult(InputStream is) throws Exception {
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
		// Disables external entity resolution before the builder is created; a parser that rejects
		// either feature just keeps its defaults.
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

		// A new result is made on every parse; tags that are missing leave its fields at their
		// defaults.
		balanceResult = new BalanceResult();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			// Node type 1 is an element; whitespace text and comments between the child tags are
			// skipped.
			if(1 == node.getNodeType()){
				if("result".equals(node.getNodeName())){
					// the result sub node has the text value
					String resultValue = node.getFirstChild().getNodeValue();
					// convert the string value to int
					int resultCode = Integer.parseInt(resultValue);
					balanceResult.setResult(resultCode);
				}else if("balance".equals(node.getNodeName())){
					balanceResult.setBalance(node.getFirstChild().getNodeValue());
				}else if ("expiredate".equals(node.getNodeName())) {
					String expiredate = node.getFirstChild().getNodeValue();
					// An empty string or "0" means no expiry date and becomes ""; any other value
					// must be numeric or parseLong throws.
					if (expiredate!=null&&expiredate.length()>0&&!expiredate.equals("0")) {
						// The value is read as epoch seconds and one second is subtracted, so an
						// expiry at midnight shows the previous day: 86400 gives 1970-01-01 in
						// UTC.
						expiredate = formatTime(Long.parseLong(expiredate)-1);
					}else {
						expiredate="";
					}
					balanceResult.setExpiredate(expiredate);
				}
			}
		}
	}

	/**
	 * get the result object
	 * @return
	 */
	public BalanceResult getBalanceResult(){
		return balanceResult;
	}
	
	  /**
	   * Takes epoch seconds, multiplies by 1000 for Date and formats in the device's default time
	   * zone.
	   */
	  private String formatTime(long s)
	    { 
	    	Date date=new Date(s*1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(date);
			return dateStr;
	    } 
}
