/*
 * Static helpers that send GET, PUT and form POST requests through Apache HttpClient and return
 * the response body as a string, or for one POST variant a map of status and body. Each request
 * resolves its URL through ServerSetting, passes through RequestDecorator.apply, gets its connect
 * and read timeouts and adds any caller headers. Cookies are shared with the WebView
 * CookieManager: GET can read and store them, and the short POST overloads fetch a cookie string
 * from the same store. In GET and POST, failed status codes and exceptions report the URL through
 * sendTraceroute. The four request methods catch exceptions and return null or a partial result
 * instead of throwing.
 */
package com.android.common.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elnoren.library.network.util.LDNetTraceRoute;

import lib.base.context.ContextHolder;
import lib.base.account.sync.CookieSyncPolicy;
import core.client.config.host.HostConfig;
import core.log.DebugLogger;
import lib.net.util.HashUtils;
import lib.net.util.RequestDecorator;
import core.network.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Milliseconds (30 seconds), used as both connect and socket read timeout by overloads that
	 * take no timeout.
	 */
	public static final int DEFAULT_TIMEOUT = 30000;
	
	/**
	 * Stores every Set-Cookie header in the WebView cookie store under url, then flushes with sync
	 * and startSync. Does nothing when the response has no Set-Cookie header.
	 */
	public static void addCookies(String url,HttpResponse res) {
		Header[] headers = res.getHeaders("Set-Cookie");
		if (headers != null && headers.length > 0) {
			CookieManager cookieManager = CookieManager.getInstance();
			for (Header c : headers) {
				cookieManager.setCookie(url, c.getValue());
				DebugLogger.log(c.toString());
			}
			CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().startSync();
		}
	}
	
	/**
	 * Removes all cookies in the shared store, not just those of one host; createInstance runs
	 * before getInstance so the sync manager exists for the app context.
	 */
	public static void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.createInstance(ContextHolder.getContext()).sync();
		CookieSyncManager.getInstance().startSync();
	}
	/**
	 * Joins urlEncoded key=value pairs with '&' in the order keySet yields them, with no leading
	 * '?'. Example: {a:"x y", b:""} gives "a=x+y&b=", since URLEncoder turns a space into '+' and
	 * urlEncode turns empty or null into "". A null or empty bundle gives "".
	 */
	public static String generateQuery(Bundle params) {
		if(params == null || params.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			int index = 0;
			for(String key : params.keySet()) {
			    if (index == 0) {
			    	sb.append("");
			    } else {
			    	sb.append("&");
			    }
			    sb.append(urlEncode(key) + "=" + urlEncode(params.getString(key)));
			    ++index;
			}
		}
		return sb.toString();
	}

	/**
	 * createInstance makes sure the sync manager exists before sync; the result is null when the
	 * store holds no cookie for url.
	 */
	public static String getCookies(String url) {
		CookieSyncManager.createInstance(ContextHolder.getContext()).sync();
		return CookieManager.getInstance().getCookie(url);
	}
	
	/**
	 * Hashes a fixed prefix plus today's date (yyyy-MM-dd, device default time zone), so all calls
	 * on the same local day return the same value and it changes at local midnight.
	 */
	public static String getCourseEncode(){
		Date date = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = fmt.format(date);
		String prams = "YOUR_COURSE_KEY"+dateString;
		return HashUtils.hash(prams);
	}
	
	/**
	 * Same daily scheme as getCourseEncode, except the fixed string appears both before and after
	 * the date before hashing.
	 */
	public static String getEncode(){
		Date date = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = fmt.format(date);
		String prams = "YOUR_EXPORT_KEY"+dateString+"YOUR_EXPORT_KEY";
		return HashUtils.hash(prams);
	}
	
	public static HttpClient getHttpClient(String url) {
		if (url.startsWith("https://")) {
			return getNewHttpsClient();
		}
		return new DefaultHttpClient();
	}

	public static HttpClient getNewHttpsClient() {
		return new DefaultHttpClient();
	}

	/**
	 * Plain GET without query or extra headers; cookies chooses whether response cookies are
	 * stored.
	 */
	public static String httpGet(String url, boolean cookies) {
		return httpGet(url, null, null, DEFAULT_TIMEOUT, cookies);
	}
	
	public static String httpGet(String url, Bundle params) {
		return httpGet(url, params, null, DEFAULT_TIMEOUT, false);
	}
	
	public static String httpGet(String url, Bundle params, Bundle headers) {
		return httpGet(url, params, headers, DEFAULT_TIMEOUT, false);
	}
	
	/**
	 * Returns the body, gunzipped when Content-Encoding contains gzip, or null for an empty url or
	 * any exception.
	 */
	public static String httpGet(String url, Bundle params, Bundle headers, int timeout,boolean add_cookies) {
		if(TextUtils.isEmpty(url)) {
			return null;
		}
		// An empty bundle still appends a bare '?', because generateQuery returns "" for it.
		if (params != null) {
			url += "?" + generateQuery(params);
		}
		LogUtils.d(url);
		String res = null;
		HttpClient client = getHttpClient(url);
		try {
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			// 设置用户代理
			httpParams.setParameter(CoreProtocolPNames.USER_AGENT, RequestDecorator.USER_AGENT);
			HttpGet get = new HttpGet(ServerSetting.resolve(url));
			RequestDecorator.apply(get);
			// Cookies are looked up for the unresolved url including its query string, while the
			// request itself goes to ServerSetting.resolve(url); a blank cookie string is not
			// sent.
			String cookie = HttpUtils.getCookies(url);
			if (null != cookie && !"".equals(cookie.trim())) {
				get.addHeader("Cookie", HttpUtils.getCookies(url));
			}
			if (headers != null) {
				for(String key : headers.keySet()) {
					get.addHeader(key, headers.getString(key));
				}
			}
			HttpResponse httpres = client.execute(get);
			int status_code = httpres.getStatusLine().getStatusCode();
            // Only statuses below 200 or from 400 up are reported; 3xx are not, and the body is
            // read in every case.
            if(status_code<200 || status_code >= 400){
            	sendTraceroute(url, status_code, null);
            }
			// Set-Cookie headers are stored under the request url, and also under
			// HostConfig.COOKIE_URL when the sync policy is enabled.
			if (add_cookies) {
				if(CookieSyncPolicy.getInstance().isEnabled(ContextHolder.getContext())) {
					HttpUtils.addCookies(HostConfig.COOKIE_URL,httpres);
				}
				HttpUtils.addCookies(url, httpres);
			}
			// 读取响应内容
			HttpEntity httpEntity = httpres.getEntity();
			// Case-insensitive search for "gzip"; compressed bodies are inflated by hand through
			// toString(InputStream), others are decoded by EntityUtils with UTF-8 as the fallback
			// charset.
			if(httpEntity.getContentEncoding() != null && httpEntity.getContentEncoding().getValue() != null && httpEntity.getContentEncoding().getValue().toLowerCase().contains(HEADER_GZIP_VALUE)) {
				LogUtils.i(httpEntity.getContentEncoding().getValue() + ":" + url);
				GZIPInputStream gzin = null;
				try{
				    gzin = new GZIPInputStream(httpEntity.getContent());
					res = toString(gzin);
				} finally {
					try{
					    gzin.close();
					}catch(Exception e){
						// closing failures are ignored
					}
				}
			} else {
				res = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (Exception e) {
			LogUtils.e(url, e);
			sendTraceroute(url, -1, e.getMessage());
		}
		return res;
	}
	
	/**
	 * Sends url, status (-1 for exceptions) and message to LDNetTraceRoute; its own failures are
	 * printed and swallowed so reporting cannot break the request path.
	 */
	public static void sendTraceroute(String url, int status_code,
			String exception) {
		try {
			LDNetTraceRoute.getInstance().trace(url,status_code,exception);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Lower-case token matched against the lowered Content-Encoding value in httpGet.
	 */
	public final static String HEADER_GZIP_VALUE = "gzip";

	/**
	 * Sends put_data as a UTF-8 string body with no cookies and no user-agent parameter; a non-200
	 * status is only logged and the body is still returned. Returns null for an empty api, a
	 * missing entity or any exception.
	 */
	public static String httpPut(String api, String put_data, Bundle headers){
		if(TextUtils.isEmpty(api)) {
			return null;
		}
		LogUtils.d(api+" "+put_data);
		String res = null;
		HttpClient client = getHttpClient(api);
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_TIMEOUT);
		try {
			HttpPut put = new HttpPut(ServerSetting.resolve(api));
			RequestDecorator.apply(put);
			if (headers != null) {
				for(String key : headers.keySet()) {
					put.addHeader(key, headers.getString(key));
				}
			}
			StringEntity se = new StringEntity(put_data, HTTP.UTF_8);
			put.setEntity(se);
			HttpResponse response = client.execute(put);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtils.e("httpPut Method failed: " + response.getStatusLine());
			}
			HttpEntity httpEntity = response.getEntity();
			if(httpEntity != null) {
				res = EntityUtils.toString(httpEntity);
			} else {
				LogUtils.e("entity is null");
			}
		} catch (Exception e) {
			LogUtils.e(api, e);
		}
		return res;
	}
	
	/**
	 * Uses the default timeout and the cookie stored for api.
	 */
	public static String httpPost(String api, Bundle params) {
		return httpPost(api, params, DEFAULT_TIMEOUT);
	}
	
	public static Map<String, String> httpPostMap(String api, Bundle params) {
		return httpPostMap(api, params, null, DEFAULT_TIMEOUT, getCookies(api));
	}
	public static String httpPost(String api, Bundle params, int timeout){
		return httpPost(api, params, null, timeout, getCookies(api));
	}

	/**
	 * When a response arrives the map holds "status", and "response" only for 200. Example: a 404
	 * gives {"status":"404"}. Returns null for an empty api but an empty map when the request
	 * throws.
	 */
	public static Map<String, String> httpPostMap(String api, Bundle params, Bundle headers, int timeout, String cookie) {
		Map<String, String> response = new HashMap<String, String>();
		if(TextUtils.isEmpty(api)) {
			return null;
		}
		LogUtils.d(api+" "+params);
		HttpClient client = getHttpClient(api);
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		// 设置用户代理
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, RequestDecorator.USER_AGENT);
		try {
			HttpPost post = new HttpPost(ServerSetting.resolve(api));
			RequestDecorator.apply(post);
			// Params become a UTF-8 form-encoded body; with no params the POST has no entity.
			if (params != null && !params.isEmpty()) {
				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				for(String key : params.keySet()) {
					formParams.add(new BasicNameValuePair(key,params.getString(key)));
				}
				post.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
			}
			// setHeader replaces any existing Cookie header, but caller headers are added
			// afterwards, so a "Cookie" key in headers yields a second Cookie header.
			if (!TextUtils.isEmpty(cookie)) {
				post.setHeader("Cookie", cookie);
			}
			if (headers != null) {
				for(String key : headers.keySet()) {
					post.addHeader(key, headers.getString(key));
				}
			}
			HttpResponse httpres = client.execute(post);
			int status_code = httpres.getStatusLine().getStatusCode();
			if (status_code != HttpStatus.SC_OK) {
				LogUtils.e("HttpPost Method failed: " + httpres.getStatusLine());
				// Reads the unused entity to its end before it is dropped, so nothing is left open
				// on the connection.
				EntityUtils.consume(httpres.getEntity());
				try {
					sendTraceroute(api, status_code, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String responseBody = EntityUtils.toString(httpres.getEntity());
				response.put("response",responseBody);
			}
			response.put("status",String.valueOf(httpres.getStatusLine().getStatusCode()));
		} catch (Exception e) {
			LogUtils.e(api, e);
			try {
				sendTraceroute(api, -1, e.getMessage());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Builds the request the same way as httpPostMap but returns the body for any status; non-200
	 * is only logged and traced. Returns null for an empty api or any exception.
	 */
	public static String httpPost(String api, Bundle params, Bundle headers,int timeout,String cookie){
		if(TextUtils.isEmpty(api)) {
			return null;
		}
		LogUtils.d(api+" "+params);
		String res = null;
		HttpClient client = getHttpClient(api);
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		// 设置用户代理
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, RequestDecorator.USER_AGENT);
		try {
			HttpPost post = new HttpPost(ServerSetting.resolve(api));
			RequestDecorator.apply(post);
			if (params != null && !params.isEmpty()) {
				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				for(String key : params.keySet()) {
					formParams.add(new BasicNameValuePair(key,params.getString(key)));
				}
				
				post.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
			}
			if (!TextUtils.isEmpty(cookie)) {
				post.setHeader("Cookie", cookie);
			}
			if (headers != null) {
				for(String key : headers.keySet()) {
					post.addHeader(key, headers.getString(key));
				}
			}
			HttpResponse httpres = client.execute(post);
			 int status_code = httpres.getStatusLine().getStatusCode();
            if(status_code!= HttpStatus.SC_OK){
            	LogUtils.e("HttpPost Method failed: " + httpres.getStatusLine());
            	try {
					sendTraceroute(api, status_code, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			res = EntityUtils.toString(httpres.getEntity());
		} catch (Exception e) {
			LogUtils.e(api, e);
			try {
				sendTraceroute(api, -1, e.getMessage());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Copies the stream byte by byte into memory and decodes it as UTF-8, returning null on a read
	 * or decode error; the stream is not closed here, httpGet closes it.
	 */
	public static String toString(InputStream is) { ByteArrayOutputStream out=new ByteArrayOutputStream();
	int i; 
	try{
		while ((i=is.read())!=-1) out.write(i);
		return out.toString("UTF-8"); 
	}catch (Exception e){ 
		LogUtils.e(e.toString(), e);
		return null; 
	} }
	/**
	 * Null or empty gives "" rather than "null"; otherwise uses form encoding, so a space becomes
	 * '+'.
	 */
	public static String urlEncode(String str) {
		if(TextUtils.isEmpty(str)){
			return "";
		}
		try {
			return URLEncoder.encode(str,HTTP.UTF_8);
		} catch(Exception e) {
			LogUtils.e(e.toString(), e);
			// The single-argument encode uses the platform default charset instead of UTF-8.
			return URLEncoder.encode(str);
		}
	}
}
