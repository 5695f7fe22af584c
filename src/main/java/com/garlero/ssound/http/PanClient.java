package com.garlero.ssound.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP GET for the web-service calls of PanInterfaceController.
 */
public class PanClient {
	private static final int TIMEOUT = 15000;
	/**
	 * One value for the whole class that every get overwrites. Read it right after your own get.
	 */
	private static int statusCode;

	/**
	 * "n1=v1&n2=v2", names and values URL-encoded as UTF-8; a null value is sent empty.
	 */
	public static String encodeParameters(PostParameter[] params) {
		StringBuilder buf = new StringBuilder();
		// An empty array gives "".
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				buf.append('&');
			}
			// Spaces become '+': name "a b" with a null value gives "a+b=".
			buf.append(encode(params[i].name)).append('=').append(encode(params[i].value));
		}
		return buf.toString();
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the body of the answer as UTF-8 text; getStatusCode then gives its HTTP status.
	 */
	public static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			statusCode = conn.getResponseCode();
			// At 400 and above the body comes from the error stream. That stream can be null, and
			// the result is then "".
			InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			// Decoded as UTF-8 whatever charset the answer names.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * HTTP status of the last get.
	 */
	public static int getStatusCode() {
		return statusCode;
	}
}
