/*
 * Holds a server reply: a status code, a message, the raw JSON body and the JSONObject parsed from
 * it.
 */
package com.velnovio.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Since;
import com.velnovio.proxy.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class BaseResponse {
    /**
     * Stays -1 until setCode is called, so -1 means no code was set.
     */
    private int code = -1;
    private String msg;

    private String json;

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return jsonData;
    }

    public String getJson() {
        return json;
    }

    public String getMsg() {
        return msg;
    }

    public String getString(String key) throws JSONException {
        return jsonData.getString(key);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(JSONObject data) {
        this.jsonData = data;
    }

    /**
     * Gson skips this field only when its builder is given a version below 999 through setVersion.
     */
    @Since(999d)
    private JSONObject jsonData;

    public void setJsonData(String json) {
        this.json = json;
        try {
            // If parsing fails, the raw string is still kept in json, jsonData keeps its old
            // value, and the string is logged through DebugLogger.
            jsonData = new JSONObject(json);
        } catch (JSONException e) {
            ServiceLocator.getDebugLogger().logError("PxxResponseConverter", json);
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
