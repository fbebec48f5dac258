/*
 * Owns one EGL context on a private HandlerThread, and all GL work runs there. start() launches
 * the thread and queues initGl(), and startRender(), requestRender() and release() post to the
 * same queue, so they run in call order after initialisation. Each frame is copied from the
 * external camera texture into an offscreen texture and passed through the filters by ping-ponging
 * two framebuffers. It is then read back for the FrameCallback and finally scaled onto the output
 * surface. Sizes are volatile fields that can be written from any thread and are read once per
 * frame.
 */
package com.jalnelia.rtc.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.drariza.rtc.pellemex.RecorderLog;
import com.jalnelia.rtc.opengl.util.EasyGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera renderer on its own GL thread: the camera writes into getSurfaceTexture(); each
 * requestRender() takes the newest camera image, runs it through the added filters at the frame
 * size (setSize), hands the result to the FrameCallback as RGBA bytes for the encoder and shows it
 * on the output surface at the view size.
 */
public class GlRenderer {
    private static final String TAG = "GlRenderer";
    /**
     * Samples the camera's external texture. The extension line must come first, and
     * samplerExternalOES is required because SurfaceTexture images are GL_TEXTURE_EXTERNAL_OES,
     * not plain 2D textures.
     */
    private static final String OES_FRAGMENT =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vCoord;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vCoord);\n"
                    + "}\n";
    /**
     * aCoord is a vec4 so it can be multiplied by the SurfaceTexture's 4x4 transform, which maps
     * each corner to the matching point of the camera image.
     */
    private static final String OES_VERTEX =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vCoord = (uTexMatrix * aCoord).xy;\n"
                    + "}\n";
    /**
     * Plain copy shader that screenFilter uses to scale the final frame onto the view.
     */
    private static final String COPY_FRAGMENT =
            "precision mediump float;\n"
                    + "varying vec2 vCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vCoord);\n"
                    + "}\n";

    private final Context context;
    /**
     * Filters are applied in insertion order. Only those present when initGl() runs are ever
     * created, so a filter added later is never compiled.
     */
    private final List<GlFilter> filters = new ArrayList<>();
    private final GlFilter screenFilter;
    private final float[] texMatrix = new float[16];
    private final FloatBuffer positions = GlFilter.toBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Four components per vertex (s, t, 0, 1) so they can pass through uTexMatrix, with corners in
     * the same order as positions.
     */
    private final FloatBuffer coords = GlFilter.toBuffer(new float[]{0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 0f, 1f, 0f, 1f, 1f, 1f, 0f, 1f});

    private Surface outputSurface;
    private RenderCallback renderCallback;
    private FrameCallback frameCallback;
    /**
     * Volatile because the setters run on the caller's thread while drawFrame() reads the values
     * on the GL thread.
     */
    private volatile int viewWidth;
    private volatile int viewHeight;
    private volatile int frameWidth;
    private volatile int frameHeight;

    private HandlerThread glThread;
    private Handler glHandler;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture surfaceTexture;
    /**
     * Everything from here down is touched only on the GL thread.
     */
    private int oesTexture;
    private int oesProgram;
    /**
     * Two framebuffer and texture pairs at the frame size, ping-ponged by the filter chain; they
     * are rebuilt only when the frame size changes.
     */
    private int[] frameBuffers;
    private int[] frameTextures;
    private int buffersWidth;
    private int buffersHeight;
    /**
     * Direct buffer of width*height*4 bytes that glReadPixels fills, reused across frames.
     */
    private ByteBuffer readBuffer;

    public GlRenderer(Context context) {
        this.context = context;
        this.screenFilter = new GlFilter(context != null ? context.getResources() : null) {
            @Override
            protected String getFragmentShader() {
                return COPY_FRAGMENT;
            }
        };
    }

    public void addFilter(GlFilter filter) {
        // Not synchronised with the GL thread, so add filters before start() so that initGl()
        // creates them.
        filters.add(filter);
    }

    public void setOutputSurface(Surface surface) {
        // Read only by initGl(). Set it before start(); otherwise rendering goes to a 1x1 pbuffer
        // and nothing appears on screen.
        this.outputSurface = surface;
    }

    public void setRenderCallback(RenderCallback callback) {
        this.renderCallback = callback;
    }

    public void setViewSize(int width, int height) {
        // A zero in either dimension skips the on-screen pass in drawFrame(), while frames are
        // still produced for the FrameCallback.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Size of the frames handed to the FrameCallback (the camera preview size).
     */
    public void setSize(int width, int height) {
        // Takes effect on the next drawFrame(), which rebuilds the offscreen buffers when the size
        // differs.
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public SurfaceTexture getSurfaceTexture() {
        // Null until initGl() has run on the GL thread, and null again after release(). A caller
        // that attaches the camera right after start() has to wait for it.
        return surfaceTexture;
    }

    /**
     * Starts the GL thread and makes the camera texture; frames of width x height go to callback.
     */
    public void start(int width, int height, FrameCallback callback) {
        setSize(width, height);
        // The callback is stored before the thread starts, so the first frames already see it.
        this.frameCallback = callback;
        glThread = new HandlerThread("gl_renderer");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        // Initialisation is queued rather than run here, so start() returns before the context
        // exists.
        glHandler.post(this::initGl);
    }

    /**
     * Tells the render callback that the surface exists, on the GL thread.
     */
    public void startRender() {
        post(() -> {
            RenderCallback cb = renderCallback;
            // Skipped when initialisation failed or has not yet produced the SurfaceTexture. The
            // callback receives null GL arguments and the current view size.
            if (cb != null && surfaceTexture != null) {
                cb.onSurfaceCreated(null, null);
                cb.onSurfaceChanged(null, viewWidth, viewHeight);
            }
        });
    }

    public void requestRender() {
        // Each call queues one drawFrame(), and each pass latches whatever camera image is newest,
        // so several queued passes may draw the same image.
        post(this::drawFrame);
    }

    public void release() {
        Handler handler = glHandler;
        if (handler == null) {
            return;
        }
        // Cleanup is queued behind the pending work, so it runs on the GL thread while the context
        // is still current.
        handler.post(() -> {
            RenderCallback cb = renderCallback;
            if (cb != null) {
                cb.onDestroy();
            }
            releaseGl();
        });
        // quitSafely() lets messages already queued, including the cleanup above, run before the
        // looper stops.
        glThread.quitSafely();
        // Clearing the handler turns later posts into no-ops and makes a second release() return
        // early.
        glHandler = null;
    }

    private void post(Runnable task) {
        Handler handler = glHandler;
        // Requests made before start() or after release() are dropped.
        if (handler != null) {
            handler.post(task);
        }
    }

    private void initGl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor version into version[0] and version[1]. On any
        // EGL failure the method returns early and leaves surfaceTexture null, so every
        // drawFrame() quits at once.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            RecorderLog.logError(TAG, "eglInitialize failed");
            return;
        }
        // An 8-bit RGBA config that can run OpenGL ES 2.0, matching the client version of the
        // context created below.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            RecorderLog.logError(TAG, "eglChooseConfig failed");
            return;
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // With a valid window surface, frames appear on screen. Otherwise a 1x1 pbuffer keeps a
        // context current for offscreen work only.
        if (outputSurface != null && outputSurface.isValid()) {
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], outputSurface, new int[]{EGL14.EGL_NONE}, 0);
        } else {
            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            RecorderLog.logError(TAG, "eglMakeCurrent failed");
            return;
        }
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        oesTexture = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        // External textures allow only nearest or linear filtering and clamp-to-edge wrapping,
        // hence these parameters.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The SurfaceTexture is built on the GL thread around oesTexture, so updateTexImage() must
        // later run on this same thread.
        surfaceTexture = new SurfaceTexture(oesTexture);
        oesProgram = GlUtil.createProgram(OES_VERTEX, OES_FRAGMENT);
        // Programs are compiled here because shaders need a current context.
        for (GlFilter filter : filters) {
            filter.create();
        }
        screenFilter.create();
    }

    private void ensureBuffers(int width, int height) {
        // Fast path: when the size matches the existing buffers, they are kept.
        if (frameBuffers != null && buffersWidth == width && buffersHeight == height) {
            return;
        }
        deleteBuffers();
        frameBuffers = new int[2];
        frameTextures = new int[2];
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        // RGBA textures at the frame size. At 1280x720 the read buffer is 1280*720*4 = 3,686,400
        // bytes.
        EasyGlUtils.createTextures(2, frameTextures, 0, GLES20.GL_RGBA, width, height);
        buffersWidth = width;
        buffersHeight = height;
        readBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        // Filters learn the size only here, so their texel steps update whenever the buffers are
        // rebuilt.
        for (GlFilter filter : filters) {
            filter.setSize(width, height);
        }
    }

    private void deleteBuffers() {
        // The null check lets this run both on first use and a second time during release.
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            GLES20.glDeleteTextures(2, frameTextures, 0);
            frameBuffers = null;
            frameTextures = null;
        }
    }

    private void drawFrame() {
        SurfaceTexture st = surfaceTexture;
        int width = frameWidth;
        int height = frameHeight;
        // Nothing is drawn until initGl() has succeeded and while the frame size is unset.
        if (st == null || width <= 0 || height <= 0) {
            return;
        }
        try {
            // Latches the newest camera image into oesTexture; if that throws, the frame is
            // skipped.
            st.updateTexImage();
        } catch (Exception e) {
            RecorderLog.logWarn(TAG, "updateTexImage failed: " + e.getMessage());
            return;
        }
        // The transform belongs to the image just latched, so it must be read after
        // updateTexImage().
        st.getTransformMatrix(texMatrix);
        ensureBuffers(width, height);

        // camera image -> frame texture 0
        EasyGlUtils.bindFramebufferWithTexture(frameBuffers[0], frameTextures[0]);
        // Offscreen passes always use the frame size, independent of the view size.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(oesProgram);
        int aPosition = GLES20.glGetAttribLocation(oesProgram, "aPosition");
        int aCoord = GLES20.glGetAttribLocation(oesProgram, "aCoord");
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(aCoord);
        // Four components per vertex, matching the vec4 aCoord.
        GLES20.glVertexAttribPointer(aCoord, 4, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(oesProgram, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // filters, ping-ponging between the two frame textures
        int current = 0;
        for (GlFilter filter : filters) {
            // With filters A and B, the camera image goes to texture 0, A reads 0 and writes 1, B
            // reads 1 and writes 0, and current ends at 0. With no filters, current stays 0 and
            // the camera copy is used as it is.
            int next = 1 - current;
            EasyGlUtils.bindFramebufferWithTexture(frameBuffers[next], frameTextures[next]);
            GLES20.glViewport(0, 0, width, height);
            filter.draw(frameTextures[current]);
            current = next;
        }

        FrameCallback cb = frameCallback;
        if (cb != null) {
            // glReadPixels reads from the framebuffer still bound, the one holding
            // frameTextures[current]. clear() resets the position that the previous get()
            // advanced, so the pixels land at the start. Copying into a fresh array lets the
            // callback keep the data.
            readBuffer.clear();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
            byte[] data = new byte[width * height * 4];
            readBuffer.get(data);
            // SurfaceTexture timestamps are in nanoseconds, so dividing by 1,000,000 gives
            // milliseconds; 33,366,000,000 ns becomes 33,366 ms.
            cb.onFrame(data, st.getTimestamp() / 1000000L);
        }

        // show on the output surface
        EasyGlUtils.unbindFramebuffer();
        // After unbinding, drawing goes to the EGL surface itself, either the window or the
        // pbuffer.
        if (viewWidth > 0 && viewHeight > 0) {
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            screenFilter.draw(frameTextures[current]);
            // Swapping posts the frame to the output surface. The step is skipped, and nothing is
            // shown, while the view size is 0.
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }
        RenderCallback renderCb = renderCallback;
        if (renderCb != null) {
            // Runs after every drawn frame, whether or not it was shown, with a null GL argument.
            renderCb.onDrawFrame(null);
        }
    }

    private void releaseGl() {
        // Order matters: programs, textures and framebuffers are deleted while the context is
        // still current, and only then is the context unbound and destroyed.
        for (GlFilter filter : filters) {
            filter.release();
        }
        screenFilter.release();
        deleteBuffers();
        if (oesProgram != 0) {
            GLES20.glDeleteProgram(oesProgram);
            oesProgram = 0;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            oesTexture = 0;
        }
        // Skipped when initialisation never obtained a display.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglTerminate(eglDisplay);
        }
        // Resetting to the NO_* values marks everything as released.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
