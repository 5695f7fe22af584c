package com.ixvetia.vmall.sdk.android.common.utils;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringOperate {

	/**
	 * The query string of a GET request: "k1=v1&k2=v2", UTF-8 URL-encoded.
	 */
	public static String urlEncode(ServiceRequest request) {
		// GET queries and POST bodies are encoded the same way.
		return encodeParameterList(request);
	}

	/**
	 * The form body of a POST request: "k1=v1&k2=v2", UTF-8 URL-encoded. A null value (e.g. the
	 * token before it arrives) is sent empty.
	 */
	public static String encodeParameterList(ServiceRequest request) {
		StringBuilder sb = new StringBuilder();
		Map<String, String> params = request.getParams();
		// A request without parameters gives an empty string, not null.
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The '&' goes only between pairs. Pair order is the map's iteration order.
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder produces form encoding, so a space becomes "+".
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch does not run in practice.
			return value;
		}
	}
}
