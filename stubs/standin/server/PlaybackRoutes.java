/*
 * Stand-in for the server side of recorded classes: the recorded files (made from the recordings under the seed's
 * "playback" key: the header the replay player reads (REC name, start = unix seconds the recording began, duration in
 * ms), then filler to the file's size; served by GET /files/<name> like every file), record addresses given as this
 * server's full address (the courses' record_url is a path on this server), the class's real start time taken from
 * its recording's class_start where the course has none, and the replay progress reports (/course/replay/report,
 * progress in seconds) kept per user and course.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class PlaybackRoutes {

    private PlaybackRoutes() {
    }

    static void register(StandInServer s) {
        JsonObject playback = s.state.getAsJsonObject("playback");
        for (Map.Entry<String, JsonElement> e : playback.getAsJsonObject("recordings").entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            s.state.getAsJsonObject("files").addProperty(e.getKey(), recording(e.getKey(), r.get("size").getAsInt(),
                    r.has("start") ? r.get("start").getAsLong() : 0, r.has("duration") ? r.get("duration").getAsInt() : 0));
        }
        for (String path : new String[]{"/course/list", "/course/room/connect", "/course/record/info"}) {
            java.util.function.BiFunction<JsonObject, com.sun.net.httpserver.HttpExchange, JsonElement> course = s.routes.get(path);
            if (course != null) s.routes.put(path, (body, ex) -> fullRecordUrls(s, classStarts(playback, course.apply(body, ex))));
        }
        s.routes.put("/course/replay/report", (body, ex) -> {
            String key = StandInServer.str(s.caller(ex), "uid") + "/" + StandInServer.str(body, "course_id");
            JsonObject reports = playback.getAsJsonObject("reports");
            JsonObject report = reports.getAsJsonObject(key);
            int replayId = Integer.parseInt("0" + StandInServer.str(body, "replay_id").trim());
            if (report == null) {
                report = new JsonObject();
                report.addProperty("replay_id", reports.size() + 1);
                report.addProperty("replay_progress", 0);
                reports.add(key, report);
            }
            // The first report of a replay (id 0) asks where the user left off; later ones move the position.
            if (replayId != 0) {
                if (replayId != report.get("replay_id").getAsInt()) throw new StandInServer.Failure(2, "unknown replay id");
                report.addProperty("replay_progress", Integer.parseInt(StandInServer.str(body, "replay_progress")));
            }
            return report.deepCopy();
        });
        s.commands.put("playback-report", args -> {
            String[] words = args.trim().split("\\s+");
            if (words.length != 2) return "usage: playback-report <uid> <course_id>";
            JsonObject report = playback.getAsJsonObject("reports").getAsJsonObject(words[0] + "/" + words[1]);
            return report == null ? "no replay of " + words[1] + " for " + words[0] : report.toString();
        });
        s.commands.put("playback-position", args -> {
            String[] words = args.trim().split("\\s+");
            if (words.length != 3) return "usage: playback-position <uid> <course_id> <seconds>";
            JsonObject reports = playback.getAsJsonObject("reports");
            String key = words[0] + "/" + words[1];
            if (!reports.has(key)) {
                JsonObject report = new JsonObject();
                report.addProperty("replay_id", reports.size() + 1);
                reports.add(key, report);
            }
            reports.getAsJsonObject(key).addProperty("replay_progress", Integer.parseInt(words[2]));
            return "replay of " + words[1] + " for " + words[0] + " resumes at " + words[2] + " s";
        });
    }

    /** A recorded file's bytes: its header (name, start, duration), then a repeating pattern, to the given size. */
    static String recording(String name, int size, long start, int duration) {
        StringBuilder out = new StringBuilder("REC " + name + "\nstart " + start + "\nduration " + duration + "\n");
        for (int i = 0; out.length() < size; i++) out.append((char) ('a' + i % 26));
        return out.substring(0, size);
    }

    /** Courses (base and record info) whose recording names the class's start get it as course_real_time if unset. */
    private static JsonElement classStarts(JsonObject playback, JsonElement answer) {
        if (answer != null && answer.isJsonObject()) {
            JsonObject o = answer.getAsJsonObject();
            if (o.has("course_base_info") && o.has("course_record_info") && o.get("course_base_info").isJsonObject()) {
                JsonObject base = o.getAsJsonObject("course_base_info");
                String url = StandInServer.str(o.getAsJsonObject("course_record_info"), "record_url");
                JsonObject r = playback.getAsJsonObject("recordings").getAsJsonObject(url.substring(url.lastIndexOf('/') + 1));
                if (r != null && r.has("class_start") && StandInServer.str(base, "course_real_time").matches("0?")) {
                    base.addProperty("course_real_time", r.get("class_start").getAsLong());
                }
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) classStarts(playback, e.getValue());
        } else if (answer != null && answer.isJsonArray()) {
            for (JsonElement e : answer.getAsJsonArray()) classStarts(playback, e);
        }
        return answer;
    }

    /** Every record_url in an answer that is a path on this server becomes its full address. */
    private static JsonElement fullRecordUrls(StandInServer s, JsonElement answer) {
        if (answer != null && answer.isJsonObject()) {
            JsonObject o = answer.getAsJsonObject();
            String url = StandInServer.str(o, "record_url");
            if (url.startsWith("/")) o.addProperty("record_url", s.baseUrl() + url.substring(1));
            for (Map.Entry<String, JsonElement> e : o.entrySet()) fullRecordUrls(s, e.getValue());
        } else if (answer != null && answer.isJsonArray()) {
            for (JsonElement e : answer.getAsJsonArray()) fullRecordUrls(s, e);
        }
        return answer;
    }
}
