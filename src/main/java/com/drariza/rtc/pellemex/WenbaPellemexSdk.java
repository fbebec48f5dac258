/*
 * Wraps a native real-time classroom engine as a process-wide singleton and bridges Java calls,
 * native callbacks and a listener. Public methods check the alive flag and call jni_* methods
 * directly or queue them on the single worker HandlerThread through postAndNotify, which hands
 * results back on the main thread. Native jnicb_* callbacks arrive on native threads and are moved
 * to the main thread, where dispatch* methods forward them to the EventForwarder. Graph packets
 * take another path: they go into a lock-free queue that a self-reposting main-thread runnable
 * drains in time-boxed batches. Live mode (enterRoom) and replay mode (enterRoomReplay) share the
 * same state, and link statistics are smoothed and reported every 20 seconds. The expected order
 * is getOrCreate, setNotifyCallback, enterRoom or enterRoomReplay, then recorder and player calls,
 * and finally destroyAsync.
 */
package com.drariza.rtc.pellemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;

import com.base.proxy.CourseSession;
import com.base.utils.LazyHolder;
import com.common.entity.EarphoneState;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.proxy.UserStatusFormatter;
import com.jalnelia.aclass.pen.PenEvent;
import com.jalnelia.aclass.pen.PenEventCodec;
import com.jalnelia.rtc.DontProguard;
import com.jalnelia.rtc.DeviceInfo;
import com.jalnelia.rtc.IoUtils;
import com.jalnelia.rtc.NetTypeNames;
import com.jalnelia.rtc.NetworkUtil;
import com.jalnelia.rtc.RtcConfig;
import com.jalnelia.rtc.track.AudioDeviceInfo;
import com.jalnelia.rtc.track.CpuUsageMonitor;
import com.jalnelia.rtc.track.OkHttpJni;
import com.jalnelia.rtc.track.StopWatch;
import com.jalnelia.rtc.track.TrackEvent;
import com.jalnelia.rtc.track.diagnose.NetworkDiagnoser;
import com.jalnelia.rtc.track.diagnose.PingResult;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * pellemex sdk java wrapper
 */

public final class WenbaPellemexSdk {
    /**
     * The singleton. It is read and written only under the class monitor, in getInstance,
     * getOrCreate and destroyInstance. destroyInstance sets it back to null, so the next
     * getOrCreate builds a fresh instance with a new worker thread.
     */
    private static WenbaPellemexSdk instance = null;

    static {
        // The three native libraries load when the class is first initialized, before any instance
        // exists, and they load in this order. If one is missing, the error surfaces on first use
        // of the class.
        System.loadLibrary("x264");
        System.loadLibrary("Voe");
        System.loadLibrary("Pxx");
    }

    private SdkEnvProvider sdkConfig;
    private Context context;                // application context
    private JSONObject connParam;
    private String orderId;
    /**
     * enterRoom sets this to 1 and enterRoomReplay sets it to 2. Mode 2 turns off reportEvent,
     * enables the replay controls and enables the synthetic KV-sync signal in dispatchKvOp.
     */
    private int mode;                        // 0 - invalid, 1 - normal, 2 - replay
    /**
     * The video rates are exponential moving averages updated in jnicb_on_vch_state, keeping three
     * quarters of the old value and a quarter of the new sample. Starting from 0, two samples of
     * 400 give 100 and then 175.
     */
    private float videoOutRate;
    private float videoInRate;
    private float rtt;
    private int loss;
    /**
     * The pen counters are summed between reports rather than averaged, and they are reset to 0
     * after each 20-second report.
     */
    private int penRecvCount;
    private int penSendCount;
    /**
     * The audio levels start at 1.0 and are smoothed with the same 3:1 weighting in
     * dispatchStateInfo, using the raw native levels as samples.
     */
    private float inAudioLevel = 1.0f;
    private float outAudioLevel = 1.0f;
    /**
     * This starts at 0, so the first state info that arrives already passes the 20-second test and
     * produces a report at once.
     */
    private long lastStatsTime;
    /**
     * Every listener callback, the graph-drain loop and the results of postAndNotify callbacks run
     * through this main-looper handler.
     */
    private Handler mainHandler;
    /**
     * A single worker thread, so tasks posted through postAndNotify run one at a time in posting
     * order. destroyInstance quits it.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * Counts vch-state callbacks so that only every third one is logged.
     */
    private int vchStateCount = 0;
    private float outRate;
    private float inRate;
    private RtcConfig policy;
    private EventForwarder eventDispatcher;
    /**
     * Set to true in the constructor and to false once in destroyInstance. Nearly every public
     * method checks it, and so do runOnUiThread and the runnable built by postAndNotify.
     */
    private volatile AtomicBoolean alive;
    private int uid;
    private int roomId;
    /**
     * Both values stay -1 until measured. They are volatile because the receiver and the executor
     * thread write them while dispatchStateInfo reads them on the main thread.
     */
    private volatile int wifiSignal = -1;
    private volatile long pingRtt = -1;
    private ByteBuffer headerBuffer;
    /**
     * When true, reportEvent records nothing, prepareVideoEncoder refuses to run, and
     * dispatchOpenLocalMic forwards the event without starting the recorder.
     */
    private boolean visitorMode;
    private CameraRecorder cameraRecorder;
    /**
     * Holds the uids whose audio player started successfully. startRemotePlayer adds to it,
     * stopRemotePlayer removes from it, and destroyInstance clears it.
     */
    private ArrayList<Integer> remoteUids;
    /**
     * Set only after a successful native recorder start. stopLocalRecorder returns early while it
     * is false, so a repeated stop is a no-op.
     */
    private boolean recording;
    /**
     * The output index comes from the headset-plug state: 1 when plugged, 0 when unplugged, -1
     * when the extra is missing. An output index of 1 selects the headset policy entry and
     * anything else selects the speaker entry.
     */
    private AudioDeviceInfo audioDevices;
    /**
     * A cached pool that runs the repeating pingTask. destroyInstance shuts it down with
     * shutdownNow.
     */
    private ExecutorService executor;

    /**
     * Adds CPU usage fields to each 20-second stats map. destroyInstance closes it.
     */
    private CpuUsageMonitor statsReporter = new CpuUsageMonitor();

    /**
     * Pings a fixed host once, waits 6 seconds, then resubmits itself, so it runs as an endless
     * loop on pool threads. enterRoom starts it after a successful join. shutdownNow interrupts
     * the sleep and makes execute throw, and that exception is swallowed here, which ends the
     * loop.
     */
    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            PingResult result = NetworkDiagnoser.ping("baidu.com", 1);
            // A failed ping leaves the previous round-trip value, or -1 if there is none.
            if (result != null) {
                pingRtt = result.avg;
            }
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
            }
            try {
                executor.execute(this);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Filled on native callback threads by jnicb_on_graph_data and drained on the main thread by
     * postRunnable. A ConcurrentLinkedQueue lets both sides work without locking. A successful
     * replay seek clears it.
     */
    private Queue<GraphPacket> eventQueue = new ConcurrentLinkedQueue<>();
    /**
     * Marks that the listener has already been told KV sync finished. It is set by a KV sync with
     * flags 2, or by the first replay KV op, and cleared after a successful seek.
     */
    private volatile boolean replayKvReady = false;
    /**
     * A main-thread loop that initNative starts. It reposts itself until alive becomes false, and
     * it delivers queued graph packets only while the course session reports ready. Until then
     * packets keep accumulating in the queue.
     */
    private Runnable postRunnable = new Runnable() {
        @Override
        public void run() {
            if (!alive.get()) {
                return;
            }
            long start = System.currentTimeMillis();

            GraphPacket packet = null;
            boolean ready = ServiceLocator.getService(CourseSession.class).isReady();
            if (ready) {
                // Each packet goes back to the pool right after the listener returns, so listeners
                // must not keep the packet object. The payload array itself is only unreferenced.
                while (null != (packet = eventQueue.poll())) {
                    eventDispatcher.onGraphData(packet.dataType, packet.payload);
                    GraphPacket.pool.release(packet);
                    // This caps each batch at about 5 ms. For example, with start at 1000 and the
                    // clock at 1006 after a dispatch, the loop stops and the remaining packets
                    // wait for the next run.
                    if (start + 5 < System.currentTimeMillis()) {
                        // break if time limit exceed, so that the main thread won't be totally occupied
                        break;
                    }
                }
            }
            // packet is non-null only when the loop stopped on the time limit, so work is left and
            // the next run comes after 5 ms. When the queue drained or the session was not ready,
            // the next poll comes after 50 ms.
            mainHandler.postDelayed(this, packet != null ? 5 : 50);
        }
    };
    /**
     * initNative registers this receiver for headset-plug and connectivity broadcasts, and
     * destroyInstance unregisters it. It updates device state always, but reports and retunes echo
     * cancellation only once a room is joined.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing extra gives -1, which matches neither the plugged nor the unplugged
                // branch below, so no policy is applied.
                int state = intent.getIntExtra("state", -1);
                audioDevices.setOutputIndex(state);
                audioDevices.setLabel(intent.getStringExtra("name"));
                if (state == 0) { // 监听到拔出时，录音通道恢复为手机内置麦克风
                    audioDevices.setInputIndex(AudioDeviceInfo.defaultSource);
                } else {
                    audioDevices.setInputIndex(intent.getIntExtra("microphone", AudioDeviceInfo.defaultSource));
                }
                // orderId is set only by a successful enterRoom parse. Before that, a plug event
                // updates audioDevices but sends no report and does not change echo cancellation.
                if (orderId != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("flag", state);
                    reportEvent(202, 0, 0, data);
                    RtcConfig.PolicyEntry pe = null;
                    if (state == 1) {
                        RecorderLog.logInfo("ZoneSdkJava", "headset on detected");
                        pe = policy.getHeadsetPolicy();
                    } else if (state == 0) {
                        RecorderLog.logInfo("ZoneSdkJava", "headset off detected");
                        pe = policy.getSpeakerPolicy();
                    }
                    if (pe != null) {
                        applyAecmPolicy(pe);
                    }
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A value of -1 means no signal could be read, and in that case the last known
                // value is kept.
                int signal = NetworkDiagnoser.getWifiSignal(ctx, intent);
                if (signal != -1) {
                    RecorderLog.logInfo("ZoneSdkJava", "wifi signal changed: " + signal);
                    wifiSignal = signal;
                }
            }
        }
    };

    /**
     * -1 means no graph sync is in progress. The first sync chunk stamps the time, and the chunk
     * with flags 2 resets it.
     */
    long syncStartTime = -1;
    /**
     * Created lazily with 128 bytes and reused only for decoding outgoing pen data for logging.
     */
    ByteBuffer penBuffer;
    /**
     * Counts bitrate adjustments. Because of the post-increment, the first call and every third
     * call after it are logged.
     */
    int vchAdjustCount = 0;

    /**
     * Private, so only getOrCreate calls it. It prepares the handlers, the executor and the
     * default policy, and starts the worker thread. Native initialization is posted afterwards by
     * initContext.
     */
    private WenbaPellemexSdk(SdkEnvProvider sdkEnvProvider) {
        sdkConfig = sdkEnvProvider;
        eventDispatcher = new EventForwarder();
        alive = new AtomicBoolean(true);
        visitorMode = false;
        remoteUids = new ArrayList<>();
        recording = false;
        mainHandler = new Handler(Looper.getMainLooper());
        headerBuffer = ByteBuffer.allocate(20);
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        audioDevices = new AudioDeviceInfo();
        executor = Executors.newCachedThreadPool();
        //初始化 默认策略
        policy = new RtcConfig();

        // The worker thread must be started before getLooper returns a looper, and workHandler has
        // to exist before initContext posts to it.
        workThread = new HandlerThread("pellemex_sdk");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Returns null before the first getOrCreate and again after destroyInstance, so callers must
     * check the result.
     */
    public synchronized static WenbaPellemexSdk getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance and queues native init. Later calls return the
     * existing instance and ignore both arguments. The application context is stored so that a
     * receiver registration does not hold an Activity.
     */
    public synchronized static WenbaPellemexSdk getOrCreate(Context context, SdkEnvProvider sdkEnvProvider) {
        if (instance == null) {
            instance = new WenbaPellemexSdk(sdkEnvProvider);
            instance.initContext(context.getApplicationContext());
        }
        return instance;
    }

    // -----------------------------------------------------------
    private native int jni_atomic_id_range(int start, int id_count);

    /**
     * A negative return is treated as failure in initNative. Elsewhere in this class a return of 0
     * counts as success.
     */
    private native int jni_attach_context(Context app_context);

    private native int jni_del_draw_obj_data(int object_id);

    private native int jni_enable_packet_combine(int enabled);

    private native int jni_enter_room(String param);

    private native int jni_enter_room_replay(String replay_path);

    /**
     * The getters return their values through one-element out arrays and return 0 on success, as
     * isAecmEnabled expects.
     */
    private native int jni_get_aecm_mode(boolean[] enabled, int[] mode);

    private native int jni_get_agc_mode(boolean[] enabled, int[] mode);

    private native int jni_get_audio_codec();

    private native int jni_get_in_audio_level();

    private native int jni_get_ns_mode(boolean[] enabled, int[] mode);

    private native int jni_get_out_audio_level();

    private native int jni_get_out_audio_level_user(int client_id);

    private native int jni_get_prefered_buffer_size(int type);

    /**
     * Public and static, so an error code can be turned into text for logs without an instance.
     */
    public native static String jni_get_zone_code_name(int code);

    private native int jni_init_Okhttp(OkHttpJni okHttp);

    private native boolean jni_is_packet_combine_enabled();

    private native int jni_leave_room();

    private native int jni_replay_get_state();

    private native int jni_replay_pause();

    private native int jni_replay_resume();

    private native int jni_replay_seek(int seek_ms);

    private native int jni_replay_speed(float speed);

    private native int jni_sdk_start();

    private native int jni_sdk_stop();

    private native int jni_send_blob(int client_id, short data_type, byte[] data);

    private native int jni_send_chat_message(int priv, int who, byte[] data, int group_id);

    private native int jni_send_ctrl_message(int priv, int who, byte[] data);

    private native int jni_send_draw_obj_data(int obj_id, byte[] data, int sync);

    private native int jni_send_graph_data(int obj_id, byte[] data, int sync);

    private native int jni_send_video_data(int index, int buffer_len, int flag, byte[] data, int mode, int width);

    private native int jni_set_aecm_mode(boolean enabled, int mode);

    private native int jni_set_agc_mode(boolean enabled, int mode);

    private native int jni_set_audio_codec(int codec);

    private native int jni_set_ctrl(int action, int uid, int info);

    private native int jni_set_in_audio_enable(int enabled);

    private native int jni_set_ns_mode(boolean enabled, int mode);

    private native int jni_set_out_audio_enable(int enabled);

    private native int jni_start_audio_player(int uid);

    private native int jni_start_audio_recorder();

    private native int jni_start_publish_video(int mode);

    private native int jni_start_video_player(int uid, int type, VideoPlayer player, boolean hardware);

    private native int jni_stop_audio_player(int uid);

    private native int jni_stop_audio_recorder();

    private native int jni_stop_publish_video(int no_use);

    private native int jni_stop_video_player(int uid, int pic);

    /**
     * Null until initNative has run on the worker thread and attached successfully.
     */
    public Context getContext() {
        return context;
    }

    // ---------- JVM callbacks -------
    private void dispatchAddUser(int uid, int identity, int kind, byte[] data, int group_id, String group_name) {
        // Runs on the main thread, posted by queueAddUser from the worker thread, so added users
        // arrive in order behind any other pending worker tasks.
        eventDispatcher.onAddUser(uid, identity, kind, data, group_id, group_name);
    }

    private void dispatchAtomicId(int result, int start, int count) {
        eventDispatcher.onAtomicId(result, start, count);
    }

    private void dispatchBlob(int send_id, int recv_id, int id, byte[] data) {
        eventDispatcher.onBlobData(send_id, recv_id, id, data);
    }

    private void dispatchBlobProgress(int dest, int id, int progress, int estimate, int eta) {
        eventDispatcher.onBlobProgress(dest, id, progress, estimate, eta);
    }

    private void dispatchChatMessage(int from, int who, int len, byte[] type, int group_id) {
        eventDispatcher.onChatMessage(from, who, len, type, group_id);
    }

    private void dispatchClassOver() {
        eventDispatcher.onClassOver();
    }

    private void dispatchCloseLocalMic() {
        // The recorder stop is only queued on the worker thread, so the listener can hear about it
        // before the native stop has finished.
        stopLocalRecorderAsync();
        eventDispatcher.onCloseLocalMic();
    }

    private void dispatchCtrlMessage(int from, int who, int len, byte[] type) {
        eventDispatcher.onCtrlMessage(from, who, len, type);
    }

    private void dispatchError(int type) {
        eventDispatcher.onError(type);
    }

    private void dispatchKickout(int reason, byte[] data) {
        // The kickout is reported before the listener runs, while orderId is still set.
        reportEvent(9, 0, 0, new HashMap<String, Object>());
        eventDispatcher.onKickout(reason, data);
    }

    private void dispatchKvOp(int opCode, int key, byte[] value) {
        // In replay mode, the first KV op before any sync-complete signal gives the listener a
        // synthetic onKvSync with flags 2. The flag then blocks repeats until a successful seek
        // resets it.
        if (mode == 2 && !replayKvReady) {
            eventDispatcher.onKvSync(2, 0, null);
            replayKvReady = true;
        }
        eventDispatcher.onKvOp(opCode, key, value);
    }

    private void dispatchVchState(int recvRate, int sendRate) {
        eventDispatcher.onVchState(recvRate, sendRate);
    }

    private void dispatchReplayReading(int percent) {
        eventDispatcher.onReplayReading(percent);
    }

    private void dispatchReplaySeeking(int value) {
        eventDispatcher.onReplaySeeking(value);
    }

    private void dispatchReplaySeekResult(int state) {
        eventDispatcher.onReplaySeekResult(state);
    }

    // --------------------------------

    @DontProguard
    private void on_jni_log(int level, final byte[] bData) {
        // Used when decoding fails. The bytes are decoded with the platform default charset.
        String str = "[illegal words] exception!";
        try {
            str = new String(bData);
        } catch (Exception ex) {
        }
        // Level 0 is dropped, 1 logs as debug, 2 logs as error, and any other level logs as a
        // warning.
        switch (level) {
            case 0:
                break;
            case 1:
                RecorderLog.logDebug("PelleMexSdk-jni", str);
                break;
            case 2:
                RecorderLog.logError("PelleMexSdk-jni", str);
                break;
            default:
                RecorderLog.logWarn("PelleMexSdk-jni", str);
                break;
        }
    }

    // -------------------------------------------------------------------------

    private void dispatchRepFinished() {
        eventDispatcher.onReplayFinished();
    }

    private void dispatchRepPlaying(int index) {
        eventDispatcher.onReplayPlaying(index);
    }

    private void dispatchRepRead(int err, long elapseTime) {
        eventDispatcher.onReplayRead(err, elapseTime);
    }

    private void dispatchRoomState(int roomId, int state1, int state2) {
        eventDispatcher.onRoomState(roomId, state1, state2);
    }

    private void dispatchStateInfo(String text) {
        eventDispatcher.onStateInfo(text);

        JSONObject data = null;
        try {
            data = new JSONObject(text);
        } catch (JSONException e) {
        }

        // Each metric keeps three quarters of its old value. rtt at 40 with a sample of 80 becomes
        // (120+80)/4 = 50. loss is an int, so it truncates: 1 with a sample of 2 gives (3+2)/4 =
        // 1.
        outRate = (outRate * 3 + Float.valueOf((float) data.optDouble("out"))) / 4;
        inRate = (inRate * 3 + Float.valueOf((float) data.optDouble("in"))) / 4;
        rtt = (rtt * 3 + data.optInt("rtt")) / 4;
        loss = (loss * 3 + data.optInt("loss")) / 4;
        penRecvCount += data.optInt("pen recv");
        penSendCount += data.optInt("pen send");

        // The native audio levels are sampled here, on every state info, not only on report ticks.
        inAudioLevel = (inAudioLevel * 3 + jni_get_in_audio_level()) / 4;
        outAudioLevel = (outAudioLevel * 3 + jni_get_out_audio_level()) / 4;
        long curTime = System.currentTimeMillis();
        // For example, with lastStatsTime at 100000, a call at 120001 builds a report and a call
        // at 119999 does not.
        if (lastStatsTime + 20000 < curTime) {    // 20S 一次
            Map<String, Object> statsData = new HashMap<String, Object>();

            statsData.put("rtt", roundLevel(rtt));
            statsData.put("loss", loss);
            statsData.put("audio_in_level", roundLevel(inAudioLevel));
            statsData.put("audio_out_level", roundLevel(outAudioLevel));
            // The speaker volume on a 0 to 10 scale, which needs context to be set.
            statsData.put("audio_out_volume", getSpeakerOutLevel());
            if (cameraRecorder != null) {
                statsData.put("curr_video_dev", cameraRecorder.getCameraState());
            } else {
                statsData.put("curr_video_dev", "Not Open");
            }
            statsData.put("audio_in_rate", roundLevel(inRate));
            statsData.put("audio_out_rate", roundLevel(outRate));
            statsData.put("video_in_rate", roundLevel(videoInRate));
            statsData.put("video_out_rate", roundLevel(videoOutRate));
            statsData.put("pen_in_num", penRecvCount);
            statsData.put("pen_out_num", penSendCount);
            statsData.put("memory", DeviceInfo.getMemoryUsage());
            statsData.put("jitter_ms", getJitterMs());
            statsData.put("aec", isAecmEnabled() ? 1 : 0);
            statsData.put("earphone_state", audioDevices.getOutputIndex());
            statsData.put("wifi_signal", wifiSignal);
            statsData.put("ping_rtt", pingRtt);
            if (context != null) {
                statsData.put("net_type", NetTypeNames.nameOf(NetworkUtil.currentType(context)));
            }
            if (audioDevices.getInputIndex() == AudioDeviceInfo.defaultSink) {
                statsData.put("curr_audio_in_dev", AudioDeviceInfo.routeName);
            } else {
                statsData.put("curr_audio_in_dev", AudioDeviceInfo.platform);
            }

            if (audioDevices.getOutputIndex() == AudioDeviceInfo.headsetPlugged) {
                statsData.put("curr_audio_out_dev", AudioDeviceInfo.routeName);
            } else {
                statsData.put("curr_audio_out_dev", AudioDeviceInfo.platform);
            }
            // CPU usage fields are added to the same map just before the report is recorded.
            statsReporter.updateCpuUsage(statsData);
            reportEvent(201, 0, 0, statsData);
            // The listener gets the raw stats text only on report ticks, not on every state info.
            eventDispatcher.onStatsReport(text);

            // The counters reset here, so each report covers only the pen traffic of its own
            // window.
            penRecvCount = 0;
            penSendCount = 0;
            lastStatsTime = curTime;
        }
    }

    private void dispatchUserState(int uid, int flag) {
        eventDispatcher.onUserState(uid, flag);
    }

    private void dispatchVchConnect(int result) {
        // connParam is the token-stripped copy built in enterRoom. It is null if enterRoom has not
        // run.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("conn-param", connParam);
        if (result == 0) {
            reportEvent(5, 0, 0, data);
        } else {
            data.put("return-code", result);
            reportEvent(5, 1, 0, data);
        }
        eventDispatcher.onVchConnect(result);
    }

    private void dispatchVchDisconnect() {
        eventDispatcher.onVchDisconnect();
    }

    private void dispatchVchError(int err) {
        eventDispatcher.onVchError(err);
    }

    private void dispatchVchStartPlay(int pic, int uid) {
        eventDispatcher.onVchStartPlay(pic, uid);
    }

    private void dispatchVchStartRecord(int result, int purpose) {
        eventDispatcher.onVchStartRecord(result, purpose);
    }

    private void dispatchVchStopPlay(int pic, int uid) {
        eventDispatcher.onVchStopPlay(pic, uid);
    }

    private void dispatchVchStopRecord(int purpose) {
        eventDispatcher.onVchStopRecord(purpose);
    }

    private void dispatchKvSync(int flags, int part, byte[] data) {
        eventDispatcher.onKvSync(flags, part, data);
        // Flags 2 marks the end of a sync, which stops dispatchKvOp from sending its synthetic
        // completion.
        if (flags == 2) {
            replayKvReady = true;
        }
    }

    private void dispatchLock() {
        eventDispatcher.onLock();
    }

    private void dispatchMicQueue(int[] array) {
        eventDispatcher.onMicQueue(array);
    }

    private void dispatchOpenLocalMic() {
        // In visitor mode the listener still hears the event but no recorder starts. A failed
        // start is only logged by assertTrue.
        if (!visitorMode) {
            startLocalRecorderAsync(new Consumer<Integer>() {
                @Override
                public void accept(Integer result) {
                    assertTrue(result == 0, "start_audio_recorder");
                }
            });
        }
        eventDispatcher.onOpenLocalMic();
    }

    /**
     * Sets mode and the music stream hook before it validates anything, so a missing replay_path
     * still leaves the instance in replay mode. The whole param JSON goes to native code, not only
     * the path.
     */
    public int enterRoomReplay(JSONObject param) {
        mode = 2;
        WebRtcAudioTrack.setStreamHook(new MusicStreamHook());
        String path = param.optString("replay_path", null);
        if (path == null) {
            RecorderLog.logWarn("ZoneSdkJava", "enter_room_replay: replay_path is null, param: " + param);
            return -1;
        }
        return jni_enter_room_replay(param.toString());
    }

    /**
     * Runs startRemotePlayer on the worker thread and passes its result to the callback on the
     * main thread.
     */
    public void startRemotePlayerAsync(final int uid, Consumer<Integer> callback) {
        postAndNotify(new IntTask() {
                          @Override
                          public int run() {
                              return startRemotePlayer(uid);
                          }
                      }, callback
        );
    }

    /**
     * Normally reached through startLocalRecorderAsync on the worker thread. It refreshes the
     * policy, times the native start, and reports the result with the elapsed milliseconds.
     */
    public int startLocalRecorder() {
        RecorderLog.logDebug("ZoneSdkJava", "start local recoder");
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "start_audio_recorder: instance is dead!!!");
            return -1;
        }
        // The policy refresh comes before StopWatch.start, so the reported delay covers only the
        // native call.
        policy.refresh();
        StopWatch.start();

        int result;
        Map<String, Object> data = new HashMap<String, Object>();
        result = jni_start_audio_recorder();

        data.put("return-code", result);
        if (result == 0) {
            recording = true;
            // Codec, echo cancellation, gain and noise settings are pushed only after the recorder
            // has started successfully.
            applyAudioPolicy(policy);
            reportEvent(102, 0, StopWatch.elapsedMillis(), data);
        } else {
            data.put("return-code", result);
            reportEvent(102, 1, StopWatch.elapsedMillis(), data);
        }
        return result;
    }

    public void startLocalRecorderAsync(Consumer<Integer> callback) {
        postAndNotify(new IntTask() {
                          @Override
                          public int run() {
                              return startLocalRecorder();
                          }
                      }, callback
        );
    }

    // ---------- public APIs -------
    public int getMicLevel() {
        // Scales the raw level by 5 and caps it at 100. A raw 12 gives 60, and a raw 25 gives 125,
        // which becomes 100.
        return Math.min(jni_get_in_audio_level() * 5, 100);
    }

    /**
     * A unit of work for the worker thread. Its int result is what postAndNotify passes to the
     * callback.
     */
    public interface IntTask {
        public int run();
    }

    /**
     * The view's auto-render flag is passed as the hardware argument. Unlike the other reports,
     * this one uses the native result itself as the code instead of 0 or 1.
     */
    public int startVideoPlayer(final int uid, final int pic, final VideoPlayer view) {
        ensureLooper();
        RecorderLog.logInfo("ZoneSdkJava", "start video player, uid: " + uid + " hardware:" + view.isAutoRender());
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "start_video_player: instance is dead!!!");
            return -1;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", uid);
        data.put("pic", pic);
        StopWatch.start();
        int result = jni_start_video_player(uid, pic, view, view.isAutoRender());
        reportEvent(108, result, StopWatch.elapsedMillis(), data);
        return result;
    }

    /**
     * Has no callback, so the player result is only reported, never returned.
     */
    public void startVideoPlayerAsync(final int uid, final int pic, final VideoPlayer view) {
        postTask(new IntTask() {
            @Override
            public int run() {
                return startVideoPlayer(uid, pic, view);
            }
        });
    }

    public int getOutLevelUser(int uid) {
        // Uses the same ×5 scaling capped at 100 as getMicLevel, but for one remote user.
        return Math.min(jni_get_out_audio_level_user(uid) * 5, 100);
    }

    /**
     * Stops the camera and drops the reference. After this, pushVideoFrame and requestKeyFrame do
     * nothing until prepareVideoEncoder runs again.
     */
    public void releaseVideoPublisher() {
        if (cameraRecorder != null) {
            cameraRecorder.stopRecord();
            cameraRecorder = null;
        }
    }

    public RecorderConfig getPolicyState() {
        return policy.getRecorderConfig();
    }

    /**
     * Normally reached through stopRemotePlayerAsync. The uid is removed from remoteUids even when
     * the native stop fails.
     */
    public int stopRemotePlayer(final int uid) {
        ensureLooper();
        RecorderLog.logInfo("ZoneSdkJava", "stop remote player");
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "stop_audio_player: instance is dead!!!");
            return -1;
        }
        // Integer.valueOf makes this call remove(Object), so it removes the uid value rather than
        // the element at index uid.
        remoteUids.remove(Integer.valueOf(uid));
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", uid);
        StopWatch.start();
        int result = jni_stop_audio_player(uid);
        if (result == 0) {
            reportEvent(107, 0, StopWatch.elapsedMillis(), data);
        } else {
            data.put("return-code", result);
            reportEvent(107, 1, StopWatch.elapsedMillis(), data);
        }
        return result;
    }

    public void stopRemotePlayerAsync(final int uid, Consumer<Integer> callback) {
        postAndNotify(new IntTask() {
                          @Override
                          public int run() {
                              return stopRemotePlayer(uid);
                          }
                      }, callback
        );
    }

    /**
     * Returns silently when nothing is recording. The recording flag is cleared whatever the
     * native result is.
     */
    public void stopLocalRecorder() {
        RecorderLog.logInfo("ZoneSdkJava", "stop local recorder");
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "stop_audio_recorder: instance is dead!!!");
            return;
        }
        if (!recording) {
            return;
        }
        StopWatch.start();
        int result = jni_stop_audio_recorder();
        if (result == 0) {
            reportEvent(103, 0, StopWatch.elapsedMillis(), null);
        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("return-code", result);
            reportEvent(103, 1, StopWatch.elapsedMillis(), data);
        }
        recording = false;
    }

    private void initContext(Context context) {
        // Only queues native init, so getOrCreate returns before the engine is attached or context
        // is set.
        postTask(
                new IntTask() {
                    @Override
                    public int run() {
                        return initNative(context);
                    }
                }
        );
    }

    /**
     * If attach fails, it returns early with no receiver, no stored context and no graph drain
     * loop. A failed engine start is only logged and setup continues.
     */
    protected int initNative(Context context) {
        ensureLooper();
        int ret = jni_attach_context(context);
        if (ret < 0) {
            RecorderLog.logWarn("ZoneSdkJava", "attach context failed");
            return ret;
        }
        ret = jni_sdk_start();
        if (ret < 0) {
            RecorderLog.logWarn("ZoneSdkJava", "native start failed");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Passing a null scheduler delivers broadcasts on the main thread, the same thread that
        // reads audioDevices for policy choices.
        context.registerReceiver(headsetReceiver, filter, null, null);

        this.context = context;
        // Starts the graph-queue drain loop. It runs until alive turns false.
        mainHandler.post(postRunnable);
        return ret;
    }

    public void stopLocalRecorderAsync() {
        postTask(
                new IntTask() {
                    @Override
                    public int run() {
                        stopLocalRecorder();
                        return 0;
                    }
                }
        );
    }

    /**
     * Queues stopVideoPlayer on the worker thread and discards its result.
     */
    public void stopVideoPlayerAsync(final int uid, final int pic) {
        postTask(
                new IntTask() {
                    @Override
                    public int run() {
                        return stopVideoPlayer(uid, pic);
                    }
                }
        );
    }

    /**
     * Reports the stop with 0 or 1 as the code, adding the native result to the data on failure.
     */
    public int stopVideoPlayer(int uid, int pic) {
        ensureLooper();
        RecorderLog.logInfo("ZoneSdkJava", "stop video player: uid: " + uid);
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "stop_video_player: instance is dead!!!");
            return -1;
        }
        StopWatch.start();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", uid);
        data.put("pic", pic);
        int result = jni_stop_video_player(uid, pic);
        if (result == 0) {
            reportEvent(109, 0, StopWatch.elapsedMillis(), data);
        } else {
            data.put("return-code", result);
            reportEvent(109, 1, StopWatch.elapsedMillis(), data);
        }
        return result;
    }

    public void initOkHttp(OkHttpJni okHttp) {
        jni_init_Okhttp(okHttp);
    }

    /**
     * Posted to the main thread, so dispatches queued earlier are still delivered before the pause
     * takes effect.
     */
    public void pauseNotifier() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.pause();
            }
        });
    }

    public void resumeNotifier() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.resume();
            }
        });
    }

    /**
     * 开启回音消除并按当前耳机状态应用对应策略
     */
    public void applyDefaultPolicies() {
        // Enables echo cancellation in both entries, with mode 2 for headset and mode 3 for
        // speaker. It then applies only the entry matching the current output, where index 1 means
        // headset.
        if (policy == null) return;

        policy.getHeadsetPolicy().setAecmEnabled(true);
        policy.getHeadsetPolicy().setAecmMode(2);
        policy.getSpeakerPolicy().setAecmEnabled(true);
        policy.getSpeakerPolicy().setAecmMode(3);
        applyAecmPolicy(audioDevices.getOutputIndex() == 1 ? policy.getHeadsetPolicy() : policy.getSpeakerPolicy());
    }

    /**
     * Returns without recording anything in visitor mode or replay mode. Outside those modes, a
     * missing orderId is logged with a stack trace to find the caller. A JSONException leaves the
     * fields put so far.
     */
    public void reportEvent(int eventId, int retCode, long delay, Map<String, Object> data) {
        if (!this.visitorMode && mode != 2) {
            if (orderId == null) {
                RecorderLog.logWarn("jdoe", "error: mOrderId is null, please check!!!" + IoUtils.getStackTraceString(new Exception()));
                return;
            }
            TrackEvent event = new TrackEvent();
            event.orderId = orderId;
            JSONObject json = new JSONObject();
            try {
                json.put("client_ver", sdkConfig.getSdkName());
                json.put("step", eventId);
                json.put("roomid", roomId);
                json.put("uid", uid);
                json.put("code", retCode);
                json.put("delay", delay);
                // A null data map becomes an empty object, so the mark field is always present.
                json.put("mark", data != null ? new JSONObject(data) : new JSONObject());
            } catch (JSONException e) {
            }
            event.data = json;
        }
    }

    /**
     * The replay controls return -1 unless the instance is in replay mode.
     */
    public int pauseReplay() {
        if (mode != 2) return -1;
        return jni_replay_pause();
    }

    public int resumeReplay() {
        if (mode != 2) return -1;
        return jni_replay_resume();
    }

    /**
     * Private, and reached only through seekReplayAsync, so seeks run on the worker thread in
     * order with other tasks.
     */
    private int seekReplay(int seekMs) {
        Log.e("wenbayoukeSdk", "thread name" + Thread.currentThread().getName());
        if (mode != 2) return -1;
        return jni_replay_seek(seekMs);
    }

    public void seekReplayAsync(final int seekMs) {
        postTask(new IntTask() {
            @Override
            public int run() {
                return seekReplay(seekMs);
            }
        });
    }

    /**
     * Unlike the other replay controls, this does not check the mode.
     */
    public int setReplaySpeed(float speed) {
        return jni_replay_speed(speed);
    }

    /**
     * 请求编码器输出关键帧
     */
    public void requestKeyFrame() {
        if (cameraRecorder != null) {
            cameraRecorder.pauseEncoder();
        }
    }

    /**
     * Does nothing when no camera recorder exists.
     */
    public void pushVideoFrame(int size, int ts, int flags) throws Exception {
        if (cameraRecorder != null) {
            cameraRecorder.updateOutputSize(size, ts, flags);
        }
    }

    /**
     * Forwards its arguments to the native call in the same order.
     */
    int sendVideoData(int size, int width, int height, byte[] data, int ts, int length) {
        return jni_send_video_data(size, width, height, data, ts, length);
    }

    /**
     * 消息发送
     */
    public int sendChatMessage(int who, int from, byte[] msg, int groupId) {
        // The message is logged before the alive check, so it is logged even when the send is
        // refused.
        RecorderLog.logInfo("ZoneSdkJava", "send chat message: uid: " + who + ", priv: " + from + ", len: " + msg.length + " groupId:" + groupId);
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "send chat message: instance is dead!!!");
            return -1;
        }
        return jni_send_chat_message(who, from, msg, groupId);
    }

    public int getAtomicIdRange(int start, int count) {
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "get_object_id_range: instance is dead!!!");
            return -1;
        }
        return jni_atomic_id_range(start, count);
    }

    public int sendCtrlMessage(int who, int from, byte[] data) {
        // The control message body is logged as text decoded with the default charset.
        RecorderLog.logInfo("ZoneSdkJava", "send ctrl message: uid: " + who + ", priv: " + from + ", len: " + data.length + " body:" + new String(data));
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "send ctrl message: instance is dead!!!");
            return -1;
        }
        return jni_send_ctrl_message(who, from, data);
    }

    /**
     * Each payload is logged as kv_set text, and also to RecorderLog when the feature flag reports
     * off, before the alive check.
     */
    public int sendDrawObjData(int id, byte[] data, int flags) {
        if (ServiceLocator.isFeatureOff()) {
            RecorderLog.logInfo("ZoneSdkJava", "send_draw_obj_data: " + new String(data));
        }
        ServiceLocator.getLogger().logInfo("kv_set", new String(data));
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "send_draw_obj_data: instance is dead!!!");
            return -1;
        }
        int ret = jni_send_draw_obj_data(id, data, flags);
        RecorderLog.logDebug("ZoneSdkJava", "send_draw_obj_data result is " + ret);
        return ret;
    }

    /**
     * When the feature flag reports off, the payload is copied into penBuffer and decoded only to
     * log the event. Decode errors are logged, the buffer is cleared in finally, and the data is
     * sent either way.
     */
    public int sendPenData(int id, byte[] data, int flags) {
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "send_pen_data: instance is dead!!!");
            return -1;
        }
        if (ServiceLocator.isFeatureOff()) {
            if (penBuffer == null) {
                penBuffer = ByteBuffer.wrap(new byte[128]);
            }
            ((Buffer) penBuffer).clear();
            penBuffer.put(data);
            ((Buffer) penBuffer).flip();
            try {
                PenEvent event = PenEventCodec.decode(penBuffer);
                ServiceLocator.getLogger().logInfo("send_pen_data", "flag : " + id + " event: " + event.toString());
            } catch (Exception e) {
                e.printStackTrace();
                ServiceLocator.getLogger().logInfo("send_pen_data", "flag : " + id + "  e: " + e.getCause());
            } finally {
                ((Buffer) penBuffer).clear();
            }
        }
        return jni_send_graph_data(id, data, flags);
    }

    /**
     * The key is wrapped in an EarphoneState only to produce log text before the native delete.
     */
    public int deleteDrawObjData(int key) {
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "del_draw_obj_data: instance is dead!!!");
            return -1;
        }

        EarphoneState state = new EarphoneState(key);
        ServiceLocator.getLogger().logInfo("kv_delete", "key :" + key + "  " + state.toString());
        int ret = jni_del_draw_obj_data(key);
        RecorderLog.logDebug("ZoneSdkJava", "del_draw_obj_data result is " + ret);
        return ret;
    }

    /**
     * Ignored after destruction. Otherwise it replaces the dispatcher's listener.
     */
    public void setNotifyCallback(RecorderCallback callback) {
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "setZoneNotifyCallback: instance is dead!!!");
            return;
        }
        this.eventDispatcher.setListener(callback);
    }

    /**
     * Uses the same class lock as getOrCreate, so creation and teardown never interleave, and a
     * second call returns early. alive is cleared only after the receiver, executor, recorder,
     * camera and native engine have been handled.
     */
    protected void destroyInstance() {
        synchronized (WenbaPellemexSdk.class) {
            if (!alive.get()) {
                return;
            }
            ensureLooper();
            if (context != null) {
                context.unregisterReceiver(headsetReceiver);
            }
            // shutdownNow interrupts the ping loop's sleep and rejects its resubmission.
            executor.shutdownNow();
            statsReporter.close();
            stopLocalRecorderAsync();
            releaseVideoPublisher();
            jni_sdk_stop();
            remoteUids.clear();
            RtcConfig.setCurrent(null);
            this.alive.set(false);
            instance = null;
            // Quitting the looper discards any tasks still queued on the worker thread.
            workThread.quit();
        }
    }

    /**
     * Runs on the worker thread and checks alive again there, because the instance may have died
     * after the post.
     */
    public void setCtrlOp(final int cmd, final int uid, final int extra) {
        postTask(new IntTask() {
            @Override
            public int run() {
                RecorderLog.logInfo("ZoneSdkJava", String.format("set ctrl op: %d, uid: %d, data: %d", cmd, uid, extra));
                if (!alive.get()) {
                    RecorderLog.logError("ZoneSdkJava", "send_message: instance is dead!!!");
                    return -1;
                }
                return jni_set_ctrl(cmd, uid, extra);
            }
        });
    }

    /**
     * Queued behind earlier worker tasks, so operations posted before it run before teardown.
     */
    public void destroyAsync() {
        postTask(new IntTask() {
            @Override
            public int run() {
                destroyInstance();
                return 0;
            }
        });
    }

    /**
     * Releases any previous recorder first. The new one is stored even when startRecord returns
     * false, so a later release still stops it. If construction throws, cameraRecorder stays null.
     */
    public boolean prepareVideoEncoder(TextureView previewView, int width, int height, int fps, int mode) throws Exception {
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "prepareVideoEncoder: instance is dead!!!");
            return false;
        }
        if (visitorMode) {
            RecorderLog.logError("ZoneSdkJava", "prepareVideoEncoder called in visitor mode");
            return false;
        }
        releaseVideoPublisher();
        CameraRecorder recorder = new CameraRecorder(this, width, height, fps);
        boolean ret = recorder.startRecord(previewView, mode);
        cameraRecorder = recorder;
        return ret;
    }

    // 日志中不输出含 token 的 conn_param
    private static String withoutConnParam(JSONObject param) {
        try {
            JSONObject copy = new JSONObject(param.toString());
            copy.remove("conn_param");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 课程-进入房间
     */
    public int enterRoom(RtcConfig policy, JSONObject param) {
        mode = 1;
        WebRtcAudioTrack.setStreamHook(new VoiceCallStreamHook());
        String orderId = param.optString("course_id", null);
        if (orderId == null) {
            RecorderLog.logWarn("ZoneSdkJava", "enter_room: no order_id field found, param: " + withoutConnParam(param));
            return -1;
        }
        // For example, an environment value "x" and course_id "42" give orderId "x42".
        this.orderId = sdkConfig.getEnv().getValue() + orderId;
        this.uid = param.optInt("uid");
        this.roomId = param.optInt("rid");

        RecorderLog.logInfo("ZoneSdkJava", "enter_room: param: " + withoutConnParam(param));
        // orderId, uid and roomId are assigned before this check, so they change even when the
        // instance is dead.
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "enter_room: instance is dead!!!");
            return -1;
        }
        // A null argument keeps the previous this.policy, but setCurrent still receives the null
        // argument.
        if (policy != null) {
            this.policy = policy;
        }
        RtcConfig.setCurrent(policy);
        File logDir = new File(context.getFilesDir(), "trans_log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        StopWatch.start();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("conn-param", param);
        // The snapshot is taken before the policy and device fields are added, so event 4 carries
        // only conn-param.
        Map<String, Object> bakData = new HashMap<>(data);
        if (policy != null)
            data.put("policy", policy.toString());
        data.put("brand", Build.BRAND);
        data.put("model", Build.MODEL);
        data.put("sys_version", Build.VERSION.SDK_INT);
        data.put("cpu_model", DeviceInfo.getCpuModel());
        data.put("memory_capacity", DeviceInfo.getMemoryCapacity());
        data.put("sdk_version", "20190109-173557");
        RecorderLog.logInfo("ZoneSdkJava", "enter_room sdk_version :20190109-173557");
        try {
            // course_name, nick_name and the Base64-decoded conn_param fields, minus token, are
            // merged into connParam. A missing key throws, which is caught, leaving connParam
            // partial and param without order_id or log_dir, but the native join still runs.
            connParam = new JSONObject();
            String[] keys = new String[]{"course_name", "nick_name"};
            for (String key : keys) {
                connParam.put(key, param.getString(key));
            }
            String conn_param = new String(Base64.decode(param.getString("conn_param"), Base64.DEFAULT));
            JSONObject conParamJson = new JSONObject(conn_param);
            conParamJson.remove("token");
            Iterator<String> it = conParamJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = conParamJson.get(key);
                connParam.put(key, value);
            }
            param.put("order_id", this.orderId);
            param.put("log_dir", logDir.getAbsolutePath());
        } catch (org.json.JSONException ex) {
        }
        int result = jni_enter_room(param.toString());
        data.put("return-code", result);
        // A result of 0 records both steps as successes and starts the ping loop. -1001 fails only
        // step 1, -1002 fails only step 4, and any other value fails both.
        if (result == 0) {
            reportEvent(1, 0, StopWatch.elapsedMillis(), data);
            reportEvent(4, 0, StopWatch.elapsedMillis(), bakData);
            try {
                if (!this.executor.isShutdown()) {
                    executor.execute(pingTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result == -1001) {
            reportEvent(1, 1, StopWatch.elapsedMillis(), data);
        } else if (result == -1002) {
            reportEvent(4, 1, StopWatch.elapsedMillis(), bakData);
        } else {
            reportEvent(1, 1, StopWatch.elapsedMillis(), data);
            reportEvent(4, 1, StopWatch.elapsedMillis(), bakData);
        }
        return result;
    }

    /**
     * Normally reached through startRemotePlayerAsync. remoteUids gets the uid only on success.
     */
    protected int startRemotePlayer(final int uid) {
        ensureLooper();
        RecorderLog.logInfo("ZoneSdkJava", "start remote player");

        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "start_audio_player: instance is dead!!!");
            return -1;
        }

        StopWatch.start();
        int result;
        result = jni_start_audio_player(uid);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", uid);
        if (result == 0) {
            remoteUids.add(Integer.valueOf(uid));
            reportEvent(106, 0, StopWatch.elapsedMillis(), data);
        } else {
            data.put("return-code", result);
            reportEvent(106, 1, StopWatch.elapsedMillis(), data);
        }

        return result;
    }

    /**
     * Set by enterRoom so that live audio plays on the voice-call stream. Replay uses the music
     * stream hook below.
     */
    static class VoiceCallStreamHook implements WebRtcAudioTrack.StreamHook {
        @Override
        public int getStreamType() {
            return AudioManager.STREAM_VOICE_CALL;
        }
    }

    static class MusicStreamHook implements WebRtcAudioTrack.StreamHook {
        @Override
        public int getStreamType() {
            return AudioManager.STREAM_MUSIC;
        }
    }

    /**
     * A pooled carrier for one graph callback. The pool is built from a factory and a function
     * that calls reset. jnicb_on_graph_data acquires packets, and postRunnable releases them after
     * dispatch.
     */
    static class GraphPacket {
        static LazyHolder<GraphPacket> pool = new LazyHolder<>(new Function0<GraphPacket>() {
            @Override
            public GraphPacket invoke() {
                return new GraphPacket();
            }
        }, new Function1<GraphPacket, Unit>() {
            @Override
            public Unit invoke(GraphPacket obj) {
                obj.reset();
                return null;
            }
        });
        public int index;
        public int dataType;
        public byte[] payload;
        boolean inUse;

        private GraphPacket() {
        }

        /**
         * Clears the payload reference so that pooled packets do not keep byte arrays alive.
         */
        private void reset() {
            inUse = false;
            index = 0;
            dataType = 0;
            payload = null;
        }
    }

    private int getJitterMs() {
        return 0;
    }

    /**
     * Runs on a native thread. The smoothing happens there, and only the listener call moves to
     * the main thread.
     */
    private void jnicb_on_vch_state(int recv, int send) {
        if (++vchStateCount % 3 == 0) {
            RecorderLog.logInfo("PelleMexSdk-jnicb", String.format("jnicb_on_vch_state: recv: %d, send: %d", recv, send));
        }
        videoInRate = (videoInRate * 3 + recv) / 4;
        videoOutRate = (videoOutRate * 3 + send) / 4;
        runOnUiThread(() -> dispatchVchState(recv, send));
    }

    private void jnicb_on_vch_error_notify(int err) {
        RecorderLog.logWarn("PelleMexSdk-jnicb", "jnicb_on_vch_error_notify: res = " + err);
        runOnUiThread(() -> dispatchVchError(err));
    }

    private void jnicb_on_vch_connect_notify(int result) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_vch_connect_notify: res = " + result);
        runOnUiThread(() -> dispatchVchConnect(result));
    }

    private void jnicb_on_vch_disconnect_notify() {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_vch_disconnect_notify");
        runOnUiThread(() -> dispatchVchDisconnect());
    }

    private void jnicb_on_vch_start_record(int purpose, int res) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_vch_start_record: pic: " + purpose + ", res: " + res);
        runOnUiThread(() -> dispatchVchStartRecord(purpose, res));
    }

    private void jnicb_on_vch_stop_record(int res) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_vch_stop_record: pic: " + res);
        runOnUiThread(() -> dispatchVchStopRecord(res));
    }

    private void jnicb_on_vch_start_play(int pic, int uid) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", String.format("on_vch_start_play pic: %d, uid: %d", pic, uid));
        runOnUiThread(() -> dispatchVchStartPlay(pic, uid));
    }

    private void jnicb_on_vch_stop_play(int pic, int uid) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", String.format("on_vch_stop_play uid: %d, pic: %d", uid, pic));
        runOnUiThread(() -> dispatchVchStopPlay(pic, uid));
    }

    /**
     * The server's keyframe request goes straight to requestKeyFrame on the calling native thread.
     */
    private void jnicb_on_vch_fir(int pic) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", "jnicb_on_vch_fir called, server is asking I-frame");
        requestKeyFrame();
    }

    private void jnicb_on_user_state_notify(final int uid, final int state) {
        RecorderLog.logDebug("ZoneSdkJava", String.format("jnicb_on_user_state_notify: uid: %d, state: %s", uid, UserStatusFormatter.micFlagsText(state)));
        runOnUiThread(() -> dispatchUserState(uid, state));
    }

    private void jnicb_on_kv_op_notify(final int opCode, final int key, final byte[] content) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", "jnicb_on_kv_op_notify called");
        runOnUiThread(() -> dispatchKvOp(opCode, key, content));
    }

    private void jnicb_on_rep_read_notify(int err, long elapseTime) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_rep_read_notify called, replay_times: " + err);
        runOnUiThread(() -> dispatchRepRead(err, elapseTime));
    }

    private void jnicb_on_rep_reading(int percent) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", "jnicb_on_rep_reading called, process: " + percent);
        runOnUiThread(() -> dispatchReplayReading(percent));
    }

    private void jnicb_on_rep_seek_notify(int err) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", "jnicb_on_rep_seek_notify called, result: " + err + Thread.currentThread().getName());
        // After a successful seek, graph packets from before the seek are dropped. The KV flag is
        // reset so the next replay KV op signals sync completion again.
        if (err == 0) {
            replayKvReady = false;
            eventQueue.clear();
        }
        runOnUiThread(() -> dispatchReplaySeekResult(err));
    }

    private void jnicb_on_rep_seeking(int seek) {
        runOnUiThread(() -> dispatchReplaySeeking(seek));
    }

    private void jnicb_on_rep_playing(int seek) {
        runOnUiThread(() -> dispatchRepPlaying(seek));
    }

    private void jnicb_on_rep_finished_notify() {
        RecorderLog.logInfo("PelleMexSdk-jnicb", "jnicb_on_rep_finished_notify called, replay done");
        runOnUiThread(() -> dispatchRepFinished());
    }

    private void jnicb_on_kv_sync_notify(int flags, int part, byte[] data) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", String.format("jnicb_on_kv_sync_notify called, status: %s, key: %s, len: %s", flags, part, data.length));
        // Goes through the worker thread before the main thread, so KV sync stays ordered behind
        // pending worker tasks such as add-user.
        postTask(() -> queueKvSync(flags, part, data));
    }

    private void jnicb_on_room_state_notify(int roomId, int state1, int state2) {
        RecorderLog.logDebug("ZoneSdkJava", String.format("jnicb_on_room_state_notify: room id: %d, mode: %s, state: %s", roomId, UserStatusFormatter.stateName(state1), UserStatusFormatter.lockName(state2)));
        runOnUiThread(() -> dispatchRoomState(roomId, state1, state2));
    }

    private void jnicb_on_state_info(String desc) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_state_info: " + desc);
        runOnUiThread(() -> dispatchStateInfo(desc));
    }

    private void jnicb_on_open_local_mic_notify() {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_open_local_mic_notify");
        runOnUiThread(() -> dispatchOpenLocalMic());
    }

    private void jnicb_on_close_local_mic_notify() {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_close_local_mic_notify");
        runOnUiThread(() -> dispatchCloseLocalMic());
    }

    private void jnicb_on_chat_message(int who, int priv, int group_id, final byte[] message, int argsGroup) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", "jnicb_on_chat_message: args = " + who + ", " + priv + ", " + group_id + ", len: " + message.length + " groupId:" + argsGroup);
        runOnUiThread(() -> dispatchChatMessage(who, priv, group_id, message, argsGroup));
    }

    private void jnicb_on_blob_data(int who, int priv, int group_id, final byte[] message) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", String.format("jnicb_on_blob_data: send id: %d, recv id: %d, token: %d, len: %d", who, priv, group_id, message.length));
        runOnUiThread(() -> dispatchBlob(who, priv, group_id, message));
    }

    private void jnicb_on_blob_data_progress(int dest, int id, int progress, int estimate_len, int eta) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", String.format("jnicb_on_blob_data_progress: type: %d, id: %d, token: %d, progress: %d, estimate_len: %d", dest, id, progress, estimate_len, eta));
        runOnUiThread(() -> dispatchBlobProgress(dest, id, progress, estimate_len, eta));
    }

    private void jnicb_on_ctrl_message(int who, int priv, int group_id, final byte[] message) {
        RecorderLog.logInfo("PelleMexSdk-jnicb", "jnicb_on_ctrl_message: args = " + who + ", " + priv + ", " + group_id + ", len: " + message.length);
        runOnUiThread(() -> dispatchCtrlMessage(who, priv, group_id, message));
    }

    /**
     * Example: bandwidth 50000 gives 400000. With min 100000 and max 300000 that is clamped to
     * 300000 before queryEncoder. Nothing happens without a camera recorder.
     */
    private void jnicb_on_vch_adjust(int force, int bandwidth, int extra) {
        CameraRecorder recorder = cameraRecorder;
        if (recorder != null) {
            // 带宽换算为码率，并限制在编码器支持的范围内
            int bitrate = bandwidth * 8;
            int min = recorder.getMinBitrate();
            int max = cameraRecorder.getMaxBitrate();
            if (bitrate < min) bitrate = min;
            if (bitrate > max) bitrate = max;
            int ans = cameraRecorder.queryEncoder(bitrate);
            if (vchAdjustCount++ % 3 == 0) {
                RecorderLog.logInfo("PelleMexSdk-jnicb", String.format("jnicb_on_vch_adjust setBitrate to: %d, bw : %d, ret: %d", bitrate, bandwidth, ans));
            }
        }
    }

    private void jnicb_on_add_user(int uid, int flag, int inc_ver, byte[] type, int group_id, String group_name) {
        // The top four bits of flag give cl_type. For example, 0x30000005 gives 3.
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_add_user: uid = " + uid + ", " + UserStatusFormatter.identityName(inc_ver) + ", " + UserStatusFormatter.micFlagsText(flag) + ", cl_type = " + ((flag >> 28) & 0xF) + ", " + new String(type) + " group_id:" + group_id + " group_name:" + group_name);
        // Routed through the worker thread and then the main thread, like KV sync, to keep
        // ordering with other worker tasks.
        postTask(() -> queueAddUser(uid, flag, inc_ver, type, group_id, group_name));
    }

    private int queueAddUser(int uid, int flag, int inc_ver, byte[] type, int group_id, String group_name) {
        runOnUiThread(() -> dispatchAddUser(uid, flag, inc_ver, type, group_id, group_name));

        return 0;
    }

    private void jnicb_on_del_user(int who, int priv, int group_id, byte[] data) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_del_user: args = " + who);

        // Stops the user's audio player on the worker thread, then tells the listener on the main
        // thread whatever the stop result. This is skipped if the instance dies before the task
        // runs.
        stopRemotePlayerAsync(who, new Consumer<Integer>() {
            @Override
            public void accept(Integer result) {
                eventDispatcher.onDelUser(who, priv, group_id, data);
            }
        }
        );
    }

    /**
     * Not posted to the main thread directly. Packets wait in eventQueue for the time-boxed drain
     * loop.
     */
    private void jnicb_on_graph_data(int dataFlag, byte[] obj) {
        GraphPacket packet = GraphPacket.pool.acquire();
        packet.inUse = false;
        packet.dataType = dataFlag;
        packet.payload = obj;
        eventQueue.offer(packet);
    }

    /**
     * Runs on the calling native thread and calls the listener there, not on the main thread. The
     * first chunk of a sync blocks that thread for 500 ms. An interrupt is rethrown, but finally
     * still stamps the start time.
     */
    private void jnicb_on_graph_sync_data(int flags, int part, byte[] data) {
        if (syncStartTime < 0) {
            try {
                // 同步开始前先休眠 500ms
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } finally {
                syncStartTime = System.currentTimeMillis();
            }
            RecorderLog.logDebug("PelleMexSdk-jnicb", Thread.currentThread().getName() + "sdk-on_graph_sync_data  begin");
        }
        eventDispatcher.onGraphSyncData(flags, part, data);
        // Flags 2 ends the sync. The total time since the first chunk is logged, and the state
        // resets for the next sync.
        if (flags == 2) {
            // 数据同步 完成
            RecorderLog.logDebug("PelleMexSdk-jnicb", Thread.currentThread().getName() + "sdk-on_graph_sync_data   cost :" + (System.currentTimeMillis() - syncStartTime));
            syncStartTime = -1;
        }
    }

    private void jnicb_on_kickout_notify(int reason, byte[] reserved) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_kickout_notify: I am kicked by server");
        runOnUiThread(() -> dispatchKickout(reason, reserved));
    }

    private void jnicb_on_disconnect_notify() {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_disconnect_notify");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventDispatcher.onDisconnect();
            }
        });
    }

    private void jnicb_on_error(int type) {
        RecorderLog.logWarn("PelleMexSdk-jnicb", "jnicb_on_error: code = " + type + ", desc: " + jni_get_zone_code_name(type));
        runOnUiThread(() -> dispatchError(type));
    }

    private void jnicb_on_reconnect_notify(int code) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_reconnect_notify: success = " + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    reportEvent(7, 7, 0, null);
                } else {
                    reportEvent(7, 0, 0, null);
                }
                eventDispatcher.onReconnect(code);
            }
        });
    }

    /**
     * The listener hears the result on the main thread. The connect step is reported with the
     * native result as its code and with the sanitized connParam.
     */
    private void jnicb_on_connect_notify(final int result, final int inc_ver, final int flag, final int state, final int private_mode) {
        String desc = UserStatusFormatter.identityName(inc_ver) + ", " + UserStatusFormatter.micFlagsText(flag) + ", " + UserStatusFormatter.stateName(state) + ", " + UserStatusFormatter.lockName(private_mode);
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_connect_notify: result = " + jni_get_zone_code_name(result) + ", desc: " + desc);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("conn-param", connParam);
                reportEvent(2, result, 0, data);
                eventDispatcher.onConnect(result, inc_ver, flag, state, private_mode);
            }
        });
    }

    private void jnicb_on_lock_notify() {
        RecorderLog.logWarn("PelleMexSdk-jnicb", "jnicb_on_lock_notify, room locked");
        runOnUiThread(() -> dispatchLock());
    }

    /**
     * Starts the user's audio player on the worker thread. The listener is notified even when the
     * start fails, and the failure is only logged.
     */
    private void jnicb_on_open_remote_mic_notify(final int who) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_open_remote_mic_notify: args = " + who);
        startRemotePlayerAsync(who, new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) {
                        WenbaPellemexSdk.assertTrue(result == 0, "start_audio_player: " + result);
                        eventDispatcher.onOpenRemoteMic(who);
                    }
                }
        );
    }

    /**
     * Stops the user's audio player and notifies the listener afterwards. A failed stop is only
     * logged.
     */
    private void jnicb_on_close_remote_mic_notify(final int who) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "on_close_remote_mic_notify: args = " + who);
        stopRemotePlayerAsync(who, new Consumer<Integer>() {
            @Override
            public void accept(Integer result) {
                WenbaPellemexSdk.assertTrue(result == 0, "stop_audio_player: " + who);
                eventDispatcher.onCloseRemoteMic(who);
            }
        }
        );
    }

    private void jnicb_on_class_over_notify() {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_class_over_notify called");
        runOnUiThread(() -> dispatchClassOver());
    }

    private void jnicb_on_atomic_id_notify(int result, int start, int count) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_atomic_id_notify");
        runOnUiThread(() -> dispatchAtomicId(result, start, count));
    }

    private void jnicb_on_mic_queue_notify(int[] array) {
        RecorderLog.logDebug("PelleMexSdk-jnicb", "jnicb_on_mic_queue_notify: args = " + array);
        runOnUiThread(() -> dispatchMicQueue(array));
    }

    /**
     * Fire-and-forget form of postAndNotify. The task result is discarded.
     */
    private void postTask(IntTask task) {
        postAndNotify(task, null);
    }

    /**
     * Every SDK operation is serialized on the single "pellemex_sdk" HandlerThread. The task is
     * skipped entirely if the instance died between post and run, and in that case the callback is
     * never called. The result is handed to the callback on the main thread, and exceptions thrown
     * by the callback are caught and printed.
     */
    private void postAndNotify(IntTask task, Consumer<Integer> callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!alive.get()) {
                    return;
                }
                int result = task.run();
                Consumer<Integer> listener = callback;
                if (listener != null) {
                    runOnUiThread(() -> {
                        try {
                            listener.accept(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the worker thread and hands the sync to the main thread. It returns 0 only to fit
     * IntTask.
     */
    private int queueKvSync(int flags, int part, byte[] value) {
        runOnUiThread(() -> dispatchKvSync(flags, part, value));
        return 0;
    }

    // ------------ private APIs -------------
    private int roundLevel(float val) {
        // Rounds by adding 0.5 and truncating, so 2.5 becomes 3 and 2.49 becomes 2. Negatives
        // truncate toward zero, so -1.2 becomes 0.
        return (int) (val + 0.5f);
    }

    /**
     * A null entry is ignored. Otherwise the entry's enable flag and mode go straight to native
     * code.
     */
    private void applyAecmPolicy(RtcConfig.PolicyEntry entry) {
        if (entry == null) return;
        RecorderLog.logInfo("rroe", "applyAecmPolicy: " + entry);
        jni_set_aecm_mode(entry.isAecmEnabled(), entry.getAecmMode());
    }

    /**
     * Picks the headset entry when the output index is 1 and the speaker entry otherwise. Gain and
     * noise suppression are turned on only when that entry has echo cancellation enabled and the
     * matching policy flag is set. The noise level is clamped to 0 to 6, so 9 becomes 6 and -2
     * becomes 0.
     */
    private void applyAudioPolicy(RtcConfig policy) {
        if (policy == null) return;
        RtcConfig.PolicyEntry artPolicy = audioDevices.getOutputIndex() == 1 ? policy.getHeadsetPolicy() : policy.getSpeakerPolicy();
        jni_set_audio_codec(120);
        applyAecmPolicy(artPolicy);//回音消除
        jni_enable_packet_combine(policy.isPacketCombine() ? 1 : 0);
        int ns = policy.getNsLevel();
        if (ns < 0) ns = 0;
        if (ns > 6) ns = 6;
        if (artPolicy.isAecmEnabled() && policy.isAgcEnabled()) {
            jni_set_agc_mode(true, 3);//增益
        } else {
            jni_set_agc_mode(false, 3);
        }
        if (artPolicy.isAecmEnabled() && policy.isNsEnabled()) {
            jni_set_ns_mode(true, ns);//降噪等级
        } else {
            jni_set_ns_mode(false, ns);
        }
    }

    private void ensureLooper() {
        Looper.myLooper();
        Looper.getMainLooper();
    }

    /**
     * After destruction, posts are dropped with an error log, so late native callbacks never reach
     * the listener.
     */
    private void runOnUiThread(Runnable runnable) {
        if (!alive.get()) {
            RecorderLog.logError("ZoneSdkJava", "runOnUiThread: instance is dead!!!");
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * 通话音量，换算为 0-10
     */
    private int getSpeakerOutLevel() {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = mgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int lv = mgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int scaled;
        if (max != 0) {
            scaled = (int) ((float) lv / max * 10);
        } else {
            scaled = lv;
        }
        if (scaled > 10) scaled = 10;
        RecorderLog.logInfo("ZoneSdkJava", String.format("getSpeakerOutLevel max: %d, lv: %d, scaled l: %d", max, lv, scaled));
        return scaled;
    }

    /**
     * Prefers the live native state. If the native query fails, it falls back to the configured
     * entry for the current output.
     */
    private boolean isAecmEnabled() {
        boolean[] enabled = new boolean[1];
        int[] mode = new int[1];
        int ret = jni_get_aecm_mode(enabled, mode);
        if (ret == 0) {
            return enabled[0];
        } else {
            RtcConfig.PolicyEntry entry = (audioDevices.getOutputIndex() == 1) ? policy.getHeadsetPolicy() : policy.getSpeakerPolicy();
            return entry.isAecmEnabled();
        }
    }

    /**
     * Never throws. The RuntimeException exists only to capture the caller's stack for the warning
     * log.
     */
    private static void assertTrue(boolean condition, String desc) {
        if (!condition) {
            RuntimeException e = new RuntimeException();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            RecorderLog.logWarn("ZoneSdkJava", "assert Failed: [" + desc + "] :" + sw.toString());
        }
    }

}
