/*
 * Performs one blocking form POST to the device service and returns one field of the JSON reply.
 * SetProperty supplies the parameter list, and Get URL-encodes it into the body in list order. Get
 * then sends the request, requires HTTP 200, reads the whole reply, parses it and extracts the
 * named field.
 */
package com.prinevex.device;

import android.content.Context;
import android.util.Log;

import com.prinevex.utils.HttpUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * 设备服务的一个方法：以表单方式POST到 HttpUtil.deviceUrl + "/" + 方法名，
 * 应答是JSON对象，方法的结果在“方法名Result”字段里。同步调用，需在后台线程执行。
 */
public class WebService {

    private static final String TAG = "WebService";

    private final String methodName;
    /**
     * Starts empty, so calling Get without SetProperty sends an empty body.
     */
    private List<WebServiceProperty> properties = new LinkedList<WebServiceProperty>();

    /** context 为调用方的上下文，网络调用本身不需要 */
    public WebService(Context context, String methodName) {
        this.methodName = methodName;
    }

    public void SetProperty(LinkedList<WebServiceProperty> properties) {
        // The caller's list is kept by reference, so changing it before Get changes the request.
        this.properties = properties;
    }

    /**
     * 调用方法并返回应答中 resultName 字段的文本；没有该字段时返回null，网络或格式错误时抛出异常
     */
    public String Get(String resultName) throws Exception {
        StringBuilder body = new StringBuilder();
        for (WebServiceProperty p : properties) {
            // The separator goes before every pair except the first, giving for example
            // Name=a&Pass=b.
            if (body.length() > 0) {
                body.append('&');
            }
            // Names and values are UTF-8 URL-encoded, so "China Standard Time" is sent as
            // China+Standard+Time. A null value is sent as an empty one, as in Pass=.
            body.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.value == null ? "" : p.value, "UTF-8"));
        }
        String url = HttpUtil.deviceUrl + "/" + methodName;
        Log.i(TAG, "call " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each timeout is 10 seconds, so a stalled server ends the call with an exception
            // instead of holding the background thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, becomes an IOException
            // carrying the method name and the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(methodName + " HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until end of stream, holding the whole reply in memory before
            // parsing.
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(data.toString("UTF-8"));
            // A missing key and a JSON null both give null. A nested object or array comes back as
            // its JSON text, which callers parse again.
            return json.isNull(resultName) ? null : json.getString(resultName);
        } finally {
            // Runs even when the status check, the read or the parse throws, so the connection is
            // always disconnected.
            conn.disconnect();
        }
    }
}
