package com.velnovio.proxy;

import android.content.Context;

/**
 * Maps a resource id to a primary or secondary int value for the given context.
 */
public interface ResourceResolver {
    int resolvePrimary(Context context, int resId);
    int resolveSecondary(Context context, int resId);
}
