// Stub API server: a working replacement of the app's HTTP API for tests and the start command.
// It answers POST/GET <base>/.../index.php?p=NAME (JSON, form or multipart body) with
// {"code":"200","msg":[...]} built from StubState, and serves media files at <base>/media/NAME.
// For Giphy it answers GET <base>/v1/gifs/trending and serves <base>/media/ID/100w.gif and 200w.gif.
// It listens on the loopback interface only and makes no outbound calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.StubState.Comment;
import stubserver.StubState.Sound;
import stubserver.StubState.User;
import stubserver.StubState.Video;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class StubApiServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final StubState state = new StubState();
    private final Path dir;
    private final String base;

    /** Starts on a free loopback port and sets System properties "api.base" and "giphy.base" to {@link #baseUrl()}. */
    public static StubApiServer start() {
        return start(0);
    }

    public static StubApiServer start(int port) {
        try {
            return new StubApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        dir = Files.createTempDirectory("stub-media");
        for (String name : state.apply(StubState.readSeed())) store(name, StubMedia.make(name));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        System.setProperty("api.base", base);
        System.setProperty("giphy.base", base);
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return base;
    }

    /** The live state; read or change it inside synchronized (state). */
    public StubState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (base.equals(System.getProperty("api.base"))) System.clearProperty("api.base");
        if (base.equals(System.getProperty("giphy.base"))) System.clearProperty("giphy.base");
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** Runs the server until killed: args [port]. */
    public static void main(String[] args) throws InterruptedException {
        StubApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestURI().getPath().endsWith("/index.php")) api(ex);
            else if (ex.getRequestURI().getPath().equals("/v1/gifs/trending")) trending(ex);
            else media(ex);
        } catch (Exception e) {
            send(ex, 500, "application/json", reply("500", e.toString()).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String p = query.getOrDefault("p", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject req = new JsonObject();
        Map<String, StubMedia.Part> files = new HashMap<>();
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (StubMedia.Part part : StubMedia.multipart(body, type)) {
                if (part.filename == null) req.addProperty(part.name, part.text());
                else files.put(part.name, part);
            }
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) req = JsonParser.parseString(text).getAsJsonObject();
            else form(text).forEach(req::addProperty);
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("p") && !req.has(e.getKey())) req.addProperty(e.getKey(), e.getValue());
        }
        JsonObject out;
        synchronized (state) {
            state.calls.add(new StubState.Call(p, req));
            out = dispatch(p, req, files);
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Giphy's trending list: the ids of the GIFs this server holds, up to "limit". */
    private void trending(HttpExchange ex) throws IOException {
        // Each entry carries only "id", and the reply has no "pagination" or "meta" object, unlike
        // Giphy's trending reply, whose GIF objects also carry their image renditions; no api_key
        // is asked for here, while Giphy requires one.
        JsonArray data = new JsonArray();
        synchronized (state) {
            state.giphy.stream().limit(num(form(ex.getRequestURI().getRawQuery()).get("limit"), 25)).forEach(id -> data.add(o("id", id)));
        }
        send(ex, 200, "application/json", o("data", data).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET/HEAD of a stored file, found by the last path segment (/media/NAME, /API/.../NAME). Supports "Range: bytes=N-". */
    private void media(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // A Giphy rendition /media/ID/100w.gif is stored as ID_100w.gif.
        String name = path.replaceFirst("^/media/([^/]+)/(\\d+w\\.gif)$", "$1_$2");
        Path file;
        synchronized (state) {
            file = state.media.get(name.substring(name.lastIndexOf('/') + 1));
        }
        if (file == null || !Files.exists(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.lookingAt() && Integer.parseInt(m.group(1)) < data.length) {
            from = Integer.parseInt(m.group(1));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = from == 0 ? data : Arrays.copyOfRange(data, from, data.length);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", mime(path));
            ex.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
            ex.sendResponseHeaders(from == 0 ? 200 : 206, -1);
            return;
        }
        send(ex, from == 0 ? 200 : 206, mime(path), part);
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": return "video/mp4";
            case "aac": return "audio/aac";
            case "mp3": return "audio/mpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void store(String name, byte[] data) throws IOException {
        Path file = dir.resolve(name);
        Files.write(file, data);
        state.media.put(name, file);
    }

    // ---- endpoints ----

    private JsonObject dispatch(String p, JsonObject r, Map<String, StubMedia.Part> files) throws IOException {
        switch (p) {
            case "signup": return signup(r);
            case "viewAllVideos": return feed(r);
            case "showAllVideos": return showAllVideos(r);
            case "videosDetails": return videoDetails(s(r, "id"), s(r, "followed_fb_id"));
            case "soundsDetails": return videoDetails(s(r, "id"), s(r, "fb_id"));
            case "downloadFile": return downloadFile(r);
            case "updateVideoView": return updateVideoView(r);
            case "likeDislikeVideo": return likeVideo(r);
            case "follow_users": return follow(s(r, "fb_id"), s(r, "followed_fb_id"), s(r, "status"));
            case "removeFollowers": return removeFollower(r);
            case "notInterested": return notInterested(r);
            case "reportVideo": return reportVideo(r);
            case "DeleteVideo": return deleteVideo(r);
            case "editVideopermission": return editVideoPermission(r);
            case "showVideoComments": return showComments(r);
            case "postComment": return postComment(r);
            case "editComment": return editComment(r);
            case "deleteComment": return deleteComment(r);
            case "likeOncomments": return likeComment(r);
            case "showMyAllVideos": return showMyAllVideos(r);
            case "my_liked_video": return likedVideos(r);
            case "SearchByHashTag": return hashtag(r);
            case "get_user_data": return userData(r);
            case "edit_profile": return editProfile(r);
            case "uploadImage": return uploadImage(r);
            case "removeImage": return removeImage(r);
            case "deleteUser": return deleteUser(r);
            case "get_followers": return followList(s(r, "fb_id"), true);
            case "get_followings": return followList(s(r, "fb_id"), false);
            case "myVideolikeusers": return likers(r);
            case "userLists": return userLists(r);
            case "getNotisettings": return notiSettings(r, false);
            case "editNotification": return notiSettings(r, true);
            case "getNotifications": return notifications(r);
            case "search": return search(r);
            case "my_FavSound": return favSounds(r);
            case "fav_sound": return favSound(r);
            case "allSounds": return allSounds(r);
            case "soundCategories": return soundCategories();
            case "taglists": return taglists();
            case "interests": return interests();
            case "getinterest": return userInterests(r);
            case "saveinterests": return saveInterests(r);
            case "uploadVideo": return uploadVideo(r, files);
            case "promotional": return promotional();
            case "countryFlag": return countryFlag(r);
            default: return reply("201", "unknown");
        }
    }

    private JsonObject signup(JsonObject r) {
        String id = s(r, "fb_id");
        if (id.isEmpty() || id.equals("0")) return fail("fb_id is required");
        User u = state.users.get(id);
        String action = "login";
        if (u == null) {
            action = "signup";
            u = new User();
            u.fbId = id;
            u.firstName = s(r, "first_name");
            u.lastName = s(r, "last_name");
            u.profilePic = s(r, "profile_pic");
            u.gender = s(r, "gender").toLowerCase(Locale.ROOT);
            u.email = s(r, "email");
            u.signupType = s(r, "signup_type");
            String stem = (u.firstName + u.lastName).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
            u.username = stem.isEmpty() ? "user" + id : stem;
            for (int i = 1; usernameTaken(u.username, id); i++) u.username = stem + i;
            StubState.defaults(u);
            state.users.put(id, u);
        }
        u.deactivated = false;
        JsonObject o = userInfo(u);
        o.addProperty("action", action);
        return ok(o);
    }

    private JsonObject feed(JsonObject r) {
        String me = s(r, "fb_id");
        boolean following = s(r, "type").equals("following");
        Set<String> hidden = state.notInterested.getOrDefault(me, Set.of());
        List<Video> list = visibleVideos(me).filter(v -> !hidden.contains(v.id))
                .filter(v -> !following || state.isFollowing(me, v.fbId)).collect(Collectors.toList());
        int offset = Math.max(0, Math.min(num(s(r, "offset"), 0), list.size()));
        int limit = num(s(r, "limit"), 100);
        return ok(videos(list.subList(offset, Math.min(list.size(), offset + limit)), me));
    }

    private JsonObject showAllVideos(JsonObject r) {
        String me = s(r, "fb_id"), id = s(r, "video_id");
        List<Video> list = id.isEmpty() ? visibleVideos(me).collect(Collectors.toList())
                : Stream.of(state.videos.get(id)).filter(v -> v != null && state.visible(v, me)).collect(Collectors.toList());
        if (!id.isEmpty() && list.isEmpty()) return fail("video not found");
        JsonArray msg = videos(list, me);
        if (s(r, "type").equals("notifiaction")) {
            for (JsonElement e : msg) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("title", "@" + o.getAsJsonObject("user_info").get("username").getAsString());
                o.addProperty("body", o.get("description").getAsString());
            }
        }
        return ok(msg);
    }

    private JsonObject videoDetails(String id, String me) {
        Video v = state.videos.get(id);
        return v == null ? fail("video not found") : ok(video(v, me));
    }

    private JsonObject downloadFile(JsonObject r) {
        Video v = state.videos.get(s(r, "video_id"));
        return v == null ? fail("video not found") : ok(o("download_url", url(v.video), "video_id", v.id));
    }

    private JsonObject updateVideoView(JsonObject r) {
        Video v = state.videos.get(s(r, "id"));
        if (v == null) return fail("video not found");
        v.view++;
        return ok(o("response", "view updated", "view", v.view));
    }

    private JsonObject likeVideo(JsonObject r) {
        String me = s(r, "fb_id");
        Video v = state.videos.get(s(r, "video_id"));
        if (state.activeUser(me) == null || v == null) return fail("login and video required");
        Map<String, String> likes = state.videoLikes.computeIfAbsent(v.id, k -> new LinkedHashMap<>());
        if (s(r, "action").equals("1")) likes.putIfAbsent(me, StubState.now());
        else likes.remove(me);
        return ok(o("response", "updated", "liked", likes.containsKey(me) ? "1" : "0", "like_count", likes.size()));
    }

    private JsonObject follow(String me, String other, String status) {
        if (state.activeUser(me) == null || state.activeUser(other) == null || me.equals(other)) return fail("cannot follow");
        if (status.equals("1")) state.follows.computeIfAbsent(me, k -> new LinkedHashMap<>()).putIfAbsent(other, StubState.now());
        else state.follows.getOrDefault(me, new HashMap<>()).remove(other);
        JsonObject o = followStatus(me, other);
        o.addProperty("response", status.equals("1") ? "followed" : "unfollowed");
        return ok(o);
    }

    /** fb_id removes followed_fb_id from its followers. */
    private JsonObject removeFollower(JsonObject r) {
        Map<String, String> theirs = state.follows.get(s(r, "followed_fb_id"));
        if (theirs == null || theirs.remove(s(r, "fb_id")) == null) return fail("not a follower");
        return ok(o("response", "removed"));
    }

    private JsonObject notInterested(JsonObject r) {
        String me = s(r, "fb_id"), id = s(r, "video_id");
        if (state.activeUser(me) == null || !state.videos.containsKey(id)) return fail("login and video required");
        Set<String> set = state.notInterested.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (s(r, "action").equals("0")) set.remove(id);
        else set.add(id);
        return ok(o("response", "updated"));
    }

    private JsonObject reportVideo(JsonObject r) {
        if (!state.videos.containsKey(s(r, "video_id")) || state.activeUser(s(r, "reported_by")) == null) return fail("cannot report");
        StubState.Report rep = new StubState.Report();
        rep.userFbId = s(r, "user_fb_id");
        rep.videoId = s(r, "video_id");
        rep.reportedBy = s(r, "reported_by");
        rep.title = s(r, "title");
        rep.description = s(r, "description");
        rep.type = s(r, "type");
        rep.created = StubState.now();
        state.reports.add(rep);
        return ok(o("response", "report_added"));
    }

    /** The app sends only {id}; an fb_id, when sent, must be the owner's. */
    private JsonObject deleteVideo(JsonObject r) {
        Video v = state.videos.get(s(r, "id"));
        if (v == null || (r.has("fb_id") && !s(r, "fb_id").equals(v.fbId))) return fail("cannot delete");
        state.deleteVideo(v.id);
        return ok(o("response", "deleted"));
    }

    private JsonObject editVideoPermission(JsonObject r) {
        Video v = state.videos.get(s(r, "video_id"));
        if (v == null || !s(r, "fb_id").equals(v.fbId)) return fail("not your video");
        if (r.has("privacy_type")) v.privacyType = privacy(s(r, "privacy_type"));
        if (r.has("allow_comments")) v.allowComments = bool(s(r, "allow_comments"));
        if (r.has("allow_duet")) v.allowDuet = bool(s(r, "allow_duet"));
        if (r.has("allow_download")) v.allowDownload = bool(s(r, "allow_download"));
        return ok(video(v, v.fbId));
    }

    private JsonObject showComments(JsonObject r) {
        String me = s(r, "fb_id"), id = s(r, "video_id");
        if (!state.videos.containsKey(id)) return fail("video not found");
        JsonArray msg = new JsonArray();
        for (Comment c : sorted(id, "", true)) {
            JsonObject o = comment(c, me);
            JsonArray subs = new JsonArray();
            for (Comment s : sorted(id, c.id, false)) subs.add(comment(s, me));
            o.add("sub_comments", subs);
            msg.add(o);
        }
        return ok(msg);
    }

    private List<Comment> sorted(String videoId, String parent, boolean newestFirst) {
        Comparator<Comment> order = Comparator.comparing((Comment c) -> c.created).thenComparing(c -> num(c.id, 0));
        return state.comments.values().stream().filter(c -> c.videoId.equals(videoId) && c.parentId.equals(parent))
                .sorted(newestFirst ? order.reversed() : order).collect(Collectors.toList());
    }

    /** A new comment, or with comment_id a reply (replies to replies go to the top comment). */
    private JsonObject postComment(JsonObject r) {
        String me = s(r, "fb_id"), text = s(r, "comment");
        Video v = state.videos.get(s(r, "video_id"));
        if (state.activeUser(me) == null || v == null || text.trim().isEmpty()) return fail("cannot comment");
        if (v.allowComments.equals("false") && !me.equals(v.fbId)) return fail("comments are off");
        String parent = "";
        if (!s(r, "comment_id").isEmpty()) {
            Comment p = state.comments.get(s(r, "comment_id"));
            if (p == null || !p.videoId.equals(v.id)) return fail("comment not found");
            parent = p.parentId.isEmpty() ? p.id : p.parentId;
        }
        Comment c = new Comment();
        c.id = state.newId();
        c.videoId = v.id;
        c.fbId = me;
        c.comments = text;
        c.created = StubState.now();
        c.parentId = parent;
        state.comments.put(c.id, c);
        return ok(comment(c, me));
    }

    private JsonObject editComment(JsonObject r) {
        Comment c = state.comments.get(s(r, "comment_id"));
        if (c == null || !c.fbId.equals(s(r, "fb_id")) || s(r, "comment").trim().isEmpty()) return fail("not your comment");
        c.comments = s(r, "comment");
        return ok(comment(c, c.fbId));
    }

    /** Deletes an own comment with its replies. */
    private JsonObject deleteComment(JsonObject r) {
        Comment c = state.comments.get(s(r, "comment_id"));
        if (c == null || !c.fbId.equals(s(r, "fb_id"))) return fail("not your comment");
        state.comments.values().removeIf(x -> {
            boolean gone = x.id.equals(c.id) || x.parentId.equals(c.id);
            if (gone) state.commentLikes.remove(x.id);
            return gone;
        });
        return ok(o("response", "deleted", "comment_id", c.id));
    }

    private JsonObject likeComment(JsonObject r) {
        String me = s(r, "fb_id");
        Comment c = state.comments.get(s(r, "comment_id"));
        if (state.activeUser(me) == null || c == null) return fail("login and comment required");
        Set<String> likes = state.commentLikes.computeIfAbsent(c.id, k -> new LinkedHashSet<>());
        if (s(r, "action").equals("1")) likes.add(me);
        else likes.remove(me);
        return ok(o("response", "updated", "comment_id", c.id, "like_count", likes.size(), "liked", likes.contains(me) ? "1" : "0"));
    }

    /** Profile: user_info, follow_Status, totals, user_videos (non-private) and private_video (owner only); "[0]" when empty. */
    private JsonObject showMyAllVideos(JsonObject r) {
        String me = s(r, "my_fb_id"), id = s(r, "fb_id");
        User u = state.activeUser(id);
        if (u == null) return fail("user not found");
        List<Video> own = newestFirst(state.videos.values().stream().filter(v -> v.fbId.equals(id)));
        List<Video> open = own.stream().filter(v -> !v.privacyType.equals("private") && state.visible(v, me)).collect(Collectors.toList());
        List<Video> closed = own.stream().filter(v -> v.privacyType.equals("private") && id.equals(me)).collect(Collectors.toList());
        JsonObject o = o("fb_id", id, "user_info", userInfo(u), "follow_Status", followStatus(me, id),
                "total_following", countFollows(id, false), "total_fans", countFollows(id, true),
                "total_heart", own.stream().mapToInt(v -> state.likeCount(v.id)).sum(),
                "user_videos", orZero(videos(open, me)), "private_video", orZero(videos(closed, me)));
        return ok(o);
    }

    private JsonObject likedVideos(JsonObject r) {
        String me = s(r, "fb_id");
        if (state.activeUser(me) == null) return fail("user not found");
        List<Video> list = state.videos.values().stream().filter(v -> state.liked(v.id, me) && state.visible(v, me))
                .sorted(Comparator.comparing((Video v) -> state.videoLikes.get(v.id).get(me)).reversed())
                .collect(Collectors.toList());
        return ok(videos(list, me));
    }

    private JsonObject hashtag(JsonObject r) {
        String me = s(r, "fb_id"), tag = s(r, "tag").replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        if (tag.isEmpty()) return fail("tag required");
        Pattern p = Pattern.compile("#" + Pattern.quote(tag) + "(?![\\p{L}\\p{N}_])", Pattern.CASE_INSENSITIVE);
        return ok(videos(visibleVideos(me).filter(v -> p.matcher(v.description).find()).collect(Collectors.toList()), me));
    }

    private JsonObject userData(JsonObject r) {
        User u = state.activeUser(s(r, "fb_id"));
        return u == null ? fail("user not found") : ok(userInfo(u));
    }

    private JsonObject editProfile(JsonObject r) {
        User u = state.activeUser(s(r, "fb_id"));
        if (u == null) return fail("user not found");
        String name = s(r, "username").trim();
        if (name.length() < 2) return fail("Username is too short");
        if (usernameTaken(name, u.fbId)) return fail("Username already exists");
        u.username = name;
        u.firstName = s(r, "first_name");
        u.lastName = s(r, "last_name");
        u.instaId = s(r, "insta_id");
        u.youtubeId = s(r, "youtube_id");
        if (r.has("gender")) u.gender = s(r, "gender").toLowerCase(Locale.ROOT);
        u.bio = s(r, "bio");
        JsonObject o = userInfo(u);
        o.addProperty("response", "profile updated");
        return ok(o);
    }

    private JsonObject uploadImage(JsonObject r) throws IOException {
        User u = state.activeUser(s(r, "fb_id"));
        JsonObject img = r.has("image") && r.get("image").isJsonObject() ? r.getAsJsonObject("image") : new JsonObject();
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(s(img, "file_data"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (u == null || data.length == 0) return fail("image required");
        String name = "avatar_" + u.fbId + "_" + state.newId() + ".jpg";
        store(name, data);
        u.profilePic = name;
        return ok(o("profile_pic", url(name), "response", "image updated"));
    }

    private JsonObject removeImage(JsonObject r) {
        User u = state.activeUser(s(r, "fb_id"));
        if (u == null) return fail("user not found");
        u.profilePic = "";
        return ok(o("profile_pic", "", "response", "image removed"));
    }

    /** "hard" removes the user with everything theirs; "soft" deactivates until the next signup. */
    private JsonObject deleteUser(JsonObject r) {
        String id = s(r, "fb_id");
        User u = state.activeUser(id);
        if (u == null) return fail("user not found");
        if (!s(r, "type").equals("hard")) {
            u.deactivated = true;
            return ok(o("response", "deactivated"));
        }
        state.users.remove(id);
        new ArrayList<>(state.videos.values()).stream().filter(v -> v.fbId.equals(id)).forEach(v -> state.deleteVideo(v.id));
        Set<String> gone = state.comments.values().stream().filter(c -> c.fbId.equals(id)).map(c -> c.id).collect(Collectors.toSet());
        state.comments.values().removeIf(c -> gone.contains(c.id) || gone.contains(c.parentId));
        gone.forEach(state.commentLikes::remove);
        state.videoLikes.values().forEach(m -> m.remove(id));
        state.commentLikes.values().forEach(m -> m.remove(id));
        state.follows.remove(id);
        state.follows.values().forEach(m -> m.remove(id));
        state.favSounds.remove(id);
        state.notInterested.remove(id);
        return ok(o("response", "deleted"));
    }

    /** Followers (or followings) of fb_id; follow_Status is seen from fb_id. */
    private JsonObject followList(String id, boolean followers) {
        if (id.isEmpty()) return ok(new JsonArray());
        if (state.activeUser(id) == null) return fail("user not found");
        List<String> ids = followers
                ? state.follows.entrySet().stream().filter(e -> e.getValue().containsKey(id)).map(Map.Entry::getKey).collect(Collectors.toList())
                : new ArrayList<>(state.follows.getOrDefault(id, Map.of()).keySet());
        JsonArray msg = new JsonArray();
        for (String other : ids) {
            User u = state.activeUser(other);
            if (u != null) msg.add(userRow(u, id));
        }
        return ok(msg);
    }

    private JsonObject likers(JsonObject r) {
        Video v = state.videos.get(s(r, "video_id"));
        if (v == null) return fail("video not found");
        JsonArray msg = new JsonArray();
        for (Map.Entry<String, String> e : state.videoLikes.getOrDefault(v.id, Map.of()).entrySet()) {
            User u = state.activeUser(e.getKey());
            if (u == null) continue;
            JsonObject o = userRow(u, s(r, "fb_id"));
            o.addProperty("created", e.getValue());
            msg.add(o);
        }
        return ok(msg);
    }

    private JsonObject userLists(JsonObject r) {
        String me = s(r, "fb_id");
        JsonArray msg = new JsonArray();
        state.users.values().stream().filter(u -> !u.deactivated && !u.fbId.equals(me)).forEach(u -> msg.add(userRow(u, me)));
        return ok(msg);
    }

    private JsonObject notiSettings(JsonObject r, boolean save) {
        User u = state.activeUser(s(r, "fb_id"));
        if (u == null) return fail("user not found");
        JsonObject o = new JsonObject();
        for (String k : StubState.NOTI_KEYS) {
            if (save && r.has(k)) u.noti.put(k, bool(s(r, k)));
            o.addProperty(k, u.noti.getOrDefault(k, "true"));
        }
        return ok(o);
    }

    /** Events on fb_id's videos and account, newest first: comments, likes and follows by others. */
    private JsonObject notifications(JsonObject r) {
        String me = s(r, "fb_id");
        if (state.activeUser(me) == null) return fail("user not found");
        List<JsonObject> events = new ArrayList<>();
        for (Video v : state.videos.values()) {
            if (!v.fbId.equals(me)) continue;
            state.comments.values().stream().filter(c -> c.videoId.equals(v.id) && !c.fbId.equals(me))
                    .forEach(c -> event(events, "comment", c.fbId, v, c.comments, c.created, me));
            state.videoLikes.getOrDefault(v.id, Map.of()).forEach((who, when) -> {
                if (!who.equals(me)) event(events, "like", who, v, "", when, me);
            });
        }
        state.follows.forEach((who, m) -> {
            if (m.containsKey(me)) event(events, "follow", who, null, "", m.get(me), me);
        });
        events.sort(Comparator.comparing((JsonObject e) -> e.get("created").getAsString()).reversed());
        JsonArray msg = new JsonArray();
        events.forEach(msg::add);
        return ok(msg);
    }

    private void event(List<JsonObject> out, String type, String who, Video v, String value, String created, String me) {
        User u = state.activeUser(who);
        if (u == null) return;
        JsonObject o = userInfo(u);
        o.addProperty("type", type);
        o.addProperty("value", value);
        o.addProperty("created", created);
        o.addProperty("video_id", v == null ? "" : v.id);
        o.addProperty("thum", v == null ? "" : url(v.thum));
        o.addProperty("effected_fb_id", me);
        o.add("user_info", userInfo(u));
        o.add("follow_Status", followStatus(me, who));
        out.add(o);
    }

    /** type "sound" (default), "user" or "video"; case-insensitive keyword match; an empty keyword matches all. */
    private JsonObject search(JsonObject r) {
        String me = s(r, "fb_id"), key = s(r, "keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray msg = new JsonArray();
        switch (s(r, "type")) {
            case "user":
                state.users.values().stream().filter(u -> !u.deactivated)
                        .filter(u -> has(key, u.username, u.firstName + " " + u.lastName)).forEach(u -> msg.add(userRow(u, me)));
                break;
            case "video":
                return ok(videos(visibleVideos(me).filter(v -> has(key, v.description)).collect(Collectors.toList()), me));
            default:
                state.sounds.values().stream().filter(x -> has(key, x.soundName, x.description)).forEach(x -> msg.add(sound(x, me)));
        }
        return ok(msg);
    }

    private JsonObject favSounds(JsonObject r) {
        String me = s(r, "fb_id");
        if (state.activeUser(me) == null) return fail("user not found");
        JsonArray msg = new JsonArray();
        for (String id : state.favSounds.getOrDefault(me, Set.of())) {
            if (state.sounds.containsKey(id)) msg.add(sound(state.sounds.get(id), me));
        }
        return ok(msg);
    }

    private JsonObject favSound(JsonObject r) {
        String me = s(r, "fb_id"), id = s(r, "sound_id");
        if (state.activeUser(me) == null || !state.sounds.containsKey(id)) return fail("login and sound required");
        Set<String> favs = state.favSounds.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (s(r, "fav").equals("1")) favs.add(id);
        else favs.remove(id);
        return ok(sound(state.sounds.get(id), me));
    }

    /** Sections with their sounds; an optional keyword filters the sounds. */
    private JsonObject allSounds(JsonObject r) {
        String me = s(r, "fb_id"), key = s(r, "keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray msg = new JsonArray();
        for (StubState.Section sec : state.sections) {
            JsonArray list = new JsonArray();
            state.sounds.values().stream().filter(x -> sec.id.equals(x.section) && has(key, x.soundName, x.description))
                    .forEach(x -> list.add(sound(x, me)));
            msg.add(o("id", sec.id, "section_name", sec.name, "icon", url(sec.icon), "created", sec.created, "sections_sounds", list));
        }
        return ok(msg);
    }

    private JsonObject soundCategories() {
        JsonArray msg = new JsonArray();
        state.sections.forEach(sec -> msg.add(o("id", sec.id, "name", sec.name, "section_name", sec.name, "icon", url(sec.icon), "created", sec.created)));
        return ok(msg);
    }

    private JsonObject taglists() {
        JsonArray tags = new JsonArray();
        state.tags.forEach(tags::add);
        return o("code", "200", "taglist", tags);
    }

    private JsonObject interests() {
        JsonArray list = new JsonArray();
        state.interests.forEach(i -> list.add(interest(i)));
        return o("code", "200", "i_list", list);
    }

    private JsonObject userInterests(JsonObject r) {
        User u = state.activeUser(s(r, "fb_id"));
        if (u == null) return fail("user not found");
        JsonArray msg = new JsonArray();
        state.interests.stream().filter(i -> u.interests.contains(i.id)).forEach(i -> msg.add(interest(i)));
        return ok(msg);
    }

    private JsonObject saveInterests(JsonObject r) {
        User u = state.activeUser(s(r, "fb_id"));
        if (u == null) return fail("user not found");
        Set<String> known = state.interests.stream().map(i -> i.id).collect(Collectors.toSet());
        u.interests = Stream.of(s(r, "i_id").split(",")).map(String::trim).filter(known::contains).distinct().collect(Collectors.toList());
        return userInterests(r);
    }

    /** Multipart: fields fb_id, sound_id, duet_id, description, privacy_type, allow_*, interest; file uploaded_file (+ optional thum/gif files). */
    private JsonObject uploadVideo(JsonObject r, Map<String, StubMedia.Part> files) throws IOException {
        User u = state.activeUser(s(r, "fb_id"));
        StubMedia.Part file = files.get("uploaded_file");
        if (u == null || file == null || file.data.length == 0) return fail("login and video file required");
        Video v = new Video();
        v.id = state.newId();
        v.fbId = u.fbId;
        v.soundId = state.sounds.containsKey(s(r, "sound_id")) ? s(r, "sound_id") : "";
        Video duetOf = state.videos.get(s(r, "duet_id"));
        v.duetId = duetOf != null ? duetOf.fbId : state.activeUser(s(r, "duet_id")) != null ? s(r, "duet_id") : "";
        v.description = s(r, "description");
        v.privacyType = privacy(s(r, "privacy_type"));
        v.allowComments = bool(r.has("allow_comments") ? s(r, "allow_comments") : "true");
        v.allowDuet = bool(r.has("allow_duet") ? s(r, "allow_duet") : "true");
        v.allowDownload = bool(r.has("allow_download") ? s(r, "allow_download") : "true");
        v.interest = s(r, "interest");
        v.created = StubState.now();
        v.video = "upload_" + v.id + ".mp4";
        v.thum = "upload_" + v.id + ".jpg";
        v.gif = "upload_" + v.id + ".gif";
        store(v.video, file.data);
        StubMedia.Part thum = files.containsKey("thum") ? files.get("thum") : files.get("thumbnail");
        store(v.thum, thum != null ? thum.data : StubMedia.make(v.thum));
        store(v.gif, files.containsKey("gif") ? files.get("gif").data : StubMedia.make(v.gif));
        state.videos.put(v.id, v);
        Matcher m = Pattern.compile("#([\\p{L}\\p{N}_]+)").matcher(v.description);
        while (m.find()) if (!state.tags.contains(m.group(1))) state.tags.add(m.group(1));
        JsonObject o = video(v, u.fbId);
        Sound snd = state.sounds.get(v.soundId);
        o.addProperty("video_id", v.id);
        o.addProperty("video_url", url(v.video));
        o.addProperty("thum_url", v.thum); // AfterUploadingActivity puts ".../API/" before it
        o.addProperty("gif_url", url(v.gif));
        o.addProperty("sound_name", snd == null ? "" : snd.soundName);
        o.addProperty("response", "Video uploaded");
        return ok(o);
    }

    private JsonObject promotional() {
        return state.promoLink.isEmpty() ? fail("no promotion") : ok(o("link", url(state.promoLink)));
    }

    private JsonObject countryFlag(JsonObject r) {
        String code = s(r, "country_code").toUpperCase(Locale.ROOT);
        String flag = state.flags.get(code);
        JsonObject o = o("code", flag == null ? "201" : "200", "country_code", code, "flag", flag == null ? "" : url(flag));
        return o;
    }

    // ---- reply objects ----

    private JsonObject userInfo(User u) {
        return o("fb_id", u.fbId, "username", u.username, "first_name", u.firstName, "last_name", u.lastName,
                "profile_pic", pic(u), "verified", u.verified, "gender", u.gender, "bio", u.bio,
                "insta_id", u.instaId, "youtube_id", u.youtubeId, "email", u.email, "signup_type", u.signupType,
                "created", u.created);
    }

    /** A user list row: user fields, LikesDialog's name/image, follow_Status as seen by viewer, video count. */
    private JsonObject userRow(User u, String viewer) {
        JsonObject o = userInfo(u);
        o.addProperty("name", (u.firstName + " " + u.lastName).trim());
        o.addProperty("image", pic(u));
        o.addProperty("videos", state.videos.values().stream().filter(v -> v.fbId.equals(u.fbId) && state.visible(v, viewer)).count());
        o.add("follow_Status", followStatus(viewer, u.fbId));
        return o;
    }

    private JsonObject followStatus(String viewer, String other) {
        boolean follows = state.isFollowing(viewer, other), back = state.isFollowing(other, viewer);
        return o("follow", follows ? "1" : "0",
                "follow_status_button", follows ? (back ? "Friends" : "Following") : (back ? "Follow Back" : "Follow"));
    }

    private JsonObject video(Video v, String viewer) {
        User u = state.users.get(v.fbId);
        User duet = state.users.get(v.duetId);
        Sound snd = state.sounds.get(v.soundId);
        JsonObject count = o("like_count", state.likeCount(v.id), "video_comment_count", state.commentCount(v.id), "view", v.view);
        return o("id", v.id, "fb_id", v.fbId, "video", url(v.video), "thum", url(v.thum), "gif", url(v.gif),
                "description", v.description, "sound_id", snd == null ? "" : snd.id, "created", v.created,
                "privacy_type", v.privacyType, "allow_comments", v.allowComments, "allow_duet", v.allowDuet,
                "allow_download", v.allowDownload, "duet_id", v.duetId, "duet_username", duet == null ? "" : "@" + duet.username,
                "interest", v.interest, "view", v.view, "liked", state.liked(v.id, viewer) ? "1" : "0",
                "user_info", u == null ? new JsonObject() : userInfo(u), "follow_Status", followStatus(viewer, v.fbId),
                "count", count, "sound", snd == null ? sound(null, viewer) : sound(snd, viewer));
    }

    /** A sound; a video without one gets a sound object with empty fields (parsers need sound and audio_path). */
    private JsonObject sound(Sound x, String viewer) {
        if (x == null) {
            return o("id", "", "sound_name", "", "description", "", "thum", "", "section", "", "duration", "", "created", "",
                    "fav", "0", "audio_path", o("mp3", "", "acc", ""));
        }
        return o("id", x.id, "sound_name", x.soundName, "description", x.description, "thum", url(x.thum),
                "section", x.section, "duration", x.duration, "created", x.created,
                "fav", state.favSounds.getOrDefault(viewer, Set.of()).contains(x.id) ? "1" : "0",
                "audio_path", o("mp3", url(x.audio + ".mp3"), "acc", url(x.audio + ".aac")));
    }

    private JsonObject comment(Comment c, String viewer) {
        User u = state.users.get(c.fbId);
        Set<String> likes = state.commentLikes.getOrDefault(c.id, Set.of());
        return o("comment_id", c.id, "id", c.videoId, "video_id", c.videoId, "fb_id", c.fbId, "comments", c.comments,
                "created", c.created, "parent_id", c.parentId,
                "user_info", u == null ? o("first_name", "", "last_name", "", "profile_pic", "null") : userInfo(u),
                "count", o("like_count", likes.size(), "liked", likes.contains(viewer) ? "1" : "0"));
    }

    private JsonObject interest(StubState.Interest i) {
        return o("i_id", i.id, "i_name", i.name, "image", url(i.image));
    }

    private JsonArray videos(List<Video> list, String viewer) {
        JsonArray a = new JsonArray();
        list.forEach(v -> a.add(video(v, viewer)));
        return a;
    }

    /** Videos for lists (feeds, search, hashtags): visible to viewer and not private. */
    private Stream<Video> visibleVideos(String viewer) {
        return newestFirst(state.videos.values().stream().filter(v -> !v.privacyType.equals("private") && state.visible(v, viewer))).stream();
    }

    private static List<Video> newestFirst(Stream<Video> s) {
        return s.sorted(Comparator.comparing((Video v) -> v.created).thenComparing(v -> num(v.id, 0)).reversed())
                .collect(Collectors.toList());
    }

    private long countFollows(String id, boolean fans) {
        return fans ? state.follows.entrySet().stream().filter(e -> e.getValue().containsKey(id) && state.activeUser(e.getKey()) != null).count()
                : state.follows.getOrDefault(id, Map.of()).keySet().stream().filter(x -> state.activeUser(x) != null).count();
    }

    private boolean usernameTaken(String name, String except) {
        return state.users.values().stream().anyMatch(u -> !u.fbId.equals(except) && name.equalsIgnoreCase(u.username));
    }

    /** Absolute media URL; absolute values pass through. */
    private String url(String name) {
        return name == null || name.isEmpty() || name.contains("://") ? (name == null ? "" : name) : base + "/media/" + name;
    }

    /** The picture URL, or the text "null" (what the app's parsers treat as none) when there is none. */
    private String pic(User u) {
        return u.profilePic == null || u.profilePic.isEmpty() ? "null" : url(u.profilePic);
    }

    // ---- small JSON helpers ----

    /** A JSON object from key/value pairs; scalars become strings, null becomes "". */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    private static JsonObject ok(JsonElement msg) {
        if (msg.isJsonObject()) {
            JsonArray a = new JsonArray();
            a.add(msg);
            msg = a;
        }
        return o("code", "200", "msg", msg);
    }

    private static JsonObject fail(String why) {
        JsonArray a = new JsonArray();
        a.add(o("response", why));
        return o("code", "201", "msg", a);
    }

    private static JsonObject reply(String code, String msg) {
        return o("code", code, "msg", msg);
    }

    /** The "[0]" the app's parsers take for an empty video list. */
    private static JsonArray orZero(JsonArray a) {
        if (a.size() == 0) a.add(0);
        return a;
    }

    /** A request value as text: "" when absent or null. */
    static String s(JsonObject r, String key) {
        JsonElement e = r.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String bool(String s) {
        return String.valueOf(s.equalsIgnoreCase("true") || s.equals("1"));
    }

    /** "public", "private" or "friends" from a value or a (possibly localised) label. */
    private static String privacy(String s) {
        String l = s.toLowerCase(Locale.ROOT);
        return l.contains("priv") ? "private" : l.contains("friend") ? "friends" : "public";
    }

    private static boolean has(String key, String... fields) {
        if (key.isEmpty()) return true;
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(key)) return true;
        return false;
    }
}
