/*
 * Forwards the chosen server type straight to ServerUrls with no range check, so any int it is
 * given reaches that class unchanged.
 */
package com.velnovio.impl;

import com.jalnelia.aclass.http.ServerUrls;
import com.velnovio.proxy.ServerSelector;

/**
 * Points the app's server addresses (ServerUrls) at the chosen server.
 */
public class ServerSelectorImpl implements ServerSelector {
    @Override
    public void setServer(int serverType) {
        ServerUrls.setServerType(serverType);
    }
}
