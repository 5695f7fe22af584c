/*
 * Describes a request to leave a conference and serializes it to XML. buildXML writes a MSG root
 * with a type attribute and five child elements in a fixed order: len, version, reserved, confID
 * and username, each holding that field's current value. The caller sets confID and username
 * before building.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.service.msg;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class McQuit {

    //变量定义
    private String len = "10";          //消息体长度
    private String version = "0";       //协议版本号
    private String reserved = "0";      //保留位
    /**
     * confID and username start as null, unlike the three header fields, which default to "10",
     * "0" and "0".
     */
    private String confID;              //会议ID
    private String username;            //用户名

    private String TAG_root = "MSG";
    private String TAG_len = "len";
    private String TAG_version = "version";
    private String TAG_reserved = "reserved";
    private String TAG_confID = "confID";
    private String TAG_username = "username";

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

    public String getConfID() {
        return confID;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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


        S.startDocument("utf-8", true);//生成xml的声明, 编码


        S.startTag(null, TAG_root);
        // The quote characters belong to the attribute value itself.
        S.attribute(null, "type", "\"LeaveConfMsg\"");
        //<len>10</len>
        S.startTag(null, TAG_len);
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
        //<confID>  </confID>
        S.startTag(null, TAG_confID);
        S.text(this.getConfID());
        S.endTag(null, TAG_confID);
        //<username>  </username>
        S.startTag(null, TAG_username);
        S.text(this.getUsername());
        S.endTag(null, TAG_username);
        S.endTag(null, TAG_root);
        S.endDocument();
        // Decoded with the platform default charset, which is UTF-8 on Android and matches
        // setOutput.
        return os.toString();
    }

}
