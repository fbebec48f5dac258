/*
 * Stand-in for the upload service the upload module (com.jalnelia.upload) talks to, under /upload/ on the stand-in
 * server (the app's settings upload_caproxy_url, upload_try_url, upload_uploader_url, upload_fetch_url name them):
 * - GET  /upload/credit: checks the x-key / x-token pair the module makes and hands out a session and its token
 *   ({"status_code":0,"msg":"{\"session_id\":..,\"token\":..}"}).
 * - GET  /upload/try: for the file the x-key-* headers name, status_code 0 when it is already stored whole (same
 *   md5), 1 when bytes are wanted, negative for a bad session.
 * - POST /upload/chunk: the bytes of the x-content-range "bytes <from>-<to>/<size>"; answers 201 with the range held
 *   so far while the file is incomplete, 200 once it is whole (and its md5 matches x-key-filemd5).
 * - POST /upload/fetch: {"user_id","order_id","file_key","credit"} -> {"filemetas":[{"fileurl":..}]}.
 * - GET  /upload/file/<uid>/<orderid>/<filekey>: the stored bytes.
 * Files are kept in memory by the module's own keys (uid, order id, file key) with the headers they came with; other
 * areas hear of each stored file through onStored (the cloud drive files its uploads, logs are kept as they are).
 * Server command "uploads" lists what is stored.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UploadRoutes {

    /** A file received (or being received) under its key, with the headers of its last request. */
    static final class Stored {
        final String key;
        final long size;
        final String md5;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean whole;

        Stored(String key, long size, String md5) {
            this.key = key;
            this.size = size;
            this.md5 = md5;
        }

        String header(String name) {
            String v = headers.get(name);
            return v == null ? "" : v;
        }
    }

    private static final Map<StandInServer, UploadRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    /** The module's shared secret: it signs its credit requests with 32 zero bytes. */
    private static final byte[] SECRET = new byte[32];

    final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Consumer<Stored>> listeners = new CopyOnWriteArrayList<>();
    private final StandInServer server;

    private UploadRoutes(StandInServer server) {
        this.server = server;
    }

    /** The upload service of a stand-in server (made on first use, so other areas may listen before it registers). */
    static UploadRoutes of(StandInServer s) {
        synchronized (BY_SERVER) {
            return BY_SERVER.computeIfAbsent(s, UploadRoutes::new);
        }
    }

    static void register(StandInServer s) {
        UploadRoutes u = of(s);
        s.http.createContext("/upload/", u::handle);
        s.commands.put("uploads", args -> {
            StringBuilder out = new StringBuilder();
            for (Stored f : new TreeMap<>(u.files).values()) {
                out.append(f.key).append(' ').append(f.bytes.size()).append('/').append(f.size).append(f.whole ? " stored" : " partial").append('\n');
            }
            return out.length() == 0 ? "no uploads" : out.toString().trim();
        });
    }

    /** Called with each file once it is stored whole. */
    void onStored(Consumer<Stored> listener) {
        listeners.add(listener);
    }

    /** A whole stored file with this md5, or null. */
    Stored findByMd5(String md5) {
        for (Stored f : files.values()) {
            if (f.whole && f.md5.equalsIgnoreCase(md5)) return f;
        }
        return null;
    }

    static String key(String uid, String orderId, String fileKey) {
        return (uid.isEmpty() ? "0" : uid) + "/" + (orderId.isEmpty() ? "0" : orderId) + "/" + fileKey;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        StandInServer.log(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("x-content-range"));
        try {
            switch (path) {
                case "/upload/credit":
                    json(ex, 200, simple(0, credit(ex)));
                    return;
                case "/upload/try":
                    json(ex, 200, tryUpload(ex));
                    return;
                case "/upload/chunk":
                    chunk(ex, body);
                    return;
                case "/upload/fetch":
                    json(ex, 200, fetch(body));
                    return;
                default:
                    if (path.startsWith("/upload/file/")) {
                        Stored f = files.get(path.substring("/upload/file/".length()));
                        if (f != null && f.whole) {
                            send(ex, 200, f.bytes.toByteArray(), "application/octet-stream");
                            return;
                        }
                    }
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (RuntimeException e) {
            StandInServer.log(path + " -> " + e.getMessage());
            json(ex, 200, simple(-1, String.valueOf(e.getMessage())));
        }
    }

    /** Checks the module's signature of its random x-key and answers a new session as the msg text. */
    private String credit(HttpExchange ex) {
        String key = header(ex, "x-key"), token = header(ex, "x-token");
        if (key.isEmpty() || !token.equals(signature(Base64.getDecoder().decode(key)))) {
            throw new IllegalArgumentException("bad credit signature");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        String sessionToken = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, sessionToken);
        JsonObject ca = new JsonObject();
        ca.addProperty("session_id", session);
        ca.addProperty("token", sessionToken);
        return new Gson().toJson(ca);
    }

    /** As the module signs: every other byte mixed with the secret, the md5 hex of that, base64. */
    static String signature(byte[] src) {
        byte[] dst = src.clone();
        for (int i = 0; i < dst.length && i < 32; i++) {
            if (i % 2 == 0) dst[i] = (byte) (dst[i] ^ SECRET[i]);
            if (i % 4 == 0) dst[i] = (byte) (dst[i] & (SECRET[i] + 3));
            if (i % 8 == 0) dst[i] = (byte) (dst[i] | (SECRET[i] + 7));
            if (i % 16 == 0) dst[i] = (byte) (~(dst[i] + 11));
        }
        return Base64.getEncoder().encodeToString(md5Hex(dst).getBytes(StandardCharsets.UTF_8));
    }

    private void checkSession(HttpExchange ex) {
        String session = header(ex, "session-id");
        if (session.isEmpty() || !header(ex, "x-token").equals(sessions.get(session))) {
            throw new IllegalArgumentException("unknown upload session");
        }
    }

    private JsonObject tryUpload(HttpExchange ex) {
        try {
            checkSession(ex);
        } catch (IllegalArgumentException e) {
            return simple(-2, e.getMessage());
        }
        Stored f = files.get(keyOf(ex));
        if (f != null && f.whole && f.md5.equalsIgnoreCase(header(ex, "x-key-filemd5"))) return simple(0, "already stored");
        return simple(1, "send the bytes");
    }

    private void chunk(HttpExchange ex, byte[] body) throws IOException {
        checkSession(ex);
        Matcher range = RANGE.matcher(header(ex, "x-content-range"));
        if (!range.matches()) {
            send(ex, 400, "bad x-content-range".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        long from = Long.parseLong(range.group(1)), to = Long.parseLong(range.group(2)), size = Long.parseLong(range.group(3));
        String key = keyOf(ex), md5 = header(ex, "x-key-filemd5");
        Stored f = files.get(key);
        if (f == null || f.size != size || !f.md5.equalsIgnoreCase(md5) || (f.whole && from == 0)) {
            f = new Stored(key, size, md5);
            files.put(key, f);
        }
        synchronized (f) {
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                f.headers.put(h.getKey(), h.getValue().get(0));
            }
            long held = f.bytes.size();
            if (from > held || to - from + 1 != body.length || to >= size) {
                // Not the next bytes: say what is held so the sender goes on from there.
                if (held == 0) {
                    send(ex, 416, "range not held".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else {
                    send(ex, 201, ("bytes 0-" + (held - 1) + "/" + size).getBytes(StandardCharsets.UTF_8), "text/plain");
                }
                return;
            }
            f.bytes.write(body, (int) (held - from), (int) (to + 1 - held));
            if (f.bytes.size() < size) {
                send(ex, 201, ("bytes 0-" + (f.bytes.size() - 1) + "/" + size).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            if (!md5Hex(f.bytes.toByteArray()).equalsIgnoreCase(md5)) {
                files.remove(key);
                send(ex, 400, "md5 mismatch".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            f.whole = true;
        }
        StandInServer.log("stored upload " + key + " (" + size + " bytes)");
        for (Consumer<Stored> l : listeners) l.accept(f);
        send(ex, 200, ("bytes 0-" + (size - 1) + "/" + size).getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private JsonObject fetch(byte[] body) {
        JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject credit = req.has("credit") && req.get("credit").isJsonObject() ? req.getAsJsonObject("credit") : new JsonObject();
        String session = StandInServer.str(credit, "session_id");
        if (!StandInServer.str(credit, "token").equals(sessions.get(session))) throw new IllegalArgumentException("unknown upload session");
        String key = key(StandInServer.str(req, "user_id"), StandInServer.str(req, "order_id"), StandInServer.str(req, "file_key"));
        JsonArray metas = new JsonArray();
        Stored f = files.get(key);
        if (f != null && f.whole) {
            JsonObject meta = new JsonObject();
            meta.addProperty("fileurl", server.baseUrl() + "upload/file/" + key);
            metas.add(meta);
        }
        JsonObject data = new JsonObject();
        data.add("filemetas", metas);
        return data;
    }

    private static String keyOf(HttpExchange ex) {
        return key(header(ex, "x-key-uid"), header(ex, "x-key-orderid"), header(ex, "x-key-filekey"));
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static JsonObject simple(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", status);
        o.addProperty("msg", msg);
        return o;
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, new Gson().toJson(o).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
