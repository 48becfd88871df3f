// Stands in for the app's REST back end (the routes of com.common.app.api.ApiService, answered in
// the {"msg","status","data"} envelope with AES-encrypted data, status 200 = success), for the
// Aliyun OSS object store (path style: PUT/GET /<bucket>/<object>), for the WeChat OAuth token
// call and for the H5 pages, all on one local port. State lives in memory (Store); the tag and
// label lists come from labels.json beside this class. The login token comes in header "token".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Store.ApiError;
import stubserver.Store.Item;
import stubserver.Store.User;

public final class BackendServer {
    public static final String TOKEN_HEADER = "token";
    public static final int OK = 200;
    static final String AES_KEY = "AES_KEY_PLACEHOLDER_0123456789AB";
    private static final Gson GSON = new Gson();
    private static volatile BackendServer current;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private interface Route {
        Object answer(Req r);
    }

    /** One API request: query, decrypted body and the caller (null when logged out). */
    private static final class Req {
        Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        String token;
        User user;

        User me() {
            if (user == null) throw new ApiError(401, "not logged in");
            return user;
        }

        String q(String k) {
            String v = q.get(k);
            if (v == null) throw Store.bad("missing " + k);
            return v;
        }

        double d(String k) {
            try {
                return Double.parseDouble(q(k));
            } catch (NumberFormatException e) {
                throw Store.bad("bad " + k);
            }
        }
    }

    private BackendServer(int port) throws IOException {
        JsonObject labels;
        try (InputStream in = BackendServer.class.getResourceAsStream("labels.json")) {
            labels = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        store = new Store(labels);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        routes();
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        current = s;
        return s;
    }

    public static BackendServer current() {
        return current;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("back-end stand-in on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- test hooks and the IM stand-in's questions

    /** Whether an IM ("rong") token issued at login or by PATCH rong is still the user's current one. */
    public static boolean isImTokenValid(String imToken) {
        return userIdOfImToken(imToken) != null;
    }

    public static String userIdOfImToken(String imToken) {
        BackendServer s = current;
        if (s == null || imToken == null) return null;
        synchronized (s.store) {
            return s.store.imTokens.get(imToken);
        }
    }

    /** Approves the merchant base the user applied for (state "0" -> "1"); false if there is none. */
    public boolean approveMerchant(String userNo) {
        synchronized (store) {
            Item b = store.base(userNo);
            if (b == null) return false;
            b.state = "1";
            return true;
        }
    }

    /** Publishes a version for GET version; the apk bytes are served at the answered url. */
    public void publishVersion(int versionCode, String versionName, int updateType, String describe, byte[] apk) {
        String path = "oss/apk/app-" + versionCode + ".apk";
        objects.put(path, apk);
        synchronized (store) {
            store.version = Store.obj("updateType", updateType, "describe", describe, "url", baseUrl() + path,
                    "versionCode", versionCode, "versionName", versionName);
        }
    }

    /** A one-click login token (login type 1, as the number-auth SDK hands out) for this phone. */
    public String issueNumberAuthToken(String phone) {
        synchronized (store) {
            String t = "na_" + Store.hex(12);
            store.numberAuth.put(t, phone);
            return t;
        }
    }

    // ---- crypto, as the app's AesUtil

    private static Cipher cipher(int mode) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02X", b));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(hex.substring(0, 16).getBytes(StandardCharsets.US_ASCII)));
        return c;
    }

    /** Base64 like android.util.Base64.DEFAULT: a '\n' every 76 characters and at the end. */
    public static String encrypt(String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(out) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data) {
        try {
            byte[] in = Base64.getDecoder().decode(data.replaceAll("\\s", ""));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw Store.bad("cannot decrypt request data");
        }
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] in = ex.getRequestBody().readAllBytes();
            Route route = routes.get(method + " " + path);
            String html = method.equals("GET") ? page(path) : null;
            if (route != null) {
                api(ex, route, in);
            } else if (method.equals("GET") && path.equals("sns/oauth2/access_token")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(weChat(query(ex))).getBytes(StandardCharsets.UTF_8));
            } else if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT") && !path.isEmpty()) {
                objects.put(path, in);
                ex.sendResponseHeaders(200, -1);
            } else if (method.equals("GET") && objects.containsKey(path)) {
                send(ex, 200, contentType(path), objects.get(path));
            } else {
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "not found", null).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void api(HttpExchange ex, Route route, byte[] in) throws IOException {
        String answer;
        try {
            Req r = new Req();
            r.q = query(ex);
            r.token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            String text = new String(in, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement data = JsonParser.parseString(text).getAsJsonObject().get("data");
                if (data != null && !data.isJsonNull()) r.body = JsonParser.parseString(decrypt(data.getAsString())).getAsJsonObject();
            }
            Object payload;
            synchronized (store) {
                r.user = store.userOfToken(r.token);
                if (r.user != null) r.user.active = Store.now();
                payload = route.answer(r);
            }
            answer = envelope(OK, "ok", payload);
        } catch (ApiError e) {
            answer = envelope(e.status, e.getMessage(), null);
        } catch (RuntimeException e) {
            answer = envelope(400, "bad request: " + e.getMessage(), null);
        }
        send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String envelope(int status, String msg, Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.addProperty("status", status);
        o.addProperty("data", payload == null ? "" : encrypt(GSON.toJson(payload)));
        return GSON.toJson(o);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String hexMd5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- raw answers: WeChat OAuth and the H5 pages

    private JsonObject weChat(Map<String, String> q) {
        String code = q.get("code");
        if (Store.empty(code) || Store.empty(q.get("appid"))) return Store.obj("errcode", 40029, "errmsg", "invalid code");
        String openid = "o" + hexMd5(code.getBytes(StandardCharsets.UTF_8)).substring(0, 20).toLowerCase();
        String token = "wx_" + Store.hex(16);
        synchronized (store) {
            store.wxTokens.put(token, openid);
        }
        return Store.obj("access_token", token, "expires_in", "7200", "refresh_token", "wr_" + Store.hex(16),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", "u" + openid.substring(1));
    }

    private static String page(String path) {
        switch (path) {
            case "member_protocol": return html("用户协议", "使用本应用即表示你同意遵守社区规范，文明发帖，不发布违法内容。");
            case "privacy_policy": return html("隐私政策", "我们仅收集提供服务所需的信息，例如手机号和位置，不会向第三方出售。");
            case "aboutus": return html("关于我们", "一个分享钓点、渔获和路亚技巧的钓友社区。");
            case "business": return html("商家入驻", "提交钓场名称、介绍、地址和图片，审核通过后即可发布活动。");
            default: return null;
        }
    }

    private static String html(String title, String text) {
        String esc = text.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title.replace("<", "&lt;")
                + "</title></head><body><h1>" + title.replace("<", "&lt;") + "</h1><p>" + esc + "</p></body></html>";
    }

    // ---- API routes (paths as in ApiService)

    private void on(String method, String path, Route r) {
        routes.put(method + " " + path, r);
    }

    private String other(Req r) {
        String no = r.q.get("user_no");
        return Store.empty(no) ? r.me().no : no;
    }

    private void routes() {
        Store s = store;
        on("GET", "sms/code", r -> s.smsCode(r.q.get("phone")));
        on("POST", "login", r -> s.login(r.body));
        on("POST", "sms/valid", r -> {
            String phone = Store.str(r.body, "phone");
            if (r.user != null && r.user.phone != null && !r.user.phone.equals(phone)) throw Store.bad("not your phone number");
            s.useSms(phone, Store.str(r.body, "code"));
            return null;
        });
        on("PATCH", "me", r -> {
            s.editMe(r.me(), r.body);
            return s.login(r.user, r.token);
        });
        on("PATCH", "me/location", r -> {
            r.me().lat = Store.dbl(r.body, "lat");
            r.user.lng = Store.dbl(r.body, "lng");
            return null;
        });
        on("PATCH", "me/bind", r -> {
            s.bindPhone(r.me(), Store.str(r.body, "phone"), Store.str(r.body, "code"));
            return null;
        });
        on("PATCH", "rong", r -> {
            s.newRong(r.me());
            return s.login(r.user, r.token);
        });
        on("DELETE", "logout", r -> {
            if (r.token != null) s.tokens.remove(r.token);
            return null;
        });
        on("GET", "version", r -> s.version);
        on("GET", "lure/tags", r -> Store.all(list(s.labels.getAsJsonArray("tags")), e -> e));
        on("GET", "label", r -> {
            if (!r.q("type").matches("\\d+") || !s.labels.has(r.q("type"))) throw Store.bad("unknown label type");
            return Store.all(list(s.labels.getAsJsonArray(r.q("type"))), e -> e);
        });

        // posts, spots, bases, activities
        on("POST", "post", r -> {
            s.add(r.me(), Store.POST, r.body);
            return null;
        });
        on("POST", "point", r -> s.post(s.add(r.me(), Store.POINT, r.body), r.user));
        on("PATCH", "user/update-point", r -> {
            Item i = s.mine(r.me(), Store.str(r.body, "id"), Store.POINT);
            if (Store.empty(Store.str(r.body, "content"))) throw Store.bad("content is empty");
            i.content = Store.str(r.body, "content");
            return s.post(i, r.user);
        });
        on("DELETE", "user/destroy-post", r -> {
            Item i = s.items.get(r.q("id"));
            s.mine(r.me(), r.q("id"), i != null && Store.ACTIVITY.equals(i.kind) ? Store.ACTIVITY : Store.POST).deleted = true;
            return null;
        });
        on("DELETE", "user/destroy-point", r -> {
            s.mine(r.me(), r.q("id"), Store.POINT).deleted = true;
            return null;
        });
        on("POST", "merchant", r -> {
            Item b = s.base(r.me().no);
            if (b != null) throw Store.bad("0".equals(b.state) ? "application under review" : "already a merchant");
            b = new Item();
            b.kind = Store.BASE;
            b.owner = r.user.no;
            b.state = "0";
            s.setBase(b, r.body);
            b.id = s.nextId();
            s.items.put(b.id, b);
            return null;
        });
        on("POST", "merchant/update", r -> {
            Item b = s.base(r.me().no);
            if (b == null) throw new ApiError(404, "no merchant base");
            s.setBase(b, r.body);
            return null;
        });
        on("POST", "merchant/activity", r -> {
            Item b = s.base(r.me().no);
            if (b == null || !"1".equals(b.state)) throw new ApiError(403, "merchant not approved");
            Item a = s.add(r.user, Store.ACTIVITY, r.body);
            a.lat = b.lat;
            a.lng = b.lng;
            a.address = b.address;
            a.name = b.name;
            return null;
        });
        on("GET", "lure/flows", r -> Store.page(s.flows(r.user, r.q.get("tag")), r.q, i -> s.post(i, r.user)));
        on("GET", "lure/detail", r -> {
            Item i = s.target(r.user, Integer.parseInt(r.q("type")), r.q("id"));
            i.visits++;
            if (r.user != null) {
                i.visitors.remove(r.user.no);
                i.visitors.add(r.user.no);
            }
            return s.post(i, r.user);
        });
        on("GET", "lure/points", r -> {
            double lat = r.d("lat"), lng = r.d("lng"), range = r.q.containsKey("range") ? r.d("range") : 0;
            double max = range > 0 ? range : 5000;
            List<Item> l = s.near(s.find(r.user, false, i -> (Store.POINT.equals(i.kind) || Store.BASE.equals(i.kind))
                    && Store.distance(lat, lng, i.lat, i.lng) <= max), lat, lng);
            return Store.all(l, i -> s.post(i, r.user));
        });
        on("GET", "lure/fish", r -> Store.page(s.near(s.find(r.user, true, i -> Store.POST.equals(i.kind) && i.isHit == 1),
                r.d("lat"), r.d("lng")), r.q, i -> s.post(i, r.user)));
        on("GET", "lure/activities", r -> Store.page(s.near(s.find(r.user, true, i -> Store.ACTIVITY.equals(i.kind)),
                r.d("lat"), r.d("lng")), r.q, i -> s.post(i, r.user)));
        on("GET", "lure/fishers", r -> {
            double lat = r.d("lat"), lng = r.d("lng");
            List<User> l = s.users.values().stream().filter(u -> u.lat != null && u != r.user && !s.blockedEitherWay(r.user, u.no))
                    .sorted((a, b) -> Double.compare(Store.distance(lat, lng, a.lat, a.lng), Store.distance(lat, lng, b.lat, b.lng)))
                    .collect(Collectors.toList());
            return Store.page(l, r.q, u -> s.userData(u, r.user));
        });
        on("POST", "lure/fork", r -> {
            s.target(r.me(), Store.num(r.body, "type"), Store.str(r.body, "id")).hiddenFor.add(r.user.no);
            return null;
        });
        on("GET", "user/posts", r -> userItems(r, i -> Store.POST.equals(i.kind) && i.isHit == 0));
        on("GET", "user/hits", r -> userItems(r, i -> Store.POST.equals(i.kind) && i.isHit == 1));
        on("GET", "user/points", r -> userItems(r, i -> Store.POINT.equals(i.kind)));
        on("GET", "user/activities", r -> userItems(r, i -> Store.ACTIVITY.equals(i.kind)));

        // comments, likes, shares, reports
        on("POST", "comment", r -> s.addComment(r.me(), r.body));
        on("GET", "commit", r -> Store.page(s.commentList(r.user, Integer.parseInt(r.q.getOrDefault("type", "1")),
                r.q.get("id"), r.q.get("commit_id")), r.q, c -> s.comment(c, r.user)));
        on("POST", "star", r -> s.star(r.me(), r.body));
        on("GET", "star", r -> Store.page(s.eventsFor(r.me(), 1), r.q, e -> s.like(e, r.user)));
        on("GET", "messages", r -> Store.page(s.eventsFor(r.me(), Integer.parseInt(r.q("filter"))), r.q, e -> s.message(e, r.user)));
        on("POST", "share", r -> {
            Item i = s.target(r.user, Store.num(r.body, "type"), Store.str(r.body, "id"));
            i.shares++;
            return Store.obj("url", baseUrl() + "share?type=" + Store.targetType(i) + "&id=" + i.id);
        });
        on("POST", "report", r -> {
            int type = Store.num(r.body, "type");
            if (type == 0) s.user(Store.str(r.body, "id"));
            else s.target(r.me(), type, Store.str(r.body, "id"));
            JsonObject rep = r.body.deepCopy();
            rep.addProperty("reporter", r.me().no);
            s.reports.add(rep);
            return null;
        });
        on("POST", "feedback", r -> {
            if (Store.empty(Store.str(r.body, "content"))) throw Store.bad("content is empty");
            s.feedback.add(Store.obj("user_no", r.me().no, "content", Store.str(r.body, "content")));
            return null;
        });

        // people
        on("GET", "user/simple", r -> s.userData(s.user(other(r)), r.user));
        on("GET", "user/detail", r -> s.lureUser(s.user(other(r)), r.user));
        on("POST", "follows", r -> {
            User u = s.user(Store.str(r.body, "user_no"));
            if (u == r.me()) throw Store.bad("cannot follow yourself");
            Set<String> f = s.follows(r.user.no);
            if (!f.remove(u.no)) f.add(u.no);
            return s.lureUser(u, r.user);
        });
        on("GET", "follows", r -> Store.page(s.listed(s.follows(r.me().no)), r.q, u -> s.lureUser(u, r.user)));
        on("GET", "follow/all", r -> Store.all(s.listed(s.follows(r.me().no)), u -> s.lureUser(u, r.user)));
        on("GET", "follow/letters", r -> {
            Map<String, List<User>> groups = new java.util.TreeMap<>((a, b) -> a.equals("#") ? 1 : b.equals("#") ? -1 : a.compareTo(b));
            for (User u : s.listed(s.follows(r.me().no))) {
                String n = u.username == null ? "" : u.username.trim().toUpperCase();
                String key = !n.isEmpty() && n.charAt(0) >= 'A' && n.charAt(0) <= 'Z' ? n.substring(0, 1) : "#";
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(u);
            }
            List<JsonObject> rows = new ArrayList<>();
            groups.forEach((k, us) -> rows.add(Store.obj("key", k, "rows", Store.all(us, u -> s.lureUser(u, r.user)).get("rows"))));
            return Store.all(rows, o -> o);
        });
        on("GET", "flowers", r -> Store.page(s.fans(r.me().no), r.q, u -> s.userData(u, r.user)));
        on("POST", "blocks", r -> {
            User u = s.user(Store.str(r.body, "user_no"));
            if (u == r.me()) throw Store.bad("cannot block yourself");
            Set<String> b = s.blocks(r.user.no);
            boolean on = b.add(u.no);
            if (!on) b.remove(u.no);
            return Store.obj("blocked", on ? 1 : 0);
        });
        on("GET", "blocks", r -> Store.page(s.listed(s.blocks(r.me().no)), r.q, u -> s.userData(u, r.user)));

        // short video upload: an OSS address on this server
        on("POST", "vod/create-upload-video", r -> {
            r.me();
            String name = Store.str(r.body, "filename");
            String file = "video/" + Store.hex(8) + "/" + (Store.empty(name) ? "video.mp4" : name.replaceAll(".*[/\\\\]", ""));
            String address = Store.obj("Endpoint", baseUrl().replaceAll("/$", ""), "Bucket", "oss", "FileName", file).toString();
            String auth = Store.obj("AccessKeyId", "STS." + Store.hex(8), "AccessKeySecret", Store.hex(16),
                    "SecurityToken", Store.hex(24), "Expiration", "3600").toString();
            Base64.Encoder b64 = Base64.getEncoder();
            return Store.obj("UploadAddress", b64.encodeToString(address.getBytes(StandardCharsets.UTF_8)),
                    "UploadAuth", b64.encodeToString(auth.getBytes(StandardCharsets.UTF_8)),
                    "VideoId", Store.hex(16), "RequestId", java.util.UUID.randomUUID().toString().toUpperCase());
        });
    }

    private JsonObject userItems(Req r, java.util.function.Predicate<Item> p) {
        User u = store.user(other(r));
        return Store.page(store.find(r.user, false, i -> u.no.equals(i.owner) && p.test(i)), r.q, i -> store.post(i, r.user));
    }

    private static List<JsonElement> list(com.google.gson.JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        return l;
    }
}
