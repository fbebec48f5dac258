/*
 * RenderTask calls execute on its worker thread and calls release from RenderTask.release.
 */
package com.pellemex.pdf;

/**
 * A unit of rendering work that a RenderTask runs off the UI thread; it can be paused or released
 * while running.
 */
public interface RenderJob<Params, Result> {

    void pause();

    void release();

    Result execute(Params... params);
}
