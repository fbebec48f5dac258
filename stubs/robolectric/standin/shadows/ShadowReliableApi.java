package standin.shadows;

import com.belvevel.ReliableApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in (a Robolectric shadow) for the long link's native library: ReliableApi's native library ("reliable") can't be loaded
 * on the JVM. Its static initializer is skipped and its native calls open a plain TCP connection to the host and
 * port the app gives, writing each message as (app id, length, bytes); a host that doesn't answer leaves the link
 * unconnected (-1). As the library does, a reader hands each received frame (id, length, bytes) to ReliableApi's
 * callbacks (on_message; heartbeat answers, id 1, stay in the library), a heartbeat sends ReliableApi's
 * get_heartbeat_status() as id 1 right after connecting and then every 10 s, and a link the server drops is reported
 * with on_disconnect_notify and on_error(1). Registered for every Robolectric run in robolectric.properties (shadows=).
 */
@Implements(value = ReliableApi.class, isInAndroidSdk = false)
public class ShadowReliableApi {
    private static final int HEARTBEAT = 1;
    private static final long HEARTBEAT_MS = 10_000;
    private static Socket socket;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized int jni_reliable_init(String connectIp, int port) {
        jni_reliable_destroy();
        try {
            Socket link = new Socket();
            link.connect(new InetSocketAddress(connectIp, port), 2000);
            socket = link;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
        Socket s = socket;
        ReliableApi.on_connect_notify(0);
        start("reliable-reader", () -> read(s));
        start("reliable-heartbeat", () -> heartbeat(s));
        return 0;
    }

    private static void start(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
    }

    private static void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int id = in.readInt();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                if (id != HEARTBEAT) {
                    ReliableApi.on_message(id, bytes);
                }
            }
        } catch (IOException | RuntimeException e) {
            lost(s);
        }
    }

    private static void heartbeat(Socket s) {
        while (isCurrent(s)) {
            if (send(s, HEARTBEAT, ReliableApi.get_heartbeat_status()) < 0) return;
            try {
                Thread.sleep(HEARTBEAT_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static synchronized boolean isCurrent(Socket s) {
        return socket == s;
    }

    /** The server dropped the link the app still holds: the library reports it lost. */
    private static void lost(Socket s) {
        synchronized (ShadowReliableApi.class) {
            if (socket != s) return;
            try {
                s.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        ReliableApi.on_disconnect_notify();
        ReliableApi.on_error(1);
    }

    @Implementation
    protected static synchronized int jni_reliable_destroy() {
        if (socket == null) {
            return 0;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        ReliableApi.on_disconnect_notify();
        return 0;
    }

    @Implementation
    protected static int jni_reliable_set_token(byte[] token) {
        return jni_reliable_send_message(0, token);
    }

    @Implementation
    protected static int jni_reliable_send_message(int appId, byte[] jsonString) {
        Socket s;
        synchronized (ShadowReliableApi.class) {
            s = socket;
        }
        return send(s, appId, jsonString);
    }

    private static int send(Socket s, int appId, byte[] jsonString) {
        if (s == null) {
            return -1;
        }
        synchronized (s) {
            try {
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(appId);
                out.writeInt(jsonString.length);
                out.write(jsonString);
                out.flush();
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }
}
