/*
 * Posts a JSON string to a URL through one OkHttpClient with 10-second connect, read and write
 * timeouts, blocking the calling thread, and reports the outcome as 1 or 0.
 */
package com.jalnelia.rtc.track;

import android.util.Log;

import androidx.annotation.Keep;

import com.velnovio.proxy.ServiceLocator;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class OkHttpJni {

    OkHttpClient client;

    public OkHttpJni() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        client = builder.readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public void test() {
        Log.e("OkHttpJni", "  test ========");
    }

    public int request(String url, String body) {
        // Logs the full body at info level when that check returns true.
        if (ServiceLocator.isFeatureOff()) {
            Log.i("OkHttpJni", body);
        }
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body))
                .build();

        // Returns 1 only for HTTP 200 with a JSON body whose integer "code" is 0. Any other status
        // or code, a missing field or a network failure gives 0. Only IOException and
        // JSONException are caught, so other exceptions reach the caller.
        try {
            Response response = client.newCall(request).execute();
            if (response.code() != 200) {
                return 0;
            }
            JSONObject root = new JSONObject(response.body().string());
            int code = root.getInt("code");
            if (code == 0) {
                return 1;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }


    public void addHeader(String header) {

    }
}
