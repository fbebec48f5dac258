/*
 * Loads the native "reliable" library when the class is first used. It exposes native calls to
 * start, stop, set a token and send messages, and passes connection events, incoming messages and
 * heartbeat-status requests on to one static ReliableListener. Two static fields hold the shared
 * state: the listener, set through setOnReliableListener, and startTime, set by jniReliableInit.
 * Call jniReliableInit rather than jni_reliable_init so the elapsed-time clock is started.
 */
package com.belvevel;

import com.jalnelia.aclass.YKApplication;
import com.drariza.rtc.pellemex.RecorderLog;

public class ReliableApi {
    private static final String LOG_TAG = "ReliableApi";
    private static ReliableListener onReliableListener;
    /**
     * Set only in jniReliableInit; until then it is 0, so getRuningPeridTime returns the full
     * epoch-millisecond clock value.
     */
    private static long startTime;

    static {
        System.loadLibrary("reliable");
    }

    public static ReliableListener getOnReliableListener() {
        return onReliableListener;
    }

    /**
     * 获取已经运行的时间
     */
    public static long getRuningPeridTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * When no listener is registered, it returns a fixed JSON body with status 1, encoded with the
     * platform default charset.
     */
    public static byte[] get_heartbeat_status() {
        RecorderLog.logInfo(LOG_TAG, "java on get_message_status");
        if (onReliableListener != null) {
            return onReliableListener.getHeartbeatStatus();
        }
        return "{\"status\":1}".getBytes();
    }

    /**
     * Records the start time before the native init so the elapsed time also covers the native
     * setup; the native result code is returned unchanged.
     */
    public static int jniReliableInit(String ip, int port) {
        startTime = System.currentTimeMillis();
        return jni_reliable_init(ip, port);
    }

    /** * native start */
    public static native int jni_reliable_init(String connectIp,int port);
    public static native int jni_reliable_destroy();
    public static native int jni_reliable_set_token(byte[] token);
    public static native int jni_reliable_send_message(int appId, byte[] jsonString);


    /** * callback */
    public static void on_connect_notify(int status) {
        RecorderLog.logInfo(LOG_TAG, "java on connect notify result:" + status);
        RecorderLog.logInfo(LOG_TAG, "yttest onReliableListener:" + onReliableListener);
        // With no listener registered, a connect event restarts the service through the
        // application singleton, stopping it before starting it again.
        if(onReliableListener != null){
            onReliableListener.onConnect(status);
        }else{
            YKApplication.getInstance().stopYkService();
            YKApplication.getInstance().startYkService();

        }
    }

    public static void on_disconnect_notify() {
        RecorderLog.logInfo(LOG_TAG, "java on disconnect notify");
        if (onReliableListener != null) {
            onReliableListener.onDisconnect();
        }
    }

    public static void on_reconnect_notify(int reconnectCount) {
        RecorderLog.logInfo(LOG_TAG, "java on reconnect notify code:" + reconnectCount);
        RecorderLog.logInfo(LOG_TAG, "yttest reconnect onReliableListener:" + onReliableListener);
        // Same rule as on_connect_notify: a missing listener turns the reconnect into a
        // stop-then-start of the service, and the count is only logged.
        if(onReliableListener != null){
            onReliableListener.onReconnect(reconnectCount);
        }else{
            YKApplication.getInstance().stopYkService();
            YKApplication.getInstance().startYkService();
        }
    }

    public static void on_error(int errorCode) {
        RecorderLog.logInfo(LOG_TAG, "java on error code:" + errorCode);
        // Errors, disconnects and messages are dropped, after logging, when no listener is set.
        if (onReliableListener != null) {
            onReliableListener.onError(errorCode);
        }
    }

    public static void on_message(int messageId, byte[] message) {
        RecorderLog.logInfo(LOG_TAG, "java on message msgid:" + messageId);
        if (onReliableListener != null) {
            onReliableListener.onMessage(messageId, message);
        }
    }

    public static void on_log_cb(int len, byte[] logstr) {
        // native log output is ignored
    }

    /**
     * Replaces any earlier listener, since only one is kept. Passing null makes connect and
     * reconnect events restart the service and drops all other events.
     */
    public static void setOnReliableListener(ReliableListener onReliableListener) {
        ReliableApi.onReliableListener = onReliableListener;
    }
}
