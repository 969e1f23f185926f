// A replacement for the push platform that the push library (pl.quamerio.push) talks to, for the
// tests and for a local start: it registers devices, takes user updates, push statuses and stored
// events, keeps them in memory and answers from what it received.
// Start (README): with stubs/server/Json.java, e.g. by the start command.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushPlatformServer {
    /** Registered devices by token. */
    private static final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** User updates taken, by token. */
    private static final Map<String, Integer> updates = new LinkedHashMap<>();
    /** Every accepted request body by path, in the order received. */
    private static final Map<String, List<String>> received = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Push platform stand-in on http://localhost:" + port);
    }

    /** Starts the server on this machine's loopback address, with nothing received yet. */
    public static synchronized HttpServer start(int port) throws IOException {
        devices.clear();
        updates.clear();
        received.clear();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PushPlatformServer::handle);
        server.start();
        return server;
    }

    /** The bodies of the requests accepted at path, oldest first. */
    public static synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
            answer = error("POST only");
        } else {
            try {
                Map<String, Object> json = Json.object(body);
                answer = answer(path, json, body);
                code = answer == null ? 404 : 200;
                if (answer == null) {
                    answer = error("unknown path " + path);
                }
            } catch (RuntimeException e) {
                code = 400;
                answer = error(e.getMessage());
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to a request at path, or null for a path the platform does not have. */
    private static synchronized String answer(String path, Map<String, Object> json, String body) {
        if (!List.of("/devices", "/users", "/push/status", "/events").contains(path)) {
            return null;
        }
        String token = text(json, "token");
        switch (path) {
            case "/devices":
                devices.put(token, json);
                keep(path, body);
                return "{\"token\":" + Json.write(token) + ",\"devices\":" + devices.size() + "}";
            case "/users":
                keep(path, body);
                return "{\"token\":" + Json.write(token) + ",\"updates\":" + updates.merge(token, 1, Integer::sum) + "}";
            case "/push/status":
                if (!(json.get("status") instanceof Number)) {
                    throw new IllegalArgumentException("status must be a number");
                }
                keep(path, body);
                Object pushId = json.get("pushId");
                return "{\"pushId\":" + (pushId == null ? "null" : Json.write(pushId.toString()))
                        + ",\"statuses\":" + received(path).size() + "}";
            default:
                if (!(json.get("events") instanceof List)) {
                    throw new IllegalArgumentException("events must be an array");
                }
                keep(path, body);
                return "{\"accepted\":" + ((List<?>) json.get("events")).size() + "}";
        }
    }

    private static void keep(String path, String body) {
        received.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
    }

    private static String text(Map<String, Object> json, String key) {
        Object value = json.get(key);
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new IllegalArgumentException(key + " is missing");
        }
        return (String) value;
    }

    private static String error(String message) {
        return "{\"error\":" + Json.write(message) + "}";
    }
}
