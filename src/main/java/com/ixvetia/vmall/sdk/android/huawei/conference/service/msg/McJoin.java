/*
 * Describes a request to join a conference and serializes it to XML. Each McJoin holds one set of
 * join fields with defaults, plus a list of McJoin items. buildXML writes only the items in that
 * list, not the fields of the object it is called on, so the caller must add at least one item
 * through addList, possibly the object itself, to get any field content. The output is a MSG root
 * with a type attribute followed by the items' elements in list order.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.service.msg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class McJoin {

    //变量定义
    private String len = "10";              //消息长度
    private String version = "0";           //版本号
    private String reserved = "0";          //保留位
    private String flag = "0";              //标志位
    private String confID = "";             //会议号
    private String passwd = "";             //密码
    private String username = "";           //用户名
    private String userID = "";             //会议用户ID
    /**
     * A fixed default server address is written unless setServerip replaces it.
     */
    private String serverip = "203.0.113.10";   //代理服务器IP地址
    private String confkey = "";            //会议中加密密码
    private String endtime = "";            //会议结束时间
    private String siteID = "";             //SITE ID

    /**
     * These are the items buildXML serializes. The object's own fields reach the output only if
     * the object is added to its own list.
     */
    private List<McJoin> list = new ArrayList<McJoin>();

    private String TAG_root = "MSG";
    private String TAG_len = "len";
    private String TAG_version = "version";
    private String TAG_reserved = "reserved";
    private String TAG_flag = "flag";
    private String TAG_confID = "confID";
    private String TAG_passwd = "passwd";
    private String TAG_username = "username";
    private String TAG_userID = "userID";
    private String TAG_serverip = "serverip";
    private String TAG_confkey = "confkey";
    private String TAG_endtime = "endtime";
    private String TAG_siteID = "siteID";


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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getConfID() {
        return confID;
    }

    /**
     * 会议ID
     *
     * @param confID
     */
    public void setConfID(String confID) {
        this.confID = confID;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerip() {
        return serverip;
    }

    public void setServerip(String serverip) {
        this.serverip = serverip;
    }

    public String getConfkey() {
        return confkey;
    }

    public void setConfkey(String confkey) {
        this.confkey = confkey;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    /**
     * Items are written in the order they are added; duplicates are neither checked nor removed.
     */
    public void addList(McJoin item) {
        this.list.add(item);
    }

    /**
     * 组建XML
     *
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public String buildXML() throws IllegalArgumentException, IllegalStateException, IOException {
        XmlSerializer S = null;
        try {
            // This class gets its serializer from XmlPullParserFactory rather than
            // android.util.Xml.
            S = XmlPullParserFactory.newInstance().newSerializer();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        OutputStream os = new ByteArrayOutputStream();
        S.setOutput(os, "utf-8");

        S.startDocument("utf-8", true);//生成xml的声明, 编码
        S.startTag(null, TAG_root);
        // The quote characters belong to the attribute value itself.
        S.attribute(null, "type", "\"JoinConfMsg\"");
        // Each item adds twelve elements directly under MSG, with no wrapper per item, so two
        // items produce two flat runs from len to siteID. An empty list gives only the declaration
        // and an empty MSG element. Example: one item whose confID is set to "123" gives <MSG
        // type=...><len>10</len><version>0</version><reserved>0</reserved><flag>0</flag><confID>123</confID>...
        // and then the remaining defaults.
        for (final McJoin item : list) {
            //<len>63</len>
            S.startTag(null, TAG_len);
            // len is written as stored, "10" by default, and is not recalculated from the other
            // fields.
            S.text(item.getLen());
            S.endTag(null, TAG_len);
            //<version>0</version>
            S.startTag(null, TAG_version);
            S.text(item.getVersion());
            S.endTag(null, TAG_version);
            //<reserved>0</reserved>
            S.startTag(null, TAG_reserved);
            S.text(item.getReserved());
            S.endTag(null, TAG_reserved);
            //<flag>0</flag>
            S.startTag(null, TAG_flag);
            S.text(item.getFlag());
            S.endTag(null, TAG_flag);
            //<confID>  </confID>
            S.startTag(null, TAG_confID);
            S.text(item.getConfID());
            S.endTag(null, TAG_confID);
            //<passwd>  </passwd>
            S.startTag(null, TAG_passwd);
            S.text(item.getPasswd());
            S.endTag(null, TAG_passwd);
            //<username>  </username>
            S.startTag(null, TAG_username);
            S.text(item.getUsername());
            S.endTag(null, TAG_username);
            //<userID></userID>
            S.startTag(null, TAG_userID);
            S.text(item.getUserID());
            S.endTag(null, TAG_userID);
            //<serverip>  </serverip>
            S.startTag(null, TAG_serverip);
            S.text(item.getServerip());
            S.endTag(null, TAG_serverip);
            //<confkey> 空 </confkey>
            S.startTag(null, TAG_confkey);
            S.text(item.getConfkey());
            S.endTag(null, TAG_confkey);
            //<endtime>  </endtime>
            S.startTag(null, TAG_endtime);
            S.text(item.getEndtime());
            S.endTag(null, TAG_endtime);
            //<siteID></siteID>
            S.startTag(null, TAG_siteID);
            S.text(item.getSiteID());
            S.endTag(null, TAG_siteID);
        }
        S.endTag(null, TAG_root);
        S.endDocument();
        os.flush();
        // Decoded with the platform default charset, which is UTF-8 on Android and matches
        // setOutput.
        return os.toString();
    }
}
