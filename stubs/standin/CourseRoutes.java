package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part for the course server: creates courses and keeps them.
 */
public class CourseRoutes {
    /** The courses created, in order: name, folderId, mode, puid, id. */
    public final List<Map<String, String>> courses = new ArrayList<>();

    public CourseRoutes(StandInServer server) {
        server.route("mooc.portal.example/apis/course/create", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Map<String, Object> body = new HashMap<>();
                String name = exchange.param("name");
                if (name == null || name.isEmpty()) {
                    body.put("result", 0);
                    body.put("errorMsg", "name is empty");
                    exchange.json(body);
                    return;
                }
                Map<String, String> course = new HashMap<>(exchange.params);
                synchronized (courses) {
                    course.put("id", String.valueOf(courses.size() + 1));
                    courses.add(course);
                }
                Map<String, Object> resource = new HashMap<>();
                resource.put("cataid", "100000001");
                resource.put("key", course.get("id"));
                resource.put("cataName", "课程");
                resource.put("content", new Gson().toJson(course));
                body.put("result", 1);
                body.put("data", resource);
                exchange.json(body);
            }
        });
    }
}
