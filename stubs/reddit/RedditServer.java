// Stand-in for the Reddit servers (oauth.reddit.com, www.reddit.com) and the media hosts its posts
// link to, which cannot be reached here: one local HTTP server that holds a few subreddits with
// their posts and media, and serves the endpoints the app calls. Point the app at it with the
// preferences reddit_api_url and reddit_www_url (see res/values/strings_web.xml).
package reddit;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Endpoints:
 * <ul>
 * <li>GET  api/v1/authorize(.compact): approves at once and redirects to redirect_uri with a new
 * code (the sign-in page is not rebuilt).</li>
 * <li>POST api/v1/access_token: an app-only token for grant installed_client with a device_id; a
 * user token for grant authorization_code with a code this server issued (once, same redirect_uri);
 * anything else gets {"error": "invalid_grant"}.</li>
 * <li>GET r/{name}/about, subreddits/search.json?q=, r/{name}/{hot|new|top}/.json?limit=&after=:
 * need a token this server issued.</li>
 * <li>GET media/{file} (gif, png, mp4), watch/{id} (a video page), video/{id}, r/{name}/comments/{id}.</li>
 * </ul>
 */
public final class RedditServer {
    private static final int PAGE_LIMIT = 100;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Issued authorization codes and the redirect uri each was issued for. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();

    /** One subreddit and its posts, in the order "hot" lists them. */
    private static final class Sub {
        final String name, title, description;
        final long subscribers, created;
        final boolean over18;
        final int posts;

        Sub(String name, String title, String description, long subscribers, long created, boolean over18, int posts) {
            this.name = name;
            this.title = title;
            this.description = description;
            this.subscribers = subscribers;
            this.created = created;
            this.over18 = over18;
            this.posts = posts;
        }

        String id() {
            return Integer.toString(Math.abs(name.toLowerCase(Locale.ROOT).hashCode()) % 100000, 36);
        }
    }

    public RedditServer(int port) throws IOException {
        add(new Sub("gifs", "Funny, animated GIFs", "Funny, animated GIFs: Your favorite computer file type!", 21000000, 1204588800L, false, 40));
        add(new Sub("reactiongifs", "Reaction GIFs", "A place for GIFs that express how you feel.", 2100000, 1254355200L, false, 12));
        add(new Sub("mechanical_gifs", "Mechanical GIFs", "GIFs of machines at work.", 2200000, 1391212800L, false, 12));
        add(new Sub("GifRecipes", "Gif Recipes", "Recipes in GIF form.", 3500000, 1427846400L, false, 12));
        add(new Sub("perfectloops", "Perfect Loops", "GIFs that loop perfectly.", 800000, 1338508800L, false, 12));
        add(new Sub("educationalgifs", "Educational GIFs", "GIFs that teach something.", 2400000, 1398902400L, false, 12));
        add(new Sub("chemicalreactiongifs", "Chemical Reaction GIFs", "Chemistry in motion.", 2200000, 1375315200L, false, 12));
        add(new Sub("HighQualityGifs", "High Quality GIFs", "GIFs made with care and craft.", 2000000, 1341100800L, false, 12));
        add(new Sub("Cinemagraphs", "Cinemagraphs", "Still photos in which a minor movement occurs.", 600000, 1304208000L, false, 12));
        add(new Sub("catgifs", "Cat GIFs", "GIFs of cats being cats.", 300000, 1325376000L, false, 30));
        add(new Sub("doggifs", "Dog GIFs", "GIFs of dogs.", 150000, 1356998400L, false, 8));
        add(new Sub("aww", "A subreddit for cute and cuddly pictures", "Things that make you go AWW! Like puppies, bunnies, babies, and so on.", 36000000, 1201219200L, false, 8));
        add(new Sub("nightgifs", "Night GIFs", "GIFs for grown-ups only.", 90000, 1420070400L, true, 8));
        for (int i = 1; i <= 30; i++) {
            add(new Sub(String.format(Locale.ROOT, "loops%02d", i), "Loop collection " + i, "Looping GIFs, set " + i + ".", 1000L * i, 1420070400L + i * 86400L, false, 3));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    private void add(Sub sub) {
        subs.put(sub.name.toLowerCase(Locale.ROOT), sub);
    }

    public RedditServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        RedditServer server = new RedditServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
        System.out.println("Reddit stand-in at " + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
            if (path.startsWith("/api/v1/authorize")) {
                authorize(ex, q);
            } else if (path.equals("/api/v1/access_token")) {
                accessToken(ex);
            } else if (seg[0].equals("media") && seg.length == 2) {
                media(ex, seg[1]);
            } else if ((seg[0].equals("watch") || seg[0].equals("video")) && seg.length == 2) {
                watchPage(ex, seg[1]);
            } else if (seg[0].equals("r") && seg.length >= 4 && seg[2].equals("comments")) {
                send(ex, 200, "text/html", ("<html><body><h1>Comments of " + seg[3] + " in r/" + seg[1]
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (!authorized(ex)) {
                json(ex, 401, map("message", "Unauthorized", "error", 401));
            } else if (seg[0].equals("subreddits") && seg.length == 2 && seg[1].startsWith("search")) {
                search(ex, q);
            } else if (seg[0].equals("r") && seg.length == 3 && seg[2].startsWith("about")) {
                about(ex, seg[1]);
            } else if (seg[0].equals("r") && seg.length >= 2) {
                listing(ex, seg[1], seg.length > 2 ? seg[2].replace(".json", "") : "hot", q);
            } else {
                json(ex, 404, map("message", "Not Found", "error", 404));
            }
        } catch (RuntimeException e) {
            json(ex, 500, map("message", String.valueOf(e), "error", 500));
        } finally {
            ex.close();
        }
    }

    // --- OAuth ---

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (redirect == null || q.get("client_id") == null || !"code".equals(q.get("response_type"))) {
            send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, redirect);
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "state="
                + java.net.URLEncoder.encode(q.getOrDefault("state", ""), "UTF-8") + "&code=" + code;
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private void accessToken(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Reddit checks the client id and secret sent with HTTP Basic auth; this stub checks only
        // the "Basic " prefix and ignores the credentials after it.
        if (!"POST".equals(ex.getRequestMethod()) || auth == null || !auth.startsWith("Basic ")) {
            json(ex, 401, map("message", "Unauthorized", "error", 401));
            return;
        }
        // Only the installed_client and authorization_code grants are known here. A refresh_token
        // grant, which Reddit accepts with the refresh token issued below, gets invalid_grant from
        // this stub.
        String grant = form.get("grant_type");
        Map<String, Object> token = null;
        if ("https://oauth.reddit.com/grants/installed_client".equals(grant)) {
            String device = form.getOrDefault("device_id", "");
            if (device.length() >= 20 && device.length() <= 30) {
                token = issueToken("*");
            }
        } else if ("authorization_code".equals(grant)) {
            String code = form.get("code");
            String redirect = code == null ? null : codes.remove(code);
            if (redirect != null && redirect.equals(form.get("redirect_uri"))) {
                // The scope asked for at authorize is not kept with the code, so every user token
                // gets "read" here, whereas Reddit grants the scopes that were requested.
                token = issueToken("read");
                token.put("refresh_token", UUID.randomUUID().toString());
            }
        }
        json(ex, 200, token != null ? token : map("error", "invalid_grant"));
    }

    private Map<String, Object> issueToken(String scope) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        // expires_in says 3600 seconds, but a token in this stub stays in the set and keeps
        // working for the life of the server. Reddit's access tokens stop working after an hour.
        return map("access_token", token, "token_type", "bearer", "expires_in", 3600, "scope", scope);
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) && tokens.contains(auth.substring(7).trim());
    }

    // --- API ---

    private Map<String, Object> subData(Sub s) {
        return map("id", s.id(), "name", "t5_" + s.id(), "display_name", s.name, "title", s.title,
                "public_description", s.description, "url", "/r/" + s.name + "/", "over18", s.over18,
                "subscribers", s.subscribers, "created_utc", s.created, "subreddit_type", "public");
    }

    private void about(HttpExchange ex, String name) throws IOException {
        Sub s = subs.get(name.toLowerCase(Locale.ROOT));
        if (s == null) {
            json(ex, 404, map("message", "Not Found", "error", 404));
        } else {
            json(ex, 200, map("kind", "t5", "data", subData(s)));
        }
    }

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String query = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        boolean over18 = "on".equals(q.get("include_over_18"));
        List<Map<String, Object>> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Sub s : subs.values()) {
            if (query.isEmpty() || s.over18 && !over18) {
                continue;
            }
            if (s.name.toLowerCase(Locale.ROOT).contains(query) || s.title.toLowerCase(Locale.ROOT).contains(query)
                    || s.description.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(map("kind", "t5", "data", subData(s)));
                ids.add("t5_" + s.id());
            }
        }
        json(ex, 200, page(found, ids, q));
    }

    /** One page of children after the "after" fullname, at most "limit" long. */
    private Map<String, Object> page(List<Map<String, Object>> children, List<String> ids, Map<String, String> q) {
        int limit = Math.min(PAGE_LIMIT, Math.max(1, Integer.parseInt(q.getOrDefault("limit", "25"))));
        int from = q.containsKey("after") ? ids.indexOf(q.get("after")) + 1 : 0;
        int to = Math.min(children.size(), from + limit);
        // "before" is always null and a "before" query parameter is ignored, so only forward
        // paging with "after" works here. Reddit's listings can also page backwards.
        return map("kind", "Listing", "data", map("modhash", "", "before", null,
                "after", to < children.size() ? ids.get(to - 1) : null,
                "children", children.subList(Math.min(from, to), to)));
    }

    private void listing(HttpExchange ex, String name, String sort, Map<String, String> q) throws IOException {
        Sub s = subs.get(name.toLowerCase(Locale.ROOT));
        if (s == null) {
            json(ex, 404, map("message", "Not Found", "error", 404));
            return;
        }
        List<Map<String, Object>> posts = new ArrayList<>();
        for (int i = 0; i < s.posts; i++) {
            posts.add(post(s, i));
        }
        if (sort.equals("new")) {
            posts.sort(Comparator.comparingLong((Map<String, Object> p) -> (Long) p.get("created_utc")).reversed());
        } else if (sort.equals("top")) {
            // This stub sorts all posts by score and ignores Reddit's time-range parameter t, so
            // every range gives the same order.
            posts.sort(Comparator.comparingInt((Map<String, Object> p) -> (Integer) p.get("score")).reversed());
        }
        List<Map<String, Object>> children = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            children.add(map("kind", "t3", "data", p));
            ids.add("t3_" + p.get("id"));
        }
        json(ex, 200, page(children, ids, q));
    }

    /**
     * Post i of a subreddit. Its kind follows i: a gif, an imgur gifv, a v.redd.it video, a gfycat
     * page, a png, a self post, a redgifs page with no video in it, a gifv on imgur.com, and a
     * redgifs page with its mp4. The first post is stickied. Video pages are named by the post's id,
     * as on those hosts.
     */
    private Map<String, Object> post(Sub s, int i) {
        String base = baseUrl();
        String key = s.name.toLowerCase(Locale.ROOT) + "_" + i;
        String id = s.id() + Integer.toString(i, 36);
        String domain, url;
        Object media = null;
        switch (i % 9) {
            case 0: domain = "i.imgur.com"; url = base + "media/" + key + ".gif"; break;
            case 1: domain = "i.imgur.com"; url = base + "media/" + key + ".gifv"; break;
            case 2:
                domain = "v.redd.it"; url = base + "video/" + id;
                media = map("reddit_video", map("fallback_url", base + "media/" + key + ".mp4", "height", 240,
                        "width", 320, "scrubber_media_url", base + "media/" + key + ".mp4",
                        "dash_url", base + "video/" + id, "duration", 3, "hls_url", base + "video/" + id,
                        "is_gif", true, "transcoding_status", "completed"));
                break;
            case 3: domain = "gfycat.com"; url = base + "watch/" + id; break;
            case 4: domain = "i.redd.it"; url = base + "media/" + key + ".png"; break;
            case 5: domain = "self." + s.name; url = base + "r/" + s.name + "/comments/" + id + "/"; break;
            case 6: domain = "redgifs.com"; url = base + "watch/" + id + "_gone"; break;
            case 7: domain = "imgur.com"; url = base + "media/" + key + ".gifv"; break;
            default: domain = "redgifs.com"; url = base + "watch/" + id + "_redgifs"; break;
        }
        // The title is always sent HTML-escaped, as Reddit sends it by default. Reddit's
        // raw_json=1 parameter, which returns unescaped text, has no effect here.
        return map("id", id, "name", "t3_" + id, "title", "Post " + (i + 1) + " of r/" + s.name + " &amp; friends",
                "url", url, "thumbnail", base + "media/" + key + "_thumb.png", "over_18", s.over18,
                "stickied", i == 0, "created_utc", 1700000000L + (long) ((i * 7919) % 97) * 3600L,
                "author", "user" + (i % 5), "score", (i * 7877) % 30000, "num_comments", (i * 31) % 500,
                "domain", domain, "media", media, "permalink", "/r/" + s.name + "/comments/" + id + "/");
    }

    // --- media ---

    private void media(HttpExchange ex, String file) throws IOException {
        int dot = file.lastIndexOf('.');
        String key = dot < 0 ? file : file.substring(0, dot);
        String ext = dot < 0 ? "" : file.substring(dot + 1);
        int seed = Math.abs(key.hashCode());
        byte[] bytes;
        String type;
        switch (ext) {
            case "gif": bytes = mediaCache.computeIfAbsent(file, f -> gif(seed)); type = "image/gif"; break;
            case "png": bytes = mediaCache.computeIfAbsent(file, f -> png(seed, key.endsWith("_thumb") ? 32 : 96)); type = "image/png"; break;
            case "mp4": bytes = mp4(); type = "video/mp4"; break;
            // like imgur, a gifv address gives a page that plays the mp4
            case "gifv": watchPage(ex, key); return;
            default: json(ex, 404, map("message", "Not Found", "error", 404)); return;
        }
        send(ex, 200, type, bytes);
    }

    /** A video page like gfycat's: the mp4 in a source element; "_gone" pages have none. */
    private void watchPage(HttpExchange ex, String key) throws IOException {
        String body = key.endsWith("_gone")
                ? "<html><body><p>This video has been removed.</p></body></html>"
                : "<html><head><meta property=\"og:video\" content=\"" + baseUrl() + "media/" + key + ".mp4\"></head>"
                + "<body><video><source src=\"" + baseUrl() + "media/" + key + ".mp4\" type=\"video/mp4\"></video></body></html>";
        send(ex, 200, "text/html", body.getBytes(StandardCharsets.UTF_8));
    }

    private static BufferedImage frame(int seed, int size, int n) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed % 360) / 360f, 0.6f, 0.9f)));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.fillOval(n * size / 4, size / 3, size / 3, size / 3);
        g.dispose();
        return img;
    }

    /** An animated gif of four frames, 100 ms each, looping. */
    private static byte[] gif(int seed) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(ios);
                writer.prepareWriteSequence(null);
                for (int n = 0; n < 4; n++) {
                    BufferedImage img = frame(seed, 96, n);
                    IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                    String format = meta.getNativeMetadataFormatName();
                    IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                    IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
                    gce.setAttribute("disposalMethod", "none");
                    gce.setAttribute("userInputFlag", "FALSE");
                    gce.setAttribute("transparentColorFlag", "FALSE");
                    gce.setAttribute("delayTime", "10");
                    gce.setAttribute("transparentColorIndex", "0");
                    root.appendChild(gce);
                    if (n == 0) {
                        IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
                        IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                        app.setAttribute("applicationID", "NETSCAPE");
                        app.setAttribute("authenticationCode", "2.0");
                        app.setUserObject(new byte[]{1, 0, 0});
                        apps.appendChild(app);
                        root.appendChild(apps);
                    }
                    meta.setFromTree(format, root);
                    writer.writeToSequence(new IIOImage(img, null, meta), null);
                }
                writer.endWriteSequence();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] png(int seed, int size) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(frame(seed, size, 1), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The smallest ISO base media file: an ftyp box and a movie header of three seconds. */
    private static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", new byte[]{'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        byte[] mvhd = new byte[100];
        int[] fields = {0, 0, 0, 1000, 3000};          // version+flags, created, modified, timescale, duration
        for (int k = 0; k < fields.length; k++) {
            putInt(mvhd, k * 4, fields[k]);
        }
        putInt(mvhd, 20, 0x00010000);                  // rate 1.0
        mvhd[24] = 1;                                  // volume 1.0
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int k = 0; k < 9; k++) {
            putInt(mvhd, 36 + k * 4, matrix[k]);
        }
        putInt(mvhd, 96, 1);                           // next track id
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "mvhd", mvhd);
        // The moov box holds no trak box, so a player sees a three-second file with no video
        // track, unlike the playable mp4 files those hosts serve.
        box(out, "moov", moov.toByteArray());
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        byte[] head = new byte[8];
        putInt(head, 0, payload.length + 8);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        out.write(head, 0, 8);
        out.write(payload, 0, payload.length);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    // --- plumbing ---

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Reddit's API responses also carry X-Ratelimit-Used, X-Ratelimit-Remaining and
        // X-Ratelimit-Reset headers. This stub sets only Content-Type, so code that reads those
        // headers finds none.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
