/*
 * Builds signed requests for a sync servlet and reads its replies. getRequestURL, makeHttpRequest,
 * makePostRequest and post each take a parameter map and passwd, put the parameters into a query
 * string or form body, and add a "sign" value from EncryptUtil.makeSign computed over the same
 * map. The overloads without a URL fill in the class's default endpoints. getToken fetches a token
 * from a separate endpoint. parseResponse pulls the integer result code out of an XML reply, and
 * errMap turns such codes into messages for the user.
 */
package com.garlero.common;

import android.util.Log;

import com.garlero.ssound.data.PreferencesConfig;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpUtil {
	/**
	 * Endpoint read only by getToken.
	 */
	private static String TOKENURL = "http://token.example:780/getlogintoken1";
	/**
	 * Ends in "?" so the query string can be appended directly; POSTURL is the same path without
	 * it, for requests that carry a body.
	 */
	private static String PREURL = "http://sync.example:8080/oldfriend/SyncDataServlet?";
	private static String POSTURL ="http://sync.example:8080/oldfriend/SyncDataServlet";
	
	/**
	 * Sent as the Content-Type header by makePostRequest and post, matching their form-encoded
	 * bodies.
	 */
	private static String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
	
	/**
	 * Messages keyed by result code, such as the codes parseResponse returns. The -1 entry covers
	 * its "no result found" default. A code that is not listed gives null from get. The anonymous
	 * subclass with an instance initializer is why a serialVersionUID is declared.
	 */
	public static final Map<Integer, String> errMap = new HashMap<Integer, String>() {
		private static final long serialVersionUID = -587352471835523553L;
		{
			put(-1, "请检查您的网络,再重新尝试！");
			put(0, "抱歉，操作发生错误，请重试或联系客服！");
			put(1, "操作成功！");
			put(2, "请检查您的网络,再重新尝试!");
			put(101, "抱歉，操作发生错误，请重试或联系客服！");
			put(102, "抱歉，操作发生错误，请重试或联系客服！");
			put(103, "抱歉，操作发生错误，请重试或联系客服！");
			put(104, "抱歉，操作发生错误，请重试或联系客服！");
			put(201, "抱歉，操作发生错误，请重试或联系客服！");
			put(202, "抱歉，操作发生错误，请重试或联系客服！");
			put(203, "抱歉，操作发生错误，请重试或联系客服！");
			put(301, "该账户已存在!");
			put(302, "号码为空，请输入后再试!");
			put(303, "无效号码，请重新输入后再试!");
			put(304, "对不起，用户不存在，请确认更改后重新尝试!");
			put(401, "密码为空，请输入后再试!");
			put(402, "对不起，密码错误，请修改后重新尝试!");
			put(403, "对不起，密码格式错误，请修改后重新尝试!");
			put(501, "验证码不能为空，请输入后重新尝试!");
			put(502, "验证码错误，请重新输入!");
			put(503, "超过最大验证码发送次数!");
			put(601, "对不起，短信发送失败，请重试!");
			put(602, "对不起，语音发送失败，请重试!");
		}
	};

	/**
	 * 生成HTTPGet请求之Url
	 * 
	 * @param preURL
	 *            获取token之后的地址
	 * @param params
	 *            请求参数
	 * @param passwd
	 *            token+cellPhoneNo+密码之md5加密
	 * @return
	 */
	public static String getRequestURL(String preURL,
			Map<String, String> params, String passwd) {
		// 签名
		String signStr = URLEncoder.encode(EncryptUtil.makeSign(params, passwd));

		// Yields preURL + "k1=v1&k2=v2&" + "sign=…", so the trailing "&" from the last parameter
		// is what joins the sign. Example: {a:"x y"} gives preURL + "a=x+y&sign=…". The signature
		// is made from the raw values, while the URL carries their encoded forms. Key order
		// follows the map's iteration order.
		StringBuffer urlSb = new StringBuffer(preURL);
		for (String key : params.keySet()) {
			String value = params.get(key);
			value = URLEncoder.encode(value);
			urlSb.append(key + "=" + value + "&");
		}
		urlSb.append("sign=" + signStr);
		return urlSb.toString();
	}
	/**
	 * 生成HTTPGet请求之Url
	 * 
	 * @param params
	 *            请求参数
	 * @param passwd
	 *            token+cellPhoneNo+密码之md5加密
	 * @return
	 */
	public static String getRequestURL(Map<String, String> params, String passwd) {

		// Same as the three-argument form, using the default PREURL.
		return getRequestURL(PREURL, params, passwd);
	}

	/**
	 * 生成HTTPGet请求
	 * 
	 * @param preURL
	 *            获取token之后的地址
	 * @param params
	 *            请求参数
	 * @param passwd
	 *            token+cellPhoneNo+密码之md5加密
	 * @return
	 */
	public static HttpGet makeHttpRequest(String preURL,
			Map<String, String> params, String passwd) {
		// Builds the same URL as getRequestURL, then logs it and wraps it in an HttpGet.
		String signStr = URLEncoder.encode(EncryptUtil.makeSign(params, passwd));

		StringBuffer urlSb = new StringBuffer(preURL);
		for (String key : params.keySet()) {
			String value = params.get(key);
			value = URLEncoder.encode(value);
			urlSb.append(key + "=" + value + "&");
		}
		urlSb.append("sign=" + signStr);
		String urlStr = urlSb.toString();
		// The full URL, including sign, is logged only when LOG_ENABLE is set.
		if (PreferencesConfig.LOG_ENABLE)
			Log.v("HTTP Request", "HTTP Request URL:" + urlStr);
		return new HttpGet(urlStr);
	}

	/**
	 * http get方式
	 * @param params
	 * @param passwd
	 * @return
	 */
	public static HttpGet makeHttpRequest(Map<String, String> params, String passwd) {

		return makeHttpRequest(PREURL, params, passwd);
	}

	
	
	/**
	 * 生成HTTPPost请求
	 * 
	 * @param preURL
	 *            获取token之后的地址
	 * @param params
	 *            请求参数
	 * @param passwd
	 *            token+cellPhoneNo+密码之md5加密
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static HttpPost makePostRequest(String preURL,
			Map<String, String> params, String passwd) throws UnsupportedEncodingException {
		// Left unencoded because UrlEncodedFormEntity encodes every pair itself. "sign" goes into
		// the body first, ahead of the parameters.
		String signStr = EncryptUtil.makeSign(params, passwd);
		//组装传入的参数
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("sign", signStr));  

		for (String key : params.keySet()) {
			String value = params.get(key);
			paramList.add(new BasicNameValuePair(key, value));  
		}
		HttpPost  httpRequest = new HttpPost(preURL);
		// Sets UTF-8 as both the content and header charset on the request.
		HttpParams httpParameters = new BasicHttpParams();   
	    HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");   
	    HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");  
	    httpRequest.setParams(httpParameters);
	    httpRequest.addHeader("Content-Type", CONTENT_TYPE);
	    // This constructor can throw UnsupportedEncodingException, which is why the method
	    // declares it.
	    httpRequest.setEntity(new UrlEncodedFormEntity(paramList,"UTF-8")); 
		return httpRequest;
	}

	/**
	 * http post方式
	 * @param params
	 * @param passwd
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static HttpPost makePostRequest(Map<String, String> params, String passwd) throws UnsupportedEncodingException {

		// Posts to the default POSTURL.
		return makePostRequest(POSTURL, params, passwd);
	}
	/**
	 * 获取tocken
	 * 
	 * @return
	 */
	public static String getToken() {
		// Stays null when the status is not 200 or anything throws. A body shorter than 32
		// characters also ends here, because substring throws and the catch swallows it. Otherwise
		// only the first 32 characters are kept.
		String tokenStr = null;
		HttpGet httpRequest;
		try {
			httpRequest = new HttpGet(TOKENURL);
			// A new DefaultHttpClient is created for each call.
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				tokenStr = EntityUtils.toString(httpResponse.getEntity()).substring(0, 32);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tokenStr;
	}

	/**
	 * Returns the integer text of the first direct child element named "result" under the root, or
	 * -1 if there is none. Example: <r><result>301</result></r> gives 301, which has its own
	 * errMap entry. Parse errors and non-numeric text propagate to the caller.
	 */
	public static int parseResponse(InputStream is) throws Exception {
		int resultCode = -1;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE及外部实体
		try {
			// Parsers that do not know this feature throw here. The catch ignores that, leaving
			// only setExpandEntityReferences(false) in force.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
		factory.setExpandEntityReferences(false);

		DocumentBuilder db = factory.newDocumentBuilder();
		Document document = db.parse(is);

		// 获取根元素
		Element rootElement = document.getDocumentElement();
		// 获取父节点下孩子节点
		NodeList childList = rootElement.getChildNodes();
		// Only the root's direct children are checked; nested elements named "result" are ignored.
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);

			if (Node.ELEMENT_NODE == node.getNodeType()) {

				if ("result".equals(node.getNodeName())) {
					String resultValue = node.getFirstChild().getNodeValue();
					resultCode = Integer.parseInt(resultValue);
					break;
				}
			}
		}
		return resultCode;
	}

	/**
	 * Sends the signed parameters as a form body through HttpURLConnection and returns the reply
	 * body as text. Every failure, including a status other than 200, reaches the caller as a
	 * RuntimeException.
	 */
	public static String post(Map<String, String> params, String passwd) {
		try {
			URL url = new URL(POSTURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Redirects are not followed, so a 3xx reply fails the status check below.
			conn.setInstanceFollowRedirects(false);

			conn.setRequestProperty("Content-Type", CONTENT_TYPE);

			// 组织成key1=value1&key2=value2...的形式参数
			StringBuilder sb = new StringBuilder();
			// The flag keeps a "&" from appearing before the first pair. {a:"1",b:"2"} becomes
			// "a=1&b=2&sign=…", and an empty map becomes just "sign=…".
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (first) {
					sb.append(entry.getKey() + "=");
					first = false;
				} else {
					sb.append("&" + entry.getKey() + "=");
				}

				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			sb.append((first ? "" : "&") + "sign=" + URLEncoder.encode(EncryptUtil.makeSign(params, passwd), "UTF-8"));
			conn.connect();
			DataOutputStream outStream = new DataOutputStream(conn
					.getOutputStream());
			// writeBytes keeps only the low byte of each char. The body is URL-encoded and so
			// holds only ASCII, so nothing is lost.
			outStream.writeBytes(sb.toString());
			outStream.flush();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("请求url失败");
			}
			// Decodes the reply as UTF-8 one char at a time until end of stream.
			InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");

			StringBuilder b = new StringBuilder();
			int ch;
			while ((ch = reader.read()) != -1) {
				b.append((char) ch);
			}
			// The output stream is closed only after the whole response has been read, then the
			// connection is dropped.
			outStream.close();

			conn.disconnect();

			return b.toString();
		} catch (Exception e) {
			// The status-check exception is wrapped a second time here, along with every I/O
			// error.
			throw new RuntimeException(e);
		}
	}
}
