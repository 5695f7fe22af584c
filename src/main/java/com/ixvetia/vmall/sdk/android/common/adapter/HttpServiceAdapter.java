/*
 * Turns a ServiceRequest into an Apache HttpClient GET, POST or DELETE and passes it to
 * HttpManager together with the caller's callback. loadHttpRequest parses the URL, picks a client
 * by protocol and port, and may set a proxy from the static hostUrl and hostPort, which
 * isNeedProxy overwrites. It then builds the request. POST bodies are form-url-encoded. When a
 * file path is set, the file content is Base64-encoded, then URL-encoded, and appended as one more
 * parameter.
 */
package com.ixvetia.vmall.sdk.android.common.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.ixvetia.vmall.sdk.android.common.http.HttpManager;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.log.LoggerUtil;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;
import com.ixvetia.vmall.sdk.android.common.utils.Base64Encoder;
import com.ixvetia.vmall.sdk.android.common.utils.StringOperate;
import com.ixvetia.vmall.sdk.android.entry.CommonService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpServiceAdapter extends ServiceAdapater {
	protected static final String HTTP_GET = "GET";
	protected static final String HTTP_POST = "POST";

	protected static final String HTTPTYPE_HTTP = "http";
	protected static final String HTTPTYPE_HTTPS = "https";

	/**
	 * Apache connection parameters take milliseconds: 50 s to connect and 200 s of socket
	 * inactivity.
	 */
	private static final int SET_CONNECTION_TIMEOUT = 50000;
	private static final int SET_SOCKET_TIMEOUT = 200000;
	private static final String TAG = "HttpServiceAdapter";

	/**
	 * Proxy host and port shared by all instances. isNeedProxy replaces them when a non-Wi-Fi
	 * network reports a system proxy, and the new values stay after that.
	 */
	public static String hostUrl = "10.0.0.172";
	public static int hostPort = 80;

	protected HttpServiceAdapter(ServiceRequest sRequest) {
		super(sRequest);
	}

	protected HttpServiceAdapter() {
		super();
	}

	/**
	 * Each call builds a new adapter; no instance is shared.
	 */
	public static HttpServiceAdapter getHttpServiceAdapterInstance() {
		return new HttpServiceAdapter();
	}

	/**
	 * Synchronized, so calls on one adapter run one at a time while mRequest is replaced. A
	 * malformed URL is logged and the method returns without calling sCallback.
	 */
	@Override
	public synchronized void loadHttpRequest(ServiceRequest request, ServiceCallback sCallback) {
		
		LoggerUtil.getInstance().recordLog(request.toString());
		mRequest = request;
		URL urlValue = null;
		try {
			urlValue = new URL(request.getUrl());
		} catch (MalformedURLException e) {
			Logger.error(TAG, e.getMessage());
			e.printStackTrace();
			return;
		}
		String protocol = urlValue.getProtocol();
		String host = urlValue.getHost();
		String path = urlValue.getPath();
		int port = urlValue.getPort();
		// getPort gives -1 when the URL names no port, so the protocol default is used: 80 for
		// http, 443 for https.
		if (port == -1) {
			port = urlValue.getDefaultPort();
		}

		String url = protocol + "://" + host + path;

		HttpClient httpClient = getHttpClient(protocol, port);

		// CommonService.getContext() must be non-null, because isNeedProxy calls getSystemService
		// on it.
		if (isNeedProxy(CommonService.getContext())) {
			// 设置代理服务器
			HttpHost proxy = new HttpHost(hostUrl, hostPort);
			// 客户端设置代理
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		// 用于GET,POST, DELETE请求
		AbstractHttpMessage httpRequest = null;

		if (request.getMethod().equals(HTTP_GET)) {
			// GET parameters come only from the request's parameter map, encoded into the query
			// string.
			url = url + "?" + StringOperate.urlEncode(request);
			httpRequest = new HttpGet(url);
		} else if (request.getMethod().equals(HTTP_POST)) {

			HttpPost httpPost = new HttpPost(url);
			byte[] bytes = null;
			// Initial capacity of 3 MB; the stream grows if the body is larger.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024 * 1024 * 3);

			// With a file path, the body is the encoded parameter list followed by "&name=value",
			// where the value holds the file.
			if (!TextUtils.isEmpty(request.getFilePath())) {
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				String encodedparams = StringOperate.encodeParameterList(request);
				try {
					outStream.write(encodedparams.getBytes( "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				File file = new File(request.getFilePath());
				FileInputStream inStream = null;
				try {
					inStream = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// no file to send: the caller is answered, as for a failed request
					sCallback.onError(e.getMessage());
					return;
				}
				// The whole file is held in memory; the buffer is sized to file.length() cast to
				// int.
				byte[] buffer = new byte[(int) file.length()];
				try {
					// 将文件读入内存
					inStream.read(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String param = null;
				try {
					// The parameter name is the uploadType parameter, or binarydata when that is
					// absent. URLEncoder turns the Base64 characters +, / and = into %2B, %2F and
					// %3D.
					param = "&" + URLEncoder.encode((request.getParams().get("uploadType") == null)? "binarydata":request.getParams().get("uploadType"), "UTF-8") + "=" + URLEncoder.encode( Base64Encoder.encode(buffer), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					// The default charset is enough here, because URL-encoded text is plain ASCII.
					outStream.write(param.getBytes());
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 合并两个参数
			} else {
				// Without a file, the body is only the parameter list, encoded as UTF-8.
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded"); //提交参数时的头信息设置
				String encodedparams = StringOperate.encodeParameterList(request);		 //对map构造成的参数集合进行编码
				try {
					bytes = encodedparams.getBytes( "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					outStream.write(bytes);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Both POST branches end here with the assembled body bytes.
			bytes = outStream.toByteArray();
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The entity carries no content type of its own; the header set above supplies it.
			ByteArrayEntity formEntity = new ByteArrayEntity(bytes);
			httpPost.setEntity(formEntity);
			httpRequest = httpPost;

		} else if (request.getMethod().equals("DELETE")) {

			// DELETE is sent to the bare URL, so the request parameters are not transmitted.
			httpRequest = new HttpDelete(url);
		}

		// The cast is required because the variable is typed as AbstractHttpMessage. HttpManager
		// receives the client, the request and the callback.
		HttpManager.addHttpUriRequest(httpClient, (HttpUriRequest) httpRequest, sCallback);
	}

	 /** 
     * 判断是否需要代理 
     */  
    public static boolean isNeedProxy(Context context){  
        // Returns true only on an active non-Wi-Fi network that reports a system proxy host. As a
        // side effect, it stores that host and port in hostUrl and hostPort.
        ConnectivityManager cm = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo netInfo = cm.getActiveNetworkInfo();  
        if (netInfo != null){  
            int type = netInfo.getType();  
            if(type != ConnectivityManager.TYPE_WIFI){  
                //wap接入 or net接入  
                String proxyHost = Proxy.getHost(context);  
                if(proxyHost != null){  
                    hostUrl = proxyHost;  
                    hostPort = Proxy.getPort(context);  
                    return true;  
                }else{  
                    return false;  
                }  
            }else{  
                //wifi接入  
                return false;  
            }  
        } else {  
            return false;  
        }  
    }  
    
	/**
	 * Picks the client by protocol: "http" and "https" get clients bound to the URL's port, and
	 * any other protocol gets the default client.
	 */
	protected HttpClient getHttpClient(String protocol, int port) {
		HttpClient httpClient;
		if (protocol.equals(HTTPTYPE_HTTP))
			httpClient = getHttpClient(port);
		else if (protocol.equals(HTTPTYPE_HTTPS))
			httpClient = getHttpsClient(port);
		else
			httpClient = getHttpClient();
		return httpClient;
	}

	/**
	 * get http client
	 */
	private HttpClient getHttpClient(int port) {
		HttpClient client;
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);

			// Both schemes are registered with the request's port, so connections use the port
			// taken from the URL.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme(HTTPTYPE_HTTP, PlainSocketFactory.getSocketFactory(), port));
			schReg.register(new Scheme(HTTPTYPE_HTTPS, PlainSocketFactory.getSocketFactory(), port));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

			client = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			client = getHttpClient();
		}
		return client;
	}

	/**
	 * get https client
	 */
	private HttpClient getHttpsClient(int port) {
		HttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			// 设置连接超时和 Socket 超时
			HttpParams params = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(params, SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SET_SOCKET_TIMEOUT);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme(HTTPTYPE_HTTP, PlainSocketFactory.getSocketFactory(), port));
			registry.register(new Scheme(HTTPTYPE_HTTPS, sf, port));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// Same fallback as for http: if building the client fails, the default client is
			// returned.
			client = getHttpClient();
		}
		return client;
	}

	/**
	 * get default http client
	 */
	private HttpClient getHttpClient() {
		// Carries only the timeouts, with no custom scheme registry or charset settings.
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, SET_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SET_SOCKET_TIMEOUT);
		return new DefaultHttpClient(httpParameters);
	}
}
