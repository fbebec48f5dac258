/*
 * Plugs OkHttp into FileDownloader. The factory makes one connection per url, and each connection
 * collects headers and a method in a Request.Builder and builds the request once. It runs the
 * request synchronously on execute, then serves code, headers and body from the stored Response.
 * execute must come before any response read, and ending releases the response afterwards.
 */
package com.base.common.download.impl;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Makes FileDownloader's connections on a shared OkHttpClient, so downloads use the app's HTTP
 * client.
 */
public class DownloadConnectionFactory implements FileDownloadHelper.ConnectionCreator {

    /**
     * One client is shared by every connection this factory creates, so they all use its
     * connection pool and settings.
     */
    private final OkHttpClient client;

    public DownloadConnectionFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public FileDownloadConnection create(String url) throws IOException {
        return new OkHttpConnection(url, client);
    }

    static class OkHttpConnection implements FileDownloadConnection {
        private final OkHttpClient client;
        private final Request.Builder requestBuilder;
        /**
         * Built lazily by whichever of getRequestHeaderFields or execute runs first, then reused;
         * headers added after that are not sent.
         */
        private Request request;
        private Response response;

        OkHttpConnection(String url, OkHttpClient client) {
            this.client = client;
            this.requestBuilder = new Request.Builder().url(url);
        }

        @Override
        public void addHeader(String name, String value) {
            requestBuilder.addHeader(name, value);
        }

        @Override
        public boolean dispatchAddResumeOffset(String etag, long offset) {
            // No offset is ever added to the request here, and false tells the caller so.
            return false;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // Before execute there is no response, so reading the body is an error rather than
            // null.
            if (response == null) {
                throw new IOException("Please invoke #execute first!");
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("No body found on response!");
            }
            return body.byteStream();
        }

        @Override
        public Map<String, List<String>> getRequestHeaderFields() {
            if (request == null) {
                request = requestBuilder.build();
            }
            return request.headers().toMultimap();
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields() {
            // Returns null, not an empty map, while no response exists.
            return response == null ? null : response.headers().toMultimap();
        }

        @Override
        public String getResponseHeaderField(String name) {
            return response == null ? null : response.header(name);
        }

        @Override
        public boolean setRequestMethod(String method) {
            // Always reports success; the method is set without a request body.
            requestBuilder.method(method, null);
            return true;
        }

        @Override
        public void execute() throws IOException {
            if (request == null) {
                request = requestBuilder.build();
            }
            // Blocks the calling thread until the server replies; a network failure surfaces as
            // IOException.
            response = client.newCall(request).execute();
        }

        @Override
        public int getResponseCode() throws IOException {
            if (response == null) {
                throw new IOException("Please invoke #execute first!");
            }
            return response.code();
        }

        @Override
        public void ending() {
            // Clearing both fields lets a later execute build a fresh request from the builder,
            // and closing the body frees its connection.
            request = null;
            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }
            response = null;
        }
    }
}
