/*
 * Contract for reading progress by integer key, finishing and resetting.
 */
package com.velnovio.proxy;

public interface ProgressTracker {
    int getProgress(int key);

    void finish();

    void reset();
}
