/*
 * Holds three server base addresses, each read from a system property with a local default, and
 * sends a blocking form-encoded POST whose reply comes back as UTF-8 text. doPost builds the body
 * from the name/value pairs and writes it. It then reads either the response body or the error
 * body. The address fields are public, static and mutable, and the tests reassign them to their
 * own server.
 */
package com.prinevex.utils;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 服务器地址和同步POST请求
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/** 应用服务器地址（末尾没有“/”） */
	public static String url = System.getProperty("calrovo.url", "http://127.0.0.1:8080/consumer");
	/** 定位器平台地址 */
	public static String gpsUrl = System.getProperty("calrovo.gpsUrl", "http://127.0.0.1:8080/consumer");
	/** 设备服务地址 */
	public static String deviceUrl = System.getProperty("calrovo.deviceUrl", "http://127.0.0.1:8080/device");

	/**
	 * 以表单方式同步POST，返回响应内容；失败时返回""
	 */
	public String doPost(String url, List<NameValuePair> params) {
		// Declared outside the try so that the finally block can disconnect even when opening the
		// connection or writing the body throws.
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair p : params) {
				// A '&' goes only between pairs, so [a=1, b=2] gives "a=1&b=2" and an empty list
				// sends an empty body.
				if (body.length() > 0) {
					body.append('&');
				}
				// Both the name and the value are URL-encoded, and a null value is sent as an
				// empty one, e.g. "name=".
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 5 s. When one expires, an exception reaches the catch and "" is
			// returned.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// A status of 400 or above reads the error stream, so an error page's body is returned
			// like a normal result. The error stream can be null, which the check below allows
			// for.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					result.write(buf, 0, n);
				}
				in.close();
			}
			return result.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "doPost " + url + " failed: " + e);
			// Every failure, whether a bad URL, a timeout or an I/O error, is logged and yields
			// "", so callers cannot tell a failure from an empty reply.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
