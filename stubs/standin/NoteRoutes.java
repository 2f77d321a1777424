package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the note service (note-service.example): keeps each user's notes (with their
 * images and attachments) and notebooks as the app sends them, with a version and an update time
 * each; answers the sync reads, the recycle bin (the deleted notes) and note state, status and
 * info.
 */
public class NoteRoutes {
    private static final String API = "note-service.example/apis/";
    private static final Gson GSON = new Gson();

    /** A stored note or notebook: owner, deleted flag, version, update time and its fields. */
    public static class Stored {
        public String puid;
        public boolean deleted;
        public int version;
        public long updateTime;
        public final Map<String, Object> fields = new LinkedHashMap<>();

        Map<String, Object> json() {
            Map<String, Object> json = new LinkedHashMap<>(fields);
            json.put("version", version);
            json.put("updateTime", updateTime);
            return json;
        }
    }

    public final Map<String, Stored> notes = new ConcurrentHashMap<>();
    public final Map<String, Stored> notebooks = new ConcurrentHashMap<>();
    private long clock;

    public NoteRoutes(StandInServer server) {
        server.route(API + "note/upload", exchange -> {
            String cid = exchange.param("cid");
            Stored note = notes.get(cid);
            String bookCid = exchange.param("notebookCid");
            Map<String, Object> data = new HashMap<>();
            if (note != null && toInt(exchange.param("version")) < note.version) {
                data.put("action", "update");
                data.put("note", note.json());
            } else if ("1".equals(exchange.param("delete"))) {
                if (note != null) {
                    note.deleted = true;
                    touch(note);
                }
                data.put("action", "delete");
            } else if (!"0".equals(bookCid) && !notebooks.containsKey(bookCid)) {
                data.put("action", "check");
            } else {
                note = note == null ? new Stored() : note;
                note.puid = exchange.param("puid");
                note.fields.clear();
                note.fields.put("cid", cid);
                for (String key : new String[]{"title", "content", "notebookCid", "resourcesId", "extension", "tag"}) {
                    note.fields.put(key, exchange.param(key));
                }
                for (String key : new String[]{"top", "sort", "category", "isRtf", "resourcesType"}) {
                    note.fields.put(key, toInt(exchange.param(key)));
                }
                note.fields.put("attachment", GSON.fromJson(exchange.param("attachment"), JsonElement.class));
                List<Map<String, Object>> imgs = new ArrayList<>();
                Map<?, ?> urls = GSON.fromJson(exchange.param("files_url"), Map.class);
                for (Map.Entry<?, ?> url : urls == null ? new HashMap<>().entrySet() : urls.entrySet()) {
                    Map<String, Object> img = new HashMap<>();
                    img.put("code", url.getKey());
                    img.put("imgUrl", url.getValue());
                    imgs.add(img);
                }
                note.fields.put("imgs", imgs);
                if (exchange.param("rtf_content") != null) {
                    Map<String, Object> editor = new HashMap<>();
                    editor.put("content", exchange.param("rtf_content"));
                    editor.put("describe", exchange.param("describes"));
                    note.fields.put("editorData", editor);
                }
                touch(note);
                notes.put(cid, note);
                data.put("action", "");
                data.put("version", note.version);
                data.put("updateTime", note.updateTime);
                data.put("imgs", imgs);
            }
            exchange.json(ok(data));
        });
        server.route(API + "note/versions", exchange -> {
            String puid = exchange.param("puid");
            long since = Long.parseLong(exchange.param("lastUpdateTime"));
            int page = toInt(exchange.param("page"));
            int size = toInt(exchange.param("pageSize"));
            List<Stored> changed = new ArrayList<>();
            int realCount = 0;
            long last = since;
            for (Stored note : notes.values()) {
                if (Objects.equals(note.puid, puid)) {
                    realCount += note.deleted ? 0 : 1;
                    last = Math.max(last, note.updateTime);
                    if (note.updateTime > since) {
                        changed.add(note);
                    }
                }
            }
            changed.sort((a, b) -> Long.compare(a.updateTime, b.updateTime));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Stored note : changed.subList(Math.min((page - 1) * size, changed.size()), Math.min(page * size, changed.size()))) {
                Map<String, Object> version = new HashMap<>();
                version.put("noteCid", note.fields.get("cid"));
                version.put("deleted", note.deleted ? 1 : 0);
                version.put("version", note.version);
                list.add(version);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("list", list);
            data.put("realCount", realCount);
            data.put("pageCount", Math.max(1, (changed.size() + size - 1) / size));
            data.put("lastUpdateTime", last);
            exchange.json(ok(data));
        });
        server.route(API + "note/list", exchange -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String cid : exchange.param("noteCids").split(",")) {
                Stored note = notes.get(cid);
                if (note != null && !note.deleted) {
                    list.add(note.json());
                }
            }
            Map<String, Object> data = new HashMap<>();
            data.put("list", list);
            exchange.json(ok(data));
        });
        server.route(API + "notebook/save", exchange -> {
            String cid = exchange.param("cid");
            Stored book = notebooks.get(cid);
            Map<String, Object> data = new HashMap<>();
            if ("1".equals(exchange.param("delete"))) {
                notebooks.remove(cid);
                data.put("action", "delete");
            } else if (book != null && toInt(exchange.param("version")) < book.version) {
                data.put("action", "update");
                data.put("notebook", book.json());
            } else {
                book = book == null ? new Stored() : book;
                book.puid = exchange.param("puid");
                book.fields.putAll(exchange.params);
                book.fields.put("pcid", exchange.param("pid"));
                touch(book);
                notebooks.put(cid, book);
                data.put("action", "");
                data.put("notebook", book.json());
            }
            exchange.json(ok(data));
        });
        server.route(API + "recycle/list", exchange -> {
            String bookId = exchange.param("bookId");
            String keywords = exchange.param("keywords");
            List<Map<String, Object>> bin = new ArrayList<>();
            for (Stored note : notes.values()) {
                if (note.deleted && Objects.equals(note.puid, exchange.param("puid"))
                        && (bookId == null || bookId.isEmpty() || bookId.equals(note.fields.get("notebookCid")))
                        && (keywords == null || String.valueOf(note.fields.get("title")).contains(keywords))) {
                    bin.add(note.json());
                }
            }
            int size = toInt(exchange.param("pageSize"));
            int from = Math.min((toInt(exchange.param("pageNum")) - 1) * size, bin.size());
            Map<String, Object> body = ok(null);
            body.put("list", bin.subList(from, Math.min(from + size, bin.size())));
            exchange.json(body);
        });
        server.route(API + "note/updateState", exchange -> {
            Stored note = notes.get(exchange.param("taskBookRid"));
            if (note == null) {
                exchange.json(error("no such note"));
                return;
            }
            note.deleted = "1".equals(exchange.param("isDelete"));
            touch(note);
            exchange.json(ok(String.valueOf(note.deleted ? 1 : 0)));
        });
        server.route(API + "note/status", exchange -> {
            Stored note = notes.get(exchange.param("bookId"));
            exchange.json(note == null ? error("no such note") : ok(String.valueOf(note.deleted ? 1 : 0)));
        });
        server.route(API + "note/info", exchange -> {
            Stored note = notes.get(exchange.param("cid"));
            exchange.json(note == null ? error("no such note") : ok(note.json()));
        });
    }

    private synchronized void touch(Stored stored) {
        stored.version++;
        stored.updateTime = clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    private static int toInt(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("result", 1);
        body.put("data", data);
        return body;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("result", 0);
        body.put("errorMsg", message);
        return body;
    }
}
