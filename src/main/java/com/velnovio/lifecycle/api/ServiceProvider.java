/*
 * Keys are raw Class objects; nothing here checks that a value implements its key's interface.
 */
package com.velnovio.lifecycle.api;

import java.util.Map;

/**
 * A module's table of service implementations, keyed by the interface each one is registered for.
 */
public interface ServiceProvider {

    Map<Class, Object> services();
}
