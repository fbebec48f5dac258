/*
 * Camera widget that stacks a SurfaceView preview under a FrameOverlayView and snaps its own shape
 * to a 9:16 or 3:4 width-to-height ratio. It drives a CameraController from a dedicated
 * HandlerThread. After the first layout pass it builds the controller with a standard size
 * matching the chosen ratio, then sends message 1 so the camera opens on that thread. Captured
 * JPEG bytes travel as message 4 to be decoded, rotated and saved to imagePath, and the listener
 * is told on the UI thread. Preview frames travel as message 3 when smart scan is on. After
 * release, every handler-based call does nothing.
 */
package com.jalnelia.aclass.view.smartcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.view.BitmapUtils;
import com.jalnelia.aclass.view.smartcamera.bean.CameraSize;
import com.jalnelia.aclass.view.smartcamera.bean.PreviewFrame;
import com.drariza.rtc.pellemex.RecorderLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class SmartCameraView extends FrameLayout
        implements Handler.Callback,
        Camera.PreviewCallback,
        CameraController.PictureDataListener,
        CameraListener {
    private static final String TAG = SmartCameraView.class.getSimpleName();
    /**
     * onMeasure snaps aspectRatio to exactly one of these two, which is what lets initCameraView
     * compare with ==.
     */
    private final float MAX_RATIO = 0.75F;
    private final float MIN_RATIO = 0.56F;
    // 当前显示的宽高比
    private float aspectRatio;
    private OverlayView overlayView;
    private SurfaceView surfaceView;
    private CameraController cameraController;
    private boolean smartScan;
    private String imagePath;
    /**
     * Created in the constructor and cleared by release.
     */
    private HandlerThread cameraThread = null;
    private Handler cameraHandler = null;
    private PictureListener pictureListener;
    private CameraListener cameraListener;

    public SmartCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addViews();
        initCameraView();
    }

    private FrameLayout.LayoutParams getFillLayoutParams() {
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private Bitmap decodeAndRotate(byte[] data) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) return null;
            // Rotates by the angle used for the preview so the saved image looks the way the
            // screen did. For example, 90 turns a 1280x960 JPEG into a 960x1280 bitmap. If an
            // exception occurs, whatever was decoded so far is returned, which may be null or
            // unrotated.
            if (cameraController != null && cameraController.getDisplayOrientation() != 0) {
                final Matrix matrix = new Matrix();
                matrix.setRotate(cameraController.getDisplayOrientation());
                bitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception ex) {
            RecorderLog.logWarn(TAG, ex.getMessage());
        }
        return bitmap;
    }

    /**
     * 将相机拍摄的图片数据解码为bitmap并保存到本地文件
     *
     * @param data 拍摄的图片数据
     */
    private void saveCapturedImage(byte[] data) {
        // Runs on the camera thread; nothing is decoded without a listener and a path.
        if (null == pictureListener || TextUtils.isEmpty(imagePath)) return;
        final Bitmap captureBmp = decodeAndRotate(data);
        if (captureBmp != null && BitmapUtils.saveBitmapToFile(captureBmp, imagePath)) {
            // Views may only be touched on the UI thread, so hiding the overlay and notifying the
            // listener are posted there.
            post(new Runnable() {
                @Override
                public void run() {
                    overlayView.clear();
                    overlayView.getView().setVisibility(View.GONE);
                    pictureListener.onPictureSaved(imagePath);
                }
            });
        }
        // The bitmap is freed whether or not the save succeeded; the posted runnable uses only the
        // path.
        BitmapUtils.recycleBitmap(captureBmp);
    }

    private void initCameraView() {
        startCameraThread();
        // Deferred so the measured size comes from a finished measure pass. The standard size is
        // set before startPreview2, because openCamera returns early without it.
        post(new Runnable() {
            @Override
            public void run() {
                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                RecorderLog.logInfo(TAG, String.format(Locale.getDefault(),
                        "init->surfaceView(w,h)==(%d,%d)", measuredWidth, measuredHeight));
                surfaceView.getHolder().setFixedSize(measuredWidth, measuredHeight);
                // 720/1280 ≈ 0.56 and 960/1280 = 0.75, matching the two view ratios with width and
                // height swapped.
                CameraSize standardSize = (aspectRatio == MIN_RATIO) ? new CameraSize(1280, 720) : new CameraSize(1280, 960);
                cameraController = new CameraController(getContext(), surfaceView.getHolder());
                // smartScan is read only here, so setSmartScan must be called before this runnable
                // runs.
                if (smartScan) {
                    cameraController.setPreviewCallback(SmartCameraView.this);
                }
                cameraController.setPictureDataListener(SmartCameraView.this);
                cameraController.setCameraListener(SmartCameraView.this);
                cameraController.setStandardSize(standardSize);
                startPreview2();
            }
        });
    }

    private void addViews() {
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView, getFillLayoutParams());
        overlayView = new FrameOverlayView(getContext());
        addView(overlayView.getView(), getFillLayoutParams());
    }

    /**
     * 把指定的浮点数按指定保留小数位数四舍五入
     *
     * @param value    原浮点数
     * @param newScale 保留小数位数
     * @return 保留指定小数位数后的值
     */
    private float roundFloat(float value, int newScale) {
        // Example: 0.5625 at scale 2 with HALF_UP gives 0.56, while 0.565 would give 0.57.
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(newScale, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    private void startCameraThread() {
        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        // The looper comes from CameraThread and this view is the callback, so handleMessage runs
        // on CameraThread.
        cameraHandler = new Handler(cameraThread.getLooper(), this);
    }

    @Override
    public void onPictureData(byte[] data) {
        if (null == cameraHandler) return;
        // Decoding and file writing happen on the camera thread instead of the thread delivering
        // the picture callback.
        cameraHandler.obtainMessage(4, data).sendToTarget();
    }

    @Override
    public void onCameraError() {
        if (cameraListener != null) {
            cameraListener.onCameraError();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 1 opens the camera, 3 carries a preview frame and 4 carries JPEG bytes to save; other
        // codes are ignored.
        switch (msg.what) {
            case 1: {
                if (null != cameraController) {
                    cameraController.openCamera();
                }
                break;
            }
            case 3: {
                if (msg.obj != null) {
                    PreviewFrame frame = (PreviewFrame) msg.obj;
                    if (frame.getCamera() != null && frame.getData() != null) {
                        processFrame(frame.getData(), frame.getCamera());
                    }
                }
                break;
            }
            case 4: {
                if (msg.obj != null) {
                    saveCapturedImage((byte[]) msg.obj);
                }
                break;
            }
        }
        return false;
    }

    private void processFrame(byte[] data, Camera camera) {
        // 预览帧目前不做处理
    }

    // 停止相机线程
    public void release() {
        if (cameraThread != null) {
            // Messages already due are processed before the looper stops. Nulling the handler
            // makes onPictureData, onPreviewFrame and startPreview2 return early afterwards.
            cameraThread.quitSafely();
        }
        cameraThread = null;
        if (cameraHandler != null) {
            cameraHandler.removeCallbacksAndMessages(null);
        }
        cameraHandler = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A zero height gives infinity, and 0/0 gives NaN; both fall back to MAX_RATIO.
        final float rawRatio = width * 1.0f / height;
        final float ratio = (Float.isInfinite(rawRatio) || Float.isNaN(rawRatio))
                ? MAX_RATIO : roundFloat(rawRatio, 2);
        aspectRatio = ratio;
        if (aspectRatio <= MIN_RATIO) {
            aspectRatio = MIN_RATIO;      // 9:16=0.56
        } else if (aspectRatio >= MAX_RATIO) {
            aspectRatio = MAX_RATIO;      // 3:4=0.75
        } else if (aspectRatio > MIN_RATIO && aspectRatio < MAX_RATIO) {
            // Ratios between the bounds go to the nearer one, and a tie goes to MIN_RATIO.
            // Example: 0.65 gives 0.09 ≤ 0.10, so MIN_RATIO.
            aspectRatio = (ratio - MIN_RATIO <= MAX_RATIO - ratio) ? MIN_RATIO : MAX_RATIO;
        }
        // newWidth is the height that the width calls for at the chosen ratio, and newHeight is
        // the width that the height allows. Example: 1080x2000 gives 0.54, then MIN_RATIO, then
        // 1080 / 0.56 = 1928 ≤ 2000, so the height becomes 1928. For 1080x1800, 1928 > 1800, so
        // the width becomes (int)(1800 * 0.56) = 1008. If neither fits, both specs pass through
        // unchanged.
        int newWidth = (int) (width / aspectRatio);
        int newHeight = (int) (height * aspectRatio);
        if (newWidth <= height) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, heightMode);
        } else if (newHeight <= width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, widthMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 相机预览帧数据的回调方法, 在open相机的时候设置 setPreviewCallback
        if (null == cameraHandler) return;
        // Only reaches here when smart scan registered this view as the controller's preview
        // callback.
        cameraHandler.obtainMessage(3, new PreviewFrame(data, camera)).sendToTarget();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RecorderLog.logDebug(TAG, "onSizeChanged()," + String.format(Locale.getDefault(),
                "(oldw,oldh)->(w,h)==(%d,%d)->(%d,%d)", oldw, oldh, w, h));
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPictureCallback(PictureListener listener) {
        pictureListener = listener;
    }

    public void setSmartScan(boolean smartScan) {
        this.smartScan = smartScan;
    }

    /**
     * 公开启动预览方法
     */
    public void startPreview2() {
        if (null == cameraHandler) return;
        // The open itself runs on the camera thread.
        cameraHandler.obtainMessage(1).sendToTarget();
    }

    public void stopCamera() {
        if (null != cameraController) {
            // Releases the camera on the caller's thread rather than through the handler.
            cameraController.releaseCamera();
        }
    }

    /**
     * 拍照
     */
    public void takePicture2() {
        if (null != cameraController) {
            // The result arrives later through onPictureData.
            cameraController.takePicture3();
        }
    }

    // 保存拍照后的图片的回调
    public interface PictureListener {
        void onPictureSaved(String filePath);
    }
}
