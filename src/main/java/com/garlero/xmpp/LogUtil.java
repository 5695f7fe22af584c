package com.garlero.xmpp;

public class LogUtil {
	
	/**
	 * Create a log tag for the specified class.
	 * 
	 * @param clazz
	 *            the specified class
	 * @return the log tag
	 */
	public static String makeLogTag(Class clazz) {
		// Example: PingPongThread.class gives "Androidpn_PingPongThread".
		return "Androidpn_" + clazz.getSimpleName();
	}
}
