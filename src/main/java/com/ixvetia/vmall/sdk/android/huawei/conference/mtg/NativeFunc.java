/*
 * Bridges the Java conference layer and the native conference libraries. Loading the class loads
 * the shared libraries; initConf then stores an IfConfCallBack listener and starts the native side
 * through mcInit. After that, callback turns each incoming message type plus its XML text into one
 * call on that listener. Each XML payload is read by its own pull-parser routine, which looks for
 * one or a few element names and keeps the last text seen for each. The listener field is the
 * state shared between initConf and callback, while setMyInfo and getMyNodeID only store and
 * return the local user's ID.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.mtg;

import android.util.Xml;

import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.log.LoggerUtil;
import com.ixvetia.vmall.sdk.android.huawei.conference.common.IfConfCallBack;
import com.ixvetia.vmall.sdk.android.huawei.conference.common.MtgUserInfo;
import com.ixvetia.vmall.sdk.android.huawei.conference.service.msg.MtgOpenMicMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NativeFunc {
    private static final String TAG = "NativeFunc";

    private String myName;
    private String myID;
    private MtgUserInfo mtgUserInfo = new MtgUserInfo();

    /**
     * Set only by initConf; until then callback discards every message after logging it.
     */
    private IfConfCallBack callback;

    //加载so库
    static {
        // These libraries are loaded once, in this order, when the class is initialized. If any of
        // them cannot be found, System.loadLibrary throws UnsatisfiedLinkError, class
        // initialization fails and no instance of NativeFunc can be created.
        System.loadLibrary("HME-Audio-v6");
        Logger.info(TAG, "*********Load HME-Audio-v6 so库 success***********");
        System.loadLibrary("lzma");
        System.loadLibrary("lzo");
        System.loadLibrary("tinyxml");
        System.loadLibrary("eConference");
        Logger.info(TAG, "**********Load lzma,lzo,tinyxml,eConference so库 success****************");
    }

    /**
     * Reached through initConf, which passes its arguments through unchanged and returns this
     * result to its own caller.
     */
    public native int mcInit(int argc, String argv[], String pUserContext);

    public native int mcFinish();

    public static native int handleMsg(int msgType, String msg);
    /**
     * 上报消息至UI
     */
    public void callback(int msgType, String context, byte[] data) {
        // Messages that arrive before initConf has stored a listener are logged here and then
        // dropped by the null check below.
        Logger.info(TAG, "C++ calling this function,msgType = " + msgType + " ,context = " + context);
        if(callback == null){
        	return;
        }
    	switch (msgType) {
            //入会结果通知
            case MsgType.MCMSG_JOIN_RESULT:
            	LoggerUtil.getInstance().recordLog("MCMSG_JOIN_RESULT     " + context);
                // context.getBytes() encodes with the platform default charset, which is UTF-8 on
                // Android, and this matches the "utf-8" each parser passes to setInput. If no
                // result element is found, result is null and that null goes to mtgJoinResult.
                ByteArrayInputStream joinRtn = new ByteArrayInputStream(context.getBytes());
                String result = parseMtgJoinRtnXml(joinRtn);
                callback.mtgJoinResult(result);
                break;

            //用户入会通知
            case MsgType.MCMSG_USER_JOIN:
            	LoggerUtil.getInstance().recordLog("MCMSG_USER_JOIN     " + context);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(context.getBytes());
                // If the XML breaks partway through, the parser returns whatever MtgUserInfo it
                // had filled by then, so the listener can receive a partly filled user.
                callback.addToUserList(parseUserJoinRtnXml(inputStream));
                break;

            //用户离开通知
            case MsgType.MCMSG_USER_LEAVE:
            	LoggerUtil.getInstance().recordLog("MCMSG_USER_LEAVE     " + context);
                // nodeID is null when the message has no userNodeID element, and
                // removeFromUserList then receives null.
                String nodeID = parseUserLeaveRtnXml(new ByteArrayInputStream(context.getBytes()));
                callback.removeFromUserList(nodeID);
                break;

            //会议终止
            case MsgType.MCMSG_CONF_TERMINATE:
            	LoggerUtil.getInstance().recordLog("MCMSG_CONF_TERMINATE     " + context);
                // Terminate and network-broken messages have no payload to parse; their context
                // text is only logged.
                callback.mtgTerminal();
                break;

            //Ntg网络中断
            case MsgType.MCMSG_NET_BROKEN:
            	LoggerUtil.getInstance().recordLog("MCMSG_NET_BROKEN     " + context);
            	callback.ntgNetBroken();
                break;

            //开/闭麦操作
            case MsgType.MCMSG_MIC_STATUS:
                ByteArrayInputStream micStreams = new ByteArrayInputStream(context.getBytes());
                // parseMicStatusMsgXml never returns null. It starts from new MtgOpenMicMsg("",
                // false) and applies only the userNodeID and deviceAction values it finds.
                MtgOpenMicMsg msg = parseMicStatusMsgXml(micStreams);
                callback.handelMicStatusMsg(msg);
                break;

            // Any other message type is ignored after the log line at the top.
            default:
               break;
        }
    }

    /**
     * 解析会议模式(自由模式/仲裁模式)
     *
     * @param inputStream
     * @return 是否为自由模式
     */
    private boolean parseConfModeMsgXml(InputStream inputStream) {
        // Defaults to free mode, so a message with no confMode element, or one that fails to parse
        // before reaching it, returns true. Example: <confMode>1</confMode> gives false, while
        // <confMode>0</confMode> or empty text gives true.
        boolean isFreeMode = true;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("confMode".equals(xmlPullParser.getName())) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the next() below moves on past the element. If confMode
                            // appears more than once, the last one wins.
                            String mode = xmlPullParser.nextText();
                            if ("1".equals(mode)) {
                                isFreeMode = false;
                            } else {
                                isFreeMode = true;
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isFreeMode;
    }

    /**
     * 解析开麦/关麦消息
     *
     * @param inputStream
     * @return
     */
    private MtgOpenMicMsg parseMicStatusMsgXml(InputStream inputStream) {
        // Starts from an empty node ID and false, so the caller always gets an object even when
        // neither element is present.
        MtgOpenMicMsg micStatusMsg = new MtgOpenMicMsg("", false);
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    // Element names are matched at any depth; nesting under a particular root is
                    // not checked.
                    case XmlPullParser.START_TAG:
                        //调节麦克标志（1表示开麦操作，0表示关麦操作）
                        if ("userNodeID".equals(xmlPullParser.getName())) {
                            micStatusMsg.setUserNodeID(xmlPullParser.nextText());
                        } else if ("deviceAction".equals(xmlPullParser.getName())) {
                            micStatusMsg.setDeviceAction(xmlPullParser.nextText());
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return micStatusMsg;
    }

    /**
     * 解析入会结果
     *
     * @param inputStream
     * @return
     */
    private String parseMtgJoinRtnXml(InputStream inputStream) {
        String result = null;

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        if ("result".equals(xmlPullParser.getName())) {
                            // A later result element overwrites an earlier one.
                            result = xmlPullParser.nextText();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析用户入会通知
     *
     * @param inputStream
     * @return
     */
    private MtgUserInfo parseUserJoinRtnXml(InputStream inputStream) {
        MtgUserInfo mtgUserInfo = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // getEventType reports START_DOCUMENT before the first next(), so the
                        // object exists before any tag is handled. Fields with no matching element
                        // keep whatever new MtgUserInfo() gave them.
                        mtgUserInfo = new MtgUserInfo();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("userNodeID".equals(xmlPullParser.getName())) {
                            mtgUserInfo.userNodeID = xmlPullParser.nextText();
                        } else if ("username".equals(xmlPullParser.getName())) {
                            mtgUserInfo.userName = xmlPullParser.nextText();
                        } else if ("hasMic".equals(xmlPullParser.getName())) {
                            mtgUserInfo.hasMic = xmlPullParser.nextText();
                        } else if ("hasCamera".equals(xmlPullParser.getName())) {
                            mtgUserInfo.hasCamera = xmlPullParser.nextText();
                        } else if ("isLocalUser".equals(xmlPullParser.getName())) {
                            mtgUserInfo.isLocalUser = xmlPullParser.nextText();
                        } else if ("deviceType".equals(xmlPullParser.getName())) {
                            // deviceType is the only field converted. Non-numeric text throws
                            // NumberFormatException, which neither catch below handles, so it
                            // propagates out through callback.
                            mtgUserInfo.deviceType = Integer.parseInt(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mtgUserInfo;
    }

    /**
     * 解析用户离开返回
     *
     * @param inputStream
     * @return
     */
    private String parseUserLeaveRtnXml(InputStream inputStream) {
        // Stays null if no userNodeID element is found.
        String nodeID = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("userNodeID".equals(xmlPullParser.getName())) {
                            nodeID = xmlPullParser.nextText();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nodeID;
    }

    public void setMyInfo(String myName, String myID) {
        this.myName = myName;
        this.myID = myID;
    }

    public String getMyNodeID() {
        // Returns the ID given to setMyInfo, or null if setMyInfo was never called.
        return this.myID;
    }

    public int initConf(int argNum, String argValues[], String pUserContext, IfConfCallBack callback) {
        // The listener is stored before mcInit runs so that any message delivered through callback
        // during initialization is not dropped by the null check.
        this.callback = callback;
        return mcInit(argNum, argValues, pUserContext);
    }

}
