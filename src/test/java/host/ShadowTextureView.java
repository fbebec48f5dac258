/*
 * Extends Robolectric's TextureView shadow and changes only onAttachedToWindow. The real attach
 * code runs first, then a posted job gives the view a new SurfaceTexture and tells its listener
 * with the view's size at that time. The job checks again when it runs, so a view detached in
 * between, or one that already has a texture, gets nothing.
 */
package host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * The host's part for TextureViews under Robolectric: it draws no hardware layers, so a TextureView never gets the
 * SurfaceTexture a device's renderer gives it at its first frame. Here a TextureView attached to a window gets one on
 * the main thread's next turn and its listener hears that it is available, as on a device; it keeps it, and nothing
 * is drawn into it. Registered in robolectric.properties (shadows=), replacing Robolectric's own TextureView shadow.
 */
@Implements(TextureView.class)
public class ShadowTextureView extends org.robolectric.shadows.ShadowTextureView {
    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        // @Direct calls TextureView's own onAttachedToWindow instead of this override, so the
        // view's normal attach work still happens.
        Reflector.reflector(TextureViewReflector.class, view).onAttachedToWindow();
        // Posting defers the texture to the main looper's next turn, after the attach call has
        // returned.
        view.post(() -> {
            if (view.isAttachedToWindow() && !view.isAvailable()) {
                // false: the texture is not in single-buffer mode.
                SurfaceTexture texture = new SurfaceTexture(false);
                view.setSurfaceTexture(texture);
                TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
                // A listener set after this job has run is never told.
                if (listener != null) listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
