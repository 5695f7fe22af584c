/*
 * Defines two-digit network type codes and reads the current connection from Android's
 * ConnectivityManager to produce one. The String overloads split a mood string into a leading
 * two-character code and the text after it. getNetworkTypeIcon maps a code to a drawable for
 * display.
 */
package com.garlero.xmpp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garlero.ssound.R;

public class NetworkType {
	/**
	 * "%02d" pads every code to two characters ("00" through "11"), which the two-character split
	 * in getNetworkType(String) and getMood depends on.
	 */
	public static String	NETWORK_TYPE_WIFI	= String.format("%02d", 0);
	public static String	NETWORK_TYPE_GPRS	= String.format("%02d", 1);
	public static String	NETWORK_TYPE_EDGE	= String.format("%02d", 2);
	public static String	NETWORK_TYPE_UMTS	= String.format("%02d", 3);
	public static String	NETWORK_TYPE_CDMA	= String.format("%02d", 4);
	public static String	NETWORK_TYPE_EVDO_0	= String.format("%02d", 5);
	public static String	NETWORK_TYPE_EVDO_A	= String.format("%02d", 6);
	public static String	NETWORK_TYPE_1xRTT	= String.format("%02d", 7);
	public static String	NETWORK_TYPE_HSDPA	= String.format("%02d", 8);
	public static String	NETWORK_TYPE_HSUPA	= String.format("%02d", 9);
	public static String	NETWORK_TYPE_HSPA	= String.format("%02d", 10);
	public static String	NETWORK_TYPE_IDEN	= String.format("%02d", 11);

	/**
	 * "03happy" returns "03"; null or a string shorter than two characters returns null.
	 */
	public static String getNetworkType(String mood) {
		if (mood != null && mood.length() >= 2)
			return mood.substring(0, 2);
		else
			return null;
	}

	/**
	 * "03happy" returns "happy"; a string of exactly two characters returns "".
	 */
	public static String getMood(String mood) {
		if (mood != null && mood.length() >= 2)
			return mood.substring(2);
		else
			return null;
	}

	public static String getNetworkType(Context context) {
		String networkTypeStr = "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			// Wi-Fi is recognised by network type, while every other network is classed by its
			// subtype.
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkTypeStr = NetworkType.NETWORK_TYPE_WIFI;
			} else {
				// Subtypes with no case here leave the result as "".
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkTypeStr = NetworkType.NETWORK_TYPE_UMTS;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkTypeStr = NetworkType.NETWORK_TYPE_GPRS;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkTypeStr = NetworkType.NETWORK_TYPE_EDGE;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkTypeStr = NetworkType.NETWORK_TYPE_CDMA;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkTypeStr = NetworkType.NETWORK_TYPE_EVDO_0;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkTypeStr = NETWORK_TYPE_EVDO_A;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkTypeStr = NETWORK_TYPE_1xRTT;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkTypeStr = NETWORK_TYPE_HSDPA;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkTypeStr = NETWORK_TYPE_HSUPA;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkTypeStr = NETWORK_TYPE_HSPA;
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkTypeStr = NETWORK_TYPE_IDEN;
					break;
				}
			}
		} else {
			// With no active network, the UMTS code is reported rather than "".
			networkTypeStr = NETWORK_TYPE_UMTS;
		}
		return networkTypeStr;
	}

	/**
	 * Null, "" and unknown codes give 0. GPRS shares the edge icon, WIFI has its own, and the
	 * other cellular codes get the three_g icon.
	 */
	public static int getNetworkTypeIcon(String netType) {
		int iconId = 0;
		if (netType == null) {
			iconId = 0;
		} else if (netType.equals(NETWORK_TYPE_WIFI)) {
			iconId = R.drawable.wifi;
		} else if (netType.equals(NETWORK_TYPE_GPRS)) {
			iconId = R.drawable.edge;
		} else if (netType.equals(NETWORK_TYPE_EDGE)) {
			iconId = R.drawable.edge;
		} else if (netType.equals(NETWORK_TYPE_UMTS)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_CDMA)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_EVDO_0)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_EVDO_A)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_1xRTT)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_HSDPA)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_HSUPA)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_HSPA)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_IDEN)) {
			iconId = R.drawable.three_g;
		} else if (netType.equals(NETWORK_TYPE_HSUPA)) {
			iconId = R.drawable.three_g;
		}
		return iconId;
	}

}
