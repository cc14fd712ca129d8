package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Stand-in, on this machine, for the backend of com.valsanex: its ad, sign-in and survey server, which the app
 * reaches at eight hosts under .example (app-backend, quizserver, app-server, rewards-server, api, service, gameapp
 * and rating-host). stubs/backend/hosts maps those names to 127.0.0.1, where this listens on port 80; the app's JVM
 * gets it as -Djdk.net.hosts.file=stubs/backend/hosts. The contract it follows is gaps/server.md.
 *
 * Every answer is computed from the requests received and the seed data in stubs/backend/seed.json; the media
 * files the seed names are placeholders served from stubs/backend/files/. The folder is the system property
 * backend.dir, else stubs/backend under the working directory. Only the JDK is used.
 *
 * The request JSON is read from the header "json" (SyncManager.postJson sends it there, with an empty body), else
 * from the body (the JSON helper ClickCounter posts it there). Every request is logged in
 * {@link #received()}. Tests start it in-process with {@link #start()} and clean it with {@link #reset()}.
 * On its own, from the project folder: java stubs/backend/backend/BackendServer.java
 */
public final class BackendServer {

    /** One request as the server got it; json is the parsed request object (empty if there was none). */
    public static final class Received {
        public final String method, host, path, name, raw;
        public final Map<String, Object> json;

        Received(String method, String host, String path, String raw, Map<String, Object> json) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.name = path.substring(path.lastIndexOf('/') + 1);
            this.raw = raw;
            this.json = json;
        }

        /** A top-level value as a string (numbers, arrays and objects as JSON text), or null. */
        public String str(String key) {
            return BackendServer.str(json, key);
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + (raw == null ? "" : " " + raw);
        }
    }

    private static final String[] LOGIN_KEYS = {"c_point", "user_name", "user_contact", "ref_point", "user_id",
            "Gender", "user_email", "city", "Age", "address", "password", "ref_code", "created_on", "cost", "limit"};
    private static BackendServer instance;

    private final Path dir;
    private final String seedText;
    private final HttpServer http;
    private final List<Received> log = new ArrayList<>();
    private final Map<String, Integer> pending = new LinkedHashMap<>();      // contact -> id reserved by the probe
    private final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    private Map<String, Object> data;                                        // live copy of the seed

    private BackendServer(Path dir) throws Exception {
        this.dir = dir;
        seedText = new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8);
        reset();
        // ads_detail can make the json header hundreds of KiB long
        System.setProperty("sun.net.httpserver.maxReqHeaderSize",
                System.getProperty("sun.net.httpserver.maxReqHeaderSize", String.valueOf(4 << 20)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        Thread starter = new Thread(http::start);   // its dispatcher thread inherits daemon: no JVM kept alive
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Starts the server once per JVM on 127.0.0.1:80 and returns the running instance. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer(Paths.get(System.getProperty("backend.dir", "stubs/backend")));
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance;
    }

    /** Stops the server; a later {@link #start()} starts a fresh one from the seed. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in listening on http://127.0.0.1:80/ (stop it with Ctrl-C)");
        Thread.currentThread().join();
    }

    /** Restores the seed state (users, content, records) and clears the log of received requests. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        data = (Map<String, Object>) Json.parse(seedText);
        pending.clear();
        records.clear();
        log.clear();
    }

    /** Every request received since the last reset, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(log);
    }

    /** The requests to one endpoint or file, by last path segment: "getAds.php" or "getAds", "3.mp4". */
    public synchronized List<Received> all(String endpoint) {
        return log.stream().filter(r -> r.name.equals(endpoint) || r.name.equals(endpoint + ".php"))
                .collect(Collectors.toList());
    }

    /** The latest request to one endpoint, or null. */
    public synchronized Received last(String endpoint) {
        List<Received> a = all(endpoint);
        return a.isEmpty() ? null : a.get(a.size() - 1);
    }

    /** Live seed content by key: users, ads, offers, sponsor, follow_us, faq, tog, survey, category, ... */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> content(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    /** Stored users: the login keys (user_id, user_contact, password, ...) and country, imei, latitude,
     *  longitude, ref_by, regId, disabled (set it to true to get the app's "disabled" answer). */
    public synchronized List<Map<String, Object>> users() {
        return content("users");
    }

    /** What the upload endpoints stored: contact, rate, noti_detail, sponsor_views, receive, ad_stats, register. */
    public synchronized List<Map<String, Object>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (!ex.getRequestMethod().equals("POST") && path.startsWith("/files/")) {
                synchronized (this) {
                    log.add(new Received(ex.getRequestMethod(), host, path, null, new LinkedHashMap<>()));
                }
                serveFile(ex, path);
                return;
            }
            String raw = ex.getRequestHeaders().getFirst("json");   // header chars are the bytes: ISO-8859-1
            byte[] body = ex.getRequestBody().readAllBytes();
            if (raw == null || raw.trim().isEmpty()) {
                raw = new String(body, StandardCharsets.UTF_8);
            }
            Map<String, Object> answer;
            synchronized (this) {
                Received r = new Received(ex.getRequestMethod(), host, path, raw, request(raw));
                log.add(r);
                answer = dispatch(host, r.name, r.json);
            }
            send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    Json.write(answer == null ? obj("success", 0) : answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"success\":0}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The request object; an empty one when the text is not a JSON object (the raw text stays in the log). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> request(String raw) {
        try {
            Object v = Json.parse(raw);
            return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    private Map<String, Object> dispatch(String host, String name, Map<String, Object> q) {
        switch (name) {
            case "check_number.php":   // quizserver answers the number probe, app-backend the login
                boolean probe = host.startsWith("quizserver.")
                        || !host.startsWith("app-backend.") && "null".equals(str(q, "password"));
                return probe ? probe(q) : login(q);
            case "sign_up.php":
                return signUp(q);
            case "forget_pass.php":
                return forgetPass(q);
            case "getlimits.php":
                return limits(q);
            case "register.php": {
                records("register").add(q);
                Map<String, Object> u = user("user_id", str(q, "user_id"));
                if (u != null) {
                    u.put("regId", str(q, "regId"));
                }
                return obj("success", 1);
            }
            case "update_user.php": {
                Map<String, Object> u = user("user_id", str(q, "uid"));
                if (u == null) {
                    return obj("success", 2);
                }
                for (String[] f : new String[][]{{"password", "password"}, {"name", "user_name"},
                        {"address", "address"}, {"gender", "Gender"}}) {
                    if (q.containsKey(f[0])) {
                        u.put(f[1], str(q, f[0]));
                    }
                }
                return obj("success", 1);
            }
            case "sendContactMessage.php":
                return q.containsKey("message") && records("contact").add(q) ? obj("success", 1) : obj("success", 0);
            case "insert_rate.php":
                rows(q, "user_rate", "rate");
                return obj("success", 1);
            case "update_noti_detail.php":
                rows(q, "ads_detail", "noti_detail");
                return obj("success", 1);
            case "updateSponsorViews.php":
                rows(q, "sponsor", "sponsor_views");
                return obj("success", 1);   // never a "sponsor" key here: the app would take it as sponsor ads
            case "updateRecieve.php":
                records("receive").add(q);
                return obj("success", 1);
            case "get_followus.php":
                return obj("success", 1, "follow_us", content("follow_us"));
            case "get_faq.php":
                return obj("success", 1, "faq", content("faq"));
            case "get_tog.php":
                return obj("success", 1, "tog", content("tog"));
            case "getSponsorAd.php":   // 1 even when empty: it is what starts the first ads fetch
                return obj("success", 1, "sponsor", content("sponsor"));
            case "getAdsFirst.php":
                return disabled(str(q, "uid")) ? obj("success", 2) : ads(0, false);
            case "getAds.php":
                return getAds(q);
            case "getsurvey.php":
            case "getcategory.php":
            case "getchannel.php":
            case "getprogram.php":
                return survey(name.substring(3, name.length() - 4), str(q, "surveyId"));
            default:
                return null;
        }
    }

    /** Number probe: 1 = known number, 2 = new number with the id reserved for it. */
    private Map<String, Object> probe(Map<String, Object> q) {
        String contact = opt(q, "user_contact");
        return contact.isEmpty() ? obj("success", 3) : user("user_contact", contact) != null ? obj("success", 1)
                : obj("success", 2, "userId", pending.computeIfAbsent(contact, c -> nextId()));
    }

    /** Login: 4 with the user, 5 = wrong password, 3 = unknown number. */
    private Map<String, Object> login(Map<String, Object> q) {
        Map<String, Object> u = user("user_contact", str(q, "user_contact"));
        if (u == null || !String.valueOf(u.get("password")).equals(str(q, "password"))) {
            return obj("success", u == null ? 3 : 5);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : LOGIN_KEYS) {
            out.put(k, u.get(k));
        }
        return obj("success", 4, "response", List.of(out));
    }

    /** 0 when the number or a non-empty e-mail is taken; else stores the user under the probe's id. */
    private Map<String, Object> signUp(Map<String, Object> q) {
        String contact = str(q, "userno"), email = str(q, "email");
        if (contact == null || contact.isEmpty() || user("user_contact", contact) != null
                || email != null && !email.isEmpty() && user("user_email", email) != null) {
            return obj("success", 0);
        }
        Integer reserved = pending.remove(contact);
        int id = reserved != null ? reserved : nextId();
        Map<String, Object> d = defaults();
        Map<String, Object> u = obj("c_point", 0.0, "user_name", opt(q, "name"), "user_contact", contact,
                "ref_point", "0", "user_id", id, "Gender", opt(q, "gender"), "user_email", opt(q, "email"),
                "city", opt(q, "city"), "Age", num(str(q, "uage")).intValue(), "address", opt(q, "address2"),
                "password", opt(q, "password"), "ref_code", "REF" + id,
                "created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "cost", d.get("cost"), "limit", d.get("limit"), "country", opt(q, "country"),
                "imei", opt(q, "IMEI_Number_Holder"), "latitude", opt(q, "latitude"), "longitude", opt(q, "longitude"),
                "ref_by", opt(q, "refBy"), "regId", null, "disabled", false);
        users().add(u);
        return obj("success", 1, "cost", u.get("cost"), "limit", u.get("limit"), "ref_code", u.get("ref_code"),
                "created_on", u.get("created_on"));
    }

    /** The number as stored, or as the unique stored number ending in it (typed without the country code). */
    private Map<String, Object> forgetPass(Map<String, Object> q) {
        String number = opt(q, "number").trim(), tail = number.replaceFirst("^0+", "");
        Map<String, Object> found = user("user_contact", number);
        if (found == null && !tail.isEmpty()) {
            List<Map<String, Object>> ends = users().stream()
                    .filter(u -> String.valueOf(u.get("user_contact")).endsWith(tail)).collect(Collectors.toList());
            found = ends.size() == 1 ? ends.get(0) : null;
        }
        return found != null ? obj("success", 1, "email", found.get("user_email")) : obj("success", 2, "email", "");
    }

    private Map<String, Object> limits(Map<String, Object> q) {
        Map<String, Object> u = user("user_id", str(q, "uid"));
        if (u == null) {
            return obj("success", 0);   // uid "0" or unknown
        }
        long referred = users().stream().filter(o -> u.get("ref_code").equals(o.get("ref_by"))).count();
        return obj("success", 1, "cost", u.get("cost"), "limit", u.get("limit"), "mcount", referred,
                "torefer", defaults().get("torefer"), "requestreward", 0, "rmsg", "");
    }

    /** Records the guess tracks, keeps the user's points, answers the ads above the app's adMaxId and the retired ads. */
    private Map<String, Object> getAds(Map<String, Object> q) {
        int maxId = 0;
        String uid = null;
        for (Map<String, Object> row : rows(q, "ads_detail", null)) {
            maxId = Math.max(maxId, num(str(row, "adMaxId")).intValue());
            uid = uid == null ? str(row, "ads_uid") : uid;
            if (num(str(row, "ads_id")).intValue() != 0) {   // ads_id 0 rows are the app's placeholders
                records("ad_stats").add(row);
            }
            Map<String, Object> u = user("user_id", str(row, "ads_uid"));
            if (u != null && row.containsKey("total_earning")) {   // so a later login restores them
                u.put("c_point", num(str(row, "total_earning")).doubleValue());
                u.put("ref_point", row.containsKey("ref_earning") ? str(row, "ref_earning") : u.get("ref_point"));
            }
        }
        return disabled(uid) ? obj("success", 2) : ads(maxId, true);
    }

    /** success 1, the offers, the "on" ads whose adId is above maxId and, if retired, the ads not "on" (to delete). */
    private Map<String, Object> ads(int maxId, boolean retired) {
        List<Map<String, Object>> out = content("ads").stream()
                .filter(ad -> "on".equals(str(ad, "status")) ? num(str(ad, "adId")).intValue() > maxId : retired)
                .collect(Collectors.toList());
        return obj("success", 1, "offers", content("offers"), "ads", out);
    }

    /** getsurvey, getcategory, getchannel, getprogram: that level of the survey tree under surveyId. */
    private Map<String, Object> survey(String level, String surveyId) {
        String[][] chain = {{"survey", "sid", "sid"}, {"category", "csurvyid", "cid"}, {"channel", "chcatid", "chid"},
                {"program", "pchid", "pid"}};   // level, its parent's key, its own id
        Set<String> parents = Set.of(String.valueOf(surveyId));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (String[] c : chain) {
            hits = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            for (Map<String, Object> item : content(c[0])) {
                if (parents.contains(str(item, c[1]))) {
                    hits.add(item);
                    ids.add(str(item, c[2]));
                }
            }
            if (c[0].equals(level)) {
                break;
            }
            parents = c[0].equals("survey") ? parents : ids;   // categories hang on the surveyId itself
        }
        return hits.isEmpty() ? obj("success", 0) : obj("success", 1, level, hits);
    }

    /** GET /files/...: the placeholder file, with Content-Length. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path files = dir.resolve("files").toAbsolutePath().normalize();
        Path f = files.resolve(path.substring("/files/".length())).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String n = f.getFileName().toString();
        send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, bytes.length == 0 || head ? -1 : bytes.length);   // sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(head ? new byte[0] : bytes);
        }
    }

    // ---- state helpers (called with the lock held)

    @SuppressWarnings("unchecked")
    private Map<String, Object> defaults() {
        return (Map<String, Object>) data.get("defaults");
    }

    private Map<String, Object> user(String key, String value) {
        return users().stream().filter(u -> value != null && value.equals(str(u, key))).findFirst().orElse(null);
    }

    private boolean disabled(String uid) {
        Map<String, Object> u = user("user_id", uid);
        return u != null && Boolean.TRUE.equals(u.get("disabled"));
    }

    private int nextId() {
        int max = users().stream().mapToInt(u -> num(str(u, "user_id")).intValue()).max().orElse(0);
        return Math.max(max, pending.values().stream().mapToInt(i -> i).max().orElse(0)) + 1;
    }

    /** The objects in the array q[key], each recorded under kind unless kind is null. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(Map<String, Object> q, String key, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : q.get(key) instanceof List ? (List<Object>) q.get(key) : List.of()) {
            if (o instanceof Map) {
                out.add((Map<String, Object>) o);
                if (kind != null) {
                    records(kind).add((Map<String, Object>) o);
                }
            }
        }
        return out;
    }

    // ---- value helpers

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? null : v instanceof String ? (String) v : Json.write(v);
    }

    private static String opt(Map<String, Object> m, String key) {
        String v = str(m, key);
        return v == null ? "" : v;
    }

    /** A lenient number: "12", "12.5", " 3 "; 0 when absent or not a number. */
    private static Number num(String s) {
        try {
            String t = String.valueOf(s).trim();
            return t.matches("-?\\d{1,18}") ? (Number) Long.parseLong(t) : (Number) Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** An ordered map from key, value, key, value, ... */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int p;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            if (j.more()) {
                throw j.error("trailing data");
            }
            return v;
        }

        private Object value() {
            if (!more()) {
                throw error("unexpected end");
            }
            char c = s.charAt(p);
            if (c == '{' || c == '[') {
                p++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> a = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                if (!take(close)) {
                    do {
                        if (c == '[') {
                            a.add(value());
                        } else {
                            String k = string();
                            expect(':');
                            m.put(k, value());
                        }
                    } while (take(','));
                    expect(close);
                }
                return c == '{' ? m : a;
            }
            if (c == '"') {
                return string();
            }
            for (String lit : new String[]{"true", "false", "null"}) {
                if (s.startsWith(lit, p)) {
                    p += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) {
                p++;
            }
            String n = s.substring(start, p);
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            if (!more() || s.charAt(p) != '"') {
                throw error("string expected");
            }
            StringBuilder b = new StringBuilder();
            for (p++; p < s.length(); p++) {
                char c = s.charAt(p);
                if (c == '"') {
                    p++;
                    return b.toString();
                } else if (c != '\\') {
                    b.append(c);
                } else if (p + 1 < s.length()) {
                    char e = s.charAt(++p);
                    int i = "btnfr".indexOf(e);
                    if (e == 'u') {
                        b.append((char) Integer.parseInt(s.substring(p + 1, p + 5), 16));
                        p += 4;
                    } else {
                        b.append(i >= 0 ? "\b\t\n\f\r".charAt(i) : e);   // \" \\ \/ stand for themselves
                    }
                }
            }
            throw error("unterminated string");
        }

        /** Skips white space; true if anything is left. */
        private boolean more() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
                p++;
            }
            return p < s.length();
        }

        private boolean take(char c) {
            if (more() && s.charAt(p) == c) {
                p++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw error("'" + c + "' expected");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + p + " in " + s);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map || v instanceof Collection) {
                boolean map = v instanceof Map;
                b.append(map ? '{' : '[');
                String sep = "";
                for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                    b.append(sep);
                    if (map) {
                        quote(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                        b.append(':');
                        o = ((Map.Entry<?, ?>) o).getValue();
                    }
                    write(b, o);
                    sep = ",";
                }
                b.append(map ? '}' : ']');
            } else if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, v.toString());
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                int i = "\"\\\b\t\n\f\r".indexOf(c);
                if (i >= 0) {
                    b.append('\\').append("\"\\btnfr".charAt(i));
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
