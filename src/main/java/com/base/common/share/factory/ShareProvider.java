/*
 * Something that can be shown, reporting its share events to the given ShareListener.
 */
package com.base.common.share.factory;

import com.base.common.share.ShareListener;

public interface ShareProvider {
    void show(ShareListener shareListener);
}
