/*
 * Wraps the legacy android.hardware.Camera API to open the back camera, configure it and show its
 * preview on a SurfaceHolder. openCamera computes the display rotation, picks preview and picture
 * sizes with the same aspect ratio as the standard size, picks a focus mode, and then starts the
 * preview. Surface callbacks open and release the camera. takePicture3 captures a JPEG, and
 * onPictureTaken releases the camera before handing the bytes to the PictureDataListener.
 * setStandardSize must run before openCamera; until then openCamera returns without opening
 * anything.
 */
package com.jalnelia.aclass.view.smartcamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.jalnelia.aclass.view.smartcamera.bean.CameraSize;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
 * 相机控制类, 拍照, 打开, 关闭, 释放
 */
public class CameraController implements SurfaceHolder.Callback,
        Camera.PictureCallback,
        Camera.PreviewCallback {
    private final String TAG = CameraController.class.getSimpleName();
    /**
     * Used only to look up sensor orientation and facing when computing the display rotation.
     */
    private final int cameraId = 0;
    /**
     * Stays 0 until a camera opens; getDisplayOrientation exposes it so a caller can rotate
     * captured images by the same angle.
     */
    private int displayOrientation = 0;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private Context context;
    /**
     * Set before the open is attempted, so it can be true while camera is still null; takePicture3
     * checks both.
     */
    private boolean previewing;
    private PictureDataListener pictureDataListener;
    private Camera.PreviewCallback previewCallback;
    private CameraListener cameraListener;
    /**
     * Target for both the preview size and the picture size; it is only used by the next
     * openCamera.
     */
    private CameraSize previewSize;
    private boolean sizeInitialized = false;

    public CameraController(Context context, SurfaceHolder holder) {
        surfaceHolder = holder;
        this.context = context;
        if (surfaceHolder != null) {
            // With this registration, surfaceCreated opens the camera and surfaceDestroyed
            // releases it.
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Sorts in place, ascending by width and then by height; chooseBestSize relies on this order
     * to stop at the first wider size.
     */
    private void sortSizes(List<Camera.Size> sizes) {
        Collections.sort(sizes, new SizeComparator());
    }

    /**
     * 计算预览视图需要转的角度
     *
     * @return 返回需要转的角度, 手机视图与相机的角度差值
     */
    private int getCameraDisplayOrientation2(Context context, int cameraId) {
        // Example: a back camera with sensor orientation 90 on a display at ROTATION_0 gives (90 -
        // 0 + 360) % 360 = 90. A front camera at 270 with the display at ROTATION_90 gives (270 +
        // 90) % 360 = 0, then (360 - 0) % 360 = 0.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        RecorderLog.logInfo(TAG, "--->getCameraDisplayOrientation(), orientation is " + result);
        return result;
    }

    /**
     * Does nothing while a camera is held. It opens the front camera and releases it at once, so
     * the camera left open is the back one. Any exception reaches the CameraListener as
     * onCameraError and leaves camera null.
     */
    private void openFallbackCamera() {
        if (camera != null) return;
        try {
            RecorderLog.logInfo(TAG, "--->cameraFailed()");
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception ex) {
            RecorderLog.logWarn(TAG, "cameraFailed, Open Camera Failed Exception is:" + ex.getMessage());
            if (cameraListener != null) {
                cameraListener.onCameraError();
            }
        }
    }

    /**
     * When chooseBestSize finds nothing it returns (0,0), so the setter is skipped and the
     * driver's default size stays. A null focus mode likewise leaves the default. JPEG format is
     * what onPictureTaken's consumers decode.
     */
    private void configureParameters(Camera.Parameters cameraParameters) {
        List<Camera.Size> previewSizeList = cameraParameters.getSupportedPreviewSizes();
        // Must be sorted before the search, because chooseBestSize stops scanning at the first
        // size wider than the standard.
        sortSizes(previewSizeList);
        CameraSize cameraPreviewSize = chooseBestSize(previewSizeList, previewSize, "supported preview sizes");
        if (cameraPreviewSize.width > 0 && cameraPreviewSize.height > 0) {
            cameraParameters.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height);
        }

        List<Camera.Size> imageSizeList = cameraParameters.getSupportedPictureSizes();
        sortSizes(imageSizeList);
        CameraSize cameraImageSize = chooseBestSize(imageSizeList, previewSize, "supported picture sizes");
        if (cameraImageSize.width > 0 && cameraImageSize.height > 0) {
            cameraParameters.setPictureSize(cameraImageSize.width, cameraImageSize.height);
        }

        final String focusMode = chooseFocusMode(cameraParameters.getSupportedFocusModes());
        RecorderLog.logDebug(TAG, "genCameraParameters focus mode :" + focusMode);
        if (focusMode != null) {
            cameraParameters.setFocusMode(focusMode);
        }
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
    }

    /**
     * 选择最好的的分辨率
     */
    private CameraSize chooseBestSize(List<Camera.Size> sizes, CameraSize std,
                                        String format) {
        // Only sizes with exactly the standard's aspect ratio count. An exact match wins.
        // Otherwise lowBest ends as the largest such size not wider than std, and highBest as the
        // first wider one. Example: std 1280x720 with 960x540 and 1920x1080 gives distances 320
        // and 640, so 960x540 is chosen.
        CameraSize best = new CameraSize(0, 0);
        final CameraSize lowBest = new CameraSize(0, 0);
        final CameraSize highBest = new CameraSize(0, 0);
        boolean foundSizeFlag = false;
        for (Camera.Size candidate : sizes) {
            // Cross-multiplication compares ratios without float division. For example, 1280x960
            // against std 1280x720 gives 1228800 vs 921600, so it is skipped.
            if (candidate.height * std.width != candidate.width * std.height) continue;
            if (candidate.width == std.width && candidate.height == std.height) {
                best.set(candidate.width, candidate.height);
                foundSizeFlag = true;
                break;
            }
            if (candidate.width <= std.width) {
                lowBest.set(candidate.width, candidate.height);
            } else {
                // 取第一个大于标准宽度的尺寸
                highBest.set(candidate.width, candidate.height);
                // Because the list is ascending, every later size is farther from the standard
                // width.
                break;
            }
        }
        if (!foundSizeFlag) {
            // If both neighbours exist, the nearer width wins, and the smaller size wins a tie.
            // When nothing matches, (0,0) is returned and the camera keeps its default size.
            if ((lowBest.width > 0 && highBest.width > 0) && ((std.width - lowBest.width <= (highBest.width - std.width)))) {
                best = lowBest;
            } else if (highBest.width <= 0) {
                if (lowBest.width > 0) {
                    best = lowBest;
                } else {
                    RecorderLog.logWarn(TAG, format + ": not found");
                }
            } else {
                best = highBest;
            }
        }
        RecorderLog.logInfo(TAG, String.format(Locale.getDefault(), format + ": found support size is (%d,%d)", best.width, best.height));
        return best;
    }

    /**
     * Two separate passes make continuous-picture win wherever it sits in the list. Auto is the
     * second choice, and null means neither is supported.
     */
    private String chooseFocusMode(List<String> modes) {
        String focusMode = null;
        for (String mode : modes) {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                focusMode = mode; break;
            }
        }
        if (focusMode == null) {
            for (String mode : modes) {
                if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    focusMode = mode;
                    break;
                }
            }
        }
        return focusMode;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * 设置相机的标准宽高, 选择预览和拍照尺寸时以此为准
     */
    public void setStandardSize(CameraSize std) {
        // std is dereferenced here, so it must not be null.
        RecorderLog.logInfo(TAG, String.format(Locale.getDefault(),
                "init--->camera std size(w,h)==(%d,%d)", std.width, std.height));
        sizeInitialized = true;
        previewSize = std;
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void setPictureDataListener(PictureDataListener listener) {
        pictureDataListener = listener;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    public void openCamera() {
        // Without a standard size there is nothing to match against, so opening is skipped
        // silently.
        if (!sizeInitialized) return;
        // Releasing first means a repeated call, from surfaceCreated and from SmartCameraView's
        // open message, replaces the held camera instead of holding two.
        releaseCamera();
        previewing = true;

        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception ex) {
            RecorderLog.logWarn(TAG, "Open Camera Failed Exception is:" + ex.getMessage());
            openFallbackCamera();
        }
        if (camera == null) {
            RecorderLog.logWarn(TAG, "Open Camera Failed");
            return;
        }
        displayOrientation = getCameraDisplayOrientation2(context, cameraId);
        camera.setDisplayOrientation(displayOrientation);
        // Changes to the Parameters object only reach the camera through the setParameters call
        // below.
        Camera.Parameters cameraParameters = camera.getParameters();
        configureParameters(cameraParameters);
        camera.setParameters(cameraParameters);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException ex) {
            // A failure here is only logged; startPreview still runs.
            RecorderLog.logInfo(TAG, "camera.setPreviewDisplay(), found IOException is " + ex.getMessage());
            ex.printStackTrace();
        }
        if (previewCallback != null) {
            camera.setPreviewCallbackWithBuffer(this);
            Camera.Size cameraSize = cameraParameters.getPreviewSize();
            // 申请缓冲, 提高效率
            byte[] callback = new byte[cameraSize.width * cameraSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
            camera.addCallbackBuffer(callback);
        }
        // 开启预览
        camera.startPreview();
        RecorderLog.logDebug(TAG, "startPreview() called");
    }

    public void releaseCamera() {
        // Detaches the callbacks and buffers before stopping and releasing. Nulling camera turns
        // later calls to takePicture3 and releaseCamera into no-ops.
        if (camera != null) {
            previewing = false;
            camera.setPreviewCallbackWithBuffer(null);
            camera.addCallbackBuffer(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void takePicture3() {
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        if (camera == null || !previewing) return;
        try {
            camera.takePicture(null, null, this);
        } catch (Exception ex) {
            RecorderLog.logWarn(TAG, "takePicture(), found error is " + ex.getMessage());
        }
    }

    // 拍照监听
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // A capture ends the session: the camera is released before the data goes out, so a new
        // openCamera is needed for more pictures. Empty data, or a missing listener, keeps the
        // camera open.
        if (data != null && data.length > 0 && pictureDataListener != null) {
            releaseCamera();
            pictureDataListener.onPictureData(data);
        }
    }

    // 预览帧数据监听
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With a delegate, the frame and its buffer are passed on as they are. Without one, the
        // buffer goes straight back to the camera for the next frame.
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(data, camera);
        } else {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        RecorderLog.logInfo(TAG, "--->surfaceChanged()");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        RecorderLog.logInfo(TAG, "--->surfaceCreated()");
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        RecorderLog.logInfo(TAG, "--->surfaceDestroyed()");
        releaseCamera();
    }

    /**
     * Orders sizes ascending by width, breaking ties by height.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size0, Camera.Size size1) {
            if (size0.width > size1.width) {
                return 1;
            }
            if (size0.width < size1.width) {
                return -1;
            }
            if (size0.height > size1.height) {
                return 1;
            }
            if (size0.height < size1.height) {
                return -1;
            }
            return 0;
        }
    }

    // 拍照回调
    public interface PictureDataListener {
        /**
         * Receives the JPEG bytes of one capture.
         */
        void onPictureData(byte[] data);
    }
}
