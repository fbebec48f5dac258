package com.velnovio.proxy;

/**
 * Supplies a single resource id.
 */
public interface ResourceProvider {
    int getResourceId();
}
