package standin;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server part for the circle server (circles and their members, folders, pins, order,
 * settings, praise, department binding; users' feeds; topics, topic folders, the recycle bin and replies), the
 * missions and the users' collections. A user is named by puid or uid; the stand-in takes them as
 * one id.
 */
public class GroupRoutes {
    private static final String G = "groupyd.service.example/apis/";
    private static final String M = "group.portal.example/apis/mission/";
    private static final String C = "resource.portal.example/apis/collection/";

    public final Map<String, Map<String, Object>> circles = new LinkedHashMap<>();
    public final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, Set<String>> pinned = new HashMap<>();
    private final Map<String, List<String>> order = new HashMap<>();
    /** Per user: circle folders and the circles in them. */
    public final Map<String, Map<String, Object>> folders = new LinkedHashMap<>();
    /** "circleId/user/setting" to its value. */
    public final Map<String, String> settings = new HashMap<>();
    private final Map<String, Set<String>> praises = new HashMap<>();
    private final Map<String, Map<String, Object>> depts = new HashMap<>();
    /** Per user (puid): the entries of the user's feed. */
    private final Map<String, List<Map<String, Object>>> dynamics = new HashMap<>();
    /** Topics and topic folders by uuid; "recycled" marks those in the recycle bin. */
    public final Map<String, Map<String, Object>> topics = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> topicFolders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> replies = new HashMap<>();
    public final Map<String, Map<String, Object>> missions = new HashMap<>();
    /** Collection folders (as resources) per user, and the resources collected. */
    private final Map<String, List<Map<String, Object>>> collectionFolders = new HashMap<>();
    public final List<Map<String, Object>> collected = new ArrayList<>();
    private int ids = 100;

    public GroupRoutes(StandInServer server) {
        route(server, G + "cmem/joinCircle", ex -> {
            Set<String> in = members.get(circleId(ex));
            if (in == null) {
                return fail("no such circle");
            }
            in.add(user(ex));
            return ok(null);
        });
        StandInServer.Route quit = wrap(ex -> {
            Set<String> in = members.get(circleId(ex));
            return in != null && in.remove(user(ex)) ? ok(null) : fail("not a member");
        });
        server.route(G + "cmem/quitCircle", quit);
        server.route(G + "cmem/quitCircle2Creater", quit);
        route(server, G + "circle/getCircleList", ex -> {
            String kw = ex.param("kw");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String bbsid : sorted(user(ex))) {
                if (kw == null ? members.get(bbsid).contains(user(ex)) : String.valueOf(circles.get(bbsid).get("name")).contains(kw)) {
                    list.add(circle(bbsid));
                }
            }
            return ok(list);
        });
        route(server, G + "circle/topSet", ex -> {
            set(pinned, user(ex)).add(circleId(ex));
            return ok(null);
        });
        route(server, G + "circle/topCancel", ex -> {
            set(pinned, user(ex)).remove(circleId(ex));
            return ok(null);
        });
        route(server, G + "circle/updateMyCircleSort", ex -> {
            order.put(user(ex), Arrays.asList(ex.param("circle_sort").split(",")));
            return ok(null);
        });
        route(server, G + "circle_folder/addCircleFolder", ex -> {
            Map<String, Object> folder = new LinkedHashMap<>();
            folder.put("id", "f" + ids++);
            folder.put("name", ex.param("name"));
            folder.put("pid", ex.param("pid") == null ? "0" : ex.param("pid"));
            folder.put("owner", user(ex));
            folder.put("circles", new ArrayList<String>());
            folders.put((String) folder.get("id"), folder);
            return ok(folder);
        });
        route(server, G + "circle_folder/updateCircleFolder", ex -> folder(ex, "id", "name", ex.param("name")));
        route(server, G + "circle_folder/topCircleFolder", ex -> folder(ex, "folderId", "top", ex.param("isTop")));
        route(server, G + "circle_folder/deleteCircleFolder", ex -> folders.remove(ex.param("id")) == null ? fail("no such folder") : ok(null));
        route(server, G + "circle_folder/addToFolder", ex -> {
            Map<String, Object> folder = folders.get(ex.param("folderId"));
            if (folder == null) {
                return fail("no such folder");
            }
            folder.put("circles", Arrays.asList(ex.param("circleIds").split(",")));
            return ok(null);
        });
        route(server, G + "cmem/showCircleActivity", ex -> setting(ex, "showActivity"));
        route(server, G + "cmem/attentionCircle", ex -> setting(ex, "attention"));
        route(server, G + "praise/addPraise", ex -> praise(ex, true));
        route(server, G + "praise/cancelPraise", ex -> praise(ex, false));
        route(server, G + "dept/bindDeptCircleid", ex -> {
            Map<String, Object> dept = depts.get(ex.param("deptid"));
            if (dept == null || !circles.containsKey(ex.param("circleid"))) {
                return fail("no such department or circle");
            }
            dept.put("circleid", ex.param("circleid"));
            return ok(dept);
        });
        route(server, G + "dynamic/getUserDynamics", ex -> {
            List<Map<String, Object>> feed = dynamics.get(ex.param("puid"));
            return ok(feed == null ? new ArrayList<>() : new ArrayList<>(feed));
        });
        route(server, G + "circle/getCircle", ex -> {
            return circles.containsKey(ex.param("bbsid")) ? ok(circle(ex.param("bbsid"))) : fail("no such circle");
        });

        route(server, G + "topic/addTopic", ex -> {
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("id", ids);
            topic.put("uuid", "t" + ids++);
            topic.put("bbsid", ex.param("bbsid"));
            topic.put("title", ex.param("title"));
            topic.put("content", ex.param("content"));
            topic.put("recycled", false);
            topics.put((String) topic.get("uuid"), topic);
            return ok(topic);
        });
        route(server, G + "topic/getTopic", ex -> {
            Map<String, Object> topic = topic(ex.param("uuid"));
            return topic == null || (Boolean) topic.get("recycled") ? fail("no such topic") : ok(topic);
        });
        route(server, G + "topic/updateTopic", ex -> {
            Map<String, Object> topic = topic(ex.param("uuid"));
            if (topic == null) {
                return fail("no such topic");
            }
            for (String key : new String[]{"title", "content"}) {
                if (ex.param(key) != null) {
                    topic.put(key, ex.param(key));
                }
            }
            return ok(topic);
        });
        route(server, G + "topic/deleteTopic", ex -> mark(topics, ex.param("topicId"), "recycled", true));
        route(server, G + "topic/deleteTopicByBatch", ex -> mark(topics, ex.param("uuids"), "recycled", true));
        route(server, G + "topic/getTopicListWithPoff", ex -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> topic : topics.values()) {
                if (topic.get("bbsid").equals(ex.param("bbsid")) && !(Boolean) topic.get("recycled")) {
                    list.add(topic);
                }
            }
            return ok(listData(list));
        });
        route(server, G + "topic_folder/addTopicToFolderByBatch", ex -> mark(topics, ex.param("uuids"), "folder_uuid", ex.param("folder_uuid")));
        route(server, G + "topic_folder/batchMoveTopicFolder", ex -> mark(topicFolders, ex.param("folderIds"), "pid", ex.param("pid")));
        route(server, G + "topic_folder/batchDeleteTopicFolder", ex -> mark(topicFolders, ex.param("folderIds"), "recycled", true));
        route(server, G + "recycle/getRecycleDataList", ex -> ok(listData(recycled(ex.param("bbsid")))));
        route(server, G + "recycle/clearRecycleBin", ex -> {
            for (Map<String, Object> item : recycled(ex.param("bbsid"))) {
                topics.remove(item.get("uuid"));
                topicFolders.remove(item.get("uuid"));
            }
            return ok(null);
        });
        route(server, G + "recycle/deleteResource", ex -> {
            for (String id : ex.param("resourceIds").split(",")) {
                topics.remove(id);
                topicFolders.remove(id);
            }
            return ok(null);
        });
        route(server, G + "recycle/recoveryTopic", ex -> mark(topics, ex.param("recycleId"), "recycled", false));
        route(server, G + "recycle/recoveryTopicFolder", ex -> mark(topicFolders, ex.param("recycleId"), "recycled", false));
        route(server, G + "recycle/getResource", ex -> {
            Map<String, Object> item = topic(ex.param("resourceId"));
            item = item == null ? topicFolders.get(ex.param("resourceId")) : item;
            return item == null ? fail("no such resource") : ok(item);
        });
        StandInServer.Route replyList = wrap(ex -> {
            Map<String, Object> topic = topic(ex.param("uuid") != null ? ex.param("uuid") : ex.param("topicId"));
            Map<String, Object> body = ok(null);
            body.put("list", topic == null ? new ArrayList<>() : replies(topic.get("uuid")));
            return body;
        });
        server.route(G + "invitation/getReplys2", replyList);
        server.route(G + "invitation/getTopicReplys", replyList);
        route(server, G + "invitation/deleteReply", ex -> {
            Map<String, Object> topic = topic(ex.param("topicId"));
            return topic != null && replies(topic.get("uuid")).removeIf(r -> String.valueOf(((Number) r.get("id")).longValue()).equals(ex.param("replyId")))
                    ? ok(null) : fail("no such reply");
        });

        route(server, M + "get", ex -> {
            Map<String, Object> mission = missions.get(ex.param("key"));
            return mission == null ? fail("no such mission") : ok(mission);
        });
        route(server, M + "save", ex -> {
            setMission(ex.param("key"), ex.param("title"), ex.param("content"));
            return ok(null);
        });

        route(server, C + "check", ex -> {
            for (Map<String, Object> item : collected) {
                if (item.get("puid").equals(ex.param("puid")) && item.get("cataid").equals(ex.param("cataid")) && item.get("key").equals(ex.param("key"))) {
                    return ok(item.get("id"));
                }
            }
            return ok(null);
        });
        route(server, C + "folders", ex -> {
            Map<String, Object> body = ok(null);
            body.put("list", collectionFolders.containsKey(ex.param("puid")) ? collectionFolders.get(ex.param("puid")) : new ArrayList<>());
            return body;
        });
        route(server, C + "add", ex -> {
            Map<String, Object> item = new HashMap<>(ex.params);
            item.put("id", "c" + ids++);
            collected.add(item);
            return ok(item.get("id"));
        });
    }

    private interface Answer {
        Map<String, Object> answer(StandInServer.Exchange exchange);
    }

    private StandInServer.Route wrap(final Answer answer) {
        return exchange -> {
            Map<String, Object> body;
            synchronized (GroupRoutes.this) {
                body = answer.answer(exchange);
            }
            exchange.json(body);
        };
    }

    private void route(StandInServer server, String hostPath, Answer answer) {
        server.route(hostPath, wrap(answer));
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", 1);
        body.put("status", 1);
        body.put("msg", "ok");
        body.put("data", data);
        return body;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", 0);
        body.put("status", 0);
        body.put("errorMsg", message);
        return body;
    }

    private static Map<String, Object> listData(List<Map<String, Object>> list) {
        Map<String, Object> data = new HashMap<>();
        data.put("list", list);
        data.put("lastValue", "");
        return data;
    }

    private static String user(StandInServer.Exchange ex) {
        return ex.param("puid") != null ? ex.param("puid") : ex.param("uid");
    }

    private static String circleId(StandInServer.Exchange ex) {
        return ex.param("bbsid") != null ? ex.param("bbsid") : ex.param("circleId");
    }

    private static Set<String> set(Map<String, Set<String>> sets, String key) {
        if (!sets.containsKey(key)) {
            sets.put(key, new LinkedHashSet<String>());
        }
        return sets.get(key);
    }

    /** Every circle, the user's pinned ones first, then in the user's order, then as they came. */
    private List<String> sorted(String user) {
        List<String> ids = new ArrayList<>(circles.keySet());
        final List<String> own = order.containsKey(user) ? order.get(user) : new ArrayList<String>();
        final Set<String> top = set(pinned, user);
        ids.sort((a, b) -> {
            int byTop = Boolean.compare(top.contains(b), top.contains(a));
            int ia = own.indexOf(a), ib = own.indexOf(b);
            return byTop != 0 ? byTop : Integer.compare(ia < 0 ? Integer.MAX_VALUE : ia, ib < 0 ? Integer.MAX_VALUE : ib);
        });
        return ids;
    }

    /** The circle with its member count, under both names the clients read. */
    private Map<String, Object> circle(String bbsid) {
        Map<String, Object> circle = new LinkedHashMap<>(circles.get(bbsid));
        circle.put("mem_count", members.get(bbsid).size());
        circle.put("allMemCount", members.get(bbsid).size());
        return circle;
    }

    private Map<String, Object> folder(StandInServer.Exchange ex, String idParam, String key, String value) {
        Map<String, Object> folder = folders.get(ex.param(idParam));
        if (folder == null) {
            return fail("no such folder");
        }
        folder.put(key, value);
        return ok(null);
    }

    private Map<String, Object> setting(StandInServer.Exchange ex, String name) {
        if (!circles.containsKey(circleId(ex))) {
            return fail("no such circle");
        }
        settings.put(circleId(ex) + "/" + user(ex) + "/" + name, ex.param(name));
        return ok(null);
    }

    private Map<String, Object> praise(StandInServer.Exchange ex, boolean add) {
        Set<String> by = set(praises, ex.param("uuid"));
        if (add) {
            by.add(user(ex));
        } else {
            by.remove(user(ex));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("praiseCount", by.size());
        data.put("isPraise", by.contains(user(ex)) ? 1 : 0);
        return ok(data);
    }

    /** A topic by uuid or numeric id. */
    private Map<String, Object> topic(String id) {
        for (Map<String, Object> topic : topics.values()) {
            if (topic.get("uuid").equals(id) || String.valueOf(topic.get("id")).equals(id)) {
                return topic;
            }
        }
        return null;
    }

    /** Sets key on each of the comma-separated items. */
    private Map<String, Object> mark(Map<String, Map<String, Object>> items, String ids, String key, Object value) {
        for (String id : ids.split(",")) {
            Map<String, Object> item = items == topics ? topic(id) : items.get(id);
            if (item == null) {
                return fail("no such item " + id);
            }
            item.put(key, value);
        }
        return ok(null);
    }

    private List<Map<String, Object>> recycled(String bbsid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : topics.values()) {
            if (item.get("bbsid").equals(bbsid) && (Boolean) item.get("recycled")) {
                list.add(item);
            }
        }
        for (Map<String, Object> item : topicFolders.values()) {
            if (item.get("bbsid").equals(bbsid) && (Boolean) item.get("recycled")) {
                list.add(item);
            }
        }
        return list;
    }

    private List<Map<String, Object>> replies(Object topicUuid) {
        if (!replies.containsKey(topicUuid)) {
            replies.put((String) topicUuid, new ArrayList<Map<String, Object>>());
        }
        return replies.get(topicUuid);
    }

    public synchronized void addCircle(String bbsid, String name, String logo, String... photos) {
        Map<String, Object> circle = new LinkedHashMap<>();
        circle.put("id", bbsid);
        circle.put("bbsid", bbsid);
        circle.put("name", name);
        Map<String, Object> logoImg = new HashMap<>();
        logoImg.put("imgUrl", logo);
        circle.put("logo_img", logoImg);
        circle.put("photoList", Arrays.asList(photos));
        members.put(bbsid, new LinkedHashSet<String>());
        circles.put(bbsid, circle);
    }

    public synchronized void addDept(String id, String name) {
        Map<String, Object> dept = new HashMap<>();
        dept.put("id", id);
        dept.put("name", name);
        depts.put(id, dept);
    }

    /** An entry of the feed of the user of the puid. */
    public synchronized void addDynamic(String puid, String title) {
        if (!dynamics.containsKey(puid)) {
            dynamics.put(puid, new ArrayList<Map<String, Object>>());
        }
        dynamics.get(puid).add(Collections.singletonMap("title", (Object) title));
    }

    /** A topic folder of the circle; returns its uuid. */
    public synchronized String addTopicFolder(String bbsid, String name) {
        Map<String, Object> folder = new LinkedHashMap<>();
        folder.put("uuid", "tf" + ids++);
        folder.put("bbsid", bbsid);
        folder.put("title", name);
        folder.put("recycled", false);
        topicFolders.put((String) folder.get("uuid"), folder);
        return (String) folder.get("uuid");
    }

    /** A reply (its JSON) to the topic. */
    @SuppressWarnings("unchecked")
    public synchronized void addReply(String topicUuid, String json) {
        replies(topicUuid).add(new Gson().fromJson(json, Map.class));
    }

    public synchronized void setMission(String key, String title, String content) {
        Map<String, Object> mission = new HashMap<>();
        mission.put("title", title);
        mission.put("content", content);
        missions.put(key, mission);
    }

    public synchronized void addCollectionFolder(String puid, String id, String name) {
        Map<String, Object> folder = new HashMap<>();
        folder.put("cataid", "folder");
        folder.put("key", id);
        folder.put("cataName", name);
        if (!collectionFolders.containsKey(puid)) {
            collectionFolders.put(puid, new ArrayList<Map<String, Object>>());
        }
        collectionFolders.get(puid).add(folder);
    }

    public synchronized void collect(String puid, String folderId, String cataid, String key) {
        Map<String, Object> item = new HashMap<>();
        item.put("id", "c" + ids++);
        item.put("puid", puid);
        item.put("folderId", folderId);
        item.put("cataid", cataid);
        item.put("key", key);
        collected.add(item);
    }
}
