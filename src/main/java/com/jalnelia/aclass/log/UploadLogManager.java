/*
 * Manages log and file uploads through an upload SDK client created once per process and reached
 * through getInstance. The constructor creates the local directories, starts the SDK on the app
 * data directory and registers one progress handler. Each upload method scans a directory or takes
 * one path, checks the user's permission flag, and passes the uid, token, device fields and a
 * fixed or parsed lesson id to the client. Files judged too old by the cutoff checks are copied
 * into the cache directory and deleted, and are not uploaded. The progress handler uses the shared
 * path-to-callback map to report picture and cloud-disk uploads, and it moves finished course and
 * other log files into the cache directory.
 */
package com.jalnelia.aclass.log;

import android.content.Context;
import android.os.Build;

import com.base.common.AbstractProgressListener;
import com.base.common.UploadCallback;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.CourseInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.http.ServerUrls;
import com.jalnelia.aclass.utils.DeviceUtils;
import com.jalnelia.aclass.utils.FileUtils;
import com.drariza.rtc.pellemex.RecorderLog;
import com.jalnelia.upload.Upload;
import com.jalnelia.upload.control.UploadImpl;
import com.jalnelia.upload.model.Config;
import com.jalnelia.upload.model.FetchResponse;
import com.jalnelia.upload.model.FileKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lazy singleton whose upload client, progress handler and callback map live as long as the
 * process, because the instance is never replaced once it is created.
 */
public class UploadLogManager {
    /**
     * Assigned in the constructor whatever the SDK init returns, so it is non-null for every
     * instance that getInstance hands out.
     */
    private Upload uploader;
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built instance.
     */
    private static volatile UploadLogManager instance;
    /**
     * Each directory is created only when it is missing, so later scans and copies into these
     * paths find a parent folder. If the SDK init fails, only a log line is written and no
     * progress handler is registered.
     */
    private UploadLogManager(Context context){
        Config config = ServerUrls.getUploadConfig();
        uploader = new UploadImpl(context.getApplicationContext());
        File dir = new File(FileUtils.getAppDataDir());
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir = new File(FileUtils.getExternalCacheDir());
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir = new File(FileUtils.getPdfDir());
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir = new File(FileUtils.getDataCacheDir());
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir = new File(FileUtils.getCacheDir());
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir = new File(FileUtils.getAppVersionName());
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The SDK gets the app data directory, which is the same directory that listLogFiles scans
        // for normal logs.
        boolean initRet = uploader.initUploadSdk(new File(FileUtils.getAppDataDir()),config);

        if(!initRet){
            RecorderLog.logInfo("UploadLog","init upload sdk failed.");
        } else {
            // Called by the SDK with a path and a status; the code treats a status of 100 as a
            // finished upload.
            uploader.registerProgress(new Upload.Callback() {
                @Override
                public void reportProgress(String path, int status) {
                    RecorderLog.logInfo("UploadLog",String.format(Locale.US,"[%s] current upload ratio: %d", path, status));
                    File file = new File(path);
                    // Reports for a file that no longer exists are ignored, so a file already
                    // moved away is not copied or signalled a second time.
                    if (!file.exists()){
                        return;
                    }
                    UploadCallback progressListener = callbacks.get(path);
                    // A listener of this subtype gets every progress report and then returns
                    // early, so it never reaches the status-100 branch below and its file is never
                    // moved or deleted.
                    if(progressListener != null && progressListener instanceof AbstractProgressListener) {
                        ((AbstractProgressListener)progressListener).onProgress(path,status);
                        return;
                    }
                    if (status == 100) {
                        // A finished upload under the image cache directory only fires onSuccess.
                        // The map entry stays in place until clearCallbacks runs.
                        if (path.startsWith(FileUtils.getImageCacheDir())) {
                            RecorderLog.logDebug("UploadLog", "upload success, path is " + path);
                            UploadCallback iv = callbacks.get(path);
                            if (iv != null) {
                                iv.onSuccess(path);
                            }
                            return;
                        }
                        String fileName = file.getName();
                        if (fileName.startsWith("course_")) {
                            RecorderLog.logInfo("UploadLog", "upload success fileName :" + fileName);
                            // The name is cut at the first '.' and then split on '_'. For example,
                            // "course_20211105_0.txt" gives ["course", "20211105", "0"].
                            String[] courseInfo = fileName.split("\\.")[0]
                                    .split("_");
                            if (courseInfo.length != 3) {
                                return;
                            }
                            // A course log whose third field is "0" is left where it is after
                            // upload. Every other finished course log, for example one ending
                            // "_1", is moved into the cache directory.
                            if (courseInfo[2].equals("0")) {
                                return;
                            }
                            FileUtils.copyFile(file, new File(FileUtils.getCacheDir() + file.getName()));
                            file.delete();
                        }else {
                            // A finished file that is not a course log and not in the image cache,
                            // such as a crash or report log, is also copied into the cache
                            // directory and removed from its source folder.
                            FileUtils.copyFile(file, new File(FileUtils.getCacheDir() + file.getName()));
                            file.delete();
                        }
                    }
                }
            });
        }
    }
    /**
     * Double-checked locking: the fast path skips the lock once the instance exists, and the
     * second null check inside the lock stops two threads from both building it.
     */
    public static UploadLogManager getInstance(){
        if (instance != null){
            return instance;
        }
        synchronized (UploadLogManager.class){
            if (instance == null){
                instance = new UploadLogManager(DeviceUtils.getAppContext());
            }
        }
        return instance;
    }
    /**
     * Returns null until getInstance has run at least once, and it never creates the instance.
     */
    public static UploadLogManager peekInstance(){
        return instance;
    }
    //不相等 true
    private boolean isCourseIdAbsent(String courseid,List<CourseInfo> courseInfoList){
        if (null != courseInfoList && !courseInfoList.isEmpty()) {
            for (int i = 0; i < courseInfoList.size(); i++) {
                String courseId = courseInfoList.get(i).getCourseBaseInfo().getCourseId();
                if (courseId.equals(courseid)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 上传文件
     * @param filePath 文件路径
     * @param fileKey 文件名
     * @param lessonId 课程id
     * @return true 上传成功, false 上传失败
     */
    private boolean uploadFile(String filePath,String fileKey,String lessonId,boolean isCrash){
        // Returns true only when the client accepts the upload with return code 0. Completion is
        // reported later through the progress handler.
        if (null == uploader){
            return false;
        }
        // The remote name is the part after the last '/'. For example, "/a/b/course_1_1.txt"
        // becomes "course_1_1.txt".
        String sFilePath = filePath.substring(filePath.lastIndexOf('/') + 1);
        String s_cloud_uid = String.valueOf(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid());
        String s_cloud_token = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken();
        String uid = s_cloud_uid;
        String token = s_cloud_token;
        boolean uploadFailed = false;
        // Without permission every upload fails, except the two fixed lesson ids used by the crash
        // and report uploads. Those are sent with fixed uid and token strings, so the "7777777777"
        // and "0000000000" uploads still need permission.
        if (!UserLiveData.Companion.getInstance().isPermitted()){
            uploadFailed = true;
            if (lessonId.equals("8888888888") || lessonId.equals("9999999999")){
                uid = "123456";
                token = "123456";
                uploadFailed = false;
            }
        }
        if (uploadFailed){
            return false;
        }
        String channel = DeviceUtils.getChannel(DeviceUtils.getAppContext());
        // The uid, lesson id, file name, token, a time value built from the current time in
        // seconds, OS release, a fixed version string, brand#model and channel are passed in this
        // order.
        int ret = uploader.uploadLogFile(filePath,
                                            uid,
                                            lessonId,
                                            sFilePath,
                                            token,
                                            Integer.toString(Math.round(System.currentTimeMillis() / 1000)),
                                            Build.VERSION.RELEASE,
                                            "1.1.0.0",
                                            Build.BRAND  + "#" + Build.MODEL,
                                            channel);
        if(ret == 0) {
            RecorderLog.logInfo("UploadLog",
                    String.format(Locale.US,"upload succ, path=%s courseid=%s",filePath,lessonId));
        }else{
            RecorderLog.logInfo("UploadLog",
                    String.format(Locale.US,"upload failed, path=%s courseid=%s",filePath,lessonId));
            return false;
        }
        return true;
    }
    /**
     * Returns null when the user lacks permission or when the fetch gives no file metadata.
     * Otherwise it returns the URL of the first entry.
     */
    public String getFileUrl(String filePath){

        String uid = String.valueOf(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid());
        if (!UserLiveData.Companion.getInstance().isPermitted()){
            return null;
        }

        // The key is the file name only, so two files with the same name in different folders
        // share a key.
        String s_fileKey = filePath.substring(filePath.lastIndexOf("/") + 1);
        String fileKey = toUtf8(s_fileKey);
        FileKey key = new FileKey();
        key.uid = uid;
        key.filekey = fileKey.replaceAll("/","_");
        FetchResponse ss = uploader.fetchFile(key);
        // The null and size checks guard against a missing response or an empty metadata list
        // before element 0 is read.
        if (ss != null && ss.getFilemetas() != null && ss.getFilemetas().size() > 0){
            String fileUrl = ss.getFilemetas().get(0).getFileurl();
            RecorderLog.logDebug("Upload_Log","fetchFile url is " + fileUrl);
            return fileUrl;
        }
        return null;
    }
    private String toUtf8(String str){
        return new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
    /**
     * Empties the path-to-callback map that uploadPicture and uploadCloudDiskFile fill. Entries
     * are removed elsewhere only when the client rejects an upload, so this is the way to drop
     * callbacks for finished ones.
     */
    public void clearCallbacks(){
        callbacks.clear();
    }
    //截图上传
    private HashMap<String, UploadCallback> callbacks = new HashMap<>();
    /**
     * Takes the first eight characters as yyyyMMdd and returns true only for dates strictly after
     * 20211029. A shorter string is read whole. A date that cannot be parsed returns false.
     * SimpleDateFormat is lenient by default, so a value such as "20211345" rolls over into a later
     * valid date.
     */
    public boolean isAfterCutoffDate(String date) {
        // A new formatter is made on each call, so concurrent callers do not share one parser.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
        String str = date.substring(0, Math.min(8, date.length()));
        try {
            Date cutDate = simpleDateFormat.parse("20211029");
            Date crateDate = simpleDateFormat.parse(str);
            if (crateDate.after(cutDate)){
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean isCrashLogAfterCutoff(String name) {

        // Only the name before the first '.' is split on '-'. It must give exactly eight fields,
        // and the last one is read as a number and compared with the fixed constant below.
        String da = name.split("\\.")[0];
        String[] courseInfo = da.split("-");
        if (courseInfo.length != 8){
            return false;
        }
        long cutDate = 1635477147044L;
        String str = courseInfo[courseInfo.length-1];
        try {
            // A last field that is not a number throws, is caught here, and the method returns
            // false, so callers treat such a file as old.
            Long crateDate = Long.valueOf(str);
            if (crateDate > cutDate){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    //课程重命名
    public void renameCourseLogs(List<CourseInfo> courseInfoList) {
        // Renames course logs whose third name field is "0" and whose course id is absent from the
        // given list to "course_<id>_1.txt", then queues an upload of the renamed file on a
        // background thread.
        File file = new File(FileUtils.getExternalCacheDir());
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            final File checkFile = files[i];
            // For example, "course_42_0.txt" gives the fields course, 42 and 0, and it qualifies
            // when no CourseInfo has id 42.
            String[] courseInfo = checkFile.getName().split("\\.")[0]
                    .split("_");
            if (courseInfo.length != 3) {
                // A file that does not fit (wrong field count, third field not "0", or a course
                // still in the list) is skipped, and the scan goes on with later files.
                continue;
            }
            if (!courseInfo[2].equals("0")) {
                continue;
            }
            //截取课程id
            boolean needEdit = isCourseIdAbsent(courseInfo[1], courseInfoList);
            RecorderLog.logInfo("UploadLog",
                    "reNameCourseLogName needEdit:" + needEdit + " name:" + checkFile.getName());
            if (!needEdit){
                continue;
            }

            // The directory string is joined directly to the new name with no separator added
            // here. The upload is queued whatever renameTo returns, and uploadCourseLog returns
            // quietly if the renamed file does not exist.
            final File renamed = new File(FileUtils.getExternalCacheDir()+ "course_" + courseInfo[1] + "_1.txt");
            boolean ret = checkFile.renameTo(renamed);
            RecorderLog.logInfo("UploadLog",
                    "reNameCourseLogName ret:" + ret + " name:" + renamed.getName());

            ThreadUtils.submit2(new Runnable() {
                @Override
                public void run() {
                    // peekInstance is used so that this task never creates the singleton, and it
                    // does nothing if no instance exists.
                    UploadLogManager instance = UploadLogManager.peekInstance();
                    if (instance == null) {
                        return;
                    }
                    //使用重命名的文件名去上传
                    instance.uploadCourseLog(renamed.getName());
                }
            });
        }
    }
    //课程日志上传
    public void uploadCourseLogs() {
        File dir = new File(FileUtils.getExternalCacheDir());
        File[] files = dir.listFiles();
        if (files == null){
            return;
        }
        for (int i = 0;i < files.length;i++) {
            File checkFile = files[i];
            // The name is split on '_' without first removing the extension, so "course_42_1.txt"
            // gives three fields and passes. uploadCourseLog then parses the name again on its
            // own.
            String[] courseInfo = checkFile.getName().split("\\_");
            if (courseInfo.length != 3){
                continue;
            }
            uploadCourseLog(checkFile.getName());
        }
    }
    /**
     * The callback is put in the map before the upload starts, so progress reports that come back
     * at once can find it. It is removed again only if the client returns a non-zero code.
     */
    public boolean uploadPicture(String filePath,String fileKey,UploadCallback l){
        if (null == uploader){
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()){
            return false;
        }
        String s_cloud_uid = String.valueOf(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid());
        String channel = DeviceUtils.getChannel(DeviceUtils.getAppContext());
        if (!UserLiveData.Companion.getInstance().isPermitted()){
            return false;
        }
        String sFilePath = file.getName();
        String s_cloud_token = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken();
        callbacks.put(filePath,l);
        int ret = uploader.uploadTakePicturesFile(filePath,
                        s_cloud_uid,
                        sFilePath,
                        s_cloud_token,
                        sFilePath,
                        String.valueOf(file.length()),
                        channel);
        if(ret == 0)
        {
            RecorderLog.logInfo("UploadLog",
                    String.format(Locale.US,"upload succ, path=%s courseid=%s",filePath,fileKey));
        }else {
            callbacks.remove(filePath);
            RecorderLog.logInfo("UploadLog",
                    String.format(Locale.US,"upload failed, path=%s courseid=%s",filePath,fileKey));
            return false;
        }
        return true;
    }
    /**
     * Converts the int lesson id to its decimal string and hands off to uploadCloudDiskFile.
     */
    public boolean uploadCloudFile(String filePath,int lessonid,UploadCallback l){
        String tmp = String.valueOf(lessonid);
        return uploadCloudDiskFile(filePath,tmp,l);
    }
    public boolean uploadCloudDiskFile(String filePath,String lessonid,UploadCallback l){
        if (null == uploader){
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()){
            return false;
        }
        String s_cloud_uid = String.valueOf(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid());
        if (!UserLiveData.Companion.getInstance().isPermitted()){
            return false;
        }
        String sFilePath = file.getName();
        String s_cloud_token = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken();
        callbacks.put(filePath,l);
        String channel = DeviceUtils.getChannel(DeviceUtils.getAppContext());
        // The remote key puts the lesson id in front of the file name. For example, lesson "42"
        // and "notes.pdf" give "42_notes.pdf", and the file size goes as a decimal string.
        int ret = uploader.uploadCloudDiskFile(filePath,
                s_cloud_uid,
                lessonid + "_" + sFilePath,
                s_cloud_token,
                sFilePath,
                String.valueOf(file.length()),
                lessonid,
                channel);
        if(ret == 0)
        {
            RecorderLog.logInfo("UploadLog",
                    String.format(Locale.US,"upload succ, path=%s",filePath));
            ServiceLocator.getLogger().logDebug("UploadProgressDialog",
                    String.format(Locale.US,"upload succ, path=%s",filePath));
        }else {
            callbacks.remove(filePath);
            RecorderLog.logInfo("UploadLog",
                    String.format(Locale.US,"upload failed, path=%s",filePath));
            ServiceLocator.getLogger().logDebug("UploadProgressDialog",
                    String.format(Locale.US,"upload failed, path=%s",filePath));
            return false;
        }
        return true;
    }

    /**
     * 课程日志上传
     * @param courseName 课程日志文件名
     */
    public void uploadCourseLog(String courseName){
        // Only names with three '_'-separated fields before the first '.' are handled. The second
        // field is used both as the lesson id for the upload and as the date string for the cutoff
        // check.
        File file = new File(FileUtils.getExternalCacheDir() + courseName);
        if(!file.exists()) {
            return;
        }
        String[] courseInfo = courseName.split("\\.")[0]
                .split("_");
        if (courseInfo.length != 3){
            return;
        }
        // For example, field "20211105" is after the cutoff and is uploaded, while "20211001" is
        // not, so that file is copied into the cache directory and deleted without upload.
        if (!isAfterCutoffDate(courseInfo[1])){
            FileUtils.copyFile(file,new File(FileUtils.getCacheDir(),file.getName()));
            file.delete();
            RecorderLog.logInfo("UploadLog","uploadCourseLog: " + courseName + "crate time before 2021 11 01 ,delete file");
            return;
        }
        // The isCrash flag and the built file key are passed along, but uploadFile always sends
        // the last path segment as the file name.
        uploadFile(file.getPath(),courseInfo[0] + "_" + courseInfo[1] + ".txt",courseInfo[1],false);
    }

    /**
     * crash
     */
    public void uploadCrashLogs(){
        // A missing directory is created and the method returns, since a new directory holds
        // nothing to upload.
        File dir = new File(FileUtils.getPdfDir());
        if(!dir.exists()){
            dir.mkdirs();
            return;
        }
        File[] files = dir.listFiles();
        if(files == null){
            return;
        }
        if (files.length == 0){
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File checkFile = files[i];
            String filePath = checkFile.getPath();
            // Files that fail the cutoff check are moved into the cache directory. All others are
            // uploaded under the lesson id that uploadFile lets through without permission.
            if (!isCrashLogAfterCutoff(filePath.substring(filePath.lastIndexOf('/') + 1))){
                FileUtils.copyFile(checkFile,new File(FileUtils.getCacheDir(),checkFile.getName()));
                checkFile.delete();
                RecorderLog.logInfo("UploadLog","uploadCrashLog: " + checkFile.getName() + "crate time before 2021 11 01 ,delete file");
            } else {
                uploadFile(filePath, filePath.substring(filePath.lastIndexOf('/') + 1), "8888888888", true);
            }
        }
    }

    /**
     * 上报
     */
    public void uploadReportLogs(){
        // Every file in the directory is uploaded as it stands, with no name or date filter, under
        // the second lesson id that skips the permission check.
        File dir = new File(FileUtils.getDataCacheDir());
        if(!dir.exists()){
            dir.mkdirs();
            return;
        }
        File[] files = dir.listFiles();
        if(files == null){
            return;
        }
        if (files.length == 0){
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File checkFile = files[i];
            String filePath = checkFile.getPath();
            uploadFile(filePath, filePath.substring(filePath.lastIndexOf('/') + 1), "9999999999", true);
        }
    }

    /**
     * 普通日志
     * 上传最新的日志并记录上传时间
     */
    public void uploadLatestNormalLog(){
        // listLogFiles sorts oldest first, so the last element is the most recently modified log.
        List<File> fileList = listLogFiles();
        if (fileList == null){
            return;
        }
        if (fileList.size() <= 0) {
            return;
        }
        File latestLogFile = fileList.get(fileList.size() - 1);
        // The log is copied into the directory from getAppVersionName, which the constructor
        // created, and the copy is uploaded. The stored time is written whether or not the upload
        // is accepted.
        String filePath = FileUtils.getAppVersionName() + latestLogFile.getName();
        FileUtils.copyFile(latestLogFile,new File(filePath));

        uploadFile(filePath, filePath.substring(filePath.lastIndexOf('/') + 1),"0000000000", false);
        YKApplication.getInstance().putLong("lastNormalLogTime",System.currentTimeMillis());
    }
    public void uploadNormalLogs(){
        List<File> files = listLogFiles();
        if (files == null){
            return;
        }
        // Needs at least two logs, because the loop stops before the last one and so always skips
        // the newest log.
        if (files.size() <=1) {
            return;
        }
        for (int i = 0; i < files.size()-1; i++) {
            if (!files.get(i).getName().startsWith("pellemex_log-")) {
                continue;
            }
            String filePath = files.get(i).getPath();
            // Logs that isRecentLogFile rejects are moved into the cache directory and deleted.
            // The rest are uploaded, and since they are not deleted here they are uploaded again
            // on every call.
            if (!isRecentLogFile(files.get(i))){
                FileUtils.copyFile(files.get(i),new File(FileUtils.getCacheDir(),files.get(i).getName()));
                files.get(i).delete();
                RecorderLog.logInfo("UploadLog","uploadNormalLog: " + files.get(i).getName() + "crate time before 2021 11 01 ,delete file");
            } else {
                uploadFile(filePath, filePath.substring(filePath.lastIndexOf('/') + 1), "0000000000", false);
            }
        }
    }
    /**
     * Returns null if the directory was missing (it is created) or could not be listed. Otherwise
     * returns only the "pellemex_log-" files, oldest first.
     */
    private List<File> listLogFiles() {
        File dir = new File(FileUtils.getAppDataDir());
        if(!dir.exists()){
            dir.mkdirs();
            return null;
        }
        File[] files = dir.listFiles();
        if(files == null){
            return null;
        }
        // Compares by the sign of the difference instead of casting the long difference to int,
        // which could overflow and flip the order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if(diff > 0)
                    return 1;
                else if(diff == 0)
                    return 0;
                else
                    return -1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }

        });
        // The filter runs after sorting, so the list keeps the oldest-first order.
        List<File> logFiles = new ArrayList<>();
        for (int i = 0; i < files.length ; i++) {
            File file = files[i];
            if (file.getName().startsWith("pellemex_log-")){
                logFiles.add(file);
            }
        }
        return logFiles;
    }
    /**
     * Returns false for any name that LogFile.isLogFileName rejects. Otherwise the result depends
     * only on the year and month fields of the parsed LogFile.
     */
    private boolean isRecentLogFile(File file) {
        if (LogFile.isLogFileName(file.getName())){
            LogFile logFile = new LogFile(file);
            if (logFile.year > 2021) return true;
            if (logFile.year == 2021 && logFile.month > 1029) return true;
        }
        return false;
    }

    /**
     * Scans the directory from getCrashLogDir, creating it and returning if it is missing. Every
     * file found is uploaded under lesson id "7777777777", which still needs the user's permission
     * in uploadFile.
     */
    public void uploadOtherLogs() {
        File dir = new File(FileUtils.getCrashLogDir());
        if(!dir.exists()){
            dir.mkdirs();
            return;
        }
        File[] files = dir.listFiles();
        if(files == null){
            return;
        }
        if (files.length == 0){
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File checkFile = files[i];
            String filePath = checkFile.getPath();
            uploadFile(filePath, filePath.substring(filePath.lastIndexOf('/') + 1), "7777777777", true);
        }
    }
}
