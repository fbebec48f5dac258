/*
 * Lets the user enter a six-character invite code and joins the matching room through the
 * CourseViewModel once the code is complete. The connect-room result is observed once from
 * initView; bindResult sends successes to an InviteCodeCourseCallback holding this fragment and
 * failures to onInviteFailed, which records a tracking event and shows the message. On success,
 * enterClassroom opens a per-room log when a log writer exists, blocks entry and offers to clear
 * the cache when storage capacity is below 300, and otherwise routes to the classroom screen,
 * tracking the arrival.
 */
package com.jalnelia.aclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.fragment.BaseFragment;
import com.base.utils.ItemClickListener;
import com.base.view.MessageDialog;
import com.base.view.VerificationCodeView;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.extensions.EventTrackingKt;
import com.jalnelia.aclass.log.LogFileWriter;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.PxxAppCacheManager;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.drariza.rtc.pellemex.RecorderLog;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public class InviteCodeFragment extends BaseFragment {
    private CourseViewModel viewModel;
    private Context context;
    private TextView tipsView;
    VerificationCodeView codeInput;
    View rootView;

    public static InviteCodeFragment newInstance(Bundle args) {
        InviteCodeFragment fragment = new InviteCodeFragment();

        if (args != null) {
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void showKeyboard() {
        // Requests the soft keyboard for the inner edit text 200 ms later rather than immediately.
        codeInput.postDelayed(() -> {
            focusInput();
        }, 200);
    }

    private void focusInput() {
        showSoftInput(codeInput.getEditText());
    }


    @Override
    public View createView() {
        // The view and code input are inflated only once; later calls return the same root.
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.invite_code_layout, null);
            codeInput = rootView.findViewById(R.id.et_input);
        }
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);
        context = getActivity();
        tipsView = view.findViewById(R.id.tips);

        setTitle(getResources().getString(R.string.str_join_class_by_invite_code));

        codeInput.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override public void onInputComplete() {
                String content = codeInput.getInputContent();
                // Only a complete six-character code triggers a join; the tip is cleared either
                // way.
                if (!TextUtils.isEmpty(content) && content.length() == 6) {
                    viewModel.codeConnectRoom(codeInput.getInputContent(), getContext());
                }
                tipsView.setText("");
            }
        });
        observeCourse();
    }


    //加入房间
    private void observeCourse() {
        ResultBuilderKt.observeState(viewModel.getConnectRoomResult(), this, new InviteCodeResultCallback(this));
    }

    public Unit bindResult(final ResultBuilder builder) {
        // Successes go to an InviteCodeCourseCallback holding this fragment; failures and errors
        // go to onInviteFailed.
        builder.setOnSuccess(new InviteCodeCourseCallback(this));
        builder.setOnFailedOrError((Function3<Integer, String, Throwable, Boolean>) (code, msg, t) -> onInviteFailed(code, msg, t));
        return null;
    }

    private Boolean onInviteFailed(Integer code, String msg, Throwable t) {
        // Throwable message, or an empty string without one, appended after the server message in
        // the tracking text.
        String error = t != null ? t.getMessage() : "";
        EventTrackingKt.trackEnterRoom(EventTool.Companion.obtain(), "2", "邀请接口失败:" + msg + ",error:" + error);
        tipsView.setText(msg);
        // Always returns true after showing the server message.
        return true;
    }

    public Unit onConnectCourse(final ConnectCourse course) {
        enterClassroom(course);
        return null;
    }

    private Unit enterClassroom(final ConnectCourse course){
        // peekInstance can return null; without a writer only a warning is logged and entry
        // carries on.
        if (LogFileWriter.peekInstance()!=null){
            LogFileWriter.peekInstance().openCourse(String.valueOf(course.getCourseInfo().getCourseBaseInfo().getRoomId()));
        }else {
            RecorderLog.logWarn("error"," init wenspct waps failed, LogFileWriter.instance()");
        }
        long capacity = FileUtils.getStorageCapacity();
        // Example: a capacity of 250 is below 300, so the entry is tracked as failed, the low-disk
        // dialog appears and no navigation happens.
        if (capacity<300){
            EventTrackingKt.trackEnterRoom(EventTool.Companion.obtain(),"2","存储空间不足");
            showLowDiskDialog();

            return null;
        }


        // The arrival callback records a normal room entry only once routing reaches the
        // destination.
        ARouter.getInstance().build("/pxx/activity/CourseActivity")
                .withSerializable("courseInfo",course)
                .navigation(getActivity(), new ItemClickListener(){
                    @Override
                    public void onArrival(Postcard postcard) {
                        EventTrackingKt.trackEnterRoom(EventTool.Companion.obtain(),"2","正常进入房间");
                    }
                });
        return null;
    }

    private MessageDialog dialog;
    private void showLowDiskDialog() {
        // Dismisses any dialog still showing so that at most one is open before the field is
        // replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog.Builder(getActivity(), R.style.CommonDialog)
                .setSubtitle(getString(R.string.low_disk_not_enter))
                .setTitle(getString(R.string.go_setting_management_disk))
                .setConfirmText(getString(R.string.str_clear_cache))
                .setConfirmListener(this::onClearCacheClick).build();
        dialog.show();
    }

    /**
     * Clears the cache and closes the dialog without retrying entry into the room.
     */
    private void onClearCacheClick(View view) {
        clearCache();
        dialog.dismiss();
    }

    private void clearCache() {
        PxxAppCacheManager.INSTANCE.clearAllCache(getContext());
        // The confirmation text is shown through the application instance rather than this
        // fragment's context.
        ServiceLocator.getShareLauncher().launchText(YKApplication.getInstance(), YKApplication.getInstance().getString(R.string.str_clear_cache_ok), Gravity.CENTER);
    }
}
