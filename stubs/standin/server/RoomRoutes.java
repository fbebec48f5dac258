/*
 * Stand-in for the classroom's room side: starts the room server (RoomLink) and answers /course/room/connect and
 * /course/create with the room's connection parameters (room_info.data = Base64 JSON {token, ip, port, rid}, as the
 * RTC SDK's conn_param) on top of the course routes' answer; the rooms' initial data comes from the "rooms" key of
 * seed.json ({"<room id>": {"kv": {"<key>": <message>}, "graph": [{"uid", "data"}]}}). Server commands let the person
 * at the start command (and tests) act in a room as the teacher / the server.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BiFunction;

final class RoomRoutes {
    private RoomRoutes() {
    }

    static void register(StandInServer s) {
        RoomLink link;
        try {
            link = new RoomLink(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String path : new String[]{"/course/room/connect", "/course/create"}) {
            BiFunction<JsonObject, HttpExchange, JsonElement> course = s.routes.get(path);
            s.routes.put(path, (body, ex) -> withRoom(s, link, course.apply(body, ex), ex));
        }
        s.routes.put("/course/finish", (body, ex) -> {
            JsonObject user = s.caller(ex);
            RoomLink.Room room = room(s, link, StandInServer.str(body, "course_id"));
            if (room.teacherUid() != user.get("uid").getAsInt()) throw new StandInServer.Failure(3, "only the teacher finishes the course");
            room.course().addProperty("course_status", 2);
            link.toMembers(room, RoomLink.cb("class_over"), 0);
            return null;
        });
        s.commands.put("room-kv", args -> {
            String[] a = args.trim().split("\\s+", 3);
            RoomLink.Room room = room(s, link, a[0]);
            String json = JsonParser.parseString(a[2]).toString();
            link.setKv(room, Integer.decode(a[1]), json, 0);
            return "room " + room.rid + ": set " + a[1] + " = " + json;
        });
        s.commands.put("room-get", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink.Room room = room(s, link, a[0]);
            synchronized (link) {
                return String.valueOf(room.kv.get(Integer.decode(a[1])));
            }
        });
        s.commands.put("room-del", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink.Room room = room(s, link, a[0]);
            return "room " + room.rid + ": " + (link.deleteKv(room, Integer.decode(a[1]), 0) ? "deleted " : "had no ") + a[1];
        });
        s.commands.put("room-ctrl", args -> {
            String[] a = args.trim().split("\\s+", 2);
            RoomLink.Room room = room(s, link, a[0]);
            JsonObject m = RoomLink.cb("ctrl");
            m.addProperty("from", room.teacherUid());
            m.addProperty("priv", 0);
            m.addProperty("group_id", -1);
            m.addProperty("data", Base64.getEncoder().encodeToString(JsonParser.parseString(a[1]).toString().getBytes(StandardCharsets.UTF_8)));
            return "room " + room.rid + ": control message to " + link.toMembers(room, m, 0) + " member(s)";
        });
        s.commands.put("room-state", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink.Room room = room(s, link, a[0]);
            int uid = Integer.parseInt(a[1]), bits = Integer.parseInt(a[2]);
            link.setCtrl(room, 4, uid, ~bits);
            link.setCtrl(room, 3, uid, bits);
            return "room " + room.rid + ": " + link.describe(room);
        });
        s.commands.put("room-join", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink.Room room = room(s, link, a[0]);
            link.join(room, Integer.parseInt(a[1]));
            return "room " + room.rid + ": " + link.describe(room);
        });
        s.commands.put("room-kick", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink.Room room = room(s, link, a[0]);
            return "room " + room.rid + ": kicked " + link.toMembers(room, RoomLink.cb("kickout"), Integer.parseInt(a[1])) + " member(s)";
        });
        s.commands.put("room-over", args -> {
            RoomLink.Room room = room(s, link, args.trim());
            return "room " + room.rid + ": class over for " + link.toMembers(room, RoomLink.cb("class_over"), 0) + " member(s)";
        });
        s.commands.put("room-sent", args -> {
            // room-sent <room> [op]: what members sent to the room (control, chat, blob), data decoded
            String[] a = args.trim().split("\\s+");
            RoomLink.Room room = room(s, link, a[0]);
            StringBuilder out = new StringBuilder();
            synchronized (link) {
                for (JsonObject m : room.relayed) {
                    if (a.length > 1 && !a[1].equals(StandInServer.str(m, "cb"))) continue;
                    out.append(StandInServer.str(m, "cb")).append(" from ").append(m.get("from")).append(": ")
                            .append(new String(Base64.getDecoder().decode(StandInServer.str(m, "data")), StandardCharsets.UTF_8)).append('\n');
                }
            }
            return out.toString();
        });
        s.commands.put("room-info", args -> {
            RoomLink.Room room = room(s, link, args.trim());
            synchronized (link) {
                return "room " + room.rid + ": members " + link.describe(room) + ", keys " + room.kv.keySet();
            }
        });
    }

    /** A room by its room id, or by its course's id. */
    private static RoomLink.Room room(StandInServer s, RoomLink link, String name) {
        if (name.matches("\\d+")) return link.room(Integer.parseInt(name));
        for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
            JsonObject base = e.getAsJsonObject().getAsJsonObject("course_base_info");
            if (name.equals(StandInServer.str(base, "course_id"))) return link.room(base.get("room_id").getAsInt());
        }
        throw new StandInServer.Failure(2, "no room " + name + " (room-kv|room-get|room-del|room-ctrl|room-state|room-join|room-kick|room-over|room-info <room id|course id> ...)");
    }

    /** The course routes' answer with the room's connection parameters for the caller. */
    private static JsonElement withRoom(StandInServer s, RoomLink link, JsonElement answer, HttpExchange ex) {
        JsonObject data = answer.getAsJsonObject();
        JsonObject base = data.getAsJsonObject("course_info").getAsJsonObject("course_base_info");
        JsonObject conn = new JsonObject();
        conn.addProperty("token", StandInServer.str(s.caller(ex), "token"));
        conn.addProperty("ip", "127.0.0.1");
        conn.addProperty("port", link.port());
        conn.addProperty("rid", base.get("room_id").getAsInt());
        data.getAsJsonObject("room_info").addProperty("data", Base64.getEncoder().encodeToString(conn.toString().getBytes(StandardCharsets.UTF_8)));
        return data;
    }
}
