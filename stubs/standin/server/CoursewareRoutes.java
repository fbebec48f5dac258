/*
 * Stand-in for the courseware file server and the teacher's courseware actions in a room. Files come from the
 * "courseware" key of seed.json: "files" {name: text} are served as they are, "packages" {name.zip: {entry: text}} are
 * zipped when asked for; both under GET /courseware/<name> (a Word file "X.docx" is converted to "X.pdf"). "cw-fail <name> <n>" makes the next n downloads of a file
 * fail (HTTP 500), so a page's retry can be seen. "cw-page" adds a courseware page to a room as the teacher does
 * (page meta under 0x01000000|cw_id, its state on top, the room's max id), "cw-media" sets a page's media state
 * (cw_cmd_type 5), "cw-board" puts an audio/video object on a page (board object, 0x64000000|object_id) and
 * "cw-h5media" sends the H5 media control message (type 30).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CoursewareRoutes {

    private CoursewareRoutes() {
    }

    static void register(StandInServer s) {
        JsonObject seed = s.state.getAsJsonObject("courseware");
        Map<String, Integer> failing = new HashMap<>();
        s.http.createContext("/courseware/", ex -> {
            String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/courseware/".length()), "UTF-8");
            byte[] bytes = null;
            int status = 200;
            synchronized (failing) {
                Integer left = failing.get(name);
                if (left != null && left > 0) {
                    failing.put(name, left - 1);
                    status = 500;
                }
            }
            if (status == 200) {
                if (seed.getAsJsonObject("files").has(name)) {
                    bytes = seed.getAsJsonObject("files").get(name).getAsString().getBytes(StandardCharsets.UTF_8);
                } else if (seed.getAsJsonObject("packages").has(name)) {
                    bytes = zip(seed.getAsJsonObject("packages").getAsJsonObject(name));
                } else {
                    status = 404;
                }
            }
            StandInServer.log("GET /courseware/" + name + " -> " + status);
            if (bytes == null) bytes = ("courseware " + name + ": " + status).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        s.commands.put("cw-fail", args -> {
            // cw-fail <n> <file name>
            String[] a = args.trim().split("\\s+", 2);
            synchronized (failing) {
                failing.put(a[1], Integer.parseInt(a[0]));
            }
            return "the next " + a[0] + " download(s) of " + a[1] + " fail";
        });
        s.commands.put("cw-reset", args -> {
            // cw-reset <course>: the room's pages and objects back to its seed, no failing downloads
            synchronized (failing) {
                failing.clear();
            }
            String info = s.command("room-info " + args.trim());
            String keys = info.substring(info.lastIndexOf('[') + 1, info.lastIndexOf(']'));
            int removed = 0;
            for (String key : keys.split(",\\s*")) {
                if (key.isEmpty()) continue;
                int k = Integer.parseInt(key.trim());
                if (k == 1 || k == 0x01000001 || k == 0x02000000) continue;
                s.command("room-del " + args.trim() + " " + k);
                removed++;
            }
            JsonObject global = new JsonObject();
            global.addProperty("max_id", 1);
            s.command("room-kv " + args.trim() + " " + 0x02000000 + " " + envelope(6, global));
            return "room " + args.trim() + ": " + removed + " key(s) removed";
        });
        s.commands.put("cw-page", args -> {
            // cw-page <course> <cw_id> <cw_type> <file name>: the file's address goes where the page type reads it
            String[] a = args.trim().split("\\s+", 4);
            int cwId = Integer.parseInt(a[1]), type = Integer.parseInt(a[2]);
            String url = "/courseware/" + a[3].replace(" ", "%20");
            JsonObject meta = new JsonObject();
            meta.addProperty("cw_id", cwId);
            meta.addProperty("cw_type", type);
            meta.addProperty("cw_name", a[3]);
            int zorder = maxZorder(s, a[0]) + 1;
            meta.addProperty("cw_zorder", zorder);
            meta.addProperty("cw_flags", 0);
            meta.addProperty("uid", teacher(s, a[0]));
            meta.addProperty("cw_ori_url", url);
            // a converted Word/PPT file has its converted address (a Word file's is its PDF, same name); a PPT/H5
            // package also its zip
            if (type == 3 || type == 4) meta.addProperty("cw_conv_url", type == 3 ? url.replaceAll("\\.docx?$", ".pdf") : url);
            if (type == 4) meta.addProperty("cw_package_url", url);
            meta.addProperty("cw_file_id", 0);
            meta.addProperty("cw_netpath", "");
            s.command("room-kv " + a[0] + " " + (0x01000000 | cwId) + " " + envelope(4, meta));
            JsonObject global = new JsonObject();
            global.addProperty("max_id", Math.max(cwId, maxId(s, a[0])));
            s.command("room-kv " + a[0] + " " + 0x02000000 + " " + envelope(6, global));
            return "room " + a[0] + ": page " + cwId + " (type " + type + ") " + a[3] + " at z-order " + zorder;
        });
        s.commands.put("cw-media", args -> {
            // cw-media <course> <cw_id> <flag 1 play|2 pause|4 stop|8 seek|16 repeat> <pos ms>
            String[] a = args.trim().split("\\s+");
            int cwId = Integer.parseInt(a[1]);
            JsonObject state = new JsonObject(), detail = new JsonObject();
            detail.addProperty("pos", Integer.parseInt(a[3]));
            detail.addProperty("flag", Integer.parseInt(a[2]));
            detail.addProperty("necessary", true);
            state.addProperty("cw_cmd_type", 5);
            state.addProperty("cw_id", cwId);
            state.addProperty("cw_zorder", zorderOf(s, a[0], cwId));
            state.addProperty("cw_sync_type", 0);
            state.add("detail", detail);
            return s.command("room-kv " + a[0] + " " + cwId + " " + envelope(5, state));
        });
        s.commands.put("cw-board", args -> {
            // cw-board <course> <cw_id> <object_id> <object_type 5 audio|6 video thumb|7 video player> <play 0|1> <pos> <file>
            String[] a = args.trim().split("\\s+", 7);
            int cwId = Integer.parseInt(a[1]), objectId = Integer.parseInt(a[2]);
            JsonObject state = new JsonObject(), board = new JsonObject();
            board.addProperty("creator_id", teacher(s, a[0]));
            board.addProperty("object_id", objectId);
            board.addProperty("object_type", Integer.parseInt(a[3]));
            board.addProperty("z", objectId);
            board.addProperty("page", 0);
            board.addProperty("pos_x", 1000);
            board.addProperty("pos_y", 1000);
            board.addProperty("width", 4000);
            board.addProperty("height", 2250);
            board.addProperty("name", a[6]);
            board.addProperty("url", s.baseUrl() + "courseware/" + a[6].replace(" ", "%20"));
            board.addProperty("pos", Integer.parseInt(a[5]));
            board.addProperty("play", a[4].equals("1"));
            board.addProperty("time", System.currentTimeMillis());
            board.addProperty("key", 2);
            state.addProperty("cw_cmd_type", 1);
            state.addProperty("cw_id", cwId);
            state.add("detail", board);
            return s.command("room-kv " + a[0] + " " + (0x64000000 | objectId) + " " + envelope(5, state));
        });
        s.commands.put("cw-h5media", args -> {
            // cw-h5media <course> <cw_id> <element id> <flag 1 play|2 pause|4 trigger> <value>
            String[] a = args.trim().split("\\s+");
            JsonObject data = new JsonObject();
            data.addProperty("cw_id", Integer.parseInt(a[1]));
            data.addProperty("element_id", a[2]);
            data.addProperty("flag", Integer.parseInt(a[3]));
            data.addProperty("value", Integer.parseInt(a[4]));
            return s.command("room-ctrl " + a[0] + " " + envelope(30, data));
        });
    }

    private static String envelope(int type, JsonObject data) {
        JsonObject m = new JsonObject();
        m.addProperty("ver", 1);
        m.addProperty("type", type);
        m.add("data", data);
        return m.toString();
    }

    private static int teacher(StandInServer s, String course) {
        String info = s.command("room-get " + course + " " + 0x01000001);
        JsonElement meta = info.startsWith("{") ? JsonParser.parseString(info) : null;
        return meta == null ? 0 : meta.getAsJsonObject().getAsJsonObject("data").get("uid").getAsInt();
    }

    private static int maxId(StandInServer s, String course) {
        String info = s.command("room-get " + course + " " + 0x02000000);
        return info.startsWith("{") ? JsonParser.parseString(info).getAsJsonObject().getAsJsonObject("data").get("max_id").getAsInt() : 0;
    }

    private static int zorderOf(StandInServer s, String course, int cwId) {
        String info = s.command("room-get " + course + " " + (0x01000000 | cwId));
        return info.startsWith("{") ? JsonParser.parseString(info).getAsJsonObject().getAsJsonObject("data").get("cw_zorder").getAsInt() : 0;
    }

    /** The highest z-order among the room's page metas and states (room-info lists the keys). */
    private static int maxZorder(StandInServer s, String course) {
        String info = s.command("room-info " + course);
        String keys = info.substring(info.lastIndexOf('[') + 1, info.lastIndexOf(']'));
        int max = 0;
        for (String key : keys.split(",\\s*")) {
            if (key.isEmpty()) continue;
            int k = Integer.parseInt(key.trim());
            if ((k >>> 24) != 0 && (k >>> 24) != 1) continue;
            String value = s.command("room-get " + course + " " + k);
            if (!value.startsWith("{")) continue;
            JsonObject data = JsonParser.parseString(value).getAsJsonObject().getAsJsonObject("data");
            if (data.has("cw_zorder")) max = Math.max(max, data.get("cw_zorder").getAsInt());
        }
        return max;
    }

    private static byte[] zip(JsonObject entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
