// Stand-in for the Takers game server, which can't be had: REST on http://127.0.0.1:18080/v1/, the chat websocket on
// ws://127.0.0.1:18081/chat and the Google user-info answer, with in-memory state seeded from territories.json (beside
// this file: class path first, else stubs/gameserver/territories.json or -Dgameserver.data). GameServer.start() (returns the
// running one), reset() (back to the seed and default settings), main() (starts and blocks).
//
// CONTRACT. Requests: Authorization: Bearer <token>; JSON bodies (Content-Type Application/json), form bodies for oauth2/*
// and users/reset_password, query parameters. Replies: JSON; header X-Server-Datetime "yyyy-MM-dd HH:mm:ss" (local time);
// dates "yyyy-MM-dd HH:mm:ss"; lists {data:[..], paging:{offset,limit,totalCount}}. Errors: 4xx with
// {"error":{"errors":[{type,reason,location,message,details}]}}; a missing, unknown or expired token gives 401 "invalid_token".
// Auth column: - none, C client token, U user token, A either. Access tokens are JWT-shaped (payload {sub: userId, exp, jti}),
// expires_in = TOKEN_SECONDS (3600 or -Dgameserver.tokenSeconds); refresh tokens stay valid and are not rotated.
// Client id/secret: takers-android / takers-secret. LocationObject (gis/location "location", items "dropLocation",
// "srcLocation"): {x: longitude, y: latitude, accuracy: float, speed: float, time: long ms, provider: String}.
// Any reply may carry popMessage {popMessageId,title,text,type,tip,button,buttonData,position,area,coins,points}.
//
// POST oauth2/token/client   -  form client_id, client_secret -> {access_token, token_type, expires_in}; invalid_client
// POST oauth2/token/refresh  -  form client_id, client_secret, refresh_token -> + {refresh_token, user_id}; invalid_token
// POST oauth2/token/password C  form username (or email), password -> {access_token, expires_in, refresh_token, user_id}
// POST oauth2/token/social   C  form social_name facebook|google, social_identifier, social_token (fb-token-<id>, or
//                               google-token-<email> with identifier g-<email>), [email, username] -> as password; for a new
//                               identity in turn emailMissing, emailAlreadyTaken, usernameMissing, usernameAlreadyTaken (location names the field)
// POST users                 C  {username, email, password, firstname, lastname, locale, ...} -> {userId}; location username|email|password
// POST users/reset_password  C  form username -> {username}; userNotFound
// GET  users/{id}            U  ?includeCounts=true -> UserEntity (+ unread counts for oneself); userNotFound
// GET  users/{id}/badges     U  ?status=progress|earned|all&limit&offset -> {data:[BadgeEntity], paging}
// PUT  users/badges/{userBadgeId}/claimRewards U -> {coins, gems, points, user}; rewardAlreadyClaimed
// POST users/follow/{id}, PUT users/unfollow/{id} U -> {userId, following};  GET users/following|followers U -> {data:[user]}
// GET  users/flashNotices    U  -> [{badge}] (bare array: badges earned since the last call)
// PUT  users/onlineStatus, users/pushNotification U {status: bool} -> {status}
// PUT  users/picture         U  Base64 JPEG body (image/jpeg) -> FileObject served at /files/picture/N.jpg
// POST users/logout          U  -> {userId}; the token stops working
// POST teams, PUT teams/{id} U  {name, color, opened, openedMinXp, locale, timezone, country, flag (URL)} -> {teamId};
//                               teamNameAlreadyTaken, notTeamLeader
// GET  teams/{id}            U  -> TeamEntity (chatId for members);  GET teams/{id}/members U -> {data:[user]}
// GET  teams/search          U  ?q&limit&offset -> {data:[TeamEntity], paging}
// POST teams/{id}/join       U  -> {teamId, status}; notEnoughXp (points < openedMinXp), teamClosed (not opened, no invite)
// POST teams/{id}/invite/{userId} U -> {joinId} (costs the "invite" item price); notTeamMember, alreadyMember
// GET  teams/invites         U  ?limit&offset -> {data:[{type invite|kickout, user (with team), joinId, createdAt}], paging}
// PUT  teams/invites/{joinId}/reject U -> {joinId};  DELETE teams/{id}/{userId} U (leader, or oneself) -> TeamEntity
// GET  generator/teams/name  U  -> {data:[5 free names]};  GET generator/teams/flag?count=12 U -> {data:[flag PNG URLs]}
// POST gis/location          U  {location, bounds, zoom} -> {user, lines (own side's open paths), enemyItems, coins, oversized,
//                               distance (m in 24 h), speed (m/s), currentTerritory, newTerritories, popMessage}; a path that
//                               comes back within 20 m around > 300 m2 becomes a territory; speedTooHigh {details location,
//                               speed, speedLimit, accuracy}, mineActivated {details location}
// GET  gis/map               U  ?xmin&ymin&xmax&ymax&zoom -> {lines, users, territories, destroyedTerritories, teamItems}
// GET  gis/radar             U  ?longitude&latitude&scanMode=enemy|squad&minArea (acres)&limit&offset -> {data:[territory
//                               + azimuth, distance (m)], paging}
// GET  territories/point/{x}/{y} U -> TerritoryEntity; noTerritoryAtThisLocation;  GET territories/{id} U -> TerritoryEntity
// GET  territories/{id}/collect U -> {user, coins}; notCoinsAvailable, notOwner;  GET territories/{id}/png - -> image/png
// GET  items                 A  ?categoryCode=other|power|attack|defense|drop&limit&offset -> {data:[ItemEntity], paging}
// GET  items/{id}/arm        U  ?srcLongitude&srcLatitude&destLongitude&destLatitude -> {territory, item (properties distance
//                               m, energy, time s), user, warnings:[{reason, message}]}
// PUT  items/{id}            U  {dropLocation, srcLocation} -> {user, territory, item, coins, moveId}; notEnoughCoins|Gems|Energy,
//                               noTerritoryAtThisLocation, targetOwner, notOwner, outOfRange, noTeam
// GET  leaderboards/users/{star|predator|banker|explorer|guardian} U ?country&name&month=yyyyMM&limit&offset
//                               -> {data:[user + wins (score), position], paging}
// GET  leaderboards/teams/{lord|strategist|militant|avenger|resistant} U (same) -> {data:[team + wins, position], paging}
// GET  leaderboards/countries U -> {countries:[ISO codes]}
// GET  status                -  -> {status, appVersion, tip, AndroidApp:[{packageName:"io.takers.app.android", minVersion}]}
// GET  products              U  -> {data:[ProductEntity]};  POST products/{id} U -> {user, coins, gems, energy} (internal only)
// POST purchases/google      U  {packageName, productId (googleSku), purchaseToken, purchaseState, ...} -> as products; once a token,
//                               and only one the billing stand-in holds as owned (else purchaseNotOwned)
// POST purchases/google/ad   U  {algorithm "sigv1", date, signature = sha1hex("POST/v1/purchases/google/ad" + userId + date +
//                               token sub)} -> {coins, user}; invalidSignature, adAlreadyRewarded
// POST fb/{fbId}/connect     U  {fbToken = fb-token-<fbId>} -> {fbUserId}
// GET  fb/{fbId}/requests    U  ?limit&offset -> {data:[{fbRequestId, fromFbUserId, toFbUserId, type, sender}], paging}
// POST fb/{fbId}/requests    U  {type ask_coins_gift|sent_coins_gift, requestId, recipients:[fbId]} -> {requestId, count}
// PUT  fb/{fbId}/requests/{id}/accept U -> {coins, user} (sent gifts);  DELETE fb/{fbId}/requests/{id} U -> {coins, user}
// GET  chat                  U  -> {data:[{type user|team, chatId, teamId, userId, online, unreadMessages, name, picture}]}
// GET  chat/{userId}         U  -> {chatId}; chatNotExists;  POST chat/{userId} U -> {chatId} (costs the "dual_chat" price)
// GET  chat/{chatId}/messages U ?limit&before&after (message ids) -> {data:[MessageEntity, oldest first],
//                               paging:{before, after, previous, next, limit}}
// POST devices/register      U  {deviceType, token, ...} -> {deviceId};  POST devices/unregister U {deviceType, token}
// Outside /v1/: GET /oauth2/v3/userinfo?access_token=google-token-<email> -> {sub "g-"+email, name, given_name, family_name,
//   picture, email, email_verified true, locale "en"} (else 401); GET /files/flag/N.png, /files/icon/NAME.png, /files/picture/N.jpg.
// Chat socket ws://127.0.0.1:18081/chat?token=<Base64 of the user access token>&device_id=..: the handshake fails on a bad token.
//   in:  {"token", "chatId" (team chat "t<teamId>" or a user chat), "message", "deviceMessageId", "route": "sendMessage"}
//   out: {"OChatMessage": MessageEntity} to the chat members' other sockets, and {"OChatMessage": {messageId, chatId, message
//        "confirmed_receipt", deviceMessageId, createdAt, confirmedAt}} (no owner) back to the sender;
//        {"OMoveMessage": {moveId, userId, from, coins, health, shield, message, move: {moveId, quantity, status hit|destroyed|
//        domePreventedAttack|antiMissileInterception|antiDestroyerInterception, startPoint {coords:[x,y]}, endPoint, endIn,
//        itemCode, totalHealth, itemHealth}, popMessage}} to the attacker and to the players of the side hit.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {
    public static final int HTTP_PORT = 18080, CHAT_PORT = 18081;
    static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
    /** Access-token lifetime (expires_in). */
    static final long TOKEN_SECONDS = Long.getLong("gameserver.tokenSeconds", 3600);
    /** The AndroidApp minVersion that GET status answers; tests may raise it. */
    public static volatile String minVersion = "1.0.0";
    /** While true every request is answered 503, as the server does in maintenance. */
    public static volatile boolean maintenance;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    enum Auth {NONE, CLIENT, USER, ANY}

    interface Handler {
        Object handle(Call c);
    }

    static final class Route {
        final String method;
        final Pattern path;
        final Auth auth;
        final Handler handler;

        Route(String method, String path, Auth auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** An error reply: {"error":{"errors":[{type,reason,location,message,details}]}} with a 4xx status. */
    static final class Fail extends RuntimeException {
        final int status;
        final String type, reason, location;
        Map<String, Object> details;

        Fail(int status, String type, String reason, String location, String message) {
            super(message);
            this.status = status;
            this.type = type;
            this.reason = reason;
            this.location = location;
        }

        Fail details(Object... kv) {
            details = World.obj(kv);
            return this;
        }
    }

    static void check(boolean ok, int status, String type, String reason, String location) {
        if (!ok)
            throw fail(status, type, reason, location);
    }

    static Fail fail(int status, String type, String reason, String location) {
        return new Fail(status, type, reason, location, reason + (location == null ? "" : " (" + location + ")"));
    }

    /** Binary reply (images). */
    record Raw(String type, byte[] data) {
    }

    /** One request: path groups, query, form or JSON body, the caller. */
    static final class Call {
        World w;
        World.User me;
        String token, method;
        Matcher m;
        byte[] body;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        JsonObject json = new JsonObject();

        String p(int i) { return m.group(i); }

        String str(String name) {
            JsonElement e = json.get(name);
            if (e != null && !e.isJsonNull())
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        String need(String name) {
            String v = str(name);
            check(v != null && !v.trim().isEmpty(), 400, "validation", "missingRequiredParameter", name);
            return v.trim();
        }

        double num(String name, double def) {
            String v = str(name);
            try {
                return v == null ? def : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw fail(400, "validation", "invalidParameter", name);
            }
        }

        int integer(String name, int def) { return (int) num(name, def); }

        /** {lon, lat} of a LocationObject/PointObject field, or null. */
        double[] point(String name) {
            JsonElement e = json.get(name);
            if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("x"))
                return null;
            return new double[]{e.getAsJsonObject().get("x").getAsDouble(), e.getAsJsonObject().get("y").getAsDouble()};
        }
    }

    private static GameServer running;
    private final ChatServer chat;
    final List<Route> routes = new ArrayList<>();
    volatile World world = World.load();

    private GameServer() throws IOException, InterruptedException {
        Api.register(routes);
        Play.register(routes);
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "gameserver-http");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        chat = new ChatServer(this);
        chat.startAndWait();
        http.start();
    }

    /** Starts REST on 127.0.0.1:18080 and the chat socket on 127.0.0.1:18081; returns the running one if started. */
    public static synchronized GameServer start() {
        if (running == null) {
            try {
                running = new GameServer();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("game server could not start", e);
            }
        }
        return running;
    }

    /** Back to the seed data: tokens, players, squads, territories, chats; default settings; sockets closed. */
    public static synchronized void reset() {
        minVersion = "1.0.0";
        maintenance = false;
        if (running != null) {
            running.world = World.load();
            running.chat.closeAll();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Game server on " + BASE + "/v1/ and ws://127.0.0.1:" + CHAT_PORT + "/chat");
        Thread.currentThread().join();
    }

    static boolean chatOnline(String userId) {
        GameServer s = running;
        return s != null && s.chat.isConnected(userId);
    }

    /** Sends a frame to every chat socket of the user. */
    static void push(String userId, Object frame) {
        GameServer s = running;
        if (s != null)
            s.chat.sendTo(userId, GSON.toJson(frame), null);
    }

    /** The user of a valid access token, "" for a client token, null when unknown or expired. */
    static String tokenOwner(World w, String token) {
        World.Session s = token == null ? null : w.sessions.get(token);
        if (s == null || s.expiresAt < System.currentTimeMillis())
            return null;
        return s.userId == null ? "" : s.userId;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        int status = 200;
        try {
            result = dispatch(ex);
        } catch (Fail f) {
            status = f.status;
            result = World.obj("error", World.obj("errors", List.of(World.obj("type", f.type, "reason", f.reason,
                    "location", f.location, "message", f.getMessage(), "details", f.details))));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            result = World.obj("error", World.obj("errors", List.of(World.obj("type", "exception", "reason", "internalError",
                    "message", String.valueOf(e)))));
        }
        byte[] out;
        if (result instanceof Raw) {
            ex.getResponseHeaders().set("Content-Type", ((Raw) result).type());
            out = ((Raw) result).data();
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("X-Server-Datetime", World.date(Instant.now().toEpochMilli()));
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String path = decode(ex.getRequestURI().getRawPath()).trim();
        Call c = new Call();
        c.method = ex.getRequestMethod();
        c.body = ex.getRequestBody().readAllBytes();
        parseQuery(ex.getRequestURI().getRawQuery(), c.query);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(c.body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") && text.startsWith("{"))
            c.json = new JsonParser().parse(text).getAsJsonObject();
        else if (type.contains("x-www-form-urlencoded"))
            parseQuery(text, c.form);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        c.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (path.startsWith("/files/") || path.equals("/oauth2/v3/userinfo"))
            return Api.outside(this, path, c);
        check(!maintenance, 503, "maintenance", "maintenance", null);
        check(path.startsWith("/v1/"), 404, "notFound", "noSuchEndpoint", path);
        String rel = path.substring(4);
        for (Route r : routes) {
            Matcher m = r.path.matcher(rel);
            if (!r.method.equals(c.method) || !m.matches())
                continue;
            c.m = m;
            World w = world;
            synchronized (w) {
                c.w = w;
                if (r.auth != Auth.NONE) {
                    String owner = tokenOwner(w, c.token);
                    check(owner != null && (r.auth != Auth.USER || !owner.isEmpty()), 401, "auth", "invalid_token", "Authorization");
                    c.me = w.users.get(owner);
                    if (c.me != null)
                        c.me.lastSeen = System.currentTimeMillis();
                }
                return r.handler.handle(c);
            }
        }
        throw fail(404, "notFound", "noSuchEndpoint", c.method + " " + rel);
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty())
            return;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
