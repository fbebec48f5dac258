package com.velnovio.proxy;

/**
 * Supplies the device type code sent to the server.
 */
public interface ResourceProvider {
    int deviceType();
}
