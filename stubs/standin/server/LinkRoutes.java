/*
 * Stand-in for the server side of the app's background jobs: the long link (LinkServer, at the port the app dials on
 * the host of its server setting) and the token keep-alive (/user/auth/keepalive). Commands for the person at the
 * start command (or a test):
 *   push <uid|all> <refresh|update|countdown|cloud|id> <json>  a push message on the long link
 *   link     the open long-link connections (uid, heartbeat status, whether their token is the current one) and
 *            how many keep-alives each user has sent
 *   link-drop <uid|all>  closes the user's long-link connections, as a server restart would
 *   token-renew <uid>   the user's next keep-alive hands out a new token (the old one stops working)
 *   token-expire <uid>  the user's token stops working (the next request answers code 7)
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class LinkRoutes {
    /** The push message ids the app routes (YkService.dispatchMessage). */
    private static final Map<String, Integer> KINDS = new HashMap<>();

    static {
        KINDS.put("countdown", 163);
        KINDS.put("update", 164);
        KINDS.put("refresh", 165);
        KINDS.put("cloud", 166);
    }

    private LinkRoutes() {
    }

    static void register(StandInServer s) {
        LinkServer link = LinkServer.attach(s);
        Map<String, Integer> keepAlives = new java.util.TreeMap<>();
        s.routes.put("/user/auth/keepalive", (body, ex) -> {
            JsonObject user = s.caller(ex);
            keepAlives.merge(StandInServer.str(user, "uid"), 1, Integer::sum);
            if (user.has("renew_token")) {
                user.remove("renew_token");
                user.addProperty("token", newToken());
            }
            return user.deepCopy();
        });
        s.commands.put("push", args -> {
            String[] words = args.trim().split("\\s+", 3);
            if (words.length < 3) throw new StandInServer.Failure(1, "push <uid|all> <refresh|update|countdown|cloud|id> <json>");
            Integer id = KINDS.containsKey(words[1]) ? KINDS.get(words[1]) : Integer.valueOf(words[1]);
            if (link == null) return "the long link is not running";
            return "pushed message " + id + " to " + link.push(words[0], id, words[2]) + " connection(s)";
        });
        s.commands.put("link", args -> (link == null ? "the long link is not running" : "connections: " + link.list())
                + "; keep-alives: " + keepAlives);
        s.commands.put("link-drop", args -> link == null ? "the long link is not running"
                : "dropped " + link.drop(args.trim()) + " connection(s)");
        s.commands.put("token-renew", args -> {
            user(s, args).addProperty("renew_token", true);
            return "user " + args.trim() + " gets a new token at the next keep-alive";
        });
        s.commands.put("token-expire", args -> {
            user(s, args).addProperty("token", newToken());
            return "user " + args.trim() + "'s token no longer works";
        });
    }

    private static JsonObject user(StandInServer s, String uid) {
        for (JsonElement e : s.state.getAsJsonArray("users")) {
            if (StandInServer.str(e.getAsJsonObject(), "uid").equals(uid.trim())) return e.getAsJsonObject();
        }
        throw new StandInServer.Failure(1, "no user " + uid.trim());
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
