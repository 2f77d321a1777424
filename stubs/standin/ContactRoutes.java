package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part for the contacts server: the users it knows, by uid (and puid), answered
 * one at a time or in batches; each user's contacts, each unit's departments and each
 * department's members, as lists.
 */
public class ContactRoutes {
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** "getContacts:puid", "getDepts:fid" and "getDeptMembers:deptid" to their lists. */
    private final Map<String, List<Map<String, Object>>> lists = new HashMap<>();

    public ContactRoutes(StandInServer server) {
        server.route("contacts.portal.example/apis/contacts/getUserInfo", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> user = find(exchange.param("uid"));
                Map<String, Object> body = new HashMap<>();
                body.put("result", user == null ? 0 : 1);
                body.put("data", user);
                exchange.json(body);
            }
        });
        server.route("contacts.portal.example/apis/contacts/getUserInfos", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                List<Map<String, Object>> found = new ArrayList<>();
                for (String uid : String.valueOf(exchange.param("uids")).split(",")) {
                    Map<String, Object> user = find(uid);
                    if (user != null) {
                        found.add(user);
                    }
                }
                Map<String, Object> body = new HashMap<>();
                body.put("result", 1);
                body.put("data", found);
                exchange.json(body);
            }
        });
        list(server, "getContacts", "puid");
        list(server, "getDepts", "fid");
        list(server, "getDeptMembers", "deptid");
    }

    private void list(StandInServer server, final String name, final String key) {
        server.route("contacts.portal.example/apis/contacts/" + name, new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> body = new HashMap<>();
                body.put("result", 1);
                body.put("data", items(name + ":" + exchange.param(key)));
                exchange.json(body);
            }
        });
    }

    private synchronized List<Map<String, Object>> items(String key) {
        if (!lists.containsKey(key)) {
            lists.put(key, new ArrayList<Map<String, Object>>());
        }
        // The caller gets a copy, so later additions do not change a list that is being written
        // out.
        return new ArrayList<>(lists.get(key));
    }

    private synchronized void add(String key, String... pairs) {
        items(key);
        Map<String, Object> item = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            item.put(pairs[i], pairs[i + 1]);
        }
        lists.get(key).add(item);
    }

    /** A contact of the user of the puid. */
    public void addContact(String puid, String name, String phone) {
        add("getContacts:" + puid, "name", name, "phone", phone);
    }

    /** A department of the unit of the fid. */
    public void addDept(String fid, String id, String name) {
        add("getDepts:" + fid, "id", id, "name", name);
    }

    public void addDeptMember(String deptId, String name, String phone) {
        add("getDeptMembers:" + deptId, "name", name, "phone", phone);
    }

    public synchronized void addUser(String uid, String puid, String name, String pic) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("puid", puid);
        user.put("name", name);
        user.put("pic", pic);
        users.put(uid, user);
    }

    private synchronized Map<String, Object> find(String id) {
        for (Map<String, Object> user : users.values()) {
            if (String.valueOf(id).equals(user.get("uid")) || String.valueOf(id).equals(user.get("puid"))) {
                return user;
            }
        }
        return null;
    }
}
