/*
 * Lazily built singleton that obtains an access token and a user authorization URL from the server
 * through a ServiceAdapater, which defaults to the HTTP adapter. The first getAuthServiceInstance
 * call reads device details using the context held by CommonService, so that context must be set
 * beforehand. getImaxToken sends those details with the app credentials and stores the returned
 * token in the shared Token. getAuthorizeUrl then sends that token with the enterprise id, so a
 * token must be obtained or set first. Both methods report back through the caller's
 * ServiceCallback.
 */
package com.ixvetia.vmall.sdk.android.huawei.auth;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.ixvetia.vmall.sdk.android.common.adapter.HttpServiceAdapter;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceAdapater;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.device.LocalDeviceService;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;
import com.ixvetia.vmall.sdk.android.entry.CommonService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权服务
 *
 */
@SuppressLint("SimpleDateFormat")
public class AuthService {
    /**
     * LOG TAG
     */
    private static final String TAG = "AuthService";
    /**
     * 版本号
     */
    private static final String SDK_VER = "1.0.0";


    /**
     * 服务器Base地址
     */
    protected String baseUrl = "https://imax.vmall.com";
    /**
     * iMAX令牌获取API
     */
    protected final String IMAX_AUTH_API_URL = "/auth/imax_token";
    /**
     * iMAX用户鉴权地址获取API
     */
    protected final String USER_AUTH_API_URL = "/auth/user_auth_url";

    /**
     * Method names passed to ServiceRequest.setMethod; both requests in this class use GET.
     */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    /**
     * 企业ID
     */
    private String epid;
    /**
     * 单例实现
     */
    private static AuthService as = null;
    /**
     * 设备型号，由厂商定义的机器型号
     */
    private static String mDeviceModel;
    /**
     * 操作系统类型，此处为"Android"
     */
    private static String mOS_Type;
    /**
     * 操作系统版本
     */
    private static String mOS_Version;
    /**
     * 时间戳
     */
    private static String mTimeStamp;
    /**
     * 令牌信息实体
     */
    private Token mToken = new Token();
    /**
     * WebView容器
     */
    private WebView webView;
    /**
     * 通消方式适配实现
     */
    protected ServiceAdapater sa;

    public ServiceAdapater getSa() {
        return sa;
    }

    /**
     * Replaces the adapter used by every later request on this instance.
     */
    public void setSa(ServiceAdapater sa) {
        this.sa = sa;
    }

    /**
     * 构造函数注入sa实现对象
     */
    public AuthService() {
        // Instances created directly share the static device fields, which stay null until
        // getAuthServiceInstance first runs.
        sa = HttpServiceAdapter.getHttpServiceAdapterInstance();
    }

    /**
     * 获取实体
     *
     * @return AuthService 授权服务实体
     */
    public static AuthService getAuthServiceInstance() {
        // The static device fields are filled only on first creation, so the timestamp is taken
        // once and reused by every later token request.
        if (as == null) {
            as = new AuthService();

            mDeviceID = LocalDeviceService.getInstance(CommonService.getContext()).getDeviceId();
            mDeviceModel = LocalDeviceService.getInstance(CommonService.getContext()).getDeviceModel();
            mOS_Type = "Android";
            mOS_Version = LocalDeviceService.getInstance(CommonService.getContext()).getDeviceReleaseVersion();

            // The hh pattern is the 12-hour clock with no AM/PM marker, so 14:05:09 formats as
            // 02:05:09.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            mTimeStamp = sDateFormat.format(new Date());

            Logger.info(TAG, "deviceid=" + mDeviceID);
            Logger.info(TAG, "mDeviceModel=" + mDeviceModel);
            Logger.info(TAG, "mOS_Type=" + mOS_Type);
            Logger.info(TAG, "mOS_Version=" + mOS_Version);
            Logger.info(TAG, "mTimeStamp=" + mTimeStamp);

        }
        return as;
    }

    /**
     * Returns the held object itself, and CommonService.init writes a supplied token straight into
     * it.
     */
    public Token getToken() {
        return mToken;
    }

    public void setToken(Token token) {
        this.mToken = token;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }


    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }


    /**
     * 设备ID值
     */
    private static String mDeviceID;

    /**
     * 获取华为IMAX令牌的接口
     *
     * @param appId     第三方应用唯一id，注册MIS时获得
     * @param appKey    第三方应用的密钥，注册MIS时获得
     * @param sCallback 回调接口
     */
    public void getImaxToken(String appId, String appKey, ServiceCallback sCallback) {
        ServiceRequest sr = new ServiceRequest();
        Map<String, String> params = new HashMap<String, String>();

        params.put("app_id", appId);
        params.put("app_key", appKey);

        params.put("device_id", mDeviceID);
        params.put("device_model", mDeviceModel);
        params.put("os_type", mOS_Type);
        params.put("os_version", mOS_Version);
        params.put("time", mTimeStamp);

        sr.setMethod(HTTP_GET);
        sr.setParams(params);
        sr.setUrl(baseUrl + IMAX_AUTH_API_URL);
        Logger.info(TAG + "->getImaxToken", sr.toString());
        // The wrapper logs each outcome before forwarding it to the caller's callback.
        sa.loadHttpRequest(sr, new ServiceCallback() {

            @Override
            public void onError(String message) {
                Logger.info(TAG, "onError,message=" + message);
                sCallback.onError(message);
            }

            @Override
            public void onComplete(String result) {
                Logger.info(TAG, "onComplete,message=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    String ret = json.optString("ret");
                    // optString yields an empty string when ret is absent, so a missing code goes
                    // to the error branch like any non-zero one.
                    if (ret != null && ret.equals("0")) {
                        String imaxToken = json.optString("access_token");
                        String expires = json.optString("expires_in");
                        Logger.info(TAG, "onComplete,imax_token received");
                        Logger.info(TAG, "onComplete,expires_in=" + expires);
                        mToken.setAccessToken(imaxToken);
                        // expires_in is added unchanged to the current millisecond clock, so a
                        // value of 3600 received at time T stores T + 3600.
                        mToken.setExpiresIn(System.currentTimeMillis() + Long.parseLong(expires));

                        // The caller receives only the token string, while the error branch passes
                        // the whole raw response.
                        sCallback.onComplete(mToken.getAccessToken());
                    } else {
                        Logger.info(TAG, "onComplete,ret=" + ret);
                        sCallback.onError(result);
                    }
                } catch (JSONException e) {
                    // When the body is not valid JSON, the stack trace is printed and neither
                    // callback method is called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户鉴权地址的请求Url接口
     *
     * @param sCallback 回调接口
     */
    public void getAuthorizeUrl(ServiceCallback sCallback) {
        ServiceRequest sr = new ServiceRequest();

        Map<String, String> mParams = new HashMap<String, String>();
        // If no token has been obtained or set yet, the map holds null for this key.
        mParams.put("imax_token", mToken.getAccessToken());
        mParams.put("ep_id", epid);

        sr.setParams(mParams);
        sr.setMethod(HTTP_GET);
        sr.setUrl(baseUrl + USER_AUTH_API_URL);
        Logger.info(TAG + "->getUserAuthUrl", sr.toString());

        sa.loadHttpRequest(sr, new ServiceCallback() {
            @Override
            public void onError(String message) {

                sCallback.onError(message);
            }

            @Override
            public void onComplete(String result) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The URL is extracted only for the log; the caller gets the raw body and must
                // read url itself.
                String url = json != null ? json.optString("url") : null;
                Logger.info(TAG + "->getUserAuthUrl", "url=" + url);
                sCallback.onComplete(result);
            }
        });
    }

}
