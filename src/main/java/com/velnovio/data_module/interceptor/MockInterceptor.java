/*
 * Debug interceptor that, when ServiceLocator.isFeatureOff() is true and the stored is_mock
 * preference is set, redirects a fixed set of API paths to the mock base URL from the app config;
 * all other requests pass through unchanged.
 */
package com.velnovio.data_module.interceptor;

import android.util.Log;

import com.velnovio.proxy.ServiceLocator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MockInterceptor implements Interceptor {

    public static String MOCK_KEY = "is_mock";

    /**
     * Keys are paths without the leading slash; each value is the base URL the path is appended
     * to.
     */
    public Map<String, String> mockPaths;

    public MockInterceptor() {
        mockPaths = new HashMap<>();
        mockPaths.put("client/upgrade/check", ServiceLocator.getAppConfig().getMockBaseUrl());
        mockPaths.put("netdisk/search", ServiceLocator.getAppConfig().getMockBaseUrl());
        mockPaths.put("user/permission/info", ServiceLocator.getAppConfig().getMockBaseUrl());
        mockPaths.put("course/room/check", ServiceLocator.getAppConfig().getMockBaseUrl());
        mockPaths.put("course/room/connect", ServiceLocator.getAppConfig().getMockBaseUrl());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (ServiceLocator.isFeatureOff()) {
            return mockRequest(chain);
        }
        return chain.proceed(chain.request());
    }

    public Response mockRequest(Interceptor.Chain chain) throws IOException {
        // The preference is read on every request rather than cached here, and defaults to false
        // when absent.
        boolean isMock = ServiceLocator.getPreferenceStore().getBoolean(MOCK_KEY, false);
        if (!isMock) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        String path = request.url().uri().getPath();
        // 去掉路径开头的字符
        if (!path.startsWith("\\/")) {
            // getPath returns text such as "/netdisk/search", which does not start with a
            // backslash and slash, so the first character is cut, leaving "netdisk/search" to
            // match the keys.
            path = path.substring(1);
        }
        if (mockPaths.containsKey(path)) {
            String baseUrl = mockPaths.get(path);
            // The base URL and path are joined as plain text, so the base URL must end with the
            // separator.
            request = request.newBuilder().url(baseUrl + path).build();
            Log.i("ApiMockInterceptor", "mock path :" + path + " to url : " + request.url().uri().toString());
        }

        return chain.proceed(request);
    }
}
