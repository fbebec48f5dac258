/*
 * Both getters read their value on each call, so neither is cached in this object.
 */
package com.velnovio.proxy;

import com.jalnelia.aclass.http.ServerUrls;
import com.velnovio.impl.BuildInfoImpl;

/**
 * An app id issued by a server side (named by a manifest meta-data key) and the API base of the selected server.
 */
public class ApiConfig {

    private final String appIdKey;

    public ApiConfig(String appIdKey) {
        this.appIdKey = appIdKey;
    }

    public String getAppId() {
        // The meta-data is looked up on every call, under the key given to the constructor.
        return BuildInfoImpl.metaData(appIdKey);
    }

    public String getBaseHost() {
        // Not stored here, so a later ServerUrls.setServerType shows up on the next call.
        return ServerUrls.getApiUrl();
    }
}
