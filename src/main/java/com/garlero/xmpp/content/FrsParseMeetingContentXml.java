/*
 * Parses a cvttmessage XML string into an FrsMeetingContent once, in the constructor, by running a
 * namespace-aware SAX reader that feeds FrsParseMeetingContentXmlHandler. The result is kept in
 * content and read back through getContentXml; any caught parse failure leaves it null.
 * isCvttMessage is a separate string check that does not parse anything.
 */
package com.garlero.xmpp.content;

import android.util.Log;

import com.garlero.xmpp.XmppConfiguration;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FrsParseMeetingContentXml {
   private String contentXml ="<cvttmessage version=\"1.0\">" //版本标识   
   +"<type>MSG_SMS</type>" //消息类型
   +"<from name=\"from1\" uid=\"1112\" />"//消息发送者   
   +"<to name=\"to1\" uid=\"1113\" />" //消息接收者
   +"<to name=\"to2\" uid=\"1114\" />" //消息接收者
   +"<to name=\"to3\" uid=\"1115\" />" //消息接收者
   +"<to name=\"to4\" uid=\"1116\" />" //消息接收者
   +"<content><![CDATA[" //文本内容
   +"  <!-- 这里是文本内容 -->"
   +"  ]]></content>"
   +"<attachment><![CDATA["//附件
   +"  <!-- 这里是附件内容，包含的富媒体信息和base64之后的poc -->"
   +"  ]]></attachment>"
   +"<remark><![CDATA[" //备注信息
   +" <!-- 这里是备注内容，目前有用的是作为传输短信状态报告使用 -->"
   +"  ]]></remark>"
   +"<status>SUCCESS</status>"//<!-- 状态 -->
   +"</cvttmessage>";
   /**
    * Set only by the constructor; null when parsing failed.
    */
   FrsMeetingContent content=null;
   public FrsParseMeetingContentXml(String contentxml){
	   content=parse(contentxml);
	   // The null check guards the debug logging, since parse returns null on any configuration,
	   // SAX or I/O error.
	   if( XmppConfiguration.debuggerEnabled && content!=null ){
		   Log.d("ss", content.getContent());
		   Log.d("sss", content.toCvttXml());
	   }
	   
   }
   
   
   public FrsMeetingContent getContentXml(){
	   return content;
   }
   
   /**
    * A plain substring test: any text containing "cvttmessage", even inside a message body,
    * returns true, and a null argument throws NullPointerException.
    */
   public boolean isCvttMessage(String xml){
	   return (xml.indexOf("cvttmessage")>=0)?true:false;
   }
   
   private FrsMeetingContent parse(String parseXml){
	   FrsMeetingContent result=null;
	   try{
           // 1. 创建SAXParserFactory对象
           SAXParserFactory factory = SAXParserFactory.newInstance();
           // Namespace awareness makes the reader fill localName, which the handler matches every
           // element and attribute on. Without it SAX may pass localName empty, and no field would
           // be recognised.
           factory.setNamespaceAware(true);
           // 2. 从SAXParserFactory对象中生成SAXParser对象
           SAXParser parser = factory.newSAXParser();
           // 3. 创建XMLReader对象
           XMLReader xmlReader = parser.getXMLReader();
           // 不加载外部实体
           try{
               // With both features off, external general and parameter entities are not loaded. A
               // reader that rejects a feature throws SAXException, which is ignored so parsing
               // still goes on.
               xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
               xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           }
           catch (SAXException e){
               // 解析器不支持该特性
           }
           // 4. 创建解析处理器并设置为内容处理器
           FrsParseMeetingContentXmlHandler parseHandler = new FrsParseMeetingContentXmlHandler();
           xmlReader.setContentHandler(parseHandler);
           // 5. 用字符串构造InputSource
           StringReader reader=new StringReader(parseXml);
           InputSource inputSource = new InputSource(reader);
           // 6. 开始解析，并逐项回调处理器中的方法
           xmlReader.parse(inputSource);
           reader.close();
           // 7. 取出解析得到的会议内容对象
           result = parseHandler.getMeetingContent();

       }
	   catch (ParserConfigurationException e){
       e.printStackTrace();
       } 
       catch (SAXException e){
           // Malformed XML lands here and discards whatever the handler had partly filled, so the
           // method returns null rather than a partial result.
           e.printStackTrace();
       }
	   catch (IOException e) {
           e.printStackTrace();
       }
	   
	   return  result;
   }
}
