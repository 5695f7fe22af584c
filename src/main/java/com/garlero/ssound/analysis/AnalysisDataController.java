/*
 * Builds analytics records for four events: first start (typeid 5), login (1), registration (3)
 * and call records (6). Each post method fills the same fifteen name/value pairs and differs in
 * the Phone and ExtInfo values. The Sign is the MD5 of typeid, IMEI and a yyyyMMddHHmmss timestamp
 * concatenated together. The list is then passed to a new SubmitAnalysisDataThread and started, so
 * each method returns before anything is sent.
 */
package com.garlero.ssound.analysis;

import android.content.Context;
import android.util.Log;

import com.garlero.common.Util;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.http.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnalysisDataController {

	public static final String  Plat_Source= "4";
	/**
	 * Read once when the class loads, like phonenum.
	 */
	public static final String  Plat_AppVersion= PreferencesConfig.getVersion();
	public static final String  action="StatDataCollect";
	public static final String  Plat_SysName="android";
	public static final String  AppId="1011";
	public static final String  Plat_channel="102";
	/**
	 * phonenum is read once, when the class loads, so a later change of user phone is not
	 * reflected in it; each record reads the stored phone for its Uid when it is made.
	 */
	public static final String phonenum=PreferencesConfig.getUserPhone();


	/**
	 * Returns "" only if encoding throws; otherwise the text is percent-encoded, so "<screen>"
	 * becomes "%3Cscreen%3E".
	 */
	public static  String urlEncode(String str){
		String result="";
		try {
			result=URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}


	/**
	 * 提交第一次启动
	 */
	public static void postFrist(Context context){
		// getIMEI may return null, and there is no fallback here; string concatenation then puts
		// the text "null" into the signed text, and the IMEI parameter itself is null.
		String IMEI=AnalysisData.getIMEI(context);
		String typeid="5";
		// Local time in the default time zone, 14 digits; the same string is both signed and sent,
		// so the two stay consistent.
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间      
		String TimestampStr  =  formatter.format(curDate);  
		String signText = typeid+IMEI+TimestampStr;
		String Sign=null;
		// If MD5 is unavailable, Sign stays null and the record is still sent.
		try {
			Sign = MD5.MD5_32(signText);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action",action));
		params.add(new BasicNameValuePair("typeid",typeid));
		params.add(new BasicNameValuePair("IMEI",IMEI));
		// The first-start record carries an empty phone.
		params.add(new BasicNameValuePair("Phone",""));
		params.add(new BasicNameValuePair("Plat_SysName",Plat_SysName));
		params.add(new BasicNameValuePair("Plat_AppVersion",Plat_AppVersion));
		params.add(new BasicNameValuePair("Timestamp",TimestampStr));
		// The screen XML is URL-encoded here. The login and call records pass their ExtInfo
		// exactly as the caller gave it.
		params.add(new BasicNameValuePair("ExtInfo",urlEncode(AnalysisData.getScreen())));
		params.add(new BasicNameValuePair("Plat_Mobile",Util.getDevID(context)));
		params.add(new BasicNameValuePair("Plat_Source",Plat_Source));
		params.add(new BasicNameValuePair("Plat_SysVersion",Util.getDevInfo(context)));
		params.add(new BasicNameValuePair("Sign",Sign));
		params.add(new BasicNameValuePair("AppId",AppId));
		// Uid is read from preferences at call time, unlike the class-load value in phonenum.
		params.add(new BasicNameValuePair("Uid",PreferencesConfig.getUserPhone()));
		params.add(new BasicNameValuePair("Plat_channel",Plat_channel));
		SubmitAnalysisDataThread submitAnalysisDataThread=new SubmitAnalysisDataThread(params);
		// The upload runs on its own thread, so the caller gets no result or error from it.
		submitAnalysisDataThread.start();
	}

	/**
	 * 提交登录
	 */
	public static void postLogin(Context context, String postlogindata){
		String IMEI=AnalysisData.getIMEI(context);
		if(IMEI!=null){
			Log.e("IMEI", IMEI);
		}else{
			// When no IMEI is available, a fixed placeholder is used for both the signature and
			// the IMEI parameter.
			IMEI="88888888";
		}
		String typeid="1";
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间      
		String TimestampStr  =  formatter.format(curDate);  
		String signText = typeid+IMEI+TimestampStr;
		String Sign=null;
		try {
			Sign = MD5.MD5_32(signText);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String phone=PreferencesConfig.getUserPhone();
		Log.e("here", postlogindata);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action",action));
		params.add(new BasicNameValuePair("typeid",typeid));
		params.add(new BasicNameValuePair("IMEI",IMEI));
		params.add(new BasicNameValuePair("Phone",phone));
		params.add(new BasicNameValuePair("Plat_SysName",Plat_SysName));
		params.add(new BasicNameValuePair("Plat_AppVersion",Plat_AppVersion));
		params.add(new BasicNameValuePair("Timestamp",TimestampStr));
		// postlogindata is sent exactly as given, with no encoding here.
		params.add(new BasicNameValuePair("ExtInfo",postlogindata));
		params.add(new BasicNameValuePair("Plat_Mobile",Util.getDevID(context)));
		params.add(new BasicNameValuePair("Plat_Source",Plat_Source));
		params.add(new BasicNameValuePair("Plat_SysVersion",Util.getDevInfo(context)));
		params.add(new BasicNameValuePair("Sign",Sign));
		params.add(new BasicNameValuePair("AppId",AppId));
		params.add(new BasicNameValuePair("Uid",PreferencesConfig.getUserPhone()));
		params.add(new BasicNameValuePair("Plat_channel",Plat_channel));
		SubmitAnalysisDataThread submitAnalysisDataThread=new SubmitAnalysisDataThread(params);
		submitAnalysisDataThread.start();
	}
	/**
	 * 提交注册
	 */
	public static void postReg(Context context,String logintime){
		String IMEI=AnalysisData.getIMEI(context);
		String typeid="3";
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间      
		String TimestampStr  =  formatter.format(curDate);  
		String Sign=null;
		try {
			Sign = MD5.MD5_32(typeid+IMEI+TimestampStr);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String phone=PreferencesConfig.getUserPhone();
		Log.e("phone3", phone);
		// ExtInfo for registration is <Reg><time>logintime</time><phone>phone</phone></Reg>,
		// URL-encoded; if encoding throws, data stays "".
		StringBuffer  xmlBuff = new StringBuffer();
		xmlBuff.append("<Reg>");
		xmlBuff.append("<time>"+logintime+"</time>");
		xmlBuff.append("<phone>"+phone+"</phone>");
		xmlBuff.append("</Reg>");
		String data = "";
		try {
			data=URLEncoder.encode(xmlBuff.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action",action));
		params.add(new BasicNameValuePair("typeid",typeid));
		params.add(new BasicNameValuePair("IMEI",IMEI));
		params.add(new BasicNameValuePair("Phone",phone));
		params.add(new BasicNameValuePair("Plat_SysName",Plat_SysName));
		params.add(new BasicNameValuePair("Plat_AppVersion",Plat_AppVersion));
		params.add(new BasicNameValuePair("Timestamp",TimestampStr));
		params.add(new BasicNameValuePair("ExtInfo",data));
		params.add(new BasicNameValuePair("Plat_Mobile",Util.getDevID(context)));
		params.add(new BasicNameValuePair("Plat_Source",Plat_Source));
		params.add(new BasicNameValuePair("Plat_SysVersion",Util.getDevInfo(context)));
		params.add(new BasicNameValuePair("Sign",Sign));
		params.add(new BasicNameValuePair("AppId",AppId));
		params.add(new BasicNameValuePair("Uid",PreferencesConfig.getUserPhone()));
		params.add(new BasicNameValuePair("Plat_channel", Plat_channel));
		SubmitAnalysisDataThread submitAnalysisDataThread=new SubmitAnalysisDataThread(params);
		submitAnalysisDataThread.start();
	}

	/**
	 * 通话呼叫记录
	 */
	public static void postCall(Context context,String xmlData){
		// An empty xmlData sends nothing.
		if(xmlData.equals("")||xmlData==null){
		}else{
			String IMEI=AnalysisData.getIMEI(context);
			String typeid="6";
			SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");       
			Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间      
			String TimestampStr  =  formatter.format(curDate);  
			String signText=typeid+IMEI+TimestampStr;
			String Sign=null;
			try {
				Sign = MD5.MD5_32(signText);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
			String phone=PreferencesConfig.getUserPhone();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action",action));
			params.add(new BasicNameValuePair("typeid",typeid));
			params.add(new BasicNameValuePair("IMEI",IMEI));
			params.add(new BasicNameValuePair("Phone",phone));
			params.add(new BasicNameValuePair("Plat_SysName",Plat_SysName));
			params.add(new BasicNameValuePair("Plat_AppVersion",Plat_AppVersion));
			params.add(new BasicNameValuePair("Timestamp",TimestampStr));
			// The call-record XML is sent as given by the caller, without encoding.
			params.add(new BasicNameValuePair("ExtInfo",xmlData));
			params.add(new BasicNameValuePair("Plat_Mobile",Util.getDevID(context)));
			params.add(new BasicNameValuePair("Plat_Source",Plat_Source));
			params.add(new BasicNameValuePair("Plat_SysVersion",Util.getDevInfo(context)));
			params.add(new BasicNameValuePair("Sign",Sign));
			params.add(new BasicNameValuePair("AppId",AppId));
			params.add(new BasicNameValuePair("Uid",PreferencesConfig.getUserPhone()));
			params.add(new BasicNameValuePair("Plat_channel", Plat_channel));
			SubmitAnalysisDataThread submitAnalysisDataThread=new SubmitAnalysisDataThread(params);
			submitAnalysisDataThread.start();
		}
	}
}
