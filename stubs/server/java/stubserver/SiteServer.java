// Stand-in for the site's server (the WordPress JSON API and the push-registration endpoint), used by the tests and the start command; serves on loopback only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTTP server answering the requests the app makes to the WordPress "JSON API" plugin
 * (get_recent_posts, get_category_posts, get_tag_posts, get_search_results, get_post,
 * respond.submit_comment), to the push-registration endpoint (controller=notifications,
 * action=inscription), and serving generated PNG images under /img/.
 */
public class SiteServer {

    private static final Pattern IMAGE_PATH = Pattern.compile("/img/([A-Za-z0-9_]+?)(?:-(\\d{1,4})x(\\d{1,4}))?\\.png");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public SiteServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        loadPosts();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public SiteServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every inscription call (accepted or not), in order, as its query parameters. */
    public synchronized List<Map<String, String>> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    /** Latest accepted registration parameters for a device id, or null. */
    public synchronized Map<String, String> getRegistration(String deviceId) {
        return devices.get(deviceId);
    }

    /** Path and raw query of each request, in order of arrival. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        SiteServer s = new SiteServer(port).start();
        System.out.println(s.getBaseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private void loadPosts() throws IOException {
        JsonElement root;
        InputStream in = SiteServer.class.getResourceAsStream("/posts.json");
        if (in == null) {
            Path file = Paths.get("stubs/server/data/posts.json");
            if (!Files.exists(file)) {
                throw new IOException("posts.json not found on classpath nor at " + file.toAbsolutePath());
            }
            in = Files.newInputStream(file);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r);
        }
        JsonArray arr = root.isJsonArray() ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray("posts");
        for (JsonElement e : arr) {
            posts.add(e.getAsJsonObject());
        }
        // newest first (dates are "yyyy-MM-dd HH:mm:ss", so text order is time order)
        posts.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            requests.add(rawPath + (rawQuery != null ? "?" + rawQuery : ""));
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("POST")) {
                sendJson(ex, 405, error("Method not allowed"));
                return;
            }
            Map<String, String> q = parseQuery(rawQuery);
            if (method.equals("POST")) {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    parseQuery(body).forEach(q::putIfAbsent);
                }
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(ex, path);
            } else if (q.containsKey("json")) {
                handleApi(ex, q);
            } else if (q.containsKey("controller")) {
                if ("notifications".equals(q.get("controller")) && "inscription".equals(q.get("action"))) {
                    sendJson(ex, 200, inscription(q));
                } else {
                    sendJson(ex, 400, error("Unknown method"));
                }
            } else {
                sendJson(ex, 404, error("Not found."));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, Map<String, String> q) throws IOException {
        String m = q.get("json");
        int count = intParam(q, "count", 10);
        int page = intParam(q, "page", 1);
        switch (m) {
            case "get_recent_posts":
                sendJson(ex, 200, list(p -> true, count, page));
                break;
            case "get_category_posts": {
                // Only 'id' is read here, so a request that names the category by 'slug' alone
                // gets the missing-variable error; the WordPress JSON API plugin also finds the
                // category by 'slug'.
                String id = q.get("id");
                if (id == null || id.isEmpty()) {
                    sendJson(ex, 200, error("Include 'id' or 'slug' var in your request."));
                    break;
                }
                JsonObject cat = findTerm("categories", "id", id);
                if (cat == null) {
                    sendJson(ex, 404, error("Not found."));
                    break;
                }
                JsonObject res = list(p -> hasTerm(p, "categories", "id", id), count, page);
                res.add("category", cat);
                sendJson(ex, 200, res);
                break;
            }
            case "get_tag_posts": {
                // Only 'tag_slug' is read here, so a request that gives 'tag_id' alone gets the
                // missing-variable error; the WordPress JSON API plugin also finds the tag by
                // 'tag_id'.
                String slug = q.get("tag_slug");
                if (slug == null || slug.isEmpty()) {
                    sendJson(ex, 200, error("Include 'tag_id' or 'tag_slug' var in your request."));
                    break;
                }
                JsonObject tag = findTerm("tags", "slug", slug);
                if (tag == null) {
                    sendJson(ex, 404, error("Not found."));
                    break;
                }
                JsonObject res = list(p -> hasTerm(p, "tags", "slug", slug), count, page);
                res.add("tag", tag);
                sendJson(ex, 200, res);
                break;
            }
            case "get_search_results": {
                String search = q.get("search");
                if (search == null || search.trim().isEmpty()) {
                    sendJson(ex, 200, error("Include 'search' var in your request."));
                    break;
                }
                String[] words = search.trim().toLowerCase(Locale.ROOT).split("\\s+");
                sendJson(ex, 200, list(p -> matches(p, words), count, page));
                break;
            }
            case "get_post": {
                JsonObject post = findPost(q.get("post_id"));
                if (post == null) {
                    sendJson(ex, 404, error("Not found."));
                } else {
                    JsonObject res = ok();
                    res.add("post", post);
                    sendJson(ex, 200, res);
                }
                break;
            }
            case "respond.submit_comment":
                sendJson(ex, 200, submitComment(q));
                break;
            default:
                sendJson(ex, 400, error("Unknown method"));
        }
    }

    // ---------------------------------------------------------------- API logic

    private synchronized JsonObject list(Predicate<JsonObject> filter, int count, int page) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : posts) {
            if (filter.test(p)) {
                found.add(p);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < found.size() && i < page * count; i++) {
            out.add(found.get(i).deepCopy());
        }
        JsonObject res = ok();
        res.addProperty("count", out.size());
        res.addProperty("count_total", found.size());
        res.addProperty("pages", (found.size() + count - 1) / count);
        res.add("posts", out);
        return res;
    }

    private static boolean matches(JsonObject p, String[] words) {
        String text = (p.get("title").getAsString() + "\n" + p.get("content").getAsString()).toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (!text.contains(w)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasTerm(JsonObject p, String kind, String field, String value) {
        JsonArray terms = p.getAsJsonArray(kind);
        if (terms != null) {
            for (JsonElement t : terms) {
                if (value.equals(t.getAsJsonObject().get(field).getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized JsonObject findTerm(String kind, String field, String value) {
        for (JsonObject p : posts) {
            JsonArray terms = p.getAsJsonArray(kind);
            if (terms != null) {
                for (JsonElement t : terms) {
                    if (value.equals(t.getAsJsonObject().get(field).getAsString())) {
                        return t.getAsJsonObject().deepCopy();
                    }
                }
            }
        }
        return null;
    }

    /** Returns a copy of the post with that id, or null. */
    private synchronized JsonObject findPost(String id) {
        JsonObject p = findPostLive(id);
        return p == null ? null : p.deepCopy();
    }

    private JsonObject findPostLive(String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject p : posts) {
            if (p.get("id").getAsString().equals(id.trim())) {
                return p;
            }
        }
        return null;
    }

    private synchronized JsonObject submitComment(Map<String, String> q) {
        String postId = q.get("post_id");
        if (postId == null || postId.isEmpty()) {
            return error("Include 'post_id' var in your request.");
        }
        JsonObject post = findPostLive(postId);
        if (post == null) {
            return error("Post not found.");
        }
        String name = q.get("name");
        String email = q.get("email");
        String content = q.get("content");
        if (isBlank(name) || isBlank(email) || isBlank(content)) {
            return error("Please include all required arguments (name, email, content).");
        }
        long maxId = 0;
        for (JsonObject p : posts) {
            for (JsonElement c : p.getAsJsonArray("comments")) {
                maxId = Math.max(maxId, c.getAsJsonObject().get("id").getAsLong());
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", maxId + 1);
        comment.addProperty("name", name);
        comment.addProperty("url", "");
        comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comment.addProperty("content", content);
        comment.addProperty("parent", 0);
        JsonArray comments = post.getAsJsonArray("comments");
        comments.add(comment);
        post.addProperty("comment_count", comments.size());
        JsonObject res = ok();
        for (Map.Entry<String, JsonElement> e : comment.entrySet()) {
            res.add(e.getKey(), e.getValue().deepCopy());
        }
        return res;
    }

    private synchronized JsonObject inscription(Map<String, String> q) {
        Map<String, String> params = new LinkedHashMap<>(q);
        registrations.add(params);
        String deviceId = q.get("deviceid");
        if (isBlank(deviceId)) {
            JsonObject e = new JsonObject();
            e.addProperty("status", "error");
            return e;
        }
        devices.put(deviceId, params);
        return ok();
    }

    // ---------------------------------------------------------------- images

    private void serveImage(HttpExchange ex, String path) throws IOException {
        Matcher m = IMAGE_PATH.matcher(path);
        if (!m.matches()) {
            sendJson(ex, 404, error("Not found."));
            return;
        }
        int w = m.group(2) != null ? Integer.parseInt(m.group(2)) : 320;
        int h = m.group(3) != null ? Integer.parseInt(m.group(3)) : 180;
        if (w < 1 || h < 1 || w > 2000 || h > 2000) {
            sendJson(ex, 404, error("Not found."));
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((m.group(1).hashCode() * 0x9E3779B1) >>> 8));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.putIfAbsent(k, v); // malformed escape: keep as received
            }
        }
        return map;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        try {
            int v = Integer.parseInt(q.getOrDefault(name, "").trim());
            return v > 0 ? v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", message);
        return o;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        String json = GSON.toJson(body).replace("{base}", getBaseUrl());
        send(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
