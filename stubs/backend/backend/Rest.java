/*
 * Part of the local back end (stubs/): a stand-in for the company's REST hosts, which can't be
 * had here. A tiny router over the JDK's HttpServer; answers are JSON made with Gson.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Rest {
    /** One request: the query and form parameters together, the raw body and the headers. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        public final HttpExchange exchange;

        Req(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i));
                params.put(k, i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        public String get(String name) {
            return params.get(name);
        }

        public String get(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        public long getLong(String name, long fallback) {
            try {
                return Long.parseLong(params.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Answers a request with an object that is written as JSON (a String is written as it is, as
     * HTML when it starts with "<html").
     */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(exchange, readAll(exchange.getRequestBody()));
            Handler handler = routes.get(req.path);
            if (handler == null) {
                status = 404;
                answer = "{\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                Object result = handler.handle(req);
                if (result instanceof byte[]) {
                    answer = (byte[]) result;
                    type = "application/octet-stream";
                } else {
                    String text = result instanceof String ? (String) result : GSON.toJson(result);
                    if (text.startsWith("<html")) {
                        type = "text/html; charset=utf-8";
                    }
                    answer = text.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = ("{\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The REST hosts' answer {code (0 = success), msg}; a null msg is left out. */
    static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
