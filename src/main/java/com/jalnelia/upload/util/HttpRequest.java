/*
 * Makes blocking HTTP calls with HttpURLConnection. setExt_headers picks the headers, sendRequest
 * sends one request and returns its status, and getHttp_body reads the body that request left
 * behind. The fields are shared across calls, so one instance serves one request at a time.
 */
package com.jalnelia.upload.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP exchange at a time: the headers set last are sent with each request, and the answer's
 * body is kept until the next request. A request that can't be made answers status -1 and an
 * empty body.
 */
public class HttpRequest {
    /**
     * Used for both the connect and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private Map<String, String> ext_headers = new HashMap<>();
    private String http_body = "";

    /**
     * Keeps the caller's map itself, so later changes to that map affect later requests; null
     * becomes an empty map.
     */
    public void setExt_headers(Map<String, String> ext_headers) {
        this.ext_headers = ext_headers == null ? new HashMap<String, String>() : ext_headers;
    }

    public String getHttp_body() {
        return http_body;
    }

    public long sendRequest(String method, String url, byte[] body) {
        // Cleared first so a failed request never leaves the previous body behind.
        http_body = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> entry : ext_headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                // Fixed-length mode sends the body with its exact length instead of buffering it
                // first.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            // From status 400 up, the body comes from the error stream, which may be null; in that
            // case the body stays empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try (InputStream is = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = is.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    http_body = buffer.toString("UTF-8");
                }
            }
            // Returns the HTTP status as a long. Any exception, such as a bad url or a timeout, is
            // logged and answers -1.
            return status;
        } catch (Exception e) {
            Logger.ERROR("http request " + method + " " + url + " failed: " + e.getMessage());
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
