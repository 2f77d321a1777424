package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part for the online-lesson server: each lesson's members, host and teachers
 * (assistants); members are marked or unmarked as teachers, removed, or leave.
 */
public class LessonRoutes {
    public static class Lesson {
        public String hostPuid;
        public final List<String> assistantPuids = new ArrayList<>();
        public final List<String> memberPuids = new ArrayList<>();
    }

    private final Map<String, Lesson> lessons = new HashMap<>();

    public LessonRoutes(StandInServer server) {
        server.route("lesson.portal.example/apis/lesson/members", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                reply(exchange, lesson(exchange.param("lessonId")));
            }
        });
        server.route("lesson.portal.example/apis/lesson/setTeacher", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Lesson lesson = lesson(exchange.param("lessonId"));
                String puid = exchange.param("puid");
                synchronized (LessonRoutes.this) {
                    lesson.assistantPuids.remove(puid);
                    if ("true".equals(exchange.param("set"))) {
                        lesson.assistantPuids.add(puid);
                    }
                }
                reply(exchange, lesson);
            }
        });
        StandInServer.Route leave = new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                Lesson lesson = lesson(exchange.param("lessonId"));
                synchronized (LessonRoutes.this) {
                    lesson.memberPuids.remove(exchange.param("puid"));
                    lesson.assistantPuids.remove(exchange.param("puid"));
                }
                reply(exchange, lesson);
            }
        };
        server.route("lesson.portal.example/apis/lesson/removeMember", leave);
        server.route("lesson.portal.example/apis/lesson/exit", leave);
    }

    public synchronized Lesson lesson(String id) {
        Lesson lesson = lessons.get(id);
        if (lesson == null) {
            lesson = new Lesson();
            lessons.put(id, lesson);
        }
        return lesson;
    }

    private void reply(StandInServer.Exchange exchange, Lesson lesson) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("result", 1);
        synchronized (this) {
            body.put("data", lesson);
            exchange.json(body);
        }
    }
}
