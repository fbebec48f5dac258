package standin.shadows;

import android.content.Context;
import android.util.Base64;
import android.view.TextureView;

import com.drariza.rtc.pellemex.CameraRecorder;
import com.drariza.rtc.pellemex.VideoPlayer;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in (a Robolectric shadow) for the classroom's RTC SDK's native part: WenbaPellemexSdk's native libraries (x264, Voe, Pxx)
 * can't be loaded on the JVM. Its static initializer is skipped and its native calls are answered here: the room calls
 * open a plain TCP connection to the room server named in the entry's conn_param (Base64 JSON with "ip" and "port")
 * and exchange frames of (length, UTF-8 JSON) with it, binary payloads in Base64 under "data"; what the server sends
 * is handed to the SDK's own jnicb_* callbacks, as the native library does from its threads. There is no audio or
 * video device: recorder, players and publishing only keep their state, levels are 0. The video players and the
 * publisher (the camera the SDK prepared) are reported to the room server ("video": the players' uids, the camera's
 * state) whenever they change, as its state to show. Registered for every Robolectric run in robolectric.properties
 * (shadows=).
 */
@Implements(value = WenbaPellemexSdk.class, isInAndroidSdk = false)
public class ShadowWenbaPellemexSdk {
    @RealObject
    private WenbaPellemexSdk realSdk;

    private Socket socket;
    private DataOutputStream out;
    private boolean recording;
    private boolean publishing;
    private final Set<Integer> audioPlayers = new HashSet<>();
    private final Set<Integer> videoPlayers = new HashSet<>();
    private boolean aecmEnabled;
    private int aecmMode;
    private boolean agcEnabled;
    private int agcMode;
    private boolean nsEnabled;
    private int nsMode;
    private int audioCodec;
    private int packetCombine;
    private int inAudioEnabled = 1;
    private int outAudioEnabled = 1;
    private volatile RecordedClassPlayer replay;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int jni_attach_context(Context context) {
        return context == null ? -1 : 0;
    }

    @Implementation
    protected int jni_sdk_start() {
        return 0;
    }

    /** Stopping the SDK leaves the room: the server sees the connection close. */
    @Implementation
    protected int jni_sdk_stop() {
        return jni_leave_room();
    }

    /**
     * Connects to the room server the conn_param names and asks to enter; the server answers with the connect notice
     * and the room's members and data. -1001 when the room server can't be reached.
     */
    @Implementation
    protected synchronized int jni_enter_room(String param) {
        jni_leave_room();
        try {
            JSONObject json = new JSONObject(param);
            JSONObject conn = new JSONObject(new String(Base64.decode(json.optString("conn_param"), Base64.DEFAULT), StandardCharsets.UTF_8));
            Socket s = new Socket();
            s.connect(new InetSocketAddress(conn.getString("ip"), conn.getInt("port")), 2000);
            socket = s;
            out = new DataOutputStream(s.getOutputStream());
            JsonObject enter = op("enter");
            enter.addProperty("rid", json.optInt("rid"));
            enter.addProperty("uid", json.optInt("uid"));
            enter.addProperty("course_id", json.optString("course_id"));
            enter.addProperty("nick_name", json.optString("nick_name"));
            enter.addProperty("token", conn.optString("token"));
            send(enter);
            Thread reader = new Thread(() -> readLoop(s), "pellemex-room");
            reader.setDaemon(true);
            reader.start();
            return 0;
        } catch (Exception e) {
            jni_leave_room();
            return -1001;
        }
    }

    /** Plays the recorded class file the entry's replay_path names (see RecordedClassPlayer); -1 when it can't be read. */
    @Implementation
    protected synchronized int jni_enter_room_replay(String replayPath) {
        jni_leave_room();
        try {
            replay = RecordedClassPlayer.open(realSdk, new JSONObject(replayPath).optString("replay_path"));
        } catch (org.json.JSONException e) {
            return -1;
        }
        if (replay == null) {
            return -1;
        }
        replay.play();
        return 0;
    }

    @Implementation
    protected synchronized int jni_leave_room() {
        if (replay != null) {
            replay.stop();
            replay = null;
        }
        if (socket == null) {
            return 0;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
        return 0;
    }

    /** who: the sending member (its own uid, or 0); priv: the one member it is for (0: the room, or the group). */
    @Implementation
    protected int jni_send_chat_message(int who, int priv, byte[] data, int groupId) {
        JsonObject o = op("chat");
        o.addProperty("to", priv);
        o.addProperty("priv", priv);
        o.addProperty("group_id", groupId);
        return send(withData(o, data));
    }

    /** As a chat message: who the sender (callers pass their own uid or 0), priv the one member it is for (0: all). */
    @Implementation
    protected int jni_send_ctrl_message(int who, int priv, byte[] data) {
        JsonObject o = op("ctrl");
        o.addProperty("to", priv);
        o.addProperty("priv", priv);
        return send(withData(o, data));
    }

    @Implementation
    protected int jni_send_draw_obj_data(int key, byte[] data, int sync) {
        JsonObject o = op("kv_set");
        o.addProperty("key", key);
        return send(withData(o, data));
    }

    @Implementation
    protected int jni_del_draw_obj_data(int key) {
        JsonObject o = op("kv_del");
        o.addProperty("key", key);
        return send(o);
    }

    @Implementation
    protected int jni_send_graph_data(int channel, byte[] data, int sync) {
        JsonObject o = op("graph");
        o.addProperty("channel", channel);
        return send(withData(o, data));
    }

    @Implementation
    protected int jni_send_blob(int clientId, short dataType, byte[] data) {
        JsonObject o = op("blob");
        o.addProperty("to", clientId);
        o.addProperty("data_type", dataType);
        return send(withData(o, data));
    }

    /** Member control: 3 sets state bits of a member (0 = every student), 4 clears them. */
    @Implementation
    protected int jni_set_ctrl(int action, int uid, int info) {
        JsonObject o = op("set_ctrl");
        o.addProperty("action", action);
        o.addProperty("uid", uid);
        o.addProperty("info", info);
        return send(o);
    }

    @Implementation
    protected int jni_atomic_id_range(int start, int count) {
        JsonObject o = op("atomic");
        o.addProperty("start", start);
        o.addProperty("count", count);
        return send(o);
    }

    @Implementation
    protected int jni_start_audio_recorder() {
        recording = true;
        return 0;
    }

    @Implementation
    protected int jni_stop_audio_recorder() {
        recording = false;
        return 0;
    }

    @Implementation
    protected int jni_start_audio_player(int uid) {
        audioPlayers.add(uid);
        return 0;
    }

    @Implementation
    protected int jni_stop_audio_player(int uid) {
        return audioPlayers.remove(uid) ? 0 : -1;
    }

    @Implementation
    protected int jni_start_publish_video(int mode) {
        publishing = true;
        return 0;
    }

    @Implementation
    protected int jni_stop_publish_video(int noUse) {
        publishing = false;
        return 0;
    }

    @Implementation
    protected int jni_send_video_data(int index, int bufferLen, int flag, byte[] data, int mode, int width) {
        return publishing ? 0 : -1;
    }

    @Implementation
    protected int jni_start_video_player(int uid, int type, VideoPlayer player, boolean hardware) {
        synchronized (videoPlayers) {
            videoPlayers.add(uid);
        }
        reportVideo();
        return 0;
    }

    @Implementation
    protected int jni_stop_video_player(int uid, int pic) {
        boolean had;
        synchronized (videoPlayers) {
            had = videoPlayers.remove(uid);
        }
        reportVideo();
        return had ? 0 : -1;
    }

    /** The SDK's own camera publisher (CameraRecorder) runs as it is; what it became is reported. */
    @Implementation
    protected boolean prepareVideoEncoder(TextureView previewView, int width, int height, int fps, int mode) throws Exception {
        try {
            return org.robolectric.util.reflector.Reflector.reflector(SdkReflector.class, realSdk).prepareVideoEncoder(previewView, width, height, fps, mode);
        } finally {
            reportVideo();
        }
    }

    @Implementation
    protected void releaseVideoPublisher() {
        org.robolectric.util.reflector.Reflector.reflector(SdkReflector.class, realSdk).releaseVideoPublisher();
        reportVideo();
    }

    @ForType(WenbaPellemexSdk.class)
    interface SdkReflector {
        @Direct
        boolean prepareVideoEncoder(TextureView previewView, int width, int height, int fps, int mode) throws Exception;

        @Direct
        void releaseVideoPublisher();
    }

    /** The players and the publisher to the room server: {"op": "video", "players": [uid...], "camera": its state}. */
    private void reportVideo() {
        JsonObject o = op("video");
        JsonArray players = new JsonArray();
        synchronized (videoPlayers) {
            for (int uid : videoPlayers) players.add(uid);
        }
        o.add("players", players);
        CameraRecorder camera = ReflectionHelpers.getField(realSdk, "cameraRecorder");
        if (camera != null) o.addProperty("camera", camera.getCameraState());
        send(o);
    }

    @Implementation
    protected int jni_replay_pause() {
        RecordedClassPlayer r = replay;
        return r == null ? -1 : r.pause();
    }

    @Implementation
    protected int jni_replay_resume() {
        RecordedClassPlayer r = replay;
        return r == null ? -1 : r.resume();
    }

    @Implementation
    protected int jni_replay_seek(int seekMs) {
        RecordedClassPlayer r = replay;
        return r == null ? -1 : r.seek(seekMs);
    }

    @Implementation
    protected int jni_replay_speed(float speed) {
        RecordedClassPlayer r = replay;
        return r == null ? -1 : r.speed(speed);
    }

    @Implementation
    protected int jni_replay_get_state() {
        RecordedClassPlayer r = replay;
        return r == null ? -1 : r.state();
    }

    /** The levels (native scale, 0-20) a test says the own mic and each member's sound have; none set: silence. */
    public static final java.util.Map<Integer, Integer> LEVELS = new java.util.concurrent.ConcurrentHashMap<>();

    /** No microphone or speaker on the host: every level is silence, or what a test set in LEVELS (the own mic under 0). */
    @Implementation
    protected int jni_get_in_audio_level() {
        return LEVELS.getOrDefault(0, 0);
    }

    @Implementation
    protected int jni_get_out_audio_level() {
        return 0;
    }

    @Implementation
    protected int jni_get_out_audio_level_user(int clientId) {
        return LEVELS.getOrDefault(clientId, 0);
    }

    @Implementation
    protected int jni_set_aecm_mode(boolean enabled, int mode) {
        aecmEnabled = enabled;
        aecmMode = mode;
        return 0;
    }

    @Implementation
    protected int jni_get_aecm_mode(boolean[] enabled, int[] mode) {
        enabled[0] = aecmEnabled;
        mode[0] = aecmMode;
        return 0;
    }

    @Implementation
    protected int jni_set_agc_mode(boolean enabled, int mode) {
        agcEnabled = enabled;
        agcMode = mode;
        return 0;
    }

    @Implementation
    protected int jni_get_agc_mode(boolean[] enabled, int[] mode) {
        enabled[0] = agcEnabled;
        mode[0] = agcMode;
        return 0;
    }

    @Implementation
    protected int jni_set_ns_mode(boolean enabled, int mode) {
        nsEnabled = enabled;
        nsMode = mode;
        return 0;
    }

    @Implementation
    protected int jni_get_ns_mode(boolean[] enabled, int[] mode) {
        enabled[0] = nsEnabled;
        mode[0] = nsMode;
        return 0;
    }

    @Implementation
    protected int jni_set_audio_codec(int codec) {
        audioCodec = codec;
        return 0;
    }

    @Implementation
    protected int jni_get_audio_codec() {
        return audioCodec;
    }

    @Implementation
    protected int jni_set_in_audio_enable(int enabled) {
        inAudioEnabled = enabled;
        return 0;
    }

    @Implementation
    protected int jni_set_out_audio_enable(int enabled) {
        outAudioEnabled = enabled;
        return 0;
    }

    @Implementation
    protected int jni_enable_packet_combine(int enabled) {
        packetCombine = enabled;
        return 0;
    }

    @Implementation
    protected boolean jni_is_packet_combine_enabled() {
        return packetCombine != 0;
    }

    @Implementation
    protected int jni_get_prefered_buffer_size(int type) {
        return 0;
    }

    @Implementation
    protected int jni_init_Okhttp(com.jalnelia.rtc.track.OkHttpJni okHttp) {
        return 0;
    }

    @Implementation
    protected static String jni_get_zone_code_name(int code) {
        return code == 0 ? "ok" : "code " + code;
    }

    /** Whether the local recorder runs (for tests of the mic). */
    public boolean isRecording() {
        return recording;
    }

    public boolean isInRoom() {
        return socket != null;
    }

    /** The replay's position in ms (for tests of the player), -1 when no recording plays. */
    public int replayPosition() {
        RecordedClassPlayer r = replay;
        return r == null ? -1 : r.position();
    }

    /** The replay's speed, 0 when no recording plays. */
    public float replaySpeed() {
        RecordedClassPlayer r = replay;
        return r == null ? 0 : r.currentSpeed();
    }

    // ---------------------------------------------------------------- the link

    private static JsonObject op(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("op", name);
        return o;
    }

    private static JsonObject withData(JsonObject o, byte[] data) {
        o.addProperty("data", java.util.Base64.getEncoder().encodeToString(data == null ? new byte[0] : data));
        return o;
    }

    private synchronized int send(JsonObject frame) {
        if (out == null) {
            return -1;
        }
        try {
            byte[] bytes = frame.toString().getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                deliver(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (IOException e) {
            boolean dropped;
            synchronized (this) {
                dropped = socket == s;
                if (dropped) {
                    socket = null;
                    out = null;
                }
            }
            if (dropped) {
                call("jnicb_on_disconnect_notify");
            }
        }
    }

    /** One frame from the room server, handed to the SDK callback its "cb" names. */
    private void deliver(JsonObject f) {
        byte[] data = f.has("data") ? java.util.Base64.getDecoder().decode(f.get("data").getAsString()) : new byte[0];
        switch (f.get("cb").getAsString()) {
            case "connect":
                call("jnicb_on_connect_notify", i(f, "result"), i(f, "identity"), i(f, "flag"), i(f, "state"), i(f, "private"));
                break;
            case "add_user":
                ReflectionHelpers.callInstanceMethod(realSdk, "jnicb_on_add_user", ClassParameter.from(int.class, i(f, "uid")),
                        ClassParameter.from(int.class, i(f, "flag")), ClassParameter.from(int.class, i(f, "identity")),
                        ClassParameter.from(byte[].class, data),
                        ClassParameter.from(int.class, i(f, "group_id")), ClassParameter.from(String.class, s(f, "group_name")));
                break;
            case "del_user":
                ReflectionHelpers.callInstanceMethod(realSdk, "jnicb_on_del_user", ClassParameter.from(int.class, i(f, "uid")),
                        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, i(f, "group_id")), ClassParameter.from(byte[].class, data));
                break;
            case "user_state":
                call("jnicb_on_user_state_notify", i(f, "uid"), i(f, "flag"));
                break;
            case "kv_op":
                callWithBytes("jnicb_on_kv_op_notify", data, i(f, "op"), i(f, "key"));
                break;
            case "kv_sync":
                callWithBytes("jnicb_on_kv_sync_notify", data, i(f, "flags"), i(f, "key"));
                break;
            case "graph":
                callWithBytes("jnicb_on_graph_data", data, i(f, "uid"));
                break;
            case "graph_sync":
                callWithBytes("jnicb_on_graph_sync_data", data, i(f, "flags"), i(f, "uid"));
                break;
            case "ctrl":
                callWithBytes("jnicb_on_ctrl_message", data, i(f, "from"), i(f, "priv"), i(f, "group_id"));
                break;
            case "chat":
                ReflectionHelpers.callInstanceMethod(realSdk, "jnicb_on_chat_message", ClassParameter.from(int.class, i(f, "from")),
                        ClassParameter.from(int.class, i(f, "priv")), ClassParameter.from(int.class, i(f, "group_id")),
                        ClassParameter.from(byte[].class, data), ClassParameter.from(int.class, i(f, "group_id")));
                break;
            case "blob":
                callWithBytes("jnicb_on_blob_data", data, i(f, "from"), i(f, "to"), i(f, "data_type"));
                break;
            case "atomic_id":
                call("jnicb_on_atomic_id_notify", i(f, "result"), i(f, "start"), i(f, "count"));
                break;
            case "open_local_mic":
                call("jnicb_on_open_local_mic_notify");
                break;
            case "close_local_mic":
                call("jnicb_on_close_local_mic_notify");
                break;
            case "open_remote_mic":
                call("jnicb_on_open_remote_mic_notify", i(f, "uid"));
                break;
            case "close_remote_mic":
                call("jnicb_on_close_remote_mic_notify", i(f, "uid"));
                break;
            case "vch_start_play":
                call("jnicb_on_vch_start_play", i(f, "pic"), i(f, "uid"));
                break;
            case "vch_stop_play":
                call("jnicb_on_vch_stop_play", i(f, "pic"), i(f, "uid"));
                break;
            case "vch_start_record":
                call("jnicb_on_vch_start_record", i(f, "pic"), 0);
                break;
            case "vch_stop_record":
                call("jnicb_on_vch_stop_record", 0);
                break;
            case "room_state":
                call("jnicb_on_room_state_notify", i(f, "rid"), i(f, "state"), i(f, "lock"));
                break;
            case "lock":
                call("jnicb_on_lock_notify");
                break;
            case "kickout":
                callWithBytes("jnicb_on_kickout_notify", data, i(f, "reason"));
                break;
            case "class_over":
                call("jnicb_on_class_over_notify");
                break;
            case "error":
                call("jnicb_on_error", i(f, "code"));
                break;
            default:
                break;
        }
    }

    private static int i(JsonObject f, String key) {
        return f.has(key) ? f.get(key).getAsInt() : 0;
    }

    private static String s(JsonObject f, String key) {
        return f.has(key) && !f.get(key).isJsonNull() ? f.get(key).getAsString() : "";
    }

    private void call(String name, int... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int k = 0; k < args.length; k++) {
            params[k] = ClassParameter.from(int.class, args[k]);
        }
        ReflectionHelpers.callInstanceMethod(realSdk, name, params);
    }

    /** A callback taking the given ints and then the payload bytes. */
    private void callWithBytes(String name, byte[] data, int... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length + 1];
        for (int k = 0; k < args.length; k++) {
            params[k] = ClassParameter.from(int.class, args[k]);
        }
        params[args.length] = ClassParameter.from(byte[].class, data);
        ReflectionHelpers.callInstanceMethod(realSdk, name, params);
    }
}
