// Stand-in for the game server's account side: OAuth tokens, players, badges, follows, squads,
// status, shop and purchases, Facebook gift requests, chats, devices, and the files and Google
// user-info answered outside /v1/.
package gameserver;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import gameserver.GameServer.Call;
import gameserver.GameServer.Route;
import gameserver.World.User;

import static gameserver.GameServer.Auth.CLIENT;
import static gameserver.GameServer.Auth.NONE;
import static gameserver.GameServer.Auth.USER;
import static gameserver.GameServer.check;
import static gameserver.GameServer.fail;
import static gameserver.World.obj;
import static java.util.stream.Collectors.toList;

final class Api {
    static final String CLIENT_ID = "takers-android", CLIENT_SECRET = "takers-secret", PACKAGE = "io.takers.app.android";
    private static final byte[] JWT_KEY = new byte[32];
    private static final Random RANDOM = new Random();

    static {
        new SecureRandom().nextBytes(JWT_KEY);
    }

    private Api() {
    }

    static void register(List<Route> r) {
        r.add(new Route("POST", "oauth2/token/client", NONE, c -> {
            checkClient(c);
            return tokens(c.w, null, null);
        }));
        r.add(new Route("POST", "oauth2/token/refresh", NONE, c -> {
            checkClient(c);
            String rt = c.need("refresh_token"), userId = c.w.refreshTokens.get(rt);
            check(userId != null && c.w.users.containsKey(userId), 401, "auth", "invalid_token", "refresh_token");
            return tokens(c.w, c.w.users.get(userId), rt);
        }));
        r.add(new Route("POST", "oauth2/token/password", CLIENT, c -> {
            User u = c.w.userByName(c.need("username"));
            check(u != null && u.password != null && u.password.equals(c.need("password")), 400, "auth", "invalidCredentials", "password");
            return tokens(c.w, u, null);
        }));
        r.add(new Route("POST", "oauth2/token/social", CLIENT, Api::social));
        r.add(new Route("POST", "users", CLIENT, c -> obj("userId", createUser(c.w, c.str("username"), c.str("email"),
                c.str("password") == null ? "" : c.str("password"), c).userId)));
        r.add(new Route("POST", "users/reset_password", CLIENT, c -> {
            User u = c.w.userByName(c.need("username"));
            check(u != null, 404, "notFound", "userNotFound", "username");
            return obj("username", u.username);
        }));
        r.add(new Route("POST", "users/logout", USER, c -> {
            c.w.sessions.remove(c.token);
            c.me.lastSeen = 0;
            return obj("userId", c.me.userId);
        }));
        r.add(new Route("PUT", "users/picture", USER, c -> {
            byte[] jpeg = Base64.getMimeDecoder().decode(new String(c.body, StandardCharsets.US_ASCII).trim());
            check(jpeg.length > 2 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8, 400, "validation", "invalidImage", "picture");
            c.me.pictureId = Integer.parseInt(c.w.id());
            c.w.pictures.put(c.me.pictureId, jpeg);
            c.me.updatedAt = System.currentTimeMillis();
            return World.file(c.me.pictureId, GameServer.BASE + "/files/picture/" + c.me.pictureId + ".jpg", "picture");
        }));
        r.add(new Route("PUT", "users/onlineStatus", USER, c -> obj("status", c.me.onlineStatus = flag(c.need("status")))));
        r.add(new Route("PUT", "users/pushNotification", USER, c -> obj("status", c.me.pushNotification = flag(c.need("status")))));
        r.add(new Route("GET", "users/flashNotices", USER, c -> c.w.userBadges.stream().filter(ub -> ub.userId.equals(c.me.userId) && !ub.noticed)
                .peek(ub -> ub.noticed = true).map(ub -> obj("badge", badge(c.w, c.me, badgeDef(c.w, ub.badgeId)))).collect(toList())));
        r.add(new Route("GET", "users/(following|followers)", USER, c -> obj("data", c.w.users.values().stream()
                .filter(u -> c.p(1).equals("following") ? c.me.following.contains(u.userId) : u.following.contains(c.me.userId))
                .map(u -> c.w.userShallow(u, c.me)).collect(toList()))));
        r.add(new Route("POST", "users/follow/{}", USER, c -> {
            User u = user(c.w, c.p(1));
            check(u != c.me, 400, "validation", "cannotFollowYourself", "userId");
            c.me.following.add(u.userId);
            return obj("userId", u.userId, "following", true);
        }));
        r.add(new Route("PUT", "users/unfollow/{}", USER, c -> {
            c.me.following.remove(user(c.w, c.p(1)).userId);
            return obj("userId", c.p(1), "following", false);
        }));
        r.add(new Route("PUT", "users/badges/{}/claimRewards", USER, c -> {
            for (World.UserBadge ub : c.w.userBadges)
                if (String.valueOf(ub.userBadgeId).equals(c.p(1)) && ub.userId.equals(c.me.userId)) {
                    check(!ub.claimed, 403, "game", "rewardAlreadyClaimed", "userBadgeId");
                    ub.claimed = true;
                    JsonObject b = badgeDef(c.w, ub.badgeId);
                    int coins = b.get("coins").getAsInt(), gems = b.get("gems").getAsInt(), points = b.get("points").getAsInt();
                    c.me.coins += coins;
                    c.me.gems += gems;
                    c.w.addStat(c.me, "points", points);
                    return obj("coins", coins, "gems", gems, "points", points, "user", c.w.userShallow(c.me, c.me));
                }
            throw fail(404, "notFound", "badgeNotFound", "userBadgeId");
        }));
        r.add(new Route("GET", "users/{}/badges", USER, c -> {
            User u = user(c.w, c.p(1));
            String status = c.str("status") == null ? "all" : c.str("status");
            List<Object> list = new ArrayList<>();
            for (JsonElement e : c.w.data.getAsJsonArray("badges"))
                if (status.equals("all") || (c.w.userBadge(u, e.getAsJsonObject().get("badgeId").getAsInt()) != null) == status.equals("earned"))
                    list.add(badge(c.w, u, e.getAsJsonObject()));
            return page(c, list, 1000);
        }));
        r.add(new Route("GET", "users/{}", USER, c -> c.w.userFull(user(c.w, c.p(1)), c.me, "true".equals(c.str("includeCounts")))));

        r.add(new Route("POST", "teams", USER, c -> {
            World.Team t = new World.Team();
            t.teamId = c.w.id();
            t.createdAt = System.currentTimeMillis();
            t.country = c.me.country;
            t.color = "#D32F2F";
            t.flagUrl = GameServer.BASE + "/files/flag/" + RANDOM.nextInt(144) + ".png";
            t.freeDome = true;
            editTeam(c, t);
            t.chatId = c.w.newTeamChat(t.teamId);
            c.w.teams.put(t.teamId, t);
            leave(c.w, c.me, null);
            join(c.w, c.me, t, 1);
            return obj("teamId", t.teamId);
        }));
        r.add(new Route("GET", "teams/search", USER, c -> {
            String q = c.str("q") == null ? "" : c.str("q").toLowerCase();
            return page(c, c.w.teams.values().stream().filter(t -> t.name.toLowerCase().contains(q))
                    .sorted(Comparator.comparingLong(t -> -c.w.teamPoints(t))).map(t -> c.w.teamFull(t, c.me)).collect(toList()), 20);
        }));
        r.add(new Route("GET", "teams/invites", USER, c -> {
            List<Object> list = new ArrayList<>();
            for (World.Invite i : c.w.invites)
                if (i.toUserId.equals(c.me.userId))
                    list.add(0, obj("type", i.type, "user", c.w.userFull(c.w.users.get(i.fromUserId), c.me, false), "joinId",
                            i.joinId, "createdAt", World.date(i.createdAt)));
            c.me.unreadNotifications = 0;
            return page(c, list, 20);
        }));
        r.add(new Route("PUT", "teams/invites/{}/reject", USER, c -> {
            check(c.w.invites.removeIf(i -> i.joinId.equals(c.p(1)) && i.toUserId.equals(c.me.userId)), 404, "notFound", "inviteNotFound", "joinId");
            return obj("joinId", c.p(1));
        }));
        r.add(new Route("GET", "teams/{}", USER, c -> c.w.teamFull(team(c.w, c.p(1)), c.me)));
        r.add(new Route("PUT", "teams/{}", USER, c -> {
            World.Team t = team(c.w, c.p(1));
            check(t.teamId.equals(c.me.teamId) && c.me.teamRole == 1, 403, "game", "notTeamLeader", "teamId");
            editTeam(c, t);
            return obj("teamId", t.teamId);
        }));
        r.add(new Route("GET", "teams/{}/members", USER, c -> obj("data", c.w.members(team(c.w, c.p(1)).teamId).stream()
                .sorted(Comparator.comparingInt((User u) -> u.teamRole).thenComparingLong(u -> -u.points))
                .map(u -> c.w.userShallow(u, c.me)).collect(toList()))));
        r.add(new Route("POST", "teams/{}/join", USER, c -> {
            World.Team t = team(c.w, c.p(1));
            if (t.teamId.equals(c.me.teamId))
                return obj("teamId", t.teamId, "status", "member");
            if (c.me.points < t.openedMinXp)
                throw fail(403, "game", "notEnoughXp", "openedMinXp").details("openedMinXp", t.openedMinXp, "points", c.me.points);
            boolean invited = c.w.invites.stream().anyMatch(i -> i.type.equals("invite") && i.toUserId.equals(c.me.userId)
                    && i.teamId.equals(t.teamId));
            check(t.opened || invited, 403, "game", "teamClosed", "teamId");
            leave(c.w, c.me, null);
            join(c.w, c.me, t, 2);
            c.w.invites.removeIf(i -> i.toUserId.equals(c.me.userId) && i.teamId.equals(t.teamId));
            return obj("teamId", t.teamId, "status", "joined");
        }));
        r.add(new Route("POST", "teams/{}/invite/{}", USER, c -> {
            World.Team t = team(c.w, c.p(1));
            User u = user(c.w, c.p(2));
            check(t.teamId.equals(c.me.teamId), 403, "game", "notTeamMember", "teamId");
            check(!t.teamId.equals(u.teamId), 400, "game", "alreadyMember", "userId");
            charge(c.me, c.w.item("invite"));
            World.Invite i = invite(c.w, "invite", c.me, u, t);
            return obj("joinId", i.joinId);
        }));
        r.add(new Route("DELETE", "teams/{}/{}", USER, c -> {
            World.Team t = team(c.w, c.p(1));
            User u = user(c.w, c.p(2));
            check(t.teamId.equals(u.teamId), 404, "notFound", "userNotInTeam", "userId");
            check(u == c.me || (t.teamId.equals(c.me.teamId) && c.me.teamRole == 1), 403, "game", "notTeamLeader", "teamId");
            leave(c.w, u, u == c.me ? null : c.me);
            return c.w.teamFull(t, c.me);
        }));
        r.add(new Route("GET", "generator/teams/name", USER, c -> {
            JsonObject names = c.w.data.getAsJsonObject("teamNames");
            List<String> all = new ArrayList<>();
            for (JsonElement a : names.getAsJsonArray("first"))
                for (JsonElement b : names.getAsJsonArray("second"))
                    if (teamByName(c.w, a.getAsString() + " " + b.getAsString()) == null)
                        all.add(a.getAsString() + " " + b.getAsString());
            Collections.shuffle(all, RANDOM);
            return obj("data", all.subList(0, Math.min(5, all.size())));
        }));
        r.add(new Route("GET", "generator/teams/flag", USER, c -> {
            List<Integer> numbers = new ArrayList<>();
            for (int i = 0; i < 144; i++)
                numbers.add(i);
            Collections.shuffle(numbers, RANDOM);
            List<String> urls = new ArrayList<>();
            for (int n : numbers.subList(0, Math.min(144, c.integer("count", 12))))
                urls.add(GameServer.BASE + "/files/flag/" + n + ".png");
            return obj("data", urls);
        }));

        r.add(new Route("GET", "status", NONE, c -> obj("status", "ok", "appVersion", "1.2.57", "appVersionDate", "2018-05-01",
                "tip", "Close a loop to take the land inside.",
                "AndroidApp", List.of(obj("packageName", PACKAGE, "minVersion", GameServer.minVersion, "popupInviteStarredInAndroid", 0)))));
        r.add(new Route("GET", "products", USER, c -> obj("data", c.w.products.values().stream()
                .map(p -> World.with(p, "image", GameServer.BASE + "/files/icon/" + p.get("code").getAsString() + ".png")).collect(toList()))));
        r.add(new Route("POST", "products/{}", USER, c -> {
            JsonObject p = c.w.products.get(c.p(1));
            check(p != null, 404, "notFound", "productNotFound", "productId");
            check(p.get("productType").getAsString().equals("internal"), 400, "game", "iapProductNeedsPurchase", "productId");
            charge(c.me, p.get("priceMoneyType").getAsString(), p.get("price").getAsLong());
            return purchase(c.w, c.me, p);
        }));
        r.add(new Route("POST", "purchases/google", USER, c -> {
            check(PACKAGE.equals(c.need("packageName")), 400, "validation", "invalidPackage", "packageName");
            check(c.str("purchaseState") == null || c.str("purchaseState").equals("0"), 403, "game", "purchaseNotCompleted", "purchaseState");
            String sku = c.need("productId"), purchaseToken = c.need("purchaseToken");
            check(InAppBillingService.isOwned(purchaseToken), 403, "game", "purchaseNotOwned", "purchaseToken");
            for (JsonObject p : c.w.products.values())
                if (p.has("googleSku") && p.get("googleSku").getAsString().equals(sku)) {
                    check(c.w.usedPurchaseTokens.add(purchaseToken), 400, "game", "purchaseAlreadyConsumed", "purchaseToken");
                    return purchase(c.w, c.me, p);
                }
            throw fail(404, "notFound", "productNotFound", "productId");
        }));
        r.add(new Route("POST", "purchases/google/ad", USER, c -> {
            check("sigv1".equals(c.need("algorithm")), 400, "validation", "unknownAlgorithm", "algorithm");
            String date = c.need("date"), signature = c.need("signature");
            check(sha1Hex("POST/v1/purchases/google/ad" + c.me.userId + date + c.me.userId).equals(signature), 403, "auth",
                    "invalidSignature", "signature");
            check(c.w.usedAdSignatures.add(signature), 403, "game", "adAlreadyRewarded", "signature");
            int coins = c.w.item("video_ad").get("moneyAmount").getAsInt();
            c.me.coins += coins;
            c.w.addStat(c.me, "coins", coins);
            return obj("coins", String.valueOf(coins), "user", c.w.userFull(c.me, c.me, true));
        }));

        r.add(new Route("POST", "fb/{}/connect", USER, c -> {
            String fbId = c.p(1);
            check(("fb-token-" + fbId).equals(c.str("fbToken")), 403, "auth", "invalidFbToken", "fbToken");
            check(c.w.users.values().stream().noneMatch(u -> u != c.me && fbId.equals(u.fbUserId)), 403, "game",
                    "fbAccountAlreadyConnected", "fbUserId");
            c.me.fbUserId = fbId;
            return obj("fbUserId", fbId);
        }));
        r.add(new Route("GET", "fb/{}/requests", USER, c -> {
            ownFb(c);
            List<Object> list = new ArrayList<>();
            for (World.FbRequest f : c.w.fbRequests)
                if (f.toFbUserId.equals(c.p(1)))
                    list.add(0, obj("fbRequestId", f.fbRequestId, "fromFbUserId", f.fromFbUserId, "toFbUserId", f.toFbUserId,
                            "type", f.type, "sender", c.w.userShallow(c.w.users.get(f.senderId), c.me)));
            return page(c, list, 20);
        }));
        r.add(new Route("POST", "fb/{}/requests", USER, c -> {
            ownFb(c);
            String type = c.need("type");
            check(type.equals("ask_coins_gift") || type.equals("sent_coins_gift"), 400, "validation", "invalidParameter", "type");
            check(c.json.has("recipients") && c.json.get("recipients").isJsonArray(), 400, "validation", "missingRequiredParameter", "recipients");
            String requestId = c.need("requestId");
            for (JsonElement to : c.json.getAsJsonArray("recipients")) {
                World.FbRequest f = new World.FbRequest();
                f.fbRequestId = requestId + "_" + to.getAsString();
                f.fromFbUserId = c.me.fbUserId;
                f.toFbUserId = to.getAsString();
                f.type = type;
                f.senderId = c.me.userId;
                c.w.fbRequests.add(f);
            }
            return obj("requestId", requestId, "count", c.json.getAsJsonArray("recipients").size());
        }));
        r.add(new Route("PUT", "fb/{}/requests/{}/accept", USER, c -> {
            World.FbRequest f = fbRequest(c);
            check(f.type.equals("sent_coins_gift"), 403, "game", "notAGift", "fbRequestId");
            c.w.fbRequests.remove(f);
            int coins = c.w.item("ask_friends").get("moneyAmount").getAsInt();
            c.me.coins += coins;
            return obj("coins", String.valueOf(coins), "user", c.w.userShallow(c.me, c.me));
        }));
        r.add(new Route("DELETE", "fb/{}/requests/{}", USER, c -> {
            c.w.fbRequests.remove(fbRequest(c));
            return obj("coins", "0", "user", c.w.userShallow(c.me, c.me));
        }));

        r.add(new Route("GET", "chat", USER, c -> {
            List<Object> list = new ArrayList<>();
            for (World.Chat ch : c.w.chatsOf(c.me)) {
                boolean team = ch.type.equals("team");
                User other = team ? null : c.w.users.get(ch.members.get(ch.members.get(0).equals(c.me.userId) ? 1 : 0));
                World.Team t = team ? c.w.teams.get(ch.teamId) : null;
                list.add(obj("type", ch.type, "chatId", ch.chatId, "teamId", ch.teamId, "userId", other == null ? null : other.userId,
                        "online", other != null && c.w.online(other), "unreadMessages", String.valueOf(c.w.unread(ch, c.me.userId)),
                        "name", team ? t.name : other.username,
                        "picture", team ? c.w.teamShallow(t, c.me).get("flag") : c.w.userShallow(other, c.me).get("picture")));
            }
            return obj("data", list);
        }));
        r.add(new Route("GET", "chat/{}", USER, c -> {
            World.Chat ch = userChat(c.w, c.me, user(c.w, c.p(1)));
            check(ch != null, 404, "game", "chatNotExists", "userId");
            return obj("chatId", ch.chatId);
        }));
        r.add(new Route("POST", "chat/{}", USER, c -> {
            User other = user(c.w, c.p(1));
            World.Chat ch = userChat(c.w, c.me, other);
            if (ch == null) {
                check(other != c.me, 400, "validation", "cannotChatWithYourself", "userId");
                charge(c.me, c.w.item("dual_chat"));
                ch = new World.Chat();
                ch.chatId = "c" + c.w.id();
                ch.type = "user";
                ch.members.add(c.me.userId);
                ch.members.add(other.userId);
                c.w.chats.put(ch.chatId, ch);
            }
            return obj("chatId", ch.chatId);
        }));
        r.add(new Route("GET", "chat/{}/messages", USER, Api::messages));
        r.add(new Route("POST", "devices/register", USER, c -> {
            String token = c.need("token");
            c.w.devices.put(token, c.me.userId);
            return obj("deviceId", Math.abs(token.hashCode() % 1000000));
        }));
        r.add(new Route("POST", "devices/unregister", USER, c -> {
            check(c.me.userId.equals(c.w.devices.get(c.need("token"))), 404, "notFound", "deviceNotFound", "token");
            c.w.devices.remove(c.str("token"));
            return obj("deviceId", Math.abs(c.str("token").hashCode() % 1000000));
        }));
    }

    // ---- outside /v1/: files and the Google user-info ----

    static Object outside(GameServer s, String path, Call c) {
        if (path.equals("/oauth2/v3/userinfo")) {
            String token = c.query.getOrDefault("access_token", "");
            String email = token.startsWith("google-token-") ? token.substring(13) : "";
            check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 401, "auth", "invalid_token", "access_token");
            String[] words = email.substring(0, email.indexOf('@')).split("[._-]+");
            StringBuilder name = new StringBuilder();
            for (String w : words)
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            return obj("sub", "g-" + email, "name", name.toString(), "given_name", name.toString().split(" ")[0],
                    "family_name", words.length > 1 ? name.substring(name.indexOf(" ") + 1) : "",
                    "picture", GameServer.BASE + "/files/icon/" + words[0] + ".png", "email", email, "email_verified", true, "locale", "en");
        }
        String[] parts = path.split("/");   // "", "files", kind, name
        if (parts.length == 4 && parts[2].equals("flag") && parts[3].matches("\\d+\\.png"))
            return new GameServer.Raw("image/png", Png.flag(Integer.parseInt(parts[3].replace(".png", ""))));
        if (parts.length == 4 && parts[2].equals("icon") && parts[3].endsWith(".png"))
            return new GameServer.Raw("image/png", Png.icon(parts[3]));
        if (parts.length == 4 && parts[2].equals("picture") && parts[3].matches("\\d+\\.jpg")) {
            byte[] jpeg = s.world.pictures.get(Integer.parseInt(parts[3].replace(".jpg", "")));
            if (jpeg != null)
                return new GameServer.Raw("image/jpeg", jpeg);
        }
        throw fail(404, "notFound", "fileNotFound", path);
    }

    // ---- helpers ----

    private static void checkClient(Call c) {
        check(CLIENT_ID.equals(c.str("client_id")) && CLIENT_SECRET.equals(c.str("client_secret")), 401, "auth", "invalid_client", "client_id");
    }

    /** A new access token (JWT-shaped, sub = user id) for the user, or a client token when u is null. */
    static Map<String, Object> tokens(World w, User u, String refreshToken) {
        World.Session s = new World.Session();
        s.userId = u == null ? null : u.userId;
        s.expiresAt = System.currentTimeMillis() + GameServer.TOKEN_SECONDS * 1000;
        String token = jwt(u == null ? "client:" + CLIENT_ID : u.userId, s.expiresAt / 1000, w.id());
        w.sessions.put(token, s);
        Map<String, Object> m = obj("access_token", token, "token_type", "Bearer", "expires_in", GameServer.TOKEN_SECONDS);
        if (u != null) {
            if (refreshToken == null) {
                refreshToken = UUID.randomUUID().toString();
                w.refreshTokens.put(refreshToken, u.userId);
            }
            m.put("refresh_token", refreshToken);
            m.put("user_id", u.userId);
            u.lastSeen = System.currentTimeMillis();
        }
        return m;
    }

    private static String jwt(String sub, long exp, String jti) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(GameServer.GSON.toJson(obj("sub", sub, "exp", exp, "jti", jti)).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_KEY, "HmacSHA256"));
            return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object social(Call c) {
        String network = c.need("social_name"), id = c.need("social_identifier"), token = c.need("social_token");
        String email = c.str("email");
        if (network.equals("facebook")) {
            check(token.equals("fb-token-" + id), 401, "auth", "invalidSocialToken", "social_token");
        } else if (network.equals("google")) {
            check(token.startsWith("google-token-") && id.equals("g-" + token.substring(13)), 401, "auth", "invalidSocialToken", "social_token");
            email = token.substring(13);
        } else {
            throw fail(400, "validation", "unknownSocialNetwork", "social_name");
        }
        User u = c.w.users.values().stream().filter(o -> id.equals(network.equals("facebook") ? o.fbUserId : o.googleSub)).findFirst()
                .orElse(network.equals("google") ? c.w.userByName(email) : null);
        if (u == null) {
            check(email != null && !email.trim().isEmpty(), 400, "validation", "emailMissing", "email");
            check(c.w.userByName(email.trim()) == null, 400, "validation", "emailAlreadyTaken", "email");
            check(c.str("username") != null && !c.str("username").trim().isEmpty(), 400, "validation", "usernameMissing", "username");
            u = createUser(c.w, c.str("username"), email, null, c);
        }
        if (network.equals("facebook"))
            u.fbUserId = id;
        else
            u.googleSub = id;
        return tokens(c.w, u, null);
    }

    private static User createUser(World w, String username, String email, String password, Call c) {
        check(username != null && !username.trim().isEmpty(), 400, "validation", "missingRequiredField", "username");
        check(w.userByName(username.trim()) == null, 400, "validation", "usernameAlreadyTaken", "username");
        check(email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), 400, "validation", "invalidEmail", "email");
        check(w.userByName(email.trim()) == null, 400, "validation", "emailAlreadyTaken", "email");
        check(password == null || password.length() >= 6, 400, "validation", "passwordTooShort", "password");
        JsonObject start = w.data.getAsJsonObject("newUser");
        User u = new User();
        u.userId = w.id();
        u.username = username.trim();
        u.email = email.trim();
        u.password = password;
        u.firstname = c.str("firstname");
        u.lastname = c.str("lastname");
        u.locale = c.str("locale");
        u.timezone = c.str("timezone");
        u.country = u.locale != null && u.locale.matches("[a-z]{2}[_-][A-Z]{2}") ? u.locale.substring(3) : "ZZ";
        u.coins = start.get("coins").getAsLong();
        u.gems = start.get("gems").getAsLong();
        u.energy = start.get("energy").getAsLong();
        u.points = start.get("points").getAsLong();
        u.createdAt = u.updatedAt = System.currentTimeMillis();
        w.users.put(u.userId, u);
        return u;
    }

    static boolean flag(String v) { return v.equals("1") || v.equalsIgnoreCase("true"); }

    static User user(World w, String id) {
        User u = w.users.get(id);
        check(u != null, 404, "notFound", "userNotFound", "userId");
        return u;
    }

    private static World.Team team(World w, String id) {
        World.Team t = w.teams.get(id);
        check(t != null, 404, "notFound", "teamNotFound", "teamId");
        return t;
    }

    private static World.Team teamByName(World w, String name) {
        return w.teams.values().stream().filter(t -> t.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static void editTeam(Call c, World.Team t) {
        String name = c.str("name");
        if (name != null && !name.trim().isEmpty() && !name.trim().equalsIgnoreCase(t.name)) {
            check(teamByName(c.w, name.trim()) == null, 400, "validation", "teamNameAlreadyTaken", "name");
            t.name = name.trim();
        }
        check(t.name != null, 400, "validation", "missingRequiredField", "name");
        if (c.str("color") != null)
            t.color = c.str("color");
        if (c.str("opened") != null)
            t.opened = flag(c.str("opened"));
        t.openedMinXp = c.integer("openedMinXp", t.openedMinXp);
        for (String f : new String[]{"locale", "timezone", "country", "flag"})
            if (c.str(f) != null && !c.str(f).isEmpty())
                switch (f) {
                    case "locale": t.locale = c.str(f); break;
                    case "timezone": t.timezone = c.str(f); break;
                    case "country": t.country = c.str(f); break;
                    default: t.flagUrl = c.str(f);
                }
        t.updatedAt = System.currentTimeMillis();
    }

    /** Puts the player in the squad; the squad takes the player's own territories and items. */
    private static void join(World w, User u, World.Team t, int role) {
        u.teamId = t.teamId;
        u.teamRole = role;
        for (World.Territory ter : w.territories.values())
            if (ter.teamId == null && u.userId.equals(ter.userId))
                ter.teamId = t.teamId;
        for (World.TeamItem i : w.teamItems.values())
            if (i.teamId == null && u.userId.equals(i.userId))
                i.teamId = t.teamId;
    }

    /** Takes the player out of the squad (the best member left leads); a kick leaves a "kickout" notice. */
    private static void leave(World w, User u, User kickedBy) {
        if (u.teamId == null)
            return;
        World.Team t = w.teams.get(u.teamId);
        u.teamId = null;
        int role = u.teamRole;
        u.teamRole = 0;
        List<User> rest = w.members(t.teamId);
        rest.sort(Comparator.comparingLong(m -> -m.points));
        if (role == 1 && !rest.isEmpty())
            rest.get(0).teamRole = 1;
        if (kickedBy != null)
            invite(w, "kickout", kickedBy, u, t);
    }

    private static World.Invite invite(World w, String type, User from, User to, World.Team t) {
        World.Invite i = new World.Invite();
        i.joinId = w.id();
        i.type = type;
        i.fromUserId = from.userId;
        i.toUserId = to.userId;
        i.teamId = t.teamId;
        i.createdAt = System.currentTimeMillis();
        w.invites.add(i);
        to.unreadNotifications++;
        return i;
    }

    /** Takes the item's price (moneyAmount in moneyType) from the player. */
    static void charge(User u, JsonObject item) { charge(u, item.get("moneyType").getAsString(), item.get("moneyAmount").getAsLong()); }

    static void charge(User u, String type, long amount) {
        long have = type.equals("coin") ? u.coins : type.equals("gem") ? u.gems : u.energy;
        check(have >= amount, 403, "game", type.equals("coin") ? "notEnoughCoins" : type.equals("gem") ? "notEnoughGems" : "notEnoughEnergy", type);
        credit(u, type, -amount);
    }

    private static void credit(User u, String type, long amount) {
        if (type.equals("coin"))
            u.coins += amount;
        else if (type.equals("gem"))
            u.gems += amount;
        else
            u.energy += amount;
    }

    private static Map<String, Object> purchase(World w, User u, JsonObject p) {
        String type = p.get("productMoneyType").getAsString();
        int quantity = p.get("quantity").getAsInt();
        credit(u, type, quantity);
        return obj("user", w.userFull(u, u, true), "coins", type.equals("coin") ? quantity : 0,
                "gems", type.equals("gem") ? quantity : 0, "energy", type.equals("energy") ? quantity : 0);
    }

    private static JsonObject badgeDef(World w, int badgeId) {
        for (JsonElement e : w.data.getAsJsonArray("badges"))
            if (e.getAsJsonObject().get("badgeId").getAsInt() == badgeId)
                return e.getAsJsonObject();
        return null;
    }

    /** BadgeEntity: the data-file badge plus the player's progress (0..1) and reward state. */
    private static JsonObject badge(World w, User u, JsonObject b) {
        World.UserBadge ub = w.userBadge(u, b.get("badgeId").getAsInt());
        return World.with(b, "userBadgeId", ub == null ? 0 : ub.userBadgeId,
                "progress", ub != null ? 1f : Math.min(1f, (float) w.stat(u, b.get("type").getAsString(), null) / b.get("goal").getAsLong()),
                "active", ub != null, "rewardClaimed", ub != null && ub.claimed, "preferred", false,
                "image", GameServer.BASE + "/files/icon/badge" + b.get("badgeId").getAsInt() + ".png", "earnedAt",
                        ub == null ? null : World.date(ub.earnedAt));
    }

    /** {data, paging:{offset,limit,totalCount}} for the limit/offset query parameters. */
    static Map<String, Object> page(Call c, List<?> all, int defaultLimit) {
        int offset = Math.max(0, c.integer("offset", 0)), limit = Math.max(0, c.integer("limit", defaultLimit));
        List<?> data = all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit));
        return obj("data", data, "paging", obj("offset", offset, "limit", limit, "totalCount", all.size()));
    }

    private static void ownFb(Call c) { check(c.p(1).equals(c.me.fbUserId), 403, "game", "fbUserMismatch", "fbUserId"); }

    private static World.FbRequest fbRequest(Call c) {
        ownFb(c);
        return c.w.fbRequests.stream().filter(f -> f.fbRequestId.equals(c.p(2)) && f.toFbUserId.equals(c.p(1))).findFirst()
                .orElseThrow(() -> fail(404, "notFound", "fbRequestNotFound", "fbRequestId"));
    }

    private static World.Chat userChat(World w, User a, User b) {
        return w.chats.values().stream().filter(ch -> ch.type.equals("user") && ch.members.contains(a.userId)
                && ch.members.contains(b.userId) && a != b)
                .findFirst().orElse(null);
    }

    /** Chat history in time order; "before"/"after" are message ids (cursors), "limit" the page size. */
    private static Object messages(Call c) {
        World.Chat ch = c.w.chats.get(c.p(1));
        check(ch != null && c.w.chatsOf(c.me).contains(ch), 404, "game", "chatNotExists", "chatId");
        int limit = c.integer("limit", 20);
        long before = (long) c.num("before", Long.MAX_VALUE), after = (long) c.num("after", -1);
        List<World.Message> match = new ArrayList<>();
        for (World.Message m : ch.messages)
            if (m.messageId < before && m.messageId > after)
                match.add(m);
        boolean fromOld = c.str("after") != null && c.str("before") == null;
        int from = fromOld ? 0 : Math.max(0, match.size() - limit), to = Math.min(match.size(), from + limit);
        List<Object> data = new ArrayList<>();
        for (World.Message m : match.subList(from, to))
            data.add(c.w.messageView(m));
        ch.read.put(c.me.userId, ch.messages.size());
        String first = to > from ? String.valueOf(match.get(from).messageId) : null;
        String last = to > from ? String.valueOf(match.get(to - 1).messageId) : null;
        boolean older = first != null && ch.messages.get(0).messageId < Long.parseLong(first);
        boolean newer = last != null && ch.messages.get(ch.messages.size() - 1).messageId > Long.parseLong(last);
        return obj("data", data, "paging", obj("before", first, "after", last, "previous", older ? first : null,
                "next", newer ? last : null, "limit", limit));
    }
}
