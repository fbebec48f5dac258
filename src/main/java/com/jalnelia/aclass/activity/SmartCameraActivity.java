/*
 * Takes one photo into the file named by the "image_path" extra, lets the user turn it in quarter
 * steps, and returns RESULT_OK or RESULT_CANCELED to the caller. onCreate locks landscape with the
 * tablet layout when the feature toggle is active, otherwise portrait with the regular layout,
 * then registers this activity with SmartCameraView as picture and camera listener. The
 * orientation sensor runs between onResume and onPause. When the view reports a saved picture, the
 * sensor's degrees are written into the file and the preview replaces the camera layout. Rotate
 * taps only animate the preview, and OK writes the total rotation into the same file before
 * finishing.
 */
package com.jalnelia.aclass.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.base.common.compat.DeviceCompat;
import com.base.view.BitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luck.picture.lib.R;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.view.smartcamera.CameraListener;
import com.jalnelia.aclass.view.smartcamera.OrientationSensor;
import com.jalnelia.aclass.view.smartcamera.SmartCameraView;

/**
 * 拍照
 */
public class SmartCameraActivity extends BaseEyeProtectActivity implements View.OnClickListener, SmartCameraView.PictureListener,
        CameraListener {
    private final String tag = SmartCameraActivity.class.getSimpleName();
    private View cameraLayout;
    private View previewLayout;
    private ImageView previewImage;
    private SmartCameraView cameraView;
    /**
     * Target file from the intent; the camera writes to it, and both rotation steps overwrite it
     * in place.
     */
    private String imagePath;
    /**
     * Total preview rotation in degrees. It grows by 90 on each rotate tap and is never wrapped
     * here; saveRotatedImage reduces it mod 360.
     */
    private float rotation = 0;
    //照片宽
    private int bitmapWidth;
    //照片高
    private int bitmapHeight;
    /**
     * Device rotation sampled when the picture is saved; rotateSavedPicture turns the file by this
     * amount.
     */
    private int degree = 0;
    /**
     * Created on the first resume and reused afterwards; started in onResume and stopped in
     * onPause.
     */
    private OrientationSensor cameraController;

    private void openCamera() {
        if (cameraController == null) {
            cameraController = new OrientationSensor(this);
        }
        cameraController.start();
    }

    /**
     * Turns the saved photo by the sensor degree. Zero leaves the file untouched; otherwise the
     * full bitmap is decoded, rotated through a Matrix and saved back over the same path.
     */
    private void rotateSavedPicture(String photoPath) {
        int degree = this.degree;
        Log.i(tag, "picture degree, getTakePicture(), degree is " + degree);

        if (degree != 0) {
            Matrix m = new Matrix();
            m.preRotate(degree);
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, localOptions);
            // An undecodable file is left unrotated and the method returns without writing.
            if (bitmap == null) {
                return;
            }
            // The matrix produces a rotated copy; at 90 or 270 degrees width and height swap, e.g.
            // 4000x3000 becomes 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            BitmapUtils.saveBitmapToFile(bitmap, photoPath);
            BitmapUtils.recycleBitmap(bitmap);
        }
    }

    /**
     * Used by the cancel buttons, back, camera errors and an unreadable photo, so each of these
     * reports RESULT_CANCELED before closing.
     */
    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finishCamera();
    }

    /**
     * Shared by the OK and cancel paths; it stops the camera view before the activity finishes.
     */
    private void finishCamera() {
        cameraView.stopCamera();
        finish();
    }

    /**
     * Must run after bindViews and after imagePath is read, because it hands the path and this
     * activity's listeners to the view.
     */
    private void initCameraView() {
        cameraView.setImagePath(imagePath);
        cameraView.setPictureCallback(this);
        cameraView.setCameraListener(this);
    }

    private void bindViews() {
        cameraLayout = findViewById(R.id.layout_camera);
        previewLayout = findViewById(R.id.layout_preview);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        cameraView = (SmartCameraView) findViewById(R.id.scv);
        findViewById(R.id.btn_cancel_take_pic).setOnClickListener(this);
        findViewById(R.id.btn_take_pic).setOnClickListener(this);
        // This cancel id comes from a second R class; onClick matches it alongside
        // btn_cancel_take_pic.
        findViewById(com.easy_speed.meeting.R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_rotate).setOnClickListener(this);
    }

    /**
     * Stops only the orientation sensor; the camera view itself is stopped in onStop and
     * finishCamera.
     */
    private void stopCamera() {
        if (cameraController != null) {
            cameraController.stop();
        }
    }

    /**
     * Adds a quarter turn and animates the preview to it. On odd quarter turns the image is scaled
     * so its long side fits the view's short side; square bitmaps keep scale 1.
     */
    private void rotatePreview() {
        rotation += 90;
        float scale = 1;
        if (bitmapWidth > bitmapHeight) {
            // rotation/90 is 1, 3, 5 and so on at odd quarter turns, so the remainder is 1 there.
            // Example: a landscape bitmap in a 1000x600 view at rotation 90 gets scale 600/1000 =
            // 0.6; at 180 the scale returns to 1.
            if ((rotation / 90f % 2) == 1) {
                scale = ((float) previewImage.getMeasuredHeight()) * 1
                        / previewImage.getMeasuredWidth();
            }
        } else if (bitmapWidth < bitmapHeight) {
            if ((rotation / 90f % 2) == 1) {
                scale = ((float) previewImage.getMeasuredWidth()) * 1
                        / previewImage.getMeasuredHeight();
            }
        }
        // rotation() targets the absolute total, so successive taps animate from 90 to 180 to 270
        // and beyond.
        previewImage.animate().rotation(rotation).scaleX(scale).scaleY(scale);
    }

    /**
     * Runs on OK and writes the preview rotation into the file. Example: three taps give rotation
     * 270, and the file is turned 270 degrees and overwritten.
     */
    private void saveRotatedImage() {
        //保存旋转之后的图片
        if (rotation != 0 || (rotation % 360) != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation % 360);
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, localOptions);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    localOptions.outWidth, localOptions.outHeight, m,
                    false);
            BitmapUtils.saveBitmapToFile(bitmap, imagePath);
            BitmapUtils.recycleBitmap(bitmap);
        }

    }

    /**
     * Writes the sensor rotation into the file first, then decodes only the bounds of the
     * rewritten file to get the size that rotatePreview uses for scaling.
     */
    private void showPreview() {
        rotateSavedPicture(imagePath);
        previewLayout.setVisibility(View.VISIBLE);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        bitmapWidth = opts.outWidth;
        bitmapHeight = opts.outHeight;
        // A zero width or height is treated as no usable photo, and the screen is cancelled.
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            Log.e(tag, "saveImage, decodeFile(photoPath) bitmap is null");
            cancelAndFinish();
        } else {
            // Memory and disk caching are off, so Glide reads the file just rewritten at this path
            // rather than a cached earlier image.
            Glide.with(this).load(imagePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(previewImage);
        }
    }

    /**
     * SmartCameraView calls this once the photo is written; the screen then switches from the
     * camera layout to the preview.
     */
    @Override
    public void onPictureSaved(String photoPath) {
        degree = cameraController.getRotationDegrees(); //获取当前设备的方向
        cameraLayout.setVisibility(View.GONE);
        showPreview();
    }

    @Override
    public void onCameraError() {
        ToastUtils.showToastText(this, getString(R.string.take_picture_camera_error));
        cancelAndFinish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_take_pic:
            case com.easy_speed.meeting.R.id.btn_cancel:
                cancelAndFinish();
                break;
            // Only starts the capture; the preview appears later, when the view calls
            // onPictureSaved.
            case R.id.btn_take_pic:
                cameraView.takePicture2();
                break;
            case R.id.btn_ok:
                // The file is rotated synchronously before the result is set and the activity
                // closes.
                saveRotatedImage();
                setResult(Activity.RESULT_OK);
                finishCamera();
                break;
            case R.id.btn_rotate:
                rotatePreview();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same toggle is read twice: once for the orientation lock and once for the matching
        // layout.
        if (ServiceLocator.getFeatureToggle().isActive()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(ServiceLocator.getFeatureToggle().isActive()){
            setContentView(R.layout.activity_smart_camera_tablet);
        }else {
            setContentView(R.layout.activity_smart_camera);
        }

        bindViews();

        // Read before initCameraView, which passes the path on to the camera view.
        imagePath = getIntent().getStringExtra("image_path");
        initCameraView();
    }

    @Override
    protected void onDestroy() {
        // The camera view is released before the base class tears down.
        cameraView.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sensor stops on pause and starts again on resume, so orientation is tracked only
        // while the screen is in the foreground.
        stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the camera view on every stop; finishCamera also stops it when the screen closes.
        cameraView.stopCamera();
    }

}
