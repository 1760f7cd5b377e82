// A stand-in for the SDK's servers (user register, ids, tracking config, log upload, A/B, layers,
// conversion, DL, account trace, install and log report), not the real thing: one small HTTP
// server on 127.0.0.1 for the starts and the tests. It routes by URL path only, so the
// sdk.server.base setting can point every written address at it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltavik.analysis.utils.SignUtils;
import com.zaltavik.analysis.utils.crypto.Encryptor;
import com.zaltavik.analysis.utils.crypto.HashUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import app.login.constants.ParamKeys;

public class StubServer {
    private static final String[] KINDS = {"users", "firebase", "afid", "events", "login", "report",
            "install", "abtest", "layer", "conversion", "dl"};
    /** Reply keys the data handlers read (AnalyticsDataRequester's own literals). */
    private static final String DATA = "data";
    private static final String VAL = "val";
    private static final String AD_LAYER = "AD_USER_LAYER_OUT_V1";
    private static final String CAMPAIGN = "SCTYPE_CAMPAIGN_OUT";
    private static final String DL = "DL_PARAMS";
    /** Path of this stand-in's own: GET it for dump(). */
    public static final String DUMP_PATH = "/__stub/dump";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, List<String>> store = new LinkedHashMap<>();
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Map<String, Map<String, String>> received = new HashMap<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private volatile boolean failing;
    private volatile String config = "{}";

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        for (String k : KINDS) {
            store.put(k, new ArrayList<String>());
        }
    }

    /** Binds 127.0.0.1 on port (0 = any free port) and starts serving. */
    public static StubServer start(int port) throws IOException {
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService ex = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer s = new StubServer(hs, ex);
        hs.createContext("/", s::handle);
        hs.setExecutor(ex);
        hs.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * What the tracking-config endpoint serves: either a whole answer (holding
     * ParamKeys.KEY_CONFIG_DATA), or the switches alone, {"name": {KEY_SWITCH_ENABLED: "0"}} or
     * shortly {"name": "0"} / {"name": false}.
     */
    public void setConfig(String trackingConfigJson) {
        config = trackingConfigJson == null ? "{}" : trackingConfigJson;
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** A fixed 200 answer for the path (instead of its endpoint's work); null removes it. */
    public void setReply(String path, String body) {
        if (body == null) {
            replies.remove(path);
        } else {
            replies.put(path, body);
        }
    }

    /** The params (query, and a form body) of the last request to the path, or null. */
    public synchronized Map<String, String> received(String path) {
        return received.get(path);
    }

    public synchronized List<String> stored(String kind) {
        List<String> l = store.get(kind);
        return l == null ? new ArrayList<String>() : new ArrayList<>(l);
    }

    public synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : store.entrySet()) {
            sb.append(e.getKey()).append(" (").append(e.getValue().size()).append("):\n");
            for (String v : e.getValue()) {
                sb.append("  ").append(v).append('\n');
            }
        }
        return sb.toString();
    }

    private synchronized void put(String kind, String value) {
        store.get(kind).add(value);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] reply;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            // A body sent as Content-Encoding gzip (the log upload) is inflated, as a server would.
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                received.put(path, p);
            }
            if (DUMP_PATH.equals(path)) {
                reply = new String[]{"200", dump()};
            } else if (replies.containsKey(path)) {
                reply = new String[]{"200", replies.get(path)};
            } else if (failing) {
                reply = new String[]{"500", ""};
            } else {
                reply = route(path == null ? "" : path, p, body);
            }
        } catch (Throwable t) {
            reply = new String[]{"500", ""};
        }
        byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(Integer.parseInt(reply[0]), out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    /**
     * Paths as written in ReportUrls, ReportManager, LoginManager and InstallRequest. Addresses that
     * differ only by host share a route: LOG_URL/LOG_TEST_URL (/log), CONF_URL/CONF_URL_BACKUP, the
     * two trace and the two ggdirect addresses. The A/B address has no path ("/"). The two layers
     * share fetchUbtFeatures, conversion and DL share secureFetchFeatures; ubt_keys tells them apart.
     */
    private String[] route(String path, Map<String, String> p, String body) throws Exception {
        switch (path) {
            case "/userRegister":
                return register(p);
            case "/user/firebaseId":
                return attach("firebase", p, "firebaseId");
            case "/user/afId":
                return attach("afid", p, "afid");
            case "/tracking_sdk_conf.lua":
                return config(p);
            case "/log":
                return log(p, body);
            case "/pub/fetchUbtFeatures":
            case "/pub/secureFetchFeatures":
                return features(p, body);
            case "/v1.0/account/trace":
                return login(form(p, body));
            case "/p/ggdirect":
                return report(form(p, body));
            case "/install":
                return install(form(p, body));
            case "/":
            case "":
                return abTest(p);
            default:
                return new String[]{"404", ""};
        }
    }

    /** Device data must arrive encrypted (Encryptor, Base64) and decrypt to JSON; one user id per device. */
    private String[] register(Map<String, String> p) {
        String device = p.get(ParamKeys.KEY_DEVICE_ID);
        if (empty(device) || "__".equals(device)) {
            device = p.get(ParamKeys.KEY_ANDROID_ID);
        }
        String data = null;
        try {
            data = new JSONObject(Encryptor.decrypt(Base64.getDecoder().decode(p.get(ParamKeys.KEY_ENCODED_DATA)))).toString();
        } catch (Throwable ignored) {
        }
        if (empty(device) || data == null) {
            return json(ParamKeys.KEY_SUCCESS, false, ParamKeys.KEY_STATUS_CODE, 400);
        }
        String id;
        synchronized (this) {
            id = deviceUsers.get(device);
            if (id == null) {
                id = String.valueOf(10000001 + deviceUsers.size());
                deviceUsers.put(device, id);
                put("users", id + " device=" + device + " pid=" + p.get(ParamKeys.KEY_PID) + " data=" + data);
            }
        }
        return json(ParamKeys.KEY_SUCCESS, true, ParamKeys.KEY_USER_ID, id, ParamKeys.KEY_STATUS_CODE, 200);
    }

    /** Firebase id / AF id, stored against the user the "token" param names. */
    private String[] attach(String kind, Map<String, String> p, String key) {
        String user = p.get("token");
        String value = p.get(key);
        if (empty(user) || empty(value)) {
            return json(ParamKeys.RESPONSE_CODE_KEY, 400, "message", "token and " + key + " are required");
        }
        put(kind, user + " " + value);
        return json(ParamKeys.RESPONSE_CODE_KEY, 200, "message", "ok");
    }

    private String[] config(Map<String, String> p) throws Exception {
        if (empty(p.get(ParamKeys.PARAM_APP_KEY))) {
            return new String[]{"400", ""};
        }
        JSONObject c = new JSONObject(config);
        if (c.has(ParamKeys.KEY_CONFIG_DATA)) {
            return new String[]{"200", c.toString()};
        }
        JSONObject switches = new JSONObject();
        for (Iterator<String> it = c.keys(); it.hasNext(); ) {
            String name = it.next();
            Object v = c.get(name);
            if (!(v instanceof JSONObject)) {
                String s = String.valueOf(v);
                boolean on = "1".equals(s) || "true".equals(s) || "on".equals(s);
                v = new JSONObject().put(ParamKeys.KEY_SWITCH_ENABLED, on ? "1" : "0");
            }
            switches.put(name, v);
        }
        return json(ParamKeys.KEY_CONFIG_ID, String.valueOf(Math.abs(config.hashCode())),
                ParamKeys.KEY_CONFIG_DATA, switches.toString());
    }

    /** Events come as a JSON array, lines, or EventBuilder records (fields split by \u0001, ending ';'). */
    private String[] log(Map<String, String> p, String body) {
        String user = p.get(ParamKeys.USER_ID);
        List<String> events = new ArrayList<>();
        String t = body.trim();
        try {
            JSONArray a = new JSONArray(t);
            for (int i = 0; i < a.length(); i++) {
                events.add(String.valueOf(a.get(i)));
            }
        } catch (Exception notArray) {
            for (String line : t.split("\n")) {
                for (String e : line.split(";(?=-?\\d+\u0001)")) {
                    e = e.trim();
                    if (e.endsWith(";") && e.indexOf('\u0001') >= 0) {
                        e = e.substring(0, e.length() - 1);
                    }
                    if (!e.isEmpty()) {
                        events.add(e);
                    }
                }
            }
        }
        if (empty(user) || events.isEmpty()) {
            return json("content", "error: " + ParamKeys.USER_ID + " and events are required");
        }
        for (String e : events) {
            put("events", user + " " + e.replace('\u0001', '|'));
        }
        return json("content", "ok", "count", events.size());
    }

    /**
     * Layers (GET, signed; the pay layer names its key in ubt_keys), conversion and DL data (POST
     * body of AF conversion JSON). The answer is {code: 200, data: {KEY: {val: ...}}}.
     */
    private String[] features(Map<String, String> p, String body) throws Exception {
        String user = p.get("token");
        String keys = p.get("ubt_keys");
        if (empty(user)) {
            return json(ParamKeys.RESPONSE_CODE_KEY, 401, "message", "token is required");
        }
        JSONObject data = new JSONObject();
        if (body.trim().isEmpty()) {
            if (!signed(p)) {
                return json(ParamKeys.RESPONSE_CODE_KEY, 403, "message", "bad sign");
            }
            for (String key : (empty(keys) ? AD_LAYER : keys).split(",")) {
                String val = String.valueOf(Math.floorMod((user + key).hashCode(), 5) + 1);
                data.put(key, new JSONObject().put(VAL, val));
                put("layer", user + " " + key + "=" + val);
            }
        } else {
            JSONObject conv;
            try {
                conv = new JSONObject(body.trim());
            } catch (Exception e) {
                return json(ParamKeys.RESPONSE_CODE_KEY, 400, "message", "body is not JSON");
            }
            if (empty(conv.optString("af_status"))) {
                return json(ParamKeys.RESPONSE_CODE_KEY, 400, "message", "af_status is required");
            }
            String key = empty(keys) ? CAMPAIGN : keys;
            boolean dl = DL.equals(key);
            String val = first(conv, dl ? new String[]{"deep_link_value", "af_dp", "campaign", "media_source", "af_status"}
                    : new String[]{"campaign", "media_source", "af_status"});
            data.put(key, new JSONObject().put(VAL, val));
            put(dl ? "dl" : "conversion", user + " " + key + "=" + val + " " + conv);
        }
        return json(ParamKeys.RESPONSE_CODE_KEY, 200, DATA, data);
    }

    /** The sign the layer requests build: upper MD5 of SignUtils.buildQuery(sorted params + secret_key). */
    private boolean signed(Map<String, String> p) {
        String sign = p.get("sign");
        if (empty(sign)) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        Map<String, String> signMap = new LinkedHashMap<>(sorted);
        signMap.put("secret_key", ParamKeys.SECRET_KEY);
        return HashUtils.md5(SignUtils.buildQuery(signMap)).toUpperCase().equals(sign);
    }

    private String[] abTest(Map<String, String> p) throws Exception {
        // Without a user id the device decides the group.
        String uid = empty(p.get("uid")) ? p.get("did") : p.get("uid");
        if (empty(uid)) {
            return json(ParamKeys.RESPONSE_CODE_KEY, 400, "message", "uid or did is required");
        }
        String group = Math.floorMod(uid.hashCode(), 2) == 0 ? "A" : "B";
        put("abtest", uid + " " + group);
        return json(ParamKeys.RESPONSE_CODE_KEY, 200, DATA, new JSONObject().put("ab", group).put("uid", uid));
    }

    private String[] login(Map<String, String> p) {
        String user = p.get(ParamKeys.PARAM_USER_ID);
        String type = p.get(ParamKeys.PARAM_LOGIN_TYPE);
        if (empty(user) || empty(type)) {
            return json(ParamKeys.RESPONSE_CODE_KEY, 400, "message", "user id and login type are required");
        }
        put("login", user + " " + type + " account=" + p.get(ParamKeys.PARAM_ACCOUNT) + " token=" + p.get(ParamKeys.PARAM_TOKEN));
        return json(ParamKeys.RESPONSE_CODE_KEY, 200, "message", ParamKeys.RESPONSE_SUCCESS_MESSAGE);
    }

    private String[] report(Map<String, String> p) {
        String user = p.get(ParamKeys.USER_ID);
        String event = p.get(ParamKeys.EVENT);
        if (empty(user) || empty(event)) {
            return json("message", "error: user id and event are required");
        }
        put("report", user + " " + event + " data=" + p.get(ParamKeys.EVENT_DATA) + " params=" + p.get(ParamKeys.EVENT_PARAMS));
        return json("message", "ok");
    }

    /** InstallRequest reads only the HTTP code: 200 marks the install sent. */
    private String[] install(Map<String, String> p) {
        String user = p.get(ParamKeys.PARAM_USER_ID);
        if (empty(user) || empty(p.get(ParamKeys.PARAM_PDT_ID))) {
            return new String[]{"400", ""};
        }
        put("install", user + " " + new JSONObject(new TreeMap<>(p)));
        return json(ParamKeys.RESPONSE_CODE_KEY, 200, "message", "ok");
    }

    private static String first(JSONObject o, String[] names) {
        for (String n : names) {
            if (!empty(o.optString(n))) {
                return o.optString(n);
            }
        }
        return "";
    }

    private static String[] json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new String[]{"200", o.toString()};
    }

    /** Query params plus a form body (BaseGetTask POST) when the body is one. */
    private static Map<String, String> form(Map<String, String> p, String body) {
        String b = body.trim();
        if (!b.isEmpty() && !b.startsWith("{") && !b.startsWith("[")) {
            p.putAll(parse(b));
        }
        return p;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null) {
            return m;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** --port N (default 0: any free port), --config FILE (tracking config JSON). */
    public static void main(String[] args) throws Exception {
        int port = 0;
        String configFile = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[++i]);
            } else if ("--config".equals(args[i])) {
                configFile = args[++i];
            }
        }
        final StubServer s = start(port);
        if (configFile != null) {
            s.setConfig(new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8));
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.print(s.dump())));
        System.out.println(s.baseUrl());
        System.out.println("stored data: " + s.baseUrl() + DUMP_PATH);
        new CountDownLatch(1).await();
    }
}
