// Stand-in for the game server's database: the in-memory state, seeded from territories.json, and
// the JSON views of users, squads, territories, items, chats and files that the replies carry.
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.util.stream.Collectors.toList;

final class World {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM").withZone(ZoneId.systemDefault());
    static final long RECENT_MS = 3600_000;

    static final class User {
        String userId, username, email, password, firstname, lastname, country, locale, timezone, fbUserId, googleSub, teamId;
        long coins, gems, energy, points, createdAt, updatedAt, locationTime, reportedAt, lastSeen;
        int teamRole, unreadNotifications, pictureId;
        boolean onlineStatus = true, pushNotification = true;
        double[] location;
        double walkRemainder;
        final Set<String> following = new LinkedHashSet<>();
        final List<double[]> path = new ArrayList<>();      // {lon, lat, timeMs} since the last territory
        final List<double[]> walkLog = new ArrayList<>();   // {timeMs, metres}
        final Map<String, Long> active = new HashMap<>();   // power item code -> valid until (ms)
        final Map<String, Long> stats = new HashMap<>();    // "all|stat" and "yyyyMM|stat"
    }

    static final class Team {
        String teamId, name, color, country, locale, timezone, description, flagUrl, chatId;
        boolean opened, freeDome;
        int openedMinXp;
        long createdAt, updatedAt;
        final Map<String, Long> arsenal = new HashMap<>();  // team item code -> valid until (ms)
    }

    static final class Territory {
        @SerializedName("territoryId")
        int id;
        String teamId, userId;
        List<double[]> ring;
        long createdAt, incomeFrom, destroyedAt;
        double health, maxHealth, shield, maxShield, coins, coinsPerHour;
        boolean wall, drone;

        double accrued(long now) { return coins + (now - incomeFrom) / 3600_000.0 * coinsPerHour * (drone ? 2 : 1); }
    }

    static final class TeamItem {
        int id;
        String itemCode, teamId, userId;
        double[] location;
    }

    static final class Chat {
        String chatId, type, teamId;
        final List<String> members = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Integer> read = new HashMap<>();  // userId -> messages read
    }

    static final class Message {
        long messageId, createdAt, confirmedAt;
        String chatId, ownerId, text, deviceMessageId;
    }

    static final class Invite {
        String joinId, type, toUserId, fromUserId, teamId;
        long createdAt;
    }

    static final class FbRequest {
        String fbRequestId, fromFbUserId, toFbUserId, type, senderId;
    }

    static final class UserBadge {
        int userBadgeId, badgeId;
        String userId;
        long earnedAt;
        boolean claimed, noticed;
    }

    static final class Session {
        String userId;   // null for a client token
        long expiresAt;
    }

    final JsonObject data, rules;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<Integer, Territory> territories = new LinkedHashMap<>();
    final Map<Integer, TeamItem> teamItems = new LinkedHashMap<>();
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final List<Invite> invites = new ArrayList<>();
    final List<FbRequest> fbRequests = new ArrayList<>();
    final List<UserBadge> userBadges = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, String> devices = new HashMap<>();     // push token -> userId
    final Map<Integer, byte[]> pictures = new HashMap<>();
    final Set<String> usedPurchaseTokens = new HashSet<>(), usedAdSignatures = new HashSet<>();
    int nextId = 1000;

    private World(JsonObject data) {
        this.data = data;
        this.rules = data.getAsJsonObject("rules");
    }

    /** A fresh world from territories.json (class path first, then the stubs/gameserver file). */
    static World load() {
        try (InputStream in = open()) {
            World w = new World(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            w.seed();
            return w;
        } catch (IOException e) {
            throw new IllegalStateException("territories.json not readable", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = World.class.getResourceAsStream("territories.json");
        return in != null ? in : new FileInputStream(System.getProperty("gameserver.data", "stubs/gameserver/territories.json"));
    }

    private void seed() {
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("teams")) {
            Team t = GameServer.GSON.fromJson(e, Team.class);
            t.flagUrl = GameServer.BASE + "/files/flag/" + e.getAsJsonObject().get("flag").getAsInt() + ".png";
            t.createdAt = t.updatedAt = now - 30 * 86400_000L;
            t.chatId = newTeamChat(t.teamId);
            teams.put(t.teamId, t);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = GameServer.GSON.fromJson(e, User.class);
            u.locationTime = u.reportedAt = now - 86400_000L;
            u.createdAt = u.updatedAt = now - 30 * 86400_000L;
            users.put(u.userId, u);
        }
        for (JsonElement e : data.getAsJsonArray("teams"))
            for (User u : members(e.getAsJsonObject().get("teamId").getAsString()))
                u.teamRole = u.userId.equals(e.getAsJsonObject().get("leader").getAsString()) ? 1 : 2;
        for (JsonElement e : data.getAsJsonArray("follows"))
            users.get(e.getAsJsonArray().get(0).getAsString()).following.add(e.getAsJsonArray().get(1).getAsString());
        for (JsonElement e : data.getAsJsonArray("territories")) {
            Territory t = GameServer.GSON.fromJson(e, Territory.class);
            t.ring = Geo.decode(e.getAsJsonObject().get("polygon").getAsString());
            t.createdAt = now - e.getAsJsonObject().get("ageHours").getAsLong() * 3600_000L;
            t.incomeFrom = now;
            territories.put(t.id, t);
        }
        for (JsonElement e : data.getAsJsonArray("teamItems")) {
            TeamItem i = GameServer.GSON.fromJson(e, TeamItem.class);
            i.id = Integer.parseInt(id());
            teamItems.put(i.id, i);
        }
        for (JsonElement e : data.getAsJsonArray("items"))
            items.put(e.getAsJsonObject().get("itemId").getAsString(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("products"))
            products.put(e.getAsJsonObject().get("productId").getAsString(), e.getAsJsonObject());
    }

    String id() { return String.valueOf(++nextId); }

    String newTeamChat(String teamId) {
        Chat c = new Chat();
        c.chatId = "t" + teamId;
        c.type = "team";
        c.teamId = teamId;
        chats.put(c.chatId, c);
        return c.chatId;
    }

    TeamItem addTeamItem(String code, String teamId, String userId, double[] location) {
        TeamItem i = new TeamItem();
        i.id = Integer.parseInt(id());
        i.itemCode = code;
        i.teamId = teamId;
        i.userId = userId;
        i.location = location;
        teamItems.put(i.id, i);
        return i;
    }

    // ---- lookups and rules ----

    List<User> members(String teamId) {
        return users.values().stream().filter(u -> teamId != null && teamId.equals(u.teamId)).collect(toList());
    }

    /** A side is a squad, or a player alone when without a squad. */
    static String side(User u) { return u.teamId != null ? "t" + u.teamId : "u" + u.userId; }

    static String side(Territory t) { return t.teamId != null ? "t" + t.teamId : "u" + t.userId; }

    static String side(TeamItem i) { return i.teamId != null ? "t" + i.teamId : "u" + i.userId; }

    User userByName(String name) {
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(name) || name.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    JsonObject item(String code) {
        return items.values().stream().filter(o -> o.get("itemCode").getAsString().equals(code)).findFirst().orElse(null);
    }

    static boolean isActive(Map<String, Long> m, String code) { return m.getOrDefault(code, 0L) > System.currentTimeMillis(); }

    Territory territoryAt(double[] p) {
        return territories.values().stream().filter(t -> t.destroyedAt == 0 && Geo.contains(t.ring, p)).findFirst().orElse(null);
    }

    /** Counts a player's deed (all time and this month) and awards the badges it completes. */
    void addStat(User u, String stat, long v) {
        u.stats.merge("all|" + stat, v, Long::sum);
        u.stats.merge(MONTH.format(Instant.now()) + "|" + stat, v, Long::sum);
        if (stat.equals("points"))
            u.points += v;
        for (JsonElement e : data.getAsJsonArray("badges")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("type").getAsString().equals(stat) && stat(u, stat, null) >= b.get("goal").getAsLong() && userBadge(u,
                    b.get("badgeId").getAsInt()) == null) {
                UserBadge ub = new UserBadge();
                ub.userBadgeId = Integer.parseInt(id());
                ub.badgeId = b.get("badgeId").getAsInt();
                ub.userId = u.userId;
                ub.earnedAt = System.currentTimeMillis();
                userBadges.add(ub);
            }
        }
    }

    long stat(User u, String stat, String month) { return u.stats.getOrDefault((month == null ? "all" : month) + "|" + stat, 0L); }

    UserBadge userBadge(User u, int badgeId) {
        return userBadges.stream().filter(ub -> ub.userId.equals(u.userId) && ub.badgeId == badgeId).findFirst().orElse(null);
    }

    long distanceOfLastHours(User u) {
        return Math.round(u.walkLog.stream().filter(w -> w[0] > System.currentTimeMillis() - 86400_000L).mapToDouble(w -> w[1]).sum());
    }

    boolean online(User u) {
        return u.onlineStatus && (GameServer.chatOnline(u.userId) || u.lastSeen > System.currentTimeMillis() - 300_000);
    }

    int unread(Chat c, String userId) {
        return (int) c.messages.subList(c.read.getOrDefault(userId, 0), c.messages.size()).stream().filter(m -> !m.ownerId.equals(userId)).count();
    }

    List<Chat> chatsOf(User u) {
        return chats.values().stream().filter(c -> c.type.equals("team") ? c.teamId.equals(u.teamId) : c.members.contains(u.userId))
                .collect(toList());
    }

    /** Recent open paths of one side's players (or of everyone else's), optionally only those entering a ring. */
    List<String> lines(String side, boolean enemies, List<double[]> within) {
        return users.values().stream().filter(u -> u.path.size() > 1 && side(u).equals(side) != enemies
                && u.reportedAt > System.currentTimeMillis() - RECENT_MS && (within == null
                || u.path.stream().anyMatch(p -> Geo.contains(within, p))))
                .map(u -> Geo.encode(u.path)).collect(toList());
    }

    int rank(User u) { return 1 + (int) users.values().stream().filter(o -> o.points > u.points).count(); }

    long teamPoints(Team t) { return members(t.teamId).stream().mapToLong(u -> u.points).sum(); }

    // ---- JSON views ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A copy of a data-file object with the given fields added. */
    static JsonObject with(JsonObject o, Object... kv) {
        JsonObject v = o.deepCopy();
        for (int i = 0; i < kv.length; i += 2)
            v.add((String) kv[i], GameServer.GSON.toJsonTree(kv[i + 1]));
        return v;
    }

    static String date(long ms) { return ms == 0 ? null : DATE.format(Instant.ofEpochMilli(ms)); }

    static Map<String, Object> xy(double[] p) { return p == null ? null : obj("x", p[0], "y", p[1]); }

    static double acres(List<double[]> ring) { return Math.round(Geo.area(ring) / Geo.SQ_METRES_PER_ACRE * 100) / 100.0; }

    /** FileObject with every size at the same URL. */
    static Map<String, Object> file(int fileId, String url, String type) {
        Map<String, Object> sizes = new LinkedHashMap<>();
        for (String s : "small medium large thumb normal big smarker marker".split(" "))
            sizes.put(s, url);
        return obj("fileId", fileId, "mediaType", url.endsWith(".png") ? "image/png" : "image/jpeg", "type", type, "sizes", sizes);
    }

    Map<String, Object> userShallow(User u, User viewer) {
        boolean hidden = viewer != u && isActive(u.active, "stealth_mode");
        return obj("userId", u.userId, "username", u.username,
                "picture", u.pictureId == 0 ? null : file(u.pictureId, GameServer.BASE + "/files/picture/" + u.pictureId + ".jpg", "picture"),
                "rank", String.valueOf(rank(u)), "points", u.points, "coins", u.coins, "gems", u.gems, "energy", u.energy,
                "removeAds", 0, "pro", false, "createdAt", date(u.createdAt), "updatedAt", date(u.updatedAt),
                "teamId", u.teamId, "teamRole", u.teamRole, "country", u.country,
                "lastLocation", hidden ? null : xy(u.location), "distanceOfLastHours", distanceOfLastHours(u), "position", rank(u),
                "badgeCount", userBadges.stream().filter(ub -> ub.userId.equals(u.userId)).count(), "online", online(u),
                "following", viewer != null && viewer.following.contains(u.userId));
    }

    /** UserEntity; joinTeam is "1" for a player without a squad who holds land; counts only for the player. */
    Map<String, Object> userFull(User u, User viewer, boolean counts) {
        Map<String, Object> m = userShallow(u, viewer);
        Team t = u.teamId == null ? null : teams.get(u.teamId);
        boolean owns = territories.values().stream().anyMatch(ter -> ter.destroyedAt == 0 && ter.teamId == null && u.userId.equals(ter.userId));
        m.put("joinTeam", t == null && owns ? "1" : "0");
        m.put("team", t == null ? null : teamShallow(t, viewer));
        m.put("items", activeItems(u.active));
        m.put("fbUserId", u.fbUserId);
        if (u == viewer) {
            m.put("email", u.email);
            m.put("onlineStatus", u.onlineStatus);
            m.put("pushNotification", u.pushNotification);
        }
        if (counts && u == viewer) {
            m.put("unreadMessages", chatsOf(u).stream().mapToInt(c -> unread(c, u.userId)).sum());
            m.put("unreadNotifications", u.unreadNotifications);
            m.put("unreadFlashNoticeCount", userBadges.stream().filter(ub -> ub.userId.equals(u.userId) && !ub.noticed).count());
            m.put("unreadGifts", fbRequests.stream().filter(r -> r.toFbUserId.equals(u.fbUserId)).count());
        }
        return m;
    }

    private List<Object> activeItems(Map<String, Long> m) {
        return m.keySet().stream().filter(code -> isActive(m, code))
                .map(code -> itemView(item(code), (m.get(code) - System.currentTimeMillis()) / 1000)).collect(toList());
    }

    Map<String, Object> teamShallow(Team t, User viewer) {
        long points = teamPoints(t);
        double area = territories.values().stream().filter(ter -> ter.destroyedAt == 0
                && t.teamId.equals(ter.teamId)).mapToDouble(ter -> acres(ter.ring)).sum();
        return obj("teamId", t.teamId, "name", t.name, "area", Math.round(area * 100) / 100.0, "opened", t.opened ? 1 : 0,
                "openedMinXp", t.openedMinXp,
                "country", t.country, "color", t.color, "flag", file(Math.abs(t.flagUrl.hashCode()), t.flagUrl, "flag"),
                "arsenal", activeItems(t.arsenal), "createdAt", date(t.createdAt), "updatedAt", date(t.updatedAt), "teamPoints", points,
                "memberCount", members(t.teamId).size(), "position", 1 + teams.values().stream().filter(o -> teamPoints(o) > points).count(),
                "isMember", viewer != null && t.teamId.equals(viewer.teamId));
    }

    Map<String, Object> teamFull(Team t, User viewer) {
        Map<String, Object> m = teamShallow(t, viewer);
        m.put("description", t.description);
        m.put("locale", t.locale);
        m.put("timezone", t.timezone);
        m.put("chatId", t.teamId.equals(viewer.teamId) ? t.chatId : null);
        return m;
    }

    /** TerritoryEntity; lines are enemy paths entering it, destroying/powering the enemies/friends inside now. */
    Map<String, Object> territoryView(Territory t, User viewer, boolean withLines) {
        long now = System.currentTimeMillis();
        boolean own = side(t).equals(side(viewer));
        List<User> inside = users.values().stream().filter(u -> u.location != null && u.reportedAt > now - 600_000
                && Geo.contains(t.ring, u.location)).collect(toList());
        long friends = inside.stream().filter(u -> side(u).equals(side(t))).count();
        return obj("territoryId", t.id, "team", t.teamId == null ? null : teamShallow(teams.get(t.teamId), viewer), "userId", t.userId,
                "polygon", Geo.encode(t.ring), "lines", withLines ? lines(side(t), true, t.ring) : null,
                "area", acres(t.ring), "pointOnSurface", xy(Geo.pointOnSurface(t.ring)),
                "createdAt", date(t.createdAt), "createdSince", String.valueOf((now - t.createdAt) / 1000),
                "health", Math.round(t.health), "maxHealth", Math.round(t.maxHealth), "shield", Math.round(t.shield),
                        "maxShield", Math.round(t.maxShield),
                "destroying", String.valueOf(inside.size() - friends), "powering", String.valueOf(friends), "isOwner", own ? 1 : 0,
                "wall", t.wall, "drone", t.drone, "incomesAvailable", own && t.accrued(now) >= 1 ? 1 : 0);
    }

    static final List<String> CATEGORIES = List.of("other", "power", "attack", "defense", "drop");

    /** ItemEntity: the data-file item plus these fields; validUntil is the seconds left for an active item. */
    JsonObject itemView(JsonObject o, long validUntil) {
        String cat = o.get("categoryCode").getAsString();
        Map<String, Object> props = new LinkedHashMap<>();
        if (o.has("rangeKm")) {
            props.put("distance", property("distance", o.get("rangeKm").getAsDouble()));
            props.put("energy", property("energy", o.get("energyPerKm").getAsDouble()));
        }
        if (o.has("seconds"))
            props.put("time", property("time", o.get("seconds").getAsDouble()));
        return with(o, "properties", props, "categoryId", CATEGORIES.indexOf(cat) + 1, "categoryName",
                Character.toUpperCase(cat.charAt(0)) + cat.substring(1),
                "icon", GameServer.BASE + "/files/icon/" + o.get("itemCode").getAsString() + ".png", "quantity", 0, "validUntil", validUntil);
    }

    static Map<String, Object> property(String code, double value) {
        return obj("itemPropertyCode", code, "value", (float) value, "show", true);
    }

    Map<String, Object> messageView(Message m) {
        return obj("messageId", String.valueOf(m.messageId), "chatId", m.chatId, "owner", userShallow(users.get(m.ownerId), null),
                "message", m.text, "deviceMessageId", m.deviceMessageId, "createdAt", date(m.createdAt), "confirmedAt", date(m.confirmedAt));
    }
}
