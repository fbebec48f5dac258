/*
 * Stand-in for the account side of the app's server (/user/org/*, /user/auth/unregist, /user/photo/upload): the
 * institutions are kept under the seed's "account" key ({"orgs":[{org_id, org_name, members:[uid...]}],
 * "unregister_refused":{uid: reason}}). Switching the org changes the user's org_id/org_name; an unregister removes
 * the user (or refuses with code 85 for a user the seed names); an avatar upload's bytes are stored as the file
 * /files/avatar/<file key> and become the user's photo_url.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers handlers on the shared StandInServer that find the caller through s.caller, read or
 * change s.state in place, and answer with a data object, with null, or by throwing
 * StandInServer.Failure with a code. orgsOf compares each member entry's string form with the
 * caller's uid, so both the org list and the org an update may pick follow the order of the seed's
 * orgs array.
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StandInServer s) {
        s.routes.put("/user/org/list", (body, ex) -> {
            JsonArray list = new JsonArray();
            for (JsonObject org : orgsOf(s, s.caller(ex))) {
                JsonObject item = new JsonObject();
                item.add("org_id", org.get("org_id"));
                item.add("org_name", org.get("org_name"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("org_list", list);
            return data;
        });
        s.routes.put("/user/org/update", (body, ex) -> {
            JsonObject user = s.caller(ex);
            String orgId = StandInServer.str(body, "org_id");
            for (JsonObject org : orgsOf(s, user)) {
                if (StandInServer.str(org, "org_id").equals(orgId)) {
                    user.add("org_id", org.get("org_id"));
                    user.add("org_name", org.get("org_name"));
                    return null;
                }
            }
            throw new StandInServer.Failure(1, "not a member of institution " + orgId);
        });
        s.routes.put("/user/auth/unregist", (body, ex) -> {
            JsonObject user = s.caller(ex);
            JsonElement reason = account(s).getAsJsonObject("unregister_refused").get(StandInServer.str(user, "uid"));
            if (reason != null) throw new StandInServer.Failure(85, reason.getAsString());
            s.state.getAsJsonArray("users").remove(user);
            StandInServer.log("account " + StandInServer.str(user, "phone") + " unregistered");
            return null;
        });
        s.routes.put("/user/photo/upload", (body, ex) -> {
            JsonObject user = s.caller(ex);
            String key = String.valueOf(ex.getRequestHeaders().getFirst("X-Key-Filekey"));
            if (!key.matches("[0-9a-zA-Z_.]+")) throw new StandInServer.Failure(1, "bad file key " + key);
            String name = "avatar/" + key;
            byte[] bytes = (byte[]) ex.getAttribute("body");
            if (bytes.length == 0) throw new StandInServer.Failure(1, "empty picture");
            s.binaries.put(name, bytes);
            String url = s.baseUrl() + "files/" + name;
            user.addProperty("photo_url", url);
            JsonObject data = new JsonObject();
            data.addProperty("photo_url", url);
            return data;
        });
        s.commands.put("account-org", args -> {
            String[] words = args.trim().split("\\s+");
            if (words.length != 2) return "usage: account-org <uid> <org_id>  (adds the user to the institution)";
            for (JsonElement e : account(s).getAsJsonArray("orgs")) {
                if (StandInServer.str(e.getAsJsonObject(), "org_id").equals(words[1])) {
                    e.getAsJsonObject().getAsJsonArray("members").add(Integer.parseInt(words[0]));
                    return "user " + words[0] + " joined " + StandInServer.str(e.getAsJsonObject(), "org_name");
                }
            }
            return "no institution " + words[1];
        });
    }

    private static JsonObject account(StandInServer s) {
        return s.state.getAsJsonObject("account");
    }

    /** The institutions the user is a member of, in seed order. */
    private static java.util.List<JsonObject> orgsOf(StandInServer s, JsonObject user) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : account(s).getAsJsonArray("orgs")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
                if (m.getAsString().equals(StandInServer.str(user, "uid"))) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
