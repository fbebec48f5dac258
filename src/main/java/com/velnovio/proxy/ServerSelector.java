/*
 * ServerSelectorImpl forwards the value to ServerUrls without checking it.
 */
package com.velnovio.proxy;

/**
 * Switches the servers the app talks to; serverType is the server_id setting (0, 1 or 2).
 */
public interface ServerSelector {
    void setServer(int serverType);
}
