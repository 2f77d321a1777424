package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.network.ServerSetting;

/**
 * Stand-in for the product's own servers (every host ending in ".example"), which can't be had.
 * A small in-memory HTTP server on 127.0.0.1 with a free port: each area's routes class keeps
 * what is posted and answers reads from that state. start() sets the app.server system property,
 * so the app's HTTP stacks send their ".example" requests here, with the original host as the
 * first path segment.
 */
public class StandInServer {
    /** The areas' route classes; each registers its routes in its constructor. */
    private static final Class<?>[] AREAS = {
            StartupRoutes.class,
            CoreRoutes.class,
            ContactRoutes.class,
            CourseRoutes.class,
            UserRoutes.class,
            LessonRoutes.class,
            ResourceRoutes.class,
            NoteRoutes.class,
            WebRoutes.class,
            GroupRoutes.class,
            HomeRoutes.class,
    };

    public interface Route {
        void handle(Exchange exchange) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    /** Every request seen, as "METHOD host/path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange httpExchange) throws IOException {
                dispatch(httpExchange);
            }
        });
    }

    public static StandInServer start() {
        try {
            StandInServer standIn = new StandInServer();
            for (Class<?> area : AREAS) {
                standIn.areas.put(area, area.getConstructor(StandInServer.class).newInstance(standIn));
            }
            standIn.server.start();
            System.setProperty(ServerSetting.PROPERTY, standIn.base());
            return standIn;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop(0);
    }

    /** http://127.0.0.1:PORT */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL under which this server serves hostPath, e.g. "learn.portal.example/img/a.png". */
    public String url(String hostPath) {
        return base() + "/" + hostPath;
    }

    @SuppressWarnings("unchecked")
    public <T> T area(Class<T> area) {
        return (T) areas.get(area);
    }

    /** Registers a route for "host/path", e.g. "learn.portal.example/apis/service/appConfig". */
    public void route(String hostPath, Route route) {
        routes.put(hostPath, route);
    }

    public int count(String hostPath) {
        int n = 0;
        synchronized (requests) {
            for (String request : requests) {
                if (request.endsWith(" " + hostPath)) {
                    n++;
                }
            }
        }
        return n;
    }

    private void dispatch(HttpExchange httpExchange) throws IOException {
        Exchange exchange = new Exchange(httpExchange);
        requests.add(exchange.method + " " + exchange.path);
        String cookie = exchange.header("Cookie");
        java.util.regex.Matcher session = java.util.regex.Pattern.compile("JSESSIONID=([^;]+)").matcher(cookie == null ? "" : cookie);
        if (session.find()) {
            exchange.session = session.group(1);
        } else {
            exchange.session = Long.toHexString(System.nanoTime());
            exchange.header("Set-Cookie", "JSESSIONID=" + exchange.session + "; Path=/");
        }
        try {
            Route route = routes.get(exchange.path);
            if (route == null) {
                exchange.send(404, "text/plain", "no route " + exchange.path);
            } else {
                route.handle(exchange);
            }
        } catch (RuntimeException e) {
            exchange.send(500, "text/plain", String.valueOf(e));
        }
    }

    /** One part of a multipart body. */
    public static class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** One request: its method, "host/path", query and form parameters, body; and its answer. */
    public static class Exchange {
        private static final Gson GSON = new Gson();
        private final HttpExchange httpExchange;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        /** The session id: the request's JSESSIONID cookie, or the one this answer sets. */
        public String session;
        private final Headers responseHeaders;

        Exchange(HttpExchange httpExchange) throws IOException {
            this.httpExchange = httpExchange;
            this.method = httpExchange.getRequestMethod();
            this.path = httpExchange.getRequestURI().getRawPath().substring(1);
            this.responseHeaders = httpExchange.getResponseHeaders();
            parse(httpExchange.getRequestURI().getRawQuery(), params);
            InputStream in = httpExchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(bodyText(), params);
            }
        }

        private static void parse(String query, Map<String, String> into) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String header(String name) {
            return httpExchange.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The parts of a multipart/form-data body by field name; a file part keeps its file name. */
        public Map<String, Part> parts() {
            Map<String, Part> parts = new LinkedHashMap<>();
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            String boundary = type.substring(at + 9).replace("\"", "").split(";")[0];
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = chunk.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = chunk.substring(0, headerEnd);
                String content = chunk.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            return parts;
        }

        public void header(String name, String value) {
            responseHeaders.add(name, value);
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            responseHeaders.set("Content-Type", contentType);
            httpExchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = httpExchange.getResponseBody();
            out.write(data);
            out.close();
        }

        public void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        /** Answers 200 with the JSON of value (a Map, List or bean). */
        public void json(Object value) throws IOException {
            send(200, "application/json;charset=utf-8", GSON.toJson(value));
        }
    }
}
