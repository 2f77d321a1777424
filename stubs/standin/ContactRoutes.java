package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part for the contacts server: the users it knows, by uid (and puid), answered
 * one at a time or in batches.
 */
public class ContactRoutes {
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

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
