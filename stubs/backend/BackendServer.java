// Stand-in for the app's backend server: the app's endpoints in the {code,data,message} envelope,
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
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class BackendServer {
    public static final int TOKEN_INVALID = 1001006008, NOT_LOGGED_IN = 401;
    /** 账号被禁用; 同一手机号第几次之后的短信验证码请求需要图形验证码 */
    public static final int USER_DISABLED = 1001001012, CAPTCHA_AFTER = 3;
    private static final Random RANDOM = new Random();

    /** All state a reset() reloads: the catalogue and users from seed.json, and what the endpoints add to it. */
    static class Seed {
        int installedVersion; Version version; List<User> users; List<Tag> tags; List<Manga> manga; List<Banner> banners;
        List<Comment> comments = new ArrayList<>();
        List<Quest> quests = new ArrayList<>();
        /** 上传的阅读统计 */
        List<JsonObject> statistics = new ArrayList<>();
        /** 每个手机号的短信验证码请求次数、验证码用途, 以及必须输入图形验证码的手机号 */
        Map<String, Integer> codeRequests = new HashMap<>(); Map<String, String> codePurposes = new HashMap<>(); Set<String> captchaPhones = new HashSet<>();
        /** 接下来拒绝的密码登录次数 (服务繁忙) */
        int loginsRefused;
        /** 关于我们 (seed.json), 收到的反馈, 发出的上传凭证 (凭证 -> fileKey), 上传的文件 (fileKey -> 内容) */
        Map<String, String> about; List<Map<String, Object>> feedbacks = new ArrayList<>();
        Map<String, String> uploadTokens = new HashMap<>(); Map<String, byte[]> files = new HashMap<>();
    }
    static class Version { int versionCode; boolean force; String url, desc; }
    public static class User {
        public String id, phone, password, nickName, avatarUrl, token; public int coins, points, isSevenFree, isActivity; public long freeBeginTimeMills;
        /** 已购章节 id */
        public List<Integer> bought = new ArrayList<>();
        /** 收藏 */
        public List<Fav> favs = new ArrayList<>();
        /** 注册时的推荐人、渠道、设备; disabled: 账号被禁用 */
        public String parentId, channel, deviceCode; public boolean disabled;
        /** 读过的章节 id (按时间), 已领取奖励的任务类型, 充值订单, 金币流水, 积分流水 */
        public List<Integer> read = new ArrayList<>(), claimed = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<CoinStream> streams = new ArrayList<>();
        public List<PointStream> pointStreams = new ArrayList<>();
        /** 分享次数 */
        public int shares;
    }
    /** 充值订单: 支付宝/微信付款前一直未支付 (rechargeType 1 微信, 2 支付宝) */
    public static class Order { public String id; public int rechargeType; public String money; public boolean paid; public long createTime; }
    /** 金币流水: operType 0 充值, 1 消费 (consumeType 1 购买章节) */
    public static class CoinStream { public String id, consumeContent, yrMoney; public int operType, consumeType, rechargeType; public long createTimeMillis; }
    /** 积分流水: type 0 收入, 1 支出; source 见 PointHistoryListBean */
    public static class PointStream { public String id, rdMoney; public int type, source; public long updateTimeMills; }
    /** 任务: type 1 阅读章节, 2 购买章节 */
    static class Quest { int type, rdMoney, totalTimes; String name, description; }
    public static class Fav { public int comicWorkId; public Integer lastReadChapterId; public String lastReadChapter; public long lastReadTime; }
    public static class Comment {
        public int id, workId, type, upCount; public Integer parentId, rootParentId; public String userId, context, backUserId, backUserNickName;
        public long createTime; public List<String> likers = new ArrayList<>();
    }
    static class Tag { int id, type; String name; }
    /** isFree: 1 限时免费; shelfStatus: 5 上架, 6 下架 */
    static class Chapter { int id, price, isFree, shelfStatus = 5; String name; List<String> pages; }
    /** shelfStatus: 5 上架, 6 下架 */
    static class Manga { int id, serialFlag, popularity, collect, viewMethod, updated, isFree, shelfStatus = 5; boolean daily; String title, author, desc, serialDays; List<Integer> tags; List<Chapter> chapters; }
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
            return enabled(u);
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
    public synchronized User user(String phone) { return seed.users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }
    public synchronized User addUser(String phone, String password, String nickName) {
        User u = new User(); u.id = String.valueOf(seed.users.size() + 1); u.phone = phone; u.password = password; u.nickName = nickName;
        seed.users.add(u); return u;
    }
    /** Starts a session for a user and returns its token. */
    public synchronized String login(String phone) { return issue(user(phone)); }
    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }
    public synchronized String captcha(String phone) { return captchas.get(phone); }
    /** The next code requests for this phone need a captcha. */
    public synchronized void requireCaptcha(String phone) { seed.captchaPhones.add(phone); }
    /** The phone's SMS code expires. */
    public synchronized void expireSmsCode(String phone) { smsCodes.remove(phone); }
    /** The next n password logins are refused as if the server were busy. */
    public synchronized void refuseLogins(int n) { seed.loginsRefused = n; }
    /** The phone of the user a token belongs to, or null for an unknown token. */
    public synchronized String tokenUser(String token) { User u = tokens.get(token); return u == null ? null : u.phone; }
    public synchronized String deviceTag(String deviceCode) { return deviceTags.get(deviceCode); }
    /** Puts a manga on (5) or off (6) the shelf. */
    public synchronized void setShelfStatus(int mangaId, int status) { manga(mangaId).shelfStatus = status; }
    /** The reading statistics uploaded so far (section_click bodies, in order). */
    public synchronized List<JsonObject> statistics() { return new ArrayList<>(seed.statistics); }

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
        routes.put("task-api/tasks/app/v1/comics/comic/info", r -> {
            Manga mg = manga(r.i("comicWorkId", -1));
            if (mg == null || mg.shelfStatus == 6) throw new Fail(1003003001, "manga off shelf");
            User u = r.token == null ? null : tokens.get(r.token);
            boolean paid = mg.chapters.stream().anyMatch(c -> c.price > 0);
            return m("id", mg.id, "title", mg.title, "authorName", mg.author, "description", mg.desc, "tags", tagNames(mg),
                    "operationTags", new ArrayList<>(), "coverImageUrl", img("cover" + mg.id), "verticalImageUrl", img("vcover" + mg.id),
                    "viewMethod", mg.viewMethod, "serialFlag", mg.serialFlag, "isDailyUpdate", mg.daily,
                    "serialDays", Integer.parseInt(mg.serialDays), "totalPopularityCount", mg.popularity, "collectCount", mg.collect,
                    "collectionFlag", u != null && u.favs.stream().anyMatch(f -> f.comicWorkId == mg.id),
                    "commentCount", seed.comments.stream().filter(c -> c.workId == mg.id).count(),
                    "firstLevelCommentReplyCount", seed.comments.stream().filter(c -> c.workId == mg.id && c.type == 0).count(),
                    "shelfStatus", mg.shelfStatus, "payType", paid ? 2 : 1, "isFree", mg.isFree, "userPayFlag", 1);
        });
        routes.put("task-api/tasks/app/v1/comics/chapter/dir", r -> {
            JsonObject p = r.json().has("param") && r.json().get("param").isJsonObject() ? r.json().getAsJsonObject("param") : new JsonObject();
            Manga mg = manga(num(p, "comicWorkId"));
            if (mg == null || mg.shelfStatus == 6) throw new Fail(1003003001, "manga off shelf");
            User u = r.token == null ? null : tokens.get(r.token);
            List<Map<String, Object>> list = mg.chapters.stream().filter(c -> c.shelfStatus != 6).map(c -> m("id", c.id, "serialNum", String.valueOf(mg.chapters.indexOf(c) + 1),
                    "payFlag", c.price > 0 ? 2 : 1, "userPayFlag", u != null && u.bought.contains(c.id) ? 2 : 1, "isFree", isFree(u, mg, c)))
                    .collect(Collectors.toList());
            if (p.has("isAcs") && !bool(p, "isAcs")) java.util.Collections.reverse(list);
            return m("records", list, "total", list.size());
        });
        Function<Req, Object> chapterInfo = r -> {
            Manga mg = manga(r.i("comicWorkId", -1));
            if (mg == null || mg.shelfStatus == 6) throw new Fail(1003003001, "manga off shelf");
            Chapter c = chapter(mg, r.i("chapterId", -1));
            if (c == null || c.shelfStatus == 6) throw new Fail(1003004001, "chapter off shelf");
            User u = r.token == null ? null : tokens.get(r.token);
            boolean bought = u != null && u.bought.contains(c.id), locked = c.price > 0 && !bought && isFree(u, mg, c) != 1;
            // 未购买的付费章节只给第一页(试看); 图片尺寸放在 url 的 w/h 参数里
            List<String> urls = c.pages.stream().limit(locked ? 1 : c.pages.size()).map(p -> img(p) + "?w=180&h=240").collect(Collectors.toList());
            return m("id", c.id, "comicWorkId", mg.id, "name", c.name, "serialNum", mg.chapters.indexOf(c) + 1, "contentType", 1,
                    "contentUrls", urls, "coverImageUrl", img("cover" + mg.id), "payFlag", c.price > 0 ? 2 : 1,
                    "userPayFlag", bought ? 2 : 1, "isFree", isFree(u, mg, c), "yrMoney", String.valueOf(c.price));
        };
        routes.put("task-api/tasks/app/v1/comics/chapter/info", chapterInfo);
        routes.put("task-api/tasks/app/v1/comics/login/chapter/info", r -> { r.user(); return chapterInfo.apply(r); });
        routes.put("task-api/tasks/app/v1/user/collection/add", r -> {
            User u = r.user(); Manga mg = manga(r.i("comicWorkId", -1));
            if (mg == null) throw new Fail(1003003001, "manga off shelf");
            if (u.favs.stream().anyMatch(f -> f.comicWorkId == mg.id)) throw new Fail(1003003016, "already in favourites");
            Fav f = new Fav(); f.comicWorkId = mg.id; f.lastReadChapterId = r.q.get("lastReadChapterId") == null ? null : r.i("lastReadChapterId", 0);
            f.lastReadChapter = r.q.get("lastReadChapter"); f.lastReadTime = System.currentTimeMillis();
            u.favs.add(0, f); mg.collect++;
            return "true";
        });
        routes.put("task-api/tasks/app/v1/user/collection/delete", r -> {
            User u = r.user(); int id = r.i("comicWorkId", -1); Manga mg = manga(id);
            if (u.favs.removeIf(f -> f.comicWorkId == id) && mg != null) mg.collect--;
            return "true";
        });
        routes.put("task-api/tasks/app/v1/user/collection/update", r -> {
            User u = r.user(); int id = r.i("comicWorkId", -1);
            for (Fav f : u.favs) if (f.comicWorkId == id) {
                f.lastReadChapterId = r.i("lastReadChapterId", 0); f.lastReadChapter = r.q.get("lastReadChapter"); f.lastReadTime = System.currentTimeMillis();
                return "true";
            }
            return "false";
        });
        routes.put("datacute-api/data/section_click", r -> {
            if (r.body != null && r.body.isJsonArray()) for (JsonElement e : r.body.getAsJsonArray()) seed.statistics.add(e.getAsJsonObject());
            return "true";
        });

        // ---- 付费章节、钱包、充值、积分 ----
        routes.put("task-api/tasks/trade/getBalance", r -> {
            User u = r.user();
            return m("0", String.valueOf(u.coins), "1", "0", "2", String.valueOf(u.points));
        });
        // 阅读记录: 登录用户读到的章节 (任务进度, 已购漫画的继续阅读)
        Function<Req, Object> loginChapterInfo = routes.get("task-api/tasks/app/v1/comics/login/chapter/info");
        routes.put("task-api/tasks/app/v1/comics/login/chapter/info", r -> {
            Object info = loginChapterInfo.apply(r);
            r.user().read.add(r.i("chapterId", -1));
            return info;
        });
        routes.put("task-api/tasks/app/v1/comic/buy/increase", r -> {
            User u = r.user(); Manga mg = manga(r.i("workId", -1)); Chapter c = mg == null ? null : chapter(mg, r.i("chapterId", -1));
            if (c == null) throw new Fail(1003004001, "chapter missing");
            if (u.bought.contains(c.id)) throw new Fail(1004001003, "chapter already bought");
            if (c.price <= 0 || Double.parseDouble(r.q.getOrDefault("yrMoney", "-1")) != c.price) throw new Fail(1004001001, "wrong price");
            boolean points = r.i("payType", 0) == 1;
            if ((points ? u.points : u.coins) < c.price) throw new Fail(1004001002, points ? "points insufficient" : "balance insufficient");
            String content = mg.title + " " + c.name;
            if (points) { u.points -= c.price; pointStream(u, 1, 1, c.price); }
            else { u.coins -= c.price; stream(u, 1, 1, 0, content, c.price); }
            u.bought.add(c.id);
            return true;
        });
        routes.put("task-api/tasks/trade/listStreams", r -> {
            User u = r.user(); int op = r.i("operType", 0);
            return page(r, u.streams.stream().filter(s -> s.operType == op).sorted(Comparator.comparingLong(s -> -s.createTimeMillis)));
        });
        routes.put("task-api/tasks/trade/rd/listStream", r -> {
            User u = r.user(); int type = r.i("type", 0);
            return page(r, u.pointStreams.stream().filter(s -> s.type == type).sorted(Comparator.comparingLong(s -> -s.updateTimeMills)));
        });
        routes.put("task-api/tasks/trade/createOrder", r -> {
            Order o = order(r.user(), 2, r.q.get("money"));
            return "app_id=standin&out_trade_no=" + o.id + "&total_amount=" + o.money;
        });
        routes.put("task-api/tasks/trade/wxPay", r -> {
            Order o = order(r.user(), 1, r.q.get("money"));
            String nonce = UUID.randomUUID().toString().replace("-", ""), time = String.valueOf(o.createTime / 1000);
            // The sign is the hex String.hashCode of the id, nonce and timestamp. WeChat Pay
            // instead expects an MD5 or HMAC-SHA256 signature over the sorted parameters with the
            // merchant key.
            return m("appid", "wx_app_id", "partnerid", "standin", "prepayid", o.id, "package", "Sign=WXPay", "noncestr", nonce,
                    "timestamp", time, "sign", Integer.toHexString((o.id + nonce + time).hashCode()));
        });
        routes.put("task-api/tasks/trade/exchange", r -> {
            User u = r.user(); int p = r.i("point", 0);
            if (p <= 0) throw new Fail(1004001001, "wrong amount");
            if (u.points < p) throw new Fail(4421, "points insufficient");
            u.points -= p; u.coins += p;
            pointStream(u, 1, 6, p);
            return "true";
        });
        routes.put("user-api/users/user/isFirstCharge", r -> String.valueOf(r.user().orders.stream().noneMatch(o -> o.paid)));
        routes.put("user-api/users/task/list", r -> {
            User u = r.user();
            return seed.quests.stream().map(t -> { int done = Math.min(questDone(u, t), t.totalTimes);
                return m("type", t.type, "name", t.name, "description", t.description, "rdMoney", t.rdMoney, "totalTimes", t.totalTimes,
                        "completedTimes", done, "status", u.claimed.contains(t.type) ? 2 : done >= t.totalTimes ? 1 : 0); })
                    .collect(Collectors.toList());
        });
        routes.put("user-api/users/task/receive", r -> {
            User u = r.user(); int type = r.i("type", -1);
            Quest t = seed.quests.stream().filter(q -> q.type == type).findFirst().orElseThrow(() -> new Fail(1005001001, "no such task"));
            if (u.claimed.contains(type) || questDone(u, t) < t.totalTimes) throw new Fail(1005001002, "task not completed");
            u.claimed.add(type); u.points += t.rdMoney;
            pointStream(u, 0, 7, t.rdMoney);
            return "true";
        });
        routes.put("task-api/tasks/app/v1/comics/chapter/payed", r -> {
            User u = r.user(); List<Map<String, Object>> list = new ArrayList<>();
            for (int i = u.bought.size() - 1; i >= 0; i--) {
                int id = u.bought.get(i); Manga mg = seed.manga.stream().filter(x -> chapter(x, id) != null).findFirst().orElse(null);
                if (mg == null || list.stream().anyMatch(e -> e.get("comicId").equals(mg.id))) continue;
                Integer last = u.read.stream().filter(c -> chapter(mg, c) != null).reduce((a, b) -> b).orElse(id);
                list.add(m("comicId", mg.id, "comicWorkName", mg.title, "coverUrl", img("vcover" + mg.id), "viewMethod", mg.viewMethod,
                        "payCount", String.valueOf(mg.chapters.stream().filter(c -> u.bought.contains(c.id)).count()),
                        "lastComicIndex", last, "lastChapterSerialNum", String.valueOf(mg.chapters.indexOf(chapter(mg, last)) + 1),
                        "newChapterSerialNum", String.valueOf(mg.chapters.size()), "shelfStatus", mg.shelfStatus));
            }
            JsonObject b = r.json();
            int size = num(b, "pageSize") == null ? 15 : num(b, "pageSize"), no = num(b, "pageNo") == null ? 1 : Math.max(1, num(b, "pageNo"));
            return m("list", list.stream().skip((long) (no - 1) * size).limit(size).collect(Collectors.toList()), "total", list.size());
        });

        // ---- 书架与评论 ----
        // 评论树：一级评论 rootParentId 为空；回复带 rootParentId（一级评论）与 parentId（被回复的评论）
        Function<Req, User> caller = r -> r.token == null ? null : tokens.get(r.token);
        Function<Integer, List<Comment>> replies = root -> seed.comments.stream().filter(c -> root.equals(c.rootParentId))
                .sorted(Comparator.comparingLong((Comment c) -> c.createTime).thenComparingInt(c -> c.id)).collect(Collectors.toList());
        java.util.function.BiFunction<Comment, User, Map<String, Object>> commentBean = (c, me) -> {
            User u = seed.users.stream().filter(x -> x.id.equals(c.userId)).findFirst().orElse(null); Manga mg = manga(c.workId);
            return m("id", String.valueOf(c.id), "type", c.type, "context", c.context, "userId", Integer.valueOf(c.userId),
                    "userNickName", u == null ? null : u.nickName, "avatarUrl", u == null ? null : u.avatarUrl, "workId", c.workId,
                    "workName", mg == null ? null : mg.title, "upCount", c.upCount, "thumb", me != null && c.likers.contains(me.id),
                    "createTimeLongVal", c.createTime, "parentId", c.parentId == null ? null : String.valueOf(c.parentId),
                    "rootParentId", c.rootParentId == null ? null : String.valueOf(c.rootParentId),
                    "backUserId", c.backUserId == null ? null : Integer.valueOf(c.backUserId), "backUserNickName", c.backUserNickName);
        };
        java.util.function.BiFunction<JsonObject, List<Map<String, Object>>, Object> commentPage = (b, all) -> {
            int size = num(b, "pageSize") == null ? 15 : num(b, "pageSize"), no = num(b, "pageNo") == null ? 1 : Math.max(1, num(b, "pageNo"));
            return m("list", all.stream().skip((long) (no - 1) * size).limit(size).collect(Collectors.toList()), "total", all.size());
        };
        Function<Req, Comment> commentOf = r -> {
            Integer id = num(r.json(), "id");
            return seed.comments.stream().filter(c -> id != null && c.id == id).findFirst().orElseThrow(() -> new Fail(1003005001, "comment not found"));
        };
        // 一级评论，新的在前；每条带最早的 3 条回复，hasMore 表示还有更多
        routes.put("task-api/tasks/app/v1/comment/page", r -> {
            User me = caller.apply(r); Integer work = num(r.json(), "workId");
            return commentPage.apply(r.json(), seed.comments.stream().filter(c -> work != null && c.workId == work && c.rootParentId == null)
                    .sorted(Comparator.comparingLong((Comment c) -> -c.createTime).thenComparingInt(c -> -c.id)).map(c -> {
                        List<Comment> kids = replies.apply(c.id); Map<String, Object> o = commentBean.apply(c, me);
                        o.put("childComment", kids.stream().limit(3).map(k -> commentBean.apply(k, me)).collect(Collectors.toList()));
                        o.put("hasMore", kids.size() > 3);
                        return o;
                    }).collect(Collectors.toList()));
        });
        // 一条一级评论的全部回复，早的在前
        routes.put("task-api/tasks/app/v1/comment/page_child", r -> {
            User me = caller.apply(r); Integer root = num(r.json(), "id");
            return commentPage.apply(r.json(), root == null ? new ArrayList<>()
                    : replies.apply(root).stream().map(c -> commentBean.apply(c, me)).collect(Collectors.toList()));
        });
        // isUp 1 点赞，-1 取消；每人对每条评论至多一次
        routes.put("task-api/tasks/app/v1/comment/thumb_up", r -> {
            User u = r.user(); Comment c = commentOf.apply(r); boolean up = num(r.json(), "isUp") != null && num(r.json(), "isUp") == 1;
            if (up != c.likers.contains(u.id)) {
                if (up) c.likers.add(u.id); else c.likers.remove(u.id);
                c.upCount += up ? 1 : -1;
            }
            return String.valueOf(c.upCount);
        });
        routes.put("task-api/tasks/app/v1/comment/add", r -> {
            User u = r.user(); JsonObject b = r.json();
            String text = b.has("context") && !b.get("context").isJsonNull() ? b.get("context").getAsString().trim() : "";
            if (text.isEmpty() || text.length() > 500) throw new Fail(1003005002, "comment must be 1-500 characters");
            Integer work = num(b, "workId"), parent = num(b, num(b, "parentId") != null ? "parentId" : "rootParentId");
            if (manga(work) == null) throw new Fail(1003003001, "no such manga");
            Comment c = new Comment();
            if (parent != null) { // 回复：挂在请求所说的一级评论下（未给出时取被回复评论所在的一级评论）
                Comment to = seed.comments.stream().filter(x -> x.id == parent && x.workId == work).findFirst()
                        .orElseThrow(() -> new Fail(1003005001, "comment not found"));
                User back = seed.users.stream().filter(x -> x.id.equals(to.userId)).findFirst().orElse(null);
                Integer root = num(b, "rootParentId");
                c.rootParentId = root != null ? root : to.rootParentId == null ? to.id : to.rootParentId; c.parentId = to.id; c.type = 1;
                c.backUserId = to.userId; c.backUserNickName = back == null ? null : back.nickName;
            }
            c.id = seed.comments.stream().mapToInt(x -> x.id).max().orElse(0) + 1; c.workId = work; c.userId = u.id; c.context = text;
            c.createTime = Math.max(System.currentTimeMillis(), seed.comments.stream().mapToLong(x -> x.createTime).max().orElse(0) + 1);
            seed.comments.add(c);
            return commentBean.apply(c, u);
        });
        // 只能删除自己的评论；删除一级评论时其下的回复一并删除
        routes.put("task-api/tasks/app/v1/comment/delete", r -> {
            User u = r.user(); Comment c = commentOf.apply(r);
            if (!c.userId.equals(u.id)) throw new Fail(1003005003, "not your comment");
            seed.comments.removeIf(x -> x == c || Integer.valueOf(c.id).equals(x.rootParentId));
            return "true";
        });
        // 收藏：最近阅读的在前
        routes.put("task-api/tasks/app/v1/user/collection/page", r -> {
            User u = r.user(); List<Fav> favs = new ArrayList<>(u.favs);
            java.util.Collections.reverse(favs);
            favs.sort(Comparator.comparingLong(f -> -f.lastReadTime));
            int size = num(r.json(), "pageSize") == null ? 100 : num(r.json(), "pageSize"), no = num(r.json(), "pageNo") == null ? 1 : Math.max(1, num(r.json(), "pageNo"));
            return m("list", favs.stream().skip((long) (no - 1) * size).limit(size).map(f -> {
                Manga mg = manga(f.comicWorkId);
                return m("comicWorkId", f.comicWorkId, "title", mg.title, "verticalImageUrl", img("vcover" + mg.id), "lastReadChapter", f.lastReadChapter,
                        "newChapterSerialNum", String.valueOf(mg.chapters.size()), "shelfStatus", mg.shelfStatus);
            }).collect(Collectors.toList()), "total", favs.size());
        });
        routes.put("task-api/tasks/app/v1/user/collection/batch_delete", r -> {
            User u = r.user(); List<Integer> ids = new ArrayList<>();
            if (r.body != null && r.body.isJsonArray()) r.body.getAsJsonArray().forEach(e -> ids.add(e.getAsInt()));
            for (Fav f : u.favs) if (ids.contains(f.comicWorkId) && manga(f.comicWorkId) != null) manga(f.comicWorkId).collect--;
            return u.favs.removeIf(f -> ids.contains(f.comicWorkId));
        });
        // 阅读历史的新章节与下架标记：{作品 id: {id, newChapterSerialNum, shelfStatus}}
        routes.put("task-api/tasks/app/v1/comics/comic/new_chapter_serial_num", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            if (r.body != null && r.body.isJsonArray()) r.body.getAsJsonArray().forEach(e -> {
                Manga mg = manga(e.getAsInt());
                if (mg != null) out.put(String.valueOf(mg.id), m("id", mg.id, "newChapterSerialNum", String.valueOf(mg.chapters.size()), "shelfStatus", mg.shelfStatus));
            });
            return out;
        });

        // ---- 登录与账户 ----
        routes.put("user-api/users/register/isUserExist", r -> user(r.q.get("mobile")) != null);
        routes.put("user-api/users/register/captcha", r -> {
            String phone = r.q.get("mobile"), text = String.valueOf(1000 + RANDOM.nextInt(9000));
            captchas.put(phone, text);
            try { return m("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(text, "250,250,250"))); }
            catch (IOException e) { throw new RuntimeException(e); }
        });
        routes.put("user-api/users/register/phone/code", r -> sendCode(r, "register", r.q.get("phoneNumber")));
        routes.put("user-api/users/passport/phone/code", r -> sendCode(r, "login", r.q.get("phoneNumber")));
        routes.put("user-api/users/forget/phone/code", r -> sendCode(r, "forget", r.q.get("phoneNumber")));
        routes.put("user-api/users/securitysetting/phone/code", r -> {
            if (!r.user().phone.equals(r.q.get("phoneNumber"))) throw new Fail(1001003005, "不是绑定的手机号");
            return sendCode(r, "security", r.q.get("phoneNumber"));
        });
        routes.put("user-api/users/register/phone", r -> {
            JsonObject b = r.json();
            String phone = str(b, "phoneNumber"), pass = str(b, "password");
            if (user(phone) != null) throw new Fail(1001003003, "该手机号已注册");
            useCode("register", phone, str(b, "validateCode"));
            if (pass == null || pass.length() < 8) throw new Fail(1001003006, "密码至少8位");
            User u = addUser(phone, pass, null);
            u.parentId = str(b, "parentId"); u.channel = str(b, "channel"); u.deviceCode = str(b, "deviceCode");
            return true;
        });
        routes.put("user-api/users/passport/pwd", r -> {
            JsonObject b = r.json();
            User u = user(str(b, "phoneNumber"));
            if (seed.loginsRefused > 0 && seed.loginsRefused-- > 0) throw new Fail(1001003011, "系统繁忙，请稍后再试");
            if (u == null || !u.password.equals(str(b, "password"))) throw new Fail(1001003002, "手机号或密码错误");
            return userBean(enabled(u), issue(u));
        });
        routes.put("user-api/users/passport/phone", r -> {
            String phone = r.q.get("phoneNumber");
            User u = user(phone);
            if (u == null) throw new Fail(1001003004, "该手机号未注册");
            useCode("login", phone, r.q.get("validateCode"));
            return userBean(enabled(u), issue(u));
        });
        routes.put("user-api/users/forget/phone", r -> {
            JsonObject b = r.json();
            User u = user(str(b, "phoneNumber"));
            if (u == null) throw new Fail(1001003004, "该手机号未注册");
            useCode("forget", u.phone, str(b, "validateCode"));
            u.password = str(b, "newPassword");
            return true;
        });
        routes.put("user-api/users/securitysetting/update/vaildateCode", r -> {
            JsonObject b = r.json();
            String phone = str(b, "phoneNumber"), code = str(b, "validateCode");
            return code != null && code.equals(smsCodes.get(phone)) && "security".equals(seed.codePurposes.get(phone));
        });
        routes.put("user-api/users/securitysetting/update/pwd", r -> {
            JsonObject b = r.json();
            User u = r.user();
            String code = str(b, "validateCode");
            if (!u.phone.equals(str(b, "phoneNumber")) || code == null || !code.equals(smsCodes.get(u.phone))
                    || !"security".equals(seed.codePurposes.get(u.phone))) throw new Fail(1000000007, "验证码已失效，请重新获取");
            smsCodes.remove(u.phone);
            u.password = str(b, "newPassword");
            return true;
        });
        routes.put("user-api/users/loginout", r -> {
            User u = r.user();
            tokens.remove(r.token);
            u.token = null;
            return "true";
        });

        // ---- 我的、设置、资料 ----
        routes.put("user-api/users/user/info", r -> userBean(r.user(), r.token).get("userInfoBO"));
        routes.put("user-api/users/user/update/info", r -> {
            User u = r.user();
            String nick = r.q.get("nickName"), avatar = r.q.get("avatarUrl");
            if (nick != null && nick.trim().length() < 2) throw new Fail(1001002001, "nickname too short");
            if (nick != null) u.nickName = nick.trim();
            if (avatar != null) u.avatarUrl = avatar;
            return nick != null || avatar != null;
        });
        routes.put("task-api/tasks/app/v1/user/about/me/info", r -> seed.about);
        routes.put("oss-api/oss/image/user/avatar/token", r -> {
            User u = r.user();
            String key = "user/" + u.id + "/" + UUID.randomUUID().toString().replace("-", "") + "." + r.json().get("fileType").getAsString();
            String policy = gson.toJson(m("scope", "garrero:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600));
            Base64.Encoder b64 = Base64.getUrlEncoder();
            // The middle segment is the base64 of the file key. A Qiniu upload token carries the
            // HMAC-SHA1 signature of the encoded put policy there instead.
            String token = "standin:" + b64.encodeToString(key.getBytes(StandardCharsets.UTF_8)) + ":" + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            seed.uploadTokens.put(token, key);
            return m("token", token, "fileKey", key, "domain", baseUrl() + "files");
        });
        routes.put("task-api/tasks/app/v1/user/feed/back/upload", r -> {
            User u = r.user(); JsonObject o = r.json();
            String content = o.has("content") ? o.get("content").getAsString().trim() : "";
            if (content.length() < 6) throw new Fail(1003001002, "feedback too short");
            String img = o.has("imgUrl") && !o.get("imgUrl").isJsonNull() ? o.get("imgUrl").getAsString() : null;
            if (img != null && !seed.files.containsKey(img.substring(img.lastIndexOf("/files/") + 7))) throw new Fail(1003001003, "unknown picture");
            seed.feedbacks.add(m("userId", u.id, "type", num(o, "type"), "content", content,
                    "contactDetails", o.has("contactDetails") && !o.get("contactDetails").isJsonNull() ? o.get("contactDetails").getAsString() : null, "imgUrl", img));
            return String.valueOf(seed.feedbacks.size());
        });

        // ---- 网页、分享、首页任务 ----
        routes.put("user-api/users/user/share", r -> String.valueOf(++r.user().shares));
        routes.put("user-api/users/user/signSevenFree", r -> {
            User u = r.user();
            if (u.isSevenFree == 1) return "false";
            u.isSevenFree = 1; u.freeBeginTimeMills = System.currentTimeMillis();
            return "true";
        });

    }

    // ---- helpers ----
    /** 发送短信验证码: 手机号请求次数超过 CAPTCHA_AFTER 或被要求时需先通过图形验证码 */
    private String sendCode(Req r, String purpose, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(1001003001, "手机号格式错误");
        if (purpose.equals("register") != (user(phone) == null))
            throw purpose.equals("register") ? new Fail(1001003003, "该手机号已注册") : new Fail(1001003004, "该手机号未注册");
        int n = seed.codeRequests.merge(phone, 1, Integer::sum);
        if (n > CAPTCHA_AFTER || seed.captchaPhones.contains(phone)) {
            String cc = r.q.get("captchaCode");
            if (cc == null || cc.isEmpty()) throw new Fail(1001003010, "请输入图形验证码");
            if (!cc.equalsIgnoreCase(captchas.remove(phone))) throw new Fail(1001003009, "图形验证码错误");
        }
        smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        seed.codePurposes.put(phone, purpose);
        return "true";
    }
    /** 校验并用掉一个短信验证码 */
    private void useCode(String purpose, String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone)) || !purpose.equals(seed.codePurposes.get(phone)))
            throw new Fail(1001003008, "验证码错误");
        smsCodes.remove(phone);
    }
    private static User enabled(User u) { if (u.disabled) throw new Fail(USER_DISABLED, "用户已被禁用"); return u; }
    private static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

    private static Map<String, Object> page(Req r, java.util.stream.Stream<?> all) {
        List<?> list = all.collect(Collectors.toList()); int size = r.i("pageSize", 30), no = Math.max(1, r.i("pageNo", 1));
        return m("list", list.stream().skip((long) (no - 1) * size).limit(size).collect(Collectors.toList()), "total", list.size());
    }
    private static void stream(User u, int operType, int consumeType, int rechargeType, String content, int money) {
        CoinStream s = new CoinStream(); s.id = UUID.randomUUID().toString(); s.operType = operType; s.consumeType = consumeType;
        s.rechargeType = rechargeType; s.consumeContent = content; s.yrMoney = String.valueOf(money); s.createTimeMillis = System.currentTimeMillis();
        u.streams.add(s);
    }
    private static void pointStream(User u, int type, int source, int rdMoney) {
        PointStream s = new PointStream(); s.id = UUID.randomUUID().toString(); s.type = type; s.source = source;
        s.rdMoney = String.valueOf(rdMoney); s.updateTimeMills = System.currentTimeMillis();
        u.pointStreams.add(s);
    }
    private static Order order(User u, int rechargeType, String money) {
        if (money == null || !money.matches("\\d+(\\.\\d+)?")) throw new Fail(1004002001, "wrong amount");
        Order o = new Order(); o.id = UUID.randomUUID().toString().replace("-", ""); o.rechargeType = rechargeType; o.money = money;
        o.createTime = System.currentTimeMillis(); u.orders.add(o); return o;
    }
    /** 任务进度: 阅读过的章节数 / 购买过的章节数 */
    private static int questDone(User u, Quest t) { return t.type == 1 ? (int) u.read.stream().distinct().count() : u.bought.size(); }
    /** 收到的反馈 (userId, type, content, contactDetails, imgUrl) */
    public synchronized List<Map<String, Object>> feedbacks() { return new ArrayList<>(seed.feedbacks); }
    /** 七牛表单上传 (上传服务器根路径): 凭本服务器发出的上传凭证存下文件; files/<fileKey> 取回上传的文件 */
    private synchronized void upload(HttpExchange ex, String path, byte[] body, String ct) throws IOException {
        int status = 200; String type = "application/json"; byte[] out;
        if (path.startsWith("files/")) {
            out = seed.files.get(path.substring(6));
            if (out == null) { status = 404; out = new byte[0]; } else type = "image/jpeg";
        } else {
            Map<String, String> form = new HashMap<>();
            String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(b))) {
                int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
                if (h >= 0 && n >= 0) form.put(part.substring(n + 6, part.indexOf('"', n + 6)), part.substring(h + 4, part.length() - 2));
            }
            String key = seed.uploadTokens.get(form.get("token")), file = form.get("file");
            if (key == null || !key.equals(form.get("key")) || file == null) {
                status = 401; out = gson.toJson(m("error", "bad token")).getBytes(StandardCharsets.UTF_8);
            } else {
                seed.files.put(key, file.getBytes(StandardCharsets.ISO_8859_1));
                // The hash is the hex String.hashCode of the uploaded characters. Qiniu instead
                // returns an etag computed from the file's SHA-1 digests.
                out = gson.toJson(m("key", key, "hash", Integer.toHexString(file.hashCode()))).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Map<String, Object> userBean(User u, String token) {
        return m("du_", token, "userInfoBO", m("id", u.id, "accountId", u.id, "avatarUrl", u.avatarUrl, "mobile", u.phone,
                "nickName", u.nickName, "status", "1", "isActivity", String.valueOf(u.isActivity),
                "balance", m("0", String.valueOf(u.coins), "1", "0", "2", String.valueOf(u.points)),
                "freeBeginTimeMills", u.freeBeginTimeMills, "isSevenFree", u.isSevenFree));
    }

    /** 章节免费: 限时免费, 或免费试读作品 (Manga.isFree) 在用户七天试读期内 */
    private int isFree(User u, Manga mg, Chapter c) {
        boolean trial = u != null && u.isSevenFree == 1 && mg.isFree == 1 && System.currentTimeMillis() <= u.freeBeginTimeMills + 7L * 86400000;
        return trial ? 1 : c.isFree;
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
            if (path.startsWith("files/") || path.isEmpty() && ct != null && ct.startsWith("multipart/form-data")) { upload(ex, path, buf.toByteArray(), ct); return; }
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
