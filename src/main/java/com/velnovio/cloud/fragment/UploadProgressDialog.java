/*
 * Uploads a list of file paths one at a time into a parent directory while showing progress and a
 * final result. create sets the paths, directory and callback, shows the dialog and calls
 * startUpload. From there uploadNext walks the shared taskIndex, doUpload checks each file and
 * asks the view model for upload info, and the returned ResultBuilder's handlers move on to the
 * next file. The result consumer hears true or false per file, and the closing success or failure
 * screen reflects only the last step before the list ran out.
 */
package com.velnovio.cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.base.common.AbstractProgressListener;
import com.base.common.ResultCallback;
import com.velnovio.base.extensions.DialogExtensions;
import com.velnovio.cloud.CloudDrawables;
import com.velnovio.cloud.CloudIds;
import com.velnovio.cloud.CloudLayouts;
import com.velnovio.cloud.CloudStrings;
import com.velnovio.cloud.CloudStyles;
import com.velnovio.cloud.viewmodel.CloudViewModel;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.upload.util.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class UploadProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView iconView;
    private TextView messageText;
    private View contentView;
    private CloudViewModel viewModel = null;
    private CloudDiverFile parentDir;

    private boolean centerOnShow = true;
    private Consumer<Boolean> resultCallback;
    private String[] filePaths;
    /**
     * Shared threshold: the count text shows the current file's number only when more paths than
     * this were given.
     */
    public static int multiFileCount= 1;
    /**
     * Index into filePaths of the file being uploaded; startUpload sets it to -1 so the first
     * uploadNext moves it to 0.
     */
    int taskIndex = 0;

    private TextView countText;

    private Context context;

    public UploadProgressDialog(Context context) {
        super(context, CloudStyles.uploadDialogStyle);
        this.context = context;
        initViews();
    }

    /**
     * The paths, directory and callback must be set before startUpload, because uploadNext reads
     * filePaths and doUpload reads the directory id.
     */
    public static UploadProgressDialog create(Context context, CloudDiverFile parentDir, Consumer<Boolean> s, String... params) {
        ServiceLocator.getLogger().logError("UploadProgressDialog","parentDir: " + parentDir + " args:" + params.toString());
        UploadProgressDialog dialog = new UploadProgressDialog(context);
        dialog.setFilePaths(params);
        dialog.setParentDir(parentDir);
        dialog.setResultCallback(s);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        dialog.startUpload();  //开始上传

        return dialog;
    }



    com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * The view change is posted to the main thread so failure can be reported from any thread; the
     * dismissal is scheduled separately, with a delay.
     */
    private void showFailure(String message){
        AndroidSchedulers.mainThread().scheduleDirect(() -> showStatus(message));
        dismissDelayed();
    }

    private void showSuccess(){
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                findViewById(CloudIds.progressGroup).setVisibility(View.GONE);
                findViewById(CloudIds.resultGroup).setVisibility(View.VISIBLE);
                messageText.setText(CloudStrings.uploadSuccess);
                iconView.setImageResource(CloudDrawables.uploadSuccessIcon);
            }
        });
        dismissDelayed();
    }

    private void startUpload(){
        // With no paths, uploadNext finds index 0 already past the end and shows failure with the
        // default message.
        taskIndex = -1;
        uploadNext(false,"");

    }
    private void updateProgress(float progress){

        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int)progress);
                // A value such as 42.5 sets the bar to 42 and the text to 42.5%.
                progressText.setText((progress + "%"));
            }
        });
    }
    /**
     * The consumer's accept may throw, so the exception is printed rather than breaking the upload
     * chain.
     */
    private void notifyFailed(){
        if(resultCallback !=null){
            try {
                resultCallback.accept(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void notifySucceeded(){
        if(resultCallback !=null){
            try {
                resultCallback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Closes the dialog three seconds later on the main thread, and only if it is still showing,
     * so the result stays visible briefly.
     */
    private void dismissDelayed(){

        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.getLogger().logError("UploadProgressDialog","isShowing():" + isShowing());
                if(isShowing()){
                    dismiss();
                }

            }
        },3000L, TimeUnit.MILLISECONDS);
    }
    private void showStatus(String message){
        findViewById(CloudIds.progressGroup).setVisibility(View.GONE);
        findViewById(CloudIds.resultGroup).setVisibility(View.VISIBLE);
        // An empty message falls back to the generic upload-failed text.
        if(TextUtils.isEmpty(message)){

            messageText.setText(CloudStrings.uploadFailed);
        }else {
            messageText.setText(message);
        }
        iconView.setImageResource(CloudDrawables.uploadFailedIcon);
    }

    /**
     * Reports success for the current file and moves on with lastSucc set to true.
     */
    private Unit finishTask(Object o) {
        notifySucceeded();
        uploadNext(true,"");
        return null;
    }

    private Boolean onUploadResult(File file, Integer type, String result, Throwable throwable){
        // Type 24 hands the file to the registered ResultCallback service for the actual transfer;
        // any other type counts as a failure and skips to the next file, with result as its
        // message.
        if(type == 24){
            if(filePaths.length>multiFileCount){
                // For example, with three paths while the second is running, taskIndex is 1 and
                // the text shows 2.
                countText.setText(getContext().getResources().getString(CloudStrings.uploadingIndex,taskIndex + 1+""));
            }else {
                countText.setText(getContext().getResources().getString(CloudStrings.uploading));
            }
            if(ServiceLocator.getService(ResultCallback.class)!=null){
                ServiceLocator.getService(ResultCallback.class).handle(file.getPath(), getParentDirId(), new AbstractProgressListener(){
                    @Override
                    public void onProgress(String filePath, float ratio) {
                        ServiceLocator.getLogger().logDebug("UploadProgressDialog", "filePath: " + filePath + "ratio:" + ratio);
                        // A ratio of -999 reports failure and closes the dialog without reaching
                        // later files; other negative ratios are ignored, and exactly 100 counts
                        // as success and moves on.
                        if(ratio == -999.0f){
                            notifyFailed();
                            showFailure(result);
                            return;
                        }
                        if(ratio < 0){
                            return;
                        }
                        updateProgress(ratio);
                        if(ratio == 100f){
                            notifySucceeded();
                            uploadNext(true,result);
                        }
                    }
                });
            }

        }else {
            notifyFailed();
            uploadNext(false,result);
        }
        return true;
    }

    /**
     * Wires the builder from the view model: success goes through UploadCompleteCallback to
     * finishTask, and failure or error goes to onUploadResult with this file.
     */
    private Unit uploadFile(File file, ResultBuilder b) {
        //处理上传的文件
        b.setOnSuccess(new UploadCompleteCallback(this));
        b.setOnFailedOrError((Function3<Integer, String, Throwable, Boolean>) (type, result, throwable) -> onUploadResult(file, type, result, throwable));
        return null;
    }

    /**
     * lastSucc describes only the file just handled; with three paths where the first two fail and
     * the third succeeds, the end screen shows success.
     */
    private void uploadNext(boolean lastSucc,String result){

        taskIndex+=1;
        ServiceLocator.getLogger().logError("UploadProgressDialog","taskIndex:" + taskIndex +"params.length:" + filePaths.length);
        if(taskIndex>=filePaths.length){
            ServiceLocator.getLogger().logError("UploadProgressDialog","dialog_dismiss");
            if(lastSucc){
                showSuccess();
            }else {
                showFailure(result);
            }
            return;
        }
        File file = new File(filePaths[taskIndex]);
        // A missing path is skipped with lastSucc false and without calling the consumer.
        if(!file.exists()){
            //先不管，直接向下;
            uploadNext(false,result);
            return;
        }
        doUpload(file);

    }


    private void setFilePaths(String[] filePaths){
        this.filePaths = filePaths;
    }

    void doUpload(File file) {
        if(!file.exists()){
            //文件不存在，直接掠过
            ServiceLocator.getShareLauncher().launchText(getContext(),file.getPath()+ " not exists",0);
            uploadNext(false,"");
            return;
        }
        // An empty file, or a name over 100 characters, shows a message and dismisses the dialog,
        // so the remaining paths stop without calling the consumer.
        if(file.length() == 0){
           ServiceLocator.getShareLauncher().launchText(getContext(),context.getString(CloudStrings.fileEmpty),0);

            dismiss();
            return;
        }
        if(file.getName().length() > 100){
            ServiceLocator.getShareLauncher().launchText(getContext(),context.getString(CloudStrings.fileNameTooLong),0);
            dismiss();
            return;
        }
        ServiceLocator.getLogger().logError("UploadProgressDialog","parentDir: " + getParentDirId());
        // Sends the directory id, name, MD5 of the contents and size; the view model's answer
        // comes back through UploadResultCallback into onFileUploaded.
        viewModel.getUploadFileInfo(getParentDirId(), file.getName(), MD5.md5File(file.getPath()), file.length(), new UploadResultCallback(this,file));
    }

    public int getParentDirId() {
        return parentDir.getDirId();
    }

    public void initViews() {
        contentView = LayoutInflater.from(context).inflate(CloudLayouts.dialogUploadProgress, null);
        progressBar = contentView.findViewById(CloudIds.progressBar);
        progressText = contentView.findViewById(CloudIds.progressText);
        countText = contentView.findViewById(CloudIds.countText);
        messageText = contentView.findViewById(CloudIds.messageText);
        iconView = contentView.findViewById(CloudIds.resultIcon);
        setContentView(contentView);
        // The context must be an AppCompatActivity, and the view model comes from that activity's
        // store, so it is shared with other users in the same activity.
        viewModel =new ViewModelProvider((androidx.appcompat.app.AppCompatActivity) context).get(CloudViewModel.class);

    }


    @Override
    public void show() {
        //显示期间先设为不可获取焦点，显示后再恢复
        getWindow().setFlags(8, 8);
        //activity 正在结束时，不展示dialog
        Context c = context;
        // When the activity is finishing, the method returns before super.show, so nothing
        // appears.
        if(c!=null && c instanceof Activity){
            Activity a = (Activity) c;
            if(a.isFinishing()){
                return;
            }
        }
        super.show();
        // centerOnShow starts true and nothing here changes it, so the dialog is centred each time
        // it is shown.
        if(centerOnShow){
            DialogExtensions.centerOnShow(this);
        }
        getWindow().clearFlags(8);

    }

    public void setResultCallback(Consumer callback){
        this.resultCallback  = callback;
    }

    public void setParentDir(CloudDiverFile parentDir) {
        this.parentDir = parentDir;
    }

    /**
     * Entry points for the Kotlin adapter classes, which call back into the private upload steps.
     */
    public Unit onUploadComplete(Object o) {
        finishTask(o);
        return null;
    }

    public Unit onFileUploaded(File file, ResultBuilder builder) {
        uploadFile(file, builder);
        return null;
    }

}
