package com.ixvetia.vmall.sdk.android.common.model;

import java.util.Map;

/**
 * One request to the platform: the HTTP method ("GET", "POST" or "DELETE"), the URL, the
 * parameters and, for uploads, the file to send.
 */
public class ServiceRequest {
	private String method;
	private String url;
	private Map<String, String> params;
	private String filePath;

	public ServiceRequest() {
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * For the logs: the value of an imax_token parameter is left out.
	 */
	@Override
	public String toString() {
		// Works on Map.toString's "{k=v, k=v}" form, where the value runs to the next comma or
		// brace. So "{imax_token=abc, a=1}" logs as "{imax_token=***, a=1}", and a null map prints
		// "null".
		return "ServiceRequest [method=" + method + ", url=" + url + ", params="
				+ String.valueOf(params).replaceAll("imax_token=[^,}]*", "imax_token=***")
				+ ", filePath=" + filePath + "]";
	}
}
