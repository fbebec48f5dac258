/*
 * Stand-in for the classroom (RTC room) server: a TCP server on loopback that keeps each room's key/value data
 * (pages, page states, board objects), graph (pen) data and members, and relays room messages between the members as
 * the classroom's protocol says. Frames both ways are (int length, UTF-8 JSON); binary payloads are Base64 under
 * "data". A client sends {"op": enter|kv_set|kv_del|graph|ctrl|chat|blob|set_ctrl|atomic|video}; the server answers with
 * {"cb": connect|add_user|del_user|user_state|kv_op|kv_sync|graph|graph_sync|ctrl|chat|blob|atomic_id|
 * open_local_mic|close_local_mic|vch_start_play|vch_stop_play|vch_start_record|vch_stop_record|kickout|class_over},
 * the names of the SDK's native callbacks. The video channel follows the camera bit (2) of the members' states: a
 * member's camera turned on or off starts or stops its recording and its play at the others; "video" is what a member's
 * device reports of its video (its players and its camera), which room-info shows.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoomLink {
    /** Member state bits: 1 mic, 2 camera (on stage), 8 kick. */
    private static final int BIT_MIC = 1, BIT_CAMERA = 2, BIT_KICK = 8;

    private final StandInServer server;
    private final ServerSocket socket;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** The room server of each stand-in server, for the area route files that act in its rooms (BoardRoutes). */
    static final Map<StandInServer, RoomLink> LINKS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    RoomLink(StandInServer server) throws IOException {
        this.server = server;
        LINKS.put(server, this);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "standin-room");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** A room and what it keeps. */
    final class Room {
        final int rid;
        final Map<Integer, String> kv = new LinkedHashMap<>();
        final List<JsonObject> graph = new ArrayList<>();
        final Map<Integer, Member> members = new LinkedHashMap<>();
        /** The control/chat/blob messages members sent, in order (as relayed). */
        final List<JsonObject> relayed = new ArrayList<>();
        int nextObjectId = 1;

        Room(int rid) {
            this.rid = rid;
            JsonObject seeded = server.state.has("rooms") ? server.state.getAsJsonObject("rooms").getAsJsonObject(String.valueOf(rid)) : null;
            if (seeded == null) return;
            for (Map.Entry<String, JsonElement> e : seeded.getAsJsonObject("kv").entrySet()) {
                kv.put(Integer.decode(e.getKey()), e.getValue().toString());
            }
            for (JsonElement e : seeded.getAsJsonArray("graph")) {
                graph.add(e.getAsJsonObject());
            }
        }

        /** The course whose room this is (its host is the teacher). */
        JsonObject course() {
            for (JsonElement e : server.state.getAsJsonObject("courses").getAsJsonArray("list")) {
                JsonObject base = e.getAsJsonObject().getAsJsonObject("course_base_info");
                if (base.get("room_id").getAsInt() == rid) return base;
            }
            return null;
        }

        int teacherUid() {
            JsonObject course = course();
            return course == null ? 0 : course.get("host_uid").getAsInt();
        }

        /** The member's name in the course's member list ("" when it isn't there). */
        String name(int uid) {
            JsonObject course = course(), p = course == null ? null : PeopleRoutes.member(server, StandInServer.str(course, "course_id"), uid);
            return p == null ? "" : StandInServer.str(p, "name");
        }
    }

    /** A member in a room: identity 9 teacher, 6 student; flag = state bits; conn null for a member added by command. */
    static final class Member {
        int uid;
        int identity;
        int flag;
        String nick = "";
        String name = "";
        int groupId = -1;
        String groupName = "";
        Conn conn;
        /** What the member's device last reported of its video: {"players": [uid...], "camera": state or absent}. */
        JsonObject video;
    }

    synchronized Room room(int rid) {
        return rooms.computeIfAbsent(rid, Room::new);
    }

    // ---------------------------------------------------------------- the connections

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> new Conn(s).run(), "standin-room-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    final class Conn {
        private final Socket s;
        private DataOutputStream out;
        private Room room;
        private Member member;

        Conn(Socket s) {
            this.s = s;
        }

        void run() {
            try {
                out = new DataOutputStream(s.getOutputStream());
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    JsonObject frame = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                    synchronized (RoomLink.this) {
                        handle(frame);
                    }
                }
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        synchronized void send(JsonObject frame) {
            try {
                byte[] bytes = frame.toString().getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException | RuntimeException ignored) {
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            synchronized (RoomLink.this) {
                if (room != null && member != null && room.members.get(member.uid) == member) {
                    room.members.remove(member.uid);
                    StandInServer.log("room " + room.rid + ": " + member.uid + " left");
                    JsonObject del = cb("del_user");
                    del.addProperty("uid", member.uid);
                    del.addProperty("group_id", member.groupId);
                    broadcast(room, del, 0);
                }
                room = null;
                member = null;
            }
        }

        private void handle(JsonObject f) {
            String op = StandInServer.str(f, "op");
            if (op.equals("enter")) {
                enter(f);
                return;
            }
            if (member == null) return;
            switch (op) {
                case "kv_set":
                    setKv(room, f.get("key").getAsInt(), decode(f), member.uid);
                    break;
                case "kv_del":
                    deleteKv(room, f.get("key").getAsInt(), member.uid);
                    break;
                case "graph": {
                    JsonObject g = cb("graph");
                    g.addProperty("uid", member.uid);
                    g.add("data", f.get("data"));
                    if (f.get("channel").getAsInt() == 1) room.graph.add(g);
                    broadcast(room, g, member.uid);
                    break;
                }
                case "ctrl":
                case "chat":
                case "blob": {
                    JsonObject m = cb(op);
                    m.addProperty("from", member.uid);
                    m.addProperty("priv", f.has("priv") ? f.get("priv").getAsInt() : 0);
                    m.addProperty("to", f.get("to").getAsInt());
                    m.addProperty("group_id", f.has("group_id") ? f.get("group_id").getAsInt() : member.groupId);
                    if (f.has("data_type")) m.addProperty("data_type", f.get("data_type").getAsInt());
                    m.add("data", f.get("data"));
                    room.relayed.add(m);
                    relay(room, m, member.uid, f.get("to").getAsInt());
                    break;
                }
                case "set_ctrl":
                    setCtrl(room, f.get("action").getAsInt(), f.get("uid").getAsInt(), f.get("info").getAsInt());
                    break;
                case "video":
                    member.video = f;
                    f.remove("op");
                    break;
                case "atomic": {
                    int count = Math.max(1, f.get("count").getAsInt());
                    JsonObject a = cb("atomic_id");
                    a.addProperty("result", 0);
                    a.addProperty("start", room.nextObjectId);
                    a.addProperty("count", count);
                    room.nextObjectId += count;
                    send(a);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Entering checks the user's token and the room; the member then gets the connect notice, the members (itself
         * included), the key/value data (items, then the end) and the graph data (items, then the end); the others
         * hear of the new member.
         */
        private void enter(JsonObject f) {
            int uid = f.get("uid").getAsInt();
            JsonObject user = null;
            for (JsonElement e : server.state.getAsJsonArray("users")) {
                if (e.getAsJsonObject().get("uid").getAsInt() == uid) user = e.getAsJsonObject();
            }
            Room r = room(f.get("rid").getAsInt());
            JsonObject connect = cb("connect");
            if (user == null || StandInServer.str(user, "token").isEmpty() || !StandInServer.str(user, "token").equals(StandInServer.str(f, "token")) || r.course() == null) {
                connect.addProperty("result", 1000);
                send(connect);
                return;
            }
            Member old = r.members.get(uid);
            if (old != null && old.conn != null && old.conn != this) {
                old.conn.send(cb("kickout"));
                old.conn.member = null;
            }
            Member m = new Member();
            m.uid = uid;
            m.identity = uid == r.teacherUid() ? 9 : 6;
            m.flag = old == null ? 0 : old.flag;
            m.nick = StandInServer.str(user, "nick_name");
            m.name = r.name(uid);
            m.conn = this;
            room = r;
            member = m;
            r.members.put(uid, m);
            StandInServer.log("room " + r.rid + ": " + uid + " entered");
            connect.addProperty("result", 0);
            connect.addProperty("identity", m.identity);
            connect.addProperty("flag", m.flag);
            send(connect);
            for (Member each : r.members.values()) {
                send(addUser(each));
            }
            broadcast(r, addUser(m), uid);
            for (Map.Entry<Integer, String> e : r.kv.entrySet()) {
                JsonObject item = cb("kv_sync");
                item.addProperty("flags", 1);
                item.addProperty("key", e.getKey());
                item.addProperty("data", Base64.getEncoder().encodeToString(e.getValue().getBytes(StandardCharsets.UTF_8)));
                send(item);
            }
            JsonObject end = cb("kv_sync");
            end.addProperty("flags", 2);
            send(end);
            for (JsonObject g : r.graph) {
                JsonObject item = cb("graph_sync");
                item.addProperty("flags", 1);
                item.add("uid", g.get("uid"));
                item.add("data", g.get("data"));
                send(item);
            }
            JsonObject graphEnd = cb("graph_sync");
            graphEnd.addProperty("flags", 2);
            send(graphEnd);
            // the video channel: the cameras on in the room play here, and its own camera records
            for (Member each : r.members.values()) {
                if ((each.flag & BIT_CAMERA) != 0) send(vch(each.uid == uid ? "vch_start_record" : "vch_start_play", each.uid));
            }
        }
    }

    // ---------------------------------------------------------------- room actions (members and commands)

    static JsonObject cb(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("cb", name);
        return o;
    }

    private static String decode(JsonObject f) {
        return new String(Base64.getDecoder().decode(f.get("data").getAsString()), StandardCharsets.UTF_8);
    }

    /** A video channel callback about a member's camera (picture 0). */
    private static JsonObject vch(String name, int uid) {
        JsonObject v = cb(name);
        v.addProperty("pic", 0);
        v.addProperty("uid", uid);
        return v;
    }

    static JsonObject addUser(Member m) {
        JsonObject a = cb("add_user");
        a.addProperty("uid", m.uid);
        a.addProperty("flag", m.flag);
        a.addProperty("identity", m.identity);
        JsonObject user = new JsonObject(); // the member's user data, which the SDK hands on as bytes
        user.addProperty("nick_name", m.nick);
        user.addProperty("name", m.name);
        a.addProperty("data", Base64.getEncoder().encodeToString(user.toString().getBytes(StandardCharsets.UTF_8)));
        a.addProperty("group_id", m.groupId);
        a.addProperty("group_name", m.groupName);
        return a;
    }

    /** To every connected member but the one given (0: everyone). */
    static void broadcast(Room room, JsonObject frame, int except) {
        for (Member m : room.members.values()) {
            if (m.uid != except && m.conn != null) m.conn.send(frame);
        }
    }

    /** A message to one member (to), or to everyone else in the sender's group (to 0; group -1/0: the whole room). */
    static void relay(Room room, JsonObject frame, int from, int to) {
        int group = frame.get("group_id").getAsInt();
        for (Member m : room.members.values()) {
            if (m.uid == from || m.conn == null) continue;
            if (to != 0 ? m.uid == to : group <= 0 || m.groupId == group || m.identity == 9) m.conn.send(frame);
        }
    }

    synchronized void setKv(Room room, int key, String json, int from) {
        room.kv.put(key, json);
        JsonObject k = cb("kv_op");
        k.addProperty("op", 1);
        k.addProperty("key", key);
        k.addProperty("data", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        broadcast(room, k, from);
    }

    synchronized boolean deleteKv(Room room, int key, int from) {
        boolean had = room.kv.remove(key) != null;
        int type = key >>> 24;
        if (type == 0 || type == 1) {
            // a page goes with its meta and its state
            had |= room.kv.remove(key & 0xFFFFFF) != null | room.kv.remove(0x01000000 | (key & 0xFFFFFF)) != null;
        }
        JsonObject k = cb("kv_op");
        k.addProperty("op", 2);
        k.addProperty("key", key);
        broadcast(room, k, from);
        return had;
    }

    /** Member control: action 3 sets state bits, 4 clears them, of uid (0: every student); the mic bit opens/closes the mic. */
    synchronized void setCtrl(Room room, int action, int uid, int bits) {
        for (Member m : new ArrayList<>(room.members.values())) {
            if (uid == 0 ? m.identity == 9 : m.uid != uid) continue;
            int before = m.flag;
            if (action == 3) m.flag |= bits;
            else if (action == 4) m.flag &= ~bits;
            else continue;
            JsonObject st = cb("user_state");
            st.addProperty("uid", m.uid);
            st.addProperty("flag", m.flag);
            broadcast(room, st, 0);
            if ((before & BIT_MIC) != (m.flag & BIT_MIC) && m.conn != null) {
                m.conn.send(cb((m.flag & BIT_MIC) != 0 ? "open_local_mic" : "close_local_mic"));
            }
            // the camera turned on or off: the member's recording and its play at the others start or stop
            if ((before & BIT_CAMERA) != (m.flag & BIT_CAMERA)) {
                boolean on = (m.flag & BIT_CAMERA) != 0;
                if (m.conn != null) m.conn.send(vch(on ? "vch_start_record" : "vch_stop_record", m.uid));
                broadcast(room, vch(on ? "vch_start_play" : "vch_stop_play", m.uid), m.uid);
            }
            // a member the teacher puts out is sent its kickout
            if ((before & BIT_KICK) == 0 && (m.flag & BIT_KICK) != 0 && m.conn != null) m.conn.send(cb("kickout"));
        }
    }

    /** Sends a frame to every connected member, or to one (uid), as the server. */
    synchronized int toMembers(Room room, JsonObject frame, int uid) {
        int n = 0;
        for (Member m : room.members.values()) {
            if ((uid == 0 || m.uid == uid) && m.conn != null) {
                m.conn.send(frame);
                n++;
            }
        }
        return n;
    }

    /** A member present without a device (e.g. the teacher, for the person at the start command). */
    synchronized Member join(Room room, int uid) {
        Member m = room.members.get(uid);
        if (m != null) return m;
        m = new Member();
        m.uid = uid;
        m.identity = uid == room.teacherUid() ? 9 : 6;
        for (JsonElement e : server.state.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) m.nick = StandInServer.str(e.getAsJsonObject(), "nick_name");
        }
        m.name = room.name(uid);
        room.members.put(uid, m);
        broadcast(room, addUser(m), uid);
        return m;
    }

    synchronized JsonArray describe(Room room) {
        JsonArray list = new JsonArray();
        for (Member m : room.members.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", m.uid);
            o.addProperty("identity", m.identity);
            o.addProperty("flag", m.flag);
            o.addProperty("online", m.conn != null);
            if (m.video != null) o.add("video", m.video);
            list.add(o);
        }
        return list;
    }
}
