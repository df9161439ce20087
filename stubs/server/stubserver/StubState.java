// Stub API server: a working replacement of the app's HTTP API for tests and the start command.
// This file holds the server's in-memory state, seeded from stubdata/seed.json.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server knows. Tests may read it (and seed it) under synchronized (state). */
public final class StubState {

    public static final class User {
        public String fbId, username, firstName, lastName, gender = "", bio = "", instaId = "", youtubeId = "";
        public String profilePic = "", verified = "0", email = "", signupType = "", created;
        public boolean deactivated;
        public Map<String, String> noti = new LinkedHashMap<>();
        public List<String> interests = new ArrayList<>();
    }

    public static final class Section {
        public String id, name, icon, created;
    }

    public static final class Sound {
        public String id, soundName, description = "", section, thum, audio, duration = "00:05", created;
    }

    public static final class Video {
        public String id, fbId, soundId = "", description = "", video, thum, gif, created;
        public String privacyType = "public", allowComments = "true", allowDuet = "true", allowDownload = "true";
        public String duetId = "", interest = "";
        public int view;
    }

    public static final class Comment {
        public String id, videoId, fbId, comments, created, parentId = "";
    }

    public static final class Interest {
        @SerializedName("i_id") public String id;
        @SerializedName("i_name") public String name;
        public String image;
    }

    public static final class Report {
        public String userFbId, videoId, reportedBy, title, description, type, created;
    }

    /** One API request as received: p= name and its merged parameters. */
    public record Call(String p, JsonObject params) { }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Video> videos = new LinkedHashMap<>();
    public final Map<String, Sound> sounds = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Section> sections = new ArrayList<>();
    public final List<Interest> interests = new ArrayList<>();
    public final List<String> tags = new ArrayList<>();
    /** Ids of the GIFs answered for Giphy, each served at /media/ID/100w.gif and 200w.gif. */
    public final List<String> giphy = new ArrayList<>();
    /** video id -> (liker fb_id -> created). */
    public final Map<String, Map<String, String>> videoLikes = new HashMap<>();
    /** comment id -> liker fb_ids. */
    public final Map<String, Set<String>> commentLikes = new HashMap<>();
    /** follower fb_id -> (followed fb_id -> created). */
    public final Map<String, Map<String, String>> follows = new HashMap<>();
    /** fb_id -> favourite sound ids. */
    public final Map<String, Set<String>> favSounds = new HashMap<>();
    /** fb_id -> video ids marked "not interested". */
    public final Map<String, Set<String>> notInterested = new HashMap<>();
    public final List<Report> reports = new ArrayList<>();
    /** country code (upper case) -> flag media name. */
    public final Map<String, String> flags = new LinkedHashMap<>();
    /** media name -> file served at /media/NAME. */
    public final Map<String, Path> media = new LinkedHashMap<>();
    public final List<Call> calls = new ArrayList<>();
    public String promoLink = "";
    private int nextId = 1000;

    /** Shape of seed.json (snake_case keys). */
    static final class Seed {
        List<User> users = List.of();
        List<Section> sections = List.of();
        List<Sound> sounds = List.of();
        List<Video> videos = List.of();
        List<Comment> comments = List.of();
        List<Interest> interests = List.of();
        List<String> tags = List.of();
        List<String> giphy = List.of();
        Map<String, List<String>> videoLikes = Map.of(), commentLikes = Map.of(), follows = Map.of(), favSounds = Map.of();
        Map<String, String> flags = Map.of();
        List<String> extraMedia = List.of();
        String promoLink = "";
    }

    /** Time stamp of the seed's likes and follows. */
    static final String SEEDED = "2024-03-10 00:00:00";

    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /** Reads seed.json from the class path (stubdata/) or, failing that, from stubs/data/. */
    static Seed readSeed() throws IOException {
        InputStream in = StubState.class.getClassLoader().getResourceAsStream("stubdata/seed.json");
        if (in == null) {
            Path p = Paths.get(System.getProperty("stub.seed", "stubs/data/seed.json"));
            in = Files.newInputStream(p);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Seed.class);
        }
    }

    /** Fills the state from the seed; returns the media names the seed refers to. */
    Set<String> apply(Seed s) {
        Set<String> names = new LinkedHashSet<>(s.extraMedia);
        for (User u : s.users) {
            users.put(u.fbId, u);
            defaults(u);
            names.add(u.profilePic);
        }
        sections.addAll(s.sections);
        s.sections.forEach(x -> names.add(x.icon));
        for (Sound x : s.sounds) {
            sounds.put(x.id, x);
            names.add(x.thum);
            names.add(x.audio + ".mp3");
            names.add(x.audio + ".aac");
        }
        for (Video v : s.videos) {
            videos.put(v.id, v);
            names.add(v.video);
            names.add(v.thum);
            names.add(v.gif);
        }
        s.comments.forEach(c -> comments.put(c.id, c));
        interests.addAll(s.interests);
        s.interests.forEach(i -> names.add(i.image));
        tags.addAll(s.tags);
        giphy.addAll(s.giphy);
        s.giphy.forEach(id -> names.addAll(List.of(id + "_100w.gif", id + "_200w.gif")));
        s.videoLikes.forEach((v, l) -> l.forEach(u -> videoLikes.computeIfAbsent(v, k -> new LinkedHashMap<>()).put(u, SEEDED)));
        s.commentLikes.forEach((c, l) -> commentLikes.computeIfAbsent(c, k -> new LinkedHashSet<>()).addAll(l));
        s.follows.forEach((a, l) -> l.forEach(b -> follows.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, SEEDED)));
        s.favSounds.forEach((u, l) -> favSounds.computeIfAbsent(u, k -> new LinkedHashSet<>()).addAll(l));
        s.flags.forEach((c, f) -> flags.put(c.toUpperCase(), f));
        names.addAll(s.flags.values());
        promoLink = s.promoLink == null ? "" : s.promoLink;
        names.add(promoLink);
        names.removeIf(n -> n == null || n.isEmpty() || n.contains("://"));
        return names;
    }

    /** Notification settings of a user (missing ones read "true"). */
    public static final List<String> NOTI_KEYS = List.of("comment_noti", "like_noti", "follow_noti", "video_noti", "trending_noti");

    static void defaults(User u) {
        if (u.noti == null) u.noti = new LinkedHashMap<>();
        if (u.interests == null) u.interests = new ArrayList<>();
        if (u.created == null) u.created = now();
    }

    public synchronized String newId() {
        int max = nextId;
        for (Map<String, ?> m : List.of(users, videos, sounds, comments)) {
            for (String k : m.keySet()) {
                try { max = Math.max(max, Integer.parseInt(k)); } catch (NumberFormatException ignored) { }
            }
        }
        nextId = max + 1;
        return String.valueOf(nextId);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- queries shared by several endpoints ----

    public User activeUser(String fbId) {
        User u = fbId == null ? null : users.get(fbId);
        return u == null || u.deactivated ? null : u;
    }

    public boolean isFollowing(String follower, String followed) {
        return follows.getOrDefault(follower, Map.of()).containsKey(followed);
    }

    public int likeCount(String videoId) {
        return videoLikes.getOrDefault(videoId, Map.of()).size();
    }

    public boolean liked(String videoId, String fbId) {
        return videoLikes.getOrDefault(videoId, Map.of()).containsKey(fbId);
    }

    /** Top-level comments only, as the app's comment sheet counts them. */
    public int commentCount(String videoId) {
        return (int) comments.values().stream().filter(c -> c.videoId.equals(videoId) && c.parentId.isEmpty()).count();
    }

    /** Whether viewer may see the video: owner active, and public, own, or "friends" with a mutual follow. */
    public boolean visible(Video v, String viewer) {
        if (activeUser(v.fbId) == null) return false;
        if (v.fbId.equals(viewer) || "public".equals(v.privacyType)) return true;
        return "friends".equals(v.privacyType) && isFollowing(viewer, v.fbId) && isFollowing(v.fbId, viewer);
    }

    /** Removes a video with its comments and likes. */
    public void deleteVideo(String id) {
        videos.remove(id);
        videoLikes.remove(id);
        comments.values().removeIf(c -> {
            boolean gone = c.videoId.equals(id);
            if (gone) commentLikes.remove(c.id);
            return gone;
        });
    }
}
