/*
 * Two view ids from this module, exposed as constants under numbered names.
 */
package com.velnovio.eduui;

/**
 * 视图资源id
 */
public final class ViewResourceIds {

    /**
     * These constants copy view ids from R so code outside this module can reference them.
     */
    public static final int firstId = R.id.first;
    public static final int secondId = R.id.second;

}
