// Stands in for the app's backend: the JSON API at https://www.*.example/api/<name>.php (every host of the
// app serves the same paths). It is a stand-in written from the app's callers (src/main/java/com/selvirex/cn),
// not the real server. Data comes from the system property backend.data, else stubs/backend-data.json relative
// to the working directory; every started instance loads it fresh and keeps its own in-memory state (users,
// tokens, SMS codes, follows, collections, likes, compare lists, comments).
// Start it from the project's root (see README):
//   mvn -B compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args=8089
// and run the app with -Dapi.server=http://127.0.0.1:8089. Tests: BackendServer.start(0), port(), stop().
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {
    private static final Pattern API = Pattern.compile("/api/([A-Za-z0-9_.]+)\\.php");
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String JSON_TYPE = "application/json;charset=utf-8";

    /** A request the server refuses; its message becomes the reply's error text. */
    private static class ApiError extends RuntimeException {
        ApiError(String message) { super(message); }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new SecureRandom();

    // Catalogue from the data file.
    private final JSONObject file;
    private final String imgBase;
    private final Map<Integer, JSONObject> objects = new LinkedHashMap<>(); // posts, wallpapers, products by id
    private final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> activities = new LinkedHashMap<>();
    private final Map<Integer, Integer> parentTerm = new HashMap<>(); // series -> brand, sub-series -> series
    private final Map<Integer, String> termName = new HashMap<>();

    // State, changed by requests.
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> comments = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** user id -> add_faved type -> object ids, in the order they were added. */
    private final Map<Integer, Map<String, LinkedHashSet<Integer>>> faves = new HashMap<>();
    private int nextUserId = 1;
    private int nextCommentId = 1;

    public static BackendServer start(int port) {
        String path = System.getProperty("backend.data", "stubs/backend-data.json");
        try {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            return new BackendServer(data, port);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot start (data file " + path + "): " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in running at http://127.0.0.1:" + server.port() + "/api/<name>.php");
        Thread.currentThread().join();
    }

    private BackendServer(JSONObject data, int port) throws IOException {
        file = data;
        imgBase = data.getString("img_base");
        load();
        // Warms up fastjson's serializers so that the first real request answers well within the client's 2 s.
        JSON.toJSONString(api("post.detial", "{\"data\":{\"id\":" + objects.keySet().iterator().next() + "}}"));
        JSON.toJSONString(api("setting", "{}"));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    // ---------------------------------------------------------------- loading

    private void load() {
        for (JSONObject c : list(file.getJSONArray("categories"))) termName.put(c.getIntValue("term_id"), c.getString("name"));
        for (JSONObject c : list(file.getJSONArray("wallpaper_cats"))) termName.put(c.getIntValue("term_id"), c.getString("name"));
        for (JSONObject b : list(file.getJSONArray("brands"))) {
            termName.put(b.getIntValue("term_id"), b.getString("name"));
            for (JSONObject s : list(b.getJSONArray("series"))) {
                parentTerm.put(s.getIntValue("term_id"), b.getIntValue("term_id"));
                termName.put(s.getIntValue("term_id"), s.getString("name"));
                for (Object o : s.getJSONArray("subs")) {
                    JSONArray sub = (JSONArray) o;
                    parentTerm.put(sub.getInteger(0), s.getIntValue("term_id"));
                    termName.put(sub.getInteger(0), sub.getString(1));
                }
            }
        }
        for (JSONObject t : list(file.getJSONArray("topics"))) topics.put(t.getIntValue("term_id"), t);

        for (JSONObject p : rows("post")) {
            p.put("cat", arr(p.getIntValue("cat")));
            addObject(p, "post", p.getString("post_title") + "。来自「" + termName.get(p.getJSONArray("cat").getInteger(0)) + "」栏目。");
        }
        for (JSONObject w : rows("wallpaper")) {
            int cat = w.getIntValue("cat");
            w.put("cat", arr(cat));
            w.put("cover_mod", 2);
            addObject(w, "wallpaper", "壁纸 · " + termName.get(cat));
        }
        for (JSONObject p : rows("product")) addProduct(p);

        for (JSONObject a : list(file.getJSONArray("activities"))) {
            int id = a.getIntValue("id");
            a.put("ID", id);
            a.put("img", img("activity", id));
            a.put("link", "https://www.app.example/mpage/?id=" + id);
            activities.put(id, a);
        }
        for (JSONObject u : list(file.getJSONArray("users"))) {
            users.put(u.getIntValue("id"), u);
            nextUserId = Math.max(nextUserId, u.getIntValue("id") + 1);
        }
        for (JSONObject c : rows("comment")) {
            int id = c.getIntValue("comment_ID");
            int parent = c.getIntValue("comment_parent");
            // Rows come parents first, so a reply's thread root is already known.
            c.put("top_parent", parent == 0 ? id : comments.get(parent).getIntValue("top_parent"));
            comments.put(id, c);
            nextCommentId = Math.max(nextCommentId, id + 1);
        }
    }

    /** Turns "<name>_rows" (arrays) into objects keyed by "<name>_fields". */
    private List<JSONObject> rows(String name) {
        JSONArray fields = file.getJSONArray(name + "_fields");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : file.getJSONArray(name + "_rows")) {
            JSONArray row = (JSONArray) o;
            JSONObject r = new JSONObject(true);
            for (int i = 0; i < fields.size(); i++) r.put(fields.getString(i), row.get(i));
            out.add(r);
        }
        return out;
    }

    private void addObject(JSONObject o, String kind, String excerpt) {
        int id = o.getIntValue("id");
        o.put("ID", id);
        o.put("kind", kind);
        o.put("img", img(kind, id));
        o.put("imgs", arr(img(kind, id + "-1"), img(kind, id + "-2"), img(kind, id + "-3")));
        o.put("url", "https://www.app.example/mpage/?id=" + id);
        o.put("excerpt", excerpt);
        o.put("content", "<h2>" + o.getString("post_title") + "</h2><p>" + excerpt + "</p><p><img src=\"" + img(kind, id) + "\"></p>");
        o.putIfAbsent("cover_mod", 1);
        o.putIfAbsent("istop", 0);
        o.putIfAbsent("tag_ids", new JSONArray());
        o.putIfAbsent("likes", 0);
        objects.put(id, o);
    }

    private void addProduct(JSONObject p) {
        int id = p.getIntValue("id");
        int sub = p.getIntValue("sub"), series = parentTerm.get(sub), brand = parentTerm.get(series);
        p.put("cat", arr(brand, series, sub));
        p.put("brand", termName.get(brand));
        p.put("date", p.getString("pub_date"));
        JSONObject meta = new JSONObject(true);
        meta.put("brand", termName.get(brand));
        JSONArray para = new JSONArray();
        para.add(nameValue("品牌", termName.get(brand)));
        para.add(nameValue("系列", termName.get(series)));
        List<JSONObject> specs = new ArrayList<>();
        for (JSONObject f : list(file.getJSONArray("facets"))) {
            Object value = p.remove(f.getString("name"));
            meta.put(f.getString("name"), value);
            para.add(nameValue(f.getString("title"), String.valueOf(value)));
            specs.add(nameValue(f.getString("title"), String.valueOf(value)));
        }
        String price = "¥" + p.getString("price");
        para.add(nameValue("售价", price));
        JSONArray prices = new JSONArray();
        prices.add(new JSONObject(true).fluentPut("price", price).fluentPut("desc", "官方售价"));
        prices.add(new JSONObject(true).fluentPut("price", "").fluentPut("desc", "二手参考"));
        meta.put("prices", prices);
        JSONArray photos = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            photos.add(new JSONObject(true).fluentPut("thumbnail", img("product", id + "-" + i + "-thumb"))
                    .fluentPut("full", img("product", id + "-" + i)));
        }
        meta.put("photos", photos);
        p.put("meta", meta);
        p.put("para", para);
        JSONArray parameter = new JSONArray();
        parameter.add(group("基本信息", List.of(nameValue("品牌", termName.get(brand)), nameValue("系列", termName.get(series)),
                nameValue("子系列", termName.get(sub)), nameValue("发售日期", p.getString("pub_date")))));
        parameter.add(group("规格", specs));
        parameter.add(group("价格", List.of(nameValue("官方售价", price))));
        p.put("parameter", parameter);
        addObject(p, "product", termName.get(brand) + " · " + termName.get(sub) + "，" + meta.getString("attribute") + "，售价 " + price + "。");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(method) && (path.startsWith("/mpage") || path.startsWith("/feedback"))) {
                send(ex, "text/html;charset=utf-8", page(path, ex.getRequestURI().getQuery()));
                return;
            }
            Matcher m = API.matcher(path);
            JSONObject reply = "POST".equals(method) && m.matches()
                    ? api(m.group(1), new String(body, StandardCharsets.UTF_8))
                    : fail("未知请求: " + method + " " + path);
            send(ex, JSON_TYPE, JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
        } catch (Throwable t) {
            try {
                send(ex, JSON_TYPE, fail("服务器错误: " + t).toJSONString());
            } catch (Throwable ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The tiny pages the app opens in a web view: /mpage/?id=N (agreements, posts, activities) and /feedback. */
    private synchronized String page(String path, String query) {
        String title = "意见反馈", text = "请把意见发送到 feedback@app.example，谢谢！";
        if (path.startsWith("/mpage")) {
            int id = query != null && query.matches("id=\\d+") ? Integer.parseInt(query.substring(3)) : 0;
            JSONObject o = objects.containsKey(id) ? objects.get(id) : activities.get(id);
            title = id == 1723 ? "服务协议" : id == 3 ? "隐私政策" : id == 1725 ? "关于我们" : o != null ? o.getString("post_title") : "页面不存在";
            text = o != null ? (o.containsKey("excerpt") ? o.getString("excerpt") : o.getString("text")) : "本页面由测试服务器提供。";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3><p>" + esc(text) + "</p></body></html>";
    }

    private synchronized JSONObject api(String name, String text) {
        try {
            JSONObject req;
            try {
                req = JSON.parseObject(text);
            } catch (RuntimeException e) {
                req = null;
            }
            if (req == null) return fail("请求不是 JSON 对象");
            Object rawData = req.get("data");
            if (rawData != null && !(rawData instanceof JSONObject)) return fail("data 必须是 JSON 对象");
            JSONObject d = rawData == null ? new JSONObject() : (JSONObject) rawData;
            Integer uid = tokens.get(req.getString("token"));
            JSONObject u = uid == null ? null : users.get(uid);
            switch (name) {
                case "setting": return setting();
                case "product.list": return productList(d, u);
                case "product.detial": return productDetail(d, u);
                case "product.vs.list": return vsList(u);
                case "post.list": return postList(d, u);
                case "post.detial": return postDetail(d, u);
                case "post.comment": return postComment(d, u);
                case "user": return addFaved(d, u);
                case "tag.list": return tagList(d, u);
                case "hot": return hot(u);
                case "activity.list": return activityList(d);
                case "wallpaper.list": return wallpaperList(d, u);
                case "wallpaper.hot": return wallpaperHot(d);
                case "user.comments": return userComments(d);
                case "ajax": return ajax(d);
                case "user.login": return login(d);
                case "user.wxlogin": return wxLogin(d);
                case "user.wxreg": return wxReg(d);
                default: return fail("未知接口: /api/" + name + ".php");
            }
        } catch (ApiError e) {
            return fail(e.getMessage());
        } catch (RuntimeException e) {
            return fail("请求参数有误: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- handlers

    private JSONObject setting() {
        JSONObject s = file.getJSONObject("setting");
        JSONObject r = ok("ok");
        r.put("postsearch", s.getString("postsearch"));
        r.put("wallpapersearch", s.getString("wallpapersearch"));
        r.put("toolterm", s.getJSONArray("toolterm"));

        JSONArray filter = new JSONArray();
        JSONObject drop = new JSONObject(true);
        JSONArray brandVals = new JSONArray(), dropBrands = new JSONArray(), hot = new JSONArray();
        TreeMap<String, JSONArray> byLetter = new TreeMap<>();
        for (JSONObject b : list(file.getJSONArray("brands"))) {
            int id = b.getIntValue("term_id");
            brandVals.add(valLabel(b.getString("name"), b.getString("name")));
            dropBrands.add(valLabel(id, b.getString("name")).fluentPut("selected", 0));
            JSONArray series = new JSONArray();
            for (JSONObject se : list(b.getJSONArray("series"))) {
                JSONArray subs = new JSONArray();
                for (Object o : se.getJSONArray("subs")) {
                    JSONArray sub = (JSONArray) o;
                    subs.add(new JSONObject(true).fluentPut("term_id", sub.getInteger(0)).fluentPut("name", sub.getString(1)).fluentPut("selected", 0));
                }
                series.add(new JSONObject(true).fluentPut("val", se.getIntValue("term_id")).fluentPut("title", se.getString("name"))
                        .fluentPut("label", se.getString("name")).fluentPut("selected", 0).fluentPut("data", subs));
            }
            drop.put("series" + id, series);
            JSONObject item = new JSONObject(true).fluentPut("term_id", id).fluentPut("name", b.getString("name"))
                    .fluentPut("image", img("brand", id));
            if (b.getIntValue("hot") == 1) hot.add(item);
            byLetter.computeIfAbsent(b.getString("letter"), k -> new JSONArray()).add(item);
        }
        drop.put("brands", dropBrands);
        // The first group (brand) is dropped by the product filter screens, which have their own brand tab.
        filter.add(filterGroup("brand", "品牌", brandVals));
        for (JSONObject f : list(file.getJSONArray("facets"))) {
            JSONArray vals = new JSONArray(), dropVals = new JSONArray();
            for (Object v : f.getJSONArray("values")) {
                vals.add(valLabel(v, v));
                dropVals.add(valLabel(v, v).fluentPut("selected", 0));
            }
            filter.add(filterGroup(f.getString("name"), f.getString("title"), vals));
            if (List.of("attribute", "theme", "rate").contains(f.getString("name"))) drop.put(f.getString("name"), dropVals);
        }
        r.put("filter", filter);
        r.put("drop", drop);

        JSONArray rows = new JSONArray(), keys = new JSONArray();
        rows.add(new JSONObject(true).fluentPut("type", "hot").fluentPut("title", "热门品牌").fluentPut("hot", hot)
                .fluentPut("options", s.getJSONArray("hot_options")));
        keys.add("#");
        for (Map.Entry<String, JSONArray> e : byLetter.entrySet()) {
            rows.add(new JSONObject(true).fluentPut("type", "letter").fluentPut("title", e.getKey()).fluentPut("brands", e.getValue()));
            keys.add(e.getKey());
        }
        r.put("hotbrands", new JSONObject(true).fluentPut("brands", rows).fluentPut("key", keys));
        return r;
    }

    private JSONObject productList(JSONObject d, JSONObject u) {
        boolean mine = d.getIntValue("is_collection") == 1;
        List<JSONObject> base = mine ? byIds(faves(need(u), "product_collection"), true) : ofKind("product");
        Set<Integer> cat = ints(d.get("cat"));
        JSONObject f = d.getJSONObject("filter");
        if (f == null) f = new JSONObject();
        Set<Integer> fcat = ints(f.get("cat"));
        Object tag = f.get("tag");
        Set<Integer> ftag = ints(tag instanceof JSONObject ? ((JSONObject) tag).get("term_id") : tag);
        JSONObject meta = f.getJSONObject("meta");
        String key = d.getString("key");
        List<JSONObject> out = filter(base, p -> anyIn(cat, p.getJSONArray("cat")) && anyIn(fcat, p.getJSONArray("cat"))
                && anyIn(ftag, p.getJSONArray("cat")) && metaMatches(meta, p.getJSONObject("meta")) && titleHas(p, key));
        if ("pub_date".equals(d.getString("orderby"))) out.sort(Comparator.comparing((JSONObject p) -> p.getString("pub_date")).reversed());
        return pageReply(out, d, p -> product(p, u));
    }

    private JSONObject productDetail(JSONObject d, JSONObject u) {
        JSONObject p = objects.get(reqInt(d, "id"));
        if (p == null || !"product".equals(p.getString("kind"))) return fail("该产品不存在");
        return ok("ok").fluentPut("data", new JSONObject(true).fluentPut("post", product(p, u))
                .fluentPut("comments", commentPage(p, d, u)).fluentPut("related", related(p, u)));
    }

    private JSONObject vsList(JSONObject u) {
        List<JSONObject> list = byIds(faves(need(u), "product_vs"), false);
        return ok("ok").fluentPut("data", render(list, p -> product(p, u)));
    }

    private JSONObject postList(JSONObject d, JSONObject u) {
        boolean hasIn = d.containsKey("in");
        boolean coll = d.getIntValue("is_collection") == 1, liked = d.getIntValue("id_faved") == 1, follow = d.getIntValue("is_follow") == 1;
        if (coll || liked || follow) need(u);
        // Lists of the user's own picks come newest first; "in" is the reading history (oldest first).
        List<JSONObject> base = hasIn ? byIds(ints(d.get("in")), true)
                : coll ? byIds(faves(u, "post_collection"), true)
                : liked ? byIds(faves(u, "post"), true)
                : articles();
        Set<Integer> cat = ints(d.get("cat")), tags = ints(d.get("tag_id"));
        Set<Integer> followed = follow ? faves(u, "term") : Collections.emptySet();
        String key = d.getString("key");
        List<JSONObject> out = filter(base, p -> (!coll || faves(u, "post_collection").contains(id(p)))
                && (!liked || faves(u, "post").contains(id(p)))
                && (!follow || !Collections.disjoint(followed, ints(p.get("tag_ids"))))
                && anyIn(cat, p.getJSONArray("cat")) && anyIn(tags, p.getJSONArray("tag_ids")) && titleHas(p, key));
        return pageReply(out, d, p -> post(p, u));
    }

    private JSONObject postDetail(JSONObject d, JSONObject u) {
        JSONObject p = objects.get(reqInt(d, "id"));
        if (p == null) return fail("该文章不存在");
        return ok("ok").fluentPut("data", new JSONObject(true).fluentPut("post", post(p, u))
                .fluentPut("comments", commentPage(p, d, u)).fluentPut("related", related(p, u)));
    }

    private JSONObject postComment(JSONObject d, JSONObject u) {
        need(u);
        int postId = reqInt(d, "postid");
        if (!objects.containsKey(postId)) return fail("评论的内容不存在");
        String text = d.getString("comment");
        if (text == null || text.trim().isEmpty()) return fail("请输入评论内容");
        int parentId = d.getIntValue("parent_id");
        JSONObject parent = comments.get(parentId);
        if (parentId != 0 && (parent == null || parent.getIntValue("comment_post_ID") != postId)) return fail("回复的评论不存在");
        int id = nextCommentId++;
        JSONObject c = new JSONObject(true);
        c.put("comment_ID", id);
        c.put("comment_post_ID", postId);
        c.put("user_id", id(u));
        c.put("comment_parent", parentId);
        c.put("comment_content", text.trim());
        c.put("comment_date", LocalDateTime.now().format(TIME));
        c.put("likes", 0);
        c.put("top_parent", parent == null ? id : parent.getIntValue("top_parent"));
        comments.put(id, c);
        JSONArray list = new JSONArray();
        list.add(comment(c, u, parent == null));
        return ok(parent == null ? "评论成功" : "回复成功").fluentPut("comments", list);
    }

    private JSONObject addFaved(JSONObject d, JSONObject u) {
        if (!"add_faved".equals(d.getString("action"))) return fail("未知操作: " + d.getString("action"));
        need(u);
        String type = String.valueOf(d.getString("type"));
        int id = reqInt(d, "object_id");
        boolean exists;
        switch (type) {
            case "term": exists = topics.containsKey(id); break;
            case "post_collection": case "post": exists = objects.containsKey(id); break;
            case "comment": exists = comments.containsKey(id); break;
            case "product_collection": case "product_like": case "product_unlike": case "product_vs":
                exists = objects.containsKey(id) && "product".equals(objects.get(id).getString("kind")); break;
            default: return fail("未知类型: " + type);
        }
        if (!exists) return fail("操作的对象不存在");
        // "status" is the state before the tap: 1 means it is on, so the tap turns it off.
        int now = d.getIntValue("status") == 1 ? 0 : 1;
        Set<Integer> set = faves(u, type);
        set.remove(id);
        if (now == 1) {
            set.add(id);
            if (type.equals("product_like")) faves(u, "product_unlike").remove(id);
            if (type.equals("product_unlike")) faves(u, "product_like").remove(id);
        }
        return ok(now == 1 ? "操作成功" : "已取消").fluentPut("object_id", id).fluentPut("type", type).fluentPut("faved_status", now);
    }

    private JSONObject tagList(JSONObject d, JSONObject u) {
        boolean mine = d.getIntValue("is_collection") == 1;
        Set<Integer> followed = mine ? faves(need(u), "term") : null;
        List<JSONObject> list = filter(new ArrayList<>(topics.values()), t -> !mine || followed.contains(t.getIntValue("term_id")));
        return pageReply(list, d, t -> term(t, u));
    }

    private JSONObject hot(JSONObject u) {
        JSONArray huati = new JSONArray();
        for (JSONObject t : topics.values()) {
            if (t.getIntValue("hot") != 1) continue;
            int tid = t.getIntValue("term_id");
            List<JSONObject> posts = filter(articles(), p -> ints(p.get("tag_ids")).contains(tid));
            huati.add(term(t, u).fluentPut("posts", render(posts.subList(0, Math.min(3, posts.size())), this::brief)));
        }
        List<JSONObject> walls = ofKind("wallpaper");
        JSONObject data = new JSONObject(true).fluentPut("huati", huati)
                .fluentPut("wallpaper", render(walls.subList(0, Math.min(6, walls.size())), this::brief))
                .fluentPut("activity", render(new ArrayList<>(activities.values()).subList(0, Math.min(3, activities.size())), a -> a));
        return ok("ok").fluentPut("data", data);
    }

    private JSONObject activityList(JSONObject d) {
        String key = d.getString("key");
        List<JSONObject> list = filter(new ArrayList<>(activities.values()), a -> key == null || key.trim().isEmpty()
                || (a.getString("post_title") + a.getString("text") + a.getString("location")).toLowerCase().contains(key.trim().toLowerCase()));
        return pageReply(list, d, a -> a);
    }

    private JSONObject wallpaperList(JSONObject d, JSONObject u) {
        Set<Integer> cat = ints(d.get("cat"));
        String key = d.getString("key");
        List<JSONObject> list = filter(ofKind("wallpaper"), w -> anyIn(cat, w.getJSONArray("cat")) && titleHas(w, key));
        list.sort(Comparator.comparing((JSONObject w) -> w.getString("date")).reversed());
        return pageReply(list, d, w -> post(w, u));
    }

    private JSONObject wallpaperHot(JSONObject d) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : list(file.getJSONArray("wallpaper_cats"))) {
            int cid = c.getIntValue("term_id");
            List<JSONObject> walls = filter(ofKind("wallpaper"), w -> ints(w.get("cat")).contains(cid));
            rows.add(new JSONObject(true).fluentPut("term_id", cid).fluentPut("name", c.getString("name"))
                    .fluentPut("image", img("wallpaper-cat", cid)).fluentPut("count", walls.size())
                    .fluentPut("posts", render(walls.subList(0, Math.min(4, walls.size())), this::brief)));
        }
        return pageReply(rows, d, r -> r);
    }

    private JSONObject userComments(JSONObject d) {
        int author = reqInt(d, "author");
        String key = d.getString("key");
        // a key matches the comment's text or its post's title
        List<JSONObject> list = filter(new ArrayList<>(comments.values()), c -> c.getIntValue("user_id") == author
                && (titleHas(objects.get(c.getIntValue("comment_post_ID")), key) || c.getString("comment_content").contains(key.trim())));
        Collections.reverse(list);
        return pageReply(list, d, c -> {
            JSONObject p = objects.get(c.getIntValue("comment_post_ID"));
            return brief(p).fluentPut("comment_ID", c.getIntValue("comment_ID")).fluentPut("comment_post_ID", id(p))
                    .fluentPut("comment_content", c.getString("comment_content")).fluentPut("comment_date", c.getString("comment_date"))
                    .fluentPut("comment_author", users.get(author).getString("name")).fluentPut("avatar", users.get(author).getString("avatar"));
        });
    }

    private JSONObject ajax(JSONObject d) {
        if (!"get_smscode".equals(d.getString("action"))) return fail("未知操作: " + d.getString("action"));
        String mobile = d.getString("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) return fail("请填写正确的手机号码");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        System.out.flush();
        return ok("验证码已发送");
    }

    private JSONObject login(JSONObject d) {
        String mobile = d.getString("username");
        String code = d.getString("verifycode");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) return fail("请填写正确的手机号码");
        if (!smsCodes.containsKey(mobile)) return fail("请先获取验证码");
        if (code == null || !smsCodes.get(mobile).equals(code.trim())) return fail("验证码错误");
        smsCodes.remove(mobile);
        JSONObject profile = profileOf(d);
        JSONObject user = null;
        for (JSONObject x : users.values()) if (mobile.equals(x.getString("mobile"))) user = x;
        if (user == null) user = newUser(mobile, profile);
        if (profile != null) bind(user, profile);
        return loginReply(user, "登录成功");
    }

    private JSONObject wxLogin(JSONObject profile) {
        if (blank(profile.getString("openid")) && blank(profile.getString("unionid"))) return fail("缺少第三方账号 openid");
        JSONObject user = boundUser(profile);
        if (user == null) {
            // Not 1: the client then asks the user to bind a phone number.
            return new JSONObject(true).fluentPut("status", 2).fluentPut("error", "该账号未绑定手机号")
                    .fluentPut("msg", "该账号未绑定手机号").fluentPut("message", "该账号未绑定手机号");
        }
        return loginReply(user, "登录成功");
    }

    private JSONObject wxReg(JSONObject d) {
        JSONObject profile = profileOf(d);
        if (profile == null) return fail("缺少第三方账号信息");
        if (blank(profile.getString("openid")) && blank(profile.getString("unionid"))) return fail("缺少第三方账号 openid");
        JSONObject user = boundUser(profile);
        if (user == null) {
            user = newUser("", profile);
            bind(user, profile);
        }
        return loginReply(user, "注册成功");
    }

    // ---------------------------------------------------------------- users

    private JSONObject need(JSONObject u) {
        if (u == null) throw new ApiError("请先登录");
        return u;
    }

    /** qq_user_info or wechat_user_info from the request, tagged with its type; null when absent. */
    private static JSONObject profileOf(JSONObject d) {
        for (String type : List.of("qq", "wechat")) {
            Object p = d.get(type + "_user_info");
            if (p instanceof JSONObject) return ((JSONObject) p).clone().fluentPut("type", type);
        }
        return null;
    }

    private JSONObject boundUser(JSONObject profile) {
        for (JSONObject u : users.values()) {
            for (JSONObject b : list(u.getJSONArray("bindings"))) if (sameAccount(b, profile)) return u;
        }
        return null;
    }

    /** Same third-party account: equal non-empty openid or unionid. */
    private static boolean sameAccount(JSONObject binding, JSONObject profile) {
        String openid = profile.getString("openid"), unionid = profile.getString("unionid");
        return (!blank(openid) && openid.equals(binding.getString("openid"))) || (!blank(unionid) && unionid.equals(binding.getString("unionid")));
    }

    /** Binds the profile to this user only. */
    private void bind(JSONObject user, JSONObject profile) {
        for (JSONObject u : users.values()) u.getJSONArray("bindings").removeIf(b -> sameAccount((JSONObject) b, profile));
        user.getJSONArray("bindings").add(new JSONObject(true).fluentPut("type", profile.getString("type"))
                .fluentPut("openid", profile.getString("openid")).fluentPut("unionid", profile.getString("unionid")));
    }

    private JSONObject newUser(String mobile, JSONObject profile) {
        int id = nextUserId++;
        JSONObject info = profile == null ? new JSONObject() : profile.getJSONObject("info") != null ? profile.getJSONObject("info") : profile;
        String name = info.getString("nickname"), avatar = info.containsKey("headimgurl") ? info.getString("headimgurl") : info.getString("figureurl_qq");
        JSONObject u = new JSONObject(true);
        u.put("id", id);
        u.put("name", !blank(name) ? name : !mobile.isEmpty() ? "用户" + mobile.substring(7) : "用户" + id);
        u.put("mobile", mobile);
        u.put("avatar", !blank(avatar) ? avatar : imgBase + "avatar/default.png");
        u.put("bindings", new JSONArray());
        users.put(id, u);
        return u;
    }

    private JSONObject loginReply(JSONObject user, String text) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, id(user));
        JSONObject data = new JSONObject(true).fluentPut("Token", token).fluentPut("id", id(user))
                .fluentPut("name", user.getString("name")).fluentPut("avatar", user.getString("avatar")).fluentPut("mobile", user.getString("mobile"));
        return ok(text).fluentPut("data", data);
    }

    /** The user's set for one add_faved type (an empty throwaway set for a guest). */
    private Set<Integer> faves(JSONObject u, String type) {
        if (u == null) return new LinkedHashSet<>();
        return faves.computeIfAbsent(id(u), k -> new HashMap<>()).computeIfAbsent(type, k -> new LinkedHashSet<>());
    }

    private int has(JSONObject u, String type, int id) { return faves(u, type).contains(id) ? 1 : 0; }

    private int countFaves(String type, int id) {
        int n = 0;
        for (Map<String, LinkedHashSet<Integer>> m : faves.values()) if (m.getOrDefault(type, new LinkedHashSet<>()).contains(id)) n++;
        return n;
    }

    // ---------------------------------------------------------------- rendering

    private JSONObject post(JSONObject o, JSONObject u) {
        int id = id(o);
        JSONObject c = o.clone();
        c.remove("likes");
        c.remove("unlikes");
        c.put("time", ago(o.getString("date")));
        JSONArray tags = new JSONArray();
        for (int t : ints(o.get("tag_ids"))) if (topics.containsKey(t)) tags.add(term(topics.get(t), u));
        c.put("tags", tags);
        c.put("is_collection", has(u, "post_collection", id));
        c.put("is_faved", has(u, "post", id));
        c.put("faved", o.getIntValue("likes") + countFaves("post", id));
        c.put("comments", (int) comments.values().stream().filter(x -> x.getIntValue("comment_post_ID") == id).count());
        return c;
    }

    private JSONObject product(JSONObject o, JSONObject u) {
        int id = id(o);
        JSONObject c = post(o, u);
        c.put("is_collection", has(u, "product_collection", id));
        c.put("product_like", has(u, "product_like", id));
        c.put("product_unlike", has(u, "product_unlike", id));
        c.put("faved", o.getIntValue("likes") + countFaves("product_like", id));
        c.put("unfaved", o.getIntValue("unlikes") + countFaves("product_unlike", id));
        c.put("is_vs", has(u, "product_vs", id));
        c.put("vs_count", faves(u, "product_vs").size());
        return c;
    }

    /** Small form used inside other items: id, ID, post_title, img. */
    private JSONObject brief(JSONObject o) {
        return new JSONObject(true).fluentPut("id", id(o)).fluentPut("ID", id(o)).fluentPut("post_title", o.getString("post_title"))
                .fluentPut("img", o.getString("img"));
    }

    private JSONObject term(JSONObject t, JSONObject u) {
        int id = t.getIntValue("term_id");
        return new JSONObject(true).fluentPut("term_id", id).fluentPut("name", t.getString("name"))
                .fluentPut("description", t.getString("description")).fluentPut("image", img("topic", id))
                .fluentPut("bg", img("topic", id + "-bg"))
                .fluentPut("count", filter(articles(), p -> ints(p.get("tag_ids")).contains(id)).size())
                .fluentPut("is_collection", has(u, "term", id));
    }

    /** A comment as the comment lists show it; a thread root also carries its replies under "children". */
    private JSONObject comment(JSONObject c, JSONObject u, boolean withChildren) {
        int id = c.getIntValue("comment_ID");
        JSONObject o = c.clone();
        o.remove("likes");
        JSONObject author = users.get(c.getIntValue("user_id"));
        o.put("comment_author", author.getString("name"));
        o.put("avatar", author.getString("avatar"));
        o.put("faved", c.getIntValue("likes") + countFaves("comment", id));
        o.put("is_faved", has(u, "comment", id));
        JSONObject parent = comments.get(c.getIntValue("comment_parent"));
        if (parent != null) o.put("parent_author", users.get(parent.getIntValue("user_id")).getString("name"));
        if (withChildren) {
            o.put("children", render(filter(new ArrayList<>(comments.values()),
                    x -> x.getIntValue("top_parent") == id && x.getIntValue("comment_ID") != id), x -> comment(x, u, false)));
        }
        return o;
    }

    /** One page of an object's thread roots, newest first. */
    private JSONArray commentPage(JSONObject o, JSONObject d, JSONObject u) {
        List<JSONObject> roots = filter(new ArrayList<>(comments.values()),
                c -> c.getIntValue("comment_post_ID") == id(o) && c.getIntValue("comment_parent") == 0);
        Collections.reverse(roots);
        return render(slice(roots, d), c -> comment(c, u, true));
    }

    /** Up to 5 articles sharing a topic with the object. */
    private JSONArray related(JSONObject o, JSONObject u) {
        Set<Integer> tags = ints(o.get("tag_ids"));
        List<JSONObject> list = filter(articles(), p -> p != o && !Collections.disjoint(tags, ints(p.get("tag_ids"))));
        return render(list.subList(0, Math.min(5, list.size())), p -> post(p, u));
    }

    // ---------------------------------------------------------------- helpers

    /** A page of items; an empty first page answers status 0 (every list caller shows its "no data" image then). */
    private static JSONObject pageReply(List<JSONObject> all, JSONObject d, Function<JSONObject, JSONObject> render) {
        List<JSONObject> page = slice(all, d);
        JSONObject r = page.isEmpty() && d.getIntValue("page") <= 0 ? fail("暂无数据") : ok("ok");
        return r.fluentPut("data", render(page, render));
    }

    private static <T> List<T> slice(List<T> all, JSONObject d) {
        int size = d.getIntValue("pagesize") > 0 ? d.getIntValue("pagesize") : 20;
        long from = (long) Math.max(0, d.getIntValue("page")) * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static JSONArray render(List<JSONObject> items, Function<JSONObject, JSONObject> f) {
        JSONArray out = new JSONArray();
        for (JSONObject o : items) out.add(f.apply(o));
        return out;
    }

    private static List<JSONObject> filter(List<JSONObject> items, Predicate<JSONObject> keep) {
        return items.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    private List<JSONObject> ofKind(String kind) {
        return filter(new ArrayList<>(objects.values()), o -> kind.equals(o.getString("kind")));
    }

    /** Articles: pinned first, then newest first. */
    private List<JSONObject> articles() {
        List<JSONObject> list = ofKind("post");
        list.sort(Comparator.comparing((JSONObject p) -> p.getIntValue("istop")).thenComparing(p -> p.getString("date")).reversed());
        return list;
    }

    /** The known objects with these ids, in this order or reversed. */
    private List<JSONObject> byIds(Collection<Integer> ids, boolean reversed) {
        List<JSONObject> list = new ArrayList<>();
        for (int id : ids) if (objects.containsKey(id)) list.add(objects.get(id));
        if (reversed) Collections.reverse(list);
        return list;
    }

    /** Term or object ids from an int, a numeric string or an array of them; 0 means "none". */
    private static Set<Integer> ints(Object v) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Object x : v instanceof Collection ? (Collection<?>) v : v == null ? List.of() : List.of(v)) {
            int n;
            try {
                n = x instanceof Number ? ((Number) x).intValue() : Integer.parseInt(String.valueOf(x).trim());
            } catch (NumberFormatException e) {
                throw new ApiError("参数格式错误: " + x);
            }
            if (n != 0) out.add(n);
        }
        return out;
    }

    private static boolean anyIn(Set<Integer> wanted, JSONArray have) {
        return wanted.isEmpty() || !Collections.disjoint(wanted, ints(have));
    }

    /** AND across meta keys, OR within one key's values; an empty list does not filter. */
    private static boolean metaMatches(JSONObject wanted, JSONObject meta) {
        if (wanted == null) return true;
        for (Map.Entry<String, Object> e : wanted.entrySet()) {
            Set<String> values = strings(e.getValue());
            if (!values.isEmpty() && Collections.disjoint(values, strings(meta.get(e.getKey())))) return false;
        }
        return true;
    }

    private static Set<String> strings(Object v) {
        Set<String> out = new LinkedHashSet<>();
        for (Object x : v instanceof Collection ? (Collection<?>) v : v == null ? List.of() : List.of(v)) out.add(String.valueOf(x));
        return out;
    }

    private static boolean titleHas(JSONObject o, String key) {
        return key == null || key.trim().isEmpty() || o.getString("post_title").toLowerCase().contains(key.trim().toLowerCase());
    }

    private static int reqInt(JSONObject d, String key) {
        if (d.get(key) == null) throw new ApiError("缺少参数: " + key);
        try {
            return d.getIntValue(key);
        } catch (RuntimeException e) {
            throw new ApiError("参数格式错误: " + key);
        }
    }

    private static int id(JSONObject o) { return o.containsKey("comment_ID") ? o.getIntValue("comment_ID") : o.getIntValue("id"); }

    private String img(String kind, Object key) { return imgBase + kind + "/" + key + ".png"; }

    private static String ago(String date) {
        if (blank(date)) return "";
        LocalDateTime t = LocalDateTime.parse(date.length() == 10 ? date + " 00:00" : date, TIME);
        long m = Math.max(1, Duration.between(t, LocalDateTime.now()).toMinutes());
        long days = m / 1440;
        return m < 60 ? m + "分钟" : m < 1440 ? m / 60 + "小时" : days < 30 ? days + "天" : days < 365 ? days / 30 + "个月" : days / 365 + "年";
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        Collections.addAll(a, items);
        return a;
    }

    private static JSONObject nameValue(String name, String value) {
        return new JSONObject(true).fluentPut("name", name).fluentPut("value", value);
    }

    private static JSONObject group(String title, List<JSONObject> rows) {
        return new JSONObject(true).fluentPut("title", title).fluentPut("data", new JSONArray(new ArrayList<Object>(rows)));
    }

    private static JSONObject filterGroup(String name, String title, JSONArray data) {
        return new JSONObject(true).fluentPut("name", name).fluentPut("title", title).fluentPut("data", data);
    }

    private static JSONObject valLabel(Object val, Object label) {
        return new JSONObject(true).fluentPut("val", val).fluentPut("label", label);
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static JSONObject ok(String msg) {
        return new JSONObject(true).fluentPut("status", 1).fluentPut("msg", msg).fluentPut("message", msg);
    }

    private static JSONObject fail(String error) {
        return new JSONObject(true).fluentPut("status", 0).fluentPut("error", error).fluentPut("msg", error).fluentPut("message", error);
    }
}
