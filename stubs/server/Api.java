/*
 * The endpoints of the stand-in API server (see StandInServer), one method per group. Each reply
 * carries the keys that the app's own parsers (myhttp/*Parser, the beans, the record module's
 * ApiClient) read; where two parsers read one object under different names, both names are sent.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Function;

import server.StandInServer.Raw;
import server.StandInServer.Reply;
import server.StandInServer.Req;
import server.Store.Comment;
import server.Store.Room;
import server.Store.Timeline;
import server.Store.User;

import static server.StandInServer.obj;

class Api {
    static final int CODE_NO_USER = 1100;
    static final int CODE_NOT_VERIFIED = 1111;
    static final int CODE_BAD_PASSWORD = 1112;
    static final int CODE_NO_COINS = 1027;
    static final int CODE_BAD_CODE = 1104;
    static final int CODE_PHONE_TAKEN = 1105;
    static final int CODE_LEADING_ZERO = 1107;
    static final int NICKNAME_COST = 100;
    static final long CHAT_INTERVAL_MS = 1000;
    static final int CAPTCHA_AFTER_FAILURES = 3;

    private final StandInServer server;
    private final Store s;
    private final Random random = new Random();

    Api(StandInServer server, Store store) {
        this.server = server;
        this.s = store;
    }

    void register() {
        bootstrap();
        account();
        profile();
        lists();
        room();
        follow();
        points();
        timeline();
        messages();
        upload();
        misc();
        record();
        pages();
    }

    // ---------------------------------------------------------------- shared JSON builders

    JsonObject simpleUser(User u) {
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender,
                "signature", u.signature, "professional", u.professional ? 1 : 0);
    }

    /** A user with the counters and the viewer's relation in "meta". */
    JsonObject user(User u, User viewer) {
        JsonObject o = simpleUser(u);
        o.addProperty("username", u.username);
        o.addProperty("hdAvatar", u.avatar);
        o.addProperty("age", u.age);
        o.add("rank", obj("point", String.valueOf(u.coins)));
        Room r = s.roomOf(u);
        boolean subscribed = viewer != null && viewer.following.contains(u.uid);
        o.add("meta", obj("roomId", u.roomId, "fansCount", s.fansOf(u.uid).size(),
                "idolsCount", u.following.size(), "timelineCount", s.timelinesOf(u.uid).size(),
                "videoCount", videos(u.uid).size(), "isSubscribed", subscribed,
                "isLive", r != null && r.live, "mutual", subscribed && u.following.contains(viewer.uid),
                "subscriberTime", u.createdTime, "giftPointCount", r == null ? 0 : r.giftPoints,
                "bangCount", 0, "professional", u.professional, "isBanned", false, "managerLevel", "0"));
        return o;
    }

    /** The room object RoomParser.fillRoomInfo reads. */
    JsonObject room(Room r) {
        User owner = s.user(r.uid);
        JsonObject o = obj("id", r.id, "name", r.name, "announcement", r.announcement,
                "subscriberCount", String.valueOf(s.fansOf(r.uid).size()), "pushFlag", false,
                "lastLiveTime", r.lastLiveTime, "lastLiveTimeDesc", "", "desc", r.desc, "country", r.country,
                "professional", owner != null && owner.professional ? 1 : 0,
                "creator", owner == null ? null : simpleUser(owner));
        if (r.live) {
            JsonObject game = obj("id", r.gameId, "name", r.gameName, "localeStr", r.gameName);
            o.add("liveStatus", obj("onlineCount", String.valueOf(r.onlineCount), "screenshot", r.screenshot,
                    "localeGame", game, "game", game));
        }
        return o;
    }

    /** A room as a list item (type 1, targetKey = room id), also carrying the room's own keys. */
    JsonObject roomItem(Room r, User viewer) {
        User owner = s.user(r.uid);
        JsonObject o = room(r);
        for (Map.Entry<String, com.google.gson.JsonElement> e : roomListItem(r, viewer, owner).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject roomListItem(Room r, User viewer, User owner) {
        return obj("type", "1", "name", r.name, "style", "1", "cover", r.screenshot, "targetKey", String.valueOf(r.id),
                "url", "", "summary", r.desc, "room", room(r),
                "meta", obj("roomId", String.valueOf(r.id), "onlineCount", String.valueOf(r.onlineCount),
                        "avatar", owner == null ? "" : owner.avatar, "creator", owner == null ? "" : owner.nickname,
                        "uid", String.valueOf(r.uid), "gender", owner == null ? "male" : owner.gender,
                        "live", r.live, "onLive", r.live, "gameName", r.gameName, "localeGameName", r.gameName,
                        "gameId", r.gameId, "subscriberCount", String.valueOf(s.fansOf(r.uid).size()),
                        "isSubscribed", viewer != null && viewer.following.contains(r.uid)));
    }

    /** A video timeline as a list item (type 3, targetKey = its id). */
    JsonObject videoItem(Timeline t) {
        User owner = s.user(t.uid);
        return obj("type", "3", "name", t.title.isEmpty() ? t.content : t.title, "cover", t.cover,
                "targetKey", String.valueOf(t.id), "summary", t.content,
                "meta", obj("videoId", String.valueOf(t.id), "timelineId", String.valueOf(t.id),
                        "playCount", String.valueOf(t.playCount), "commentCount", String.valueOf(s.commentsOf(t.id).size()),
                        "likeCount", String.valueOf(t.likes.size()), "createdTime", t.createdTime,
                        "avatar", owner == null ? "" : owner.avatar, "creator", owner == null ? "" : owner.nickname,
                        "uid", String.valueOf(t.uid), "gameName", t.gameName, "duration", "60"));
    }

    JsonObject comment(Comment c) {
        User u = s.user(c.uid);
        Comment reply = c.replyId > 0 ? s.comments.get(c.replyId) : null;
        User ru = reply == null ? null : s.user(reply.uid);
        return obj("id", c.id, "commentId", String.valueOf(c.id), "content", c.content, "comment", c.content,
                "createdTime", c.createdTime, "timelineId", c.timelineId, "replyId", c.replyId,
                "replyUser", ru == null ? null : simpleUser(ru), "creator", u == null ? null : simpleUser(u));
    }

    /** A timeline with every key of parseTimeLineDetail / parseTimeLineWithSuffix / MessageParser. */
    JsonObject timeline(Timeline t, User viewer) {
        User owner = s.user(t.uid);
        List<Comment> comments = s.commentsOf(t.id);
        JsonArray likers = new JsonArray();
        for (Long uid : t.likes) {
            User u = s.user(uid);
            if (u != null) {
                likers.add(simpleUser(u));
            }
        }
        JsonArray replies = new JsonArray();
        for (int i = Math.max(0, comments.size() - 3); i < comments.size(); i++) {
            replies.add(comment(comments.get(i)));
        }
        JsonArray images = new JsonArray();
        for (String img : t.images) {
            images.add(obj("type", 1, "url", img, "thumbnail", img, "meta", obj("imageUrl", img)));
        }
        // a moment that carries a video (type 0) or a link (type 3), as LiveApiParser.parseTimeLineAttachment reads it
        if (t.type == 0 && !t.videoUrl.isEmpty()) {
            images.add(obj("type", 0, "url", t.cover, "meta", obj("videoId", String.valueOf(t.id), "name", t.title)));
        } else if (t.type == 3) {
            images.add(obj("type", 3, "meta", obj("url", t.linkUrl, "title", t.title, "imageUrl", t.cover)));
        }
        Store.Category cat = s.categories.get(t.categoryId);
        String share = s.base + "h5/timeline.htm?id=" + t.id;
        JsonObject o = obj("id", String.valueOf(t.id), "timelineId", String.valueOf(t.id), "type", t.type,
                "creator", owner == null ? null : simpleUser(owner), "content", t.content, "title", t.title,
                "createdTime", t.createdTime, "commentCount", comments.size(), "likeCount", t.likes.size(),
                "cover", t.cover.isEmpty() && !t.images.isEmpty() ? t.images.get(0) : t.cover, "state", t.state,
                "gameName", t.gameName, "playCount", t.playCount, "failReason", "", "videoId", String.valueOf(t.id),
                "shareUrl", share, "attachments", images, "imageList", t.images,
                "category", cat == null ? null : obj("id", String.valueOf(cat.id), "name", cat.name, "icon", cat.icon),
                "shareInfo", obj("thumbnail", t.cover, "title", t.title, "url", share, "content", t.content,
                        "source", new int[]{1, 2, 3}),
                "like", viewer != null && t.likes.contains(viewer.uid), "replyList", replies,
                "upInfo", obj("upCount", t.likes.size(), "upUserList", likers),
                "meta", obj("playCount", t.playCount, "gameName", t.gameName, "failReason", "",
                        "videoId", String.valueOf(t.id), "shareUrl", share, "url", t.videoUrl));
        if (viewer != null && viewer.uid != t.uid) {
            o.addProperty("isSubscribe", viewer.following.contains(t.uid));
        }
        return o;
    }

    /** One page of a list: {breakpoint, count, items}; the breakpoint is the next offset. */
    <T> JsonObject page(List<T> all, Req r, int defSize, Function<T, Object> f) {
        int from = (int) Math.max(0, r.num("breakpoint", 0));
        int size = (int) r.num("pageSize", defSize);
        if (size <= 0) {
            size = defSize;
        }
        JsonArray items = new JsonArray();
        int to = Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) {
            items.add(StandInServer.json(f.apply(all.get(i))));
        }
        return obj("breakpoint", String.valueOf(Math.max(from, to)), "count", all.size(), "items", items);
    }

    User userParam(Req r, String name) throws Reply {
        User u = s.user(r.num(name, -1));
        if (u == null) {
            // the app sends a room's id where it means the room's owner (RoomInfo.roomDesc)
            u = ownerOfRoom(r.num(name, -1));
        }
        if (u == null) {
            throw new Reply(404, "no such user");
        }
        return u;
    }

    Room roomParam(Req r) throws Reply {
        Room room = s.room(r.num("roomId", -1));
        if (room == null) {
            throw new Reply(404, "no such room");
        }
        return room;
    }

    Timeline timelineParam(Req r, String name) throws Reply {
        Timeline t = s.timelines.get(r.num(name, -1));
        if (t == null) {
            throw new Reply(404, "no such timeline");
        }
        return t;
    }

    List<Timeline> videos(long uid) {
        List<Timeline> list = new ArrayList<>();
        for (Timeline t : s.timelinesOf(uid)) {
            if (t.type == 1) {
                list.add(t);
            }
        }
        return list;
    }

    /** The login payload UserParser.parseLogin/parseUserInfo(json, true) reads. */
    JsonObject loginData(User u, String token, boolean isNew) {
        Room r = s.roomOf(u);
        return obj("token", token, "isFirst", isNew, "isNewUser", isNew, "captcha", false,
                "forceUpdateProfile", 0, "forcePhoneNumVerified", false, "phoneNum", u.phone,
                "snsList", new JsonArray(), "user", user(u, u), "idolsCount", u.following.size(),
                "verifyInfo", obj("bankCard", "", "idCard", "", "phone", u.phone),
                "signTask", obj("desc", "", "hasSigned", today().equals(u.lastSignDay), "continuousDays", u.signDays),
                "room", r == null ? null : room(r), "uid", u.uid, "nickname", u.nickname, "avatar", u.avatar);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String h5(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- groups

    void bootstrap() {
        server.on("api/timestamp/get.htm", r -> Raw.text("text/plain", String.valueOf(server.now())));
        server.on("api/get-general-config.htm", r -> obj("tingyunConfig", obj("open", new JsonArray())));
        server.on("api/android/supper.htm", r -> {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Boolean> e : s.flags.entrySet()) {
                items.add(obj("fc", Integer.parseInt(e.getKey()), "name", e.getKey(), "description", "",
                        "enabled", e.getValue()));
            }
            return obj("items", items);
        });
        server.on("api/opening/screen/get.htm", r -> obj("duration", s.ad.duration, "imageUrl", s.ad.imageUrl,
                "clickUrl", s.ad.clickUrl, "canSkip", s.ad.canSkip));
        server.on("api/ad/cp-pop.htm", r -> new JsonObject());
    }

    void account() {
        server.on("api/streamco-login.htm", r -> {
            User u = s.userByName(r.get("username"));
            if (u == null) {
                throw new Reply(CODE_NO_USER, "no such user");
            }
            if (!u.password.equalsIgnoreCase(r.get("password"))) {
                u.failedLogins++;
                throw new Reply(CODE_BAD_PASSWORD, "wrong password");
            }
            if (!u.verified) {
                throw new Reply(CODE_NOT_VERIFIED, "phone number not verified");
            }
            u.pushToken = r.get("googleUid");
            JsonObject data = loginData(u, s.login(u), false);
            // After three wrong passwords the next login asks the app for the captcha.
            data.addProperty("captcha", u.failedLogins >= CAPTCHA_AFTER_FAILURES);
            u.failedLogins = 0;
            return data;
        });
        server.on("api/facebook-login.htm", r -> snsLogin(r, r.get("facebookUserId"), true));
        server.on("api/google-login.htm", r -> snsLogin(r, r.get("googleAccountId"), false));
        server.on("api/logout.htm", r -> {
            s.logout(r.get("token"));
            return new JsonObject();
        });
        server.on("api/register/send/sms.htm", r -> {
            String phone = r.get("phoneNum");
            if (phone.startsWith("0")) {
                throw new Reply(CODE_LEADING_ZERO, "leave out the leading 0");
            }
            if (!phone.matches("\\+?[0-9]{5,}")) {
                throw new Reply(400, "bad phone number");
            }
            if (r.num("sendType", 1) == 1 && s.userByName(phone) != null) {
                throw new Reply(CODE_PHONE_TAKEN, "this phone number is already registered");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (s) {
                s.smsCodes.put(phone, code);
            }
            return new JsonObject();
        });
        server.on("api/register/verify-username.htm", r -> {
            checkSms(r.get("username"), r.get("verifyCode"));
            if (s.userByName(r.get("username")) != null) {
                throw new Reply(CODE_PHONE_TAKEN, "already registered");
            }
            return new JsonObject();
        });
        StandInServer.Handler phone = r -> {
            checkSms(r.get("phoneNum"), r.get("verifyCode"));
            User u = r.user != null ? r.user : s.userByName(r.get("phoneNum"));
            if (u == null) {
                throw new Reply(CODE_NO_USER, "no such user");
            }
            u.phone = r.get("phoneNum");
            u.verified = true;
            return obj("phoneNum", u.phone);
        };
        server.on("api/account-security/active.htm", phone);
        server.on("api/account-security/verify-phone.htm", phone);
        server.on("api/register.htm", r -> {
            String username = r.get("username");
            if (username.isEmpty() || r.get("password").isEmpty()) {
                throw new Reply(400, "username and password needed");
            }
            checkSms(username, r.get("verifyCode"));
            if (s.userByName(username) != null) {
                throw new Reply(CODE_PHONE_TAKEN, "already registered");
            }
            User u = s.addUser(username, r.get("password"), r.get("nickname"), fileUrl(r.get("avatar")), r.get("gender"));
            u.pushToken = r.get("googleUid");
            return loginData(u, s.login(u), true);
        });
        server.on("api/nickname/check-nickname.htm", r -> {
            String nick = r.get("nickname");
            boolean taken = false;
            for (User u : s.users.values()) {
                taken |= u.nickname.equalsIgnoreCase(nick) && u != r.user;
            }
            return obj("checkResult", taken ? "1" : "0",
                    "suggestList", taken ? new String[]{nick + random.nextInt(1000)} : new String[0]);
        });
        server.on("api/password/update.htm", r -> {
            User u = r.me();
            if (!u.password.equalsIgnoreCase(r.get("oldPassword"))) {
                throw new Reply(CODE_BAD_PASSWORD, "wrong password");
            }
            String pw = r.get("newPassword");
            u.password = pw.matches("[0-9a-fA-F]{32}") ? pw.toLowerCase() : StandInServer.md5(pw);
            return new JsonObject();
        });
        server.on("api/user-locale/update.htm", r -> {
            r.me().locale = r.get("_locale");
            return new JsonObject();
        });
        server.on("api/user/geographic-info.htm", r -> {
            User u = r.me();
            u.latitude = Double.parseDouble(r.params.getOrDefault("latitude", "0"));
            u.longitude = Double.parseDouble(r.params.getOrDefault("longitude", "0"));
            return obj("country", r.get("country"), "latitude", u.latitude, "longitude", u.longitude);
        });
        StandInServer.Handler pushToken = r -> {
            if (r.user != null) {
                r.user.pushToken = r.params.containsKey("regId") ? r.get("regId") : r.get("googleUid");
            }
            return new JsonObject();
        };
        server.on("api/push/google/refresh-uid.htm", pushToken);
        server.on("api/push/register/log.htm", pushToken);
    }

    private Object snsLogin(Req r, String snsId, boolean facebook) throws Reply {
        if (snsId.isEmpty()) {
            throw new Reply(400, "account id needed");
        }
        User u = null;
        synchronized (s) {
            for (User x : s.users.values()) {
                if (snsId.equals(facebook ? x.facebookId : x.googleId)) {
                    u = x;
                }
            }
        }
        boolean isNew = u == null;
        if (isNew) {
            u = s.addUser((facebook ? "fb_" : "g_") + snsId, null, null, null, null);
            if (facebook) {
                u.facebookId = snsId;
            } else {
                u.googleId = snsId;
            }
        }
        u.pushToken = r.get("googleUid");
        return loginData(u, s.login(u), isNew);
    }

    private void checkSms(String phone, String code) throws Reply {
        String sent;
        synchronized (s) {
            sent = s.smsCodes.get(phone);
        }
        if (sent == null || !sent.equals(code)) {
            throw new Reply(CODE_BAD_CODE, "wrong verification code");
        }
    }

    void profile() {
        server.on("api/profile/detail.htm", r -> {
            User u = r.params.containsKey("uid") && !r.get("uid").isEmpty() ? userParam(r, "uid") : r.me();
            // Read flat (UserParser.parseUserInfo) and as a login payload (parseLogin: data.user).
            JsonObject o = loginData(u, u == r.user ? r.get("token") : null, false);
            for (Map.Entry<String, com.google.gson.JsonElement> e : user(u, r.user).entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return o;
        });
        server.on("api/profile/get-cost.htm", r -> obj("nicknameCost", r.me().nickname.startsWith("user") ? 0 : NICKNAME_COST));
        server.on("api/profile/update-nickname.htm", r -> {
            User u = r.me();
            String nick = r.get("nickname").trim();
            if (nick.isEmpty()) {
                throw new Reply(400, "nickname needed");
            }
            int cost = u.nickname.startsWith("user") ? 0 : NICKNAME_COST;
            if (u.coins < cost) {
                throw new Reply(CODE_NO_COINS, "not enough coins");
            }
            u.coins -= cost;
            u.nickname = nick;
            return user(u, u);
        });
        server.on("api/profile/update-avatar.htm", r -> {
            User u = r.me();
            u.avatar = fileUrl(r.get("avatar"));
            return user(u, u);
        });
        server.on("api/profile/update-gender.htm", r -> {
            User u = r.me();
            u.gender = r.get("gender");
            return user(u, u);
        });
        server.on("api/profile/update-signature.htm", r -> {
            User u = r.me();
            u.signature = r.get("signature");
            return user(u, u);
        });
        server.on("api/user-avatar/add.htm", r -> {
            Store.Avatar a = new Store.Avatar();
            a.id = s.newId();
            a.url = fileUrl(r.get("url"));
            r.me().avatars.add(a);
            return avatars(r.me());
        });
        server.on("api/user-avatar/update.htm", r -> {
            for (Store.Avatar a : r.me().avatars) {
                if (String.valueOf(a.id).equals(r.get("id"))) {
                    a.url = fileUrl(r.get("url"));
                }
            }
            return avatars(r.me());
        });
        server.on("api/user-avatar/delete.htm", r -> {
            r.me().avatars.removeIf(a -> String.valueOf(a.id).equals(r.get("id")));
            return avatars(r.me());
        });
        server.on("api/user/tags/list.htm", r -> tags(r.me()));
        server.on("api/user/tags/add.htm", r -> {
            User u = r.me();
            u.tags.clear();
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(r.get("tagNames")).getAsJsonArray()) {
                u.tags.add(e.getAsJsonObject().get("tagName").getAsString());
            }
            return tags(u);
        });
        server.on("api/user-card/get.htm", r -> {
            User u = userParam(r, "uid");
            Room room = s.room(r.num("roomId", -1));
            String level = room == null ? "0" : room.uid == (r.user == null ? -1 : r.user.uid) ? "2"
                    : r.user != null && room.managers.contains(r.user.uid) ? "1" : "0";
            JsonObject card = user(u, r.user);
            card.getAsJsonObject("meta").addProperty("isBanned", room != null && room.banned.contains(u.uid));
            card.getAsJsonObject("meta").addProperty("managerLevel", room != null && room.managers.contains(u.uid) ? "1" : "0");
            return obj("managerLevel", level, "userCardInfo", card);
        });
        server.on("api/user/rank/get.htm", r -> rank(r.me()));
    }

    JsonObject rank(User u) {
        return obj("updatedTime", stamp(), "point", String.valueOf(u.coins),
                "rank", obj("point", String.valueOf(u.coins)), "pocket", pockets(u));
    }

    /** The pocket items a user holds, as RoomParser.parsePockets reads them. */
    JsonArray pockets(User u) {
        JsonArray a = new JsonArray();
        for (Store.Pocket p : u == null ? new ArrayList<Store.Pocket>() : u.pockets) {
            if (p.count > 0) {
                a.add(obj("type", p.type, "primaryKey", p.primaryKey, "primaryName", p.primaryName,
                        "primaryIcon", p.primaryIcon, "primaryBackground", "", "count", p.count));
            }
        }
        return a;
    }

    private long lastStamp;

    /** A rising time stamp for "updatedTime" (the app drops replies not newer than the last). */
    synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    JsonArray avatars(User u) {
        JsonArray a = new JsonArray();
        for (Store.Avatar x : u.avatars) {
            a.add(obj("uid", u.uid, "id", String.valueOf(x.id), "avatar", x.url));
        }
        return a;
    }

    JsonArray tags(User u) {
        JsonArray a = new JsonArray();
        for (String t : u.tags) {
            a.add(obj("tagName", t, "selected", true));
        }
        return a;
    }

    /** An upload key or a URL; a key becomes the address this server serves it at. */
    String fileUrl(String keyOrUrl) {
        if (keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://") || keyOrUrl.isEmpty()) {
            return keyOrUrl;
        }
        return s.base + "oss/" + keyOrUrl;
    }

    void lists() {
        server.on("api/index.htm", r -> {
            List<JsonObject> panels = new ArrayList<>();
            JsonArray live = new JsonArray();
            for (Room room : s.liveRooms()) {
                live.add(roomItem(room, r.user));
            }
            if (live.size() > 0) {
                panels.add(obj("name", "Live", "icon", "", "navItemList", live,
                        "moreNav", obj("type", "2", "name", "Live", "targetKey", "live")));
            }
            JsonArray games = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                if (c.hot) {
                    games.add(gameItem(c));
                }
            }
            if (games.size() > 0) {
                panels.add(obj("name", "Games", "icon", "", "navItemList", games,
                        "moreNav", obj("type", "2", "name", "Games", "targetKey", "category")));
            }
            JsonArray vids = new JsonArray();
            for (Timeline t : videos(0)) {
                JsonObject v = videoItem(t);
                v.addProperty("style", "1"); // the home list shows style-1 panels as rows of cards
                vids.add(v);
            }
            if (vids.size() > 0) {
                panels.add(obj("name", "Videos", "icon", "", "navItemList", vids,
                        "moreNav", obj("type", "2", "name", "Videos", "targetKey", "video")));
            }
            // banners on top, then the notice line
            if (!s.notices.isEmpty()) {
                panels.add(0, obj("name", "", "navItemList", s.notices));
            }
            if (!s.banners.isEmpty()) {
                panels.add(0, obj("name", "", "navItemList", s.banners));
            }
            // The home list is reloaded whole: the breakpoint the app sends back is only a tag.
            return obj("breakpoint", String.valueOf(panels.size()), "panels", panels);
        });
        StandInServer.Handler nav = r -> navList(r, r.get("targetKey"));
        server.on("api/nav-list.htm", nav);
        server.on("api/gamezone/remix-index.htm", r -> {
            JsonObject o = navList(r, r.get("gameId"));
            o.add("gameZone", obj("gameId", r.get("gameId"), "name", gameName(r.get("gameId")), "icon", "", "poster", "",
                    "detailUrl", s.base + "h5/gamezone.htm?gameId=" + r.get("gameId")));
            o.add("banner", obj("navItemList", new JsonArray()));
            return o;
        });
        server.on("api/live-filter/index.htm", r -> {
            JsonArray items = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                items.add(obj("name", c.name, "targetKey", String.valueOf(c.id), "cornerImage", c.icon));
            }
            return obj("panels", new JsonObject[]{obj("name", "Games", "items", items)});
        });
        server.on("api/discovery.htm", r -> {
            JsonArray poster = new JsonArray();
            for (Room room : s.liveRooms()) {
                poster.add(roomItem(room, r.user));
            }
            return obj("poster", poster);
        });
        server.on("api/so.htm", r -> {
            String kw = r.get("keyword").toLowerCase();
            JsonArray rooms = soRooms(kw, r.user);
            JsonArray users = new JsonArray();
            for (User u : new ArrayList<>(s.users.values())) {
                if (u.nickname.toLowerCase().contains(kw)) {
                    users.add(obj("type", "5", "name", u.nickname, "cover", u.avatar, "targetKey", String.valueOf(u.uid),
                            "meta", obj("uid", String.valueOf(u.uid), "avatar", u.avatar, "gender", u.gender,
                                    "signature", u.signature, "isSubscribed", r.user != null && r.user.following.contains(u.uid))));
                }
            }
            JsonArray vids = soVideos(kw);
            // Panel types the result screen groups by: 2 live rooms, 7 videos, 5 users; each header
            // (moreNav) carries the panel's count of matches, and the rooms' and videos' headers the
            // tab their More page shows (a nav-list key with the keyword, see navList).
            JsonArray panels = new JsonArray();
            if (rooms.size() > 0) {
                panels.add(obj("name", "Live", "type", "2", "navItemList", rooms, "moreNav", obj("meta", obj("totalCount", String.valueOf(rooms.size()),
                        "subNavList", new JsonObject[]{obj("name", "Live", "targetKey", "so-live:" + kw)}))));
            }
            if (vids.size() > 0) {
                panels.add(obj("name", "Videos", "type", "7", "navItemList", vids, "moreNav", obj("meta", obj("totalCount", String.valueOf(vids.size()),
                        "subNavList", new JsonObject[]{obj("name", "Videos", "targetKey", "so-video:" + kw)}))));
            }
            if (users.size() > 0) {
                panels.add(obj("name", "Users", "type", "5", "navItemList", users, "moreNav", obj("meta", obj("totalCount", String.valueOf(users.size())))));
            }
            JsonArray all = new JsonArray();
            all.addAll(rooms);
            all.addAll(users);
            return obj("breakpoint", String.valueOf(all.size()), "count", String.valueOf(all.size()), "panels", panels,
                    "items", all, "navList", obj("navItemList", all));
        });
        server.on("api/so/hot-words.htm", r -> {
            JsonArray words = new JsonArray();
            int i = 0;
            for (String w : s.hotWords) {
                words.add(obj("id", String.valueOf(++i), "content", w, "order", i, "state", 0, "tag", 0));
            }
            JsonArray games = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                games.add(obj("localeGameId", String.valueOf(c.id), "localeGameName", c.name, "icon", c.icon, "tag", 0));
            }
            return obj("hotWords", words, "hotGames", games);
        });
        server.on("api/so/smart-guess.htm", r -> {
            String kw = r.get("keyword").toLowerCase();
            java.util.Set<String> words = new java.util.LinkedHashSet<>();
            for (User u : new ArrayList<>(s.users.values())) {
                if (!kw.isEmpty() && u.nickname.toLowerCase().startsWith(kw)) {
                    words.add(u.nickname);
                }
            }
            for (String w : s.hotWords) {
                if (!kw.isEmpty() && w.toLowerCase().startsWith(kw)) {
                    words.add(w);
                }
            }
            return obj("keywords", new ArrayList<>(words));
        });
    }

    /** Search matches (keyword in lower case): rooms by name or owner's nickname, videos by title or text. */
    JsonArray soRooms(String kw, User viewer) {
        JsonArray rooms = new JsonArray();
        for (Room room : new ArrayList<>(s.rooms.values())) {
            User owner = s.user(room.uid);
            if (room.name.toLowerCase().contains(kw) || (owner != null && owner.nickname.toLowerCase().contains(kw))) {
                rooms.add(roomItem(room, viewer));
            }
        }
        return rooms;
    }

    JsonArray soVideos(String kw) {
        JsonArray vids = new JsonArray();
        for (Timeline t : videos(0)) {
            if ((t.title + " " + t.content).toLowerCase().contains(kw)) {
                vids.add(videoItem(t));
            }
        }
        return vids;
    }

    String gameName(String id) {
        Store.Category c = s.categories.get(parse(id));
        return c == null ? "" : c.name;
    }

    static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A game as a list item (type 4, targetKey = its id; style 2 = a tile of the home's game strip;
     * meta.liveCount = its live rooms).
     */
    JsonObject gameItem(Store.Category c) {
        int live = 0;
        for (Room room : s.liveRooms()) {
            live += room.gameId.equals(String.valueOf(c.id)) ? 1 : 0;
        }
        return obj("type", "4", "name", c.name, "style", "2", "cover", c.icon, "targetKey", String.valueOf(c.id),
                "meta", obj("gameId", String.valueOf(c.id), "icon", c.icon, "gameName", c.name, "liveCount", live));
    }

    /** A list page for a list key: "live", "video", "category" (the games), a game id, else every live room. */
    JsonObject navList(Req r, String key) {
        List<JsonObject> items = new ArrayList<>();
        if ("category".equals(key)) {
            for (Store.Category c : s.categories.values()) {
                items.add(gameItem(c));
            }
        } else if ("video".equals(key)) {
            for (Timeline t : videos(0)) {
                items.add(videoItem(t));
            }
        } else if (key.startsWith("so-live:") || key.startsWith("so-video:")) {
            // a search panel's More page: that panel's matches for the keyword after the colon
            String kw = key.substring(key.indexOf(':') + 1);
            for (com.google.gson.JsonElement e : key.startsWith("so-live:") ? soRooms(kw, r.user) : soVideos(kw)) {
                items.add(e.getAsJsonObject());
            }
            // the rooms' page then shows the keyword's videos, each in a video bar (style 5)
            if (key.startsWith("so-live:")) {
                for (com.google.gson.JsonElement e : soVideos(kw)) {
                    e.getAsJsonObject().addProperty("style", "5");
                    items.add(e.getAsJsonObject());
                }
            }
        } else {
            for (Room room : s.liveRooms()) {
                if ("live".equals(key) || key.isEmpty() || room.gameId.equals(key) || !s.categories.containsKey(parse(key))) {
                    items.add(roomItem(room, r.user));
                }
            }
        }
        JsonObject p = page(items, r, 20, x -> x);
        p.addProperty("name", "live".equals(key) ? "Live" : "video".equals(key) ? "Videos" : "category".equals(key) ? "Games" : gameName(key));
        p.addProperty("subTitle", "");
        p.add("navList", obj("navItemList", p.get("items")));
        p.add("panels", StandInServer.json(new JsonObject[]{obj("name", key, "navItemList", p.get("items"))}));
        return p;
    }

    void room() {
        server.on("api/room/get.htm", r -> {
            Room room = r.num("_fr", 0) == 1 ? s.roomOf(userParam(r, "uid")) : roomParam(r);
            if (room == null) {
                throw new Reply(404, "no such room");
            }
            User owner = s.user(room.uid);
            JsonArray gifts = new JsonArray();
            for (Store.Gift g : s.gifts) {
                gifts.add(obj("id", g.id, "point", g.point, "icon", g.icon, "name", g.name, "desc", g.desc, "background", ""));
            }
            JsonArray imgs = new JsonArray();
            for (Timeline t : s.timelinesOf(room.uid)) {
                for (String img : t.images) {
                    imgs.add(obj("thumbnail", img, "bigThumbnail", img));
                }
            }
            JsonArray tags = new JsonArray();
            for (String t : owner == null ? new ArrayList<String>() : owner.tags) {
                tags.add(obj("tagName", t));
            }
            return obj("room", room(room), "user", owner == null ? null : simpleUser(owner),
                    "avatarList", owner == null ? null : avatars(owner), "tagList", tags,
                    "isOnline", room.live, "isSubscribed", r.user != null && r.user.following.contains(room.uid),
                    "fansCount", String.valueOf(s.fansOf(room.uid).size()),
                    "idolsCount", owner == null ? 0 : owner.following.size(), "roomManagerCount", room.managers.size(),
                    "videoCount", videos(room.uid).size(), "bangCount", 0, "giftPointCount", room.giftPoints,
                    "timelineCount", s.timelinesOf(room.uid).size(), "timelineImgList", imgs,
                    "systemAnnouncement", "", "giftList", gifts, "pocket", pockets(r.user),
                    "shareInfo", obj("thumbnail", room.screenshot, "title", room.name,
                            "url", s.base + "h5/room.htm?id=" + room.id, "content", room.desc, "source", new int[]{1, 2, 3}));
        });
        server.on("api/room/get-recommend.htm", r -> {
            JsonArray items = new JsonArray();
            for (Room room : s.liveRooms()) {
                if (room.id != r.num("roomId", -1)) {
                    items.add(roomItem(room, r.user));
                }
            }
            return obj("items", items, "breakpoint", String.valueOf(items.size()));
        });
        server.on("api/room/heartbeat.htm", r -> new JsonObject());
        server.on("api/room-expand/get.htm", r -> {
            Room room = roomParam(r);
            // Gift senders of the room, most points first (DynamicsParser.parseRewardInfo).
            Map<Long, Long> senders = new java.util.HashMap<>();
            for (Store.Chat c : room.chat) {
                if (c.type == 3 && c.meta != null) {
                    senders.merge(c.uid, c.meta.getAsJsonObject("gift").get("point").getAsLong(), Long::sum);
                }
            }
            List<Map.Entry<Long, Long>> top = new ArrayList<>(senders.entrySet());
            top.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            JsonArray board = new JsonArray();
            for (Map.Entry<Long, Long> e : top) {
                User u = s.user(e.getKey());
                board.add(obj("user", u == null ? null : simpleUser(u), "rewardPoint", e.getValue(), "rewardCount", 1));
            }
            return obj("roomId", room.id, "onlineCount", room.onlineCount, "giftPointCount", room.giftPoints,
                    "rewardBillboard", board, "rewardUserList", board,
                    "upInfo", obj("upCount", String.valueOf(s.fansOf(room.uid).size()), "upUserList", new JsonArray()));
        });
        server.on("api/room-privilege/get.htm", r -> {
            Room room = roomParam(r);
            User me = r.user;
            return obj("isCreator", me != null && me.uid == room.uid, "isManager", me != null && room.managers.contains(me.uid),
                    "isBanned", me != null && room.banned.contains(me.uid));
        });
        // ChatMsgManager reads the count as data itself
        server.on("api/room/get-online-count.htm", r -> roomParam(r).onlineCount);
        server.on("api/live-room/get-play-url.htm", r -> {
            Room room = roomParam(r);
            if (!room.live) {
                throw new Reply(404, "the room is not live");
            }
            room.onlineCount++;
            String u = room.playUrl;
            // Two lines (the second a backup copy of the stream), each with a standard and a high
            // definition address (LiveApiParser.parsePlayUrl reads "items").
            JsonObject[] lines = new JsonObject[2];
            for (int i = 0; i < lines.length; i++) {
                String sep = u.contains("?") ? "&" : "?";
                String base = u + sep + "line=" + (i + 1);
                lines[i] = obj("name", "line " + (i + 1), "type", i == 0 ? "2" : "1", "url", base, "playUrl", base,
                        "sdUrl", base + "&q=sd", "hdUrl", base + "&q=hd", "rtmpUrl", base,
                        "flvUrl", base, "hlsUrl", base, "protocol", u.startsWith("rtmp") ? "rtmp" : "http", "format",
                        u.endsWith(".m3u8") ? "hls" : u.startsWith("rtmp") ? "rtmp" : "flv",
                        "streamName", "room" + room.id, "roomId", String.valueOf(room.id), "sourceId", String.valueOf(i + 1));
            }
            JsonObject o = lines[0].deepCopy();
            o.add("items", StandInServer.json(lines));
            return o;
        });
        server.on("api/video/get-play-info.htm", r -> {
            Timeline t = timelineParam(r, "id");
            t.playCount++;
            JsonObject o = obj("id", String.valueOf(t.id), "videoId", String.valueOf(t.id), "url", t.videoUrl, "playUrl", t.videoUrl,
                    "sdUrl", t.videoUrl, "hdUrl", t.videoUrl, "cover", t.cover, "duration", 60, "name", t.title);
            o.add("items", StandInServer.json(new JsonObject[]{o.deepCopy()}));
            return o;
        });
        server.on("chat/send.htm", r -> {
            User me = r.me();
            Room room = roomParam(r);
            if (room.banned.contains(me.uid)) {
                throw new Reply(403, "you are not allowed to chat here");
            }
            String content = r.get("content").trim();
            if (content.isEmpty()) {
                throw new Reply(412, "empty message");
            }
            for (int i = room.chat.size() - 1; i >= 0 && i >= room.chat.size() - 20; i--) {
                Store.Chat c = room.chat.get(i);
                if (c.uid == me.uid && c.type == 1 && System.currentTimeMillis() - c.time < CHAT_INTERVAL_MS) {
                    throw new Reply(402, "too fast");
                }
            }
            chat(room, me, content, 1, null);
            return new JsonObject();
        });
        server.on("chat/get.htm", r -> {
            Room room = roomParam(r);
            long after = r.num("breakpoint", -1);
            JsonArray items = new JsonArray();
            long last = after;
            synchronized (s) {
                List<Store.Chat> chat = room.chat;
                int from = after < 0 ? Math.max(0, chat.size() - 20) : 0;
                for (int i = from; i < chat.size(); i++) {
                    Store.Chat c = chat.get(i);
                    if (c.id > after) {
                        items.add(chatItem(room, c));
                        last = Math.max(last, c.id);
                    }
                }
            }
            return obj("breakpoint", String.valueOf(Math.max(last, 0)), "items", items, "onlineCount", room.onlineCount);
        });
        server.on("api/report/add.htm", r -> report(r, "room"));
        server.on("api/report/timeline/add.htm", r -> report(r, "timeline"));
        server.on("api/chat/privilege/ban.htm", r -> {
            Room room = managedRoom(r);
            room.banned.add(userParam(r, "uid").uid);
            return new JsonObject();
        });
        server.on("api/chat/privilege/free.htm", r -> {
            Room room = managedRoom(r);
            room.banned.remove(userByKeyword(r.get("keyword")).uid);
            return new JsonObject();
        });
        server.on("api/room/blacklist/get-list.htm", r -> {
            Room room = managedRoom(r);
            List<User> list = new ArrayList<>();
            for (Long uid : room.banned) {
                User u = s.user(uid);
                if (u != null && (r.get("keyword").isEmpty() || u.nickname.contains(r.get("keyword")))) {
                    list.add(u);
                }
            }
            return page(list, r, 20, u -> {
                JsonObject o = user(u, r.user);
                o.getAsJsonObject("meta").addProperty("silentTypeName", "chat");
                return o;
            });
        });
        server.on("api/rec/room/manager/add.htm", r -> {
            Room room = ownRoom(r);
            if (room.managers.size() >= 10) {
                throw new Reply(403, "too many managers");
            }
            room.managers.add(userByKeyword(r.get("keyword")).uid);
            return managers(room, r.user);
        });
        server.on("api/rec/room/manager/list.htm", r -> {
            Room room = r.params.containsKey("roomId") ? roomParam(r) : ownRoom(r);
            return managers(room, r.user);
        });
        server.on("api/rec/room/manager/delete.htm", r -> {
            Room room = ownRoom(r);
            room.managers.remove(r.num("uid", -1));
            return managers(room, r.user);
        });
        server.on("api/online-task/verify.htm", r -> obj("needCaptcha", false, "done", false));
        server.on("api/online-task/done-with-captcha.htm", r -> {
            User me = r.me();
            me.coins += 10;
            return rank(me);
        });
        server.on("api/live-invite/get-game-info.htm", r -> {
            Room room = s.roomOf(userParam(r, "uid"));
            return obj("gameName", gameName(r.get("localeGameId")), "icon", "", "isLive", room != null && room.live);
        });
        server.on("api/live-invite/send-message.htm", r -> {
            Room room = roomParam(r);
            chat(room, r.me(), r.get("invitationTitle"), 10005, obj("invitationTitle", r.get("invitationTitle"),
                    "invitationUrl", r.get("invitationUrl"), "invitationDesc", r.get("invitationDesc")));
            return new JsonObject();
        });
        server.on("api/share/list.htm", r -> {
            String url = s.base + "h5/share.htm?type=" + r.get("type") + "&targetKey=" + r.get("targetKey");
            JsonArray list = new JsonArray();
            for (int src : s.shareSources) {
                list.add(obj("sourceId", src, "shareUrl", url + "&source=" + src, "title", "", "content", "", "thumbnail", ""));
            }
            return obj("shareList", list);
        });
        server.on("api/share/feedback.htm", r -> event(r, "share"));
        server.on("api/play/feedback/active.htm", r -> event(r, "active"));
    }

    JsonObject chatItem(Room room, Store.Chat c) {
        User u = s.user(c.uid);
        return obj("id", c.id, "roomId", room.id, "content", c.content, "type", c.type, "createdTime", c.time,
                "user", u == null ? obj("uid", 0, "nickname", "", "avatar", "", "gender", "male")
                        : obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender),
                "metaInfo", c.meta == null ? new JsonObject() : c.meta);
    }

    void chat(Room room, User from, String content, int type, JsonObject meta) {
        synchronized (s) {
            Store.Chat c = new Store.Chat();
            c.id = s.newId();
            c.uid = from.uid;
            c.content = content;
            c.type = type;
            c.time = System.currentTimeMillis();
            c.meta = meta;
            room.chat.add(c);
        }
    }

    Object report(Req r, String kind) {
        Map<String, String> m = new TreeMap<>(r.params);
        m.put("kind", kind);
        m.put("reporter", r.user == null ? "" : String.valueOf(r.user.uid));
        m.remove("token");
        User owner = s.user(parse(m.get("reportedUid"))) == null ? ownerOfRoom(parse(m.get("reportedUid"))) : null;
        if (owner != null) {
            // the user space sends its room's id where it means the owner (RoomInfo.roomDesc)
            m.put("reportedUid", String.valueOf(owner.uid));
        }
        synchronized (s) {
            s.reports.add(m);
        }
        return new JsonObject();
    }

    Object event(Req r, String kind) {
        Map<String, String> m = new TreeMap<>(r.params);
        m.put("kind", kind);
        m.remove("token");
        synchronized (s) {
            s.events.add(m);
        }
        return new JsonObject();
    }

    User userByKeyword(String keyword) throws Reply {
        User u = s.user(parse(keyword));
        if (u == null) {
            for (User x : new ArrayList<>(s.users.values())) {
                if (x.nickname.equals(keyword) || x.username.equals(keyword)) {
                    u = x;
                }
            }
        }
        if (u == null) {
            throw new Reply(404, "no such user");
        }
        return u;
    }

    Room ownRoom(Req r) throws Reply {
        Room room = s.roomOf(r.me());
        if (room == null) {
            throw new Reply(403, "no room");
        }
        return room;
    }

    Room managedRoom(Req r) throws Reply {
        User me = r.me();
        Room room = roomParam(r);
        if (room.uid != me.uid && !room.managers.contains(me.uid)) {
            throw new Reply(403, "not a manager of this room");
        }
        return room;
    }

    JsonObject managers(Room room, User viewer) {
        JsonArray list = new JsonArray();
        for (Long uid : room.managers) {
            User u = s.user(uid);
            if (u != null) {
                list.add(user(u, viewer));
            }
        }
        return obj("isCreator", viewer != null && viewer.uid == room.uid, "managerList", list, "items", list,
                "count", list.size());
    }

    void follow() {
        server.on("api/subscriber/subscribe.htm", r -> {
            User me = r.me();
            User target = followTarget(r, r.get("uid"), r.get("roomId"));
            if (target.uid == me.uid) {
                throw new Reply(400, "cannot follow yourself");
            }
            me.following.add(target.uid);
            return obj("isSubscribed", true, "fansCount", s.fansOf(target.uid).size());
        });
        server.on("api/subscriber/unsubscribe.htm", r -> {
            User me = r.me();
            User target = followTarget(r, r.get("uid"), r.get("roomId"));
            me.following.remove(target.uid);
            return obj("isSubscribed", false, "fansCount", s.fansOf(target.uid).size());
        });
        server.on("api/subscriber/multi-subscribe.htm", r -> {
            User me = r.me();
            for (String id : (r.get("uids") + "," + r.get("roomIds")).split(",")) {
                if (!id.trim().isEmpty()) {
                    User target = r.get("uids").contains(id) ? s.user(parse(id.trim())) : null;
                    if (target == null) {
                        // the recommendation dialog sends its rooms' ids as uids (RoomInfo.roomDesc)
                        target = ownerOfRoom(parse(id.trim()));
                    }
                    if (target != null && target.uid != me.uid) {
                        me.following.add(target.uid);
                    }
                }
            }
            return obj("count", me.following.size());
        });
        server.on("api/subscriber/fan-list.htm", r -> page(s.fansOf(listOwner(r).uid), r, 20, u -> user(u, r.user)));
        server.on("api/subscriber/remix-list.htm", r -> page(following(listOwner(r)), r, 20, u -> {
            // the follow tab reads each followed user through its room (FriendItemBean)
            JsonObject o = user(u, r.user);
            o.add("room", roomOrCreator(u));
            return o;
        }));
        server.on("api/subscriber/live-list.htm", r -> {
            List<Room> live = new ArrayList<>();
            for (User u : following(r.me())) {
                Room room = s.roomOf(u);
                if (room != null && room.live) {
                    live.add(room);
                }
            }
            return page(live, r, 20, room -> roomItem(room, r.user));
        });
        StandInServer.Handler recommend = r -> {
            String games = "," + r.get("gameIds") + r.get("categoryIds") + ",";
            List<Room> rooms = recommendRooms(r.user);
            if (games.length() > 2) {
                rooms.removeIf(room -> !games.contains("," + room.gameId + ",") && !games.contains("," + room.gameName + ","));
            }
            return page(rooms, r, 8, room -> roomItem(room, r.user));
        };
        server.on("api/subscriber/recommend.htm", recommend);
        server.on("api/subscriber/recommend-initial.htm", recommend);
        server.on("api/interest/get-recommend.htm", r -> {
            JsonArray items = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                items.add(obj("id", String.valueOf(c.id), "name", c.name, "icon", c.icon));
            }
            return items;
        });
        server.on("api/subscriber/promotion-user.htm", r -> {
            User u = s.user(r.num("uid", -1));
            if (u == null) {
                return new JsonObject();
            }
            Room room = s.roomOf(u);
            return obj("uid", String.valueOf(u.uid), "avatar", u.avatar, "gender", u.gender, "nickName", u.nickname,
                    "isOnline", room != null && room.live, "poster", room == null ? "" : room.screenshot,
                    "roomId", room == null ? "" : String.valueOf(room.id));
        });
        server.on("api/subscriber/push/remix-list.htm", r -> obj(
                "pushConfig", obj("startTime", r.me().pushStart, "endTime", r.user.pushEnd, "status", r.user.pushStatus),
                "subscriberPushInfo", page(following(r.me()), r, 20, u -> obj("id", u.uid,
                        "subscriberCount", s.fansOf(u.uid).size(), "creator", simpleUser(u),
                        "pushFlag", !r.user.pushConfigs.matches(".*\"" + u.uid + "\":(0|false)\\b.*")))));
        server.on("api/subscriber/push/save.htm", r -> {
            User me = r.me();
            me.pushConfigs = r.get("configs");
            me.pushStart = r.get("startTime");
            me.pushEnd = r.get("endTime");
            me.pushStatus = (int) r.num("status", 1);
            return new JsonObject();
        });
        server.on("api/facebook/friends.htm", r -> {
            // the friends screen reads "roomList", each friend through its room (FbfriendBean)
            JsonArray friends = new JsonArray();
            for (User u : new ArrayList<>(s.users.values())) {
                if (u.facebookId != null && r.user != null && u != r.user) {
                    friends.add(roomOrCreator(u));
                }
            }
            return obj("roomList", friends);
        });
    }

    JsonObject roomOrCreator(User u) {
        Room rm = s.roomOf(u);
        return rm != null ? room(rm) : obj("creator", simpleUser(u), "lastLiveTimeDesc", "");
    }

    User listOwner(Req r) throws Reply {
        return r.get("uid").isEmpty() ? r.me() : userParam(r, "uid");
    }

    List<User> following(User u) {
        List<User> list = new ArrayList<>();
        for (Long uid : new ArrayList<>(u.following)) {
            User f = s.user(uid);
            if (f != null) {
                list.add(f);
            }
        }
        return list;
    }

    List<Room> recommendRooms(User me) {
        List<Room> list = new ArrayList<>();
        for (Room room : new ArrayList<>(s.rooms.values())) {
            if (me == null || (room.uid != me.uid && !me.following.contains(room.uid))) {
                list.add(room);
            }
        }
        list.sort((a, b) -> Boolean.compare(b.live, a.live));
        return list;
    }

    User ownerOfRoom(long roomId) {
        Room room = s.room(roomId);
        return room == null ? null : s.user(room.uid);
    }

    User followTarget(Req r, String uid, String roomId) throws Reply {
        User target = s.user(parse(uid));
        if (target == null) {
            target = ownerOfRoom(parse(roomId));
        }
        if (target == null) {
            target = ownerOfRoom(parse(uid));
        }
        if (target == null) {
            throw new Reply(404, "no such user");
        }
        return target;
    }

    void points() {
        server.on("api/point-consume/reward.htm", r -> {
            User me = r.me();
            Room room = roomParam(r);
            Store.Gift gift = gift((int) r.num("giftId", -1));
            pay(me, gift.point);
            room.giftPoints += gift.point;
            chat(room, me, gift.name, 3, obj("gift", obj("id", gift.id, "name", gift.name, "icon", gift.icon, "point", gift.point)));
            return rank(me);
        });
        server.on("api/gamezone/gamevideo/reward.htm", r -> {
            User me = r.me();
            Timeline t = timelineParam(r, "videoId");
            long amount = Math.max(1, r.num("amount", 1));
            Store.Gift gift = gift((int) r.num("giftId", -1));
            pay(me, gift.point * amount);
            t.rewards.merge(me.uid, gift.point * amount, Long::sum);
            return rank(me);
        });
        server.on("api/pocket/consume.htm", r -> {
            User me = r.me();
            Room room = s.room(r.num("targetKey", -1));
            if (room == null) {
                throw new Reply(404, "no such room");
            }
            for (Store.Pocket p : me.pockets) {
                if (p.count > 0 && p.type.equals(r.get("type")) && p.primaryKey.equals(r.get("primaryKey"))) {
                    p.count--;
                    chat(room, me, p.primaryName, 4, obj("pocket", obj("primaryKey", p.primaryKey, "primaryName", p.primaryName)));
                    return rank(me);
                }
            }
            throw new Reply(412, "no such item");
        });
        server.on("api/gamezone/gamevideo/get.htm", r -> {
            Timeline t = timelineParam(r, "videoId");
            User owner = s.user(t.uid);
            Store.Gift g = s.gifts.isEmpty() ? null : s.gifts.get(0);
            Store.Category cat = s.categories.get(t.categoryId);
            return obj("isSubscribe", r.user != null && r.user.following.contains(t.uid),
                    "hasUp", r.user != null && t.likes.contains(r.user.uid),
                    "fansNum", String.valueOf(s.fansOf(t.uid).size()), "roomId", owner == null ? "" : String.valueOf(owner.roomId),
                    "shareInfo", obj("thumbnail", t.cover, "title", t.title, "url", s.base + "h5/video.htm?id=" + t.id, "content", t.content),
                    "gift", g == null ? null : obj("id", g.id, "name", g.name, "desc", g.desc, "icon", g.icon, "point", g.point),
                    "video", obj("upCount", String.valueOf(t.likes.size()), "createdTime", t.createdTime,
                            "giftCount", String.valueOf(t.rewards.values().stream().mapToLong(Long::longValue).sum()),
                            "videoId", String.valueOf(t.id), "desc", t.content, "name", t.title,
                            "playCount", String.valueOf(t.playCount), "commentCount", String.valueOf(s.commentsOf(t.id).size()),
                            "screenshot", t.cover, "gameId", String.valueOf(t.categoryId), "lable", new JsonArray(),
                            "category", cat == null ? null : obj("id", String.valueOf(cat.id), "name", cat.name, "icon", cat.icon),
                            "lineId", String.valueOf(t.id), "creator", owner == null ? null : user(owner, r.user)),
                    "creator", owner == null ? null : user(owner, r.user));
        });
        server.on("api/sign.htm", r -> {
            User me = r.me();
            String day = today();
            if (day.equals(me.lastSignDay)) {
                throw new Reply(1003, "already signed today");
            }
            String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
            me.signDays = yesterday.equals(me.lastSignDay) ? me.signDays + 1 : 1;
            me.lastSignDay = day;
            // the beans SignDialog shows on the tile of that day (days 3 and 7 show none)
            me.coins += new int[]{5, 10, 0, 20, 20, 20, 0}[Math.min(me.signDays, 7) - 1];
            return obj("continuousDays", me.signDays, "hasSigned", true, "point", String.valueOf(me.coins));
        });
        StandInServer.Handler novice = r -> {
            User me = r.me();
            return obj("hasSigned", today().equals(me.lastSignDay), "continuousDays", me.signDays, "isNovice",
                    System.currentTimeMillis() - me.createdTime < 7 * 86400000L, "noviceStartTime", me.createdTime,
                    "noviceEndTime", me.createdTime + 7 * 86400000L);
        };
        server.on("h5/quest/novice-sign.htm", novice);
        server.on("h5/quest/daily-reward.htm", r -> {
            User me = r.me();
            me.coins += 5;
            return rank(me);
        });
    }

    Store.Gift gift(int id) throws Reply {
        for (Store.Gift g : s.gifts) {
            if (g.id == id) {
                return g;
            }
        }
        throw new Reply(404, "no such gift");
    }

    void pay(User me, long points) throws Reply {
        synchronized (s) {
            if (me.coins < points) {
                throw new Reply(CODE_NO_COINS, "not enough coins");
            }
            me.coins -= points;
        }
    }

    void timeline() {
        // Feeds
        server.on("api/timeline/flow/down.htm", r -> timelinePage(r, s.timelinesOf(listOwner(r).uid), "timelineList"));
        server.on("api/timeline/follow/flow/down.htm", r -> {
            User me = r.me();
            List<Timeline> list = new ArrayList<>();
            int unread = 0;
            for (Timeline t : s.timelinesOf(0)) {
                if (me.following.contains(t.uid)) {
                    list.add(t);
                    unread += t.createdTime > me.flowReadTime ? 1 : 0;
                }
            }
            // the posts newer than the user's last read of the flow; this read is now the last
            me.flowReadTime = System.currentTimeMillis();
            JsonObject o = timelinePage(r, list, "timelineList");
            o.addProperty("unreadCount", unread);
            return o;
        });
        // DynamicsParser.parseTimelineWithBanner: data.items is {timelineList: [...], banner: {navItemList}}.
        server.on("api/space/timeline/friend/down.htm", r -> {
            JsonObject p = page(s.timelinesOf(0), r, 20, t -> timeline(t, r.user));
            p.add("items", obj("timelineList", p.get("items"), "banner", obj("navItemList", new JsonArray())));
            return p;
        });
        server.on("api/space/timeline/gamelist.htm", r -> categories());
        server.on("api/space/timeline/category/more.htm", r -> categories());
        server.on("api/space/timeline/category/detail.htm", r -> {
            long cat = r.num("categoryId", -1);
            JsonArray hot = new JsonArray();
            for (Store.Topic t : s.topics.values()) {
                if (t.categoryId == cat) {
                    hot.add(topic(t));
                }
            }
            JsonObject o = timelinePage(r, byCategory(cat), "items");
            return obj("hotTopics", hot, "simpleTimelineList", obj("items", new JsonArray()), "newTimelineList", o);
        });
        server.on("api/space/timeline/category/new-timeline/down.htm", r -> timelinePage(r, byCategory(r.num("categoryId", -1)), "items"));
        server.on("api/space/timeline/category/hot-timeline/down.htm", r -> timelinePage(r, hottest(byCategory(r.num("categoryId", -1))), "items"));
        server.on("api/space/topic/more.htm", r -> {
            JsonArray topics = new JsonArray();
            for (Store.Topic t : s.topics.values()) {
                if (r.get("categoryId").isEmpty() || t.categoryId == r.num("categoryId", -1)) {
                    topics.add(topic(t));
                }
            }
            JsonArray cats = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                cats.add(obj("id", String.valueOf(c.id), "name", c.name));
            }
            return obj("breakpoint", String.valueOf(topics.size()), "items", obj("topicInfo",
                    new JsonObject[]{obj("name", "", "icon", "", "topics", topics)}, "subTitle", "", "categoryList", cats));
        });
        server.on("api/space/topic/detail.htm", r -> {
            Store.Topic t = topicParam(r);
            return obj("topic", topic(t), "hotTopics", new JsonArray(), "simpleTimelineList", obj("items", new JsonArray()),
                    "newTimelineList", timelinePage(r, byTopic(t), "items"));
        });
        server.on("api/space/topic/hot-timeline/down.htm", r -> timelinePage(r, hottest(byTopic(topicParam(r))), "items"));
        server.on("api/space/topic/new-timeline/down.htm", r -> timelinePage(r, byTopic(topicParam(r)), "items"));
        server.on("api/space/topic/rec/list.htm", r -> {
            JsonArray hot = new JsonArray();
            JsonArray mine = new JsonArray();
            for (Store.Topic t : new ArrayList<>(s.topics.values())) {
                hot.add(topic(t));
                boolean used = false;
                for (Timeline x : r.user == null ? new ArrayList<Timeline>() : s.timelinesOf(r.user.uid)) {
                    used |= x.topicId == t.id;
                }
                if (used) {
                    mine.add(topic(t));
                }
            }
            return obj("hotTopic", hot, "userTopic", mine);
        });
        // One timeline, its comments, likes and rewards
        server.on("api/timeline/video/get.htm", r -> videoDetail(r, timelineParam(r, "id")));
        server.on("api/timeline/like.htm", r -> {
            User me = r.me();
            Timeline t = timelineParam(r, "timelineId");
            synchronized (s) {
                if (t.likes.add(me.uid)) {
                    t.likeTimes.put(me.uid, System.currentTimeMillis());
                    s.addMessage("like", t.uid, me.uid, t.id, 0, "");
                } else {
                    t.likes.remove(me.uid);
                    t.likeTimes.remove(me.uid);
                }
            }
            return obj("like", t.likes.contains(me.uid), "likeCount", t.likes.size(), "upCount", t.likes.size());
        });
        StandInServer.Handler addComment = r -> {
            User me = r.me();
            Timeline t = timelineParam(r, "timelineId");
            String text = r.params.containsKey("content") ? r.get("content") : r.get("comment");
            if (text.trim().isEmpty()) {
                throw new Reply(400, "empty comment");
            }
            Comment c = new Comment();
            c.id = s.newId();
            c.timelineId = t.id;
            c.uid = me.uid;
            c.replyId = Math.max(0, r.num("replyId", 0));
            c.content = text;
            c.createdTime = System.currentTimeMillis();
            synchronized (s) {
                s.comments.put(c.id, c);
                s.addMessage("comment", t.uid, me.uid, t.id, c.id, text);
                Comment replied = s.comments.get(c.replyId);
                if (replied != null && replied.uid != t.uid) {
                    s.addMessage("comment", replied.uid, me.uid, t.id, c.id, text);
                }
            }
            return comment(c);
        };
        server.on("api/timeline/comment/add.htm", addComment);
        server.on("api/space/timeline/comment/add.htm", addComment);
        StandInServer.Handler delComment = r -> {
            User me = r.me();
            Comment c = s.comments.get(r.num(r.params.containsKey("commentId") ? "commentId" : "id", -1));
            if (c == null) {
                throw new Reply(404, "no such comment");
            }
            Timeline t = s.timelines.get(c.timelineId);
            if (c.uid != me.uid && (t == null || t.uid != me.uid)) {
                throw new Reply(403, "not your comment");
            }
            synchronized (s) {
                s.comments.remove(c.id);
            }
            return new JsonObject();
        };
        server.on("api/timeline/comment/delete.htm", delComment);
        server.on("api/space/timeline/comment/del.htm", delComment);
        StandInServer.Handler comments = r -> {
            List<Comment> list;
            if (r.params.containsKey("commentId") && !r.get("commentId").isEmpty()) {
                list = new ArrayList<>();
                for (Comment c : new ArrayList<>(s.comments.values())) {
                    if (c.replyId == r.num("commentId", -1)) {
                        list.add(c);
                    }
                }
            } else {
                list = s.commentsOf(timelineParam(r, "timelineId").id);
            }
            JsonObject p = page(list, r, 20, this::comment);
            JsonObject o = obj("commentList", p);
            o.add("items", p.get("items"));
            o.add("breakpoint", p.get("breakpoint"));
            o.add("count", p.get("count"));
            return o;
        };
        server.on("api/timeline/comment/flow/down.htm", comments);
        // Read both as a comment list (parseCommentList) and as the timeline whose replyList is this
        // page of comments (parseFirstTimeline: data.items[0], data.breakpoint).
        server.on("api/space/timeline/comment/flow/down.htm", r -> {
            Timeline t = timelineParam(r, "timelineId");
            JsonObject p = page(s.commentsOf(t.id), r, 20, this::comment);
            JsonObject detail = timeline(t, r.user);
            detail.add("replyList", p.get("items"));
            return obj("commentList", p, "items", new JsonObject[]{detail}, "breakpoint", p.get("breakpoint"),
                    "count", p.get("count"));
        });
        server.on("api/space/timeline/up/flow/down.htm", r -> {
            Timeline t = timelineParam(r, "timelineId");
            List<Long> likers = new ArrayList<>(t.likes);
            return page(likers, r, 20, uid -> {
                User u = s.user(uid);
                return obj("upUser", u == null ? null : simpleUser(u), "user", u == null ? null : simpleUser(u),
                        "upTime", t.likeTimes.getOrDefault(uid, t.createdTime));
            });
        });
        server.on("api/space/timeline/reward-list.htm", r -> rewards(r, timelineParam(r, "timelineId")));
        server.on("api/space/timeline/reward-billboard/down.htm", r -> rewards(r, timelineParam(r, "timelineId")));
        StandInServer.Handler delete = r -> {
            User me = r.me();
            Timeline t = timelineParam(r, r.params.containsKey("timelineId") ? "timelineId" : "id");
            if (t.uid != me.uid) {
                throw new Reply(403, "not your post");
            }
            synchronized (s) {
                s.timelines.remove(t.id);
                s.comments.values().removeIf(c -> c.timelineId == t.id);
            }
            return new JsonObject();
        };
        server.on("api/space/timeline/del.htm", delete);
        server.on("api/timeline/video/delete.htm", delete);
        server.on("api/timeline/video/get-pre-info.htm", r -> obj("videoDuration", 600, "watermarkState", 0));
        // Posting
        server.on("api/rec/space/timeline/happen/add.htm", r -> {
            Timeline t = newTimeline(r.me(), 0, r.get("content"));
            for (String img : r.get("attachments").split(",")) {
                if (!img.trim().isEmpty()) {
                    t.images.add(fileUrl(img.trim()));
                }
            }
            t.categoryId = r.num("categoryId", 0);
            t.topicId = topicOf(t.content);
            return timeline(t, r.user);
        });
        server.on("api/timeline/video/upload.htm", r -> {
            Timeline t = newTimeline(r.me(), 1, r.get("desc"));
            t.title = r.get("name");
            t.videoUrl = fileUrl(r.get("uri"));
            t.cover = fileUrl(r.get("screenshot"));
            t.gameName = r.get("gameName");
            t.categoryId = r.num("categoryId", 0);
            t.label = r.get("label");
            t.topicId = topicOf(t.content);
            return timeline(t, r.user);
        });
        server.on("api/timeline/video/update.htm", r -> {
            Timeline t = timelineParam(r, "id");
            if (t.uid != r.me().uid) {
                throw new Reply(403, "not your video");
            }
            if (r.params.containsKey("desc")) {
                t.content = r.get("desc");
            }
            if (!r.get("screenshot").isEmpty()) {
                t.cover = fileUrl(r.get("screenshot"));
            }
            return timeline(t, r.user);
        });
        // type 0: the reviewed (passed) videos; any other type (-1): those under review or not passed.
        server.on("api/gamezone/upload/get-list.htm", r -> page(videos(r.me().uid).stream().filter(t -> (t.state == 0) == (r.num("type", 0) == 0))
                .collect(java.util.stream.Collectors.toList()), r, 20, t -> {
            Store.Category c = s.categories.get(t.categoryId);
            JsonObject cat = obj("id", t.categoryId, "name", c == null ? "" : c.name);
            return obj("name", t.title, "gameName", t.gameName, "desc", t.content, "playCount", t.playCount,
                    "commentCount", s.commentsOf(t.id).size(), "giftCount", t.rewards.values().stream().mapToLong(Long::longValue).sum(),
                    "screenshot", t.cover, "videoId", t.id, "duration", 60, "size", 0, "state", t.state,
                    "createdTime", t.createdTime, "gameId", String.valueOf(t.categoryId), "lable", new JsonObject[]{cat},
                    "category", cat, "url", t.videoUrl);
        }));
        server.on("api/gamezone/upload/get-labels.htm", r -> {
            // with a categoryId: whether that category's uploads need a game name, and its labels (id, name)
            if (!r.get("categoryId").isEmpty()) {
                Store.Category c = s.categories.get(r.num("categoryId", 0));
                if (c == null) {
                    throw new Reply(404, "no such category");
                }
                return obj("needGameName", c.needGameName, "labels", c.labels);
            }
            JsonArray items = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                items.add(obj("id", String.valueOf(c.id), "name", c.name));
            }
            return obj("items", items);
        });
    }

    Timeline newTimeline(User me, int type, String content) {
        Timeline t = new Timeline();
        t.id = s.newId();
        t.uid = me.uid;
        t.type = type;
        t.content = content == null ? "" : content;
        t.createdTime = System.currentTimeMillis();
        synchronized (s) {
            s.timelines.put(t.id, t);
        }
        return t;
    }

    /** The topic whose #title# the text carries, or 0. */
    long topicOf(String text) {
        for (Store.Topic t : new ArrayList<>(s.topics.values())) {
            String title = t.title.replace("#", "");
            if (!title.isEmpty() && text.contains("#" + title + "#")) {
                return t.id;
            }
        }
        return 0;
    }

    JsonObject timelinePage(Req r, List<Timeline> list, String wrapper) {
        JsonObject p = page(list, r, 20, t -> timeline(t, r.user));
        if ("items".equals(wrapper)) {
            p.add("timelineList", p.deepCopy());
            return p;
        }
        JsonObject o = obj("timelineList", p, "unreadCount", 0, "needShareSuffix", false, "items", p.get("items"),
                "breakpoint", p.get("breakpoint"));
        return o;
    }

    JsonObject categories() {
        JsonArray hot = new JsonArray();
        JsonArray other = new JsonArray();
        for (Store.Category c : s.categories.values()) {
            (c.hot ? hot : other).add(obj("id", String.valueOf(c.id), "name", c.name, "icon", c.icon));
        }
        return obj("hotList", hot, "otherList", other);
    }

    JsonObject topic(Store.Topic t) {
        return obj("id", String.valueOf(t.id), "icon", t.icon, "content", t.content, "title", t.title,
                "count", String.valueOf(byTopic(t).size()));
    }

    Store.Topic topicParam(Req r) throws Reply {
        Store.Topic t = s.topics.get(r.num("topicId", -1));
        if (t == null) {
            String title = r.get("title").replace("#", "");
            for (Store.Topic x : new ArrayList<>(s.topics.values())) {
                if (x.title.replace("#", "").equalsIgnoreCase(title)) {
                    t = x;
                }
            }
        }
        if (t == null) {
            throw new Reply(404, "no such topic");
        }
        return t;
    }

    List<Timeline> byCategory(long cat) {
        List<Timeline> list = new ArrayList<>();
        for (Timeline t : s.timelinesOf(0)) {
            if (t.categoryId == cat) {
                list.add(t);
            }
        }
        return list;
    }

    List<Timeline> byTopic(Store.Topic topic) {
        List<Timeline> list = new ArrayList<>();
        for (Timeline t : s.timelinesOf(0)) {
            if (t.topicId == topic.id) {
                list.add(t);
            }
        }
        return list;
    }

    List<Timeline> hottest(List<Timeline> list) {
        list.sort((a, b) -> Integer.compare(b.likes.size() + s.commentsOf(b.id).size(), a.likes.size() + s.commentsOf(a.id).size()));
        return list;
    }

    JsonObject rewards(Req r, Timeline t) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(t.rewards.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonObject p = page(list, r, 20, e -> {
            User u = s.user(e.getKey());
            return obj("user", u == null ? null : simpleUser(u), "rewardPoint", e.getValue(), "rewardCount", 1,
                    "sendDate", t.createdTime);
        });
        p.add("rewardBillboard", p.get("items"));
        p.add("rewardUserList", p.get("items"));
        p.add("upInfo", obj("upCount", String.valueOf(t.likes.size()), "upUserList", new JsonArray()));
        return p;
    }

    JsonObject videoDetail(Req r, Timeline t) {
        List<Comment> comments = s.commentsOf(t.id);
        JsonArray likes = new JsonArray();
        for (Long uid : t.likes) {
            User u = s.user(uid);
            if (u != null) {
                likes.add(obj("creator", simpleUser(u)));
            }
        }
        JsonObject commentPage = page(comments, r, 20, this::comment);
        return obj("needShareSuffix", false, "timelineFacade", obj("timeline", timeline(t, r.user),
                "like", r.user != null && t.likes.contains(r.user.uid),
                "likeList", obj("count", t.likes.size(), "items", likes), "commentList", commentPage));
    }

    void messages() {
        server.on("api/system-message/play/get-unread-count.htm", r -> {
            User me = r.me();
            JsonArray a = new JsonArray();
            for (String kind : new String[]{"comment", "like", "system"}) {
                List<Store.Message> list = s.messagesOf(me.uid, kind);
                long unread = list.stream().filter(m -> !m.read).count();
                a.add(obj("type", kind, "count", String.valueOf(unread),
                        "time", list.isEmpty() ? 0 : list.get(0).createdTime, "desc", list.isEmpty() ? "" : list.get(0).content));
            }
            return a;
        });
        server.on("api/system-message/play/list.htm", r -> page(read(s.messagesOf(r.me().uid, "system")), r, 20, m ->
                obj("id", String.valueOf(m.id), "title", m.title, "content", m.content, "icon", "", "createdTime", m.createdTime, "url", "")));
        StandInServer.Handler comments = r -> {
            JsonObject p = page(read(s.messagesOf(r.me().uid, "comment")), r, 20, this::feedItem);
            JsonObject o = obj("timelineCommentFlowWrapper", p);
            o.add("items", p.get("items"));
            o.add("breakpoint", p.get("breakpoint"));
            return o;
        };
        server.on("api/message/comment/down.htm", comments);
        server.on("api/timeline/message/comment/list.htm", comments);
        StandInServer.Handler likes = r -> {
            JsonObject p = page(read(s.messagesOf(r.me().uid, "like")), r, 20, this::feedItem);
            JsonObject o = obj("timelineLikeFlowWrapper", p);
            o.add("items", p.get("items"));
            o.add("breakpoint", p.get("breakpoint"));
            return o;
        };
        server.on("api/message/up/flow/down.htm", likes);
        server.on("api/timeline/message/like/list.htm", likes);
    }

    List<Store.Message> read(List<Store.Message> list) {
        for (Store.Message m : list) {
            m.read = true;
        }
        return list;
    }

    /** A message as MessageParser.parseFeedList / parseLikeFlowList and CommentNotiBean read it: type "2" a post, "3" a video. */
    JsonObject feedItem(Store.Message m) {
        User from = s.user(m.fromUid);
        Timeline t = s.timelines.get(m.timelineId);
        JsonObject fromJson = from == null ? null : simpleUser(from);
        return obj("id", String.valueOf(m.id), "type", t == null ? "0" : t.type == 1 ? "3" : "2", "content", m.content,
                "comment", m.content, "createdTime", m.createdTime, "url", "", "roomId", from == null ? "" : String.valueOf(from.roomId),
                "creator", fromJson, "user", fromJson, "timeline", t == null ? null : timeline(t, null),
                "meta", obj("videoId", String.valueOf(m.timelineId), "timelineId", String.valueOf(m.timelineId),
                        "commentId", String.valueOf(m.commentId), "originContent", t == null ? "" : t.content));
    }

    void upload() {
        // STS credentials for the OSS client; the stand-in OSS side below does not check them.
        server.on("api/upload/up-token.htm", r -> {
            return obj("accessKeyId", "standin", "accessKeySecret", "standin", "securityToken", StandInServer.md5(r.get("token")),
                    "expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(System.currentTimeMillis() + 3600000L)));
        });
        server.on("api/upload/key.htm", r -> {
            User me = r.user; // the sign-up screens upload before there is a session
            String name = r.get("filename").replaceAll("[^A-Za-z0-9._-]", "_");
            String type = r.get("type").isEmpty() ? "file" : r.get("type");
            String key = type + "/" + (me == null ? "" : me.uid + "/") + s.newId() + "_" + (name.isEmpty() ? "file" : name);
            Store.Upload u = new Store.Upload();
            u.key = key;
            u.type = type;
            u.uid = me == null ? 0 : me.uid;
            synchronized (s) {
                s.uploads.put(key, u);
            }
            // A host name, not the IP: the OSS client sends an IP endpoint's requests without a Host header.
            return obj("key", key, "endPoint", "http://localhost:" + server.ossPort(), "bucket", "oss",
                    "url", s.base + "oss/" + key);
        });
        server.on("api/upload/notify.htm", r -> {
            User me = r.me();
            String uri = fileUrl(r.get("uri"));
            String type = r.get("type");
            if ("avatar".equals(type) || "1".equals(type)) {
                me.avatar = uri;
            } else if ("user-avatar".equals(type) || "2".equals(type)) {
                Store.Avatar a = new Store.Avatar();
                a.id = s.newId();
                a.url = uri;
                me.avatars.add(a);
            }
            Store.Upload up = s.uploads.get(r.get("uri"));
            if (up != null) {
                // The kind the app reports it as (an ID card from the record module's web page: 3).
                up.type = type;
            }
            return obj("url", uri, "uri", r.get("uri"));
        });
        // The OSS object side (path style, bucket "oss"): put, get and multipart upload.
        server.onPrefix("oss/", this::oss);
    }

    private final Map<String, TreeMap<Integer, byte[]>> multipart = new java.util.HashMap<>();

    Object oss(Req r) {
        String key = r.path.substring(r.path.indexOf('/') + 1);
        String q = r.query == null ? "" : r.query;
        synchronized (s) {
            if ("POST".equals(r.method) && q.startsWith("uploads")) {
                String id = StandInServer.md5(key + s.newId());
                multipart.put(id, new TreeMap<>());
                return xml("InitiateMultipartUploadResult", "<Bucket>oss</Bucket><Key>" + key + "</Key><UploadId>" + id + "</UploadId>");
            }
            if ("PUT".equals(r.method) && r.params.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = multipart.get(r.get("uploadId"));
                if (parts == null) {
                    return new Raw(404, "application/xml", new byte[0]);
                }
                parts.put((int) r.num("partNumber", 1), r.body);
                Raw raw = new Raw(200, "application/xml", new byte[0]);
                raw.headers.put("ETag", "\"" + StandInServer.md5(new String(r.body, StandardCharsets.ISO_8859_1)).toUpperCase() + "\"");
                return raw;
            }
            if ("GET".equals(r.method) && r.params.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = multipart.get(r.get("uploadId"));
                StringBuilder sb = new StringBuilder("<Bucket>oss</Bucket><Key>" + key + "</Key><UploadId>" + r.get("uploadId") + "</UploadId>");
                for (Map.Entry<Integer, byte[]> e : parts == null ? new TreeMap<Integer, byte[]>().entrySet() : parts.entrySet()) {
                    sb.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><ETag>\"")
                            .append(StandInServer.md5(new String(e.getValue(), StandardCharsets.ISO_8859_1)).toUpperCase())
                            .append("\"</ETag><Size>").append(e.getValue().length).append("</Size></Part>");
                }
                return xml("ListPartsResult", sb.toString());
            }
            if ("POST".equals(r.method) && r.params.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = multipart.remove(r.get("uploadId"));
                java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
                for (byte[] b : parts == null ? new ArrayList<byte[]>() : parts.values()) {
                    all.write(b, 0, b.length);
                }
                keep(key, all.toByteArray());
                return xml("CompleteMultipartUploadResult", "<Location>" + s.base + "oss/" + key + "</Location><Bucket>oss</Bucket><Key>"
                        + key + "</Key><ETag>\"" + StandInServer.md5(key).toUpperCase() + "\"</ETag>");
            }
            if ("PUT".equals(r.method)) {
                keep(key, r.body);
                Raw raw = new Raw(200, "application/xml", new byte[0]);
                raw.headers.put("ETag", "\"" + StandInServer.md5(new String(r.body, StandardCharsets.ISO_8859_1)).toUpperCase() + "\"");
                return raw;
            }
            Store.Upload u = s.uploads.get(key);
            if (u == null || u.bytes == null) {
                return new Raw(404, "application/xml", new byte[0]);
            }
            return new Raw(200, "application/octet-stream", u.bytes);
        }
    }

    void keep(String key, byte[] bytes) {
        Store.Upload u = s.uploads.get(key);
        if (u == null) {
            u = new Store.Upload();
            u.key = key;
            s.uploads.put(key, u);
        }
        u.bytes = bytes;
    }

    static Raw xml(String root, String inner) {
        Raw raw = Raw.text("application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + inner + "</" + root + ">");
        raw.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
        return raw;
    }

    void misc() {
        server.on("api/feedback/add.htm", r -> {
            Map<String, String> m = new TreeMap<>();
            m.put("content", r.get("content"));
            m.put("contact", r.get("contact"));
            m.put("uid", r.user == null ? "" : String.valueOf(r.user.uid));
            synchronized (s) {
                s.feedback.add(m);
            }
            return new JsonObject();
        });
        server.on("api/app-scan/feedback.htm", r -> event(r, "app-scan"));
        server.on("api/pay/cancel.htm", r -> {
            synchronized (s) {
                Map<String, String> order = s.orders.get(r.get("tradeNo"));
                if (order != null) {
                    order.put("state", "cancelled");
                }
            }
            return new JsonObject();
        });
        // payHost, client 3 (signed with _sign instead of _wsign)
        server.on("pay/create.htm", r -> {
            Map<String, String> order = new TreeMap<>(r.params);
            order.put("state", "created");
            synchronized (s) {
                s.orders.put(r.get("tradeNo"), order);
            }
            return obj("tradeNo", r.get("tradeNo"));
        });
        // GooglePaySecurity's server check (client 3): the purchase must answer an order of that user
        // made through pay/create; the stand-in billing never pays, so without one it is refused.
        server.on("google-pay/notify.htm", r -> {
            JsonObject purchase;
            try {
                purchase = com.google.gson.JsonParser.parseString(r.get("googlePayInfo")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Reply(1004, "purchase not verified");
            }
            String orderId = purchase.has("orderId") ? purchase.get("orderId").getAsString() : "";
            String product = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
            synchronized (s) {
                for (Map<String, String> order : s.orders.values()) {
                    if (!orderId.isEmpty() && orderId.equals(order.get("googleOrderId"))) {
                        throw new Reply(1003, "purchase already handled");
                    }
                }
                for (Map<String, String> order : s.orders.values()) {
                    User u = s.user(parse(order.get("appUid")));
                    if ("created".equals(order.get("state")) && product.equals(order.get("productId"))
                            && r.get("appUid").equals(order.get("appUid")) && u != null && !r.get("signature").isEmpty()) {
                        order.put("state", "paid");
                        order.put("googleOrderId", orderId);
                        u.coins += parse(order.get("amount")) > 0 ? parse(order.get("amount")) : 0;
                        return obj("tradeNo", order.get("tradeNo"));
                    }
                }
            }
            throw new Reply(1004, "purchase not verified");
        });
        // QoS reports (pushHost) and push statistics (logHost)
        for (String p : new String[]{"push/start.htm", "push/process.htm", "push/fail.htm", "pull/start.htm",
                "pull/process.htm", "pull/fail.htm", "pull/end.htm", "api/push/statistic/log.htm"}) {
            server.on(p, r -> event(r, p));
        }
        // UpdateManager's host (bee): this stand-in knows no version newer than the app's own (218)
        // and no plugins, unless a newer build is published in Store.appRelease.
        server.onPrefix("update/apk/", r -> new Raw(200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4}));
        server.on("update/version/get.htm", r -> {
            String method = r.get("method");
            if ("common.getUpdateVersionInfoType".equals(method)) {
                return StandInServer.json(new JsonObject[]{obj("apk_versionCode", "218", "uri", "", "apk_name", "")});
            }
            String[] release = s.appRelease;
            if (release != null && !r.get("app_name").isEmpty() && r.num("app_version", 0) < Long.parseLong(release[0])) {
                // a newer build: downloaded by the app itself (its own package as the "market")
                return Raw.text("application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response rc=\"0\">"
                        + "<apk_version>" + release[1] + "</apk_version><apk_versionCode>" + release[0] + "</apk_versionCode>"
                        + "<uri>" + s.base + "update/apk/" + release[0] + ".apk</uri><apk_updateDesc>" + release[2]
                        + "</apk_updateDesc><market name=\"" + r.get("app_name") + "\"></market></response>");
            }
            if (!r.get("app_name").isEmpty()) {
                return Raw.text("application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response rc=\"1\">"
                        + "<apk_version>2.1.8</apk_version><apk_versionCode>218</apk_versionCode><uri></uri></response>");
            }
            return new JsonArray();
        });
    }

    void record() {
        server.on("api/live-room/get-push-url.htm", r -> {
            User me = r.me();
            Room room = ownRoom(r);
            room.pushUrl = server.rtmpBase + "room" + room.id;
            // source 0: no CDN to ask for a push server (source 1 asks dnlive.fastcdn.com)
            return obj("pushUrl", room.pushUrl, "liveSourceId", 0, "firstTimeOnline", room.lastLiveTime == 0,
                    "roomId", room.id, "stream", "room" + room.id, "roomCountry", room.country, "name", room.name,
                    "announcement", room.announcement, "uid", me.uid);
        });
        server.on("api/live-room/online.htm", r -> {
            Room room = ownRoom(r);
            room.live = true;
            room.lastLiveTime = System.currentTimeMillis();
            if (!r.get("roomName").isEmpty()) {
                room.name = r.get("roomName");
            }
            if (!r.get("gameName").isEmpty()) {
                room.gameName = r.get("gameName");
            }
            room.gameId = r.get("localeGameId");
            room.playUrl = room.pushUrl.isEmpty() ? "rtmp://127.0.0.1/live/room" + room.id : room.pushUrl;
            return obj("roomId", room.id);
        });
        server.on("api/live-room/offline.htm", r -> {
            Room room = ownRoom(r);
            room.live = false;
            long seconds = (System.currentTimeMillis() - room.lastLiveTime) / 1000;
            // LiveEndInfo: typed counters, 2 minutes live, 6 new fans, 7 peak viewers, 8 gifts
            JsonArray liveInfo = new JsonArray();
            liveInfo.add(obj("type", 2, "number", seconds / 60f));
            liveInfo.add(obj("type", 6, "number", 0));
            liveInfo.add(obj("type", 7, "number", room.onlineCount));
            liveInfo.add(obj("type", 8, "number", room.giftPoints));
            room.onlineCount = 0;
            return obj("roomId", room.id, "duration", seconds, "giftPointCount", room.giftPoints, "liveInfo", liveInfo);
        });
        server.on("api/live-room/update-title.htm", r -> {
            ownRoom(r).name = r.get("roomName").isEmpty() ? r.get("name") : r.get("roomName");
            return new JsonObject();
        });
        server.on("api/live-room/update-game.htm", r -> {
            Room room = ownRoom(r);
            room.gameId = r.get("localeGameId");
            room.gameName = r.get("gameName");
            return new JsonObject();
        });
        server.on("api/room/update-announcement.htm", r -> {
            ownRoom(r).announcement = r.get("announcement");
            return new JsonObject();
        });
        server.on("api/live-room/open-camera.htm", r -> new JsonObject());
        server.on("api/live-room/close-camera.htm", r -> new JsonObject());
        server.on("api/rec-duration/heartbeat.htm", r -> new JsonObject());
        server.on("api/live-point/get.htm", r -> obj("point", roomParam(r).giftPoints, "giftPointCount", roomParam(r).giftPoints));
        server.on("api/live-point/bang.htm", r -> obj("point", roomParam(r).giftPoints));
        server.on("api/locale-game-panel/get.htm", r -> {
            // GameTagBean: data = [{categoryId, categoryName, games: [{id, name, icon, packageName, schema}]}]
            JsonArray games = new JsonArray();
            for (Store.Category c : s.categories.values()) {
                games.add(obj("id", c.id, "name", c.name, "icon", c.icon, "packageName", c.packageName, "schema", c.schema));
            }
            JsonArray panels = new JsonArray();
            panels.add(obj("categoryId", 1, "categoryName", "Games", "games", games));
            return panels;
        });
        server.on("api/game/suggest.htm", r -> event(r, "game-suggest"));
        server.on("api/system-message/rec/get-unread-count-v2.htm", r -> obj("timelineCommentCount",
                s.messagesOf(r.me().uid, "comment").stream().filter(m -> !m.read).count(), "messageBoardCount", 0,
                "count", s.messagesOf(r.me().uid, "system").stream().filter(m -> !m.read).count()));
        server.on("api/share/info.htm", r -> {
            Room room = s.roomOf(r.me());
            return obj("shareInfo", obj("title", room == null ? "" : room.name, "url", s.base + "h5/room.htm?id=" + (room == null ? 0 : room.id),
                    "thumbnail", room == null ? "" : room.screenshot, "content", "", "source", new int[]{1, 2, 3}));
        });
    }

    void pages() {
        server.onPrefix("h5/", r -> Raw.text("text/html; charset=utf-8", h5(r.path, "<p>Stand-in page.</p>")));
        server.onPrefix("m/", r -> Raw.text("text/html; charset=utf-8", h5(r.path, "<p>Stand-in page.</p>")));
    }
}
