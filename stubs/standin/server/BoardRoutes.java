/*
 * Stand-in for the classroom server's whiteboard side: the room server (RoomLink) keeps each room's graph (pen) data
 * and relays it; these commands let the person at the start command (and tests) draw on a room's board as the
 * teacher and read back what the room keeps. Pen packets are the classroom's binary format, little-endian: header
 * u8 type, u8 version, u16 board id (= cw_id); type 11 v2 writing: u8 event type (4 = segment), i16 page, u8 colour
 * (palette index), i32 stroke id, i32 x1, y1, x2, y2 (standard coordinates: 19200 across the board, 10800 down a
 * page), u8 pen type (width 1..4), u8 colour index; type 12 v1 erase: i64 (stroke id << 32 | author uid).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

/**
 * Server commands that act on a room that RoomLink.LINKS holds for this server: room() takes an
 * all-digit argument as a room id and anything else as a course id looked up in the seed's courses
 * list. send() appends each packet to the room's graph as the teacher's entry and relays it to the
 * members while holding the link's lock, which room-graph also takes before it reads. A JSON
 * stroke with n points becomes n-1 segment packets of 30 bytes that share one stroke id. A stroke
 * without an "id" takes the next value of a class-wide counter that starts at 1,000,000.
 */
final class BoardRoutes {

    /** Stroke ids the server side gives to the teacher's strokes drawn by command. */
    private static int nextStrokeId = 1_000_000;

    private BoardRoutes() {
    }

    static void register(StandInServer s) {
        // room-pen <room|course> {"cw_id":1,"page":0,"color":1,"width":2,"id":7,"points":[[x,y],...]}
        //   or room-pen <room|course> <Base64 of one encoded pen packet>: sent as the teacher on channel 1.
        s.commands.put("room-pen", args -> {
            String[] a = args.trim().split("\\s+", 2);
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, a[0]);
            int n = 0;
            if (a[1].trim().startsWith("{")) {
                JsonObject stroke = JsonParser.parseString(a[1]).getAsJsonObject();
                int id;
                synchronized (BoardRoutes.class) {
                    id = stroke.has("id") ? stroke.get("id").getAsInt() : nextStrokeId++;
                }
                JsonArray points = stroke.getAsJsonArray("points");
                for (int i = 1; i < points.size(); i++) {
                    JsonArray p0 = points.get(i - 1).getAsJsonArray(), p1 = points.get(i).getAsJsonArray();
                    ByteBuffer b = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
                    b.put((byte) 11).put((byte) 2).putShort((short) num(stroke, "cw_id", 1));
                    b.put((byte) 4).putShort((short) num(stroke, "page", 0)).put((byte) num(stroke, "color", 1)).putInt(id);
                    b.putInt(p0.get(0).getAsInt()).putInt(p0.get(1).getAsInt()).putInt(p1.get(0).getAsInt()).putInt(p1.get(1).getAsInt());
                    b.put((byte) num(stroke, "width", 2)).put((byte) num(stroke, "color", 1));
                    send(link, room, b.array());
                    n++;
                }
                return "room " + room.rid + ": stroke " + id + " of " + n + " segment(s) by " + room.teacherUid();
            }
            send(link, room, Base64.getDecoder().decode(a[1].trim()));
            return "room " + room.rid + ": pen packet by " + room.teacherUid();
        });
        // room-erase <room|course> <cw_id> <stroke id> <author uid>: the teacher erases a stroke.
        s.commands.put("room-erase", args -> {
            String[] a = args.trim().split("\\s+");
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, a[0]);
            ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 12).put((byte) 1).putShort((short) Integer.parseInt(a[1]));
            b.putLong(((long) Integer.parseInt(a[2]) << 32) | Integer.parseInt(a[3]));
            send(link, room, b.array());
            return "room " + room.rid + ": erased stroke " + a[2] + " of " + a[3];
        });
        // room-graph <room|course>: the pen data the room keeps, decoded.
        s.commands.put("room-graph", args -> {
            RoomLink link = RoomLink.LINKS.get(s);
            RoomLink.Room room = room(s, link, args.trim());
            JsonArray list = new JsonArray();
            synchronized (link) {
                for (JsonObject g : room.graph) {
                    list.add(describe(g.get("uid").getAsInt(), Base64.getDecoder().decode(g.get("data").getAsString())));
                }
            }
            return "room " + room.rid + ": graph " + list;
        });
    }

    private static int num(JsonObject o, String key, int otherwise) {
        return o.has(key) ? o.get(key).getAsInt() : otherwise;
    }

    /** Kept in the room's graph data and relayed to every member, as the teacher's. */
    private static void send(RoomLink link, RoomLink.Room room, byte[] packet) {
        JsonObject g = RoomLink.cb("graph");
        g.addProperty("uid", room.teacherUid());
        g.addProperty("data", Base64.getEncoder().encodeToString(packet));
        synchronized (link) {
            room.graph.add(g);
            link.toMembers(room, g, 0);
        }
    }

    private static JsonObject describe(int uid, byte[] packet) {
        ByteBuffer b = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        int type = b.get() & 0xff;
        int version = b.get() & 0xff;
        o.addProperty("type", type);
        o.addProperty("cw_id", b.getShort() & 0xffff);
        if (type == 11) {
            o.addProperty("event", b.get());
            o.addProperty("page", b.getShort());
            o.addProperty("color", b.get());
            o.addProperty("id", b.getInt());
            JsonArray xy = new JsonArray();
            for (int i = 0; i < 4; i++) xy.add(b.getInt());
            o.add("xy", xy);
            if (version >= 2) o.addProperty("width", b.get());
        } else if (type == 12) {
            long key = b.getLong();
            o.addProperty("id", (int) (key >>> 32));
            o.addProperty("of", (int) key);
        }
        return o;
    }

    /** A room by its room id, or by its course's id. */
    private static RoomLink.Room room(StandInServer s, RoomLink link, String name) {
        if (name.matches("\\d+")) return link.room(Integer.parseInt(name));
        for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
            JsonObject base = e.getAsJsonObject().getAsJsonObject("course_base_info");
            if (name.equals(StandInServer.str(base, "course_id"))) return link.room(base.get("room_id").getAsInt());
        }
        throw new StandInServer.Failure(2, "no room " + name + " (room-pen|room-erase|room-graph <room id|course id> ...)");
    }
}
