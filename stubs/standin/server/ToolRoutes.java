/*
 * Stand-in for the classroom's teaching tools: the tool endpoints (/course/tool, the responder's commit, the answer
 * card's info and commit, destroying a tool, the praise info and giving praise) answered from the "tools" key of
 * seed.json ({"<course id>": {"buzzer", "counter", "dice", "picker", "card", "praise": {"<uid>": count}, "pk"}}),
 * and server commands that let the person at the start command (and tests) run the tools as the teacher: each
 * changes the course's tool state and sends the tool's control message to the room (through room-ctrl), e.g.
 * "server tool-dice 2026121101 4", "server tool-timer 2026121101 60", "server tool-card 2026121101 A,B,C,D B".
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class ToolRoutes {

    /** CwDestoryMsg's tool types and the state each one clears. */
    private static final String[] TOOL_KEYS = {"", "counter", "buzzer", "card", "card", "dice", "", "picker"};

    private static final Random RANDOM = new Random();

    private ToolRoutes() {
    }

    static void register(StandInServer s) {
        if (!s.state.has("tools")) s.state.add("tools", new JsonObject());

        s.routes.put("/course/tool", (body, ex) -> {
            s.caller(ex);
            synchronized (s.state) {
                JsonObject tools = tools(s, StandInServer.str(body, "course_id")), answer = new JsonObject();
                for (String key : new String[]{"buzzer", "dice", "picker"}) {
                    if (tools.has(key)) answer.add(key, tools.get(key).deepCopy());
                }
                if (tools.has("counter")) {
                    JsonObject counter = tools.getAsJsonObject("counter");
                    long left = Math.max(0, counter.get("end_ms").getAsLong() - System.currentTimeMillis());
                    JsonObject c = new JsonObject();
                    c.add("counter_value", counter.get("counter_value"));
                    c.addProperty("remain_duration", (left + 999) / 1000);
                    answer.add("counter", c);
                }
                return answer;
            }
        });
        s.routes.put("/course/tool/buzzer/commit", (body, ex) -> {
            JsonObject user = s.caller(ex);
            synchronized (s.state) {
                JsonObject tools = tools(s, StandInServer.str(body, "course_id"));
                JsonObject buzzer = tools.getAsJsonObject("buzzer");
                if (buzzer == null || buzzer.get("choice_status").getAsInt() == 2) throw new StandInServer.Failure(30, "the responder is not running");
                if (buzzer.get("choice_uid").getAsInt() != 0) throw new StandInServer.Failure(31, "someone was quicker");
                buzzer.addProperty("choice_uid", user.get("uid").getAsInt());
                buzzer.addProperty("choice_status", 1);
                buzzer.getAsJsonArray("uid_list").add(user.get("uid").getAsInt());
                return null;
            }
        });
        s.routes.put("/course/tool/card/info", (body, ex) -> {
            s.caller(ex);
            synchronized (s.state) {
                JsonObject card = tools(s, StandInServer.str(body, "course_id")).getAsJsonObject("card");
                return card == null ? null : card.deepCopy();
            }
        });
        s.routes.put("/course/tool/card/commit", (body, ex) -> {
            JsonObject user = s.caller(ex);
            synchronized (s.state) {
                JsonObject card = tools(s, StandInServer.str(body, "course_id")).getAsJsonObject("card");
                if (card == null || card.get("card_status").getAsInt() != 1) throw new StandInServer.Failure(32, "the answer card is not open");
                int uid = user.get("uid").getAsInt();
                for (JsonElement e : card.getAsJsonArray("user_answer_list")) {
                    if (e.getAsJsonObject().get("uid").getAsInt() == uid) throw new StandInServer.Failure(33, "already answered");
                }
                List<String> options = strings(card.getAsJsonArray("card_option"));
                JsonArray answers = new JsonArray();
                for (String choice : StandInServer.str(body, "answer_result").split(",")) {
                    if (!options.contains(choice)) throw new StandInServer.Failure(34, "no option " + choice);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("answer_result", choice);
                    answer.addProperty("answer_time", System.currentTimeMillis() / 1000);
                    answers.add(answer);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("uid", uid);
                entry.addProperty("nick_name", StandInServer.str(user, "nick_name"));
                entry.addProperty("answer_status", 1);
                entry.add("answer_list", answers);
                card.getAsJsonArray("user_answer_list").add(entry);
                return null;
            }
        });
        s.routes.put("/course/tool/destroy", (body, ex) -> {
            JsonObject user = s.caller(ex);
            synchronized (s.state) {
                String courseId = StandInServer.str(body, "course_id");
                if (teacher(s, courseId) != user.get("uid").getAsInt()) throw new StandInServer.Failure(3, "only the teacher closes a tool");
                destroy(tools(s, courseId), Integer.parseInt(StandInServer.str(body, "tool_type")));
                return null;
            }
        });
        s.routes.put("/course/praise/info", (body, ex) -> {
            s.caller(ex);
            synchronized (s.state) {
                String courseId = StandInServer.str(body, "course_id");
                JsonObject praise = praise(s, courseId), data = new JsonObject();
                JsonArray list = new JsonArray();
                int total = 0;
                for (Map.Entry<String, JsonElement> e : praise.entrySet()) {
                    JsonObject u = user(s, Integer.parseInt(e.getKey())), p = new JsonObject();
                    p.addProperty("uid", Integer.parseInt(e.getKey()));
                    p.addProperty("praise_cnt", e.getValue().getAsInt());
                    JsonObject member = PeopleRoutes.member(s, courseId, Integer.parseInt(e.getKey()));
                    // one without a user has the nickname of the course's member list
                    p.addProperty("nick_name", StandInServer.str(u != null ? u : member != null ? member : new JsonObject(), "nick_name"));
                    p.addProperty("name", member != null ? StandInServer.str(member, "name") : u == null ? "" : StandInServer.str(u, "nick_name"));
                    p.addProperty("photo", u == null ? "" : StandInServer.str(u, "photo"));
                    list.add(p);
                    total += e.getValue().getAsInt();
                }
                data.add("praise_list", list);
                data.addProperty("total_cnt", total);
                data.addProperty("given_cnt", total);
                data.addProperty("remain_cnt", 0);
                return data;
            }
        });
        s.routes.put("/course/praise/give", (body, ex) -> {
            JsonObject user = s.caller(ex);
            synchronized (s.state) {
                String courseId = StandInServer.str(body, "course_id");
                if (teacher(s, courseId) != user.get("uid").getAsInt()) throw new StandInServer.Failure(3, "only the teacher gives praise");
                for (JsonElement e : body.getAsJsonArray("user_list")) {
                    JsonObject given = e.getAsJsonObject();
                    addPraise(s, courseId, given.get("uid").getAsInt(), given.has("praise_count") ? given.get("praise_count").getAsInt() : 1);
                }
                return null;
            }
        });

        s.commands.put("tool-dice", args -> {
            String[] a = words(args, 1, "tool-dice <course id|room id> [1-6]");
            int point = a.length > 1 ? Integer.parseInt(a[1]) : 1 + RANDOM.nextInt(6);
            if (point < 1 || point > 6) throw new StandInServer.Failure(2, "a die shows 1 to 6");
            synchronized (s.state) {
                JsonObject dice = new JsonObject();
                dice.addProperty("dice_value", point);
                tools(s, courseId(s, a[0])).add("dice", dice);
            }
            return send(s, a[0], 21, "number", point) + ": rolled " + point;
        });
        s.commands.put("tool-timer", args -> {
            String[] a = words(args, 2, "tool-timer <course id|room id> <seconds>");
            int seconds = Integer.parseInt(a[1]);
            if (seconds <= 0) throw new StandInServer.Failure(2, "the countdown needs a positive number of seconds");
            synchronized (s.state) {
                JsonObject counter = new JsonObject();
                counter.addProperty("counter_value", seconds);
                counter.addProperty("end_ms", System.currentTimeMillis() + seconds * 1000L);
                tools(s, courseId(s, a[0])).add("counter", counter);
            }
            return send(s, a[0], 24, "time", seconds) + ": countdown of " + seconds + " s";
        });
        s.commands.put("tool-picker", args -> {
            String[] a = words(args, 1, "tool-picker <course id|room id> [uid]");
            String courseId = courseId(s, a[0]);
            JsonObject data = new JsonObject();
            synchronized (s.state) {
                JsonArray names = new JsonArray();
                List<Integer> students = new ArrayList<>();
                for (JsonElement e : base(s, courseId).getAsJsonArray("members")) {
                    JsonObject u = user(s, e.getAsInt());
                    students.add(e.getAsInt());
                    names.add(u == null ? String.valueOf(e.getAsInt()) : StandInServer.str(u, "nick_name"));
                }
                if (students.isEmpty()) throw new StandInServer.Failure(2, "the course has no students");
                int picked = a.length > 1 ? Integer.parseInt(a[1]) : students.get(RANDOM.nextInt(students.size()));
                if (!students.contains(picked)) throw new StandInServer.Failure(2, picked + " is not a student of " + courseId);
                String nick = names.get(students.indexOf(picked)).getAsString();
                JsonObject picker = new JsonObject();
                picker.addProperty("uid", picked);
                picker.addProperty("nick_name", nick);
                tools(s, courseId).add("picker", picker);
                data.addProperty("creator_id", teacher(s, courseId));
                data.addProperty("picker_user_id", picked);
                data.addProperty("picker_nick_name", nick);
                data.add("nick_name_list", names);
            }
            return send(s, a[0], 25, data) + ": picked " + data.get("picker_nick_name").getAsString();
        });
        s.commands.put("tool-responder", args -> {
            String[] a = words(args, 1, "tool-responder <course id|room id>");
            String courseId = courseId(s, a[0]);
            JsonObject data = new JsonObject();
            synchronized (s.state) {
                JsonObject buzzer = new JsonObject();
                buzzer.addProperty("choice_status", 0);
                buzzer.addProperty("choice_uid", 0);
                buzzer.add("uid_list", new JsonArray());
                tools(s, courseId).add("buzzer", buzzer);
                data.addProperty("uid", teacher(s, courseId));
                data.addProperty("student", 0);
            }
            return send(s, a[0], 22, data) + ": responder started";
        });
        s.commands.put("tool-responder-stop", args -> {
            String[] a = words(args, 1, "tool-responder-stop <course id|room id>");
            String winner;
            synchronized (s.state) {
                JsonObject buzzer = tools(s, courseId(s, a[0])).getAsJsonObject("buzzer");
                if (buzzer == null) throw new StandInServer.Failure(2, "no responder is running");
                buzzer.addProperty("choice_status", 2);
                winner = buzzer.get("choice_uid").getAsInt() == 0 ? "nobody" : "uid " + buzzer.get("choice_uid").getAsInt();
            }
            return send(s, a[0], 23, new JsonObject()) + ": responder stopped, won by " + winner;
        });
        s.commands.put("tool-card", args -> {
            String[] a = words(args, 3, "tool-card <course id|room id> <options, e.g. A,B,C,D> <correct ones, e.g. B>");
            List<String> options = Arrays.asList(a[1].split(",")), correct = Arrays.asList(a[2].split(","));
            if (!options.containsAll(correct)) throw new StandInServer.Failure(2, "the correct answers must be options");
            JsonArray optionArray = new JsonArray(), results = new JsonArray(), hidden = new JsonArray();
            for (String option : options) {
                optionArray.add(option);
                results.add(correct.contains(option) ? "1" : "0");
                hidden.add("0");
            }
            synchronized (s.state) {
                JsonObject card = new JsonObject();
                card.add("card_option", optionArray);
                card.add("card_result", results);
                card.addProperty("card_status", 1);
                card.addProperty("start_time", System.currentTimeMillis() / 1000);
                card.addProperty("server_time", System.currentTimeMillis() / 1000);
                card.add("user_answer_list", new JsonArray());
                tools(s, courseId(s, a[0])).add("card", card);
            }
            return send(s, a[0], 12, card(optionArray, hidden, 0)) + ": answer card " + options + " started";
        });
        s.commands.put("tool-card-end", args -> {
            String[] a = words(args, 1, "tool-card-end <course id|room id>");
            JsonObject data;
            StringBuilder answers = new StringBuilder();
            synchronized (s.state) {
                JsonObject card = tools(s, courseId(s, a[0])).getAsJsonObject("card");
                if (card == null) throw new StandInServer.Failure(2, "no answer card");
                card.addProperty("card_status", 2);
                data = card(card.getAsJsonArray("card_option"), card.getAsJsonArray("card_result"), 2);
                for (JsonElement e : card.getAsJsonArray("user_answer_list")) {
                    JsonObject u = e.getAsJsonObject();
                    List<String> chosen = new ArrayList<>();
                    for (JsonElement x : u.getAsJsonArray("answer_list")) chosen.add(StandInServer.str(x.getAsJsonObject(), "answer_result"));
                    answers.append(", ").append(StandInServer.str(u, "nick_name")).append(' ').append(String.join(",", chosen));
                }
            }
            return send(s, a[0], 12, data) + ": answer card ended" + (answers.length() == 0 ? ", no answers" : answers);
        });
        s.commands.put("tool-card-close", args -> {
            String[] a = words(args, 1, "tool-card-close <course id|room id>");
            synchronized (s.state) {
                tools(s, courseId(s, a[0])).remove("card");
            }
            return send(s, a[0], 12, card(new JsonArray(), new JsonArray(), 3)) + ": answer card closed";
        });
        s.commands.put("tool-close", args -> {
            String[] a = words(args, 2, "tool-close <course id|room id> <1 timer|2 responder|3 finish card|4 card|5 dice|7 picker>");
            int type = Integer.parseInt(a[1]);
            synchronized (s.state) {
                destroy(tools(s, courseId(s, a[0])), type);
            }
            return send(s, a[0], 20, "type", type) + ": closed tool " + type;
        });
        s.commands.put("tool-praise", args -> {
            String[] a = words(args, 2, "tool-praise <course id|room id> <uid>");
            int uid = Integer.parseInt(a[1]), count;
            synchronized (s.state) {
                count = addPraise(s, courseId(s, a[0]), uid, 1);
            }
            return send(s, a[0], 7, "uid", uid) + ": " + uid + " has " + count + " praise";
        });
        s.commands.put("tool-rank", args -> {
            String[] a = words(args, 2, "tool-rank <course id|room id> <1 show|2 hide>");
            return send(s, a[0], 11, "type", Integer.parseInt(a[1])) + ": ranking " + ("1".equals(a[1]) ? "shown" : "hidden");
        });
        s.commands.put("tool-pk", args -> {
            String[] a = words(args, 3, "tool-pk <course id|room id> <red stars> <blue stars>");
            JsonObject data = new JsonObject();
            JsonArray groups = new JsonArray();
            for (int id = 0; id < 2; id++) {
                JsonObject g = new JsonObject();
                g.addProperty("id", id);
                g.addProperty("praise_count", Integer.parseInt(a[1 + id]));
                groups.add(g);
            }
            data.add("groups", groups);
            synchronized (s.state) {
                tools(s, courseId(s, a[0])).add("pk", data.deepCopy());
            }
            return send(s, a[0], 44, data) + ": red " + a[1] + ", blue " + a[2];
        });
        s.commands.put("tool-state", args -> {
            String[] a = words(args, 1, "tool-state <course id|room id>");
            synchronized (s.state) {
                return courseId(s, a[0]) + ": " + tools(s, courseId(s, a[0]));
            }
        });
        registerSheet(s);
    }

    /**
     * The answer sheet (board) lives in the room's key/value data (RoomRoutes' room-kv / room-del): one 40 {id, page}
     * per answering student (key 0x08000000 | 0x100000 + uid), the board 41 {boardId 1001} (key 0x08000000 | 1001), the
     * action 42 {action 1 open / 2 closed, page} (key 0x08000000); deleting the board's key closes it.
     */
    private static void registerSheet(StandInServer s) {
        s.commands.put("tool-sheet", args -> {
            String[] a = words(args, 2, "tool-sheet <course id|room id> <student uid> [more uids]");
            String courseId = courseId(s, a[0]);
            List<Integer> students = new ArrayList<>();
            synchronized (s.state) {
                for (JsonElement e : base(s, courseId).getAsJsonArray("members")) students.add(e.getAsInt());
            }
            for (int i = 1; i < a.length; i++) {
                int uid = Integer.parseInt(a[i]);
                if (!students.contains(uid)) throw new StandInServer.Failure(2, uid + " is not a student of " + courseId);
                s.commands.get("room-kv").apply(a[0] + " " + (0x08000000 | 0x100000 + uid) + " {\"ver\":1,\"type\":40,\"data\":{\"id\":" + uid + ",\"page\":" + (i - 1) + "}}");
            }
            s.commands.get("room-kv").apply(a[0] + " " + (0x08000000 | 1001) + " {\"ver\":1,\"type\":41,\"data\":{\"boardId\":1001}}");
            s.commands.get("room-kv").apply(a[0] + " " + 0x08000000 + " {\"ver\":1,\"type\":42,\"data\":{\"action\":1,\"page\":0}}");
            return "room of " + courseId + ": answer sheet open for " + (a.length - 1) + " student(s)";
        });
        s.commands.put("tool-sheet-end", args -> {
            String[] a = words(args, 1, "tool-sheet-end <course id|room id>");
            s.commands.get("room-kv").apply(a[0] + " " + 0x08000000 + " {\"ver\":1,\"type\":42,\"data\":{\"action\":2,\"page\":0}}");
            return "room of " + courseId(s, a[0]) + ": answer sheet ended (closed for writing)";
        });
        s.commands.put("tool-sheet-close", args -> {
            String[] a = words(args, 1, "tool-sheet-close <course id|room id>");
            String courseId = courseId(s, a[0]);
            s.commands.get("room-del").apply(a[0] + " " + (0x08000000 | 1001));
            synchronized (s.state) {
                for (JsonElement e : base(s, courseId).getAsJsonArray("members")) {
                    s.commands.get("room-del").apply(a[0] + " " + (0x08000000 | 0x100000 + e.getAsInt()));
                }
            }
            s.commands.get("room-del").apply(a[0] + " " + 0x08000000);
            return "room of " + courseId + ": answer sheet closed";
        });
    }

    private static String[] words(String args, int needed, String usage) {
        String[] a = args.trim().isEmpty() ? new String[0] : args.trim().split("\\s+");
        if (a.length < needed) throw new StandInServer.Failure(2, "usage: " + usage);
        return a;
    }

    private static JsonObject card(JsonArray options, JsonArray results, int type) {
        JsonObject data = new JsonObject();
        data.add("options", options);
        data.add("results", results);
        data.addProperty("type", type);
        return data;
    }

    /** Sends {ver 1, type, data} to the room as the teacher's control message (RoomRoutes' room-ctrl). */
    private static String send(StandInServer s, String room, int type, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("ver", 1);
        msg.addProperty("type", type);
        msg.add("data", data);
        return s.commands.get("room-ctrl").apply(room + " " + msg);
    }

    private static String send(StandInServer s, String room, int type, String key, int value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return send(s, room, type, data);
    }

    private static void destroy(JsonObject tools, int type) {
        if (type < 1 || type >= TOOL_KEYS.length || TOOL_KEYS[type].isEmpty()) throw new StandInServer.Failure(2, "no tool type " + type);
        if (type == 3 && tools.has("card")) {
            tools.getAsJsonObject("card").addProperty("card_status", 2);
        } else {
            tools.remove(TOOL_KEYS[type]);
        }
    }

    private static int addPraise(StandInServer s, String courseId, int uid, int add) {
        JsonObject praise = praise(s, courseId);
        int count = (praise.has(String.valueOf(uid)) ? praise.get(String.valueOf(uid)).getAsInt() : 0) + add;
        praise.addProperty(String.valueOf(uid), count);
        return count;
    }

    /** The course's tool state, made on first use. */
    private static JsonObject tools(StandInServer s, String courseId) {
        if (base(s, courseId) == null) throw new StandInServer.Failure(2, "course not found");
        JsonObject all = s.state.getAsJsonObject("tools");
        if (!all.has(courseId)) all.add(courseId, new JsonObject());
        return all.getAsJsonObject(courseId);
    }

    private static JsonObject praise(StandInServer s, String courseId) {
        JsonObject tools = tools(s, courseId);
        if (!tools.has("praise")) tools.add("praise", new JsonObject());
        return tools.getAsJsonObject("praise");
    }

    private static JsonObject base(StandInServer s, String courseId) {
        for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
            JsonObject base = e.getAsJsonObject().getAsJsonObject("course_base_info");
            if (courseId.equals(StandInServer.str(base, "course_id"))) return base;
        }
        return null;
    }

    /** A course id, or the id of the course whose room it is. */
    private static String courseId(StandInServer s, String name) {
        for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
            JsonObject base = e.getAsJsonObject().getAsJsonObject("course_base_info");
            if (name.equals(StandInServer.str(base, "course_id")) || name.equals(StandInServer.str(base, "room_id"))) {
                return StandInServer.str(base, "course_id");
            }
        }
        throw new StandInServer.Failure(2, "no course or room " + name);
    }

    private static int teacher(StandInServer s, String courseId) {
        JsonObject base = base(s, courseId);
        return base == null ? 0 : base.get("host_uid").getAsInt();
    }

    private static JsonObject user(StandInServer s, int uid) {
        for (JsonElement e : s.state.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }
}
