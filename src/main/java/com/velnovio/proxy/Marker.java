/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.velnovio.proxy;

public interface Marker {
}
