/*
 * State of the stand-in API server (see StandInServer): users, rooms, timelines (posts and
 * videos), comments, topics, categories, gifts, chat, tokens and uploaded files, all in memory.
 * Loaded from a seed JSON file; "{base}" in any seed string becomes http://127.0.0.1:<port>/.
 * Methods are synchronized on the store; tests read the public fields through them.
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static class User {
        public long uid;
        public String username = "";
        /** Plain in the seed; kept as the lowercase MD5 hex the app sends. */
        public String password = "";
        public String nickname = "";
        public String avatar = "";
        public String gender = "male";
        public String signature = "";
        public String age = "";
        public String phone = "";
        public long coins;
        public boolean professional;
        public boolean verified = true;
        public String facebookId;
        public String googleId;
        public String locale = "";
        public String pushToken = "";
        public double latitude;
        public double longitude;
        public long roomId;
        public int signDays;
        public String lastSignDay = "";
        /** When the user last read the follow flow (ms). */
        public long flowReadTime;
        public long createdTime;
        public List<String> tags = new ArrayList<>();
        public List<Avatar> avatars = new ArrayList<>();
        public Set<Long> following = new LinkedHashSet<>();
        public String pushConfigs = "";
        public String pushStart = "";
        public String pushEnd = "";
        public int pushStatus = 1;
        public int failedLogins;
        /** Pocket items (props) the user holds. */
        public List<Pocket> pockets = new ArrayList<>();
    }

    /** A pocket item: type "1" is usable in a room; primaryKey names the item. */
    public static class Pocket {
        public String type = "1";
        public String primaryKey = "";
        public String primaryName = "";
        public String primaryIcon = "";
        public int count;
    }

    public static class Avatar {
        public long id;
        public String url;
    }

    public static class Room {
        public long id;
        public long uid;
        public String name = "";
        public String announcement = "";
        public String desc = "";
        public String country = "";
        public boolean live;
        public long onlineCount;
        public String screenshot = "";
        public String gameId = "";
        public String gameName = "";
        public String playUrl = "";
        public String pushUrl = "";
        public long lastLiveTime;
        public long giftPoints;
        public Set<Long> managers = new LinkedHashSet<>();
        public Set<Long> banned = new LinkedHashSet<>();
        public List<Chat> chat = new ArrayList<>();
    }

    public static class Chat {
        public long id;
        public long uid;
        public String content;
        public int type;
        public long time;
        /** metaInfo of a gift (type 3) or invitation (type 10005) message. */
        public com.google.gson.JsonObject meta;
    }

    public static class Timeline {
        public long id;
        public long uid;
        /** 0 picture (or video: videoUrl) moment, 1 video, 3 link (linkUrl). */
        public int type;
        public String content = "";
        public String cover = "";
        public List<String> images = new ArrayList<>();
        public String videoUrl = "";
        public String linkUrl = "";
        public String title = "";
        public String gameName = "";
        public long categoryId;
        /** The upload label's id, as sent. */
        public String label = "";
        public long topicId;
        public long createdTime;
        public long playCount;
        public Set<Long> likes = new LinkedHashSet<>();
        public Map<Long, Long> likeTimes = new LinkedHashMap<>();
        public Map<Long, Long> rewards = new LinkedHashMap<>();
        public int state;
    }

    public static class Comment {
        public long id;
        public long timelineId;
        public long uid;
        public long replyId;
        public String content;
        public long createdTime;
    }

    public static class Topic {
        public long id;
        public String title = "";
        public String icon = "";
        public String content = "";
        public long categoryId;
    }

    public static class Category {
        public long id;
        public String name = "";
        public String icon = "";
        public boolean hot;
        /** Uploads in this category must name their game; labels: the upload labels to choose from, {id, name}. */
        public boolean needGameName;
        public List<com.google.gson.JsonObject> labels = new ArrayList<>();
        /** The game app's package and link scheme the live settings offer to open after going live; empty: none. */
        public String packageName = "";
        public String schema = "";
    }

    public static class Gift {
        public int id;
        public String name = "";
        public String icon = "";
        public int point;
        public String desc = "";
    }

    public static class Message {
        public long id;
        /** "comment", "like" or "system". */
        public String kind;
        public long toUid;
        public long fromUid;
        public long timelineId;
        public long commentId;
        public String content = "";
        public String title = "";
        public long createdTime;
        public boolean read;
    }

    /** One file kept by the upload endpoint. */
    public static class Upload {
        public String key;
        public String type;
        public byte[] bytes;
        public long uid;
    }

    public static class Ad {
        public String imageUrl = "";
        public String clickUrl = "";
        public int duration = 3;
        public int canSkip = 1;
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Room> rooms = new LinkedHashMap<>();
    public final Map<Long, Timeline> timelines = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<Long, Topic> topics = new LinkedHashMap<>();
    public final Map<Long, Category> categories = new LinkedHashMap<>();
    public final List<Gift> gifts = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<String> hotWords = new ArrayList<>();
    /** Home list items as the app reads them (style "4" a banner slide, "6" a notice line). */
    public final List<com.google.gson.JsonObject> banners = new ArrayList<>();
    public final List<com.google.gson.JsonObject> notices = new ArrayList<>();
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> events = new ArrayList<>();
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    public Ad ad = new Ad();
    /** Remote switches of api/android/supper (fc code -> enabled). */
    public final Map<String, Boolean> flags = new LinkedHashMap<>();
    public String base = "";
    /** The sources api/share/list offers: -1 copy link, 1 Facebook, 2 WhatsApp, 3 Line, 4 Twitter, 5 Instagram. */
    public volatile int[] shareSources = {-1, 1, 2, 3, 4, 5};
    /** The newest app build the update host offers: {apk_versionCode, apk_version, apk_updateDesc}; none by default. */
    public volatile String[] appRelease;
    private long nextId = 100000;

    /** Seed file layout: the public collections above under the same names, plus "ad". */
    private static class Seed {
        List<User> users = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        List<Timeline> posts = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
        List<String> hotWords = new ArrayList<>();
        List<com.google.gson.JsonObject> banners = new ArrayList<>();
        List<com.google.gson.JsonObject> notices = new ArrayList<>();
        Map<String, Boolean> flags = new LinkedHashMap<>();
        Ad ad;
    }

    synchronized void load(String path, String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(text.replace("{base}", base), Seed.class);
        for (User u : seed.users) {
            u.password = StandInServer.md5(u.password);
            users.put(u.uid, u);
        }
        for (Room r : seed.rooms) {
            rooms.put(r.id, r);
            User owner = users.get(r.uid);
            if (owner != null) {
                owner.roomId = r.id;
            }
        }
        for (Timeline t : seed.posts) {
            timelines.put(t.id, t);
        }
        for (Comment c : seed.comments) {
            comments.put(c.id, c);
        }
        for (Topic t : seed.topics) {
            topics.put(t.id, t);
        }
        for (Category c : seed.categories) {
            categories.put(c.id, c);
        }
        gifts.addAll(seed.gifts);
        hotWords.addAll(seed.hotWords);
        banners.addAll(seed.banners);
        notices.addAll(seed.notices);
        for (String fc : new String[]{"10001", "10002", "10003", "10004", "10005"}) {
            flags.put(fc, Boolean.TRUE.equals(seed.flags.get(fc)));
        }
        if (seed.ad != null) {
            ad = seed.ad;
        }
    }

    synchronized long newId() {
        return ++nextId;
    }

    public synchronized User user(long uid) {
        return users.get(uid);
    }

    public synchronized User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username) || (!u.phone.isEmpty() && u.phone.equals(username))) {
                return u;
            }
        }
        return null;
    }

    synchronized User userByToken(String token) {
        Long uid = token == null || token.isEmpty() ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** A new session token for the user. */
    synchronized String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        return token;
    }

    synchronized void logout(String token) {
        tokens.remove(token);
    }

    /** Creates a user and the room every user owns. */
    synchronized User addUser(String username, String md5Password, String nickname, String avatar, String gender) {
        User u = new User();
        u.uid = newId();
        u.username = username;
        u.phone = username.matches("\\+?[0-9]{5,}") ? username : "";
        u.password = md5Password == null ? "" : md5Password.toLowerCase();
        u.nickname = nickname == null || nickname.isEmpty() ? "user" + u.uid : nickname;
        u.avatar = avatar == null ? "" : avatar;
        u.gender = gender == null || gender.isEmpty() ? "male" : gender;
        u.createdTime = System.currentTimeMillis();
        users.put(u.uid, u);
        Room r = new Room();
        r.id = newId();
        r.uid = u.uid;
        r.name = u.nickname;
        rooms.put(r.id, r);
        u.roomId = r.id;
        return u;
    }

    public synchronized Room room(long id) {
        return rooms.get(id);
    }

    public synchronized Room roomOf(User u) {
        return u == null ? null : rooms.get(u.roomId);
    }

    public synchronized List<Room> liveRooms() {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.live) {
                list.add(r);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.onlineCount, a.onlineCount));
        return list;
    }

    public synchronized List<User> fansOf(long uid) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.following.contains(uid)) {
                list.add(u);
            }
        }
        return list;
    }

    /** Newest first; uid 0 means every user. */
    public synchronized List<Timeline> timelinesOf(long uid) {
        List<Timeline> list = new ArrayList<>();
        for (Timeline t : timelines.values()) {
            if (uid == 0 || t.uid == uid) {
                list.add(t);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.createdTime, a.createdTime));
        return list;
    }

    /** Oldest first. */
    public synchronized List<Comment> commentsOf(long timelineId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.timelineId == timelineId) {
                list.add(c);
            }
        }
        return list;
    }

    synchronized void addMessage(String kind, long toUid, long fromUid, long timelineId, long commentId, String content) {
        if (toUid == fromUid) {
            return;
        }
        Message m = new Message();
        m.id = newId();
        m.kind = kind;
        m.toUid = toUid;
        m.fromUid = fromUid;
        m.timelineId = timelineId;
        m.commentId = commentId;
        m.content = content == null ? "" : content;
        m.createdTime = System.currentTimeMillis();
        messages.add(m);
    }

    public synchronized List<Message> messagesOf(long uid, String kind) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.toUid == uid && m.kind.equals(kind)) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized Upload upload(String key) {
        return uploads.get(key);
    }
}
