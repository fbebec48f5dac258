/*
 * Holds one fixed integer resource identifier as a compile-time constant.
 */
package com.velnovio.data_module;

public final class ResourceIds {
    public static final int resourceId = 2131887008;
}
