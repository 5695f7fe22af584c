package com.garlero.ssound.analysis;

import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Form-POSTs one statistics record to the statistics service.
 */
public class WebRequester {
	private static final String TAG = "WebRequester";
	private static String statURL = "http://clientapi.example/Public/StatDataCollect";

	/**
	 * Returns the answer's body, or "" when the request failed.
	 */
	public static String postData(List<NameValuePair> params) {
		// Any failure, from encoding the form to reading the body, returns "". Callers cannot tell
		// it from an empty answer.
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// 15 s to connect, and 15 s at most between reads of the answer.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpPost post = new HttpPost(statURL);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// UTF-8 applies only when the answer names no charset of its own.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			if (PreferencesConfig.LOG_ENABLE) {
				Log.e(TAG, "postData", e);
			}
			return "";
		}
	}
}
