package com.garlero.common;

import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.http.PanClient;
import com.garlero.ssound.http.PanInterfaceController;
import com.garlero.ssound.http.PostParameter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Web-service calls of the settings screens (update check, feedback) and the diagnostic
 * reports, on the same service as PanInterfaceController.
 */
public class HttpInterface {
	private static final String TAG = "HttpInterface";
	private static String baseURL = "http://clientapi.example";
	private static final String appID = "YOUR_APP_ID";
	/** Prefix of the gateway form of a phone number, e.g. 95013013900000000. */
	private static final String GATEWAY_PREFIX = "950130";
	private static HttpInterface instance = null;

	private HttpInterface() {
	}

	/**
	 * Synchronized so that two first callers on different threads still get one shared instance.
	 */
	public static synchronized HttpInterface getInstance() {
		if (instance == null) {
			instance = new HttpInterface();
		}
		return instance;
	}

	private static String get(String url, PostParameter[] params) throws IOException {
		// Every call here is a GET; the parameters are encoded into the query string by PanClient.
		return PanClient.get(url + "?" + PanClient.encodeParameters(params));
	}

	/**
	 * Asks whether a newer version than the given one exists; the answer is the update XML that
	 * ParseUpdateResult reads.
	 */
	public InputStream checkUpdateInterface(String version) throws IOException {
		String xml = get(baseURL + "/Public/CheckUpdate", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("platform", "android"),
				new PostParameter("version", version) });
		// The answer text is turned back into UTF-8 bytes, so that the XML parser can read it as a
		// stream.
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	/**
	 * 意见反馈
	 */
	public String feedbackInterface(String uid, String email, String text,
			String md5Passwd) throws IOException {
		return get(baseURL + "/Public/Feedback", new PostParameter[] {
				new PostParameter("appId", appID),
				new PostParameter("uid", uid),
				new PostParameter("email", email),
				new PostParameter("content", text),
				new PostParameter("pwd", md5Passwd) });
	}

	/**
	 * The user name of a phone number and back: the gateway prefix is dropped, and the account
	 * of a phone is the phone itself.
	 */
	public static String getNumber(String number) {
		// For example, "95013013900000000" gives "13900000000". A number that is only the prefix,
		// or that lacks it, comes back unchanged. Unlike dealWithPrefix, "+" and "86" are kept.
		if (number != null && number.startsWith(GATEWAY_PREFIX)
				&& number.length() > GATEWAY_PREFIX.length()) {
			return number.substring(GATEWAY_PREFIX.length());
		}
		return number;
	}

	/**
	 * Sends a diagnostic report on its own thread.
	 */
	public static void sendReportAsync(final String user, final String text) {
		// A separate thread because Android does not allow network calls on the main thread. The
		// answer is ignored, and a failure is only logged, with no retry.
		new Thread() {
			@Override
			public void run() {
				try {
					PanInterfaceController.getInstance().sendBugReportInterface(
							"user: " + user + "\n" + text, "");
				} catch (Exception e) {
					if (PreferencesConfig.LOG_ENABLE) {
						Log.e(TAG, "sendReportAsync", e);
					}
				}
			}
		}.start();
	}
}
