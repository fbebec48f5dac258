/*
 * Shows the user's profile screen (avatar, phone number, display name and a menu of item rows
 * split into two containers) and runs the flow for changing the avatar. Tapping the avatar checks
 * storage permission, then a bottom dialog offers camera or gallery. Either source sets imagePath,
 * which cropImage hands to the system crop activity. The cropped result, or the original file when
 * no crop activity can be started, goes to the view model for upload, and the success callback
 * stores the new photo URL in the shared UserInfo and reloads the avatar. User info changes and
 * returns from request code 888 rebind every row in itemHolders, while returns from request code
 * 1006 refresh the name texts.
 */
package com.jalnelia.aclass.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.base.view.MessageDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.common.entity.MineMenuItem;
import com.luck.picture.lib.R;
import com.velnovio.base.extensions.ComponentActivitysKt;
import com.velnovio.base.extensions.FragmentsKt;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.PhotoUpload;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.proxy.ServiceLocator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.adapter.holder.EyeProtectViewHolder;
import com.jalnelia.aclass.adapter.holder.MineItemViewHolder;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.callback.RefreshStateAdapter;
import com.jalnelia.aclass.view.BottomPickerDialog;
import com.jalnelia.aclass.view_model.MineViewModel;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MineFragment extends ActivityAwareFragment<MineViewModel, ViewDataBinding> {
    private ImageView avatarView;

    /**
     * Fixed camera output file: launchCamera deletes and recreates it before each capture, and
     * both camera result handlers use it as imagePath.
     */
    private final String photoFilePath = FileUtils.getRootDir() + "/userhead.jpg";
    /**
     * Starts true so that below API 23 the camera opens without a runtime check; from API 23
     * openCameraWithPermission overwrites it with the current permission state.
     */
    private boolean permissionGranted = true;

    /**
     * Opens the camera at once when permission is held; otherwise it requests CAMERA and continues
     * in onCameraPermissionResult.
     */
    private void openCameraWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionGranted = getPermissionUtils().hasCameraPermission();
        }
        if (permissionGranted) {
            launchCamera();
        } else {
            FragmentsKt.requestPermissionsNew(this, Manifest.permission.CAMERA, this::onCameraPermissionResult);
        }
    }

    /**
     * Sends the image file to the system crop activity and asks for a 360 by 360 JPEG. Returns
     * without doing anything when the file does not exist.
     */
    private void cropPicture(String file) {
        File sourceFile = new File(file);
        if (!sourceFile.exists()) {
            return;
        }
        // A FileProvider content URI lets the crop app open the file under the read and write
        // grant flags added below.
        Uri uri = FileProvider.getUriForFile(activity, "com.easy_speed.meeting.fileprovider", sourceFile);
        //特殊品牌适配
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 授权应用读取 Uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置可以同时向Uri写入
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // sourceFile只是一个存放图片的路径
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Only this manufacturer string gets the alternate aspect extras; every other device gets
        // 1:1.
        if (TextUtils.equals(Build.MANUFACTURER, "HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            // aspectX / aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("scale", true);
        // The crop output points at FileUtils.getDataDir(), the same path that onCropResult later
        // uploads.
        String path = FileUtils.getDataDir();
        Uri imageUri = Uri.fromFile(new File(path));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        // result stays true only when the crop activity was resolved and started. In every other
        // case, including a thrown exception, the finally block uploads the uncropped file.
        boolean result = true;
        RecorderLog.logInfo(getLogTag(), "cropPicture startActivityForResult");
        try {
            // resolveActivity returns null when no installed app handles the crop action.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                RecorderLog.logInfo(getLogTag(), "has found intent com.android.camera.action.CROP");
                FragmentsKt.startActivityForResultNew(this, intent, this::onCropResult);
            } else {
                RecorderLog.logWarn(getLogTag(), "not found intent com.android.camera.action.CROP!!!");
                result = false;
            }
        } catch (Exception e) {
            result = false;
            RecorderLog.logInfo(getLogTag(), "cropPicture startActivityForResult !!!Exception:" + e.getMessage());
        } finally {
            if (!result) {
                // 未找到系统裁剪程序，直接提交图片
                uploadAvatar(file);
            }
        }
    }

    /**
     * Path of the image picked by camera or gallery; the result handlers set it and cropImage
     * reads it.
     */
    private String imagePath;

    /**
     * Queries the URI and returns the DATA column of the first row. It returns null when the
     * cursor is null or has no rows, and it closes every non-null cursor.
     */
    private String queryImagePath(Uri selectUri, String selection) {
        Cursor cursor = activity.getContentResolver().query(selectUri, null, selection, null, null);
        String result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Used below KITKAT, where the returned URI is queried directly for its file path.
     */
    private void resolveLegacyImagePath(Intent data) {
        Uri fileUri = data.getData();
        imagePath = queryImagePath(fileUri, null);
    }

    /**
     * Turns the picked URI into a file path according to its kind. Media and download documents
     * are looked up through their document ids, other content URIs are queried directly, and file
     * URIs give their own path. The result, which may be null, replaces imagePath.
     */
    private void resolveDocumentImagePath(Intent data) {
        Uri fileUri = data.getData();
        if (fileUri == null) {
            return;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(activity, fileUri)) {
            String id = DocumentsContract.getDocumentId(fileUri);
            if ("com.android.providers.media.documents".equals(fileUri.getAuthority())) {
                // The part after the colon is used as the row id, so an id of image:42 yields the
                // selection _id=42 against the external images table.
                String docId = id.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + docId;
                path = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(fileUri.getAuthority())) {
                // A "raw:" id carries the file path itself. Any other id that is not numeric leaves
                // the path null.
                if (id != null && id.startsWith("raw:")) {
                    path = id.substring(4);
                } else {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path = queryImagePath(contentUri, null);
                    } catch (NumberFormatException e) {
                        path = null;
                    }
                }
            }
        } else if ("content".equalsIgnoreCase(fileUri.getScheme())) {
            path = queryImagePath(fileUri, null);
        } else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
            path = fileUri.getPath();
        }
        imagePath = path;
    }

    /**
     * Callback for the runtime CAMERA request: opens the camera when granted, otherwise shows the
     * settings prompt with the camera message.
     */
    private void onCameraPermissionResult(Boolean granted) {
        DebugLog.log("MineFragment1", granted.toString());
        if (granted) {
            launchCamera();
        } else {
            showPermissionDialog(activity.getString(R.string.str_need_camera));
        }
    }

    /**
     * Only a successful crop triggers an upload, of the path cropPicture gave as EXTRA_OUTPUT; a
     * cancelled crop uploads nothing.
     */
    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            String path = FileUtils.getDataDir();
            uploadAvatar(path);
        }
    }

    private void onStoragePermissionGranted() {
        showPhotoChoiceDialog();
    }

    /**
     * When the system would still show a rationale, the user can be asked again and the first
     * message is used; otherwise the refused message is shown. Both messages go through
     * showPermissionDialog, whose confirm button opens app settings.
     */
    private void onStoragePermissionDenied() {
        boolean shouldShowPermissionReason = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecorderLog.logInfo("SettingFragment", "yttest onRequestPermissionsResult shouldShow:" + shouldShowPermissionReason);
        if (shouldShowPermissionReason) {
            showPermissionDialog(getString(R.string.str_head_need_storage));
        } else {
            showPermissionDialog(getString(R.string.str_head_need_storage_refuse));
        }
    }

    private void onStoragePermissionResult(Boolean granted) {
        if (granted) {
            onStoragePermissionGranted();
        } else {
            onStoragePermissionDenied();
        }
    }

    /**
     * Avatar tap: goes straight to the camera or gallery choice when storage permission is held,
     * otherwise requests it and continues in onStoragePermissionResult.
     */
    private void onAvatarClick(View view) {
        if (getPermissionUtils().hasStoragePermission()) {
            showPhotoChoiceDialog();
        } else {
            getPermissionUtils().requestStoragePermissionFromFragment(this, this::onStoragePermissionResult);
        }
    }

    /**
     * Observer of the user info LiveData. The new value is not read; every row holder simply
     * rebinds.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        for (MineItemViewHolder itemHolder : itemHolders) {
            itemHolder.rebind();
        }
    }

    /**
     * Title string ids, one per menu row, in the same order as iconResIds and ItemType.values();
     * addItemViews reads all three by the same index.
     */
    static int[] titleIds = {R.string.str_institutions, R.string.str_parents_monitor, R.string.str_touping, R.string.str_protect_eye_mode, R.string.str_clear_cache, R.string.str_about_us, R.string.str_setting};

    /**
     * Gallery result: ignored when no Intent came back. Otherwise the path is resolved according
     * to the API level, and cropping starts only if a path was found.
     */
    private void onPickImageResult(ActivityResult result) {
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            resolveDocumentImagePath(data);
        } else {
            resolveLegacyImagePath(data);
        }
        if (imagePath != null) {
            cropImage();
        }
    }

    /**
     * Camera result: the camera app wrote the photo to photoFilePath, so that file becomes
     * imagePath and is cropped.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            imagePath = photoFilePath;
            cropImage();
        }
    }

    /**
     * Same handling as onCameraResult, for captures started from the main activity while this
     * fragment was not added.
     */
    private void onCameraFallbackResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            imagePath = photoFilePath;
            cropImage();
        }
    }

    /**
     * Menu row kinds in display order. addItemViews pairs each constant's ordinal with the same
     * index in titleIds and iconResIds, so the constants must stay in the order of those arrays;
     * the stored code is not what the pairing uses.
     */
    public enum ItemType {
        INSTITUTIONS(0),
        MONITOR(2),
        TOUPING(3),
        EYE_CARE(4),
        CLEAR_CACHE(5),
        ABOUT_US(6),
        SETTING(7);
        private int code;

        ItemType(int code) {
            this.code = code;
        }
    }

    /**
     * Upload success: writes the new photo URL into the shared UserInfo, then reloads the avatar
     * so Glide fetches it. The method returns null as the Kotlin Unit value.
     */
    private Unit uploadPhoto(PhotoUpload data) {
        ServiceLocator.getService(UserInfoProvider.class).getUserInfo().setPhotoUrl(data.getPhotoUrl());
        loadAvatar();
        return null;
    }

    /**
     * Registers onPhotoUploaded as the success handler on the builder the view model passes in
     * through onUploadResult.
     */
    private Unit setUploadCallback(ResultBuilder resultBuilder) {
        resultBuilder.setOnSuccess(upload -> onPhotoUploaded((PhotoUpload) upload));
        return null;
    }

    /**
     * Asks any app for an image with GET_CONTENT, registered through the host activity; the result
     * goes to onPickImageResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ComponentActivitysKt.startActivityForResultNew(getActivity(),
                intent, this::onPickImageResult);
    }

    /**
     * The nickName argument is ignored; refreshUserViews reads everything again from UserInfo.
     */
    private void onNickNameUpdated(String nickName) {
        refreshUserViews();
    }

    /**
     * Both choices dismiss the dialog first. The camera choice then goes through the permission
     * check, and the gallery choice opens directly.
     */
    private void showPhotoChoiceDialog() {
        BottomPickerDialog dialog = new BottomPickerDialog(activity);
        dialog.setPhotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCameraWithPermission();
            }
        });
        dialog.setGalleryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGallery();
            }
        });
        dialog.show();
    }

    /**
     * A single settings prompt, created on first use and reused with a new title each time.
     */
    private MessageDialog commonDialog;

    /**
     * Listeners are reassigned on every call. Confirm dismisses the dialog and opens the app
     * settings page; cancel only dismisses it.
     */
    private void showPermissionDialog(String msg) {
        if (commonDialog == null) {
            commonDialog = new MessageDialog(activity, R.style.CommonDialog);
            commonDialog.setCancelable(false);
            commonDialog.setImmersive(false);
            commonDialog.setConfirmText(activity.getString(R.string.str_to_setting));
        }
        commonDialog.setTitleText(msg);
        commonDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                if (activity != null) {
                    getPermissionUtils().openAppSettings();
                }
            }
        });
        commonDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    private TextView phoneNumView;
    private TextView nickNameView;
    private View modifyNameView;

    /**
     * Crops whatever imagePath holds at the moment, so callers must set imagePath first.
     */
    private void cropImage() {
        cropPicture(imagePath);
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(photoFilePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileUtils.clearTempFiles();
            file.createNewFile();
            if (Build.VERSION.SDK_INT >= 24) {
                Uri photoUri = FileProvider.getUriForFile(activity,
                        "com.easy_speed.meeting.fileprovider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            // When the fragment is not added, the capture is started from the application's main
            // activity so a result can still arrive, and onCameraFallbackResult handles it.
            if (isAdded()) {
                FragmentsKt.startActivityForResultNew(this, intent, this::onCameraResult);
            } else {
                ComponentActivitysKt.startActivityForResultNew(YKApplication.getInstance().getMainActivity(), intent, this::onCameraFallbackResult);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the phone number. For the name it falls back to the phone number when the display name
     * is null or empty.
     */
    private void refreshUserViews() {
        phoneNumView.setText(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getPhone());

        if (TextUtils.isEmpty(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getDisplayName())) {
            nickNameView.setText(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getPhone());
        } else {
            nickNameView.setText(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getDisplayName());
        }
    }

    /**
     * Hands the path to the view model, which calls onUploadResult so the success callback can be
     * attached to its ResultBuilder.
     */
    private void uploadAvatar(final String path) {
        getViewModel().userPhotoUpload(path, this::onUploadResult);
    }

    LinearLayout upContainer;
    LinearLayout downContainer;
    private SmartRefreshLayout refreshLayout;
    private Context context;

    /**
     * ViewModelProvider returns the same fragment-scoped instance on each call, so repeated calls
     * do not create new view models.
     */
    public MineViewModel getViewModel() {
        return new ViewModelProvider(this).get(MineViewModel.class);
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * Every row holder created by addItemViews, kept so that all rows can be rebound together.
     */
    private List<MineItemViewHolder> itemHolders = new ArrayList<>();

    /**
     * Fills the avatar and the name texts from the current UserInfo.
     */
    @Override
    protected void initData() {
        super.initData();
        loadAvatar();
        refreshUserViews();
    }

    /**
     * Icon for each row, read by the same index as titleIds and ItemType.
     */
    int[] iconResIds = {
            R.drawable.svg_me_icon_organization,
            R.drawable.svg_me_icon_supervise,
            R.drawable.svg_me_icon_projection_screen,
            R.drawable.svg_me_icon_eyeshield,
            R.drawable.svg_me_icon_eliminate,
            R.drawable.svg_me_icon_about,
            R.drawable.svg_me_icon_set};

    // lineIndexes holds the index of the last item in each container
    private void addItemViews(ViewGroup[] containers, int[] iconResIds, int[] titleResIds, final int[] lineIndexes) {
        // Walks the three parallel arrays and moves to the next container once index passes that
        // container's last index. With lineIndexes {4, 7}, rows 0 to 4 go to upContainer and rows
        // 5 and 6 go to downContainer.
        int position = 0;
        ItemType[] values = ItemType.values();
        for (int index = 0; index < iconResIds.length; index++) {
            int iconResId = iconResIds[index];
            int titleResId = titleResIds[index];
            if (index > lineIndexes[position]) {
                position++;
            }
            ViewGroup container = containers[position];

            View view;
            MineItemViewHolder viewHolder;
            // The eye-care row gets its own layout and holder; every other row uses the generic
            // one.
            if (values[index] == ItemType.EYE_CARE) {
                view = View.inflate(getContext(), R.layout.layout_mine_item_eye_care, null);
                viewHolder = new EyeProtectViewHolder(view);
            } else {
                view = View.inflate(getContext(), R.layout.layout_mine_item, null);
                viewHolder = new MineItemViewHolder(view);
            }

            MineMenuItem mineItemVO = new MineMenuItem();
            mineItemVO.setType(values[index]);
            mineItemVO.setName(titleResId);
            mineItemVO.setIcon(iconResId);
            // A divider is shown under every row except clear cache and settings, which are the
            // last rows of the two containers.
            mineItemVO.setLine(values[index] != ItemType.CLEAR_CACHE && values[index] != ItemType.SETTING);

            viewHolder.bind(mineItemVO);
            container.addView(view);
            itemHolders.add(viewHolder);
        }
    }

    @Override
    protected void initView(View view) {
        context = getContext();
        upContainer = (LinearLayout) view.findViewById(R.id.up_container);
        downContainer = (LinearLayout) view.findViewById(R.id.down_container);
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        phoneNumView = (TextView) view.findViewById(R.id.phone_num);
        nickNameView = (TextView) view.findViewById(R.id.nick_name);
        modifyNameView = (View) view.findViewById(R.id.modify_name);

        refreshLayout = view.findViewById(R.id.refreshLayout);

        FalsifyHeader header = new FalsifyHeader(getContext()) {
            @Override
            public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onMoving(isDragging, percent, offset, headerHeight, extendHeight);
            }
        };

        refreshLayout.setRefreshHeader(header);

        View topBackground = view.findViewById(R.id.top_back_ground);
        refreshLayout.setOnMultiPurposeListener(new RefreshStateAdapter() {
            @Override
            public void onHeaderMoving(RefreshHeader layout, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                ViewGroup.LayoutParams layoutParams = topBackground.getLayoutParams();
                // Stretches the top background as the header is pulled, by (height + offset) /
                // height: a 200 px background pulled 50 px scales to 1.25.
                topBackground.setScaleY((layoutParams.height + offset) * 1.0f / layoutParams.height);
            }
        });

        // 4 and 7 are the last row indices of the two containers; addItemViews uses them to split
        // the seven rows.
        addItemViews(new ViewGroup[]{upContainer, downContainer}, iconResIds, titleIds, new int[]{4, 7});

        avatarView.setOnClickListener(this::onAvatarClick);
        modifyNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment (not the activity), so the 1006 result comes back to
                // onActivityResult here.
                Postcard postcard = ARouter.getInstance().build("/pxx/activity/EditNameActivity");
                LogisticsCenter.completion(postcard);
                startActivityForResult(new Intent(activity, postcard.getDestination()), 1006);
            }
        });
        // Observing with the fragment as owner ties the subscription to the fragment's lifecycle.
        ServiceLocator.getService(UserInfoProvider.class).getUserInfoLiveData().observe(this, this::onUserInfoChanged);
    }

    /**
     * Loads the stored photo URL into the avatar, shows the default head while loading and on
     * error, and crops the image to a centred circle. RESOURCE caching keeps only the transformed
     * image on disk.
     */
    public void loadAvatar() {
        Glide.with(this).load(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getPhotoUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .transform(new CenterCrop(), new CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                ).into(avatarView);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        for (MineItemViewHolder itemHolder : itemHolders) {
            itemHolder.rebind();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                onNickNameUpdated(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getDisplayName());
            } else if (resultCode == 4) {
                ServiceLocator.getProgressTracker().reset();
            }
        } else if (requestCode == 888) {
            for (MineItemViewHolder itemHolder : itemHolders) {
                itemHolder.rebind();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Callback passed to userPhotoUpload. It returns null as the Kotlin Unit value.
     */
    public Unit onUploadResult(ResultBuilder resultBuilder) {
        setUploadCallback(resultBuilder);
        return null;
    }

    public Unit onPhotoUploaded(PhotoUpload data) {
        uploadPhoto(data);
        return null;
    }
}
