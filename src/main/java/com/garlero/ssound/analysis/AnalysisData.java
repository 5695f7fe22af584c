/*
 * Collects device details for analytics: the phone's IMEI, and screen metrics stored by setScreen.
 * getScreen renders the metrics as a small XML fragment, which AnalysisDataController sends
 * URL-encoded as ExtInfo with the first-start record.
 */
package com.garlero.ssound.analysis;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AnalysisData {

	/**
	 * 获取当前手机的IMEI号; null where the system withholds it (Android 10 and later).
	 */
	public static String getIMEI(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Static and process-wide. Until setScreen runs, getScreen prints 0 for the numbers and the
	 * text "null" for time.
	 */
	private static int width;
	
	private static int height;
	private static float density;
	private static int densityDpi;
	private static String time;
	public static void setScreen(int w,int h,float d,int di,String t){
		width=w;
		height=h;
		density=d;
		densityDpi=di;
		time=t;
	}
	
	/**
	 * Values are inserted without escaping. For example, setScreen(1080,1920,3.0f,480,t) yields
	 * <screen><width>1080</width><height>1920</height><density>3.0</density>...</screen>.
	 */
	public static String getScreen(){
		StringBuffer  xmlBuff = new StringBuffer();
		xmlBuff.append("<screen>");
		xmlBuff.append("<width>"+width+"</width>");
		xmlBuff.append("<height>"+height+"</height>");
		xmlBuff.append("<density>"+density+"</density>");
		xmlBuff.append("<densityDpi>"+densityDpi+"</densityDpi>");
		xmlBuff.append("<time>"+time+"</time>");
		xmlBuff.append("</screen>");
		return  xmlBuff.toString();
	}
}
