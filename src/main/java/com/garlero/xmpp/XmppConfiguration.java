/*
 * Holds process-wide static settings and state for the XMPP client: server address, port, resource
 * name, credentials, the shared lost-ping counter, the current ping id and the connection status.
 * The ping threads and the daemon manager read and write these fields directly, so a change here
 * affects all of them.
 */
package com.garlero.xmpp;

public class XmppConfiguration {

	public static String  XMPP_HOST = "xmpp.im-service.example";
	public static String  SEARCH_XMPP_HOST = "search.im-service.example"; //VJUD搜索服务器地址
	public static int XMPP_PORT = 5222;
	public static String  XMPP_RESOURCE_NAME = "TOC Client";
	public static String  XMPP_USERNAME = "1001";
	public static String  XMPP_PASSWORD = "1001";
	public static boolean useSecurityMode = false; 
	public static boolean useCompression = false;
	public static boolean debuggerEnabled = false;
	
	/**
	 * Raised by 1 for each ping sent and by 3 for each failed connection check; reaching
	 * MAX_LOST_PACKAGE_COUNT triggers reconnection.
	 */
	public static int lostPingPackegcount = 0; //ping包未收到包计数
	public static String pingMsgId; //ping包消息ID
	public static final int PING_PERIOD     = 30; //ping周期间隔(30s)
	public static final int MAX_LOST_PACKAGE_COUNT     = 3; //lost ping包计数最大值
	
	/**
	 * Starts as XMPP_STATUS_AWAY.
	 */
	private static int mXmppStatus = 2; //xmpp连接状态
	public final static int XMPP_STATUS_AVAILABLE = 0; //正常，登陆成功
	public final static int XMPP_STATUS_REG = 1; //正在注册
	public final static int XMPP_STATUS_AWAY = 2; //正在连接
	
	public XmppConfiguration(){
		
	}
	
	public static String getUserName(){
		return XmppConfiguration.XMPP_USERNAME;
	}
	
	public static String getPassWord(){
		return XmppConfiguration.XMPP_PASSWORD;
	}
	
	public static void setUserName(String usName){
		XmppConfiguration.XMPP_USERNAME = usName;
		return;
	}
	
	public static void setPsd(String userPsd){
		XmppConfiguration.XMPP_PASSWORD = userPsd;
		return;
	}
	
	public static int getXmppStatus(){
		return XmppConfiguration.mXmppStatus;
	}
	
	public static void setXmppStatus(int xmppStatus){
		XmppConfiguration.mXmppStatus = xmppStatus;
		return;
	}
}
