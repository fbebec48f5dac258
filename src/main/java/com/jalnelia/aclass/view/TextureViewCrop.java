/*
 * Centre-crops a video on a TextureView by scaling the texture with setTransform. The video size
 * from setVideoSize and the view size from onSizeChanged both feed updateCropTransform, so
 * whichever arrives last applies the crop. Separately, two methods paint a given Surface black:
 * one through Canvas locking, and one through a temporary EGL display, context and window surface
 * that are all released before returning.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Video tile that fills its bounds with the video (centre crop, no bars) once setVideoSize gives
 * the frame size, and can blank its surface when the video stops: clearSurface draws black
 * through a canvas, clearSurfaceEgl clears through EGL for surfaces that a GL producer (the own
 * camera preview) has used.
 */
public class TextureViewCrop extends TextureView {
    /**
     * Frame size of the video. It stays 0 until setVideoSize, so updateCropTransform does nothing
     * before then.
     */
    private int videoWidth;
    private int videoHeight;

    public TextureViewCrop(Context context) {
        super(context);
    }

    public TextureViewCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureViewCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        // Before layout the view size is 0 and this returns at once; onSizeChanged applies the
        // crop later.
        updateCropTransform(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropTransform(w, h);
    }

    private void updateCropTransform(int viewWidth, int viewHeight) {
        // Any zero or negative size returns without a transform, which also avoids dividing by
        // zero.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The texture is stretched to the view; scale it back to the video's aspect, then up so
        // the shorter side fills the view.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        // Example: a 1000x500 view with 640x480 video gives scale = max(1.5625, 1.0417) = 1.5625,
        // so sx = 1.0 and sy = 1.5. The picture is then 750 px tall around the centre, with 125 px
        // cropped at top and bottom.
        float sx = videoWidth * scale / viewWidth;
        float sy = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    /**
     * Fills the surface with black through a canvas.
     */
    public void clearSurface(Surface surface) {
        if (surface == null) {
            return;
        }
        try {
            // A null dirty rect locks the whole surface.
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception ignored) {
            // the surface is held by another producer
        }
    }

    /**
     * Fills the surface with black through a short-lived EGL context.
     */
    public void clearSurfaceEgl(Surface surface) {
        if (surface == null) {
            return;
        }
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // If display setup fails, the method returns and the surface is left as it was.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return;
        }
        // 8-bit RGB with an ES 2 renderable type, to match the GLES20 clear below.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        // With no matching config, the display is released before returning.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            EGL14.eglTerminate(display);
            return;
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        try {
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
            // Clearing happens only if a window surface was made and bound to the context;
            // otherwise nothing is drawn.
            if (eglSurface != EGL14.EGL_NO_SURFACE && EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                EGL14.eglSwapBuffers(display, eglSurface);
            }
        } catch (Exception ignored) {
            // the surface is held by another producer
        } finally {
            // Unbinds before destroying, then releases the surface, context and display on every
            // path. Destroying the window surface detaches EGL from the Surface so that another
            // producer can use it again.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, eglSurface);
            }
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }
}
