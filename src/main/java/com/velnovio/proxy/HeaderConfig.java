/*
 * Read again for each request, so a change to the headers applies to the next request.
 */
package com.velnovio.proxy;

import java.util.Map;

/**
 * The headers added to every API request, read afresh for each request.
 */
public interface HeaderConfig {
    Map<String, String> getHeaders();
}
