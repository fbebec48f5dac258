/*
 * withSuffix chooses between two forms of the same environment name.
 */
package com.velnovio.proxy;

/**
 * Names the server environment the app talks to.
 */
public interface EnvConfig {
    String getEnvName(boolean withSuffix);
}
