/*
 * Holds the fields of one cvttmessage and renders them as XML with toCvttXml, which fills the
 * contentXml template through String.format. Recipients come from toList and are each rendered as
 * one to element; together they fill the template's single recipient slot. The getters and setters
 * only read and store fields, and nothing is checked until rendering.
 */
package com.garlero.xmpp.content;

import com.garlero.xmpp.XmppConfiguration;

import java.util.Vector;

import org.jivesoftware.smack.util.StringUtils;

public class MessageContent {

    public static final String MSG_TYPE_SMS = "MSG_SMS";
    public static final String MSG_TYPE_NORMAL = "MSG_NORMAL";
    public static final String MSG_TYPE_AUDIO = "MSG_AUDIO";
    public static final String MSG_TYPE_IMAGE = "MSG_IMAGE";
    public static final String MSG_TYPE_SMS_REPORT = "MSG_SMS_REPORT";
    /**
     * The address joins a fixed local part to XmppConfiguration.XMPP_HOST, read once when the
     * class loads.
     */
    public static final String SMS_CENTER = "95013013900000000@"+XmppConfiguration.XMPP_HOST;

    /**
     * Names and uids are escaped for their attributes; a "]]>" in the text content is split
     * across two CDATA sections (see cdata).
     */
    private String contentXml = "<cvttmessage version=\"1.0\">\r\n" //版本标识
            + "<type>%s</type>\r\n" // 消息类型
            + "<from name=\"%s\" uid=\"%s\" />\r\n"// 消息发送者
            + "%s"// 消息接收者
            + "<content><![CDATA[%s]]></content>\r\n"// 文本内容
            + "<attachment><![CDATA[%s]]></attachment>\r\n"// 附件
            + "<remark><![CDATA[%s]]></remark>\r\n"// 备注信息
            + "<status>%s</status>\r\n"// <!-- 状态 -->
            + "<audiotime><![CDATA[%s]]></audiotime>\r\n"// 语音时长
            + "</cvttmessage>";
    /**
     * Filled with the name, then the uid, for each recipient.
     */
    private String toNodeXml = "<to name=\"%s\" uid=\"%s\" />\r\n";

    /**
     * String fields start empty, so an unset field renders as an empty element rather than the
     * text null. toList starts null and renders no to elements.
     */
    private String type = "";
    private String fromName = "";
    private String fromUid = "";
    private Vector<UserNode> toList;
    private String content = "";
    private String attachment = "";
    private String remark = "";
    private String status = "";
    private String audioTime = "";

    public String toCvttXml(){
    	StringBuilder sbToList = new StringBuilder("");
    	// A null or empty toList leaves the recipient slot as an empty string.
    	if( toList!=null && toList.size()>0 ){
    		for( int i=0;i<toList.size();i++ ){
    			String toNode=String.format(toNodeXml, StringUtils.escapeForXML(toList.get(i).getToname()),StringUtils.escapeForXML(toList.get(i).getUid()));
    			sbToList.append(toNode);
    		}
    	}
    	// Arguments map in order to the nine %s slots of contentXml: type, from name, from uid,
    	// recipients, content, attachment, remark, status and audio time. Adding a field means
    	// editing both the template and this call. A null field prints as "null"; for example,
    	// setContent(null) gives <![CDATA[null]]>.
    	return String.format(contentXml, type,StringUtils.escapeForXML(fromName),StringUtils.escapeForXML(fromUid),sbToList.toString(),cdata(content),attachment,remark,status,audioTime);
    }

    /**
     * Text for a CDATA section: each "]]>" ends the section after "]]" and opens a new one for
     * the ">", so a parser reads the text back unchanged.
     */
    protected static String cdata(String text) {
        // For "a]]>b" this returns "a]]]]><![CDATA[>b", which the template wraps as
        // <![CDATA[a]]]]><![CDATA[>b]]>. Null input stays null.
        return text == null ? null : text.replace("]]>", "]]]]><![CDATA[>");
    }
    
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

	public Vector<UserNode> getToList() {
		return toList;
	}


	public void setToList(Vector<UserNode> toList) {
		// Stores the caller's Vector itself, so later changes to it show up in toCvttXml.
		this.toList = toList;
	}


	public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }
}
