/*
 * Stand-in for the cloud drive's server side (/resource/netdisk/*): each user's folders and files are kept under the
 * seed's "cloud" key by uid ({"dirs":[...], "files":[...]}); folder 0 is the user's root. Answers are built from that
 * state; renames, deletes, moves and new folders change it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class CloudRoutes {
    private static final String[] PERMS = {"perm_create", "perm_download", "perm_rename", "perm_delete", "perm_move"};

    private CloudRoutes() {
    }

    static void register(StandInServer s) {
        s.routes.put("/resource/netdisk/dir/cd", (body, ex) -> {
            JsonObject drive = drive(s, s.caller(ex));
            int dirId = num(body, "dir_id");
            JsonObject data = new JsonObject();
            data.add("parent_dir_list", path(drive, dirId));
            JsonArray dirs = new JsonArray(), files = new JsonArray();
            for (JsonElement d : drive.getAsJsonArray("dirs")) {
                if (num(d.getAsJsonObject(), "parent_dir_id") == dirId) dirs.add(dirView(drive, d.getAsJsonObject()));
            }
            for (JsonElement f : drive.getAsJsonArray("files")) {
                if (num(f.getAsJsonObject(), "dir_id") == dirId) files.add(f.deepCopy());
            }
            data.add("dir_list", dirs);
            data.add("file_list", files);
            return data;
        });
        s.routes.put("/resource/netdisk/dir/create", (body, ex) -> {
            JsonObject drive = drive(s, s.caller(ex));
            int parent = num(body, "dir_id");
            String name = StandInServer.str(body, "dir_name").trim();
            JsonObject parentDir = dir(drive, parent);
            if (parentDir == null) throw new StandInServer.Failure(1, "folder not found");
            if (num(parentDir, "perm_create") != 1) throw new StandInServer.Failure(1, "no permission to create here");
            if (name.isEmpty()) throw new StandInServer.Failure(1, "folder name is empty");
            for (JsonElement d : drive.getAsJsonArray("dirs")) {
                JsonObject o = d.getAsJsonObject();
                if (num(o, "parent_dir_id") == parent && StandInServer.str(o, "dir_name").equals(name)) {
                    throw new StandInServer.Failure(1, "a folder named " + name + " already exists");
                }
            }
            JsonObject dir = new JsonObject();
            dir.addProperty("dir_id", nextId(drive));
            dir.addProperty("dir_name", name);
            dir.addProperty("parent_dir_id", parent);
            dir.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            for (String p : PERMS) dir.addProperty(p, 1);
            drive.getAsJsonArray("dirs").add(dir);
            return null;
        });
        s.routes.put("/resource/netdisk/rename", (body, ex) -> {
            JsonObject item = item(drive(s, s.caller(ex)), num(body, "type"), num(body, "id"));
            String name = StandInServer.str(body, "name").trim();
            if (name.isEmpty()) throw new StandInServer.Failure(1, "name is empty");
            if (num(item, "perm_rename") != 1) throw new StandInServer.Failure(1, "no permission to rename");
            item.addProperty(item.has("file_id") ? "file_name" : "dir_name", name);
            return null;
        });
        s.routes.put("/resource/netdisk/del", (body, ex) -> {
            JsonObject drive = drive(s, s.caller(ex));
            JsonArray list = body.has("list") ? body.getAsJsonArray("list") : new JsonArray();
            for (JsonElement e : list) {
                JsonObject item = item(drive, num(e.getAsJsonObject(), "type"), num(e.getAsJsonObject(), "id"));
                if (num(item, "perm_delete") != 1) throw new StandInServer.Failure(1, "no permission to delete");
            }
            for (JsonElement e : list) {
                JsonObject item = item(drive, num(e.getAsJsonObject(), "type"), num(e.getAsJsonObject(), "id"));
                drive.getAsJsonArray(item.has("file_id") ? "files" : "dirs").remove(item);
            }
            return null;
        });
        s.routes.put("/resource/netdisk/search", (body, ex) -> {
            JsonObject drive = drive(s, s.caller(ex));
            String key = StandInServer.str(body, "key");
            JsonArray items = new JsonArray();
            if (!key.isEmpty()) {
                for (JsonElement d : drive.getAsJsonArray("dirs")) {
                    JsonObject o = d.getAsJsonObject();
                    if (!StandInServer.str(o, "dir_name").toLowerCase().contains(key.toLowerCase())) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("type", 1);
                    item.add("dir", dirView(drive, o));
                    item.add("parent_dir_list", path(drive, num(o, "parent_dir_id")));
                    items.add(item);
                }
                for (JsonElement f : drive.getAsJsonArray("files")) {
                    JsonObject o = f.getAsJsonObject();
                    if (!StandInServer.str(o, "file_name").toLowerCase().contains(key.toLowerCase())) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("type", 2);
                    item.add("file", o.deepCopy());
                    item.add("parent_dir_list", path(drive, num(o, "dir_id")));
                    items.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            data.add("item_list", items);
            return data;
        });
    }

    /** The caller's drive; a user with none gets an empty one. */
    private static JsonObject drive(StandInServer s, JsonObject user) {
        JsonObject drives = s.state.getAsJsonObject("cloud");
        String uid = StandInServer.str(user, "uid");
        if (!drives.has(uid)) {
            JsonObject empty = new JsonObject();
            empty.add("dirs", new JsonArray());
            empty.add("files", new JsonArray());
            drives.add(uid, empty);
        }
        return drives.getAsJsonObject(uid);
    }

    /** The root (0, may create) or one of the user's folders; null when there is none. */
    private static JsonObject dir(JsonObject drive, int dirId) {
        if (dirId == 0) {
            JsonObject root = new JsonObject();
            root.addProperty("dir_id", 0);
            root.addProperty("dir_name", "");
            root.addProperty("parent_dir_id", 0);
            root.addProperty("perm_create", 1);
            return root;
        }
        for (JsonElement d : drive.getAsJsonArray("dirs")) {
            if (num(d.getAsJsonObject(), "dir_id") == dirId) return d.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject item(JsonObject drive, int type, int id) {
        if (type == 1 && id != 0) {
            JsonObject dir = dir(drive, id);
            if (dir != null) return dir;
        } else if (type == 2) {
            for (JsonElement f : drive.getAsJsonArray("files")) {
                if (num(f.getAsJsonObject(), "file_id") == id) return f.getAsJsonObject();
            }
        }
        throw new StandInServer.Failure(1, "no such item");
    }

    /** From the root down to the folder (the last entry is the folder itself). */
    private static JsonArray path(JsonObject drive, int dirId) {
        JsonObject dir = dir(drive, dirId);
        if (dir == null) throw new StandInServer.Failure(1, "folder not found");
        JsonArray list = dirId == 0 ? new JsonArray() : path(drive, num(dir, "parent_dir_id"));
        list.add(dirView(drive, dir));
        return list;
    }

    private static JsonObject dirView(JsonObject drive, JsonObject dir) {
        JsonObject view = dir.deepCopy();
        boolean child = false;
        for (JsonElement d : drive.getAsJsonArray("dirs")) {
            if (num(d.getAsJsonObject(), "dir_id") != 0 && num(d.getAsJsonObject(), "parent_dir_id") == num(dir, "dir_id")) child = true;
        }
        view.addProperty("have_child_dir", child);
        return view;
    }

    private static int nextId(JsonObject drive) {
        int max = 0;
        for (JsonElement d : drive.getAsJsonArray("dirs")) max = Math.max(max, num(d.getAsJsonObject(), "dir_id"));
        return max + 1;
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || StandInServer.str(o, key).isEmpty() ? 0 : e.getAsInt();
    }
}
