// Stands in for the state of the app's REST back end (see BackendServer): kept in memory, with the
// operations on it: users and sessions, SMS codes, posts, fishing spots, merchant bases and
// activities, comments, likes, follows, blocks, reports and the like/comment events behind the
// message lists. Every answer is built from this state with the JSON keys of the app's response
// classes. Callers hold the lock (BackendServer synchronizes on it).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final String POST = "post", POINT = "point", BASE = "base", ACTIVITY = "activity";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    private static final SecureRandom RND = new SecureRandom();

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static final class User {
        String no, phone, openKey, username, avatar, gender, intro, rong;
        Double lat, lng;
        long created = now(), active = created;
    }

    /** A post, a spot (point), a merchant base or a merchant activity; kind tells which. */
    static final class Item {
        String id, kind, owner, content, name, description, address, direction, pri = "0", tag, state;
        int mediaType = 1, isHit, visits, shares;
        double lat, lng;
        List<String> media = List.of();
        long created = now();
        boolean deleted;
        final Set<String> stars = new LinkedHashSet<>(), visitors = new LinkedHashSet<>(), hiddenFor = new HashSet<>();
    }

    static final class Cmt {
        String id, owner, itemId, rootId, atId, content;
        List<String> media;
        long created = now();
        final Set<String> stars = new LinkedHashSet<>();
    }

    /** type 1 = like, 2 = comment; to = the user told about it. */
    static final class Event {
        int type;
        String actor, to, itemId, commentId, text;
        long created = now();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), imTokens = new HashMap<>(), wxTokens = new HashMap<>(),
            numberAuth = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>(); // phone -> {code, expiry millis}
    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<String, Cmt> comments = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, Set<String>> follows = new HashMap<>(), blocks = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>(), feedback = new ArrayList<>();
    final JsonObject labels;
    JsonObject version = obj("updateType", 0, "versionCode", 0, "versionName", "", "describe", "");
    private int seq = 10000;

    Store(JsonObject labels) {
        this.labels = labels;
    }

    // ---- small helpers

    static long now() {
        return System.currentTimeMillis();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static ApiError bad(String msg) {
        return new ApiError(400, msg);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        String s = str(o, k);
        return empty(s) ? 0 : (int) Double.parseDouble(s);
    }

    static double dbl(JsonObject o, String k) {
        String s = str(o, k);
        return empty(s) ? 0 : Double.parseDouble(s);
    }

    static List<String> csv(String s) {
        List<String> l = new ArrayList<>();
        if (s != null) for (String p : s.split(",")) if (!p.trim().isEmpty()) l.add(p.trim());
        return l;
    }

    /** Builds a JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    static String time(long t) {
        return TIME.format(Instant.ofEpochMilli(t));
    }

    static String ago(long t) {
        long m = (now() - t) / 60000;
        if (m < 1) return "刚刚";
        if (m < 60) return m + "分钟前";
        if (m < 24 * 60) return m / 60 + "小时前";
        if (m < 30 * 24 * 60) return m / (24 * 60) + "天前";
        return time(t).substring(0, 10);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    static <T> JsonObject page(List<T> all, Map<String, String> q, java.util.function.Function<T, JsonElement> view) {
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && i < offset + limit; i++) rows.add(view.apply(all.get(i)));
        return obj("rows", rows, "total", all.size());
    }

    static <T> JsonObject all(List<T> all, java.util.function.Function<T, JsonElement> view) {
        return page(all, Map.of("limit", String.valueOf(all.size())), view);
    }

    // ---- users and sessions

    User userOfToken(String token) {
        String no = empty(token) ? null : tokens.get(token);
        return no == null ? null : users.get(no);
    }

    User user(String no) {
        User u = no == null ? null : users.get(no);
        if (u == null) throw new ApiError(404, "user not found");
        return u;
    }

    private User create(String phone, String openKey) {
        User u = new User();
        u.no = nextId();
        u.phone = phone;
        u.openKey = openKey;
        users.put(u.no, u);
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return create(phone, null);
    }

    private User byOpenKey(String key) {
        for (User u : users.values()) if (key.equals(u.openKey)) return u;
        return create(null, key);
    }

    String newRong(User u) {
        if (u.rong != null) imTokens.remove(u.rong);
        u.rong = "im_" + hex(16);
        imTokens.put(u.rong, u.no);
        return u.rong;
    }

    Set<String> follows(String no) {
        return follows.computeIfAbsent(no, k -> new LinkedHashSet<>());
    }

    Set<String> blocks(String no) {
        return blocks.computeIfAbsent(no, k -> new LinkedHashSet<>());
    }

    boolean blockedEitherWay(User me, String other) {
        return me != null && (blocks(me.no).contains(other) || blocks(other).contains(me.no));
    }

    List<User> fans(String no) {
        List<User> l = users.values().stream().filter(u -> follows(u.no).contains(no)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    List<User> listed(Set<String> nos) {
        List<User> l = nos.stream().map(users::get).filter(Objects::nonNull).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    Item base(String owner) {
        for (Item i : items.values()) if (BASE.equals(i.kind) && owner.equals(i.owner) && !i.deleted) return i;
        return null;
    }

    // ---- SMS codes

    JsonObject smsCode(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) throw bad("invalid phone number");
        String code = String.format("%04d", RND.nextInt(10_000));
        sms.put(phone, new String[]{code, String.valueOf(now() + 5 * 60_000)});
        return obj("code", code);
    }

    void useSms(String phone, String code) {
        String[] c = phone == null ? null : sms.get(phone);
        if (c == null || Long.parseLong(c[1]) < now() || !c[0].equals(code)) throw bad("wrong or expired code");
        sms.remove(phone);
    }

    // ---- login and profile

    JsonObject login(JsonObject b) {
        String openid = str(b, "openid"), token = str(b, "access_token");
        User u;
        switch (num(b, "type")) {
            case 1: {
                String phone = token == null ? null : numberAuth.remove(token);
                if (phone == null) throw new ApiError(401, "invalid access_token");
                u = byPhone(phone);
                break;
            }
            case 2:
                if (openid == null || !openid.equals(wxTokens.get(token))) throw new ApiError(401, "invalid WeChat token");
                u = byOpenKey("wx:" + openid);
                break;
            case 3:
                useSms(str(b, "phone"), str(b, "code"));
                u = byPhone(str(b, "phone"));
                break;
            case 4:
                if (empty(openid) || empty(token)) throw new ApiError(401, "invalid QQ token");
                u = byOpenKey("qq:" + openid);
                break;
            default:
                throw bad("unknown login type");
        }
        String api = hex(16);
        tokens.put(api, u.no);
        u.active = now();
        if (u.rong == null) newRong(u);
        return login(u, api);
    }

    JsonObject login(User u, String token) {
        Item base = base(u.no);
        JsonObject loc = u.lat == null ? null : obj("lat", u.lat, "lng", u.lng);
        return obj("avatar", u.avatar, "user_no", u.no, "phone", u.phone, "rong", u.rong, "token", token,
                "username", u.username, "gender", u.gender, "merchant_state", base == null ? "-1" : base.state,
                "intro", u.intro, "location", loc);
    }

    void editMe(User me, JsonObject b) {
        if (b.has("username")) {
            String n = str(b, "username");
            if (empty(n) || n.trim().length() > 20) throw bad("nickname must be 1 to 20 characters");
            me.username = n.trim();
        }
        if (b.has("gender")) {
            String g = str(b, "gender");
            if (!"1".equals(g) && !"2".equals(g)) throw bad("gender must be 1 or 2");
            me.gender = g;
        }
        if (b.has("avatar")) me.avatar = str(b, "avatar");
        if (b.has("intro")) me.intro = str(b, "intro");
    }

    void bindPhone(User me, String phone, String code) {
        useSms(phone, code);
        for (User u : users.values()) if (u != me && phone.equals(u.phone)) throw bad("phone number already bound");
        me.phone = phone;
    }

    // ---- views

    int type(User u) {
        Item b = base(u.no);
        return b != null && "1".equals(b.state) ? 2 : 1;
    }

    JsonObject userData(User u, User v) {
        return obj("user_no", u.no, "username", u.username, "avatar", u.avatar, "gender", u.gender, "type", type(u),
                "followed", v != null && follows(v.no).contains(u.no) ? 1 : 0, "created_at", time(u.created),
                "active_at", ago(u.active));
    }

    JsonObject lureUser(User u, User v) {
        JsonObject o = userData(u, v);
        List<Item> own = items.values().stream().filter(i -> u.no.equals(i.owner) && canSee(v, i, false)).collect(Collectors.toList());
        int stars = own.stream().mapToInt(i -> i.stars.size()).sum()
                + comments.values().stream().filter(c -> u.no.equals(c.owner)).mapToInt(c -> c.stars.size()).sum();
        o.remove("created_at");
        o.remove("active_at");
        o.addProperty("intro", u.intro);
        o.addProperty("follow_count", follows(u.no).size());
        o.addProperty("flower_count", fans(u.no).size());
        o.addProperty("star_count", stars);
        o.addProperty("post_count", own.stream().filter(i -> POST.equals(i.kind) && i.isHit == 0).count());
        o.addProperty("hit_count", own.stream().filter(i -> POST.equals(i.kind) && i.isHit == 1).count());
        o.addProperty("point_count", own.stream().filter(i -> POINT.equals(i.kind)).count());
        Item base = base(u.no);
        if (base != null) o.add("merchant", post(base, v));
        return o;
    }

    static int ptype(Item i) {
        return POST.equals(i.kind) ? 1 : POINT.equals(i.kind) ? 2 : ACTIVITY.equals(i.kind) ? 3 : 4;
    }

    static int targetType(Item i) {
        return POINT.equals(i.kind) || BASE.equals(i.kind) ? 2 : 1;
    }

    JsonObject media(Item i, String url) {
        return i.mediaType == 2 ? obj("video", url, "cover", url, "direction", i.direction) : obj("image", url);
    }

    String tagName(String id) {
        if (id == null) return null;
        for (JsonElement e : labels.getAsJsonArray("1")) if (id.equals(str(e.getAsJsonObject(), "id"))) return str(e.getAsJsonObject(), "name");
        return id;
    }

    JsonObject post(Item i, User v) {
        JsonArray media = new JsonArray(), visits = new JsonArray();
        for (String m : i.media) media.add(media(i, m));
        List<String> seen = new ArrayList<>(i.visitors);
        Collections.reverse(seen);
        for (String no : seen.subList(0, Math.min(8, seen.size()))) visits.add(userData(users.get(no), v));
        String pointType = POINT.equals(i.kind) ? ("2".equals(i.pri) ? "2" : "1") : BASE.equals(i.kind) ? "3" : null;
        JsonObject user = userData(users.get(i.owner), v);
        if (BASE.equals(i.kind)) user.addProperty("username", i.name); // the app reads a base's name here
        return obj("id", i.id, "type", i.mediaType, "lng", i.lng, "lat", i.lat, "last_time", ago(i.created), "pri", i.pri,
                "created_at", time(i.created), "description", i.description, "is_ad", 0, "visits_count", i.visits,
                "share_count", i.shares, "star_count", i.stars.size(), "reply_count", replyCount(i.id, null),
                "state", i.state, "title", i.name, "address", i.address, "content", i.content,
                "star", v != null && i.stars.contains(v.no) ? 1 : 0, "tag", tagName(i.tag),
                "followed", v != null && follows(v.no).contains(i.owner) ? 1 : 0, "ptype", ptype(i), "trans_state", 1,
                "user", user, "media", media, "visits", visits, "name", i.name, "point_type", pointType);
    }

    int replyCount(String itemId, String rootId) {
        return (int) comments.values().stream()
                .filter(c -> rootId == null ? c.itemId.equals(itemId) : rootId.equals(c.rootId)).count();
    }

    JsonObject comment(Cmt c, User v) {
        JsonArray media = new JsonArray();
        c.media.forEach(media::add);
        Cmt at = c.atId == null || c.atId.equals(c.rootId) ? null : comments.get(c.atId);
        return obj("id", c.id, "content", c.content, "star_count", c.stars.size(),
                "reply_count", replyCount(null, c.id), "star", v != null && c.stars.contains(v.no) ? 1 : 0,
                "user", userData(users.get(c.owner), v), "at_user", at == null ? null : userData(users.get(at.owner), v),
                "created_at", time(c.created), "at", c.atId, "media", media);
    }

    private static String noun(Item i) {
        switch (i.kind) {
            case POINT: return "钓点";
            case BASE: return "钓场";
            case ACTIVITY: return "活动";
            default: return "动态";
        }
    }

    private String desc(Event e, Item i) {
        if (e.type == 1) return e.commentId == null ? "赞了你的" + noun(i) : "赞了你的评论";
        Cmt c = comments.get(e.commentId);
        return c != null && c.rootId != null ? "回复了你的评论" : "评论了你的" + noun(i);
    }

    private JsonObject firstMedia(Item i) {
        return i.media.isEmpty() ? null : media(i, i.media.get(0));
    }

    JsonObject like(Event e, User v) {
        Item i = items.get(e.itemId);
        return obj("type", e.commentId == null ? 1 : 2, "target_id", i.id, "target_type", targetType(i), "desc", desc(e, i),
                "media", firstMedia(i), "created_at", ago(e.created), "user", userData(users.get(e.actor), v));
    }

    JsonObject message(Event e, User v) {
        Item i = items.get(e.itemId);
        return obj("user", userData(users.get(e.actor), v), "ptype", String.valueOf(ptype(i)), "lng", i.lng, "lat", i.lat,
                "trashed", i.deleted ? 1 : 0, "content", e.type == 2 ? e.text : i.content, "target_type", targetType(i),
                "type", e.type, "created_at", ago(e.created), "desc", desc(e, i), "visit_count", i.visits,
                "target_id", i.id, "followed", follows(v.no).contains(e.actor) ? 1 : 0, "media", firstMedia(i));
    }

    // ---- posts, spots, bases, activities

    /** flow = true also hides what the viewer marked "not interested". */
    boolean canSee(User v, Item i, boolean flow) {
        boolean mine = v != null && v.no.equals(i.owner);
        if (i.deleted) return false;
        if (POINT.equals(i.kind) && "2".equals(i.pri) && !mine) return false;
        if (BASE.equals(i.kind) && !"1".equals(i.state) && !mine) return false;
        if (blockedEitherWay(v, i.owner)) return false;
        return !flow || v == null || !i.hiddenFor.contains(v.no);
    }

    /** Target of a like, comment, share, report or detail: type 1/3 = post or activity, 2 = spot or base. */
    Item target(User v, int type, String id) {
        Item i = id == null ? null : items.get(id);
        boolean spot = i != null && (POINT.equals(i.kind) || BASE.equals(i.kind));
        if (i == null || (type == 2) != spot || !canSee(v, i, false)) throw new ApiError(404, "content not found");
        return i;
    }

    Item mine(User me, String id, String kind) {
        Item i = id == null ? null : items.get(id);
        if (i == null || i.deleted || !kind.equals(i.kind)) throw new ApiError(404, "content not found");
        if (!me.no.equals(i.owner)) throw new ApiError(403, "not your content");
        return i;
    }

    Item add(User me, String kind, JsonObject b) {
        Item i = new Item();
        i.id = nextId();
        i.kind = kind;
        i.owner = me.no;
        i.content = str(b, "content");
        i.media = csv(str(b, "media"));
        i.lat = dbl(b, "lat");
        i.lng = dbl(b, "lng");
        i.address = str(b, "address");
        if (b.has("type")) i.mediaType = num(b, "type") == 2 ? 2 : 1;
        i.direction = str(b, "direction");
        if (b.has("pri")) i.pri = str(b, "pri");
        i.isHit = num(b, "is_hit") == 1 ? 1 : 0;
        i.tag = empty(str(b, "tag")) ? null : str(b, "tag");
        if (empty(i.content) && i.media.isEmpty()) throw bad("content is empty");
        items.put(i.id, i);
        return i;
    }

    void setBase(Item i, JsonObject b) {
        if (empty(str(b, "name"))) throw bad("name is empty");
        i.name = str(b, "name");
        i.description = str(b, "description");
        i.content = i.description;
        i.address = str(b, "address");
        i.lat = dbl(b, "lat");
        i.lng = dbl(b, "lng");
        if (b.has("media")) i.media = csv(str(b, "media"));
    }

    List<Item> find(User v, boolean flow, Predicate<Item> p) {
        List<Item> l = items.values().stream().filter(i -> canSee(v, i, flow) && p.test(i)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    List<Item> near(List<Item> l, double lat, double lng) {
        l.sort(Comparator.comparingDouble(i -> distance(lat, lng, i.lat, i.lng)));
        return l;
    }

    List<Item> flows(User v, String tag) {
        if ("follow".equals(tag)) {
            if (v == null) throw new ApiError(401, "not logged in");
            Set<String> f = follows(v.no);
            return find(v, true, i -> POST.equals(i.kind) && f.contains(i.owner));
        }
        if ("hit".equals(tag)) return find(v, true, i -> POST.equals(i.kind) && i.isHit == 1);
        if (empty(tag) || "recommend".equals(tag)) return find(v, true, i -> POST.equals(i.kind) || ACTIVITY.equals(i.kind));
        return find(v, true, i -> POST.equals(i.kind) && tag.equals(i.tag));
    }

    // ---- likes, comments, events

    private void event(int type, User actor, String to, String itemId, String commentId, String text) {
        if (actor.no.equals(to)) return;
        Event e = new Event();
        e.type = type;
        e.actor = actor.no;
        e.to = to;
        e.itemId = itemId;
        e.commentId = commentId;
        e.text = text;
        events.add(e);
    }

    JsonObject star(User me, JsonObject b) {
        String cid = str(b, "commit_id"), owner, itemId, commentId = null;
        Set<String> stars;
        if (!empty(cid)) {
            Cmt c = comments.get(cid);
            if (c == null) throw new ApiError(404, "comment not found");
            stars = c.stars;
            owner = c.owner;
            itemId = c.itemId;
            commentId = c.id;
        } else {
            Item i = target(me, num(b, "type"), str(b, "id"));
            stars = i.stars;
            owner = i.owner;
            itemId = i.id;
        }
        boolean on = stars.add(me.no);
        if (!on) stars.remove(me.no);
        String cId = commentId;
        events.removeIf(e -> e.type == 1 && e.actor.equals(me.no) && e.itemId.equals(itemId) && Objects.equals(e.commentId, cId));
        if (on) event(1, me, owner, itemId, commentId, null);
        return obj("star", on ? 1 : 0);
    }

    JsonObject addComment(User me, JsonObject b) {
        Cmt c = new Cmt();
        c.content = str(b, "content") == null ? "" : str(b, "content").trim();
        c.media = csv(str(b, "media"));
        if (c.content.isEmpty() && c.media.isEmpty()) throw bad("comment is empty");
        String parentId = str(b, "commit_id"), notify;
        if (!empty(parentId)) {
            Cmt p = comments.get(parentId);
            if (p == null || items.get(p.itemId).deleted) throw new ApiError(404, "comment not found");
            c.rootId = p.rootId != null ? p.rootId : p.id;
            c.atId = p.id;
            c.itemId = p.itemId;
            notify = p.owner;
        } else {
            Item i = target(me, num(b, "type"), str(b, "id"));
            c.itemId = i.id;
            notify = i.owner;
        }
        c.id = nextId();
        c.owner = me.no;
        comments.put(c.id, c);
        event(2, me, notify, c.itemId, c.id, c.content);
        return comment(c, me);
    }

    List<Cmt> commentList(User v, int type, String id, String rootId) {
        if (!empty(rootId)) {
            if (!comments.containsKey(rootId)) throw new ApiError(404, "comment not found");
            return comments.values().stream().filter(c -> rootId.equals(c.rootId)).collect(Collectors.toList());
        }
        Item i = target(v, type, id);
        List<Cmt> l = comments.values().stream().filter(c -> c.rootId == null && c.itemId.equals(i.id)
                && !blockedEitherWay(v, c.owner)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    List<Event> eventsFor(User me, int filter) {
        List<Event> l = events.stream().filter(e -> e.to.equals(me.no) && (filter == 0 || e.type == filter)
                && items.containsKey(e.itemId)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }
}
