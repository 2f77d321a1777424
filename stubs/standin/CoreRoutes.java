package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part for the shared layer: each user's rights, and file uploads, which it
 * keeps and serves back.
 */
public class CoreRoutes {
    private final StandInServer server;
    private final Map<String, String> personRights = new ConcurrentHashMap<>();
    /** Uploaded files by object id. */
    public final Map<String, StandInServer.Part> files = new ConcurrentHashMap<>();

    public CoreRoutes(StandInServer server) {
        this.server = server;
        server.route("useryd.service.example/apis/right/getUserRights", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                String rights = personRights.get(String.valueOf(exchange.param("puid")));
                Map<String, Object> body = new HashMap<>();
                if (rights == null) {
                    body.put("result", 0);
                    body.put("errorMsg", "no rights for this user");
                } else {
                    Map<String, Object> right = new HashMap<>();
                    right.put("personRight", rights);
                    Map<String, Object> data = new HashMap<>();
                    data.put("rights", right);
                    data.put("curUserConfig", new HashMap<>());
                    body.put("result", 1);
                    body.put("data", data);
                }
                exchange.json(body);
            }
        });
        server.route("upload.portal.example/upload", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> body = new HashMap<>();
                for (StandInServer.Part part : exchange.parts().values()) {
                    if (part.fileName != null) {
                        String objectId = Integer.toHexString(files.size() + 1);
                        files.put(objectId, part);
                        body.put("objectId", objectId);
                        body.put("url", CoreRoutes.this.server.url("upload.portal.example/file?objectId=" + objectId));
                    }
                }
                body.put("result", body.isEmpty() ? 0 : 1);
                exchange.json(body);
            }
        });
        server.route("upload.portal.example/file", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                StandInServer.Part part = files.get(String.valueOf(exchange.param("objectId")));
                if (part == null) {
                    exchange.send(404, "text/plain", "no such file");
                } else {
                    exchange.send(200, "application/octet-stream", part.data);
                }
            }
        });
    }

    /** The rights the server holds for a user. */
    public void setRights(String puid, String personRight) {
        personRights.put(puid, personRight);
    }
}
