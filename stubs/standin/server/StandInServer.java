/*
 * Stand-in for the app's servers (HTTP API and file server), for the start command and the tests: one small server on
 * loopback that keeps its state in memory from seed.json beside this file and answers from that state in the app's
 * envelope {code, msg, data}. Requests are POSTs with JSON bodies (the app's JsonBodyInterceptor turns form fields
 * into JSON); files are served by GET /files/<name>.
 */
package standin.server;

import com.google.gson.Gson;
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
import java.util.function.BiFunction;

public class StandInServer {
    public static final File SEED = new File("stubs/standin/server/seed.json");

    private final HttpServer http;
    private final Map<String, BiFunction<JsonObject, HttpExchange, JsonElement>> routes = new HashMap<>();
    final JsonObject state;

    public StandInServer(int port) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        routes.put("/client/upgrade/check", (body, ex) -> upgradeInfo(ex));
    }

    public StandInServer start() {
        http.start();
        log("listening on " + baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Lets the person at the start command (or a test) act as the server side: change the offered version. */
    public void setVersion(String version, int upgradeType) {
        JsonObject v = state.getAsJsonObject("version");
        v.addProperty("version", version);
        v.addProperty("upgrade_type", upgradeType);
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
            if (path.startsWith("/files/")) {
                JsonElement file = state.getAsJsonObject("files").get(path.substring("/files/".length()));
                if (file == null) {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else {
                    send(ex, 200, file.getAsString().getBytes(StandardCharsets.UTF_8), "application/octet-stream");
                }
                return;
            }
            BiFunction<JsonObject, HttpExchange, JsonElement> route = routes.get(path);
            if (route == null) {
                send(ex, 404, envelope(404, "no such endpoint: " + path, null), "application/json");
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            log(path + " " + text);
            send(ex, 200, envelope(0, "ok", route.apply(body, ex)), "application/json");
        } catch (Failure f) {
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
