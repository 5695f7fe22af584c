/*
 * Builds and sends the app's HTTP requests to three services: an account service under baseURL, a
 * web service under xmppBaseURL, and a call-log sync servlet. Account calls go through get, which
 * puts the parameters into the query string of a request made by PanClient. Web service and sync
 * calls post form fields through httppost or httppostCallLogs, each using a fresh
 * DefaultHttpClient. Most account calls add a sign field, made by passing the sent values in order
 * plus KeySign to MD5.MD5_32. Request methods return the response body as a string, or an empty
 * string when a caught exception ends the request, and statusCode is the only mutable state the
 * shared singleton keeps.
 */
package com.garlero.ssound.http;

import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.EncryptUtil;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsCallLogsEntity;
import com.garlero.ssound.observer.DataLogic;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.util.StringUtils;

public class PanInterfaceController {

	private static String TAG = "WebInterfaceController";
	private static String baseURL = "http://clientapi.example";
	private static String xmppBaseURL = "http://xmpp.example:5280/webservice";
	private static String upDataCalllogsBaseURL = "http://frs.example:8080/oldfriend/SyncDataServlet";
	private static PanInterfaceController instance = null;
	/**
	 * Appended last to every sign input and never sent as a field of its own.
	 */
	private static String KeySign = "YOUR_KEY_SIGN";
	private static final String appID = "YOUR_APP_ID";
	private static final String productID = "productID";
	/**
	 * Written by httpget only after a successful PanClient.get, so a failed request leaves the
	 * previous call's value in place; as a field of the shared singleton it holds whichever
	 * request finished last.
	 */
	private int statusCode;

	private PanInterfaceController() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PanInterfaceController getInstance() {
		if (instance == null) {
			instance = new PanInterfaceController();

		}
		return instance;
	}

	/**
	 * 注册接口
	 */
	public String registInterface(String phoneNumber, String password)
			throws NoSuchAlgorithmException {
		// The sign input repeats the fields in the order they are sent, so phoneNumber appears
		// twice, once as phone and once as uid: appID + productID + phone + pwd + phone + KeySign.
		// Any change to the field list has to be mirrored in the sign string.
		return get(baseURL + "/Passport/Reg", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("productId", productID),
				new PostParameter("phone", phoneNumber),
				new PostParameter("pwd", password),
				new PostParameter("uid", phoneNumber),
				new PostParameter("sign",
				MD5.MD5_32(appID + productID + phoneNumber + password
						+ phoneNumber + KeySign)) });
	}

	/**
	 * 获取帐号信息
	 */
	public String getAcountInfoInterface(String phoneNumber)
			throws NoSuchAlgorithmException {
		if (PreferencesConfig.LOG_ENABLE) {
			Log.d("getInfoPhpne", phoneNumber);
		}

		return get(baseURL + "/Passport/GetAccount", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("phone", phoneNumber),
				new PostParameter("sign", MD5.MD5_32(appID + phoneNumber + KeySign)) });
	}

	/**
	 * 验证码接口
	 */
	public String SendCodeInterface(int validtype, String phoneNumber)
			throws NoSuchAlgorithmException {
		// validtype is an int, so it enters the sign as String.valueOf(validtype); for example, 2
		// becomes "2" between appID and the phone number.
		return get(baseURL + "/ValidCode/SendCode", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("validtype", validtype),
				new PostParameter("validname", phoneNumber),
				new PostParameter("sign", MD5.MD5_32(appID + String.valueOf(validtype) + phoneNumber + KeySign)) });
	}

	/**
	 * 验证手机号接口
	 */
	public String checkPhoneInterface(String phoneNumber)
			throws NoSuchAlgorithmException {
		// The uid field is the fixed prefix "950130" joined to the phone number, and the sign uses
		// that prefixed uid followed by the plain phone; for example, phone 555 gives the sign
		// input appID + "950130555" + "555" + KeySign.
		return get(baseURL + "/Message/CheckPhone", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("uid", "950130" + phoneNumber),
				new PostParameter("phone", phoneNumber),
				new PostParameter("sign", MD5.MD5_32(appID + "950130" + phoneNumber + phoneNumber + KeySign)) });
	}

	/**
	 * 验证码接口
	 */
	public String checkCodeInterface(int validtype, String phoneNumber,
			String code, String sendId) throws NoSuchAlgorithmException {
		// The sign input follows the field order appId, validtype, validname, validCode, Sendid,
		// then KeySign.
		return get(baseURL + "/ValidCode/CheckCode", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("validtype", validtype),
				new PostParameter("validname", phoneNumber),
				new PostParameter("validCode", code),
				new PostParameter("Sendid", sendId),
		new PostParameter("sign", MD5.MD5_32(appID
				+ String.valueOf(validtype) + phoneNumber + code
				+ sendId + KeySign)) });
	}

	/**
	 * 重设密码接口
	 */
	public String reSetPwdInterface(String phoneNumber, String newPwd)
			throws NoSuchAlgorithmException {
		return get(baseURL + "/Passport/PasswordResetByUid",
				new PostParameter[] {
						new PostParameter("appId", appID),
						new PostParameter("uid", "950130" + phoneNumber),
						new PostParameter("newPwd", newPwd), 
						new PostParameter("sign",
								MD5.MD5_32(appID + "950130" + phoneNumber
										+ newPwd + KeySign)) });
	}

	/**
	 * 修改密码接口
	 */
	public String changePwdInterface(String phoneNumber, String oldPwd,
			String newPwd) throws NoSuchAlgorithmException {
		// userName takes the same prefixed form as the uid in reSetPwdInterface, and the sign
		// places productID after appID because productId is sent here too.
		return get(baseURL + "/Passport/PasswordChange", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("productId", productID),
				new PostParameter("userName", "950130" + phoneNumber),
				new PostParameter("oldPwd", oldPwd),
				new PostParameter("newPwd", newPwd),
				new PostParameter("sign", MD5.MD5_32(appID + productID
						+ "950130" + phoneNumber + oldPwd + newPwd + KeySign)) });
	}

	public String sendBugReportInterface(String info, String email)
			throws NoSuchAlgorithmException {
		// Sends no appId or sign field, so unlike the other account calls this request is not
		// signed.
		return get(baseURL + "/Public/SendLogForEmail", new PostParameter[] {
				new PostParameter("content", info),
				new PostParameter("email", email) });
	}

	/**
	 * 获取远信朋友接口
	 * 
	 * @param jid
	 */
	public String getXmppFriends(String jid) {
		// The jid is wrapped in a small XML document sent as the single form field param; the
		// query parameter array is empty, so the URL is used unchanged.
		return httppost(xmppBaseURL + "/getFriends",
				new PostParameter[] {},
				new PostParameter[] { new PostParameter("param","<friends><jid>"+jid+"</jid></friends>") });
	}

	/**
	 * 获取个人信息接口
	 * 
	 * @param jid
	 */
	public String getXmppVcard(String jid) {
		return httppost(xmppBaseURL + "/getVcard",
				new PostParameter[] {},
				new PostParameter[] { new PostParameter("jid", jid) });
	}

	/**
	 * 修改个人信息接口
	 */
	public String setXmppVcard(String jid, String nickname, String email,
			String regphone, String mood, int autoroster) {

		String param = "<vcard><nickname>%s</nickname>"
				+ "<email>%s</email><regphone>%s</regphone>"
				+ "<mood>%s</mood><autoroster>%d</autoroster></vcard>";
		// Each text value is XML-escaped before formatting, so characters such as < or & in a
		// nickname or mood cannot break the vcard markup; autoroster is an int and fills the %d
		// slot.
		String postparam = String.format(param, StringUtils.escapeForXML(nickname),
				StringUtils.escapeForXML(email), StringUtils.escapeForXML(regphone),
				StringUtils.escapeForXML(mood), autoroster);
		return httppost(xmppBaseURL + "/setVcard", new PostParameter[] {},
				new PostParameter[] {
						new PostParameter("jid", jid),
						new PostParameter("param", postparam),
						});
	}

	public String uploadXmppFriend(String jid, String phone) {
		String result = "";
		// An empty or null phone skips the request and returns the empty string.
		if (!TextUtils.isEmpty(phone)) {
			// One entry in the contacts format is the number, "$", "0" and "|"; for example, phone
			// 123 becomes "123$0|" before encoding.
			String paramFriendLists = phone + "$" + "0" + "|";
			try {

				// The entry list is passed through EncryptUtil.desEncode before it goes into the
				// XML; a failure there or in the post is caught, and the method returns "".
				paramFriendLists = EncryptUtil.desEncode(paramFriendLists);

				String param = "<contacts><jid>%s</jid><contactsvalue>%s</contactsvalue><signature></signature></contacts>";

				String postparam = String.format(param, jid,
						paramFriendLists);

				result = httppost(xmppBaseURL + "/uploadContacts",
						new PostParameter[] {},
						new PostParameter[] {
							new PostParameter("param", postparam)
						});

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return result;
	}

	public String uploadXmppFriends(String jid,
			ArrayList<ContactEntity> contactLists) {
		String result = "";

		String paramFriendLists = "";

		// Builds the same entries as uploadXmppFriend and joins them; for example, contacts 111
		// and 222 give "111$0|222$0|".
		for (ContactEntity contact : contactLists) {
			String validNumber = contact.getValidPhone();

			// 过滤空号码
			if (!TextUtils.isEmpty(validNumber)) {

				paramFriendLists += validNumber; // 号码
				paramFriendLists += "$";
				paramFriendLists += "0";
				paramFriendLists += "|";
			}
		}

		try {

			// This runs even when every number was filtered out, so an empty list is still encoded
			// and posted.
			paramFriendLists = EncryptUtil.desEncode(paramFriendLists);

			String param = "<contacts><jid>%s</jid><contactsvalue>%s</contactsvalue><signature></signature></contacts>";

			String postparam = String.format(param, jid,
					paramFriendLists);

			result = httppost(xmppBaseURL + "/uploadContacts",
					new PostParameter[] {},
					new PostParameter[] {new PostParameter("param", postparam) });

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}
	
	/**
	 * 发送删除通话记录接口
	 */
	public String sendDeleteCallLogReportInterface(String phone,String meetingId,String date) throws NoSuchAlgorithmException {
		// The URL already holds "?act=delete&", so get adds no "?" and appends the encoded mobile,
		// meeting and date parameters directly after the trailing "&".
		return get(upDataCalllogsBaseURL + "?act=delete&",
				new PostParameter[] {
					new PostParameter("mobile", phone),
					new PostParameter("meeting", meetingId),
					new PostParameter("date", date) });
	}
	/**
	 * 发送删除所有通话记录接口
	 */
	public String sendDeleteALLCallLogReportInterface(String phone) throws NoSuchAlgorithmException {
		return get(upDataCalllogsBaseURL + "?act=deleteall&",
				new PostParameter[] {
					new PostParameter("mobile", phone) });
	}
	 
	public String uploadCallLogs(String phone,ArrayList<FrsCallLogsEntity> CallLogs) {
		String result = "";

		// An empty list returns "" without making a request.
		if (CallLogs.size() != 0) {
			try {
				String param = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><datas>%s</datas>";			
				String postparam = String.format(param, getCallLogsNote(phone, CallLogs));
				// Posts to the servlet's base URL with act=syncdata as a form field rather than in
				// the query string, next to the XML document in param.
				result = httppostCallLogs(upDataCalllogsBaseURL,
						new PostParameter[] { },
						new PostParameter[] { new PostParameter("act", "syncdata"), new PostParameter("param",postparam) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Joins one data element per call log. mobile and uid both carry the caller's phone, the title
	 * is XML-escaped, and users holds the nested user elements from getUserNode. An entry whose
	 * formatting throws is logged and left out, while the rest are still added.
	 */
	private String getCallLogsNote(String phone,ArrayList<FrsCallLogsEntity> CallLogs) {
		String dataList = "";
		for (FrsCallLogsEntity calllogs : CallLogs) {
			try {
				String param = "<data>"
						 + "<mobile>%s</mobile>"
						 + "<uid>%s</uid>"
						 + "<title>%s</title>"
						 + "<meeting>%s</meeting>"
						 + "<date>%s</date>"
						 + "<users>%s</users>"
						 + "</data>";
				String postparam = String.format(param, phone,phone,StringUtils.escapeForXML(calllogs.getMeetingName()),
						calllogs.getMeetingId(),
						calllogs.getDate(),
						getUserNode(calllogs.getPhoneList(),calllogs.getPhone()));
				dataList += postparam;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return dataList;
	}

	private String getUserNode(String phonelist,String creatorPhone) {
		String userList = "";
		  // DataLogic resolves the call's phone list into contacts, and each contact becomes one
		  // user element.
		  ArrayList<ContactEntity> list = DataLogic.getInstance().getContactInfo(phonelist);
		  for(ContactEntity contact: list){
			  try {
				  
				  String param = "<user>"
							 + "<usemobile>%s</usemobile>"
							 + "<name>%s</name>"
							 + "<sign>%s</sign>"
							 + "</user>";
				  String sign="";
				  // sign is "1" for the contact whose valid phone equals the creator's phone and
				  // "0" for everyone else; a contact with a null valid phone throws here, and the
				  // catch skips it.
				  if(contact.getValidPhone().equals(creatorPhone)){
					  sign="1";
				  }else{
					  sign="0";
				  }
					String postparam = String.format(param,contact.getValidPhone(),StringUtils.escapeForXML(contact.getName()),sign);
					userList += postparam;
				} catch (Exception e) {
					e.printStackTrace();
				}

		  }
		return userList;
	}	

	/**
	 * Non-empty params go into the query string: a "?" is added only if the URL has none, and then
	 * the encoded parameters follow.
	 */
	protected String get(String url, PostParameter[] params) {

		if (params != null && params.length > 0) {
			if (url.indexOf("?") == -1) {
				url += "?";
			}
			url += PanClient.encodeParameters(params);
			url += "&";
			url = url.substring(0, url.length() - 1);
		}
		if (PreferencesConfig.LOG_ENABLE) {
			// the query string can carry passwords, so only the part before it is logged
			int queryStart = url.indexOf("?");
			Log.d("---------get", queryStart == -1 ? url : url.substring(0, queryStart));
		}

		return httpget(url);
	}

	/**
	 * Returns "" when PanClient.get throws anything.
	 */
	private String httpget(String url) {
		String httpResult = "";
		try {
			httpResult = PanClient.get(url);
			statusCode = PanClient.getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResult;
	}

	/**
	 * Query parameters go onto the URL the same way as in get. postparams become a UTF-8 form
	 * body, and no body is set when there are none. Only ClientProtocolException and IOException
	 * are caught and turn into ""; other runtime exceptions reach the caller.
	 */
	public String httppost(String postUrl,PostParameter[] getparams,
			PostParameter[] postparams) {
		String strResponse = "";

		if (getparams != null && getparams.length > 0) {
			if (postUrl.indexOf("?") == -1) {
				postUrl += "?";
			}
			postUrl += PanClient.encodeParameters(getparams);
			postUrl += "&";
			postUrl = postUrl.substring(0, postUrl.length() - 1);
		}

		Log.v("httppost ", postUrl);

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(postUrl);

		try {

			if (postparams != null && postparams.length > 0) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (int j = 0; j < postparams.length; j++) {
					nameValuePairs.add(new BasicNameValuePair(
							postparams[j].name, postparams[j].value));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}

			HttpResponse response;
			response = httpclient.execute(httppost);

			// Reads the whole body as a string without checking the HTTP status, so the body of
			// any status is returned as the result.
			strResponse = EntityUtils.toString(response.getEntity());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strResponse;

	}
	
	/**
	 * Follows the same request flow as httppost, except that the URL is logged only when
	 * PreferencesConfig.LOG_ENABLE is set.
	 */
	public String httppostCallLogs(String postUrl,PostParameter[] getparams,
			PostParameter[] postparams) {
		String strResponse = "";

		if (getparams != null && getparams.length > 0) {
			if (postUrl.indexOf("?") == -1) {
				postUrl += "?";
			}
			postUrl += PanClient.encodeParameters(getparams);
			postUrl += "&";
			postUrl = postUrl.substring(0, postUrl.length() - 1);
		}

		if(PreferencesConfig.LOG_ENABLE){
			Log.v("httppost ", postUrl);	
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(postUrl);

		try {

			if (postparams != null && postparams.length > 0) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (int j = 0; j < postparams.length; j++) {
					nameValuePairs.add(new BasicNameValuePair(
							postparams[j].name, postparams[j].value));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			}

			HttpResponse response;
			response = httpclient.execute(httppost);

			strResponse = EntityUtils.toString(response.getEntity());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strResponse;

	}

}
