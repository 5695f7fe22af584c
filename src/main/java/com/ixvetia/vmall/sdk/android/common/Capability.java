/*
 * Base for SDK capabilities. It holds an endpoint id, token fields, a base URL and the
 * ServiceAdapater used to send requests. The constructor installs a fresh HttpServiceAdapter,
 * which setSa can replace, for example with TestServiceAdapter. addAuthHeader puts the current
 * AuthService access token into an outgoing header map under the key imax_token, and skips the
 * step for a null map.
 */
package com.ixvetia.vmall.sdk.android.common;

import com.ixvetia.vmall.sdk.android.common.adapter.HttpServiceAdapter;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceAdapater;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.huawei.auth.AuthService;
import com.ixvetia.vmall.sdk.android.huawei.auth.Token;

import java.util.Map;

public class Capability {

	private static final String TAG = "Capability";
	/**
	 * post请求
	 */
	public static final String HTTP_POST = "POST";
	/**
	 * get请求
	 */
	public static final String HTTP_GET = "GET";

	private String mEpID = "";

	private String mAccessToken = "";

	private Token mToken;

	protected String mBaseUrl = "https://imax.vmall.com";
	
	protected final String IMAX_AUTH_API_URL = "/auth/imax_token";

	protected ServiceAdapater sa;

	protected Capability() {
		this.sa = HttpServiceAdapter.getHttpServiceAdapterInstance();
	}

	public ServiceAdapater getSa() {
		return sa;
	}

	public void setSa(ServiceAdapater sa) {
		this.sa = sa;
	}

	protected void addAuthHeader(Map<String, String> headers) {
		if (headers != null) {
			headers.put("imax_token", getImaxToken());
			Logger.info(TAG, "imax_token added,ep_id=" + getEpID());
		}
	}

	/**
	 * 获取注册返回的本地epID
	 */
	public String getEpID() {
		return mEpID;
	}

	/**
	 * 设置注册返回的本地epID
	 */
	public void setEpID(String epID) {
		this.mEpID = epID;
	}
	
	/**
	 * 获取认证返回的用户token
	 */
	public String getImaxToken() {
		 // The field is overwritten from the AuthService token on every call. A value stored by
		 // setAccessToken therefore lasts only until the next call and is never returned here.
		 // mToken is separate and is not consulted.
		 mAccessToken = AuthService.getAuthServiceInstance().getToken().getAccessToken();
		return mAccessToken;
	}

	/**
	 * 设置认证返回的用户token
	 */
	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	/**
	 * 获取token类
	 */
	public Token getToken() {
		return mToken;
	}

	/**
	 * 设置token类
	 */
	public void setToken(Token token) {
		this.mToken = token;
	}

}
