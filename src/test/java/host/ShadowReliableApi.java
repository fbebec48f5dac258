package host;

import com.belvevel.ReliableApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The host's part of the long link under Robolectric: ReliableApi's native library ("reliable") can't be loaded
 * on the JVM. Its static initializer is skipped and its native calls open a plain TCP connection to the host and
 * port the app gives, writing each message as (app id, length, bytes); a host that doesn't answer leaves the link
 * unconnected (-1). Registered for every Robolectric run in robolectric.properties (shadows=).
 */
@Implements(value = ReliableApi.class, isInAndroidSdk = false)
public class ShadowReliableApi {
    private static Socket socket;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized int jni_reliable_init(String connectIp, int port) {
        jni_reliable_destroy();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(connectIp, port), 2000);
            socket = s;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
        ReliableApi.on_connect_notify(0);
        return 0;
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
    protected static synchronized int jni_reliable_send_message(int appId, byte[] jsonString) {
        if (socket == null) {
            return -1;
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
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
