/*
 * Keeps a classroom long connection alive and relays its events to the rest of the app. As the
 * ReliableListener, it sends a login message when a connect succeeds, turns incoming message ids
 * into package-scoped broadcasts or event-bus posts, and tears down and rebuilds the connection
 * after error code 1. A broadcast receiver tracks network and headset state. Two Timers poll for
 * token refresh and schedule a daily log upload. The static status enum links these paths, and
 * onCreate2 must run before any callback because every broadcast uses the stored context.
 */
package com.jalnelia.aclass;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.Toast;

import com.base.utils.JsonUtils2;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.ApiFailedResponse;
import com.velnovio.data_module.enitiy.ApiResponse;
import com.velnovio.data_module.enitiy.ApiSuccessResponse;
import com.velnovio.data_module.enitiy.CloudDrivePushData;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.data_module.repository.LoginRepository;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.event.EventBusUtils;
import com.velnovio.data_module.enitiy.EventReported;
import com.velnovio.framework.ktx.ApiCallback;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.ThreadUtils;
import com.belvevel.ReliableApi;
import com.belvevel.ReliableListener;
import com.jalnelia.aclass.log.UploadLogManager;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.NetworkUtils;
import com.jalnelia.aclass.extensions.EventTrackingKt;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂最基础的功能，包含长链接管理，网络监测，耳机监测，无网络态维持，日志上传。
 */
public class YkService implements ReliableListener {
    /**
     * Set false by onCreate2 and true by onDestroy2; readers see it only through isDestroyed.
     */
    private boolean destroyed;
    /**
     * Assigned in onCreate2 and used for every broadcast and receiver registration, so broadcasts
     * sent before onCreate2 would hit a null context.
     */
    private Context context;
    //定时切换token
    private Timer tokenTimer = null;
    /**
     * Paired with tokenTimer: the two are set and cleared together by startTokenCheck and
     * onDestroy2.
     */
    private TimerTask tokenCheckTask = null;

    /**
     * Paired with logTask in the same way, managed by startLogUploadTimer and onDestroy2.
     */
    private Timer logTimer = null;
    private TimerTask logTask = null;

    /**
     * Written only by the connectivity receiver; onError reads it to decide whether to reconnect
     * now or wait for the network to return.
     */
    public static boolean hasNetwork = false;
    /**
     * Written only by the ACTION_HEADSET_PLUG branch of the receiver.
     */
    public static boolean headsetPlugged = false;

    private final String subscribeKey = "subscribe";
    private final String channelName = "课程消息";
    private final String serviceId = "service_01";
    private NotificationManager notificationManager;

    /**
     * Static, so every instance shares one connection state; the submitted login Runnable, the
     * receiver, onError and the token timer all read or write it.
     */
    private static Status status = Status.Status_Init;

    /**
     * Flow in this class: Init, then Connect_Success once onConnect reports 0, then LoginSuccess
     * or LoginFailed from the send result; onError(1) sets NeedReConnect, and
     * destroyReliableIfNeeded puts it back to Init.
     */
    enum Status {
        Status_Init,
        Status_Connecting,
        Status_Connect_Success,
        Status_LoginFailed,
        Status_LoginSuccess,
        Status_NeedReConnect
    }
    /**
     * Codes placed into the JSON that getHeartbeatStatus returns.
     */
    public static int STATUS_DISCONNECTED = 0;
    public static int STATUS_CONNECTING = 1;
    public static int STATUS_NOT_LOGGED_IN = 2;
    public static int STATUS_LOGGED_IN = 3;


    public YkService() {

    }

    /**
     * Used by the token-check timer task for its keepAlive call.
     */
    private LoginRepository loginRepository = new LoginRepository();

    /**
     * Runs on the executor used by ThreadUtils.submit2, so the callback thread that called
     * onConnect is not blocked by building and sending the login.
     */
    private void sendLoginAfterConnect() {
        ThreadUtils.submit2(new Runnable() {
            @Override
            public void run() {
                status = Status.Status_Connect_Success;
                // Without permission, no login message is sent and status stays
                // Status_Connect_Success, so token refreshes are not pushed to the connection
                // later.
                if(!UserLiveData.Companion.getInstance().isPermitted()) {
                    RecorderLog.logInfo("YkService","login request getUid = null");
                } else {
                    int uid = ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getUid();
                    JSONObject request = new JSONObject();
                    RecorderLog.logInfo("YkService","login request body" + request.toString());
                    try {
                        // The body holds uid, client_type 20, the current token and reconnect 2,
                        // sent as UTF-free raw bytes of the JSON text.
                        request.put("uid",uid);
                        request.put("client_type", 20);
                        request.put("token", ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken());
                        request.put("reconnect",2);
                        // 日志中不输出token
                        JSONObject loggedRequest = new JSONObject(request.toString());
                        loggedRequest.remove("token");
                        RecorderLog.logInfo("YkService","login request body" + loggedRequest.toString());
                        // Sent as message id 100; a negative return is the only failure signal
                        // checked here.
                        int i = ReliableApi.jni_reliable_send_message(100,request.toString().getBytes());
                        if( i < 0) {
                            RecorderLog.logInfo("YkService","send login message failed:" + i);
                            status = Status.Status_LoginFailed;
                        } else {
                            RecorderLog.logInfo("YkService","send login message success\n");
                            status = Status.Status_LoginSuccess;
                            // The token is given to the connection layer only after a successful
                            // send; the token timer later pushes refreshed tokens only when status
                            // is LoginSuccess.
                            ReliableApi.jni_reliable_set_token(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken().getBytes());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 处理消息
     */
    private void dispatchMessage(int nMsgID,byte[] buffer) {
        // Decoded with the platform default charset.
        String str = new String(buffer);
        RecorderLog.logInfo("YkService","yttest on_message msgid = " + nMsgID + " json:" + str + " len:"+ buffer.length);
        // Ids 163 to 165 become course broadcasts carrying the raw JSON, 166/167 and 118/119
        // become typed event-bus posts, and any other id is dropped after the log line above.
        switch (nMsgID) {
            case 165:
                sendCourseBroadcast(null,"RefreshCourse", str);
                break;
            case 164:
                sendCourseBroadcast(null,"UpdateCourse", str);
                break;
            case 163:
                sendCourseBroadcast(null,"CourseCountdown", str);
                break;
            case 166:
            case 167:
                EventBusUtils.post(JsonUtils2.fromJson(str, CloudDrivePushData.class));
                break;
            case 118:
            case 119:
                try {
                    // A payload that fails to parse is printed and dropped, so the callback
                    // returns normally.
                    EventBusUtils.post(JsonUtils2.fromJson(str, EventReported.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends a broadcast with only an action, limited by setPackage to a single receiving package.
     */
    private void sendAction(String action) {
        Intent intent = new Intent();
        intent.setPackage("com.easy_speed.meeting");
        intent.setAction(action);
        sendIntent(intent);
    }

    private void sendIntent(Intent intent) {
        context.sendBroadcast(intent);
    }

    /**
     * Each call in this class passes null for roomid, so the courseid extra is always null here
     * and receivers get the payload only in jsontxt.
     */
    private void sendCourseBroadcast(String roomid, String action, String data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage("com.easy_speed.meeting");
        intent.putExtra("courseid",roomid);
        intent.putExtra("jsontxt",data);
        sendIntent(intent);
    }


    /**
     * 网络模块感知
     * 改变网络状态，将该信息广播到全局
     */
    private void broadcastNetworkState() {
        // The boolean extra "value" mirrors hasNetwork at send time.
        Intent intent = new Intent();
        intent.setAction("NetWorkState");
        intent.setPackage("com.easy_speed.meeting");
        intent.putExtra("value", hasNetwork);
        context.sendBroadcast(intent);
    }

    /**
     * Handles the three actions registered in onCreate2; onReceive runs on the main thread because
     * no scheduler is given.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    RecorderLog.logInfo("YkService","yttest intentReceiver action:" + NetworkUtils.getNetworkState(context));
                    // States 0 and 1 count as connected and -1 as offline; any other value changes
                    // nothing.
                    int nettype = NetworkUtils.getNetworkState(context);
                    switch(nettype) {
                        case 0:
                        case 1:
                        {
                            hasNetwork = true;
                            // While a reconnect is pending the connected broadcast is skipped;
                            // destroyReliableIfNeeded below rebuilds the connection instead.
                            if(status != Status.Status_NeedReConnect) {
                                broadcastNetworkState();
                            }

                            // Restarting the timer on every connectivity change resets the 5 s
                            // first delay, so a keepAlive runs soon after the network returns.
                            startTokenCheck();
                            destroyReliableIfNeeded();
                        }
                        break;
                        case -1:
                        {
                            hasNetwork = false;
                            broadcastNetworkState();
                        }
                        break;
                    }
                }
                break;
                // The account is gone (unregistered): logged out as on code 7.
                case "TokenInvalid":
                    // Clears the progress tracker with no other state change in this class.
                    ServiceLocator.getProgressTracker().reset();
                    break;
                case Intent.ACTION_HEADSET_PLUG: {
                    if (intent.hasExtra("state")) {
                        // 获取到耳机的状态。
                        int state = intent.getIntExtra("state", 0);
                        if (state == 1) {
                            headsetPlugged = true;
                        } else if (state == 0) {
                            headsetPlugged = false;
                        }
                    }
                }
                break;
            }
        }
    };


    /**
     * APP启动后，经过5s后token轮询
     */
    private void startTokenCheck() {
        // Cancels any earlier task and timer, so at most one token timer runs at a time.
        if (tokenCheckTask != null) {
            tokenCheckTask.cancel();
            tokenTimer.cancel();
            tokenCheckTask = null;
            tokenTimer = null;
        }
        tokenTimer = new Timer();
        tokenCheckTask = new TimerTask() {
            public void run() {
                // Checked on every tick because connectivity may have changed since scheduling;
                // offline ticks skip the request entirely.
                int nettype = NetworkUtils.getNetworkState(YKApplication.getInstance());
                if(nettype == -1) {
                    //无网络下不做任坐此操作
                    return;
                }
                if (UserLiveData.Companion.getInstance().isPermitted()) {
                    loginRepository.keepAlive(new ApiCallback<ApiResponse<UserInfo>>() {
                        @Override
                        public CoroutineContext getContext() {
                            return Dispatchers.getIO();
                        }

                        @Override
                        public void onResponse(ApiResponse<UserInfo> response) {
                            if (response instanceof ApiSuccessResponse && response.getData() != null) {
                                String newToken = response.getData().getToken();
                                // Acts only when the token differs: it stores the new token,
                                // pushes it to the connection if logged in, and posts it on the
                                // "token" LiveEventBus channel.
                                if (!ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken().equals(newToken)) {
                                    ServiceLocator.getService(UserInfoProvider.class).getUserInfo().setToken(newToken);
                                    if(status == Status.Status_LoginSuccess) {
                                        //创建了长链接，并登录成功的情况下才给服务器设置token
                                        ReliableApi.jni_reliable_set_token(newToken.getBytes());
                                    }

                                    LiveEventBus.get("token").post(newToken);
                                }
                            } else if (response instanceof ApiFailedResponse) {
                                // Code 7 sends a leave-room tracking event, shows the server
                                // message on the main thread, then resets the progress tracker
                                // 1000 ms later, so the message is posted before the reset.
                                if (response.getCode() != null && response.getCode() == 7) {

                                    DebugLog.info("Wilson", "message:" + response.getMsg());

                                    EventTrackingKt.sendLeaveRoomEvent(EventTool.Companion.obtain(), "10", "token失效退出房间");

                                    ThreadUtils.postToMainThread(() -> {
                                        ServiceLocator.getShareLauncher().launchPackageWithExtra(context.getApplicationContext(), response.getMsg(), Gravity.CENTER, Toast.LENGTH_LONG);
                                    });
                                    ThreadUtils.postToMainThreadDelayed(()->{
                                        ServiceLocator.getProgressTracker().reset();
                                    },1000);
                                }
                            }
                        }

                        // Errors are ignored; the next tick, 20 minutes later, tries again.
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                }
            }
        };
        // First run after 5000 ms, then every 1 200 000 ms, which is 20 minutes.
        tokenTimer.schedule(tokenCheckTask, 5000, 1200000);
    }

    /**
     * 需要重连时销毁长链接并重新连接
     */
    private void destroyReliableIfNeeded() {
        // Setting Init before destroying makes a second call a no-op, so the receiver and onError
        // cannot both rebuild the same broken connection.
        if (status == Status.Status_NeedReConnect) {
            status = Status.Status_Init;
            int ret = ReliableApi.jni_reliable_destroy();
            RecorderLog.logInfo("YkService","pellemex service logout onDestroy ret:" + ret);
            YKApplication.connectWebsocket();
        }
    }

    /**
     * 每天上传一份日志
     */
    private void startLogUploadTimer() {
        if (logTask != null) {
            logTask.cancel();
            logTimer.cancel();
            logTask = null;
            logTimer = null;
        }
        logTimer = new Timer();
        logTask = new TimerTask() {
            public void run() {
                // A missing value reads as 0, so the first qualifying tick always uploads.
                long flag = YKApplication.getInstance().getLong("lastNormalLogTime", 0L);
                // 85 800 000 ms is 23 h 50 min, so a tick arriving slightly under 24 h after the
                // stored time still uploads; an environment index of -1 blocks the upload.
                if((AppEnvironment.peekInstance().getSelectedIndex() != -1) && (System.currentTimeMillis() - flag >= 85800000L)) {
                    UploadLogManager uploadLog = UploadLogManager.peekInstance();
                    RecorderLog.logInfo("YkService","yttest ykservice uploadLog:" + uploadLog);
                    if(uploadLog != null) {
                        uploadLog.uploadLatestNormalLog();
                    }
                }
            }
        };
        // First check 30 s after start, then every 86 400 000 ms, which is 24 h.
        logTimer.schedule(logTask, 30000, 24 * 60 * 60 * 1000);
    }




    @Override
    public void onError(int nResult) {
        RecorderLog.logInfo("YkService", "on_error code = " + nResult + " hasNetWork:" + hasNetwork);
        if (nResult == 2) {
            sendAction("FinishActivity");
        } else if(nResult == 1) {
            status = Status.Status_NeedReConnect;
            // When offline, the reconnect waits: the connectivity receiver calls
            // destroyReliableIfNeeded once state 0 or 1 is seen.
            if(hasNetwork) {
                //如果有网络就重连，如果没有网络下次网络恢复再连
                ThreadUtils.submit2(new Runnable() {
                    @Override
                    public void run() {
                        destroyReliableIfNeeded();
                    }
                });
            }
        }
    }

    @Override
    public void onDisconnect() {
        RecorderLog.logInfo("YkService","on_disconnect_notify");
    }

    @Override
    public void onReconnect(int i) {
        RecorderLog.logInfo("YkService","on_reconnect_notify code = " + i);
        sendAction("ReConnectServer");
    }

    @Override
    public void onConnect(int status) {
        RecorderLog.logInfo("YkService", "on_connect_notify result = " + status);
        if (status == 0) {
            sendLoginAfterConnect();
        }
    }


    @Override
    public void onMessage(int i, byte[] bytes) {
        dispatchMessage(i,bytes);
    }

    @Override
    public byte[] getHeartbeatStatus() {
        String stateData = "{\"status\":" + "" + STATUS_NOT_LOGGED_IN + "}";

        if(CourseSession.getInstance() == null) {
            stateData = "{\"status\":" + "" + STATUS_NOT_LOGGED_IN + "}";
        } else {
            stateData = "{\"status\":" + "" + STATUS_LOGGED_IN + "}";
        }

        return stateData.getBytes();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * The context is stored first because the receiver, timers and later broadcasts depend on it,
     * and the listener is attached last, once everything it calls is ready.
     */
    public void onCreate2(Context ctx) {
        this.context = ctx;
        destroyed = false;
        RecorderLog.logInfo("YkService","onCreate() " + this);

        //广播监听网络状态
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("TokenInvalid");

        // The null permission and scheduler arguments deliver onReceive on the main thread.
        context.registerReceiver(networkReceiver, intentFilter, null, null);
        startTokenCheck();
        startLogUploadTimer();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ReliableApi.setOnReliableListener(this);
    }
    /**
     * The listener is detached first so no connection callbacks arrive during teardown; status is
     * left as it was, since it is static.
     */
    public void onDestroy2() {
        destroyed = true;

        RecorderLog.logInfo("YkService","onDestroy() " + this);
        ReliableApi.setOnReliableListener(null);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as when onCreate2 never ran; the catch keeps teardown going to the
            // timers.
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(tokenCheckTask != null) {
            tokenCheckTask.cancel();
            tokenTimer.cancel();
            tokenCheckTask = null;
            tokenTimer = null;
        }

        if(logTask != null) {
            logTask.cancel();
            logTimer.cancel();
            logTask = null;
            logTimer = null;
        }
    }
}
