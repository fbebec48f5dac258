/*
 * OkHttp interceptor that adds identification headers from the HeaderConfig service to every
 * request and, when the body is a form, rebuilds it as a JSON object sent as a POST. Form values
 * carrying the marker appended by CustomGsonConverterFactory's stringConverter become integers,
 * longs or booleans according to the class name after it; other values stay strings.
 */
package com.velnovio.data_module.interceptor;

import com.velnovio.proxy.HeaderConfig;
import com.velnovio.proxy.ServiceLocator;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyInterceptor implements Interceptor {

    /**
     * Merges rather than overwrites: the first value for a key is stored plainly, a second turns
     * it into an array, later ones are appended, e.g. ids=1 then ids=2 gives {"ids":[1,2]}.
     */
    private void putValue(JSONObject jsonObj, String key, Object value) throws JSONException {
        if (jsonObj.has(key)) {
            Object currentValue = jsonObj.opt(key);
            if (currentValue instanceof JSONArray) {
                ((JSONArray) currentValue).put(value);
            } else {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(currentValue);
                jsonArray.put(value);
                jsonObj.put(key, jsonArray);
            }
        } else {
            jsonObj.put(key, value);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Header values are looked up on every request rather than cached in this interceptor.
        Map<String, String> headerConfigMap = ServiceLocator.getService(HeaderConfig.class).getHeaders();
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder
                .addHeader("ci-uid", headerConfigMap.get("ci-uid"))
                .addHeader("ci-token", headerConfigMap.get("ci-token"))
                .addHeader("ci-orgid", headerConfigMap.get("ci-orgid"))
                .addHeader("ci-appid", headerConfigMap.get("ci-appid"))
                .addHeader("ci-type", headerConfigMap.get("ci-type"))
                .addHeader("ci-version", headerConfigMap.get("ci-version"))
                .addHeader("ci-nettype", headerConfigMap.get("ci-nettype"))
                .addHeader("ci-brand", headerConfigMap.get("ci-brand"))
                .addHeader("android-channel", headerConfigMap.get("android-channel"))
                .addHeader("ci-sysver", headerConfigMap.get("ci-sysver"))
                .addHeader("ci-courseid", headerConfigMap.get("ci-courseid"))
                .addHeader("ci-model", headerConfigMap.get("ci-model"));
        RequestBody requestBody = chain.request().body();
        // Only form bodies are rewritten; JSON, multipart or empty bodies go through with just the
        // added headers.
        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) requestBody;
            JSONObject json = new JSONObject();
            for (int i = 0; i < formBody.size(); i++) {
                String value = formBody.value(i);
                if (value.contains("_@%p%x%x%@_")) {
                    // For "5" + marker + "java.lang.Integer", part 0 is "5" and part 1 names the
                    // class, giving the JSON number 5.
                    String[] regex = value.split("_@%p%x%x%@_");
                    Class clazz = null;
                    try {
                        clazz = Class.forName(regex[1]);
                    } catch (Exception e) {
                        // If the class cannot be loaded, the error is logged and this field is
                        // left out of the JSON.
                        ServiceLocator.getLogger().logError(JsonBodyInterceptor.class.getName(), e.getMessage() + "value:" + value);
                        e.printStackTrace();
                    }
                    if (clazz != null) {
                        try {
                            if (clazz == Integer.class) {
                                putValue(json, formBody.name(i), Integer.valueOf(regex[0]));
                            } else if (clazz == Long.class) {
                                putValue(json, formBody.name(i), Long.valueOf(regex[0]));
                            } else if (clazz == Boolean.class) {
                                putValue(json, formBody.name(i), Boolean.valueOf(regex[0]));
                            } else {
                                // Any other class, such as String or Double, keeps the raw text as
                                // a JSON string.
                                putValue(json, formBody.name(i), regex[0]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Unmarked values use put, so a repeated name here replaces its earlier
                        // value instead of forming an array.
                        json.put(formBody.name(i), formBody.value(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // post sets the method as well as the body, so a form request always leaves as POST
            // with JSON content.
            requestBuilder.post(RequestBody.create(MediaType.get("application/json; charset=UTF-8"), json.toString()));
        }
        return chain.proceed(requestBuilder.build());
    }
}
