/*
 * Takes a photo, fits it onto the current courseware page and uploads it, then hands the resulting
 * board to a Callback. startTakePhoto2 picks a fresh file path and opens SmartCameraActivity, and
 * onPhotoTaken later hands processCameraFile to ThreadUtils.submit2. That step sizes and centres
 * the image and fills a pooled DetailBoard with a new object id. It parks the board in
 * pendingBoards under the file path and starts the upload with this object as UploadCallback.
 * onSuccess takes the board back out, waits for its remote URL and passes it on, while the
 * instance lock guards pendingBoards across these threads.
 */
package com.jalnelia.aclass.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.common.DensityUtils;
import com.base.common.UploadCallback;
import com.base.utils.HashUtils;
import com.base.view.BitmapUtils;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.SmartCameraActivity;
import com.jalnelia.aclass.database.PositionDao;
import com.jalnelia.aclass.log.UploadLogManager;
import com.jalnelia.aclass.pen.CoordConverter;
import com.jalnelia.aclass.view.CourseH5View;
import com.jalnelia.aclass.view.CoursePageView;
import com.jalnelia.aclass.view.CourseWareView;
import com.drariza.rtc.pellemex.RecorderLog;
import com.common.entity.AtomicIdInfo;
import com.common.entity.protomsg.CwPageStateMsg;
import com.luck.picture.lib.R;
import com.velnovio.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 相机拍照功能辅助类。
 */
public class CameraPhotoHelper implements UploadCallback {
    private static final String TAG = "b0";

    private Activity activity;

    private String courseId;

    /**
     * Set only by startTakePhoto2 and overwritten on each call. onPhotoTaken and processCameraFile
     * both read it, so a second capture started before the first is processed replaces the path
     * both use.
     */
    private String photoPath;

    private CourseWareView courseWareView;

    private int screenWidth;

    private int screenHeight;

    private int creatorId;


    /**
     * Boards waiting for their upload, keyed by the absolute path of the uploaded file. The map is
     * created lazily, and every read or change happens under the instance lock.
     */
    private HashMap<String, CwPageStateMsg.DetailBoard> pendingBoards;

    private Callback callback;

    public CameraPhotoHelper(Builder builder) {
        activity = builder.activity;
        courseId = builder.courseId;
        courseWareView = builder.courseWareView;
        screenWidth = builder.screenWidth;
        screenHeight = builder.screenHeight;
        creatorId = builder.creatorId;
        callback = builder.callback;
    }

    @Override
    public void onSuccess(String path) {
        // Goes through ThreadUtils.submit2 so that the up-to-five one-second waits in
        // onUploadSuccess run in that task rather than in the thread that delivered the upload
        // result.
        ThreadUtils.submit2(() -> onUploadSuccess(path));
    }

    private void onUploadSuccess(String path) {
        RecorderLog.logDebug(TAG, "upload success, path is " + path);
        CwPageStateMsg.DetailBoard board;
        synchronized (this) {
            // Removing under the lock hands each board out at most once. A null result ends the
            // work without calling the callback; this happens after release, after
            // handleUploadFailure, or for a path that differs from the absolute-path key.
            board = pendingBoards == null ? null : pendingBoards.remove(path);
        }
        if (board == null) {
            return;
        }
        // Tries getFileUrl up to five times, sleeping one second after each empty result, so a URL
        // that never appears costs about five seconds before the callback gets null. The board's
        // local path is replaced only on success, and the callback is called directly from this
        // task.
        for (int i = 0; i < 5; ++i) {
            String url = UploadLogManager.getInstance().getFileUrl(path);
            if (!TextUtils.isEmpty(url)) {
                RecorderLog.logDebug(TAG, "fetch upload file url success, url is " + url);
                board.path = url;
                if (callback != null) {
                    callback.onBoardReady(board);
                }
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                RecorderLog.logWarn(TAG, "onUploaded found error is " + e.getMessage());
            }
            RecorderLog.logWarn(TAG, "fetch file failed, path is " + path);
        }

        RecorderLog.logWarn(TAG, "fetch file timeout, path is " + path);
        if (callback != null) {
            callback.onBoardReady(null);
        }
    }

    private void showUploadFailedToast() {
        ToastUtils.showToastTextWithDuration(activity, DeviceUtils.getAppString(R.string.str_image_upload_failed), Toast.LENGTH_LONG);
    }

    /**
     * Drops the pending board for a file whose upload will not start, then shows the failure
     * toast. Its caller posts it to the main thread.
     */
    private void handleUploadFailure(File uploadFile) {
        synchronized (this) {
            if (pendingBoards != null) {
                pendingBoards.remove(uploadFile.getAbsolutePath());
            }
        }
        ToastUtils.showToastTextWithDuration(activity, DeviceUtils.getAppString(R.string.str_image_upload_failed), Toast.LENGTH_LONG);
    }

    private void processCameraFile(File uploadFile) {
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        PositionDao dao = new PositionDao(activity);
        // the room's one id range, which the session keeps stored (PositionDao), as the board's other objects do
        AtomicIdInfo info = CourseSession.getInstance().getAtomicIdInfo();
        // Without a valid atomic id range no object id can be assigned, so the photo is dropped
        // with a failure toast.
        if (info == null || !info.hasNextInRange()) {
            RecorderLog.logWarn(TAG, "atomic id info: " + info);
            ThreadUtils.postToMainThread(() -> showUploadFailedToast());
            return;
        }

        // Decoding happens before any id is consumed, so an unreadable photo returns without toast
        // or callback and leaves the id range untouched.
        Bitmap bitmap = BitmapUtils.decodeFileBitmap(photoPath);
        if (bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The usable area leaves 24 dp above and below and 82 dp at each side. For example, on a
        // 1920x1080 screen where those margins come to 48 and 164 px, the limits are 984 px high
        // and 1592 px wide.
        int distance = DensityUtils.dpToPx(24);
        int allowableHeight = screenHeight - distance * 2;
        int space = DensityUtils.dpToPx(82);
        int allowableWidth = screenWidth - space * 2;
        CoursePageView pageView = CourseSession.getInstance().getCurrentPageView();
        // For a CourseH5View reporting a positive board limit, that limit replaces the screen
        // width. It is used for the width bound and also for the centring and coordinate
        // conversion below, through the local copy only.
        if (pageView != null && pageView instanceof CourseH5View) {
            CourseH5View h5View = (CourseH5View) pageView;
            int boardX = h5View.getBoardLimitX();
            if (boardX > 0) {
                allowableWidth = boardX - space * 2;
                screenWidth = boardX;
            }
        }
        // An image inside both limits keeps its size and is never enlarged. A too-tall image is
        // fitted to the height, then to the width if it is still too wide, and a too-wide one is
        // fitted to the width. With the limits above, 4000x3000 becomes 1312x984 and 3000x4000
        // becomes 738x984.
        float ratio = width * 1.0f / height;
        if (ratio >= 1.0f) {
            // width >= height
            if (height <= allowableHeight) {
                if (width > allowableWidth) {
                    // 宽度超出可用宽度，按宽度缩小
                    width = allowableWidth;
                    height = (int) (allowableWidth * 1.0f / ratio);
                }
            } else {
                // 高度超出可用高度，按高度缩小
                width = (int) (allowableHeight * ratio);
                height = allowableHeight;
                if (width > allowableWidth) {
                    width = allowableWidth;
                    height = (int) (allowableWidth * 1.0f / ratio);
                }
            }
        } else {
            // width < height
            if (height <= allowableHeight) {
                if (width > allowableWidth) {
                    // 宽度超出可用宽度，按宽度缩小
                    width = allowableWidth;
                    height = (int) (allowableWidth * 1.0f / ratio);
                }
            } else {
                // 高度超出可用高度，按高度缩小
                width = (int) (allowableHeight * ratio);
                height = allowableHeight;
                if (width > allowableWidth) {
                    width = allowableWidth;
                    height = (int) (allowableWidth * 1.0f / ratio);
                }
            }
        }
        // Size and top-left position are converted from local pixels to standard coordinates, with
        // the position centring the image. For example, 1920/2 - 1312/2 = 304 px from the left
        // before conversion.
        CwPageStateMsg.DetailBoard board = CwPageStateMsg.DetailBoard.POOLS.acquire();
        board.creator_id = this.creatorId;
        board.page = courseWareView.getCurPageIndex();
        board.object_type = 2;
        board.width = CoordConverter.localToStdX(screenWidth, width);
        board.height = CoordConverter.localToStdY(screenHeight, height);
        board.pos_x = CoordConverter.localToStdX(screenWidth, screenWidth / 2 - width / 2);
        board.pos_y = CoordConverter.localToStdY(screenHeight, screenHeight / 2 - height / 2);
        board.path = this.photoPath;
        // Uses the number after the stored last position, then records and persists it through
        // PositionDao so the next photo gets the following id. For example, a last position of 41
        // gives this board 42 and stores 42.
        board.object_id = info.getLastPos() + 1;
        courseWareView.fillBoardPosition(board);
        info.setLastPos(board.object_id);
        dao.updatePosition(info);
        // The board is registered before the activity check and the upload start. This lets the
        // upload result find it, and lets handleUploadFailure remove it when the activity is
        // finishing.
        synchronized (this) {
            if (pendingBoards == null) {
                pendingBoards = new HashMap<>();
            }
            pendingBoards.put(uploadFile.getAbsolutePath(), board);
        }
        if (activity == null || activity.isFinishing()) {
            ThreadUtils.postToMainThread(() -> handleUploadFailure(uploadFile));
            return;
        }
        boolean uploadResult = UploadLogManager.getInstance().uploadPicture(this.photoPath, this.courseId, this);
        RecorderLog.logDebug(TAG, "uploadCameraFile result is " + uploadResult);
    }

    /**
     * Clears the callback and pending boards; uploads finishing afterwards find no board and do
     * nothing.
     */
    public synchronized void release () {
        this.callback = null;
        if (pendingBoards != null) {
            pendingBoards.clear();
            pendingBoards = null;
        }
    }

    public void onPhotoTaken() {
        // photoPath must be set by startTakePhoto2 first; while it is null, the File constructor
        // throws NullPointerException.
        File uploadFile = new File(photoPath);
        if (!uploadFile.exists()) {
            RecorderLog.logWarn(TAG, "take photo file is null after callback onActivityResult()");
            return;
        }

        RecorderLog.logDebug(TAG, "origin image file size is " + (uploadFile.length() / 1024) + "KB");

        ThreadUtils.submit2(() -> processCameraFile(uploadFile));

    }

    public void startTakePhoto2(int requestCode) {
        RecorderLog.logDebug(TAG, "call startTakePhoto()");
        File photoDir = new File(FileUtils.getImageCacheDir());
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // The name hashes course id, creator id and the current time in milliseconds, so each call
        // gets a new file name inside the image cache directory, which is created first if
        // missing.
        String md5Name = HashUtils.hash(courseId + creatorId + "CameraPhoto" + System.currentTimeMillis());
        String photoName = md5Name + ".jpg";
        photoPath = FileUtils.getImageCacheDir() + "/" + photoName;
        FileUtils.fileExists(photoPath);
        DeviceUtils.getSupportedAbis();
        Intent cameraIntent = new Intent(activity, SmartCameraActivity.class);
        cameraIntent.putExtra("image_path", photoPath);
        activity.startActivityForResult(cameraIntent, requestCode);
    }

    public static class Builder {
        private Activity activity;

        private String courseId;

        private CourseWareView courseWareView;

        private int screenWidth = -1;

        private int screenHeight = -1;

        private int creatorId = -1;

        private Callback callback;

        public CameraPhotoHelper build() {
            // The -1 defaults mark unset numbers, so zero passes but a negative screen size or
            // creator id fails. A null activity, course id or courseware view also fails, while
            // the callback may stay null.
            if (activity == null || courseId == null || courseWareView == null || screenHeight < 0 || screenWidth < 0 || creatorId < 0) {
                RecorderLog.logWarn(TAG, "you have parameters not set !!!");
                throw new IllegalArgumentException("you have parameters not set !!!");
            }
            return new CameraPhotoHelper(this);
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setCourseId(String courseId) {
            this.courseId = courseId;
            return this;
        }

        public Builder setCourseWareView(CourseWareView courseWareView) {
            this.courseWareView = courseWareView;
            return this;
        }

        public Builder setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
            return this;
        }

        public Builder setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCreatorId(int creatorId) {
            this.creatorId = creatorId;
            return this;
        }
    }

    public interface Callback {
        void onBoardReady(CwPageStateMsg.DetailBoard board);
    }
}
