/*
 * Re-sends a request while the response is unsuccessful, up to a retry count the caller puts in
 * the TRY_COUNT request header; without that header only one attempt is made.
 */
package com.velnovio.data_module.interceptor;

import android.text.TextUtils;

import com.velnovio.proxy.ServiceLocator;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    /**
     * 通过放在请求头通知重试次数
     */
    public static String RETRY_COUNT_KEY = "TRY_COUNT";

    String TAG = RetryInterceptor.class.getSimpleName();

    /**
     * 提前获取设置的重试次数
     */
    public int maxRetry;

    /**
     * The counters used by each call are kept locally in intercept, so concurrent requests do not
     * overwrite each other's counts.
     */
    private int retryCount = 0;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        int maxRetry = 0;
        int retryCount = 0;
        String num = request.headers().get(RETRY_COUNT_KEY);
        // A missing, empty or non-numeric header leaves maxRetry at 0, so the request is sent
        // once.
        if (!TextUtils.isEmpty(num)) {
            try {
                maxRetry = Integer.valueOf(num);
                retryCount = 0;
            } catch (Exception e) {
                maxRetry = 0;
                retryCount = 0;
                e.printStackTrace();
            }
        } else {
            maxRetry = 0;
            retryCount = 0;
        }

        Response response = chain.proceed(request);
        // With header "2" and two failing responses, the request goes out three times and the
        // third response is returned whatever its status.
        while (!response.isSuccessful() && retryCount < maxRetry) {
            retryCount++;

            ServiceLocator.getLogger().logDebug(TAG, "retry num:" + retryCount + "url:" + request.url());
            // The previous response must be closed before proceeding again, or OkHttp rejects the
            // next call.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
