/*
 * Stand-in for the classroom's people side: the course's member list (/course/member/list: the "people" key of
 * seed.json per course id, each entry's online status and state bits taken from the room), the call to an offline
 * member (/course/member/notify, kept under people.notified), and server commands with which the person at the start
 * command (and tests) acts as other members: they enter and leave the room, chat, raise hands.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class PeopleRoutes {

    private PeopleRoutes() {
    }

    static void register(StandInServer s) {
        // the courses' stage settings (how many members fit on the stage) from people.config
        JsonObject config = s.state.getAsJsonObject("people").getAsJsonObject("config");
        for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
            JsonObject course = e.getAsJsonObject();
            String id = StandInServer.str(course.getAsJsonObject("course_base_info"), "course_id");
            if (config.has(id) && !course.has("course_config_info")) course.add("course_config_info", config.get(id).deepCopy());
        }
        s.routes.put("/course/member/list", (body, ex) -> {
            s.caller(ex);
            String courseId = StandInServer.str(body, "course_id");
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, courseId);
            JsonArray list = new JsonArray();
            synchronized (link) {
                for (JsonElement e : people(s, courseId)) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    if (!StandInServer.str(body, "uid").isEmpty() && !StandInServer.str(body, "uid").equals(StandInServer.str(m, "uid"))) continue;
                    RoomLink.Member present = room.members.get(m.get("uid").getAsInt());
                    m.addProperty("online_status", present != null ? 1 : 0);
                    m.addProperty("state_bits", present != null ? present.flag : 0);
                    list.add(m);
                }
            }
            JsonObject data = new JsonObject();
            data.add("member_list", list);
            return data;
        });
        s.routes.put("/course/member/notify", (body, ex) -> {
            s.caller(ex);
            String courseId = StandInServer.str(body, "course_id");
            JsonObject member = member(s, courseId, Integer.parseInt(StandInServer.str(body, "uid")));
            if (member == null) throw new StandInServer.Failure(2, "no such member");
            RoomLink link = RoomLink.LINKS.get(s);
            synchronized (link) {
                if (room(s, link, courseId).members.containsKey(member.get("uid").getAsInt())) throw new StandInServer.Failure(3, "the member is online");
            }
            member.addProperty("notify_status", 1);
            JsonObject note = new JsonObject();
            note.addProperty("course_id", courseId);
            note.add("uid", member.get("uid"));
            s.state.getAsJsonObject("people").getAsJsonArray("notified").add(note);
            return null;
        });
        s.commands.put("people-join", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, a[0]);
            JsonObject p = member(s, a[0], Integer.parseInt(a[1]));
            if (p == null) throw new StandInServer.Failure(2, "no member " + a[1] + " in people." + a[0]);
            synchronized (link) {
                RoomLink.Member m = room.members.get(Integer.parseInt(a[1]));
                if (m == null) {
                    m = new RoomLink.Member();
                    m.uid = p.get("uid").getAsInt();
                    m.identity = p.get("identity").getAsInt();
                    m.nick = StandInServer.str(p, "nick_name");
                    m.name = StandInServer.str(p, "name");
                    m.groupId = p.get("group_id").getAsInt();
                    m.groupName = StandInServer.str(p, "group_name");
                    room.members.put(m.uid, m);
                    RoomLink.broadcast(room, RoomLink.addUser(m), m.uid);
                }
                return "room " + room.rid + ": " + link.describe(room);
            }
        });
        s.commands.put("people-leave", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, a[0]);
            synchronized (link) {
                RoomLink.Member m = room.members.remove(Integer.parseInt(a[1]));
                if (m == null) return "room " + room.rid + ": " + a[1] + " was not there";
                JsonObject del = RoomLink.cb("del_user");
                del.addProperty("uid", m.uid);
                del.addProperty("group_id", m.groupId);
                RoomLink.broadcast(room, del, 0);
                return "room " + room.rid + ": " + link.describe(room);
            }
        });
        s.commands.put("people-chat", args -> {
            String[] a = args.trim().split("\\s+", 4);
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, a[0]);
            synchronized (link) {
                RoomLink.Member from = room.members.get(Integer.parseInt(a[1]));
                if (from == null) throw new StandInServer.Failure(2, a[1] + " is not in the room (people-join first)");
                JsonObject m = RoomLink.cb("chat");
                m.addProperty("from", from.uid);
                m.addProperty("priv", 0);
                m.addProperty("to", 0);
                m.addProperty("group_id", Integer.parseInt(a[2]));
                m.addProperty("data", Base64.getEncoder().encodeToString(a[3].getBytes(StandardCharsets.UTF_8)));
                RoomLink.relay(room, m, from.uid, 0);
                return "room " + room.rid + ": " + from.uid + " said " + a[3] + " to channel " + a[2];
            }
        });
        s.commands.put("people-hand", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, a[0]);
            synchronized (link) {
                RoomLink.Member from = room.members.get(Integer.parseInt(a[1]));
                if (from == null) throw new StandInServer.Failure(2, a[1] + " is not in the room (people-join first)");
                JsonObject msg = new JsonObject();
                msg.addProperty("ver", 1);
                msg.addProperty("type", 2);
                JsonObject data = new JsonObject();
                data.addProperty("handup", a.length > 2 ? Integer.parseInt(a[2]) : 1);
                msg.add("data", data);
                JsonObject m = RoomLink.cb("ctrl");
                m.addProperty("from", from.uid);
                m.addProperty("priv", 0);
                m.addProperty("to", 0);
                m.addProperty("group_id", from.groupId);
                m.addProperty("data", Base64.getEncoder().encodeToString(msg.toString().getBytes(StandardCharsets.UTF_8)));
                RoomLink.relay(room, m, from.uid, 0);
                return "room " + room.rid + ": " + from.uid + " hand " + (a.length > 2 && a[2].equals("0") ? "down" : "up");
            }
        });
        s.commands.put("people-notified", args -> s.state.getAsJsonObject("people").getAsJsonArray("notified").toString());
    }

    private static JsonArray people(StandInServer s, String courseId) {
        JsonObject people = s.state.getAsJsonObject("people");
        return people.has(courseId) ? people.getAsJsonArray(courseId) : new JsonArray();
    }

    static JsonObject member(StandInServer s, String courseId, int uid) {
        for (JsonElement e : people(s, courseId)) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) return e.getAsJsonObject();
        }
        return null;
    }

    /** A course's room (commands also take the room id). */
    private static RoomLink.Room room(StandInServer s, RoomLink link, String name) {
        if (name.matches("\\d+")) return link.room(Integer.parseInt(name));
        for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
            JsonObject base = e.getAsJsonObject().getAsJsonObject("course_base_info");
            if (name.equals(StandInServer.str(base, "course_id"))) return link.room(base.get("room_id").getAsInt());
        }
        throw new StandInServer.Failure(2, "no room " + name + " (people-join|people-leave|people-chat|people-hand <course id> <uid> ...)");
    }
}
