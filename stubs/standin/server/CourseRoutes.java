/*
 * Stand-in for the app's course endpoints (course lists, room connect by course id or invitation code, recorded class
 * lookup by class code, create a classroom), answering from the "courses" key of seed.json. Commands: course-rename
 * (a course's new name, as the school changes it) and course-quick (a user may or may not open a classroom now).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class CourseRoutes {

    private CourseRoutes() {
    }

    static void register(StandInServer s) {
        s.routes.put("/course/list", (body, ex) -> list(s, body, ex));
        s.routes.put("/course/room/connect", (body, ex) -> {
            s.caller(ex);
            String code = StandInServer.str(body, "invitation_code");
            JsonObject course = code.isEmpty()
                    ? find(s, "course_id", StandInServer.str(body, "course_id"), 1)
                    : find(s, "course_invitation_code", code, 1);
            if (course == null) throw new StandInServer.Failure(2, code.isEmpty() ? "course not found" : "invitation code not found");
            return connect(s, course);
        });
        s.routes.put("/course/record/info", (body, ex) -> {
            s.caller(ex);
            JsonObject course = find(s, "course_id", StandInServer.str(body, "course_id"), 2);
            if (course == null) throw new StandInServer.Failure(2, "class code not found");
            return connect(s, course);
        });
        s.routes.put("/course/create", (body, ex) -> {
            JsonObject user = s.caller(ex);
            JsonArray list = courses(s);
            JsonObject base = new JsonObject();
            // a room's id starts with the day it is made (yyyyMMdd), as the app's course log upload reads it
            String id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%02d", list.size() + 1);
            base.addProperty("course_id", id);
            base.addProperty("course_name", StandInServer.str(user, "nick_name") + "'s classroom");
            base.addProperty("course_time", System.currentTimeMillis() / 1000);
            base.addProperty("course_status", 1);
            base.addProperty("host_uid", user.get("uid").getAsInt());
            base.addProperty("host_name", StandInServer.str(user, "nick_name"));
            base.addProperty("room_id", Integer.parseInt(id));
            JsonObject course = new JsonObject();
            course.addProperty("type", 1);
            course.addProperty("category", "Now");
            course.add("course_base_info", base);
            list.add(course);
            return connect(s, course);
        });
        s.commands.put("course-rename", args -> {
            String[] words = args.trim().split("\\s+", 2);
            JsonObject course = null;
            for (int type = 1; type <= 2 && course == null; type++) course = find(s, "course_id", words[0], type);
            if (course == null || words.length < 2) return "usage: course-rename <course_id> <new name>";
            course.getAsJsonObject("course_base_info").addProperty("course_name", words[1]);
            return "course " + words[0] + " is now " + words[1];
        });
        s.commands.put("course-quick", args -> {
            String[] words = args.trim().split("\\s+");
            for (JsonElement e : s.state.getAsJsonArray("users")) {
                if (StandInServer.str(e.getAsJsonObject(), "phone").equals(words[0]) && words.length == 2) {
                    e.getAsJsonObject().addProperty("trial_course_status", Integer.parseInt(words[1]));
                    return "quick classroom for " + words[0] + ": " + words[1];
                }
            }
            return "usage: course-quick <phone> <0|1>";
        });
    }

    private static JsonArray courses(StandInServer s) {
        return s.state.getAsJsonObject("courses").getAsJsonArray("list");
    }

    private static JsonObject find(StandInServer s, String key, String value, int type) {
        for (JsonElement e : courses(s)) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("type").getAsInt() == type && !value.isEmpty()
                    && value.equals(StandInServer.str(course.getAsJsonObject("course_base_info"), key))) {
                return course;
            }
        }
        return null;
    }

    /** The host and the members of a course see it in their lists. */
    private static boolean takesPart(JsonObject course, JsonElement uid) {
        JsonObject base = course.getAsJsonObject("course_base_info");
        return base.get("host_uid").equals(uid) || base.has("members") && base.getAsJsonArray("members").contains(uid);
    }

    /** The course as the app reads it: base, config, record and courseware info, without the seed's own keys. */
    private static JsonObject info(StandInServer s, JsonObject course) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"course_base_info", "course_config_info", "course_record_info", "course_ware_info"}) {
            if (course.has(key)) info.add(key, course.get(key).deepCopy());
        }
        if (info.has("course_base_info")) {
            JsonObject base = info.getAsJsonObject("course_base_info");
            base.remove("members");
            // A report page kept on this server is given by its path.
            if (StandInServer.str(base, "course_report_url").startsWith("/")) {
                base.addProperty("course_report_url", s.baseUrl() + StandInServer.str(base, "course_report_url").substring(1));
            }
        }
        return info;
    }

    /** The room's answer; a course's "reason" (why entering needs the user's word) comes with it. */
    private static JsonObject connect(StandInServer s, JsonObject course) {
        JsonObject data = new JsonObject(), room = new JsonObject(), user = new JsonObject();
        data.add("course_info", info(s, course));
        data.addProperty("reason", StandInServer.str(course, "reason"));
        room.addProperty("data", "");
        data.add("room_info", room);
        user.addProperty("group_id", -1);
        data.add("user_info", user);
        return data;
    }

    /**
     * One page of waiting (type 1) or history (type 2) courses from offset, grouped into categories: waiting by the
     * seed's category, history by date (category_type 0) or by class (1). The answer's offset is the next page's.
     */
    private static JsonElement list(StandInServer s, JsonObject body, HttpExchange ex) {
        JsonElement uid = s.caller(ex).get("uid");
        int type = Integer.parseInt(StandInServer.str(body, "type"));
        String offsetText = StandInServer.str(body, "offset");
        int offset = offsetText.isEmpty() ? 0 : Integer.parseInt(offsetText);
        boolean byClass = "1".equals(StandInServer.str(body, "category_type"));
        int pageSize = s.state.getAsJsonObject("courses").get("page_size").getAsInt();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray categories = new JsonArray();
        int total = 0, shown = 0;
        for (JsonElement e : courses(s)) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("type").getAsInt() != type || !takesPart(course, uid)) continue;
            total++;
            if (total <= offset || shown >= pageSize) continue;
            shown++;
            String name = type == 1 || byClass ? StandInServer.str(course, "category")
                    : day.format(new Date(course.getAsJsonObject("course_base_info").get("course_time").getAsLong() * 1000));
            JsonObject last = categories.size() == 0 ? null : categories.get(categories.size() - 1).getAsJsonObject();
            if (last == null || !name.equals(StandInServer.str(last, "category_name"))) {
                last = new JsonObject();
                last.addProperty("category_name", name);
                last.addProperty("display_name", name);
                last.add("course_list", new JsonArray());
                categories.add(last);
            }
            last.getAsJsonArray("course_list").add(info(s, course));
        }
        JsonObject data = new JsonObject();
        data.add("category_list", categories);
        data.addProperty("total_count", total);
        data.addProperty("offset", offset + shown);
        return data;
    }
}
