/*
 * Stand-in for the app's servers (HTTP API and file server), for the start command and the tests: one small server on
 * loopback that keeps its state in memory from seed.json beside this file and answers from that state in the app's
 * envelope {code, msg, data}. Requests are POSTs with JSON bodies (the app's JsonBodyInterceptor turns form fields
 * into JSON); the caller is named by the ci-uid / ci-token headers; files are served by GET /files/<name> (whole or a
 * byte range). An SMS code is made at random and printed to stdout. Passwords are kept as the client sends them (its
 * hash), opaque here.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiFunction;

public class StandInServer {
    public static final File SEED = new File("stubs/standin/server/seed.json");

    final HttpServer http;
    /** Files held as bytes (an uploaded picture, the seed's cloud pictures), served under /files/ beside the seed's text files. */
    final Map<String, byte[]> binaries = new java.util.concurrent.ConcurrentHashMap<>();
    final Map<String, BiFunction<JsonObject, HttpExchange, JsonElement>> routes = new HashMap<>();
    final JsonObject state;
    /** What the person at the start command (or a test) does as the server side: a name and its argument text. */
    final Map<String, java.util.function.Function<String, String>> commands = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    public StandInServer(int port) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        routes.put("/standin/command", (body, ex) -> new com.google.gson.JsonPrimitive(command(str(body, "line"))));
        routes.put("/client/upgrade/check", (body, ex) -> upgradeInfo(ex));
        routes.put("/client/url/config", (body, ex) -> urlConfig(body));
        routes.put("/user/auth/msg/code", (body, ex) -> sendSmsCode(str(body, "phone"), str(body, "biz_type")));
        routes.put("/user/auth/login/msg", (body, ex) -> login(userWithCode(str(body, "phone"), str(body, "code"), "0", 43)));
        routes.put("/user/auth/login/pwd", (body, ex) -> login(userWithPassword(str(body, "phone"), str(body, "pwd"))));
        routes.put("/user/auth/login/token", (body, ex) -> userWithToken(str(body, "phone"), str(body, "token")).deepCopy());
        routes.put("/user/auth/reset/pwd", (body, ex) -> {
            userWithCode(str(body, "phone"), str(body, "code"), "1", 43).addProperty("pwd", str(body, "pwd"));
            return null;
        });
        routes.put("/user/auth/keepalive", (body, ex) -> caller(ex).deepCopy());
        routes.put("/user/permission/info", (body, ex) -> {
            JsonObject user = caller(ex), data = new JsonObject();
            for (String key : new String[] {"monitor", "trial_course_status", "vip_end_time", "class_perm", "netdisk_perm"}) {
                if (user.has(key)) data.add(key, user.get(key));
            }
            return data;
        });
        routes.put("/user/update", (body, ex) -> {
            String name = str(body, "nick_name");
            if (name.isEmpty()) throw new Failure(1, "nick_name is empty");
            caller(ex).addProperty("nick_name", name);
            return null;
        });
        // a tracking event (/event/report) from a logged-in user, kept in arrival order under "events"
        routes.put("/event/report", (body, ex) -> {
            caller(ex);
            if (!body.has("event_type")) throw new Failure(1, "event_type is missing");
            synchronized (state) {
                if (!state.has("events")) state.add("events", new JsonArray());
                state.getAsJsonArray("events").add(body);
            }
            return null;
        });
        CourseRoutes.register(this);
        CloudRoutes.register(this);
        UploadRoutes.register(this);
        AccountRoutes.register(this);
        LinkRoutes.register(this);
        RoomRoutes.register(this);
        PlaybackRoutes.register(this);
        BoardRoutes.register(this);
        ToolRoutes.register(this);
        PeopleRoutes.register(this);
        CoursewareRoutes.register(this);
    }

    public StandInServer start() {
        http.start();
        log("listening on " + baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
        LinkServer.detach(this);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Lets the person at the start command (or a test) act as the server side: change the offered version. */
    /** Runs a server-side command ("name args"), as the start command's "server" action does; answers its result. */
    public String command(String line) {
        String[] words = line.trim().split("\\s+", 2);
        java.util.function.Function<String, String> command = commands.get(words[0]);
        String list = "server commands: " + new java.util.TreeSet<>(commands.keySet());
        if (words[0].equals("help")) return list;
        if (command == null) throw new Failure(404, list);
        return command.apply(words.length > 1 ? words[1] : "");
    }

    public void setVersion(String version, int upgradeType) {
        JsonObject v = state.getAsJsonObject("version");
        v.addProperty("version", version);
        v.addProperty("upgrade_type", upgradeType);
    }

    /** The SMS sender: a random 4-digit code per phone and purpose (biz_type), printed for the person. */
    private JsonElement sendSmsCode(String phone, String bizType) {
        if (!phone.matches("\\d{11}")) throw new Failure(44, "invalid phone number");
        if (findUser(phone) == null) throw new Failure(44, "no account for " + phone);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone + "/" + bizType, code);
        log("SMS to " + phone + " (biz_type " + bizType + "): code " + code);
        return null;
    }

    private JsonObject userWithCode(String phone, String code, String bizType, int failure) {
        JsonObject user = findUser(phone);
        if (user == null || code.isEmpty() || !code.equals(smsCodes.get(phone + "/" + bizType))) {
            throw new Failure(failure, "wrong verification code");
        }
        smsCodes.remove(phone + "/" + bizType);
        return user;
    }

    private JsonObject userWithPassword(String phone, String pwd) {
        JsonObject user = findUser(phone);
        if (user == null || pwd.isEmpty() || !pwd.equals(str(user, "pwd"))) throw new Failure(1, "wrong phone number or password");
        return user;
    }

    private JsonObject userWithToken(String phone, String token) {
        JsonObject user = findUser(phone);
        if (user == null || token.isEmpty() || !token.equals(str(user, "token"))) throw new Failure(7, "login expired, please log in again");
        return user;
    }

    /** A login by password or SMS code gives the user a new token (the old one stops working) and answers the user's
     * info; a token login keeps the token. */
    private JsonElement login(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return user.deepCopy();
    }

    /** The user the request's ci-uid / ci-token headers name; code 7 when the token isn't the user's current one. */
    JsonObject caller(HttpExchange ex) {
        String uid = String.valueOf(ex.getRequestHeaders().getFirst("ci-uid"));
        String token = String.valueOf(ex.getRequestHeaders().getFirst("ci-token"));
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "uid").equals(uid)) {
                if (!token.equals(str(user, "token"))) break;
                return user;
            }
        }
        throw new Failure(7, "login expired, please log in again");
    }

    private JsonObject findUser(String phone) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "phone").equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The web addresses the client asks for by key ({"key":[...]}, none: all); a path is served by this server. */
    private JsonElement urlConfig(JsonObject body) {
        JsonObject urls = state.getAsJsonObject("url_config");
        JsonArray list = new JsonArray();
        JsonElement keys = body.get("key");
        JsonArray asked = keys != null && keys.isJsonArray() ? keys.getAsJsonArray() : new JsonArray();
        if (asked.size() == 0) for (String key : urls.keySet()) asked.add(key);
        for (JsonElement key : asked) {
            JsonElement url = urls.get(key.getAsString());
            if (url == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("key", key.getAsString());
            item.addProperty("url", url.getAsString().startsWith("/") ? baseUrl() + url.getAsString().substring(1) : url.getAsString());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonElement upgradeInfo(HttpExchange ex) {
        JsonObject v = state.getAsJsonObject("version");
        JsonObject data = new JsonObject();
        data.addProperty("version", v.get("version").getAsString());
        data.addProperty("upgrade_type", v.get("upgrade_type").getAsInt());
        data.addProperty("content", v.get("content").getAsString());
        data.addProperty("download_url", baseUrl() + "files/" + v.get("file").getAsString());
        return data;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            // Files are served under /files/, and at the web root (as the sensitive-word list is fetched).
            JsonElement atRoot = state.getAsJsonObject("files").get(path.substring(1));
            if (path.startsWith("/files/") || atRoot != null) {
                JsonElement file = atRoot != null ? atRoot : state.getAsJsonObject("files").get(path.substring("/files/".length()));
                byte[] stored = path.startsWith("/files/") ? binaries.get(path.substring("/files/".length())) : null;
                if (file == null && stored == null) {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else {
                    byte[] bytes = stored != null ? stored : file.getAsString().getBytes(StandardCharsets.UTF_8);
                    String type = path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
                    // A byte range is answered as a file server does (the downloader asks bytes=0-0 first, for the size)
                    java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                            .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
                    if (range.matches() && Integer.parseInt(range.group(1)) < bytes.length) {
                        int from = Integer.parseInt(range.group(1));
                        int to = range.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
                        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                        send(ex, 206, java.util.Arrays.copyOfRange(bytes, from, to + 1), type);
                    } else {
                        send(ex, 200, bytes, type);
                    }
                }
                return;
            }
            BiFunction<JsonObject, HttpExchange, JsonElement> route = routes.get(path);
            if (route == null) {
                send(ex, 404, envelope(404, "no such endpoint: " + path, null), "application/json");
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            ex.setAttribute("body", raw);
            String text = new String(raw, StandardCharsets.UTF_8);
            JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            log(path + " " + text);
            send(ex, 200, envelope(0, "ok", route.apply(body, ex)), "application/json");
        } catch (Failure f) {
            log(path + " -> " + f.code + " " + f.getMessage());
            send(ex, 200, envelope(f.code, f.getMessage(), null), "application/json");
        } catch (RuntimeException e) {
            send(ex, 500, envelope(500, String.valueOf(e), null), "application/json");
        }
    }

    static byte[] envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    /** A refusal in the app's envelope: the code the app reads and the message it shows. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
    }
}
