/*
 * Opens an Android camera, picks a preview size, frame rate and display rotation, and feeds
 * preview frames into a ZoneVideoEncoder whose non-empty output goes to the SDK through
 * sendVideoData. startRecord calls startInternal, which opens the camera, runs configureParameters
 * and then takes one of two paths. setupNormalPreview encodes raw NV21 callback buffers.
 * setupOpenGlPreview sends frames through a GlRenderer with lookup and beauty filters and encodes
 * the frames the renderer hands back. The camera, renderer, encoder and firstFrame flag are shared
 * fields, reset by releaseCamera and releaseEncoder, and bitrate limits come from a
 * ResolutionPreset chosen by output width.
 */
package com.drariza.rtc.pellemex;

import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelbetia.ffmpeg.SwScale;
import com.velnovio.framework.activity.BaseActivity;
import com.jalnelia.rtc.codec.ZoneVideoEncoder;
import com.jalnelia.rtc.opengl.BeautyFilter;
import com.jalnelia.rtc.opengl.FrameCallback;
import com.jalnelia.rtc.opengl.GlRenderer;
import com.jalnelia.rtc.opengl.LookupFilter;
import com.jalnelia.rtc.opengl.RenderCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRecorder {

    private RenderCallback renderCallback;
    private Camera camera;
    /**
     * Volatile and nulled by releaseCamera; callbacks copy it to a local so the null check and the
     * call see the same object.
     */
    volatile GlRenderer glRenderer;
    /**
     * Only the first start uses these defaults as its target; startInternal overwrites them with
     * the size the camera was given, which then becomes the next configureParameters target.
     */
    private int previewWidth = 640;
    private int previewHeight = 320;
    private int displayOrientation;
    private final int encodeType = 6;
    private final int fps;
    /**
     * Mapped to text by getCameraState and read by getCameraDisplayOrientation, so it must hold
     * the opened camera's id before the orientation is computed.
     */
    private volatile int cameraId = -1;
    private RecorderConfig config = null;
    private CodecParams codecParams;
    private boolean useOpenGl = false;
    /**
     * Reset to true by releaseCamera; the first preview frame on either path clears it and calls
     * sdk.resumeNotifier once per start.
     */
    private boolean firstFrame = true;
    /**
     * Keeps the TextureView's SurfaceTexture across destroy and available callbacks in the OpenGL
     * path, so it can be attached again.
     */
    private SurfaceTexture surfaceTexture = null;

    private int outWidth;
    private int outHeight;
    private WenbaPellemexSdk sdk;
    private ZoneVideoEncoder encoder;


    public CameraRecorder(WenbaPellemexSdk sdk, int bmWidth, int bmHeight, int fps) {
        this.sdk = sdk;
        config = sdk.getPolicyState();
        this.outWidth = bmWidth;
        this.outHeight = bmHeight;
        this.fps = fps;

        // Picks bitrate limits from the output width; for example, bmWidth 360 gets the 480
        // preset.
        currentPreset = selectPreset(bmWidth);
    }

    /**
     * Ordered by ascending maxWidth, which selectPreset relies on; the constructor multiplies the
     * last two arguments by 1024*8, so 64 becomes 524288.
     */
    static ResolutionPreset[] presets = new ResolutionPreset[]{
            new ResolutionPreset(160, 6, 8),
            new ResolutionPreset(320, 13, 16),
            new ResolutionPreset(480, 25, 32),
            new ResolutionPreset(640, 64, 80),};

    /**
     * Returns false when no camera can be opened; exceptions from parameter or preview setup
     * propagate to startRecord, which releases the camera.
     */
    private boolean startInternal(TextureView surfaceView, int orientation) throws Exception {
        releaseCamera();
        cameraId = -2; // -2 : open failed, -1 : close, 0:back camera, 1:front camera
        int m = Camera.getNumberOfCameras();
        RecorderLog.logInfo("VideoRecorder", "startRecordInternal camera count:" + m);
        if (m < 0) {
            return false;
        }
        // With a single camera, id 0 is tried; with two or more, id 1 is tried first.
        if (m == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            RecorderLog.logInfo("VideoRecorder", "!!!Camera.open(CAMERA_FACING_FRONT) exception:" + e.getMessage() + " cameraId:" + cameraId);
            // Fallback: with one camera, id 1 is retried; otherwise Camera.open() with no argument
            // opens the first back-facing camera, recorded as 0.
            try {
                if (m == 1) {
                    cameraId = 1;
                    camera = Camera.open(cameraId);
                } else {
                    camera = Camera.open();
                    cameraId = 0; // back
                }
            } catch (Exception e2) {
                RecorderLog.logInfo("VideoRecorder", "!!!Camera.open() exception:" + e2.getMessage());
                return false;
            }
        }
        // configureParameters only reads supported sizes and the fps range; its choices take
        // effect through the setParameters call below.
        CodecParams codecParam = new CodecParams();
        configureParameters(camera, codecParam, orientation);
        // Stored so later starts and updateOutputSize reuse the negotiated size.
        previewWidth = codecParam.previewWidth;
        previewHeight = codecParam.previewHeight;
        Camera.Parameters parameters = camera.getParameters();
        RecorderLog.logInfo("VideoRecorder", "startRecord orientation=" + orientation + ", codecParam=" + codecParam);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setPreviewSize(codecParam.previewWidth, codecParam.previewHeight);
        parameters.setPreviewFrameRate(codecParam.fps);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // The preview path is read from the policy config on each start and kept for
        // updateOutputSize.
        useOpenGl = config.useOpenGl;
        RecorderLog.logInfo("VideoRecorder", "yttest useOpenGl:" + useOpenGl);
        if (useOpenGl) {
            setupOpenGlPreview(camera, surfaceView, codecParam);
        } else {
            setupNormalPreview(camera, surfaceView, codecParam);
        }
        codecParams = codecParam;
        return true;
    }

    /**
     * Fills controlParams with the display degree first, because the size target depends on it,
     * then the preview size and fps.
     */
    private void configureParameters(Camera camera, CodecParams controlParams, int orientation) {
        int minFps;
        int degree;
        int previewWidthTarget;
        int previewHeightTarget;
        degree = getCameraDisplayOrientation(orientation);

        controlParams.degree = degree;
        // At 90 or 270 degrees the target is swapped, so 640x320 is searched as 320x640.
        if ((degree / 90) % 2 == 0) {
            previewWidthTarget = previewWidth;
            previewHeightTarget = previewHeight;
        } else {
            previewWidthTarget = previewHeight;
            previewHeightTarget = previewWidth;
        }

        final Camera.Parameters parameters = camera.getParameters();

        final List<Camera.Size> localSizes = new ArrayList<>();
        for (Camera.Size pSize : parameters.getSupportedPreviewSizes()) {

            // Sizes with either side at 2000 or more are never candidates.
            if (pSize.width < 2000 && pSize.height < 2000) {

                localSizes.add(pSize);
            }
        }
        // largest width first
        Collections.sort(localSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                if (s1.width < s2.width) {
                    return 1;
                } else if (s1.width > s2.width) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < localSizes.size(); i++) {
            int width, height;
            Camera.Size pSize = localSizes.get(i);
            width = pSize.width;
            height = pSize.height;
            RecorderLog.logInfo("VideoRecorder", String.format("[%d]-preview size, w: %d, h: %d", i, width, height));
        }

        int width = 0;
        int height = 0;
        for (Camera.Size pSize : localSizes) {
            // A match on both sides ends the search at once.
            if (pSize.width == previewWidthTarget && pSize.height == previewHeightTarget) {
                width = pSize.width;
                height = pSize.height;
                break;
            }
        }

        if (width == 0) {
            // no exact match: take a wider 16:9 size, else fall back to a candidate
            float minDiff = Float.MAX_VALUE;
            int minWidth = 0, minHeight = 0;
            for (Camera.Size pSize : localSizes) {
                int pWidth = pSize.width;
                int pHeight = pSize.height;
                float pRatio = pWidth / (float) pHeight;
                float diff = Math.abs(pRatio - 16 / 9f);

                // Example: target 640x360 with no exact size; 1280x720 has ratio 1.778 and diff 0,
                // below 0.05, and is wider than 640, so it is taken. Because the list is widest
                // first, the widest qualifying 16:9 size wins.
                if (pWidth > previewWidthTarget && diff < 0.05) {

                    width = pWidth;
                    height = pHeight;

                    break;
                } else if (diff < minDiff) {
                    minWidth = pWidth;
                    minHeight = pHeight;
                }
            }
            if (width == 0) {
                width = minWidth;
                height = minHeight;
            }
        }

        controlParams.previewWidth = width;
        controlParams.previewHeight = height;

        int fpsRange[] = new int[2];
        parameters.getPreviewFpsRange(fpsRange);//获取支持的FPS范围

        // fps is in frames per second and the range in thousandths. fps 15 gives 15000 and is kept
        // for the range [7000,30000]. For [24000,30000] it falls outside, so the range minimum,
        // 24, is used, and the same happens when fps is above the maximum.
        int ourMim0 = fps * 1000;
        if (!(ourMim0 >= fpsRange[0] && ourMim0 <= fpsRange[1])) {
            minFps = fpsRange[0] / 1000;
            Log.i("VideoRecorder", "startRecordInternal minFps:" + minFps);
        } else {
            minFps = fps;
        }

        controlParams.fps = minFps;
    }

    /**
     * The renderer is released before the camera, and firstFrame is reset so the next start
     * notifies the SDK again. Stop or release failures are only logged, and the camera reference
     * is cleared either way.
     */
    private void releaseCamera() {
        if (glRenderer != null) {
            glRenderer.release();
            glRenderer = null;
        }
        firstFrame = true;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                RecorderLog.logInfo("VideoRecorder", "!!!closeCamera exception:" + e.getMessage());
            }
            camera = null;
        }

    }

    /**
     * Stops and drops the encoder; does nothing when there is none.
     */
    private void releaseEncoder() {
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
    }


    /**
     * Computes the clockwise rotation for setDisplayOrientation from the mounting angle of the
     * camera in cameraId and the display rotation. Front camera at 270 with ROTATION_0:
     * (270+0)%360=270, then mirrored to (360-270)%360=90. Back camera at 90 with ROTATION_90:
     * (90-90+360)%360=0. A value that is not a ROTATION_* constant counts as 0 degrees.
     */
    private int getCameraDisplayOrientation(int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        RecorderLog.logInfo("VideoRecorder", "getCameraDisplayOrientation Enter  cameraId:" + cameraId + " orientation:" + info.orientation + " mcamera:" + camera);
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (orientation) {

            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;

        }

        RecorderLog.logInfo("VideoRecorder", "getCameraDisplayOrientation cameraId:" + cameraId + " orientation:" + info.orientation + " faceing:" + info.facing + " rotation: " + orientation + " degrees: " + degrees);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        RecorderLog.logInfo("VideoRecorder", "getCameraDisplayOrientation cameraId:" + cameraId + " orientation:" + info.orientation + " faceing:" + info.facing + " display result :" + result);
        return result;
    }

    /**
     * Render callback for the OpenGL path: only surface creation and destruction do work, linking
     * the camera's output to the renderer's SurfaceTexture.
     */
    private class SurfaceRenderCallback implements RenderCallback {
        private int width;
        private int height;

        public SurfaceRenderCallback(int previewWidth, int previewHeight) {
            this.width = previewWidth;
            this.height = previewHeight;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }

        @Override
        public void onDestroy() {
            // Only stops the preview; the camera itself is released by releaseCamera.
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception ec) {
                    ec.printStackTrace();
                }

            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Does nothing if the camera was released before the GL surface came up.
            if (camera == null) return;

            glRenderer.setSize(width, height);

            try {
                camera.setPreviewTexture(glRenderer.getSurfaceTexture());
                // Every new camera frame requests a render; the first frame also resumes the SDK
                // notifier.
                glRenderer.getSurfaceTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        if (firstFrame) {
                            firstFrame = false;
                            sdk.resumeNotifier();
                        }
                        GlRenderer renderer = glRenderer;
                        if (renderer != null) {
                            renderer.requestRender();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }


            // A failed startPreview is retried once after stopPreview; a second failure is only
            // logged.
            try {
                camera.startPreview();
            } catch (Exception ex) {
                RecorderLog.logInfo("VideoRecorder", "!!!Camera1Renderer startPreview exception:" + ex.getMessage());
                try {
                    camera.stopPreview();
                    camera.startPreview();
                } catch (Exception ex2) {
                    RecorderLog.logInfo("VideoRecorder", "!!!Camera1Renderer startPreview exception2:" + ex.getMessage());
                }
            }
        }
    }

    private ResolutionPreset currentPreset;

    /**
     * Returns the first preset whose maxWidth is at least outputWidth: 320 gets the 320 preset,
     * 321 gets 480, and anything above 640 gets the 640 preset.
     */
    private ResolutionPreset selectPreset(int outputWidth) {
        for (ResolutionPreset preset : presets) {
            if (outputWidth <= preset.maxWidth) {
                return preset;
            }
        }
        return presets[presets.length - 1];
    }

    private static class ResolutionPreset {
        int maxWidth;
        int minBitrate;
        int maxBitrate;

        public ResolutionPreset(int maxWidth, int minBitrate, int maxBitrate) {
            this.maxWidth = maxWidth;
            this.minBitrate = minBitrate * 1024 * 8;
            this.maxBitrate = maxBitrate * 1024 * 8;
        }
    }

    /**
     * Throws before any report when the view is null or its surface is not available. Otherwise
     * the finally block sends event 104 with 0 on success or 1 on failure, adding the exception
     * message and the codec parameters when present. The error callback casts the view's context
     * to BaseActivity.
     */
    public boolean startRecord(TextureView holder, int orientation) throws Exception {

        if (holder == null) {
            RecorderLog.logWarn("devlog", "holder.getSurface() == null");
            throw new Exception("holder.getSurface() == null");
        }

        if (!holder.isAvailable()) {
            RecorderLog.logWarn("devlog", "startRecord: surface is not valid");
            throw new Exception("surface is not valid");
        }

        boolean failed = false;
        String error = null;
        try {
            boolean b = startInternal(holder, orientation);
            if (!b) {
                failed = true;
                return false;
            }
            // on a camera error, restart recording when the activity resumes
            camera.setErrorCallback((code, camera) -> {
                ((BaseActivity) (holder.getContext())).setOnResumeListener(() -> {
                    // Restarts with the same view and orientation, and startInternal first
                    // releases the old camera; any exception from the restart is dropped.
                    try {
                        CameraRecorder.this.resumeRecord(holder, orientation);
                    } catch (Exception e) {

                    }
                });
            });
            return b;
        } catch (Exception e2) {
            // Released before rethrowing so a half-configured camera is not left open; the finally
            // block still reports the failure.
            releaseCamera();
            failed = true;
            error = e2.getMessage();
            throw e2;
        } finally {
            if (!failed) {
                HashMap<String, Object> deviceInfo = new LinkedHashMap<>();
                if (codecParams != null) {
                    deviceInfo.put("outWidth", outWidth);
                    deviceInfo.put("outHeight", outHeight);
                    deviceInfo.put("fps", codecParams.fps);
                    deviceInfo.put("degree", codecParams.degree);
                    deviceInfo.put("previewWidth", codecParams.previewWidth);
                    deviceInfo.put("previewHeight", codecParams.previewHeight);

                }
                sdk.reportEvent(104, 0, 0L, deviceInfo);
            } else {
                HashMap<String, Object> deviceInfo = new LinkedHashMap<>();
                if (error != null) {
                    deviceInfo.put("msg", error);
                }
                if (codecParams != null) {
                    deviceInfo.put("outWidth", outWidth);
                    deviceInfo.put("outHeight", outHeight);
                    deviceInfo.put("fps", codecParams.fps);
                    deviceInfo.put("degree", codecParams.degree);
                    deviceInfo.put("previewWidth", codecParams.previewWidth);
                    deviceInfo.put("previewHeight", codecParams.previewHeight);
                }

                sdk.reportEvent(104, 1, 0L, deviceInfo);
            }
        }

    }


    private void resumeRecord(TextureView surfaceView, int orientation) throws Exception {
        this.startRecord(surfaceView, orientation);
    }


    /**
     * Replaces any running encoder, passing the preview size, degree, output size, fps and the
     * current preset's minimum bitrate; the sink forwards only output with len > 0, tagged with
     * the config rotation.
     */
    private void startEncoder(int width, int height, int degree, int sourceType) throws Exception {
        releaseEncoder();
        encoder = new ZoneVideoEncoder(config.videoType, sourceType, width, height, degree, outWidth, outHeight, fps, currentPreset.minBitrate, config.rotation, encodeType,
                (data, format, len, ts) -> {
                    if (len > 0) sdk.sendVideoData(0, ts, config.rotation, data, 0, len);
                });
    }

    /**
     * Non-GL path: the encoder receives raw preview frames with source type 3 and the display
     * degree, while the TextureView only shows the camera preview.
     */
    private void setupNormalPreview(Camera camera, TextureView view, CodecParams codecParams) throws Exception {
        int degree = codecParams.degree;
        displayOrientation = degree;
        startEncoder(codecParams.previewWidth, codecParams.previewHeight, degree, 3);
        // A single buffer sized by SwScale for the preview. With setPreviewCallbackWithBuffer the
        // camera skips frames while no buffer is queued, so each frame's buffer is queued again
        // after encoding.
        int bytes = SwScale.getBufferSize(codecParams.previewWidth, codecParams.previewHeight, 3, 1);
        byte[] buffer = new byte[bytes];

        this.camera.setDisplayOrientation(codecParams.degree);
        this.camera.setPreviewTexture(view.getSurfaceTexture());
        this.camera.addCallbackBuffer(buffer);
        this.camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (firstFrame) {
                    firstFrame = false;
                    sdk.resumeNotifier();
                }
                Camera mCamera = camera;
                // Read once so the null check and the encode call use the same encoder.
                ZoneVideoEncoder videoEncoder = encoder;
                if (videoEncoder != null)
                    videoEncoder.encode(data);
                mCamera.addCallbackBuffer(data);
            }
        });
        try {
            this.camera.startPreview();
        } catch (Exception eyuv) {
            RecorderLog.logInfo("VideoRecorder", "!!!setupNormalPreview startPreview exception:" + eyuv.getMessage());
            this.camera.stopPreview();
            this.camera.startPreview();
        }
    }

    /**
     * GL path: the encoder is built with degree 0 and source type 4 and is fed frames from the
     * renderer, which applies the lookup filter and then the beauty filter and also draws into the
     * TextureView's surface.
     */
    private void setupOpenGlPreview(Camera camera, TextureView preview, CodecParams codecParams) throws Exception {
        int previewWidth = codecParams.previewWidth;
        int previewHeight = codecParams.previewHeight;
        this.camera.setDisplayOrientation(codecParams.degree);
        // These fields were set from codecParams in startInternal just before this call, so they
        // equal the local values.
        startEncoder(this.previewWidth, this.previewHeight, 0, 4);
        renderCallback = new SurfaceRenderCallback(previewWidth, previewHeight);
        Resources resources = sdk.getContext().getResources();
        glRenderer = new GlRenderer(sdk.getContext());

        LookupFilter lookupFilter = new LookupFilter(resources);
        lookupFilter.setLookupAsset("lookup/purity.png");
        // For example, intensity 80 becomes 0.8.
        lookupFilter.setIntensity(config.filterIntensity * 1.0f / 100);

        glRenderer.addFilter(lookupFilter);
        BeautyFilter beautyFilter = new BeautyFilter(sdk.getContext().getResources());
        beautyFilter.setBeautyLevel(config.beautyLevel);

        glRenderer.addFilter(beautyFilter);
        glRenderer.setOutputSurface(new Surface(preview.getSurfaceTexture()));
        glRenderer.setRenderCallback(renderCallback);
        glRenderer.setViewSize(preview.getWidth(), preview.getHeight());
        glRenderer.start(this.previewWidth, this.previewHeight, new FrameCallback() {
            @Override
            public void onFrame(byte[] data, long ts) {
                ZoneVideoEncoder videoEncoder = encoder;
                if (videoEncoder != null)
                    videoEncoder.encode(data);
            }
        });
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Attaches a texture kept from an earlier destroy; otherwise keeps the new one.
                if (surfaceTexture != null) {
                    preview.setSurfaceTexture(surfaceTexture);
                } else {
                    if (surfaceTexture == null) {
                        surfaceTexture = surface;
                    }
                }

                if (glRenderer != null) {
                    glRenderer.setViewSize(width, height);
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                RecorderLog.logDebug("surfaceChanged", String.format("sv, (w,h)->(%d,%d)", width, height));

                GlRenderer renderer = glRenderer;
                if (renderer != null) {
                    renderer.setViewSize(width, height);
                }
            }

            // Returning false stops the TextureView from releasing the texture, so it can be
            // handed back through setSurfaceTexture when the view becomes available again.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceTexture = surface;
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Rendering starts only after the output surface, callback, view size and listener are in
        // place.
        glRenderer.startRender();
    }


    /**
     * Tears down the renderer and camera, then the encoder, drops the kept texture and reports
     * event 105.
     */
    public void stopRecord() {
        releaseCamera();
        releaseEncoder();
        if (surfaceTexture != null) {
            surfaceTexture = null;
        }

        sdk.reportEvent(105, 0, 0L, null);
    }


    /**
     * Result of configureParameters, used for encoder setup and the event 104 report.
     */
    private static class CodecParams {
        int degree;
        int previewWidth;
        int previewHeight;
        int fps;

        @Override
        public String toString() {
            return String.format("degree: %s, pW: %s, pH: %s, fps: %s", degree, previewWidth, previewHeight, fps);
        }
    }


    /**
     * Does nothing before a camera is open. Otherwise it picks a new preset, reapplies the display
     * rotation and rebuilds the encoder for the new output size without restarting the preview;
     * the GL path still passes degree 0.
     */
    public void updateOutputSize(int outputWidth, int outputHeight, int orientation) throws Exception {
        if (camera == null) return;

        this.outWidth = outputWidth;
        this.outHeight = outputHeight;
        this.currentPreset = selectPreset(outputWidth);
        int degree = getCameraDisplayOrientation(orientation);
        this.displayOrientation = degree;
        camera.setDisplayOrientation(degree);
        if (useOpenGl) {
            startEncoder(previewWidth, previewHeight, 0, 4);
        } else {
            startEncoder(previewWidth, previewHeight, degree, 3);
        }
    }

    /**
     * startInternal sets -2 before opening, so "Open Failed" also shows while an open is in
     * progress.
     */
    public String getCameraState() {
        if (cameraId == -1) {
            return "Not Open";
        } else if (cameraId == -2) {
            return "Open Failed";
        } else if (cameraId == 1) {
            return "Front Camera";
        } else if (cameraId == 0) {
            return "Back Camera";
        } else {
            return "Unknown Camera";
        }
    }

    /**
     * Same units as the preset, for example 655360 for the 640 preset.
     */
    public int getMaxBitrate() {
        return this.currentPreset.maxBitrate;
    }

    public int getMinBitrate() {
        return this.currentPreset.minBitrate;
    }

    /**
     * Asks the current encoder for a key frame; does nothing when there is no encoder.
     */
    public void pauseEncoder() {
        if (encoder != null) {
            encoder.requestKeyFrame();
        }
    }

    /**
     * Returns setBitrate's result, or -1 when there is no encoder.
     */
    public int queryEncoder(int bitrate) {
        return encoder != null ? encoder.setBitrate(bitrate) : -1;
    }
}
