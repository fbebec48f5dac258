/*
 * Builds the app-side implementations of the proxy interfaces as anonymous objects, one factory
 * function per interface. The interfaces cover host environment, logging, image loading, file
 * picking, resources, HTTP headers, course session, preferences, user and account data, toasts and
 * URLs. None of these objects holds fields. Each call forwards to the application singleton,
 * UserLiveData, AppEnvironment, ServiceLocator or the current course session, read at the moment
 * of the call. Header building reads UserInfoProvider, AccountInfo and the host environment back
 * out of ServiceLocator, so it depends on those services being registered. Most course-session and
 * account members return 0, "" or false when no session exists.
 */
@file:JvmName("ProxyFactory")

package com.jalnelia.aclass

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.ResultCallback
import com.base.common.UploadCallback
import com.base.proxy.CourseSession
import com.jalnelia.aclass.CourseSession as PellemexCourseSession
import com.base.utils.CommonUtils
import com.base.utils.logRootCausesToZone
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.common.entity.protomsg.CwPageStateMsg
import com.leon.lfilepickerlibrary.LFilePicker
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.R
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.velnovio.data_module.api.AccountInfo
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.global.UserLiveData
import com.velnovio.data_module.utils.EventTool
import com.velnovio.framework.ktx.SilentLiveData
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.ServiceLocator
import com.velnovio.proxy.AppInfo
import com.velnovio.proxy.FileChooser
import com.velnovio.proxy.FileNameProvider
import com.velnovio.proxy.HeaderConfig
import com.velnovio.proxy.HostEnvironment
import com.velnovio.proxy.ImageLoader
import com.velnovio.proxy.Logger2
import com.velnovio.proxy.Marker
import com.velnovio.proxy.PreferenceStore
import com.velnovio.proxy.ProgressTracker
import com.velnovio.proxy.ResourceProvider
import com.velnovio.proxy.ResourceResolver
import com.velnovio.proxy.ShareLauncher
import com.velnovio.proxy.UrlBuilder
import com.velnovio.utils.ThreadUtils
import com.jalnelia.aclass.log.LogFileWriter
import com.jalnelia.aclass.log.UploadLogManager
import com.jalnelia.aclass.utils.DeviceUtils
import com.jalnelia.aclass.utils.FileUtils
import com.jalnelia.aclass.utils.ToastUtils
import com.jalnelia.aclass.utils.AppEnvironment
import com.drariza.addCourseMedia
import com.drariza.closeVideoPlayer
import com.drariza.coursePlayVideo
import com.drariza.deleteCourseMedia
import com.drariza.sendMediaStatus
import com.drariza.teacherAddCoursePage
import com.drariza.teacherDeleteCoursePage
import com.drariza.teacherSwitchCoursePage
import com.jalnelia.rtc.NetTypeNames
import com.jalnelia.rtc.NetworkUtil
import com.drariza.rtc.pellemex.RecorderLog
import java.io.File

/**
 * Builds the host-environment adapter; every member reads YKApplication.getInstance() at call time, so the
 * object can be created before the application instance is usable.
 */
fun createHostEnvironment(): HostEnvironment {
    return object : HostEnvironment {
        /**
         * The format flag is passed through unchanged to AppEnvironment's version lookup.
         */
        override fun appVersionName(format: Boolean): String {
            return AppEnvironment.peekInstance().getAppVersion(format)
        }

        /**
         * Ending a session re-runs the application's crash-report initialisation.
         */
        override fun onSessionEnd() {
            YKApplication.initCrashReport()
        }

        /**
         * Posting LaunchSplashTask means StartupActivity is finished on the main thread, whichever
         * thread calls this.
         */
        override fun onSessionStart() {
            ThreadUtils.postToMainThread(LaunchSplashTask)
        }

        /**
         * Posts a main-thread call that asks the application to finish the given activity class;
         * the class may be null and is passed on as is.
         */
        override fun openActivity(activity: Class<*>?) {
            ThreadUtils.postToMainThread(Runnable {
                YKApplication.getInstance().finishActivity(activity)
            })
        }

        override fun getContext(): Context {
            return YKApplication.getInstance()
        }

        /**
         * The channel is read from DeviceUtils for the application context on every call, not
         * cached.
         */
        override fun getChannelId(): String {
            return DeviceUtils.getChannel(YKApplication.getInstance())
        }

        override fun getAppPackageName(): String {
            return "com.easy_speed.meeting"
        }
    }
}

/**
 * Error, info and debug go only to LogFileWriter. Alert and warning also go through the
 * ServiceLocator logger first.
 */
fun createLogger2(): Logger2 {
    return object : Logger2 {
        override fun logError(tag: String, message: String) {
            // File logging runs only while ServiceLocator.isFeatureOff() returns true; when it is
            // false, error, info and debug messages are dropped here.
            if (ServiceLocator.isFeatureOff()) {
                LogFileWriter.getInstance(getContext())
                        .e(tag, message)
            }
        }

        /**
         * An alert is written at debug level twice: once through the ServiceLocator logger, then
         * through this object's own logDebug, which writes to the file.
         */
        override fun logAlert(tag: String, message: String) {
            ServiceLocator.getLogger().logDebug(tag, message)
            logDebug(tag, message)
        }

        /**
         * A warning is written at info level in the same two places: the ServiceLocator logger,
         * then this object's logInfo.
         */
        override fun logWarning(tag: String, message: String) {
            ServiceLocator.getLogger().logInfo(tag, message)
            logInfo(tag, message)
        }

        override fun logInfo(tag: String, message: String) {
            if (ServiceLocator.isFeatureOff()) {
                LogFileWriter.getInstance(getContext())
                        .i(tag, message)
            }
        }

        override fun logDebug(tag: String, message: String) {
            if (ServiceLocator.isFeatureOff()) {
                LogFileWriter.getInstance(getContext())
                        .d(tag, message)
            }
        }
    }
}

/**
 * Resets the signed-in state and turns error codes into values through AppEnvironment.
 */
fun createProgressTracker(): ProgressTracker {
    return object : ProgressTracker {
        override fun reset() {
            // When a main activity exists, it performs the logout itself. Otherwise the steps
            // below do it without any activity.
            val lastActivity = YKApplication.getInstance().mainActivity
            if (lastActivity != null) {
                lastActivity.logout()
            } else {
                // Both auto-login flags are cleared before the user is replaced, so a later start
                // will not sign in on its own.
                YKApplication.getInstance().putBoolean("auto_login_qa", false)
                YKApplication.getInstance().putBoolean("auto_login", false)
                // Setting an empty UserInfo notifies every UserLiveData observer that no user is
                // signed in.
                UserLiveData.getInstance().value = UserInfo()
                // Opens the SMS login screen by ARouter path; this branch only runs when no main
                // activity exists.
                ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation()
            }
        }

        /**
         * Clears only the user data; flags and navigation are left alone, unlike reset().
         */
        override fun finish() {
            UserLiveData.getInstance().value = UserInfo()
        }

        /**
         * The errorCode is handed directly to AppEnvironment.convertNetworkType; whatever it
         * returns is the result.
         */
        override fun getProgress(errorCode: Int): Int {
            return AppEnvironment.convertNetworkType(errorCode)
        }
    }
}

/**
 * Overrides nothing; the object only gives callers a Marker instance.
 */
fun createMarker(): Marker {
    return object : Marker {}
}

fun createImageLoader(): ImageLoader {
    return object : ImageLoader {
        /**
         * FIT_XY matches none of the three scale branches in loadScaledBitmap. The bitmap is
         * therefore only resized to the override size, with no fit or crop transform.
         */
        override fun loadBitmap(context: Context, url: String, widthPixels: Int, heightPixels: Int, consumer: Consumer<Bitmap>) {
            loadScaledBitmap(context, url, widthPixels, heightPixels, ImageView.ScaleType.FIT_XY, consumer)
        }

        override fun loadInto(context: Context, url: String, view: ImageView) {
            // RESOURCE disk caching stores the decoded, transformed result rather than the
            // original download.
            val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            Glide.with(context).load(url).apply(options).into(view)
        }

        @SuppressLint("CheckResult")
        override fun loadScaledBitmap(context: Context, url: String, pixelWidth: Int, pixelHeight: Int, mode: ImageView.ScaleType, consumer: Consumer<Bitmap>) {
            // An empty URL or a zero width or height returns before any request is made. In that
            // case the consumer is never called.
            if (TextUtils.isEmpty(url) || pixelWidth == 0 || pixelHeight == 0) {
                return
            }
            // RGB_565 decoding uses two bytes per pixel. override() asks Glide for exactly
            // pixelWidth by pixelHeight, e.g. 200x100, before any scale transform.
            val requestBuilder = Glide.with(context)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .override(pixelWidth, pixelHeight)
                    .load(url)
                    .listener(object : RequestListener<Bitmap> {
                        // A bitmap with zero width or height is not passed to the consumer. Only
                        // non-empty bitmaps reach it.
                        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            if (resource.width == 0 || resource.height == 0) {
                                return false
                            }
                            consumer.accept(resource)
                            // Returning false leaves Glide's normal handling of the result in
                            // place; the listener only observes it.
                            return false
                        }

                        // On failure the consumer is not called. The warning includes the
                        // exception message, or an empty string when e is null, and root causes
                        // are logged only for a non-null exception.
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                            RecorderLog.logWarn("ImageLoader_server", "loadImage, found a error: " + (if (e != null) e.message else ""))
                            e?.run {
                                this.logRootCausesToZone()
                            }
                            return false
                        }
                    })
            // The transform calls' returned builders are not used, which the CheckResult lint
            // suppression covers. A mode other than these three, such as FIT_XY, adds no
            // transform.
            if (mode == ImageView.ScaleType.FIT_CENTER) {
                requestBuilder.fitCenter()
            } else if (mode == ImageView.ScaleType.CENTER_INSIDE) {
                requestBuilder.centerInside()
            } else if (mode == ImageView.ScaleType.CENTER_CROP) {
                requestBuilder.centerCrop()
            }
            // submit() starts the load with no view target, so the bitmap reaches the caller only
            // through the listener above.
            requestBuilder.submit()
        }
    }
}

fun createResourceProvider(): ResourceProvider {
    return object : ResourceProvider {
        /**
         * Returns 2 while the feature toggle is active and 1 otherwise.
         */
        override fun deviceType(): Int {
            return if (ServiceLocator.getFeatureToggle().isActive()) 2 else 1
        }
    }
}

/**
 * Hands the picture selector's result to an activity-result callback: the selection as the result intent
 * (read back with PictureSelector.obtainMultipleResult), or RESULT_CANCELED.
 */
private fun pictureResultListener(callback: ActivityResultCallback<ActivityResult>?): OnResultCallbackListener<LocalMedia> {
    return object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>) {
            // With a null callback, both the result and the cancel are dropped.
            callback?.onActivityResult(ActivityResult(Activity.RESULT_OK, PictureSelector.putIntentResult(result)))
        }

        override fun onCancel() {
            callback?.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        }
    }
}

/** The picture selector's image engine: its grid, folder and preview pictures load through Glide. */
private object GlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The long-image view and the completion callback are not used; the picture always goes into
     * imageView.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) =
        loadImage(context, url, imageView)

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
}

fun createFileChooser(): FileChooser {
    return object : FileChooser {
        /**
         * The context must be an Activity, because it is cast before use. This gallery shows
         * images only and never GIFs, and zooming is turned off.
         */
        override fun chooseFile(context: Context?, maxSelectNum: Int, compress: Boolean, callback: ActivityResultCallback<ActivityResult>?) {
            PictureSelector.create(context as Activity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine)
                    .maxSelectNum(maxSelectNum)
                    .compress(compress)
                    .scaleEnabled(false)
                    .isGif(false)
                    .forResult(pictureResultListener(callback))
        }

        /**
         * Unlike chooseFile, the fragment variant opens the gallery for all media types (ofAll),
         * not only images.
         */
        override fun chooseFileFromFragment(fragment: Fragment?, maxSelectNum: Int, compress: Boolean, callback: ActivityResultCallback<ActivityResult>?) {
            PictureSelector.create(fragment)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine)
                    .maxSelectNum(maxSelectNum)
                    .compress(compress)
                    .scaleEnabled(false)
                    .isGif(false)
                    .forResult(pictureResultListener(callback))
        }

        /**
         * Accepts a MIME type only when PictureMimeType reports it as an image type.
         */
        override fun isAccepted(mimeType: String?): Boolean {
            return PictureMimeType.isHasImage(mimeType)
        }

        /**
         * The returned array has one slot per selected item, in selection order. An empty
         * selection gives an empty array.
         */
        override fun getPaths(context: Context?, data: Intent?): Array<String?> {
            val selectList = PictureSelector.obtainMultipleResult(data)
            val paths = arrayOfNulls<String>(selectList.size)
            for (i in selectList.indices) {
                paths[i] = selectList[i].realPath
            }
            return paths
        }

        override fun getUris(context: Context, data: Intent?): Array<Uri?> {
            val localMedia = PictureSelector.obtainMultipleResult(data)
            val paths = arrayOfNulls<Uri>(localMedia.size)
            for (i in localMedia.indices) {
                // Each selected path is wrapped in a File and turned into a Uri through FileUtils.getFileUri.
                val uri = com.base.common.utils.FileUtils.getFileUri(File(localMedia[i].realPath), context)
                paths[i] = uri
            }
            return paths
        }

        /**
         * Opens the file picker in single-select mode with at most one file. The context must be
         * an Activity, and the outcome reaches the given callback.
         */
        override fun pickImage(context: Context?, callback: ActivityResultCallback<ActivityResult>?) {
            LFilePicker().withActivity(context as Activity?).withTitle("文件选择").withMaxNum(1).withMutilyMode(false).forResult(callback)
        }

        override fun pickImageFromFragment(fragment: Fragment?, callback: ActivityResultCallback<ActivityResult>?) {
            LFilePicker().withSupportFragment(fragment).withTitle("文件选择").withMaxNum(1).withMutilyMode(false).forResult(callback)
        }
    }
}

fun createResourceResolver(): ResourceResolver {
    return object : ResourceResolver {
        /**
         * Looks for a pressed variant beside the given resource. getResourceEntryName throws
         * Resources.NotFoundException for an id that does not exist.
         */
        override fun getPressedResId(context: Context, resId: Int): Int {
            val entryName = context.resources.getResourceEntryName(resId)
            val packageName = context.resources.getResourcePackageName(resId)
            val typeName = context.resources.getResourceTypeName(resId)
            // For a drawable named btn_ok this looks up btn_ok_press of the same type and package.
            // getIdentifier returns 0 when no such resource exists, so resId is returned
            // unchanged.
            val temp = context.resources.getIdentifier("${entryName}_press", typeName, packageName)
            return if (temp > 0) temp else resId
        }

        /**
         * Swaps in a board-themed resource only while the course session's board theme is 1; any
         * other theme returns resId unchanged.
         */
        override fun getBoardResId(context: Context, resId: Int): Int {
            if (PellemexCourseSession.getBoardTheme() == 1) {
                val entryName = context.resources.getResourceEntryName(resId)
                val packageName = context.resources.getResourcePackageName(resId)
                val typeName = context.resources.getResourceTypeName(resId)
                // With theme 1 and entry icon_pen, blackboard_icon_pen is tried first, then
                // black_icon_pen, then the original resId.
                var temp = context.resources.getIdentifier("blackboard_$entryName", typeName, packageName)
                if (temp > 0) {
                    return temp
                }
                temp = context.resources.getIdentifier("black_$entryName", typeName, packageName)
                if (temp > 0) {
                    return temp
                }
            }
            return resId
        }
    }
}

fun createAppInfo(): AppInfo {
    return object : AppInfo {
        override fun getShareDirPath(): String {
            return FileUtils.getShareDirPath()
        }

        override fun getRootPath(): String {
            return FileUtils.getRootDir()
        }
    }
}

fun createFileNameProvider(): FileNameProvider {
    return object : FileNameProvider {
        /**
         * The URL, name and prefix flag go unchanged to FileUtils.buildUniqueFileName, which
         * builds the name.
         */
        override fun buildFileName(realUrl: String, cw_name: String, withPreX: Boolean): String {
            return FileUtils.buildUniqueFileName(realUrl, cw_name, withPreX)
        }
    }
}

fun createHeaderConfig(): HeaderConfig {
    return object : HeaderConfig {
        /**
         * Builds a new map on every call from the current user, build and network state, so no
         * header value is cached between requests.
         */
        override fun getHeaders(): Map<String, String> {
            // The map holds at most twelve entries: ten always written plus the two AccountInfo
            // ones.
            val header: MutableMap<String, String> = HashMap(12)
            val user = ServiceLocator.getService(UserInfoProvider::class.java)
            val userInfo = user.userInfo
            val uid = userInfo.uid.toString()
            val companyId = userInfo.orgId.toString()
            var uid2 = uid
            // When UserLiveData reports the user as not permitted, ci-uid is sent empty. For
            // example, uid 42 is sent as "". ci-orgid and ci-token are still filled in.
            if (!UserLiveData.getInstance().isPermitted()) {
                uid2 = ""
            }
            val token = userInfo.token
            header["ci-uid"] = uid2
            header["ci-token"] = token
            header["ci-orgid"] = companyId
            val appId = AppConfig.api().appId
            header["ci-appid"] = appId
            header["ci-type"] = "5"
            // Passes false as the format flag, the same value the host environment forwards to
            // AppEnvironment.
            val version = ServiceLocator.getHostEnvironment().appVersionName(false)
            header["ci-version"] = version
            header["ci-brand"] = Build.BRAND
            val channel = ServiceLocator.getHostEnvironment().channelId
            header["android-channel"] = channel
            header["ci-sysver"] = "" + Build.VERSION.RELEASE
            header["ci-model"] = Build.MODEL
            val info = ServiceLocator.getService(AccountInfo::class.java)
            // ci-nettype and ci-courseid are added only when an AccountInfo service is found.
            // Otherwise the headers go out without them.
            if (info != null) {
                val netType = info.netType
                val courseId = info.courseId
                header["ci-nettype"] = netType
                header["ci-courseid"] = courseId
            }
            return header
        }
    }
}

/**
 * Top-level accessor used by the logger and other adapters here; it returns the application
 * instance, not an activity.
 */
fun getContext(): Context {
    return getAppInstance()
}

private fun getAppInstance(): Context {
    return YKApplication.getInstance()
}

fun createResultCallback(): ResultCallback {
    return object : ResultCallback {
        /**
         * Submits the cloud upload through ThreadUtils.submit2 and returns before it finishes.
         * Outcomes reach only the given listener.
         */
        override fun handle(path: String, type: Int, listener: UploadCallback): Boolean {
            ThreadUtils.submit2(Runnable { UploadLogManager.getInstance().uploadCloudFile(path, type, listener) })
            // Always returns false, whether or not the upload later succeeds.
            return false
        }
    }
}

fun createCourseSession(): CourseSession {
    return object : CourseSession {
        /**
         * Without a session this returns a new, empty HashMap, so changes made to it are not kept.
         */
        override fun memberMap(): Map<Int, CourseMember> {
            return PellemexCourseSession.getInstance()?.memberMap ?: HashMap()
        }

        /**
         * Without a session each call returns a new SilentLiveData. Observers attached to it never
         * see data from a session created later.
         */
        override fun memberLiveData(): MutableLiveData<CourseMember> {
            return PellemexCourseSession.getInstance()?.memberLiveData ?: SilentLiveData()
        }

        /**
         * Calls getInstance() without a null check, so this is only for when hasSession() is true.
         * onStageMembers and stageCount have the same precondition.
         */
        override fun maxPageIndex(): Int {
            return PellemexCourseSession.getInstance().maxPageIndex
        }

        override fun isCourseWareRunning(): Boolean {
            return PellemexCourseSession.getInstance()?.isCourseWareRunning ?: false
        }

        override fun onPraiseReceived(totalPraise: Int) {
            // The instance is read twice; the ?. on the second read keeps the call harmless if it
            // has become null in between.
            if (PellemexCourseSession.getInstance() != null) {
                PellemexCourseSession.getInstance()?.onPraiseReceived(totalPraise)
            }
        }

        override fun onStageMembers(): List<CourseMember> {
            return PellemexCourseSession.getInstance().headStageUserList
        }

        override fun isMemberStudent(): Boolean {
            return PellemexCourseSession.isMemberStudent()
        }

        override fun setHeadStageItem(stageCount: Int, removeFirst: Boolean) {
            updateHeadStageItem(stageCount, removeFirst)
        }

        /**
         * Helper that setHeadStageItem delegates to. With no session the request is ignored.
         */
        fun updateHeadStageItem(stageCount: Int, removeFirst: Boolean) {
            if (PellemexCourseSession.getInstance() != null) {
                PellemexCourseSession.getInstance()?.setHeadStageItem(stageCount, removeFirst)
            }
        }

        override fun isTeacher(): Boolean {
            return PellemexCourseSession.isTeacher()
        }

        override val isAssistant: Boolean
            get() = PellemexCourseSession.isAssistant()

        override val inviteCode: String
            get() = PellemexCourseSession.getInstance()?.inviteCode ?: ""

        /**
         * Returns 0 as the teacher uid when there is no session.
         */
        override fun getTeacherUid(): Int = PellemexCourseSession.getInstance()?.teacherId ?: 0

        override fun isGroupMode(): Boolean = PellemexCourseSession.getInstance()?.isGroupMode ?: false

        override fun isPageSyncEnabled(): Boolean = PellemexCourseSession.isPageSyncEnabled()

        override fun setCwId(cwId: Int?) {
            PellemexCourseSession.getInstance()?.setCwId(cwId)
        }

        override fun isReady(): Boolean = PellemexCourseSession.getInstance()?.isReady ?: false

        override fun getMaxStageCount(): Int = PellemexCourseSession.getInstance()?.maxStageCount ?: 0

        override fun isStageControlEnabled(): Boolean =
            PellemexCourseSession.getInstance()?.isStageControlEnabled ?: false

        override fun isMediaControlMode(): Boolean = PellemexCourseSession.getInstance()?.isMediaControlMode ?: false

        override fun isRotationActive(): Boolean = PellemexCourseSession.getInstance()?.isRotationActive ?: false

        override fun updateStageState(uid: Int, onStage: Boolean) {
            PellemexCourseSession.getInstance()?.updateStageState(uid, onStage)
        }

        override fun onMemberPraised(uid: Int) {
            PellemexCourseSession.getInstance()?.showPraiseWidth(uid)
        }

        override fun isToolsSelected(): Boolean {
            return PellemexCourseSession.getInstance()?.isToolsSelected ?: false
        }

        override fun closeVideoPlayer(pageStateMsg: CwPageStateMsg.DetailBoard?, roleType: Int) {
            // The !! is evaluated only when a session exists. A null pageStateMsg then throws
            // NullPointerException, and with no session the call is skipped. coursePlayVideo and
            // deleteCoursePage behave the same way.
            PellemexCourseSession.getInstance()?.closeVideoPlayer(pageStateMsg!!, roleType)
        }

        override fun stageCount(): Int {
            return PellemexCourseSession.getInstance().stageCount()
        }

        /**
         * CommonUtils decides the file type. Types 3 and 4 report event 10020 with the user's uid
         * and the file URL before being added. Any other type returns false.
         */
        override fun addFileToCourse(file: CloudDiverFile): Boolean {
            val type = CommonUtils.getFileType(file, getContext())
            // Type 3 files are added as course media.
            if (type == 3) {
                EventTool.obtain().reportEventWithMessage(10020, ServiceLocator.getService(UserInfoProvider::class.java).userInfo.uid, file.fileUrl)
                PellemexCourseSession.getInstance()?.addCourseMedia(file)
                return true
            }
            // Type 4 files are added as a new course page through teacherAddCoursePage.
            if (type == 4) {
                EventTool.obtain().reportEventWithMessage(10020, ServiceLocator.getService(UserInfoProvider::class.java).userInfo.uid, file.fileUrl)
                PellemexCourseSession.getInstance()?.teacherAddCoursePage(file)
                return true
            }

            // Type 5 shows a centred "not supported" toast and still returns false. Other types
            // return false with no message.
            if (type == 5) {
                ToastUtils.showToastResIdWithOffset(getContext(), R.string.str_not_support_file, Gravity.CENTER, 1)
            }
            return false
        }

        override fun courseId(): String {
            // Walks the connected course down to its base info and returns "" if any link in the
            // chain is null.
            return PellemexCourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.courseId ?: ""
        }

        override fun teacherSwitchCoursePage(index: Int) {
            PellemexCourseSession.getInstance()?.teacherSwitchCoursePage(index)
        }

        override fun isCourseTypeThree(): Boolean {
            return PellemexCourseSession.getInstance()?.connectCourse?.courseInfo?.isCourseTypeThree() ?: false
        }

        override fun isReplayMode(): Boolean {
            return PellemexCourseSession.isReplayMode()
        }

        override fun coursePlayVideo(pageStateMsg: CwPageStateMsg.DetailBoard?, roleType: Int) {
            PellemexCourseSession.getInstance()?.coursePlayVideo(pageStateMsg!!, roleType)
        }

        override fun sendMediaStatus(data: CwPageStateMsg.DetailBoard, roleType: Int) {
            PellemexCourseSession.getInstance()?.sendMediaStatus(data, roleType)
        }

        override fun isCourseWareReady(): Boolean {
            return PellemexCourseSession.isCourseWareReady()
        }

        override fun hasSession(): Boolean {
            return PellemexCourseSession.getInstance() != null
        }

        override fun deleteCoursePage(index: Int?) {
            PellemexCourseSession.getInstance()?.teacherDeleteCoursePage(index!!)
        }

        override fun deleteCourseMedia(pageStateMsg: CwPageStateMsg.DetailBoard?, roleType: Int) {
            // Unlike closeVideoPlayer, a null pageStateMsg is passed on as it is, without !!.
            PellemexCourseSession.getInstance()?.deleteCourseMedia(pageStateMsg, roleType)
        }
    }
}

/**
 * Every read and write goes straight to the application's own get/put methods, so keys and
 * defaults are shared with code that calls YKApplication directly.
 */
fun createPreferenceStore(): PreferenceStore {
    return object : PreferenceStore {
        override fun getInt(key: String, defValue: Int): Int {
            return YKApplication.getInstance().getInt(key, defValue)
        }

        override fun getLong(key: String, defValue: Long): Long {
            return YKApplication.getInstance().getLong(key, defValue)
        }

        /**
         * Has no default parameter, so the result can be null when the key is absent.
         */
        override fun getString(key: String): String? {
            return YKApplication.getInstance().getString(key)
        }

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return YKApplication.getInstance().getBoolean(key, defaultValue)
        }

        override fun putInt(key: String, value: Int) {
            YKApplication.getInstance().putInt(key, value)
        }

        override fun putLong(key: String, value: Long) {
            YKApplication.getInstance().putLong(key, value)
        }

        override fun putString(key: String, value: String) {
            YKApplication.getInstance().putString(key, value)
        }

        override fun putBoolean(key: String, value: Boolean) {
            YKApplication.getInstance().putBoolean(key, value)
        }

    }
}

fun createUserInfoProvider(): UserInfoProvider {
    return object : UserInfoProvider {
        override fun getUserInfoLiveData(): LiveData<UserInfo> {
            return UserLiveData.getInstance()
        }

        /**
         * Returns whatever UserLiveData holds right now; after reset() or finish() that is an
         * empty UserInfo.
         */
        override fun getUserInfo(): UserInfo {
            return UserLiveData.getInstance().value
        }
    }
}

/**
 * Each method shows a toast through ToastUtils with the given text or string resource, gravity and
 * duration.
 */
fun createShareLauncher(): ShareLauncher {
    return object : ShareLauncher {
        /**
         * This is the only method whose duration is a Boolean; it is passed unchanged to
         * showToastWithDuration.
         */
        override fun launchPackageWithFlag(context: Context, content: String, gravity: Int, duration: Boolean) {
            ToastUtils.showToastWithDuration(context, content, gravity, duration)
        }

        override fun launchResourceWithOffset(context: Context, text: Int, gravity: Int, duration: Int) {
            ToastUtils.showToastResIdWithOffset(context, text, gravity, duration)
        }

        override fun launchTextRes(context: Context, text: Int, duration: Int) {
            ToastUtils.showToastResIdWithDuration(context, text, duration)
        }

        override fun launchPackageWithExtra(context: Context, message: String, gravity: Int, duration: Int) {
            ToastUtils.showToastTextWithOffset(context, message, gravity, duration)
        }

        override fun launchText(context: Context, message: String, duration: Int) {
            ToastUtils.showToastTextWithDuration(context, message, duration)
        }
    }
}

fun createUrlBuilder(): UrlBuilder {
    return object : UrlBuilder {
        /**
         * The path is passed unchanged to AppEnvironment.buildUrl, which builds the URL.
         */
        override fun buildUrl(path: String): String {
            return AppEnvironment.peekInstance().buildUrl(path)
        }
    }
}

fun createAccountInfo(): AccountInfo {
    return object : AccountInfo {
        /**
         * Returns "" when UserLiveData holds no user, instead of null.
         */
        override fun getToken(): String {
            return UserLiveData.getInstance().value?.token ?: ""
        }

        /**
         * Returns null when no user is held, unlike token and nickname, which fall back to "".
         */
        override fun getUserId(): Int? {
            return UserLiveData.getInstance().value?.uid
        }

        override fun getNickName(): String {
            return UserLiveData.getInstance().value?.nickName ?: ""
        }

        /**
         * Looks up the current network type with NetworkUtil and returns the string form of its
         * NetTypeNames name.
         */
        override fun getNetType(): String {
            return NetTypeNames.nameOf(NetworkUtil.currentType(getContext())).toString()
        }

        /**
         * Declared as nullable, but it always returns a number: 0 when there is no session or
         * room.
         */
        override fun getRoomId(): Int? {
            return roomIdOrZero()
        }

        /**
         * Starts from 0 and keeps it whenever the session or any link down to the base info is
         * null.
         */
        fun roomIdOrZero(): Int {
            var roomId = 0
            if (PellemexCourseSession.getInstance() != null) {
                roomId = PellemexCourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.roomId ?: 0
            }
            return roomId
        }

        /**
         * Reads the same chain as CourseSession.courseId(), so both give the same id, or "" with
         * no session.
         */
        override fun getCourseId(): String {
            return PellemexCourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.courseId ?: ""
        }
    }
}
