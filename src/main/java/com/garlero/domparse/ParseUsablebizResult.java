/*
 * Reads one XML reply from the stream into a UsablebizResult inside the constructor, so
 * getUsablebizResult returns a filled object as soon as construction ends. Only direct children of
 * the root are read: result becomes an int, threshold, fee and smsthreshold stay as text, and both
 * expiry elements pass through formatTime to become day strings.
 */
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

public class ParseUsablebizResult {

	private UsablebizResult usablebizResult;
	/**
	 * ParseUsablebizResult
	 * @param is
	 * @throws Exception
	 */
	public ParseUsablebizResult(InputStream is) throws Exception {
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
		// External general and parameter entities are turned off before the builder is made; a
		// parser that rejects either feature keeps its defaults.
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

		usablebizResult = new UsablebizResult();
		// A missing element leaves its field at the default (0 for result, null for strings), and
		// a repeated element overwrites the earlier value.
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			// Type 1 is an element node, so whitespace text between tags is skipped.
			if(1 == node.getNodeType()){
				if("result".equals(node.getNodeName())){
					// the result sub node has the text value
					String resultValue = node.getFirstChild().getNodeValue();
					// convert the string value to int
					int resultCode = Integer.parseInt(resultValue);
					usablebizResult.setResult(resultCode);
				}else if("threshold".equals(node.getNodeName())){
					usablebizResult.setThreshould(node.getFirstChild().getNodeValue());
				}else if("expiredate".equals(node.getNodeName())){
					String expiredate = node.getFirstChild().getNodeValue();
					// An empty value or "0" becomes an empty string; any other text must be a
					// decimal long, or parseLong throws. One second is subtracted first, e.g.
					// "86401" becomes 86400 s, which is 1970-01-02 in UTC.
					if (expiredate!=null&&expiredate.length()>0&&!expiredate.equals("0")) {
						expiredate = formatTime(Long.parseLong(expiredate)-1);
					}else {
						expiredate="";
					}
					usablebizResult.setExpiredate(expiredate);
				}else if("fee".equals(node.getNodeName())){
					usablebizResult.setFee(node.getFirstChild().getNodeValue());
				}else if("feeexpiredate".equals(node.getNodeName())){
					String feeexpiredate = node.getFirstChild().getNodeValue();
					// Same rule as expiredate: an empty value or "0" gives "", and any other value
					// is shown as the day of the second before it.
					if (feeexpiredate!=null&&feeexpiredate.length()>0&&!feeexpiredate.equals("0")) {
						feeexpiredate = formatTime(Long.parseLong(feeexpiredate)-1);
					}else {
						feeexpiredate="";
					}
					
					usablebizResult.setFeeExpiredate(feeexpiredate);
				}else if("smsthreshold".equals(node.getNodeName())){
					usablebizResult.setSmsThreshould(node.getFirstChild().getNodeValue());
				}
			}
		}
	}

	/**
	 * get the result object
	 * @return
	 */
	public UsablebizResult getUsablebizResult(){
		return usablebizResult;
	}
	
	  /**
	   * Treats s as Unix seconds and multiplies by 1000 for Date's milliseconds; the default time
	   * zone is used, so the same input can print different days on different devices.
	   */
	  private String formatTime(long s)
	    { 
	    	Date date=new Date(s*1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(date);
			return dateStr;
	    } 
}
