package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server part for the web apps: the page URL of each subject, by app id (null for a
 * subject with no page of its own).
 */
public class WebRoutes {
    private final Map<String, String> subjectUrls = new HashMap<>();

    public WebRoutes(StandInServer server) {
        server.route("apps.portal.example/apis/subject/getSubjectInfo", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> body = new HashMap<>();
                String url = subjectUrl(exchange.param("aid"));
                body.put("result", hasSubject(exchange.param("aid")) ? 1 : 0);
                if (url != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("url", url);
                    body.put("data", data);
                }
                exchange.json(body);
            }
        });
    }

    public synchronized void setSubjectUrl(String aid, String url) {
        subjectUrls.put(aid, url);
    }

    private synchronized String subjectUrl(String aid) {
        return subjectUrls.get(aid);
    }

    private synchronized boolean hasSubject(String aid) {
        return subjectUrls.containsKey(aid);
    }
}
