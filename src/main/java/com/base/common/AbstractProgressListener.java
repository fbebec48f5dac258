package com.base.common;

/**
 * Base listener with an empty onResult, so subclasses only need to supply progress.
 */
public abstract class AbstractProgressListener implements ResultListener {
    @Override
    public void onResult(String str) {
    }

    abstract public void onProgress(String absolutePath, float percent);
}
