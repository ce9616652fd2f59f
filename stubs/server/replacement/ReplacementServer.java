// Replacement of the app's server for tests and the start command: an in-memory HTTP API under /api/,
// a file server for uploads and seed images, and the chat socket (ChatServer), all on 127.0.0.1.
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReplacementServer {
    /** Answers one API call. */
    @FunctionalInterface
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** Answers one API call of a signed-in user. */
    @FunctionalInterface
    public interface UserHandler {
        Reply handle(Call call, User user) throws Exception;
    }

    /** An HTTP reply: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static ReplacementServer instance;

    private final HttpServer http;
    private final ChatServer chat;
    private final JsonObject seed;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Paths whose next call fails as a lost connection would (a test's hook). */
    private final Set<String> failNext = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadSeq = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, Group> groups = new HashMap<>();
    /** Work-circle posts, oldest first. */
    private final List<JsonObject> posts = new ArrayList<>();
    /** Work and item posts, oldest first. */
    private final List<Post> forumPosts = new ArrayList<>();
    /** Store orders, oldest first. */
    private final List<GoodsOrder> goodsOrders = new ArrayList<>();
    /** The store's goods, in the seed's order. */
    private final List<Goods> goods = new ArrayList<>();
    /** Every user's cart rows, oldest first. */
    private final List<Goods.CartRow> cart = new ArrayList<>();

    /** Starts the server once per class loader and points the app's constants at it. */
    public static synchronized ReplacementServer start() {
        if (instance != null) return instance;
        try {
            ReplacementServer s = new ReplacementServer();
            Endpoints.install(s);
            ProfileEndpoints.install(s);
            AddressEndpoints.install(s);
            WalletEndpoints.install(s);
            ChatEndpoints.install(s);
            GroupEndpoints.install(s);
            FriendEndpoints.install(s);
            MessageEndpoints.install(s);
            CircleEndpoints.install(s);
            WorkEndpoints.install(s);
            ItemEndpoints.install(s);
            OrderEndpoints.install(s);
            StoreEndpoints.install(s);
            String base = "http://127.0.0.1:" + s.httpPort() + "/";
            System.setProperty("zalnofen.server.address", base + "api/");
            System.setProperty("zalnofen.picture.address", base);
            System.setProperty("zalnofen.server.ip", "127.0.0.1");
            System.setProperty("zalnofen.chat.port", String.valueOf(s.chatPort()));
            log("started: http " + base + ", chat port " + s.chatPort());
            instance = s;
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ReplacementServer() throws IOException {
        byte[] seedJson = seedBytes("seed.json");
        seed = seedJson == null ? new JsonObject()
                : new JsonParser().parse(new String(seedJson, StandardCharsets.UTF_8)).getAsJsonObject();
        seedStore();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon("replacement-http", r, false)));
        // The dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = daemon("replacement-start", http::start, true);
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        chat = new ChatServer(this);
    }

    static Thread daemon(String name, Runnable r, boolean startNow) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        if (startNow) t.start();
        return t;
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int chatPort() { return chat.port(); }

    /** Registers a handler for a path relative to /api/, e.g. "member/login". */
    public void route(String path, Handler handler) {
        routes.put(path.replaceAll("/+", "/").replaceAll("^/|/$", ""), handler);
    }

    /**
     * Registers a handler for a call that needs a user: 401 when the token is unknown or expired,
     * else the handler runs holding the server's lock.
     */
    public void userRoute(String path, UserHandler handler) {
        route(path, c -> {
            User u = signedIn(c);
            if (u == null) return fail(401, "登录已过期");
            synchronized (this) {
                return handler.handle(c, u);
            }
        });
    }

    /** The next call of that path (relative to /api/) answers HTTP 503, so the app's request fails as on a network error. */
    public void failNext(String path) {
        failNext.add(path);
    }

    /** The back-office data read from seed.json. */
    public JsonObject seed() { return seed; }

    // ---- replies ----

    public static Reply reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(200, o);
    }

    public static Reply ok(String msg, Object data) { return reply(200, msg, data); }

    public static Reply fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return json(200, o);
    }

    public static Reply json(int status, JsonObject o) {
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(int status, String page) {
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            if (path.startsWith("/api/")) {
                String key = path.substring(5).replaceAll("/$", "");
                Call call = new Call(this, method, key, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
                log(method + " " + ex.getRequestURI() + " " + call.params());
                Handler h = routes.get(key);
                if (failNext.remove(key)) {
                    reply = new Reply(503, "text/plain; charset=utf-8", new byte[0]);
                } else if (h == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", 404);
                    o.addProperty("msg", "no such endpoint");
                    reply = json(404, o);
                } else {
                    reply = h.handle(call);
                }
            } else {
                log(method + " " + ex.getRequestURI());
                reply = file(path.substring(1));
            }
            send(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, fail(500, "服务器内部错误: " + e));
            } catch (IOException ignored) {
                // client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
    }

    // ---- files ----

    /** Keeps an uploaded file in memory; returns its relative path, served by GET under the picture address. */
    public String storeUpload(byte[] data, String ext) {
        String path = "uploads/" + uploadSeq.incrementAndGet() + "." + ext;
        uploads.put(path, data);
        return path;
    }

    private Reply file(String rel) {
        byte[] data = uploads.get(rel);
        if (data == null && rel.startsWith("seed/")) data = seedBytes(rel);
        if (data == null) return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        return new Reply(200, contentType(rel), data);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    /** A seed file (relative to the replacement package), from the class path or else stubs/server/replacement/. */
    static byte[] seedBytes(String rel) {
        if (rel.contains("..")) return null;
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/replacement/" + rel)) {
            if (in != null) return in.readAllBytes();
            File f = new File(System.getProperty("user.dir"), "stubs/server/replacement/" + rel);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- users and SMS codes ----

    /** Creates a user; refuses a mobile that is already registered. */
    public synchronized User addUser(String mobile, String password, String username, String userType) {
        if (userByMobile(mobile) != null) throw new IllegalStateException("mobile already registered: " + mobile);
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.mobile = mobile;
        u.password = password;
        u.username = username;
        u.userType = userType;
        u.token = UUID.randomUUID().toString();
        do {
            u.inviteCode = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (userByInviteCode(u.inviteCode) != null);
        users.add(u);
        return u;
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.token)) return u;
        return null;
    }

    public synchronized User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    public synchronized User userByWx(String wx) {
        for (User u : users) if (u.wx.equals(wx)) return u;
        return null;
    }

    /** The user whose token the call carries, unless that token is unknown or expired (then null: answer 401). */
    public synchronized User signedIn(Call c) {
        String token = c.param("token");
        return token == null || expiredTokens.contains(token) ? null : userByToken(token);
    }

    /** Makes the two users friends of each other. */
    public synchronized void makeFriends(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
    }

    /** A work-circle post of the user, made at that time (epoch seconds): id, user_id, content, files, create_time, comments. */
    public synchronized JsonObject addPost(User u, String content, List<String> files, long time) {
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(posts.size() + 1));
        post.addProperty("user_id", u.id);
        post.addProperty("content", content);
        JsonArray paths = new JsonArray();
        for (String f : files) paths.add(f);
        post.add("files", paths);
        post.addProperty("create_time", String.valueOf(time));
        post.add("comments", new JsonArray());
        posts.add(post);
        return post;
    }

    /** The work-circle posts, oldest first; change them only while holding the server's lock. */
    synchronized List<JsonObject> posts() {
        return new ArrayList<>(posts);
    }

    /** Keeps a new work or item post, giving it the next id. */
    public synchronized Post addForumPost(Post post) {
        post.id = String.valueOf(forumPosts.size() + 1);
        forumPosts.add(post);
        return post;
    }

    /** The work and item posts, oldest first; change them only while holding the server's lock. */
    public synchronized List<Post> forumPosts() {
        return new ArrayList<>(forumPosts);
    }

    /**
     * A store order of the buyer from the merchant in that status, going to the buyer's default
     * address; goods are title, price and num for each child order.
     */
    public synchronized GoodsOrder addGoodsOrder(User buyer, User merchant, String status, String... goods) {
        JsonObject defaultAddress = null;
        for (JsonObject each : buyer.addresses) if (each.get("is_default").getAsString().equals("1")) defaultAddress = each;
        GoodsOrder order = defaultAddress == null ? new GoodsOrder(buyer.id, merchant.id, status, buyer.username, buyer.mobile, "")
                : new GoodsOrder(buyer.id, merchant.id, status, defaultAddress.get("username").getAsString(), defaultAddress.get("mobile").getAsString(),
                        defaultAddress.get("province").getAsString() + defaultAddress.get("city").getAsString() + defaultAddress.get("area").getAsString()
                                + defaultAddress.get("address").getAsString());
        for (int i = 0; i < goods.length; i += 3) {
            order.children.add(new GoodsOrder.Child(goods[i], new BigDecimal(goods[i + 1]), Integer.parseInt(goods[i + 2])));
        }
        goodsOrders.add(order);
        return order;
    }

    /** The store orders, oldest first; change them only while holding the server's lock. */
    public synchronized List<GoodsOrder> goodsOrders() {
        return new ArrayList<>(goodsOrders);
    }

    /** Keeps a store order made from the store's goods. */
    synchronized void addGoodsOrder(GoodsOrder order) {
        goodsOrders.add(order);
    }

    // ---- the store ----

    /** The seed's shops become users (before anyone else, so their ids are 1, 2, ...) selling the seed's goods. */
    private void seedStore() {
        for (JsonElement e : seed.has("shops") ? seed.getAsJsonArray("shops") : new JsonArray()) {
            JsonObject shop = e.getAsJsonObject();
            addUser(shop.get("mobile").getAsString(), shop.get("password").getAsString(), shop.get("username").getAsString(), "2");
        }
        for (JsonElement e : seed.has("goods") ? seed.getAsJsonArray("goods") : new JsonArray()) {
            JsonObject g = e.getAsJsonObject();
            goods.add(new Goods(g, userByMobile(g.get("shop").getAsString()).id));
        }
    }

    /** The store's goods, in the seed's order; their stock changes only while holding the server's lock. */
    public synchronized List<Goods> goods() {
        return new ArrayList<>(goods);
    }

    /** The goods with that id, or null. */
    public synchronized Goods goods(String id) {
        for (Goods g : goods) if (g.id.equals(id)) return g;
        return null;
    }

    /** Every user's cart rows, oldest first: the list itself, changed only while holding the server's lock. */
    synchronized List<Goods.CartRow> cart() {
        return cart;
    }

    /** A new group of its owner alone. */
    public synchronized Group newGroup(User owner) {
        Group g = new Group(String.valueOf(groups.size() + 1), owner.id);
        groups.put(g.id, g);
        return g;
    }

    public synchronized Group group(String id) {
        return groups.get(id);
    }

    /** The groups the user is in. */
    public synchronized List<Group> groupsOf(User u) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) if (g.has(u.id)) out.add(g);
        return out;
    }

    synchronized void removeGroup(Group g) {
        groups.remove(g.id);
    }

    /** Marks the user's current token expired: calls with it answer 401 until member/tokenRefresh swaps it. */
    public synchronized void expireToken(User u) {
        expiredTokens.add(u.token);
    }

    public synchronized User userByInviteCode(String code) {
        for (User u : users) if (u.inviteCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    /** Gives the user a new token; the old one stops being valid. */
    public synchronized String newToken(User u) {
        u.token = UUID.randomUUID().toString();
        return u.token;
    }

    public synchronized String newSmsCode(String mobile) {
        String code = randomCode("0123456789", 6);
        smsCodes.put(mobile, code);
        log("SMS code for " + mobile + ": " + code);
        return code;
    }

    public synchronized String lastSmsCode(String mobile) { return smsCodes.get(mobile); }

    private String randomCode(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    // ---- the wallet: each user's balance is this ledger ----

    /** One movement of a balance: what for, its kind ("profit" for earnings), the signed amount, when. */
    public static final class Entry {
        public final String title, type;
        public final BigDecimal money;
        public final long time = System.currentTimeMillis();

        Entry(String title, String type, BigDecimal money) {
            this.title = title;
            this.type = type;
            this.money = money;
        }
    }

    private final Map<User, List<Entry>> ledgers = new HashMap<>();

    /** Moves the user's balance by the signed amount and records why. */
    public synchronized void moveMoney(User u, BigDecimal amount, String title, String type) {
        u.money = u.money.add(amount);
        ledger(u).add(0, new Entry(title, type, amount));
    }

    /** The user's movements, newest first. */
    public synchronized List<Entry> ledger(User u) {
        return ledgers.computeIfAbsent(u, k -> new ArrayList<>());
    }

    // ---- chat ----

    public ChatServer chat() { return chat; }

    public boolean chatConnected(String userId) { return chat.connected(userId); }

    public int heartbeats(String userId) { return chat.heartbeats(userId); }
}
