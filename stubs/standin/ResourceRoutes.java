package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part for the resource server (apps.portal.example): keeps each user's resource
 * list and the logs and reports sent about it. A user is known by the session cookie the app sends
 * with these calls.
 */
public class ResourceRoutes {
    private static final String BASE = "apps.portal.example/apis/resource/";

    public static class User {
        /** The resource list, in order: cataid, key, cataName, content, topsign (and the sender's uid). */
        public final List<Map<String, Object>> resources = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        /** Logs and reports as sent: "call" (the path's last part) and the parameters. */
        public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    }

    /** Users by session id. */
    public final Map<String, User> users = new ConcurrentHashMap<>();

    public ResourceRoutes(StandInServer server) {
        server.route(BASE + "recentList", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> body = new HashMap<>();
                body.put("result", 1);
                body.put("list", new ArrayList<>(user(exchange).resources));
                exchange.json(body);
            }
        });
        // The uploaded entries go to the top of the list, in their order, replacing the same entries.
        server.route(BASE + "uploadRecent", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                List<Map<String, Object>> items = new Gson().fromJson(exchange.param("data"),
                        new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                User user = user(exchange);
                synchronized (user.resources) {
                    for (Map<String, Object> item : items) {
                        for (Iterator<Map<String, Object>> it = user.resources.iterator(); it.hasNext(); ) {
                            Map<String, Object> old = it.next();
                            if (String.valueOf(old.get("cataid")).equals(String.valueOf(item.get("cataid")))
                                    && String.valueOf(old.get("key")).equals(String.valueOf(item.get("key")))) {
                                it.remove();
                            }
                        }
                    }
                    user.resources.addAll(0, items);
                }
                ok(exchange);
            }
        });
        for (String call : new String[]{"uploadLog", "reportResult", "reportState"}) {
            final String name = call;
            server.route(BASE + call, new StandInServer.Route() {
                @Override
                public void handle(StandInServer.Exchange exchange) throws IOException {
                    Map<String, String> log = new LinkedHashMap<>(exchange.params);
                    log.put("call", name);
                    user(exchange).logs.add(log);
                    ok(exchange);
                }
            });
        }
    }

    private User user(StandInServer.Exchange exchange) {
        users.putIfAbsent(exchange.session, new User());
        return users.get(exchange.session);
    }

    private static void ok(StandInServer.Exchange exchange) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("result", 1);
        exchange.json(body);
    }
}
