/*
 * Contract that maps a resource id to its pressed or board variant.
 */
package com.velnovio.proxy;

import android.content.Context;

public interface ResourceResolver {
    int getPressedResId(Context context, int resId);
    int getBoardResId(Context context, int resId);
}
