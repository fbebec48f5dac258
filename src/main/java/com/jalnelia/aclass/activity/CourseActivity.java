/*
 * Hosts a course on screen and ties it to a shared CourseSession singleton, which gets this
 * activity attached during setup and detached on destroy. onCreate installs a custom view inflater
 * and goes full screen. It then runs course setup: read the course from the intent, reuse or
 * create the session, raise media volume, route audio between speaker and headsets, register
 * broadcast receivers and report low battery. The session is started only once storage permission
 * is held, whether at once, after the permission result, or on restart after a visit to settings.
 * Touches, key events, activity results and other permission results are forwarded to the session,
 * and destroy restores audio, unregisters receivers and uploads the course log in the background.
 */
package com.jalnelia.aclass.activity;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.CustomAdaptSize;
import com.base.utils.ActionCallback;
import com.base.utils.PageStateUtils;
import com.base.view.MessageDialog;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.extensions.EventTrackingKt;
import com.jalnelia.aclass.log.LogFileWriter;
import com.jalnelia.aclass.log.UploadLogManager;
import com.jalnelia.aclass.utils.PageDownloadManager;
import com.jalnelia.aclass.utils.ValueHolder;
import com.jalnelia.aclass.view.CustomViewInflater;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;
import com.drariza.rtc.pellemex.RecorderLog;
import com.luck.picture.lib.R;
import com.velnovio.base.utils.BatteryUtils;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.event.EventBusUtils;
import com.velnovio.utils.ThreadUtils;

import me.jessyan.autosize.internal.CustomAdapt;

@Route(path = "/pxx/activity/CourseActivity")
public class CourseActivity extends BaseBindingActivity<CourseSessionViewModel, ViewDataBinding> implements CustomAdaptSize, CustomAdapt {

    private AudioManager audioManager;
    private CourseSession courseSession;
    private String courseId;

    /**
     * Static, so both headset flags outlive this activity instance; 1 means connected and 0
     * disconnected, and updateSpeakerState reads both.
     */
    private static int headsetState;
    private static int blueHeadsetState;

    /**
     * Speakerphone setting captured when the course starts and put back on destroy.
     */
    private boolean origSpeakerphoneOn;
    private final String tag = "CourseActivity";

    /**
     * Both hold the audio manager's music-stream values once changeMediaVolume(true) has run; 50
     * is only the value before that.
     */
    private int maxVolume = 50;
    private int originVolume = 50;
    /**
     * Set once the session has been started, so onRestart does not start it a second time.
     */
    private boolean sessionStarted = false;

    /**
     * Skipped in replay mode; only a level strictly below 25 sends the event, e.g. 18 while
     * charging sends "1" and "18%", while 25 sends nothing.
     */
    private void reportLowBattery(ConnectCourse connectCourse) {
        if (CourseSession.isReplayMode()) {
            return;
        }
        int batteryLevel = BatteryUtils.getBatteryCapacity(this);
        if (batteryLevel < 25) {
            boolean charging = BatteryUtils.isCharging(this);
            EventTrackingKt.sendLowBatteryEvent(EventTool.Companion.obtain(), connectCourse.getCourseInfo().getCourseBaseInfo().getCourseId(), charging ? "1" : "0", batteryLevel + "%");
        }
    }

    /**
     * On start, saves the music volume and raises it to half the maximum when lower, using integer
     * division: max 15 and volume 5 gives 7, while volume 8 is left alone; it also saves the
     * speakerphone setting. On end, both saved values are put back, so the start branch must have
     * run first.
     */
    private void changeMediaVolume(boolean courseStart) {
        if (courseStart) {
            this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (originVolume < maxVolume / 2) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, AudioManager.FLAG_PLAY_SOUND);
            }
            origSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originVolume, AudioManager.FLAG_PLAY_SOUND);
            RecorderLog.logDebug(tag, "changeMediaVolume " + "mOrigSpeakerStatus: " + origSpeakerphoneOn);
            audioManager.setSpeakerphoneOn(origSpeakerphoneOn);
        }
    }

    /**
     * Marks the session as started before starting it, and falls back to the singleton if setup
     * did not keep a session.
     */
    private void startCourseSession() {
        sessionStarted = true;
        if (courseSession == null) {
            courseSession = CourseSession.getInstance();
        }
        courseSession.onCourseStart();
    }

    /**
     * ViewModelProvider hands back the same activity-scoped instance on every call, so repeated
     * calls do not create new view models.
     */
    public CourseSessionViewModel getSessionViewModel() {
        return new ViewModelProvider(this).get(CourseSessionViewModel.class);
    }

    /**
     * Reads the Bluetooth headset profile state once during setup; without an adapter it returns
     * before touching the speaker, and states other than connected or disconnected keep the
     * previous flag.
     */
    private void checkBlueDeviceState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return;
        }
        int connect_state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        RecorderLog.logDebug(tag, "getBlueDeviceState " + "connect state:" + connect_state);
        if (connect_state == BluetoothAdapter.STATE_CONNECTED) {
            blueHeadsetState = 1;
        } else if (connect_state == BluetoothAdapter.STATE_DISCONNECTED) {
            blueHeadsetState = 0;
        }
        updateSpeakerState();
    }

    /**
     * Order matters: audioManager must be set before changeMediaVolume and checkBlueDeviceState
     * use it, and the volume step runs first so the saved speakerphone value is the one from
     * before headset routing changes it.
     */
    private void initCourse() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        courseSession = CourseSession.getInstance();
        RecorderLog.logDebug(tag, "CourseActivity onCreate " + isFinishing() + " courseSession:" + courseSession);
        // Without a course extra there is nothing to show, so the activity finishes here and
        // onCreate sees isFinishing and stops.
        final ConnectCourse connectCourse = (ConnectCourse) getIntent().getSerializableExtra("courseInfo");
        if (connectCourse == null) {
            finish();
            return;
        }

        // An existing session is reused as is; only when none exists is one created from the
        // intent's course.
        if (courseSession == null) {
            courseSession = CourseSession.getOrCreateInstance(getApplicationContext(), connectCourse);
        }
        courseSession.attachActivity(this);
        // The id comes from the session's course, which for a reused session need not be the one
        // in the intent.
        this.courseId = courseSession.getConnectCourse().getCourseInfo().getCourseBaseInfo().getCourseId();

        // Called only for its effect; the returned instance is not kept.
        PageDownloadManager.getInstance();

        // Member list and praise are fetched only when the course has record info whose record URL
        // is empty.
        if (connectCourse.getCourseInfo() != null && connectCourse.getCourseInfo().getCourseRecordInfo() != null && TextUtils.isEmpty(connectCourse.getCourseInfo().getCourseRecordInfo().getRecordUrl())) {
            getSessionViewModel().getCourseMemberList(courseId);
            getSessionViewModel().getPraise(courseId);
        }
        changeMediaVolume(true);
        checkBlueDeviceState();

        IntentFilter rewardFilter = new IntentFilter();
        rewardFilter.addAction("GetRewardList");
        rewardFilter.addAction("GiftScoreCard");
        // Registered with a broadcast permission, so only senders holding that permission can
        // deliver these actions.
        registerReceiver(rewardReceiver, rewardFilter , "com.easy_speed.meeting.SECURITY_PXX100", null);

        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Catches wired headset plugs and Bluetooth A2DP connection changes, so the speaker
        // follows headset changes during the course.
        registerReceiver(headsetReceiver, headsetFilter, null, null);

        reportLowBattery(connectCourse);
    }

    private void onStoragePermissionGranted() {
        startCourseSession();
    }

    /**
     * Picks the hint text from the rationale flag: true after a plain denial, false when the
     * system will no longer show the request, in which case the refusal text is used.
     */
    private void showStoragePermissionHint() {
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecorderLog.logDebug(tag, "yttest onRequestPermissionsResult shouldShow:" + shouldShow);
        if (shouldShow) {
            showPermissionDialog(getString(R.string.str_course_file_need_storage));
        } else {
            showPermissionDialog(getString(R.string.str_course_file_need_storage_refuse));
        }
    }

    @Override
    public Integer getLayoutId() {
        return null;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    /**
     * Turns the speaker off while either the wired or the Bluetooth flag is 1, and on otherwise;
     * e.g. wired 0 and Bluetooth 1 gives speaker off.
     */
    private void updateSpeakerState() {
        RecorderLog.logDebug(tag, "setSpeakState " + "headSetState:" + headsetState + " blueHeadSetState:" + blueHeadsetState);
        if (blueHeadsetState == 1 || headsetState == 1) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
    }

    /**
     * Design size for AutoSize; because isBaseOnWidth returns false, the 375 dp is matched against
     * the screen height.
     */
    @Override
    public float getSizeInDp() {
        return 375;
    }

    /**
     * Only request codes 3, 4 and 5 are passed to the session; all others stop at the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 || requestCode == 5 || requestCode == 3) {
            courseSession.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * Both interfaces report the same size and orientation by delegating to the CustomAdapt
     * methods.
     */
    @Override
    public float getScreenSizeInDp() {
        return this.getSizeInDp();
    }

    @Override
    public boolean isScreenBaseOnWidth() {
        return this.isBaseOnWidth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory must be set before super.onCreate, because a LayoutInflater accepts a
        // factory only once and the base setup would otherwise install its own.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), new CustomViewInflater());
        super.onCreate(savedInstanceState);

        // restored after process death: reset and restart from the startup page
        if (savedInstanceState != null) {
            YKApplication.getInstance().finishAll();
            CourseSession.destroyActiveSession();
            ARouter.getInstance().build("/pxx/activity/StartupActivity").navigation();
            return;
        }

        YKApplication.scheduleKeepAlive();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Immersive sticky full screen: content draws under hidden status and navigation bars,
        // which reappear briefly on a swipe.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        attr.systemUiVisibility = flag;
        // Display cutout modes exist from Android P on; short-edges lets content extend into the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setAttributes(attr);
        initCourse();
        // initCourse may have called finish, in which case the session must not start.
        if (isFinishing()) {
            return;
        }
        // The session starts only with storage permission; otherwise the outcome of the request
        // arrives in onRequestPermissionsResult.
        if (getPermissionUtils().hasStoragePermission()) {
            startCourseSession();
        } else {
            getPermissionUtils().requestStoragePermissionLegacy();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return courseSession.onKeyDown(keyCode, event);
    }

    /**
     * Request code 1015 is handled as the storage request: granted starts the session, denied
     * shows the hint dialog. Every other code goes to the session if one exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1015) {
            getPermissionUtils().handlePermissionResult(requestCode, permissions, grantResults, new ActionCallback() {
                @Override
                public void call() {
                    onStoragePermissionGranted();
                }
            }, new ActionCallback() {
                @Override
                public void call() {
                    showStoragePermissionHint();
                }
            });
        } else {
            if (courseSession != null) {
                courseSession.onPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touch and has two outcomes:
     * confirm opens the app settings page, after which onRestart checks permission again; cancel
     * records a leave event with the message and closes the course.
     */
    private void showPermissionDialog(String str) {
        MessageDialog dialog = new MessageDialog(this, R.style.CommonDialog);
        dialog.setTitleText(str);
        dialog.setConfirmText(getString(R.string.str_to_setting));
        dialog.setCancelable(false);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getPermissionUtils().openAppSettings();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTrackingKt.sendLeaveRoomEvent(EventTool.Companion.obtain(), "9", str);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Updates the static headset flags from broadcasts and reapplies speaker routing after each
     * change.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_HEADSET_PLUG, action)) {
                // A missing state extra reads as -1, which leaves the flag unchanged, though
                // routing is still reapplied.
                int flag = intent.getIntExtra("state", -1);
                RecorderLog.logDebug(tag, "onReceive: " + "headset plug: " + "flag: " + flag + ", name: " + intent.getStringExtra("name") + ", hasMic:" + intent.getIntExtra("microphone", -1));
                if (flag == 1) {
                    headsetState = 1;
                } else if (flag == 0) {
                    headsetState = 0;
                }
                updateSpeakerState();
            } else if (TextUtils.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, action)) {
                RecorderLog.logDebug(tag, "device connect state:" + BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET));
                // Only connected and disconnected change the Bluetooth flag; intermediate states
                // fall through with no change.
                switch (intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1)) {
                    case BluetoothA2dp.STATE_CONNECTED: {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        RecorderLog.logDebug(tag, "device: " + device.getName() + " connected");
                        blueHeadsetState = 1;
                        updateSpeakerState();
                        break;
                    }
                    case BluetoothA2dp.STATE_DISCONNECTED: {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        RecorderLog.logDebug(tag, "device: " + (device == null ? "null" : device.getName()) + " disconnected");
                        blueHeadsetState = 0;
                        updateSpeakerState();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Every touch is shown to the session first; dispatch then proceeds normally and its result is
     * returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        courseSession.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The session teardown runs only when a session reference exists, and the log upload only when
     * a course id was read.
     */
    @Override
    public void destroy() {
        super.destroy();
        YKApplication.scheduleKeepAlive();
        RecorderLog.logDebug(tag, "CourseActivity onDestroy " + isFinishing() + " courseSession:" + this.courseSession);
        if (this.courseSession != null) {
            courseSession.detachActivity(this);
            if (LogFileWriter.peekInstance() != null) {
                LogFileWriter.peekInstance().closeCourse();
            }
            changeMediaVolume(false);
            // Both receivers are registered together late in initCourse, so if setup ended before
            // that point, unregistering throws and is caught here.
            try {
                unregisterReceiver(rewardReceiver);
                unregisterReceiver(headsetReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                RecorderLog.logError(tag, "mHeadsetReceiver is not register");
            }
        }

        // A null id means setup stopped before reading the course, so there is no course log to
        // upload.
        if (courseId == null) {
            return;
        }
        // The upload runs off the main thread; for course id 123 the file name is
        // course_123_0.txt. Nothing is uploaded if the upload manager was never created.
        ThreadUtils.submit2(new Runnable() {
            @Override
            public void run() {
                UploadLogManager logManager = UploadLogManager.peekInstance();
                if (logManager == null) {
                    return;
                }
                logManager.uploadCourseLog("course_" + courseId + "_0" + ".txt");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ValueHolder is posted on every resume.
        EventBusUtils.post(new ValueHolder(ValueHolder.DEFAULT_VALUE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageStateUtils.INSTANCE.onPageStop();
    }

    /**
     * Runs when the user comes back to the activity, e.g. from app settings: without permission
     * the dialog is shown again; with it, the session is started if it never was, and recording
     * resumes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        boolean hasPermission = getPermissionUtils().hasStoragePermission();
        RecorderLog.logDebug("", "yttest onRestart storagePermission:" + hasPermission);
        if (!hasPermission) {
            showPermissionDialog(getString(R.string.str_course_file_need_storage));
        } else {
            if (!sessionStarted) {
                startCourseSession();
            }
            if (courseSession != null) {
                courseSession.resumeRecording();
            }
        }
    }
}
