// A replacement for the push platform that the push library (pl.quamerio.push) talks to, for the
// tests and for a local start: it registers devices, takes user updates, push statuses and stored
// events, keeps them in memory and answers from what it received.
// Start: java stubs/server/PushPlatformServer.java 8092  (the port of quamerio_platform_url)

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
                Object parsed = new Json(body).value();
                if (!(parsed instanceof Map)) {
                    throw new IllegalArgumentException("a JSON object is expected");
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> json = (Map<String, Object>) parsed;
                answer = answer(path, json, body);
                code = answer == null ? 404 : 200;
                if (answer == null) {
                    answer = error("unknown path " + path);
                }
            } catch (IllegalArgumentException e) {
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
                return "{\"token\":" + quote(token) + ",\"devices\":" + devices.size() + "}";
            case "/users":
                keep(path, body);
                return "{\"token\":" + quote(token) + ",\"updates\":" + updates.merge(token, 1, Integer::sum) + "}";
            case "/push/status":
                if (!(json.get("status") instanceof Double)) {
                    throw new IllegalArgumentException("status must be a number");
                }
                keep(path, body);
                Object pushId = json.get("pushId");
                return "{\"pushId\":" + (pushId == null ? "null" : quote(pushId.toString()))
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
        return "{\"error\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A small JSON reader: objects as maps, arrays as lists, numbers as doubles. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            Object v = read();
            skip();
            if (i != s.length()) {
                throw new IllegalArgumentException("bad JSON at " + i);
            }
            return v;
        }

        private Object read() {
            skip();
            if (i >= s.length()) {
                throw new IllegalArgumentException("bad JSON: unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) {
                    return map;
                }
                do {
                    skip();
                    Object key = read();
                    if (!(key instanceof String)) {
                        throw new IllegalArgumentException("bad JSON key at " + i);
                    }
                    skip();
                    expect(':');
                    map.put((String) key, read());
                    skip();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(read());
                    skip();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\' && i < s.length()) {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u':
                                if (i + 4 > s.length()) {
                                    throw new IllegalArgumentException("bad JSON escape at " + i);
                                }
                                sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                                i += 4;
                                break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                expect('"');
                return sb.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new IllegalArgumentException("bad JSON: '" + c + "' expected at " + i);
            }
        }
    }
}
