/*
 * Stand-in for the OTUNZ app's own HTTP API server, which is not available here. This is a small
 * working replacement written from the app's callers (every path in OtunzConfig.API and the image
 * files it hands out), not a rebuild of the real server. Plain JDK HTTP server on 127.0.0.1, all
 * data in memory. Users are known from fb_token as the Facebook stand-in makes it:
 * "fbstub:" + id + ":" + URL-encoded name.
 */
package com.brirovel.otunz.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class OtunzApiServer {
    private static final String API = "/api_otunz/";
    private static final String IMAGES = "/images/";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern COUNTRY = Pattern.compile("\"country\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>(); // oldest first
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>(); // oldest first
    private int lastId;

    private static class User {
        final String id;
        String name = "";
        final Set<String> pushTokens = new LinkedHashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    /** Posts, comments and notifications share one id counter, so a higher id is newer. */
    private static class Item {
        final int num;
        final String id;
        final long created = System.currentTimeMillis();

        Item(int num) {
            this.num = num;
            this.id = String.valueOf(num);
        }
    }

    private static class Post extends Item {
        String owner, credit, country;
        byte[] jpeg;
        final Set<String> likers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>(); // oldest first

        Post(int num) {
            super(num);
        }
    }

    private static class Comment extends Item {
        Post post;
        String owner, message;

        Comment(int num) {
            super(num);
        }
    }

    private static class Note extends Item {
        String from, to, feedId, type, message;
        boolean read;

        Note(int num) {
            super(num);
        }
    }

    private OtunzApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "otunz-api-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static OtunzApiServer start(int port) {
        try {
            OtunzApiServer api = new OtunzApiServer(port);
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Drops every user, post, comment, notification and push token. */
    public synchronized void reset() {
        users.clear();
        posts.clear();
        comments.clear();
        notes.clear();
        lastId = 0;
    }

    /** The push tokens kept for a Facebook id (for tests and the push stand-in). */
    public synchronized List<String> getPushTokens(String facebookId) {
        User user = users.get(facebookId);
        return user == null ? Collections.emptyList() : new ArrayList<>(user.pushTokens);
    }

    public static void main(String[] args) {
        OtunzApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(api.getBaseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(IMAGES)) {
                byte[] image = image(path.substring(IMAGES.length()));
                String type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                send(exchange, image == null ? 404 : 200, image == null ? "text/plain" : type,
                        image == null ? "not found".getBytes(StandardCharsets.UTF_8) : image);
                return;
            }
            Map<String, Object> reply = path.startsWith(API)
                    ? dispatch(path.substring(API.length()), ApiRequest.read(exchange)) : null;
            sendJson(exchange, reply == null ? 404 : 200, reply == null ? error("unknown path " + path) : reply);
        } catch (RuntimeException | IOException e) {
            sendJson(exchange, 500, error("server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, int code, Map<String, Object> reply) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Map<String, Object> dispatch(String endpoint, ApiRequest req) {
        if (endpoint.startsWith("feed/")) {
            return singleFeed(endpoint.substring("feed/".length()), req);
        }
        switch (endpoint) {
            case "send_image": return sendImage(req);
            case "feeds": return feeds(req);
            case "myfeed": return myFeed(req);
            case "topfeed": return topFeed(req);
            case "like": return like(req);
            case "delete_feed": return deleteFeed(req);
            case "comments": return comments(req);
            case "add_comment": return addComment(req);
            case "edit_comment": return editComment(req);
            case "del_comment": return deleteComment(req);
            case "notifications": return notifications(req);
            case "notification_unread_count": return unreadCount(req);
            case "read_notification": return readNotification(req);
            case "register_push": return registerPush(req);
            case "logout": return logout(req);
            default: return null;
        }
    }

    /** "<id>.jpg", "<id>_thumb.jpg" (the same bytes) or "icon/<facebook id>.png". */
    private synchronized byte[] image(String name) {
        if (name.startsWith("icon/") && name.endsWith(".png")) {
            String id = name.substring("icon/".length(), name.length() - ".png".length());
            return users.containsKey(id) ? icon(id) : null;
        }
        Post post = posts.get(name.replaceFirst("(_thumb)?\\.jpg$", ""));
        return post != null && name.endsWith(".jpg") ? post.jpeg : null;
    }

    // ---- endpoints ----

    private Map<String, Object> sendImage(ApiRequest req) {
        User user = caller(req);
        byte[] jpeg = req.file("image");
        if (user == null) {
            return needLogin();
        }
        if (!JpegExif.isJpeg(jpeg)) {
            return error("image must be a JPEG file");
        }
        Post post = new Post(++lastId);
        post.owner = user.id;
        post.jpeg = jpeg;
        post.credit = creditName(jpeg);
        Matcher country = COUNTRY.matcher(req.get("device_info"));
        post.country = country.find() ? country.group(1).trim().toUpperCase(Locale.ROOT) : "";
        posts.put(post.id, post);
        return ok("image posted", "data", feedItem(post, user));
    }

    private Map<String, Object> feeds(ApiRequest req) {
        Set<String> countries = countryFilter(req.get("country"));
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst(posts.values())) {
            if (countries.isEmpty() || countries.contains(post.country)) {
                list.add(post);
            }
        }
        return feedPage(list, req, caller(req));
    }

    private Map<String, Object> myFeed(ApiRequest req) {
        User user = caller(req);
        if (user == null) {
            return needLogin();
        }
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst(posts.values())) {
            if (post.owner.equals(user.id)) {
                list.add(post);
            }
        }
        return feedPage(list, req, user);
    }

    /** today: since local midnight; yesterday: the day before; week / month: the last 7 / 30 days. */
    private Map<String, Object> topFeed(ApiRequest req) {
        long now = System.currentTimeMillis();
        ZoneId zone = ZoneId.systemDefault();
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        long yesterday = LocalDate.now(zone).minusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        long from, to = Long.MAX_VALUE;
        switch (req.get("type")) {
            case "today": from = midnight; break;
            case "yesterday": from = yesterday; to = midnight; break;
            case "week": from = now - 7 * DAY; break;
            case "month": from = now - 30 * DAY; break;
            default: return error("type must be today, yesterday, week or month");
        }
        Set<String> countries = countryFilter(req.get("country"));
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst(posts.values())) {
            if (post.created >= from && post.created < to
                    && (countries.isEmpty() || countries.contains(post.country))) {
                list.add(post);
            }
        }
        // a stable sort, so ties stay newest first
        list.sort(Comparator.comparingInt((Post post) -> post.likers.size()).reversed());
        return feedPage(list, req, caller(req));
    }

    private Map<String, Object> singleFeed(String id, ApiRequest req) {
        Post post = posts.get(id);
        if (post == null) {
            return error("feed not found");
        }
        List<Object> data = new ArrayList<>();
        if (req.getInt("offset", 0) == 0) {
            data.add(feedItem(post, caller(req)));
        }
        return ok("", "feed_count", 1, "data", data);
    }

    private Map<String, Object> like(ApiRequest req) {
        User user = caller(req);
        Post post = posts.get(req.get("feed_id").trim());
        if (user == null) {
            return needLogin();
        }
        if (post == null) {
            return error("feed not found");
        }
        boolean liked = !post.likers.remove(user.id);
        if (liked) {
            post.likers.add(user.id);
            notifyOwner(post, user, "like", "");
        }
        return ok(liked ? "liked" : "unliked", "is_like", liked, "like_count", post.likers.size());
    }

    private Map<String, Object> deleteFeed(ApiRequest req) {
        User user = caller(req);
        Post post = posts.get(req.get("feed_id").trim());
        if (user == null) {
            return needLogin();
        }
        if (post == null) {
            return error("feed not found");
        }
        if (!post.owner.equals(user.id)) {
            return error("only the owner can delete this feed");
        }
        posts.remove(post.id);
        for (Comment comment : post.comments) {
            comments.remove(comment.id);
        }
        notes.removeIf(note -> note.feedId.equals(post.id));
        return ok("feed deleted");
    }

    /** Oldest first, paged by offset and limit. */
    private Map<String, Object> comments(ApiRequest req) {
        Post post = posts.get(req.get("feed_id").trim());
        if (post == null) {
            return error("feed not found");
        }
        User viewer = caller(req);
        List<Object> data = new ArrayList<>();
        for (Comment comment : page(post.comments, req, null)) {
            data.add(commentItem(comment, viewer));
        }
        return ok("", "data", data);
    }

    private Map<String, Object> addComment(ApiRequest req) {
        User user = caller(req);
        Post post = posts.get(req.get("feed_id").trim());
        String message = req.get("message");
        if (user == null) {
            return needLogin();
        }
        if (post == null) {
            return error("feed not found");
        }
        if (message.trim().isEmpty()) {
            return error("message is empty");
        }
        Comment comment = new Comment(++lastId);
        comment.post = post;
        comment.owner = user.id;
        comment.message = message;
        post.comments.add(comment);
        comments.put(comment.id, comment);
        notifyOwner(post, user, "comment", message);
        return ok("comment added", "data", commentItem(comment, user));
    }

    private Map<String, Object> editComment(ApiRequest req) {
        User user = caller(req);
        Comment comment = comments.get(req.get("comment_id").trim());
        String message = req.get("message");
        Map<String, Object> refused = ownCommentCheck(user, comment);
        if (refused != null) {
            return refused;
        }
        if (message.trim().isEmpty()) {
            return error("message is empty");
        }
        comment.message = message;
        return ok("comment edited", "data", map("comment_id", comment.id, "message", comment.message));
    }

    private Map<String, Object> deleteComment(ApiRequest req) {
        User user = caller(req);
        Comment comment = comments.get(req.get("comment_id").trim());
        Map<String, Object> refused = ownCommentCheck(user, comment);
        if (refused != null) {
            return refused;
        }
        comments.remove(comment.id);
        comment.post.comments.remove(comment);
        return ok("comment deleted");
    }

    /** Newest first, paged by offset, limit and last_notifcation_id (the app's spelling). */
    private Map<String, Object> notifications(ApiRequest req) {
        User user = caller(req);
        if (user == null) {
            return needLogin();
        }
        List<Object> data = new ArrayList<>();
        for (Note note : page(notesFor(user), req, "last_notifcation_id")) {
            data.add(noteItem(note));
        }
        return ok("", "unread_count", unread(user), "data", data);
    }

    private Map<String, Object> unreadCount(ApiRequest req) {
        User user = caller(req);
        return user == null ? needLogin() : ok("", "unread_count", unread(user));
    }

    /** Marks the given notification and every older one of the caller's as read. */
    private Map<String, Object> readNotification(ApiRequest req) {
        User user = caller(req);
        if (user == null) {
            return needLogin();
        }
        String id = req.get("notification_id").trim();
        Note target = null;
        for (Note note : notesFor(user)) {
            target = note.id.equals(id) ? note : target;
        }
        if (target == null) {
            return error("notification not found");
        }
        for (Note note : notesFor(user)) {
            note.read |= note.num <= target.num;
        }
        return ok("notifications read", "unread_count", unread(user));
    }

    /** Keeps the push token for the caller; a device's token belongs to one user at a time. */
    private Map<String, Object> registerPush(ApiRequest req) {
        User user = caller(req);
        String token = req.get("push_token").trim();
        if (user == null) {
            return needLogin();
        }
        if (token.isEmpty()) {
            return error("push_token is empty");
        }
        for (User other : users.values()) {
            other.pushTokens.remove(token);
        }
        user.pushTokens.add(token);
        return ok("push token registered");
    }

    /** Drops the caller's push token (all of them when none is named). */
    private Map<String, Object> logout(ApiRequest req) {
        User user = caller(req);
        String token = req.get("push_token").trim();
        if (user == null) {
            return needLogin();
        }
        if (token.isEmpty()) {
            user.pushTokens.clear();
        } else {
            user.pushTokens.remove(token);
        }
        return ok("logged out");
    }

    // ---- helpers ----

    /** The user named by fb_token, created on first sight; null when it is missing or not the stand-in's. */
    private User caller(ApiRequest req) {
        String[] parts = req.get("fb_token").trim().split(":", 3);
        if (parts.length != 3 || !parts[0].equals("fbstub") || parts[1].isEmpty()) {
            return null;
        }
        String name;
        try {
            name = URLDecoder.decode(parts[2], StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        User user = users.computeIfAbsent(parts[1], User::new);
        user.name = name;
        return user;
    }

    /** The name in the JPEG's EXIF UserComment, JSON of URL-encoded name and message; "" when absent. */
    private static String creditName(byte[] jpeg) {
        try {
            String json = JpegExif.userComment(jpeg);
            return URLDecoder.decode(JsonParser.parseString(json).getAsJsonObject().get("name").getAsString(),
                    StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Upper-case codes from "AA,BB"; empty (no filter) when none is given or the "all" row is ticked. */
    private static Set<String> countryFilter(String param) {
        Set<String> codes = new HashSet<>();
        for (String code : param.split(",")) {
            if (!code.trim().isEmpty()) {
                codes.add(code.trim().toUpperCase(Locale.ROOT));
            }
        }
        return codes.contains("ALL") ? Collections.emptySet() : codes;
    }

    private static <T extends Item> List<T> newestFirst(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        Collections.reverse(list);
        return list;
    }

    /**
     * A page of limit items. Offset 0 is always the first page; later pages start after the item
     * named by lastIdParam when it is still listed (so new items do not repeat), else at offset.
     */
    private static <T extends Item> List<T> page(List<T> list, ApiRequest req, String lastIdParam) {
        int offset = Math.max(0, req.getInt("offset", 0));
        int limit = req.getInt("limit", 20);
        limit = limit > 0 ? limit : 20;
        int start = offset;
        String lastId = lastIdParam == null ? "" : req.get(lastIdParam).trim();
        for (int i = 0; offset > 0 && !lastId.isEmpty() && i < list.size(); i++) {
            if (list.get(i).id.equals(lastId)) {
                start = i + 1;
                break;
            }
        }
        start = Math.min(start, list.size());
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + limit)));
    }

    private Map<String, Object> feedPage(List<Post> list, ApiRequest req, User viewer) {
        List<Object> data = new ArrayList<>();
        for (Post post : page(list, req, "last_id")) {
            data.add(feedItem(post, viewer));
        }
        return ok("", "feed_count", list.size(), "data", data);
    }

    private void notifyOwner(Post post, User from, String type, String message) {
        if (!post.owner.equals(from.id)) {
            Note note = new Note(++lastId);
            note.from = from.id;
            note.to = post.owner;
            note.feedId = post.id;
            note.type = type;
            note.message = message;
            notes.add(note);
        }
    }

    private List<Note> notesFor(User user) {
        List<Note> list = new ArrayList<>();
        for (Note note : newestFirst(notes)) {
            if (note.to.equals(user.id)) {
                list.add(note);
            }
        }
        return list;
    }

    private int unread(User user) {
        int count = 0;
        for (Note note : notesFor(user)) {
            count += note.read ? 0 : 1;
        }
        return count;
    }

    private Map<String, Object> ownCommentCheck(User user, Comment comment) {
        if (user == null) {
            return needLogin();
        }
        if (comment == null) {
            return error("comment not found");
        }
        return comment.owner.equals(user.id) ? null : error("only the writer can change this comment");
    }

    private Map<String, Object> feedItem(Post post, User viewer) {
        return map("id", post.id, "name", post.credit,
                "created", local(post.created), "created_utc", utc(post.created),
                "is_owner", viewer != null && post.owner.equals(viewer.id),
                "is_like", viewer != null && post.likers.contains(viewer.id),
                "url", getBaseUrl() + IMAGES + post.id + ".jpg",
                "url_thumbnail", getBaseUrl() + IMAGES + post.id + "_thumb.jpg",
                "like_count", post.likers.size(), "comment_count", post.comments.size());
    }

    private Map<String, Object> commentItem(Comment comment, User viewer) {
        String name = users.get(comment.owner).name;
        return map("comment_id", comment.id, "message", comment.message, "facebook_id", comment.owner,
                "first_name", firstName(name), "last_name", name.substring(firstName(name).length()).trim(),
                "created", local(comment.created), "created_utc", utc(comment.created),
                "is_owner", viewer != null && comment.owner.equals(viewer.id));
    }

    private Map<String, Object> noteItem(Note note) {
        User from = users.get(note.from);
        String verb = note.type.equals("like") ? " liked your photo" : " commented on your photo";
        return map("id", note.id, "from_facebook_icon", getBaseUrl() + IMAGES + "icon/" + from.id + ".png",
                "form_facebook_first_name", firstName(from.name), "otunz_feed_id", note.feedId,
                "from_facebook_id", from.id, "to_facebook_id", note.to, "type", note.type,
                "message", note.message, "status", note.read ? "read" : "unread",
                "created_utc", utc(note.created), "to_facebook_first_name", firstName(users.get(note.to).name),
                "format_message", from.name + verb,
                "url", getBaseUrl() + IMAGES + note.feedId + ".jpg",
                "url_thumbnail", getBaseUrl() + IMAGES + note.feedId + "_thumb.jpg");
    }

    private static String firstName(String name) {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /** A 32x32 PNG in a colour taken from the Facebook id. */
    private static byte[] icon(String facebookId) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((facebookId.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String utc(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
    }

    private static String local(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private static Map<String, Object> ok(String description, Object... more) {
        Map<String, Object> reply = map("status", "success", "description", description);
        reply.putAll(map(more));
        return reply;
    }

    private static Map<String, Object> error(String description) {
        return map("status", "error", "description", description);
    }

    private static Map<String, Object> needLogin() {
        return error("sign in with Facebook first (missing or unknown fb_token)");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
