// Stand-in for the app's backend (used by tests and the start command): a small working HTTP server
// on 127.0.0.1 that keeps its state in memory, seeded from stubs/server/seed.json. This file holds
// the core: start/stop, routing, request parsing (JSON and multipart), session check and envelope.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Every app path is below this prefix (Retrofit base URL and the captcha host). */
    static final String PREFIX = "/api/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final State state;
    private final HttpServer server;
    private final ExecutorService executor;
    /** "METHOD path-pattern" → handler, tried in registration order; pattern segments like {id} capture. */
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** Thrown by handlers for an application error: answered HTTP 200 with this code in the envelope. */
    public static class ApiException extends RuntimeException {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Part {
        public String name, filename, contentType;
        public byte[] bytes;
    }

    public static class Req {
        public StubServer server;
        public State state;
        public String method, path;
        public Headers headers;
        public final Map<String, String> params = new HashMap<>();
        /** JSON object body, or null (multipart or empty body). */
        public JsonObject body;
        /** Multipart parts by name (empty for JSON bodies). */
        public final Map<String, Part> parts = new HashMap<>();
        /** Set by the core when the request carries a valid session_id. */
        public State.Session session;

        public String param(String name) {
            return params.get(name);
        }

        /** A string value from the JSON body or a multipart text part; null when absent. */
        public String str(String key) {
            if (body != null) {
                JsonElement e = body.get(key);
                return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            Part p = parts.get(key);
            return p == null ? null : new String(p.bytes, StandardCharsets.UTF_8);
        }

        /** Like str, but a missing or empty value is an error (code 4000). */
        public String need(String key) {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) throw new ApiException(4000, "Parameter " + key + " wajib diisi");
            return v;
        }

        /** The agent of the request's session; no valid session_id gives code 2006. */
        public State.Agent agent() {
            State.Agent a = session == null ? null : state.agents.get(session.userId);
            if (a == null) throw new ApiException(2006, "Sesi Anda telah berakhir, silakan login kembali");
            return a;
        }
    }

    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] bytes;

        public static Reply ok(Object results) {
            return ok("Sukses", results);
        }

        public static Reply ok(String message, Object results) {
            return envelope(0, "", message, results);
        }

        public static Reply error(int code, String message) {
            return envelope(code, message, message, null);
        }

        /** {"error":{"code":..,"error_message":..},"message":..,"results":..}; results omitted when null. */
        public static Reply envelope(int code, String errorMessage, String message, Object results) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("error_message", errorMessage);
            JsonObject o = new JsonObject();
            o.add("error", error);
            o.addProperty("message", message);
            if (results != null) o.add("results", GSON.toJsonTree(results));
            Reply r = new Reply();
            r.bytes = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply raw(String contentType, byte[] bytes) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.bytes = bytes;
            return r;
        }

        public Reply status(int status) {
            this.status = status;
            return this;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private StubServer(String seedPath, int port) throws IOException {
        state = new State(seedPath);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        AuthApi.register(this);
        ServiceApi.register(this);
        ProfileApi.register(this);
        RegistrationApi.register(this);
        GeonameApi.register(this);
        TrxApi.register(this);
        HistoryApi.register(this);
        ReportApi.register(this);
        GiroApi.register(this);
        CourierApi.register(this);
    }

    public static StubServer start(String seedPath) throws IOException {
        return start(seedPath, 0);
    }

    public static StubServer start(String seedPath, int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(seedPath, port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 1 ? args[1] : "stubs/server/seed.json",
                args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.apiBaseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiBaseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public String captchaBaseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX + "v2";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String captcha() {
        synchronized (state) {
            return state.captcha;
        }
    }

    public String smsToken(String username) {
        synchronized (state) {
            State.Agent a = state.agentByUsername(username);
            return a == null ? null : a.smsToken;
        }
    }

    /** Registers a route, e.g. route("POST v2/agent/auth/login", AuthApi::login); paths are relative to /api/. */
    public void route(String methodAndPattern, Handler handler) {
        routes.put(methodAndPattern, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(5000, "Kesalahan server: " + e).status(500);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) h.set(e.getKey(), e.getValue());
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Req req = new Req();
        req.server = this;
        req.state = state;
        req.method = ex.getRequestMethod();
        req.headers = ex.getRequestHeaders();
        String rawPath = ex.getRequestURI().getRawPath();
        Handler handler = null;
        if (rawPath.startsWith(PREFIX)) {
            req.path = rawPath.substring(PREFIX.length());
            handler = match(req);
        }
        if (handler == null) return Reply.error(4004, "Tidak ditemukan: " + req.method + " " + rawPath).status(404);

        byte[] raw = readAll(ex.getRequestBody());
        String contentType = req.headers.getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!m.find()) return Reply.error(4000, "Boundary multipart tidak ada");
            parseMultipart(raw, m.group(1), req.parts);
        } else if (raw.length > 0) {
            try {
                req.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return Reply.error(4000, "Body JSON tidak valid");
            }
        }
        synchronized (state) {
            try {
                String sessionId = req.str("session_id");
                if (sessionId != null) {
                    req.session = state.sessions.get(sessionId);
                    if (req.session == null) throw new ApiException(2006, "Sesi Anda telah berakhir, silakan login kembali");
                }
                return handler.handle(req);
            } catch (ApiException e) {
                return Reply.error(e.code, e.getMessage());
            }
        }
    }

    private Handler match(Req req) {
        String[] path = req.path.split("/", -1);
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] mp = route.getKey().split(" ", 2);
            if (!mp[0].equals(req.method)) continue;
            String[] pattern = mp[1].split("/", -1);
            if (pattern.length != path.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < pattern.length && ok; i++) {
                String seg = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
                if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), seg);
                } else {
                    ok = pattern[i].equals(seg);
                }
            }
            if (ok) {
                req.params.putAll(params);
                return route.getValue();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static void parseMultipart(byte[] body, String boundary, Map<String, Part> parts) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headerStart = pos + 2; // skip CRLF after the delimiter
            int headerEnd = indexOf(body, blank, headerStart);
            if (headerEnd < 0) return;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) return;
            Part p = new Part();
            for (String line : new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    String value = line.substring(line.indexOf(':') + 1).trim();
                    Matcher m = NAME.matcher(value);
                    if (m.find()) p.name = m.group(1);
                    m = FILENAME.matcher(value);
                    if (m.find()) p.filename = m.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            p.bytes = Arrays.copyOfRange(body, headerEnd + 4, next);
            if (p.name != null) parts.put(p.name, p);
            pos = next + delim.length;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
