/*
 * Stand-in for the long-link server (the server side of the native "reliable" library): a small TCP server on loopback
 * at the port the app dials (YKApplication.initReliable: 9669 on the host of the app's server setting). A frame either
 * way is (id: int, length: int, bytes). From the app: id 100 the login message {"uid","client_type","token",
 * "reconnect"}, answered with id 100 {"code","msg"} (code 7 when the token isn't the user's current one); id 0 the
 * token set on the link; id 1 the heartbeat {"status":n}, answered with id 1 {"code":0}. To the app: push messages with
 * the ids the app routes (163 countdown, 164 update, 165 refresh, 166/167 cloud drive), sent to the logged-in
 * connections by the person at the start command or a test (LinkRoutes' commands); `link` lists the connections. The port is fixed by the app, so one
 * link server serves the process; it checks a login against the users of the stand-in servers made in it (the newest
 * first) and keeps to the one that knew the token.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class LinkServer {
    /** The port the app dials (YKApplication.initReliable). */
    static final int PORT = 9669;
    static final int LOGIN = 100, TOKEN = 0, HEARTBEAT = 1;

    private static LinkServer shared;

    private final ServerSocket listener;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<StandInServer> servers = new CopyOnWriteArrayList<>();

    private LinkServer(ServerSocket listener) {
        this.listener = listener;
    }

    /** The process's link server, started on first use, now also checking logins against this stand-in server; null when
     * the port is taken by another process. */
    static synchronized LinkServer attach(StandInServer s) {
        if (shared == null) {
            try {
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
                shared = new LinkServer(socket);
                Thread t = new Thread(shared::accept, "standin-link");
                t.setDaemon(true);
                t.start();
                StandInServer.log("long link listening on 127.0.0.1:" + PORT);
            } catch (IOException e) {
                StandInServer.log("long link not started: port " + PORT + " " + e.getMessage());
                return null;
            }
        }
        shared.servers.add(0, s);
        return shared;
    }

    /** A stopped stand-in server leaves; with none left the port is closed for the next run in this JVM. */
    static synchronized void detach(StandInServer s) {
        if (shared == null || !shared.servers.remove(s) || !shared.servers.isEmpty()) return;
        shared.drop("all");
        try {
            shared.listener.close();
        } catch (IOException ignored) {
        }
        shared = null;
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = listener.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c::read, "standin-link-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends a push message to the logged-in connections of a user ("all": of everyone); answers how many got it. */
    int push(String uid, int id, String json) {
        int sent = 0;
        for (Connection c : connections) {
            if (c.uid != null && ("all".equals(uid) || c.uid.equals(uid)) && c.send(id, json)) sent++;
        }
        return sent;
    }

    /** Closes the logged-in connections of a user ("all": of everyone), as a server restart would; answers how many. */
    int drop(String uid) {
        int dropped = 0;
        for (Connection c : connections) {
            if (c.uid != null && ("all".equals(uid) || c.uid.equals(uid))) {
                connections.remove(c);
                try {
                    c.socket.close();
                } catch (IOException ignored) {
                }
                dropped++;
            }
        }
        return dropped;
    }

    /** The open connections: uid (or "-" before login) and the last heartbeat status. */
    List<String> list() {
        List<String> out = new ArrayList<>();
        for (Connection c : connections) {
            out.add((c.uid == null ? "-" : c.uid) + " heartbeat " + (c.status == null ? "-" : c.status)
                    + " token " + (c.uid != null && c.token != null && c.token.equals(currentToken(c.server, c.uid)) ? "current" : "stale"));
        }
        return out;
    }

    private static String currentToken(StandInServer server, String uid) {
        for (JsonElement e : server.state.getAsJsonArray("users")) {
            if (StandInServer.str(e.getAsJsonObject(), "uid").equals(uid)) return StandInServer.str(e.getAsJsonObject(), "token");
        }
        return null;
    }

    private final class Connection {
        private final Socket socket;
        private final DataOutputStream out;
        volatile String uid;
        volatile String status;
        volatile String token;
        volatile StandInServer server;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void read() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int id = in.readInt();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    String text = new String(bytes, StandardCharsets.UTF_8);
                    if (id == LOGIN) {
                        login(JsonParser.parseString(text).getAsJsonObject());
                    } else if (id == HEARTBEAT) {
                        JsonElement s = JsonParser.parseString(text).getAsJsonObject().get("status");
                        status = s == null ? null : s.getAsString();
                        send(HEARTBEAT, "{\"code\":0}");
                    } else if (id == TOKEN) {
                        token = text;
                        StandInServer.log("link token set for " + uid);
                    } else {
                        StandInServer.log("link message " + id + " from " + uid + ": " + text);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the app closed the link
            } finally {
                connections.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void login(JsonObject msg) {
            String id = StandInServer.str(msg, "uid");
            String token = StandInServer.str(msg, "token");
            JsonObject answer = new JsonObject();
            server = null;
            for (StandInServer s : servers) {
                if (!token.isEmpty() && token.equals(currentToken(s, id))) {
                    server = s;
                    break;
                }
            }
            if (server == null) {
                answer.addProperty("code", 7);
                answer.addProperty("msg", "login expired, please log in again");
                uid = null;
            } else {
                answer.addProperty("code", 0);
                answer.addProperty("msg", "ok");
                uid = id;
                LinkServer.Connection.this.token = token;
            }
            StandInServer.log("link login uid " + id + " client_type " + StandInServer.str(msg, "client_type") + " -> " + answer.get("code"));
            send(LOGIN, answer.toString());
        }

        synchronized boolean send(int id, String json) {
            try {
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                out.writeInt(id);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
