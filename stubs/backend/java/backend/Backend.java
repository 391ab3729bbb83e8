package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Stand-in for the app's backend server, which cannot be had here: the paths of api/ShopApi.kt,
 * api/StudyApi.kt and api/UserApi.kt, the live-room paths under hwlive/api and the upload signature
 * under file/api. A small HTTP server on this machine that keeps its state in memory, starting from the
 * seed data in stubs/backend/seed.json, and answers in the envelope the app reads: code (200 is success),
 * text and data. Start it with `main [port [seed file]]`; tests start it with {@link #start(int, String)}.
 */
public class Backend {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public static final Logger LOG = Logger.getLogger("backend");
    public static final String SEED = "stubs/backend/seed.json";

    public final JsonObject seed;
    public final Members members;
    public final Shop shop;
    public final Study study;
    public final Live live;
    public final ImRelay relay;
    final FileHost files = new FileHost(this);
    public final Map<String, Member> membersByPhone = new ConcurrentHashMap<>();
    public final Map<String, Member> membersByToken = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();
    private final HttpServer server;

    /** One user account and everything the server keeps for it. */
    public static class Member {
        public final String uid;
        public String phone;
        public String password;
        public String token;
        /** The fields of the app's User bean. */
        public final JsonObject user = new JsonObject();
        /** Per-member state, one entry per kind (coupons, orders, favorites, courses, messages, ...). */
        public final JsonObject store = new JsonObject();

        Member(String uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }
    }

    /** A failed call: answered with this code and text in the envelope. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Call call) throws ApiError, IOException;
    }

    /** What an answer without the envelope returns, as it is. */
    public static final class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** One request: its query, its JSON body and the caller's token. */
    public final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        public final byte[] bytes;
        public final String token;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            bytes = readAll(exchange);
            JsonObject parsed = null;
            if (bytes.length > 0 && bytes[0] == '{') {
                parsed = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            body = parsed != null ? parsed : new JsonObject();
            token = exchange.getRequestHeaders().getFirst("token");
        }

        /** A string from the body, else from the query; null when absent. */
        public String s(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(name);
        }

        public int i(String name, int otherwise) {
            String v = s(name);
            if (v == null || v.isEmpty()) return otherwise;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The logged-in member whose token came with the call. */
        public Member member() throws ApiError {
            Member m = token == null ? null : membersByToken.get(token);
            if (m == null) throw new ApiError(401, "请先登录");
            return m;
        }
    }

    /** The relay on relayPort, 0 for any free one. */
    public Backend(int port, String seedFile, int relayPort) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(seedFile)), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        members = new Members(this);
        shop = new Shop(this);
        study = new Study(this);
        live = new Live(this);
        relay = new ImRelay(this, relayPort);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
    }

    public static Backend start(int port, String seedFile) throws IOException {
        return start(port, seedFile, 0);
    }

    static Backend start(int port, String seedFile, int relayPort) throws IOException {
        Backend backend = new Backend(port, seedFile, relayPort);
        backend.server.start();
        LOG.info("backend stand-in listening on " + backend.baseUrl());
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, args.length > 1 ? args[1] : SEED, port + 1);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        files.stop();
        relay.stop();
    }

    public void get(String path, Handler handler) {
        routes.put("GET " + path, handler);
    }

    public void post(String path, Handler handler) {
        routes.put("POST " + path, handler);
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Handles every path under the prefix, e.g. the files the server serves and receives. */
    public void prefix(String method, String prefix, Handler handler) {
        prefixes.put(method + " " + prefix, handler);
    }

    /** A new account with a fresh uid. */
    public Member newMember(String phone, String password) {
        Member m = new Member(UUID.randomUUID().toString().replace("-", "").substring(0, 12), phone);
        m.password = password;
        m.user.addProperty("uid", m.uid);
        m.user.addProperty("cellphone", phone);
        m.user.addProperty("flowNo", m.uid);
        m.user.addProperty("userName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        m.user.addProperty("userSex", 1);
        membersByPhone.put(phone, m);
        return m;
    }

    /** Starts a session: a new token replaces the member's old one. */
    public String login(Member m) {
        if (m.token != null) membersByToken.remove(m.token);
        m.token = UUID.randomUUID().toString();
        membersByToken.put(m.token, m);
        m.user.addProperty("token", m.token);
        return m.token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            Call call = new Call(exchange);
            Handler handler = routes.get(call.method + " " + call.path);
            for (Map.Entry<String, Handler> p : prefixes.entrySet()) {
                if (handler == null && (call.method + " " + call.path).startsWith(p.getKey())) handler = p.getValue();
            }
            if (handler == null) {
                send(exchange, 404, "application/json; charset=utf-8", GSON.toJson(envelope(404, "not found: " + call.path, null)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object data = handler.handle(call);
            // The app reads a completed action's data as a non-null value.
            if (data == null) data = Boolean.TRUE;
            if (data instanceof Raw && ((Raw) data).body instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) ((Raw) data).body);
                return;
            }
            answer = data instanceof Raw ? ((Raw) data).body : envelope(200, "成功", data);
        } catch (ApiError e) {
            answer = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            LOG.warning("backend stand-in failed: " + e);
            answer = envelope(500, String.valueOf(e.getMessage()), null);
        }
        String json = answer instanceof String ? (String) answer : GSON.toJson(answer);
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(int code, String text, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("text", text);
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return o;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }
}
