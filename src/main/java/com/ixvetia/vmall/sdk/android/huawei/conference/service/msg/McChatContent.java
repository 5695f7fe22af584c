/*
 * Holds one chat message as string fields and serializes it to XML. The caller fills the fields
 * through the setters and then calls buildXML. buildXML writes a MSG root element with a type
 * attribute, then one child element per field in a fixed order, each wrapping that field's value
 * as text. Every call builds a fresh serializer and buffer, so the result always reflects the
 * field values current at the time of the call.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.service.msg;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class McChatContent {

    //变量定义
    private String len;            		//消息长度
    private String version;             //版本号
    private String reserved;            //保留位
    private String senderName;          //发送者姓名
    private String senderNodeID;        //发送者ID
    private String recieverNodeID;      //接收者ID
    private String recieverName;        //接收者姓名
    private String chatContent;         //消息内容
    private String chatLen;             //消息内容长度
    private String sendTime;            //发送时间


    /**
     * These are the element names buildXML writes. senderNodeID is written before senderName, and
     * sendTime is written under the "time" tag.
     */
    private String TAG_root = "MSG";
    private String TAG_len = "len";
    private String TAG_version = "version";
    private String TAG_reserved = "reserved";
    private String TAG_senderNodeID = "senderNodeID";
    private String TAG_senderName = "senderName";
    private String TAG_recieverNodeID = "recieverNodeID";
    private String TAG_recieverName = "recieverName";
    private String TAG_chatContent = "chatContent";
    private String TAG_chatLen = "chatLen";
    private String TAG_time = "time";


    /***************** set and get方法*****************/


    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getRecieverName() {
        return recieverName;
    }

    public void setRecieverName(String recieverName) {
        this.recieverName = recieverName;
    }

    public String getChatLen() {
        return chatLen;
    }

    public void setChatLen(String chatLen) {
        this.chatLen = chatLen;
    }

    public String getRecieverNodeID() {
        return recieverNodeID;
    }

    public void setRecieverNodeID(String recieverNodeID) {
        this.recieverNodeID = recieverNodeID;
    }

    public String getSenderNodeID() {
        return senderNodeID;
    }

    public void setSenderNodeID(String senderNodeID) {
        this.senderNodeID = senderNodeID;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }


    /**
     * 组建XML
     *
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws java.io.IOException
     */
    public String buildXML() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer S = Xml.newSerializer();
        OutputStream os = new ByteArrayOutputStream();
        S.setOutput(os, "utf-8");

        // Passing true also marks the declaration as standalone="yes".
        S.startDocument("utf-8", true);//生成xml的声明, 编码
        S.startTag(null, TAG_root);
        // The quote characters belong to the attribute value itself; they are not XML delimiters.
        S.attribute(null, "type", "\"ChatMsg\"");
        //<len>40</len>
        S.startTag(null, TAG_len);
        // Values are written exactly as stored. len and chatLen are not computed from chatContent
        // here, so the caller has to set them to agree with the content.
        S.text(this.getLen());
        S.endTag(null, TAG_len);

        //<version>0</version>
        S.startTag(null, TAG_version);
        S.text(this.getVersion());
        S.endTag(null, TAG_version);

        //<reserved>0</reserved>
        S.startTag(null, TAG_reserved);
        S.text(this.getReserved());
        S.endTag(null, TAG_reserved);

        //<senderNodeID>  </senderNodeID>
        S.startTag(null, TAG_senderNodeID);
        S.text(this.getSenderNodeID());
        S.endTag(null, TAG_senderNodeID);

        //<senderName>  </senderName>
        S.startTag(null, TAG_senderName);
        S.text(this.getSenderName());
        S.endTag(null, TAG_senderName);

        //<recieverNodeID>  </recieverNodeID>
        S.startTag(null, TAG_recieverNodeID);
        S.text(this.getRecieverNodeID());
        S.endTag(null, TAG_recieverNodeID);

        //<recieverName>  </recieverName>
        S.startTag(null, TAG_recieverName);
        S.text(this.getRecieverName());
        S.endTag(null, TAG_recieverName);

        //<chatContent>  </chatContent>
        S.startTag(null, TAG_chatContent);
        S.text(this.getChatContent());
        S.endTag(null, TAG_chatContent);

        //<chatLen>23</chatLen>
        S.startTag(null, TAG_chatLen);
        S.text(this.getChatLen());
        S.endTag(null, TAG_chatLen);

        //<time>23</time>
        S.startTag(null, TAG_time);
        S.text(this.getSendTime());
        S.endTag(null, TAG_time);

        S.endTag(null, TAG_root);
        // endDocument closes any open tags and flushes the serializer's output into os, so
        // toString must come after it.
        S.endDocument();

        // ByteArrayOutputStream.toString decodes with the platform default charset, which on
        // Android is UTF-8 and matches the encoding given to setOutput.
        return os.toString();
    }
}
