package com.jalnelia.aclass.http;

/**
 * Preference keys of the HTTP layer.
 */
public class HttpKeys {
    /**
     * The mock-API switch the debug menu flips; MockInterceptor reads the same key.
     */
    public static final String USE_MOCK_API = "is_mock";
}
