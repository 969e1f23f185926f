/*
 * Replacement for the backend of the tracking library (com.norrovio), which cannot be had here: a
 * small in-memory HTTP server on this machine that answers the paths the library calls from what
 * it has received. Used by the tests and by the start command; it is not the real backend.
 *
 *     java stubs/server/TrackingServer.java 8091
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TrackingServer {

    /** What the server holds for each device uuid it has heard of. */
    private static final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("TrackingServer listening on port " + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", TrackingServer::handle);
        server.start();
        return server;
    }

    /** The data received for a device, or null when nothing came for it. */
    public static Map<String, Object> device(String uuid) {
        return devices.get(uuid);
    }

    public static void reset() {
        devices.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            Map<String, Object> in = "GET".equals(exchange.getRequestMethod())
                    ? form(exchange.getRequestURI().getRawQuery())
                    : path.equals("/tracking/regIdSync.json") ? Json.object((String) form(body).get("data")) : Json.object(body);
            System.out.println(exchange.getRequestMethod() + " " + path + " " + Json.write(in));
            answer = answer(path, in);
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"status\":\"BAD_REQUEST\"}");
            return;
        }
        if (answer == null) {
            reply(exchange, 404, "{\"status\":\"NOT_FOUND\"}");
        } else {
            reply(exchange, 200, answer);
        }
    }

    @SuppressWarnings("unchecked")
    private static String answer(String path, Map<String, Object> in) {
        switch (path) {
            case "/tracking/requestUuid.json":
                need(in, "applicationId", "vendorId");
                String uuid = UUID.randomUUID().toString();
                devices.put(uuid, new ConcurrentHashMap<>(Map.of("applicationId", in.get("applicationId"))));
                return "{\"uuid\":\"" + uuid + "\"}";
            case "/tracking/regIdSync.json":
                return store(in, "registrationId");
            case "/tracking/emailAddressSync.json":
                return store(in, "email");
            case "/tracking/msisdnSync.json":
                return store(in, "msisdn");
            case "/api/contact/updateMonitoredStatus.json":
                return store(in, "monitored");
            case "/tracking/recordLocation.json":
                need(in, "lat", "lng");
                list(in, "locations").add(in.get("lat") + "," + in.get("lng"));
                return "{}";
            case "/tracking/updateUuidMapping.json":
                Map<String, Object> mapping = new LinkedHashMap<>(in);
                mapping.remove("uuid");
                mapping.remove("requestType");
                device(in).put("mapping", mapping);
                return "{}";
            case "/tracking/userProperties.json":
                for (Object property : (List<Object>) need(in, "properties")) {
                    Map<String, Object> p = (Map<String, Object>) property;
                    ((Map<String, Object>) device(in).computeIfAbsent("userProperties", k -> new ConcurrentHashMap<>()))
                            .put((String) p.get("key"), p.get("value"));
                }
                return "{}";
            case "/tracking/batch.json":
                String list = "EVENTS_BATCH".equals(need(in, "requestType")) ? "events"
                        : "CUSTOM_EVENTS_BATCH".equals(in.get("requestType")) ? "customEvents" : null;
                if (list == null) {
                    throw new IllegalArgumentException();
                }
                for (Object event : (List<Object>) need(in, "events")) {
                    list(in, list).add(event);
                    Map<String, Object> e = (Map<String, Object>) event;
                    if (String.valueOf(e.get("eventType")).endsWith("_CALLBACK")) {
                        Map<String, Object> details = (Map<String, Object>) e.get("details");
                        Map<String, Object> record = new LinkedHashMap<>();
                        record.put("pushId", details.get("pushId"));
                        record.put("actionType", details.get("actionType"));
                        record.put("timestamp", e.get("timestamp"));
                        list(in, "pushHistory").add(record);
                    }
                }
                return "{}";
            case "/api/push/history.json":
                Map<String, Object> device = devices.get((String) need(in, "uuid"));
                if (device == null) {
                    return "{\"status\":\"NOT_FOUND\"}";
                }
                return "{\"status\":\"OK\",\"pushHistory\":"
                        + Json.write(device.getOrDefault("pushHistory", new ArrayList<>())) + "}";
            default:
                return null;
        }
    }

    private static String store(Map<String, Object> in, String key) {
        Object value = need(in, key);
        device(in).put(key, value);
        return "{}";
    }

    private static Map<String, Object> device(Map<String, Object> in) {
        return devices.computeIfAbsent((String) need(in, "uuid"), k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> in, String name) {
        return (List<Object>) device(in).computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The value of the first key; every key must have a non-empty value. */
    private static Object need(Map<String, Object> in, String... keys) {
        for (String key : keys) {
            Object value = in.get(key);
            if (value == null || "".equals(value)) {
                throw new IllegalArgumentException(key);
            }
        }
        return in.get(keys[0]);
    }

    private static Map<String, Object> form(String query) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
