/*
 * Stand-in for the cloud drive's server side (/resource/netdisk/*): each user's folders and files are kept under the
 * seed's "cloud" key by uid ({"dirs":[...], "files":[...]}); folder 0 is the user's root. Answers are built from that
 * state; renames, deletes, moves, new folders and uploads change it. An upload names its file (md5, size) first and,
 * when the bytes aren't held, is answered 24 and sent through UploadRoutes, which files it once stored. Server
 * command "cloud-trans" sets a file's transcoding state (what the transcoder's push then tells the app). A course's
 * courseware set or cleared (/course/courseware/update) sends its host and members the course refresh push.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers drive routes and commands that work on the caller's entry under the seed's "cloud"
 * key, which drive() creates empty on first use. dir() builds folder 0 afresh on each call, so the
 * root is never stored and always allows create. item() resolves type 1 as a non-root folder and
 * type 2 as a file, and throws for anything else. Delete and move check every listed item before
 * changing any of them, so one refusal leaves the drive unchanged. New folder and file ids are the
 * largest id present plus one. num() reads a missing, null or empty field as 0.
 */
final class CloudRoutes {
    private static final String[] PERMS = {"perm_create", "perm_download", "perm_rename", "perm_delete", "perm_move"};

    private CloudRoutes() {
    }

    static void register(StandInServer s) {
        // The drive's file contents (seed "cloud"."served") are served with the server's other files; a picture's
        // bytes are kept there as base64.
        JsonObject served = s.state.getAsJsonObject("cloud").getAsJsonObject("served");
        if (served != null) {
            for (java.util.Map.Entry<String, JsonElement> e : served.entrySet()) {
                if (e.getKey().endsWith(".png")) s.binaries.put(e.getKey(), java.util.Base64.getDecoder().decode(e.getValue().getAsString()));
                else s.state.getAsJsonObject("files").add(e.getKey(), e.getValue());
            }
        }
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
                if (num(f.getAsJsonObject(), "dir_id") == dirId) files.add(fileView(s, f.getAsJsonObject()));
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
                    item.add("file", fileView(s, o));
                    item.add("parent_dir_list", path(drive, num(o, "dir_id")));
                    items.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            data.add("item_list", items);
            return data;
        });
        s.routes.put("/resource/netdisk/move/list", (body, ex) -> {
            JsonObject drive = drive(s, s.caller(ex));
            int dirId = num(body, "dir_id");
            JsonArray dirs = new JsonArray();
            for (JsonElement d : drive.getAsJsonArray("dirs")) {
                if (num(d.getAsJsonObject(), "parent_dir_id") == dirId) dirs.add(dirView(drive, d.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.add("list", dirs);
            data.add("parent_dir_list", path(drive, dirId));
            return data;
        });
        s.routes.put("/resource/netdisk/move", (body, ex) -> {
            JsonObject drive = drive(s, s.caller(ex));
            int dest = num(body, "dest_dir_id");
            JsonObject destDir = dir(drive, dest);
            if (destDir == null) throw new StandInServer.Failure(1, "folder not found");
            if (num(destDir, "perm_create") != 1) throw new StandInServer.Failure(1, "no permission to move into " + StandInServer.str(destDir, "dir_name"));
            JsonArray list = body.has("list") ? body.getAsJsonArray("list") : new JsonArray();
            if (list.size() == 0) throw new StandInServer.Failure(1, "nothing to move");
            for (JsonElement e : list) {
                JsonObject item = item(drive, num(e.getAsJsonObject(), "type"), num(e.getAsJsonObject(), "id"));
                if (num(item, "perm_move") != 1) throw new StandInServer.Failure(1, "no permission to move");
                // A folder can't go into itself or one of its own folders.
                for (JsonElement p : path(drive, dest)) {
                    if (!item.has("file_id") && num(p.getAsJsonObject(), "dir_id") == num(item, "dir_id")) {
                        throw new StandInServer.Failure(1, "a folder can't be moved into itself");
                    }
                }
            }
            for (JsonElement e : list) {
                JsonObject item = item(drive, num(e.getAsJsonObject(), "type"), num(e.getAsJsonObject(), "id"));
                item.addProperty(item.has("file_id") ? "dir_id" : "parent_dir_id", dest);
            }
            JsonObject data = new JsonObject();
            data.addProperty("dest_dir_id", dest);
            return data;
        });
        // A file is named by its md5 and size first: the server files it at once when it holds those bytes already,
        // else answers 24 and the client sends the bytes through the upload module (UploadRoutes), after which the
        // file is filed into the folder its upload headers name.
        s.routes.put("/resource/netdisk/file/upload", (body, ex) -> {
            JsonObject user = s.caller(ex);
            JsonObject drive = drive(s, user);
            int dirId = num(body, "dir_id");
            String name = StandInServer.str(body, "file_name").trim();
            JsonObject parent = dir(drive, dirId);
            if (parent == null) throw new StandInServer.Failure(1, "folder not found");
            if (num(parent, "perm_create") != 1) throw new StandInServer.Failure(1, "no permission to upload here");
            if (name.isEmpty()) throw new StandInServer.Failure(1, "file name is empty");
            if (body.get("file_size").getAsLong() <= 0) throw new StandInServer.Failure(1, "the file is empty");
            if (body.get("file_size").getAsLong() > MAX_FILE_SIZE) throw new StandInServer.Failure(1, "the file is over the 500 MB limit");
            for (JsonElement f : drive.getAsJsonArray("files")) {
                JsonObject o = f.getAsJsonObject();
                if (num(o, "dir_id") == dirId && StandInServer.str(o, "file_name").equals(name)) {
                    throw new StandInServer.Failure(1, "a file named " + name + " already exists");
                }
            }
            UploadRoutes.Stored held = UploadRoutes.of(s).findByMd5(StandInServer.str(body, "file_md5"));
            if (held == null || held.size != body.get("file_size").getAsLong()) throw new StandInServer.Failure(24, "send the file");
            addFile(drive, dirId, name, held);
            return null;
        });
        // A drive file set as a course's courseware by the course's host (operate_type 1 sets it, 2 clears it).
        s.routes.put("/course/courseware/update", (body, ex) -> {
            JsonObject user = s.caller(ex);
            JsonObject course = null;
            for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
                JsonObject base = e.getAsJsonObject().getAsJsonObject("course_base_info");
                if (StandInServer.str(base, "course_id").equals(StandInServer.str(body, "course_id"))) course = e.getAsJsonObject();
            }
            if (course == null) throw new StandInServer.Failure(1, "no such course");
            if (!course.getAsJsonObject("course_base_info").get("host_uid").equals(user.get("uid"))) {
                throw new StandInServer.Failure(1, "only the course's teacher can change its courseware");
            }
            if (num(body, "operate_type") == 2) {
                course.remove("course_ware_info");
            } else {
                JsonObject file = (JsonObject) item(drive(s, user), 2, num(body, "file_id"));
                course.add("course_ware_info", fileView(s, file));
            }
            // the class server tells the course's host and members of the change: the course refresh push for its list
            JsonObject base = course.getAsJsonObject("course_base_info");
            JsonArray uids = base.has("members") ? base.getAsJsonArray("members").deepCopy() : new JsonArray();
            uids.add(base.get("host_uid"));
            for (JsonElement uid : uids) {
                s.command("push " + uid.getAsString() + " refresh {\"reload_type\":" + num(course, "type") + "}");
            }
            return null;
        });
        s.commands.put("cloud-courseware", args -> {
            for (JsonElement e : s.state.getAsJsonObject("courses").getAsJsonArray("list")) {
                JsonObject course = e.getAsJsonObject();
                if (!StandInServer.str(course.getAsJsonObject("course_base_info"), "course_id").equals(args.trim())) continue;
                return course.has("course_ware_info") ? StandInServer.str(course.getAsJsonObject("course_ware_info"), "file_name") : "no courseware";
            }
            return "no course " + args.trim();
        });
        // The transcoder's verdict on a file: "cloud-trans <file name> <status> [message]" (status 2 done, 3 failed).
        s.commands.put("cloud-trans", args -> {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+?) (\\d)(?: (.*))?").matcher(args.trim());
            if (!m.matches()) return "usage: cloud-trans <file name> <status> [message]";
            for (java.util.Map.Entry<String, JsonElement> d : s.state.getAsJsonObject("cloud").entrySet()) {
                if (!d.getValue().getAsJsonObject().has("files")) continue;
                for (JsonElement f : d.getValue().getAsJsonObject().getAsJsonArray("files")) {
                    JsonObject o = f.getAsJsonObject();
                    if (!StandInServer.str(o, "file_name").equals(m.group(1))) continue;
                    o.addProperty("trans_status", Integer.parseInt(m.group(2)));
                    o.addProperty("trans_result_msg", m.group(3) == null ? "" : m.group(3));
                    return m.group(1) + ": trans_status " + m.group(2);
                }
            }
            return "no file " + m.group(1);
        });
        UploadRoutes.of(s).onStored(stored -> {
            if (!"7".equals(stored.header("x-key-filetype"))) return;
            JsonObject drives = s.state.getAsJsonObject("cloud");
            String uid = stored.header("x-key-uid");
            synchronized (drives) {
                if (!drives.has(uid)) return;
                addFile(drives.getAsJsonObject(uid), Integer.parseInt(stored.header("x-detail-dirid")), stored.header("x-detail-filename"), stored);
            }
        });
    }

    /** A file as answered: its addresses on this server made whole (and fit for a request line). */
    private static JsonObject fileView(StandInServer s, JsonObject file) {
        JsonObject view = file.deepCopy();
        for (String key : new String[] {"file_url", "trans_url", "trans_zip_url", "x_url", "y_url"}) {
            String url = StandInServer.str(view, key);
            if (url.startsWith("/")) view.addProperty(key, s.baseUrl() + url.substring(1).replace(" ", "%20"));
        }
        return view;
    }

    private static final long MAX_FILE_SIZE = 500L * 1024 * 1024;

    /** Files the stored bytes as a new file of the folder (once per name), typed by its extension. */
    private static void addFile(JsonObject drive, int dirId, String name, UploadRoutes.Stored stored) {
        JsonArray files = drive.getAsJsonArray("files");
        int id = 0;
        for (JsonElement f : files) {
            JsonObject o = f.getAsJsonObject();
            if (num(o, "dir_id") == dirId && StandInServer.str(o, "file_name").equals(name)) return;
            id = Math.max(id, num(o, "file_id"));
        }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        JsonObject file = new JsonObject();
        file.addProperty("file_id", id + 1);
        file.addProperty("file_name", name);
        file.addProperty("dir_id", dirId);
        file.addProperty("resource_type", resourceType(ext));
        file.addProperty("file_type", ext);
        file.addProperty("file_url", "/upload/file/" + stored.key);
        file.addProperty("file_md5", stored.md5);
        file.addProperty("file_size", stored.size);
        file.addProperty("file_create_time", System.currentTimeMillis() / 1000);
        file.addProperty("file_upload_status", 1);
        for (String key : new String[] {"trans_url", "trans_zip_md5", "trans_zip_url", "trans_result_msg"}) file.addProperty(key, "");
        file.addProperty("trans_status", 0);
        file.addProperty("trans_result_code", 0);
        file.addProperty("perm_create", 0);
        for (String p : new String[] {"perm_download", "perm_rename", "perm_delete", "perm_move"}) file.addProperty(p, 1);
        files.add(file);
    }

    /** The drive's resource types: 2 pdf, 3 word, 4 slides, 5 audio, 6 video, 7 web page, 8 image, 0 other. */
    private static int resourceType(String ext) {
        switch (ext) {
            case "pdf": return 2;
            case "doc": case "docx": return 3;
            case "ppt": case "pptx": case "pptm": return 4;
            case "mp3": case "wav": case "m4a": case "aac": return 5;
            case "mp4": case "mov": case "avi": case "webm": return 6;
            case "html": return 7;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": return 8;
            default: return 0;
        }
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
