/*
 * Stand-in for the app's backend (the api, chat, h5, pay, push-stat, log and update hosts of
 * HttpManager, the record module's ApiPaths/ApiClient/ChatMsgManager, PlayUrlLoader,
 * GooglePaySecurity's notify and the OSS upload side). It is not the real service: a small
 * HTTP server on 127.0.0.1 whose state lives in memory (see Store), loaded from a seed JSON file.
 * Every reply is the JSON envelope {"code":0,"message":"","data":...} that the app's parsers read.
 *
 * Requests are checked like the real service: "_wsign" must be the stand-in signature of the
 * vendor kit (lowercase hex HMAC-SHA256 with key "dxsafe-standin-key:k2" over the sorted
 * "&name=value" string of all non-empty query and form parameters except _wsign) or the reply is
 * code 6001 (the pay host's "_sign" likewise); "_t" must be within five minutes of server time or the reply is code 6002.
 *
 * Start: java server.StandInServer <port> <seed.json> [host-config file to write]  (port 0: a free one)
 * In tests: StandInServer s = StandInServer.start(0, seedPath); s.writeHostConfig(path); s.store() is
 * the live state; s.stop() ends it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    static final String SIGN_KEY = "dxsafe-standin-key:k2";
    static final int CODE_SIGN_ERROR = 6001;
    static final int CODE_TIME_ERROR = 6002;
    static final long TIME_WINDOW_MS = 5 * 60 * 1000L;

    /** Paths the app sends without _wsign (plain, pay-signed, QoS, update and OSS clients). */
    private static final String[] UNSIGNED = {"api/timestamp/get.htm", "push/", "pull/", "pay/",
            "google-pay/", "update/", "oss/", "h5/", "m/"};

    /** A handler answers with the data of a code-0 envelope, a Raw reply, or throws Reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error reply: the envelope with this code and message. */
    static class Reply extends Exception {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not the JSON envelope (plain text, HTML, XML, bytes). */
    static class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw text(String type, String s) {
            return new Raw(200, type, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: path without the leading slash, merged parameters, body and the user. */
    static class Req {
        String method;
        String path;
        String query;
        final Map<String, String> params = new HashMap<>();
        final TreeMap<String, String> signed = new TreeMap<>();
        byte[] body = new byte[0];
        Map<String, List<String>> headers;
        Store.User user;

        /** A parameter's value; the app sends an absent (null) value as the text "null". */
        String get(String name) {
            String v = params.get(name);
            return v == null || "null".equals(v) ? "" : v;
        }

        long num(String name, long def) {
            try {
                return Long.parseLong(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Store.User me() throws Reply {
            if (user == null) {
                throw new Reply(401, "login expired");
            }
            return user;
        }
    }

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Map.Entry<String, Handler>> prefixRoutes = new ArrayList<>();
    private HttpServer http;
    /** The OSS side (the endPoint of api/upload/key): plain HTTP/1.1 here, as the OSS client reads reply headers by their exact names (Content-Type), which HttpServer rewrites (Content-type). */
    private java.net.ServerSocket oss;
    private java.util.concurrent.ExecutorService executor;
    private int port;
    /** Rejects requests without _wsign on the signed hosts; tests may turn it off. */
    public volatile boolean requireSign = true;
    /** Added to the clock, so a test can put the server's time off the client's. */
    public volatile long clockOffset = 0L;
    /** Where get-push-url sends the anchor's stream (a test points it at its own RTMP server). */
    public volatile String rtmpBase = "rtmp://127.0.0.1/live/";

    StandInServer(Store store) {
        this.store = store;
        new Api(this, store).register();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port, String seedPath) throws IOException {
        StandInServer s = new StandInServer(new Store());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.port = s.http.getAddress().getPort();
        s.store.load(seedPath, s.baseUrl());
        s.http.createContext("/", s::serve);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.start();
        s.oss = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        s.executor.execute(s::serveOss);
        return s;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            try {
                oss.close();
            } catch (IOException e) {
                // already closed
            }
            executor.shutdownNow();
        }
    }

    public int port() {
        return port;
    }

    /** The port of the OSS side. */
    public int ossPort() {
        return oss.getLocalPort();
    }

    public Store store() {
        return store;
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The host-config file content that points every host of the app at this server. */
    public String hostConfig() {
        String h = "127.0.0.1:" + port + "/";
        JsonObject hosts = new JsonObject();
        for (String k : new String[]{"mainPath", "chatPath", "h5Path", "statPath", "commonPath", "payPath",
                "imPath", "imApiPath", "pushPath"}) {
            hosts.addProperty(k, h);
        }
        JsonObject root = new JsonObject();
        root.addProperty("select", "http");
        root.add("http", hosts);
        return root.toString();
    }

    /** Writes hostConfig() to the file KasUtil.loadUrlsFromFile reads (/sdcard/drarero/drarero.kas). */
    public void writeHostConfig(String path) throws IOException {
        java.io.File f = new java.io.File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        java.nio.file.Files.write(f.toPath(), hostConfig().getBytes(StandardCharsets.UTF_8));
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    void onPrefix(String prefix, Handler h) {
        prefixRoutes.add(new java.util.AbstractMap.SimpleEntry<>(prefix, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw raw = answer(read(ex));
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    /** One connection of the OSS side: one request (Content-Length body), one reply, then close. */
    private void serveOss() {
        while (!oss.isClosed()) {
            final java.net.Socket c;
            try {
                c = oss.accept();
            } catch (IOException e) {
                return;
            }
            executor.execute(() -> {
                try (java.net.Socket sock = c) {
                    InputStream in = new java.io.BufferedInputStream(sock.getInputStream());
                    String[] line = readLine(in).split(" ");
                    int length = 0;
                    for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                        if (h.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(h.substring(15).trim());
                        }
                    }
                    Req r = new Req();
                    r.method = line[0];
                    java.net.URI uri = new java.net.URI(line[1]);
                    r.path = URLDecoder.decode(uri.getRawPath().replaceAll("^/+", "").replace("//", "/"), "UTF-8");
                    r.query = uri.getRawQuery();
                    parseForm(r.query, r.params, true);
                    r.body = new byte[length];
                    new java.io.DataInputStream(in).readFully(r.body);
                    Raw raw = answer(r);
                    StringBuilder sb = new StringBuilder("HTTP/1.1 " + raw.status + " OK\r\nContent-Type: " + raw.type
                            + "\r\nContent-Length: " + raw.body.length + "\r\nConnection: close\r\n");
                    for (Map.Entry<String, String> h : raw.headers.entrySet()) {
                        sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                    }
                    OutputStream os = sock.getOutputStream();
                    os.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                    os.write(raw.body);
                    os.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private Raw answer(Req r) {
        Object out;
        try {
            out = dispatch(r);
        } catch (Reply e) {
            out = envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope(500, String.valueOf(e), null);
        }
        return out instanceof Raw ? (Raw) out
                : Raw.text("application/json; charset=utf-8", out.toString());
    }

    private Object dispatch(Req r) throws Exception {
        if (store.upload(r.path) != null) {
            // An upload key at the root: the OSS client addresses the endPoint of api/upload/key as a custom domain.
            r.path = "oss/" + r.path;
        }
        Handler h = routes.get(r.path);
        if (h == null) {
            for (Map.Entry<String, Handler> e : prefixRoutes) {
                if (r.path.startsWith(e.getKey())) {
                    h = e.getValue();
                    break;
                }
            }
        }
        if (h == null) {
            return new Raw(404, "text/plain", ("no such endpoint: " + r.path).getBytes(StandardCharsets.UTF_8));
        }
        checkSign(r);
        checkTime(r);
        Object data;
        synchronized (store) {
            // One request at a time, so a handler sees and leaves the state consistent.
            r.user = store.userByToken(r.get("token"));
            data = h.handle(r);
        }
        if (data instanceof Raw) {
            return data;
        }
        return envelope(0, "", data);
    }

    static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message == null ? "" : message);
        if (data != null) {
            o.add("data", json(data));
        }
        return o;
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        String path = ex.getRequestURI().getRawPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        r.path = URLDecoder.decode(path.replace("//", "/"), "UTF-8");
        r.query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
        }
        r.body = bos.toByteArray();
        // Same order as the app's RequestParams.collect: the first value of each query name, then
        // the form fields, a later one replacing an earlier one.
        Map<String, String> query = new LinkedHashMap<>();
        parseForm(r.query, query, true);
        Map<String, String> form = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), form, false);
        }
        r.params.putAll(query);
        r.params.putAll(form);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().isEmpty() && !e.getValue().isEmpty() && !"_wsign".equals(e.getKey())
                    && !"_sign".equals(e.getKey())) {
                r.signed.put(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into, boolean firstWins) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!firstWins || !into.containsKey(k)) {
                into.put(k, v);
            }
        }
    }

    private void checkSign(Req r) throws Reply {
        if (r.path.startsWith("pay/") || r.path.startsWith("google-pay/")) {
            // The pay client (SignInterceptor): _sign = md5(appKey + "&" + "k1=v1&k2=v2..."), appKey blank.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : r.signed.entrySet()) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
            if (!md5("&" + sb).equalsIgnoreCase(r.get("_sign"))) {
                throw new Reply(CODE_SIGN_ERROR, "signature error");
            }
            return;
        }
        String given = r.params.get("_wsign");
        if (given == null || given.isEmpty()) {
            if (requireSign && !unsigned(r.path)) {
                throw new Reply(CODE_SIGN_ERROR, "signature missing");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : r.signed.entrySet()) {
            sb.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        if (!MessageDigest.isEqual(sign(sb.toString()).getBytes(StandardCharsets.US_ASCII),
                given.toLowerCase().getBytes(StandardCharsets.US_ASCII))) {
            throw new Reply(CODE_SIGN_ERROR, "signature error");
        }
    }

    private static boolean unsigned(String path) {
        for (String p : UNSIGNED) {
            if (p.endsWith("/") ? path.startsWith(p) : path.equals(p)) {
                return true;
            }
        }
        return false;
    }

    private void checkTime(Req r) throws Reply {
        String t = r.params.get("_t");
        if (t == null || t.isEmpty() || unsigned(r.path)) {
            return;
        }
        try {
            if (Math.abs(Long.parseLong(t) - now()) > TIME_WINDOW_MS) {
                throw new Reply(CODE_TIME_ERROR, "time error");
            }
        } catch (NumberFormatException e) {
            throw new Reply(CODE_TIME_ERROR, "time error");
        }
    }

    /** Lowercase hex HMAC-SHA256 with the stand-in key of key name k2. */
    public static String sign(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            return hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static final Gson GSON = new Gson();

    /** Turns a value into JSON: JsonElements as they are, maps/lists/beans through Gson. */
    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object o : (Iterable<?>) v) {
                a.add(json(o));
            }
            return a;
        }
        return GSON.toJsonTree(v);
    }

    /** obj("k1", v1, "k2", v2 ...): a JSON object; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add(String.valueOf(kv[i]), json(kv[i + 1]));
            }
        }
        return o;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        StandInServer s = start(port, seed);
        System.out.println("stand-in server on " + s.baseUrl() + " with seed " + seed);
        if (args.length > 2) {
            s.writeHostConfig(args[2]);
            System.out.println("host config written to " + args[2]);
        }
        System.out.println("host config: " + s.hostConfig());
    }
}
