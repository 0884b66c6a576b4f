// Stand-in for the app's backend server (PLAN.md §7): the app's endpoints in the {code,data,message} envelope,
// computed from in-memory state seeded by /backend/seed.json; page and cover images are generated PNGs.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class BackendServer {
    public static final int TOKEN_INVALID = 1001006008, NOT_LOGGED_IN = 401;

    /** All state a reset() reloads: the catalogue and users from seed.json, and what the endpoints add to it. */
    static class Seed {
        int installedVersion; Version version; List<User> users; List<Tag> tags; List<Manga> manga; List<Banner> banners;
        List<Comment> comments = new ArrayList<>();
    }
    static class Version { int versionCode; boolean force; String url, desc; }
    public static class User {
        public String id, phone, password, nickName, avatarUrl, token; public int coins, points, isSevenFree, isActivity; public long freeBeginTimeMills;
        /** 已购章节 id */
        public List<Integer> bought = new ArrayList<>();
        /** 收藏 */
        public List<Fav> favs = new ArrayList<>();
    }
    public static class Fav { public int comicWorkId; public Integer lastReadChapterId; public String lastReadChapter; public long lastReadTime; }
    public static class Comment {
        public int id, workId, type, upCount; public Integer parentId, rootParentId; public String userId, context, backUserId, backUserNickName;
        public long createTime; public List<String> likers = new ArrayList<>();
    }
    static class Tag { int id, type; String name; }
    static class Chapter { int id, price; String name; List<String> pages; }
    /** shelfStatus: 5 上架, 6 下架 */
    static class Manga { int id, serialFlag, popularity, collect, viewMethod, updated, shelfStatus = 5; boolean daily; String title, author, desc, serialDays; List<Integer> tags; List<Chapter> chapters; }
    static class Banner { int id, contentType; Integer comicWorkId, chapterId; String name, color, content, skipUrl; }

    /** Thrown by a handler to answer with an error code. */
    static class Fail extends RuntimeException { final int code; Fail(int code, String msg) { super(msg); this.code = code; } }

    /** One request: query (and form) parameters, JSON body, bearer token. */
    class Req {
        final Map<String, String> q; final JsonElement body; final String token;
        Req(Map<String, String> q, JsonElement body, String token) { this.q = q; this.body = body; this.token = token; }
        User user() {
            if (token == null) throw new Fail(NOT_LOGGED_IN, "not logged in");
            User u = tokens.get(token);
            if (u == null) throw new Fail(TOKEN_INVALID, "token invalid");
            return u;
        }
        int i(String k, int def) { String v = q.get(k); return v == null || v.isEmpty() ? def : Integer.parseInt(v); }
        JsonObject json() { return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private Seed seed;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> deviceTags = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), captchas = new HashMap<>();

    private static BackendServer shared;

    public BackendServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        reset();
        listen(0);
        routes();
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start() throws IOException { BackendServer s = new BackendServer(); s.http.start(); return s; }
    /** One running server per class loader (the app's RetrofitManager keeps the first base URL it builds). */
    public static synchronized BackendServer shared() throws IOException { if (shared == null) shared = start(); return shared; }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); }
    /** Serves again on the same port after stop(). */
    public void restart() throws IOException { listen(port()); http.start(); }

    // ---- state for tests ----
    /** Back to the seed: catalogue, users and their seed tokens; sessions, codes and device tags cleared. */
    public synchronized void reset() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        tokens.clear(); deviceTags.clear(); smsCodes.clear(); captchas.clear();
        for (User u : seed.users) if (u.token != null) tokens.put(u.token, u);
    }
    /** The newest version the server offers; the app is told to update when it is newer than the installed one. */
    public synchronized void setCurrentVersion(int versionCode, boolean force, String url, String desc) {
        Version v = new Version(); v.versionCode = versionCode; v.force = force; v.url = url; v.desc = desc; seed.version = v;
    }
    /** The version code of the app build the server compares against (seed: installedVersion). */
    public synchronized void setInstalledVersion(int versionCode) { seed.installedVersion = versionCode; }
    public synchronized User user(String phone) { return seed.users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }
    public synchronized User addUser(String phone, String password, String nickName) {
        User u = new User(); u.id = String.valueOf(seed.users.size() + 1); u.phone = phone; u.password = password; u.nickName = nickName;
        seed.users.add(u); return u;
    }
    /** Starts a session for a user and returns its token. */
    public synchronized String login(String phone) { return issue(user(phone)); }
    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }
    public synchronized String captcha(String phone) { return captchas.get(phone); }
    /** The phone of the user a token belongs to, or null for an unknown token. */
    public synchronized String tokenUser(String token) { User u = tokens.get(token); return u == null ? null : u.phone; }
    public synchronized String deviceTag(String deviceCode) { return deviceTags.get(deviceCode); }

    private String issue(User u) { u.token = UUID.randomUUID().toString().replace("-", ""); tokens.put(u.token, u); return u.token; }

    // ---- endpoints ----
    private void routes() {
        // ---- 启动 ----
        routes.put("task-api/tasks/app/v1/ver/info", r -> {
            Version v = seed.version;
            return m("isNeedUpdate", v.versionCode > seed.installedVersion, "isForceUpdate", v.force,
                    "versionCode", String.valueOf(v.versionCode), "versionContext", v.desc, "versionUrl", v.url);
        });
        routes.put("task-api/tasks/app/v1/ver/tag", r -> { deviceTags.put(r.q.get("deviceCode"), r.q.get("tag")); return "true"; });
        routes.put("user-api/users/passport/refreshtoken", r -> {
            User u = r.user();
            tokens.remove(r.token);
            return userBean(u, issue(u));
        });
        // ---- 首页、发现 ----
        routes.put("task-api/tasks/app/v1/pop/listBanners", r -> seed.banners.stream().map(b -> {
            Manga mg = manga(b.comicWorkId); Chapter c = mg == null ? null : chapter(mg, b.chapterId);
            return m("id", b.id, "name", b.name, "imageUrl", img("banner" + b.id) + "?color=rgb(" + b.color + ")",
                    "contentType", b.contentType, "content", b.content, "skipUrl", b.skipUrl, "comicWorkId", b.comicWorkId,
                    "comicWorkName", mg == null ? null : mg.title, "chapterId", b.chapterId,
                    "comicChapterName", c == null ? null : c.name, "viewMethod", mg == null ? null : mg.viewMethod);
        }).collect(Collectors.toList()));
        routes.put("task-api/tasks/app/v1/pop/listNew", r -> sorted(Comparator.comparingInt(mg -> -mg.id)).stream()
                .map(mg -> m("id", mg.id, "title", mg.title, "simpleDesc", mg.desc, "coverImageUrl", img("cover" + mg.id),
                        "verticalImageUrl", img("vcover" + mg.id))).collect(Collectors.toList()));
        routes.put("task-api/tasks/app/v1/pop/list", r -> {
            // excludeIds: 逗号分隔的漫画 id; pageFrom..pageTo: 页码 (从 1 起, 含两端)
            List<Integer> ex = new ArrayList<>();
            String exIds = r.q.get("excludeIds");
            if (exIds != null && !exIds.isEmpty()) for (String s : exIds.split(",")) ex.add(Integer.parseInt(s.trim()));
            List<Manga> hot = sorted(Comparator.comparingInt(mg -> -mg.popularity));
            List<Manga> rest = hot.stream().filter(mg -> !ex.contains(mg.id)).collect(Collectors.toList());
            int size = r.i("pageSize", 6), from = Math.max(1, r.i("pageFrom", 1)), to = Math.max(from, r.i("pageTo", from));
            List<Map<String, Object>> list = (rest.isEmpty() ? hot : rest).stream().skip((long) (from - 1) * size).limit((long) (to - from + 1) * size)
                    .map(mg -> m("id", mg.id, "title", mg.title, "tags", tagNames(mg), "coverImageUrl", img("cover" + mg.id),
                            "verticalImageUrl", img("vcover" + mg.id), "authorName", mg.author,
                            "newChapterSerialNum", String.valueOf(mg.chapters.size()))).collect(Collectors.toList());
            return m("list", list, "total", seed.manga.size());
        });
        routes.put("task-api/tasks/app/v1/search/popularity", r -> sorted(Comparator.comparingInt(mg -> -mg.popularity)).stream()
                .map(mg -> m("id", mg.id, "title", mg.title, "simpleDesc", mg.desc, "tags", tagNames(mg),
                        "totalPopularityCount", String.valueOf(mg.popularity), "verticalImageUrl", img("vcover" + mg.id)))
                .collect(Collectors.toList()));
        routes.put("task-api/tasks/app/v1/search/dly_up", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Manga mg : sorted(Comparator.comparingInt(mg -> -mg.updated))) if (mg.daily)
                list.add(m("comicWorkId", mg.id, "title", mg.title, "tags", tagNames(mg), "verticalImageUrl", img("vcover" + mg.id),
                        "serialDays", mg.serialDays, "sort", list.size() + 1));
            return list;
        });
        routes.put("task-api/tasks/app/v1/search/tag", r -> seed.tags);
        routes.put("task-api/tasks/app/v1/search/type", r -> {
            JsonObject b = r.json(), p = b.has("param") && b.get("param").isJsonObject() ? b.getAsJsonObject("param") : new JsonObject();
            Integer tag = num(p, "tagId"), serial = num(p, "serialFlag"), pay = num(p, "payType");
            List<Manga> all = sorted(Comparator.comparingInt(mg -> bool(p, "isOrderByNewChapterUp") ? -mg.updated
                    : bool(p, "isOrderByCollectNum") ? -mg.collect : -mg.popularity)).stream()
                    .filter(mg -> (tag == null || mg.tags.contains(tag)) && (serial == null || mg.serialFlag == serial)
                            && (pay == null || pay == (mg.chapters.stream().anyMatch(c -> c.price > 0) ? 2 : 1)))
                    .collect(Collectors.toList());
            int size = num(b, "pageSize") == null ? 27 : num(b, "pageSize"), no = num(b, "pageNo") == null ? 1 : Math.max(1, num(b, "pageNo"));
            return m("list", all.stream().skip((long) (no - 1) * size).limit(size).map(mg -> m("id", mg.id, "title", mg.title,
                    "verticalImageUrl", img("vcover" + mg.id), "serialFlag", mg.serialFlag, "newChapterSerialNum", mg.chapters.size()))
                    .collect(Collectors.toList()), "total", all.size());
        });
        // ---- 搜索 ----
        routes.put("task-api/tasks/app/v1/search/listByTitle", r -> {
            JsonObject b = r.json(), p = b.has("param") && b.get("param").isJsonObject() ? b.getAsJsonObject("param") : new JsonObject();
            String title = p.has("title") && !p.get("title").isJsonNull() ? p.get("title").getAsString().trim().toLowerCase() : "";
            List<Manga> all = sorted(Comparator.comparingInt(mg -> -mg.popularity)).stream()
                    .filter(mg -> !title.isEmpty() && mg.title.toLowerCase().contains(title)).collect(Collectors.toList());
            int size = num(b, "pageSize") == null ? 15 : num(b, "pageSize"), no = num(b, "pageNo") == null ? 1 : Math.max(1, num(b, "pageNo"));
            return m("list", all.stream().skip((long) (no - 1) * size).limit(size).map(mg -> m("id", mg.id, "title", mg.title,
                    "verticalImageUrl", img("vcover" + mg.id), "authorName", mg.author, "tags", tagNames(mg),
                    "newChapterSerialNum", String.valueOf(mg.chapters.size()))).collect(Collectors.toList()), "total", all.size());
        });

        // ---- 漫画详情与阅读 ----

        // ---- 付费章节、钱包、充值、积分 ----
        routes.put("task-api/tasks/trade/getBalance", r -> {
            User u = r.user();
            return m("0", String.valueOf(u.coins), "1", "0", "2", String.valueOf(u.points));
        });

        // ---- 书架与评论 ----

        // ---- 登录与账户 ----

        // ---- 我的、设置、资料 ----

        // ---- 网页、分享、首页任务 ----

    }

    // ---- helpers ----
    private Map<String, Object> userBean(User u, String token) {
        return m("du_", token, "userInfoBO", m("id", u.id, "accountId", u.id, "avatarUrl", u.avatarUrl, "mobile", u.phone,
                "nickName", u.nickName, "status", "1", "isActivity", String.valueOf(u.isActivity),
                "balance", m("0", String.valueOf(u.coins), "1", "0", "2", String.valueOf(u.points)),
                "freeBeginTimeMills", u.freeBeginTimeMills, "isSevenFree", u.isSevenFree));
    }

    private Manga manga(Integer id) { return id == null ? null : seed.manga.stream().filter(mg -> mg.id == id).findFirst().orElse(null); }
    private Chapter chapter(Manga mg, Integer id) { return id == null ? null : mg.chapters.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    private List<Manga> sorted(Comparator<Manga> c) { return seed.manga.stream().sorted(c).collect(Collectors.toList()); }
    private List<String> tagNames(Manga mg) {
        return seed.tags.stream().filter(t -> mg.tags.contains(t.id)).map(t -> t.name).collect(Collectors.toList());
    }
    private String img(String name) { return baseUrl() + "img/" + name + ".png"; }
    private static Integer num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : null; }
    private static boolean bool(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) if (!kv.isEmpty()) {
            int i = kv.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    /** A small PNG whose colour comes from the "color" query (r,g,b) or from the name; the name is drawn on it. */
    private static byte[] png(String name, String color) throws IOException {
        BufferedImage img = new BufferedImage(180, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        String[] rgb = color == null ? null : color.replaceAll("[^0-9,]", "").split(",");
        g.setColor(rgb != null && rgb.length == 3 ? new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]))
                : new Color(name.hashCode() & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, 180, 240);
        g.setColor(Color.WHITE);
        g.drawString(name, 10, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
            String text = buf.toString("UTF-8"), ct = ex.getRequestHeaders().getFirst("Content-Type");
            JsonElement body = null;
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) q.putAll(params(text));
            else if (!text.trim().isEmpty()) body = JsonParser.parseString(text);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") && auth.length() > 7 ? auth.substring(7).trim() : null;
            Function<Req, Object> route = routes.get(path);
            if (path.startsWith("img/")) {
                type = "image/png";
                out = png(path.substring(4).replace(".png", ""), q.get("color"));
            } else if (route == null) {
                status = 404;
                out = gson.toJson(m("code", 404, "message", "no such endpoint: " + path)).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, Object> env;
                synchronized (this) {
                    try {
                        env = m("code", 0, "data", route.apply(new Req(q, body, token)), "message", "");
                    } catch (Fail f) {
                        env = m("code", f.code, "message", f.getMessage());
                    }
                }
                out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = gson.toJson(m("code", 500, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Starts the server and prints its port (README start example). */
    public static void main(String[] args) throws IOException {
        System.out.println(start().port());
    }
}
