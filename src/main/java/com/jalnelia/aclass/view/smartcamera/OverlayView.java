/*
 * Lets the camera screen handle every overlay the same way: add getView() to the layout and reset
 * it with clear().
 */
package com.jalnelia.aclass.view.smartcamera;

import android.view.View;

/**
 * A layer drawn over the camera preview (FrameOverlayView): clear() removes what it shows and
 * getView() is the view to add to the layout.
 */
public interface OverlayView {
    void clear();

    View getView();
}
