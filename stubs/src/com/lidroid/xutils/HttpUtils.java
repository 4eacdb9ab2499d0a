// Stand-in for xUtils 2's HttpUtils: real HTTP with HttpURLConnection on a background thread;
// callbacks are posted to the main looper. send: GET puts the params in the query, POST sends them
// as multipart/form-data when they hold a File, as a url-encoded form otherwise. download: GET,
// the body is written to the target file (always the whole body: no resume, no rename).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Each request here runs on its own new thread over HttpURLConnection and reports only the final
 * success or failure on the main thread, while xUtils 2 runs requests on a thread pool over Apache
 * HttpClient and also calls onStart and onLoading on the callback.
 */
public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that can cancel the
     * request.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(method, url, params);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callback, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), body);
                    succeed(callback, new ResponseInfo<String>(code, body.toString("UTF-8")));
                } catch (IOException e) {
                    fail(callback, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * autoResume and autoRename are not read, and nothing is returned: xUtils 2 resumes a partial
     * file with a Range request, can rename it from the server's file name, and returns an
     * HttpHandler.
     */
    public void download(final String url, final String target, final RequestParams params,
            boolean autoResume, boolean autoRename, final RequestCallBack<File> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(HttpMethod.GET, url, params);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callback, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(conn.getInputStream(), out);
                    } finally {
                        out.close();
                    }
                    succeed(callback, new ResponseInfo<File>(code, file));
                } catch (IOException e) {
                    fail(callback, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
        boolean multipart = method == HttpMethod.POST && params != null && params.hasFile();
        String form = params == null || multipart ? "" : urlEncoded(params);
        if (method == HttpMethod.GET && form.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        if (method == HttpMethod.POST) {
            conn.setDoOutput(true);
            if (multipart) {
                String boundary = "----xutils" + System.nanoTime();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                writeMultipart(out, boundary, params);
                out.close();
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
        }
        return conn;
    }

    private static String urlEncoded(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] p : params.getBodyParams()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(DataOutputStream out, String boundary, RequestParams params) throws IOException {
        for (Object[] p : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (p[1] instanceof File) {
                File file = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("Content-Disposition: form-data; name=\"" + p[0] + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                        + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1])
                        .getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
    }

    private static <T> void succeed(final RequestCallBack<T> callback, final ResponseInfo<T> info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    private static void fail(final RequestCallBack<?> callback, final HttpException error, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }
}
