/*
 * Sends HTTP requests through HttpURLConnection and returns each response's status code and body
 * as an HttpReturn. Every public method opens its connection with open, which rewrites the address
 * with toServer and sets the method, the timeouts and an optional Bearer token. Every public
 * method then ends in read, which collects the body and disconnects. GET adds URL-encoded
 * parameters to the query, POST and PUT send a JSON string through execute, and the upload method
 * writes a multipart body itself while reporting progress.
 */
package com.raldara.coretool.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基于HttpURLConnection的网络请求. 服务器地址可由系统属性 tytw.server 替换
 */
public class NetworkHttpRequest {

    /** 服务器地址设置, 例如 http://127.0.0.1:8080 */
    public static final String SERVER_PROPERTY = "tytw.server";

    private static final String CHARSET = "UTF-8";
    private static final String BOUNDARY = "----tytwFormBoundary7MA4YWxkTrZu0gW";

    public interface ProgressListener {
        void transferred(long transferedBytes, long totalSize);
    }

    /**
     * 设置了服务器地址时, 用它替换url的 scheme://host[:port], 路径和参数不变
     */
    public static String toServer(String url) {
        // The property is read on every call, so changing it redirects later requests. A missing
        // or blank value, or a null url, returns url unchanged.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().length() == 0 || url == null) {
            return url;
        }
        server = server.trim();
        // One trailing slash is dropped, because the kept part of url starts with '/', '?' or '#'
        // (or is empty). Without this, joining the two could give a double slash.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        // A url without a scheme separator is left as it is.
        if (hostStart < 0) {
            return url;
        }
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart + 3);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return server + url.substring(end);
    }

    public static HttpReturn executeHttpGet(Context context, String url, Map<String, String> params,
                                            String token) throws IOException {
        // Each key and value is URL-encoded in UTF-8 and joined with '&', in map iteration order,
        // and a null value becomes the text "null". For example, a=1 and b=x y give a=1&b=x+y.
        if (params != null && !params.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            }
            // Uses '&' when url already carries a query and '?' otherwise.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return execute("GET", url, null, token);
    }

    public static HttpReturn executeHttpPost(Context context, String url, String json,
                                             String token) throws IOException {
        return execute("POST", url, json, token);
    }

    public static HttpReturn executeHttpPut(Context context, String url, String json,
                                            String token) throws IOException {
        return execute("PUT", url, json, token);
    }

    public static HttpReturn executeHttpDelete(Context context, String url,
                                               String token) throws IOException {
        return execute("DELETE", url, null, token);
    }

    /**
     * multipart/form-data 上传文件: 文本字段为params, 文件字段名为 file
     */
    public static HttpReturn executeHttpPostUploadingFile(Context context, String url,
                                                          Map<String, String> params, File file,
                                                          ProgressListener listener,
                                                          String token) throws IOException {
        // Each text field becomes its own part, opened by a boundary line. The file part's header
        // comes last, so head ends exactly where the file bytes begin.
        StringBuilder head = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                head.append("--").append(BOUNDARY).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                        .append("\"\r\n\r\n").append(entry.getValue()).append("\r\n");
            }
        }
        head.append("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(CHARSET);
        // The CRLF ends the file bytes, and the closing boundary with a trailing "--" ends the
        // form.
        byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(CHARSET);
        // This is the exact body length, which fixed-length streaming sends as Content-Length. For
        // example, a 100-byte head, a 5000-byte file and a 40-byte tail give 5140.
        long total = headBytes.length + file.length() + tailBytes.length;

        HttpURLConnection conn = open("POST", url, token);
        conn.setDoOutput(true);
        // With fixed-length streaming, the body goes out as it is written instead of being
        // buffered whole in memory. It must be set before getOutputStream is called.
        conn.setFixedLengthStreamingMode(total);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            out.write(headBytes);
            long sent = headBytes.length;
            byte[] buffer = new byte[8192];
            int len;
            // Progress is reported after each buffer of up to 8192 bytes, with the head counted as
            // already sent. The tail is reported only in the final call, where sent equals total.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                if (listener != null) {
                    listener.transferred(sent, total);
                }
            }
            out.write(tailBytes);
            if (listener != null) {
                listener.transferred(total, total);
            }
        } finally {
            // Both streams are closed even if a write fails. The response is read only after the
            // whole body has been written.
            in.close();
            out.close();
        }
        return read(conn);
    }

    private static HttpReturn execute(String method, String url, String json, String token)
            throws IOException {
        HttpURLConnection conn = open(method, url, token);
        // A null json sends no body, as with GET and DELETE. Otherwise the UTF-8 bytes are written
        // with a JSON content type.
        if (json != null) {
            byte[] body = json.getBytes(CHARSET);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return read(conn);
    }

    private static HttpURLConnection open(String method, String url, String token)
            throws IOException {
        // Every request passes through toServer here, so the server property applies to all
        // methods.
        HttpURLConnection conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
        conn.setRequestMethod(method);
        // The connect timeout is 15 s and the read timeout 30 s. A timeout reaches the caller as
        // an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        // A null or empty token sends no Authorization header.
        if (token != null && token.length() > 0) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        return conn;
    }

    private static HttpReturn read(HttpURLConnection conn) throws IOException {
        try {
            // getResponseCode sends the request if it has not gone out yet, then waits for the
            // status line.
            int code = conn.getResponseCode();
            // For codes 400 and above the body comes from the error stream, since getInputStream
            // throws for them. If getErrorStream returns null, the result has an empty byte array.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
            }
            return new HttpReturn(code, bytes.toByteArray());
        } finally {
            // disconnect runs even when reading fails, which releases the connection.
            conn.disconnect();
        }
    }
}
