package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part for the home server: the units with their invite code (dwcode) and home
 * page, and each user's invite codes with the active one. A verified code joins the user's codes
 * and becomes the active one; the home config and the home page list answer from that. Calls
 * without a user id act for the user whose earlier call opened the session.
 */
public class HomeRoutes {
    private final Map<String, Map<String, Object>> units = new HashMap<>();
    /** By puid: the user's dwcodes, in the order joined; the active one last. */
    private final Map<String, List<String>> userCodes = new HashMap<>();
    /** The puid each session was opened for. */
    private final Map<String, String> sessions = new HashMap<>();

    public HomeRoutes(StandInServer server) {
        server.route("apps.study.example/apis/right/verifyIncode.jspx", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> body = new HashMap<>();
                boolean joined = bind(exchange.param("puid"), exchange.param("invitecode"));
                body.put("result", joined ? 1 : 0);
                body.put("msg", joined ? "ok" : "邀请码无效");
                exchange.json(body);
            }
        });
        server.route("apps.study.example/apis/right/getHomeConfigByUid.jspx", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                String puid = user(exchange, exchange.param("uid"));
                if (puid == null) {
                    exchange.send(400, "text/plain", "uid required");
                    return;
                }
                exchange.json(codes(puid, false));
            }
        });
        server.route("apps.study.example/apis/right/quitIncode.jspx", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                boolean quit = quit(user(exchange, null), exchange.param("invitecode"));
                Map<String, Object> body = new HashMap<>();
                body.put("result", quit ? 1 : 0);
                body.put("msg", quit ? "ok" : "未加入该邀请码");
                exchange.json(body);
            }
        });
        server.route("microservices.study.example/apis/homePage/homePage", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                exchange.json(codes(String.valueOf(exchange.param("uid")), true));
            }
        });
    }

    public synchronized void addUnit(String dwcode, long fid, String displayname, String weburl) {
        Map<String, Object> unit = new HashMap<>();
        unit.put("dwcode", dwcode);
        unit.put("fid", fid);
        unit.put("displayname", displayname);
        unit.put("weburl", weburl);
        units.put(dwcode, unit);
    }

    /** Joins the user to the unit of the code and makes it the active one; false for an unknown code. */
    public synchronized boolean bind(String puid, String dwcode) {
        if (puid == null || !units.containsKey(dwcode)) {
            return false;
        }
        if (!userCodes.containsKey(puid)) {
            userCodes.put(puid, new ArrayList<String>());
        }
        userCodes.get(puid).remove(dwcode);
        userCodes.get(puid).add(dwcode);
        return true;
    }

    /** The puid the call names, kept for its session; or else the one the session was opened for. */
    private synchronized String user(StandInServer.Exchange exchange, String puid) {
        if (puid != null) {
            sessions.put(exchange.session, puid);
        }
        return sessions.get(exchange.session);
    }

    private synchronized boolean quit(String puid, String dwcode) {
        return userCodes.containsKey(puid) && userCodes.get(puid).remove(dwcode);
    }

    /** result 1 and data.list: the user's codes, each with isActive; the active one first if asked. */
    private synchronized Map<String, Object> codes(String puid, boolean activeFirst) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> codes = userCodes.containsKey(puid) ? userCodes.get(puid) : new ArrayList<String>();
        for (int i = 0; i < codes.size(); i++) {
            Map<String, Object> code = new LinkedHashMap<>(units.get(codes.get(i)));
            boolean active = i == codes.size() - 1;
            code.put("isActive", active ? 1 : 0);
            list.add(active && activeFirst ? 0 : list.size(), code);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("list", list);
        Map<String, Object> body = new HashMap<>();
        body.put("result", 1);
        body.put("data", data);
        return body;
    }
}
