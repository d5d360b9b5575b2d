// Stand-in for the game server's map side: position reports (paths, loops that become territories,
// speed and mine checks), map contents, radar, territory details, coin collection, items (arm, use,
// strikes with move messages) and the leaderboards.
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gameserver.GameServer.Call;
import gameserver.GameServer.Route;
import gameserver.World.TeamItem;
import gameserver.World.Territory;
import gameserver.World.User;

import static gameserver.GameServer.Auth.ANY;
import static gameserver.GameServer.Auth.NONE;
import static gameserver.GameServer.Auth.USER;
import static gameserver.GameServer.check;
import static gameserver.GameServer.fail;
import static gameserver.World.obj;
import static gameserver.World.side;
import static gameserver.World.xy;
import static java.util.stream.Collectors.toList;

final class Play {
    private Play() {
    }

    static void register(List<Route> r) {
        r.add(new Route("POST", "gis/location", USER, Play::location));
        r.add(new Route("GET", "gis/map", USER, Play::map));
        r.add(new Route("GET", "gis/radar", USER, c -> {
            double[] at = {c.num("longitude", 0), c.num("latitude", 0)};
            boolean squad = "squad".equals(c.str("scanMode"));
            double range = c.w.rules.get("radarRangeMetres").getAsDouble(), minArea = c.num("minArea", 0);
            return Api.page(c, c.w.territories.values().stream().filter(t -> t.destroyedAt == 0 && side(t).equals(side(c.me)) == squad
                    && World.acres(t.ring) >= minArea && Geo.distance(at, Geo.pointOnSurface(t.ring)) <= range)
                    .sorted(Comparator.comparingDouble(t -> Geo.distance(at, Geo.pointOnSurface(t.ring)))).map(t -> {
                        Map<String, Object> v = c.w.territoryView(t, c.me, false);
                        v.put("azimuth", Geo.bearing(at, Geo.pointOnSurface(t.ring)));
                        v.put("distance", (float) Geo.distance(at, Geo.pointOnSurface(t.ring)));
                        return v;
                    }).collect(toList()), 20);
        }));
        r.add(new Route("GET", "territories/point/{}/{}", USER, c -> {
            Territory t = c.w.territoryAt(new double[]{Double.parseDouble(c.p(1)), Double.parseDouble(c.p(2))});
            check(t != null, 404, "game", "noTerritoryAtThisLocation", "point");
            return c.w.territoryView(t, c.me, true);
        }));
        r.add(new Route("GET", "territories/(\\d+)", USER, c -> c.w.territoryView(territory(c.w, c.p(1)), c.me, true)));
        r.add(new Route("GET", "territories/(\\d+)/collect", USER, c -> {
            Territory t = territory(c.w, c.p(1));
            check(side(t).equals(side(c.me)) && t.destroyedAt == 0, 403, "game", "notOwner", "territoryId");
            long now = System.currentTimeMillis();
            double accrued = t.accrued(now);
            check(accrued >= 1, 403, "game", "notCoinsAvailable", "territoryId");
            t.coins = accrued - Math.floor(accrued);
            t.incomeFrom = now;
            c.me.coins += (long) accrued;
            c.w.addStat(c.me, "coins", (long) accrued);
            return obj("user", c.w.userFull(c.me, c.me, true), "coins", String.valueOf((long) accrued));
        }));
        r.add(new Route("GET", "territories/(\\d+)/png", NONE, c -> {
            Territory t = territory(c.w, c.p(1));
            int colour = t.teamId == null ? 0x9E9E9E : Integer.parseInt(c.w.teams.get(t.teamId).color.replace("#", ""), 16);
            return new GameServer.Raw("image/png", Png.territory(t.ring, colour));
        }));
        r.add(new Route("GET", "items", ANY, c -> Api.page(c, c.w.items.values().stream()
                .filter(o -> c.str("categoryCode") == null || c.str("categoryCode").equals(o.get("categoryCode").getAsString()))
                .map(o -> c.w.itemView(o, c.me == null ? 0 : Math.max(0, (c.me.active.getOrDefault(o.get("itemCode").getAsString(), 0L)
                        - System.currentTimeMillis()) / 1000))).collect(toList()), 100)));
        r.add(new Route("GET", "items/{}/arm", USER, c -> {
            JsonObject def = item(c);
            check(def.has("rangeKm"), 400, "game", "itemNotArmable", "itemId");
            double[] src = {c.num("srcLongitude", 0), c.num("srcLatitude", 0)}, dst = {c.num("destLongitude", 0), c.num("destLatitude", 0)};
            Territory t = c.w.territoryAt(dst);
            double[] plan = plan(def, src, dst);
            List<Object> warnings = new ArrayList<>();
            if (plan[0] > def.get("rangeKm").getAsDouble())
                warnings.add(obj("reason", "outOfRange", "message", "The target is farther than " + def.get("rangeKm").getAsInt() + " km."));
            if (plan[1] > c.me.energy)
                warnings.add(obj("reason", "notEnoughEnergy", "message", "You need " + (long) plan[1] + " energy."));
            if (t == null)
                warnings.add(obj("reason", "noTerritoryAtThisLocation", "message", "There is no territory at the target."));
            else if (side(t).equals(side(c.me)))
                warnings.add(obj("reason", "targetOwner", "message", "The target is your own territory."));
            return obj("territory", t == null ? null : c.w.territoryView(t, c.me, false), "item", planned(c.w, def, plan),
                    "user", c.w.userFull(c.me, c.me, true), "warnings", warnings);
        }));
        r.add(new Route("PUT", "items/{}", USER, Play::use));
        r.add(new Route("GET", "leaderboards/countries", USER, c -> {
            Set<String> countries = new LinkedHashSet<>();
            c.w.data.getAsJsonArray("countries").forEach(e -> countries.add(e.getAsString()));
            c.w.users.values().forEach(u -> countries.add(u.country));
            return obj("countries", countries);
        }));
        r.add(new Route("GET", "leaderboards/(users|teams)/{}", USER, Play::leaderboard));
    }

    private static Territory territory(World w, String id) {
        Territory t = w.territories.get(Integer.parseInt(id));
        check(t != null, 404, "notFound", "territoryNotFound", "territoryId");
        return t;
    }

    private static JsonObject item(Call c) {
        JsonObject def = c.w.items.get(c.p(1));
        check(def != null, 404, "notFound", "itemNotFound", "itemId");
        return def;
    }

    private static Map<String, Object> teamItemView(TeamItem i) {
        return obj("teamItemId", i.id, "itemCode", i.itemCode, "location", xy(i.location));
    }

    private static void moveTo(User u, double[] p, long time, boolean breakPath) {
        if (breakPath)
            u.path.clear();
        u.location = new double[]{p[0], p[1]};
        u.locationTime = time;
        u.reportedAt = System.currentTimeMillis();
        u.path.add(new double[]{p[0], p[1], time});
    }

    /** POST gis/location: records the report and answers what it changed. */
    private static Object location(Call c) {
        World w = c.w;
        User u = c.me;
        long now = System.currentTimeMillis();
        double[] p = c.point("location");
        check(p != null, 400, "validation", "missingRequiredParameter", "location");
        JsonObject loc = c.json.getAsJsonObject("location");
        long t = loc.has("time") && loc.get("time").getAsLong() > 0 ? loc.get("time").getAsLong() : now;
        JsonObject rules = w.rules;
        double step = 0;
        float speed = 0;
        boolean continues = u.location != null && !u.path.isEmpty() && Math.abs(t - u.locationTime) < 600_000;
        if (continues) {
            step = Geo.distance(u.location, p);
            speed = (float) (step / Math.max(1, (t - u.locationTime) / 1000.0));
            float limit = rules.get("speedLimit").getAsFloat() * (World.isActive(u.active, "speed_booster") ? 2 : 1);
            if (speed > limit) {
                moveTo(u, p, t, true);
                throw fail(403, "game", "speedTooHigh", "location").details("location", xy(p), "speed", speed, "speedLimit", limit,
                        "accuracy", loc.has("accuracy") ? loc.get("accuracy").getAsString() : null);
            }
        }
        JsonObject mine = w.item("mine");
        for (TeamItem i : w.teamItems.values())
            if (i.itemCode.equals("mine") && !side(i).equals(side(u)) && Geo.distance(i.location, p) <= mine.get("radius").getAsDouble()) {
                w.teamItems.remove(i.id);
                long lost = Math.min(u.coins, mine.get("coinsLost").getAsLong());
                u.coins -= lost;
                if (w.users.containsKey(i.userId))
                    w.addStat(w.users.get(i.userId), "defenses", 1);
                moveTo(u, p, t, true);
                throw fail(403, "game", "mineActivated", "location").details("location", xy(i.location), "coins", lost);
            }
        moveTo(u, p, t, !continues);
        u.walkRemainder += step;
        int coins = (int) (u.walkRemainder / 100) * rules.get("coinsPer100Metres").getAsInt();
        u.walkRemainder %= 100;
        if (step > 0) {
            u.walkLog.add(new double[]{now, step});
            w.addStat(u, "distance", Math.round(step));
        }
        List<Object> created = new ArrayList<>();
        int oversized = 0;
        Map<String, Object> pop = null;
        int n = u.path.size();
        for (int i = 0; i < n - 3; i++) {
            if (Geo.distance(u.path.get(i), p) > rules.get("loopCloseMetres").getAsDouble())
                continue;
            List<double[]> ring = new ArrayList<>(u.path.subList(i, n));
            double area = Geo.area(ring);
            if (area < rules.get("minAreaSqMetres").getAsDouble())
                continue;
            moveTo(u, p, t, true);
            if (area > rules.get("maxAreaSqMetres").getAsDouble()) {
                oversized = 1;
                break;
            }
            Territory ter = new Territory();
            ter.id = Integer.parseInt(w.id());
            ter.teamId = u.teamId;
            ter.userId = u.userId;
            ter.ring = ring;
            ter.createdAt = ter.incomeFrom = now;
            ter.health = ter.maxHealth = 100;
            ter.maxShield = 50;
            double acres = World.acres(ring);
            ter.coinsPerHour = Math.max(1, Math.round(acres));
            w.territories.put(ter.id, ter);
            int points = 10 + (int) Math.round(acres * 10), bonus = 10;
            coins += bonus;
            w.addStat(u, "territories", 1);
            w.addStat(u, "points", points);
            created.add(w.territoryView(ter, u, false));
            pop = obj("popMessageId", "territory-" + ter.id, "title", "New territory", "text", "You took " + acres + " acres.",
                    "type", "success", "tip", "Share it with your friends.", "button", "share_territory", "buttonData", String.valueOf(ter.id),
                    "position", String.valueOf(w.rank(u)), "area", String.valueOf(acres), "coins", String.valueOf(bonus),
                            "points", String.valueOf(points));
            break;
        }
        if (coins > 0) {
            u.coins += coins;
            w.addStat(u, "coins", coins);
        }
        List<Object> enemyItems = w.teamItems.values().stream().filter(i -> World.isActive(u.active, "mine_detector") && !side(i).equals(side(u))
                && Geo.distance(i.location, p) < 300).map(Play::teamItemView).collect(toList());
        Territory current = w.territoryAt(p);
        return obj("user", w.userFull(u, u, true), "lines", w.lines(side(u), false, null), "enemyItems", enemyItems, "coins", coins,
                "oversized", oversized, "distance", (float) w.distanceOfLastHours(u), "speed", speed,
                "currentTerritory", current == null ? null : w.territoryView(current, u, true), "newTerritories", created, "popMessage", pop);
    }

    /** GET gis/map: territories, destroyed ones (last day), players, own items and lines within the bounds. */
    private static Object map(Call c) {
        World w = c.w;
        double[] box = {c.num("xmin", -180), c.num("ymin", -90), c.num("xmax", 180), c.num("ymax", 90)};
        long now = System.currentTimeMillis();
        List<String> lines = w.lines(side(c.me), false, null);
        if (World.isActive(c.me.active, "path_tracker"))
            lines.addAll(w.lines(side(c.me), true, null));
        return obj("lines", lines,
                "users", w.users.values().stream().filter(u -> u.location != null && Geo.intersects(Geo.bounds(List.of(u.location)), box)
                        && (u == c.me || !World.isActive(u.active, "stealth_mode"))).map(u -> w.userFull(u, c.me, true)).collect(toList()),
                "territories", w.territories.values().stream().filter(t -> t.destroyedAt == 0 && Geo.intersects(Geo.bounds(t.ring), box))
                        .map(t -> w.territoryView(t, c.me, false)).collect(toList()),
                "destroyedTerritories", w.territories.values().stream().filter(t -> t.destroyedAt > now - 86400_000L
                        && Geo.intersects(Geo.bounds(t.ring), box))
                        .map(t -> w.territoryView(t, c.me, false)).collect(toList()),
                "teamItems", w.teamItems.values().stream().filter(i -> Geo.intersects(Geo.bounds(List.of(i.location)), box)
                        && (side(i).equals(side(c.me)) || World.isActive(c.me.active, "mine_detector"))).map(Play::teamItemView).collect(toList()));
    }

    /** {km, energy, seconds} of a strike from src to dst. */
    private static double[] plan(JsonObject def, double[] src, double[] dst) {
        double km = Geo.distance(src, dst) / 1000;
        return new double[]{Math.round(km * 100) / 100.0, Math.max(1, Math.ceil(km * def.get("energyPerKm").getAsDouble())),
                Math.max(5, Math.round(km / def.get("speedKmh").getAsDouble() * 3600))};
    }

    private static JsonObject planned(World w, JsonObject def, double[] plan) {
        return World.with(w.itemView(def, 0), "properties", obj("distance", World.property("distance", plan[0] * 1000),
                "energy", World.property("energy", plan[1]), "time", World.property("time", plan[2])));
    }

    private static Territory target(World w, double[] drop) {
        Territory t = drop == null ? null : w.territoryAt(drop);
        check(t != null, 404, "game", "noTerritoryAtThisLocation", "dropLocation");
        return t;
    }

    /** PUT items/{id}: pays for the item and applies it. */
    private static Object use(Call c) {
        World w = c.w;
        User me = c.me;
        JsonObject def = item(c);
        String code = def.get("itemCode").getAsString();
        double[] drop = c.point("dropLocation"), src = c.point("srcLocation");
        long now = System.currentTimeMillis();
        Map<String, Object> out = obj("item", w.itemView(def, 0), "coins", 0);
        switch (def.get("categoryCode").getAsString()) {
            case "power":
                Api.charge(me, def);
                if (def.has("energyGain"))
                    me.energy += def.get("energyGain").getAsLong();
                else
                    me.active.put(code, now + def.get("seconds").getAsLong() * 1000);
                break;
            case "drop":
                check(drop != null, 400, "validation", "missingRequiredParameter", "dropLocation");
                Api.charge(me, def);
                out.put("teamItemId", w.addTeamItem(code, me.teamId, me.userId, drop).id);
                break;
            case "defense":
                if (code.equals("dome")) {
                    World.Team team = me.teamId == null ? null : w.teams.get(me.teamId);
                    check(team != null, 403, "game", "noTeam", "teamId");
                    if (!team.freeDome)
                        Api.charge(me, def);
                    team.freeDome = false;
                    team.arsenal.put(code, now + def.get("seconds").getAsLong() * 1000);
                    break;
                }
                Territory own = target(w, drop);
                check(side(own).equals(side(me)), 403, "game", "notOwner", "dropLocation");
                Api.charge(me, def);
                own.maxHealth += def.has("maxHealth") ? def.get("maxHealth").getAsDouble() : 0;
                own.health = Math.min(own.maxHealth, own.health + (def.has("health") ? def.get("health").getAsDouble() : 0));
                own.shield = Math.min(own.maxShield, own.shield + (def.has("shield") ? def.get("shield").getAsDouble() : 0));
                own.wall |= code.equals("wall");
                own.drone |= code.equals("drone");
                out.put("territory", w.territoryView(own, me, false));
                break;
            case "attack":
                Territory t = target(w, drop);
                check(!side(t).equals(side(me)), 403, "game", "targetOwner", "dropLocation");
                if (def.has("rangeKm"))
                    return strike(c, def, t, src != null ? src : me.location, drop);
                Api.charge(me, def);
                t.wall = false;
                hit(w, me, t, def.get("damage").getAsDouble());
                out.put("territory", w.territoryView(t, me, false));
                break;
            default:
                throw fail(400, "game", "itemNotUsable", "itemId");
        }
        out.put("user", w.userFull(me, me, true));
        return out;
    }

    /** Damage to the shield first, then health; returns {shield, health} taken. A territory at 0 health is destroyed. */
    private static double[] hit(World w, User attacker, Territory t, double damage) {
        double s = Math.min(t.shield, damage), h = Math.min(t.health, damage - s);
        t.shield -= s;
        t.health -= h;
        w.addStat(attacker, "attacks", 1);
        if (t.health <= 0) {
            t.destroyedAt = System.currentTimeMillis();
            w.addStat(attacker, "destroyed", 1);
        }
        return new double[]{s, h};
    }

    /** Missile, destroyer or black missile: dome and anti items stop it, else it hits; move messages go to both sides. */
    private static Object strike(Call c, JsonObject def, Territory t, double[] src, double[] drop) {
        World w = c.w;
        User me = c.me;
        String code = def.get("itemCode").getAsString();
        check(src != null, 400, "validation", "missingRequiredParameter", "srcLocation");
        double[] plan = plan(def, src, drop);
        check(plan[0] <= def.get("rangeKm").getAsDouble(), 403, "game", "outOfRange", "dropLocation");
        check(plan[1] <= me.energy, 403, "game", "notEnoughEnergy", "energy");
        Api.charge(me, def);
        me.energy -= (long) plan[1];
        World.Team team = t.teamId == null ? null : w.teams.get(t.teamId);
        TeamItem anti = w.teamItems.values().stream().filter(i -> side(i).equals(side(t)) && w.item(i.itemCode).has("stops")
                && w.item(i.itemCode).getAsJsonArray("stops").contains(new JsonPrimitive(code))
                && Geo.distance(i.location, drop) <= w.item(i.itemCode).get("radius").getAsDouble()).findFirst().orElse(null);
        String status;
        double[] taken = {0, 0};
        long gain = 0;
        if (team != null && World.isActive(team.arsenal, "dome")) {
            status = "domePreventedAttack";
        } else if (anti != null) {
            status = code.equals("destroyer") ? "antiDestroyerInterception" : "antiMissileInterception";
            w.teamItems.remove(anti.id);
            if (w.users.containsKey(anti.userId))
                w.addStat(w.users.get(anti.userId), "defenses", 1);
        } else {
            taken = hit(w, me, t, def.get("damage").getAsDouble() * (t.wall ? 0.5 : 1));
            gain = Math.round((taken[0] + taken[1]) / 3);
            me.coins += gain;
            status = t.destroyedAt != 0 ? "destroyed" : "hit";
        }
        String moveId = "m" + w.id();
        Map<String, Object> move = obj("moveId", moveId, "quantity", 1, "status", status,
                "startPoint", obj("coords", Arrays.asList(src[0], src[1])), "endPoint", obj("coords", Arrays.asList(drop[0], drop[1])),
                "endIn", obj("itemPropertyCode", "time", "show", true, "value", (int) plan[2]), "itemCode", code,
                "totalHealth", String.valueOf(Math.round(t.health)), "itemHealth", String.valueOf(Math.round(taken[0] + taken[1])));
        Map<String, Object> message = obj("moveId", moveId, "userId", me.userId, "from", me.username, "coins", String.valueOf(gain),
                "health", String.valueOf(Math.round(taken[1])), "shield", String.valueOf(Math.round(taken[0])),
                "message", me.username + ": " + def.get("itemName").getAsString() + " on territory " + t.id + ", " + status, "move", move);
        GameServer.push(me.userId, obj("OMoveMessage", message));
        Map<String, Object> warned = new LinkedHashMap<>(message);
        warned.put("popMessage", obj("popMessageId", "move-" + moveId, "title", "Under attack", "type", "warning",
                "text", me.username + " fired a " + def.get("itemName").getAsString() + " at your territory: " + status + "."));
        w.users.values().stream().filter(u -> u != me && side(u).equals(side(t))).forEach(u -> GameServer.push(u.userId,
                obj("OMoveMessage", warned)));
        return obj("user", w.userFull(me, me, true), "territory", w.territoryView(t, me, false), "item", planned(w, def, plan),
                "coins", gain, "moveId", moveId);
    }

    /** GET leaderboards/users|teams/{topic}?country&name&month&limit&offset; "wins" holds the score. */
    private static Object leaderboard(Call c) {
        World w = c.w;
        String topic = c.p(2), month = c.str("month"), country = c.str("country"), name = c.str("name");
        List<Map<String, Object>> rows = new ArrayList<>();
        if (c.p(1).equals("users")) {
            for (User u : w.users.values())
                if (country == null || country.equals(u.country)) {
                    Map<String, Object> v = w.userShallow(u, c.me);
                    v.put("wins", String.valueOf(userScore(w, u, topic, month)));
                    rows.add(v);
                }
        } else {
            for (World.Team t : w.teams.values())
                if (country == null || country.equals(t.country)) {
                    Map<String, Object> v = w.teamShallow(t, c.me);
                    v.put("wins", String.valueOf(teamScore(w, t, topic, month)));
                    rows.add(v);
                }
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> v) -> -Long.parseLong((String) v.get("wins")))
                .thenComparing(v -> String.valueOf(v.containsKey("username") ? v.get("username") : v.get("name"))));
        List<Object> ranked = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> v = rows.get(i);
            v.put("position", i + 1);
            String label = String.valueOf(v.containsKey("username") ? v.get("username") : v.get("name"));
            if (name == null || label.toLowerCase().contains(name.toLowerCase()))
                ranked.add(v);
        }
        return Api.page(c, ranked, 20);
    }

    private static long userScore(World w, User u, String topic, String month) {
        switch (topic) {
            case "star": return month == null ? u.points : w.stat(u, "points", month);
            case "predator": return w.stat(u, "attacks", month);
            case "banker": return month == null ? u.coins : w.stat(u, "coins", month);
            case "explorer": return w.stat(u, "distance", month);
            case "guardian": return w.stat(u, "defenses", month);
            default: throw fail(404, "notFound", "unknownTopic", "topic");
        }
    }

    private static long teamScore(World w, World.Team t, String topic, String month) {
        String stat;
        switch (topic) {
            case "lord":
            case "strategist":
                double area = 0;
                int count = 0;
                for (Territory ter : w.territories.values())
                    if (ter.destroyedAt == 0 && t.teamId.equals(ter.teamId) && (month == null
                            || World.MONTH.format(Instant.ofEpochMilli(ter.createdAt)).equals(month))) {
                        area += Geo.area(ter.ring) / Geo.SQ_METRES_PER_ACRE;
                        count++;
                    }
                return topic.equals("lord") ? Math.round(area) : count;
            case "militant": stat = "attacks"; break;
            case "avenger": stat = "destroyed"; break;
            case "resistant": stat = "defenses"; break;
            default: throw fail(404, "notFound", "unknownTopic", "topic");
        }
        long sum = 0;
        for (User u : w.members(t.teamId))
            sum += w.stat(u, stat, month);
        return sum;
    }
}
