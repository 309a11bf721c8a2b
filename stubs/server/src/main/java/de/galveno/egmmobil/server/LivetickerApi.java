package de.galveno.egmmobil.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Replacement server (stub): livetickers of matches with their events, players and kick-off times.
 * A new ticker takes its players from the teams' squads ("squads").
 * Kick-off times: a section's clock starts when its kick-off event happened (its arrival less the
 * seconds it waited in the app's queue); a posted current minute moves the start to now - durationMillis.
 * Answers give the milliseconds elapsed since then.
 */
final class LivetickerApi {

    /** LivetickerKickoffVo fields for the match sections 2 to 6. */
    private static final String[] KICKOFFS = {"kickoffFirstHalf", "kickoffSecondHalf", "kickoffFirstExtra",
            "kickoffSecondExtra", "kickoffPenaltyShootout"};

    private LivetickerApi() {
    }

    static void register(ReplacementServer s) {
        s.route("GET", "/app/matches/{matchId}/liveticker/allowed", true, true, c -> {
            JsonObject match = match(c);
            if (match != null) {
                c.ok(State.bool(match, "livetickerAllowed"));
            }
        });
        s.route("GET", "/app/matches/{matchId}/liveticker/open", true, true, LivetickerApi::open);
        s.route("GET", "/app/matches/{matchId}/liveticker", true, true, c -> {
            JsonObject match = match(c);
            if (match != null) {
                JsonObject ticker = c.state.find("livetickers", "matchId", c.path("matchId"));
                c.ok(ticker == null ? JsonNull.INSTANCE : tickerVo(c.state, ticker));
            }
        });
        s.route("POST", "/app/livetickers/{livetickerId}/matchinfos", true, true, LivetickerApi::matchInfos);
        s.route("DELETE", "/app/livetickers/{livetickerId}", true, true, LivetickerApi::delete);
        s.route("GET", "/app/livetickers/{livetickerId}/events", true, true, LivetickerApi::events);
        s.route("POST", "/app/livetickers/{livetickerId}/events", true, true, LivetickerApi::postEvent);
        s.route("DELETE", "/app/livetickerevents/{eventId}", true, true, c -> deleteItem(c, "livetickerEvents", c.path("eventId")));
        s.route("GET", "/app/livetickers/{livetickerId}/players", true, true, LivetickerApi::players);
        s.route("POST", "/app/livetickers/{livetickerId}/players", true, true, LivetickerApi::postPlayer);
        s.route("POST", "/app/livetickers/{livetickerId}/players/update", true, true, LivetickerApi::updatePlayers);
        s.route("DELETE", "/app/livetickerplayers/{playerId}", true, true, c -> deleteItem(c, "livetickerPlayers", c.path("playerId")));
        s.route("POST", "/app/livetickers/{livetickerId}/currentminute", true, true, LivetickerApi::currentMinute);
    }

    /**
     * The match of the path when the user may tick it; else answers 10 (unknown match), 13 (no
     * ticker permission) or 14 (neither the user's teams play nor the user officiates) and gives null.
     */
    private static JsonObject match(Call c) throws IOException {
        return allowed(c, c.state.find("matches", c.path("matchId")));
    }

    private static JsonObject allowed(Call c, JsonObject match) throws IOException {
        if (match == null) {
            c.fail(10, "Spiel nicht gefunden.");
        } else if (!ReplacementServer.may(c.user, "livetickerAllowed") && !ReplacementServer.may(c.user, "livetickerRefereeAllowed")) {
            c.fail(13, "Sie sind für den Liveticker nicht freigeschaltet.");
        } else if (!MatchApi.connected(c.user, match)) {
            c.fail(14, "Ihr Verein ist an diesem Spiel nicht beteiligt.");
        } else {
            return match;
        }
        return null;
    }

    /** The ticker of the path when the user may tick its match; else answers and gives null. */
    private static JsonObject ticker(Call c) throws IOException {
        JsonObject ticker = c.state.find("livetickers", c.path("livetickerId"));
        if (ticker == null) {
            c.fail(10, "Liveticker nicht gefunden.");
            return null;
        }
        return allowed(c, c.state.find("matches", State.str(ticker, "matchId"))) == null ? null : ticker;
    }

    static JsonObject kickoffTimes(JsonObject ticker) {
        JsonObject times = new JsonObject();
        JsonObject started = State.object(ticker, "kickoffs");
        long now = System.currentTimeMillis();
        for (int i = 0; i < KICKOFFS.length; i++) {
            if (started.has(String.valueOf(i + 2))) {
                times.addProperty(KICKOFFS[i], now - started.get(String.valueOf(i + 2)).getAsLong());
            }
        }
        return times;
    }

    private static JsonObject tickerTeam(State state, String teamId) {
        JsonObject team = state.find("teams", teamId);
        JsonObject vo = new JsonObject();
        vo.addProperty("id", teamId);
        vo.addProperty("clubId", State.str(team, "clubId"));
        vo.addProperty("name", State.str(team, "name"));
        return vo;
    }

    static JsonObject tickerVo(State state, JsonObject ticker) {
        JsonObject match = state.find("matches", State.str(ticker, "matchId"));
        boolean extraTime = State.bool(state.find("divisions", State.str(match, "divisionId")), "extraTime");
        JsonObject vo = kickoffTimes(ticker);
        vo.add("kickoffTimes", kickoffTimes(ticker));
        vo.addProperty("id", State.str(ticker, "id"));
        vo.addProperty("matchId", State.str(match, "id"));
        vo.add("home", tickerTeam(state, State.str(match, "homeTeamId")));
        vo.add("away", tickerTeam(state, State.str(match, "awayTeamId")));
        vo.add("spectators", ticker.get("spectators"));
        JsonArray referees = new JsonArray();
        for (JsonElement e : match.getAsJsonArray("officials")) {
            JsonObject referee = state.find("referees", State.str(e.getAsJsonObject(), "refereeId"));
            JsonObject r = new JsonObject();
            r.addProperty("roleId", State.num(e.getAsJsonObject(), "roleId", 0));
            r.addProperty("firstname", State.str(referee, "firstname"));
            r.addProperty("lastname", State.str(referee, "lastname"));
            referees.add(r);
        }
        vo.add("referees", referees);
        String venue = State.str(ticker, "venue");
        vo.addProperty("venue", venue != null ? venue : State.str(match.getAsJsonObject("venue"), "name"));
        vo.addProperty("matchDuration", State.num(match, "duration", 90));
        vo.addProperty("extraTime", extraTime);
        vo.addProperty("extraTimeDuration", extraTime ? 30 : 0);
        vo.addProperty("penaltyShootout", extraTime);
        vo.addProperty("penaltyShootoutDuration", extraTime ? 15 : 0);
        vo.addProperty("numberOfRegularHalftimes", 2);
        vo.addProperty("kickoffAllowed", LocalDate.parse(State.str(match, "kickoffDate"), State.GERMAN).equals(state.today()));
        return vo;
    }

    /** Loads the match's ticker, or creates it with the squads of both teams. */
    private static void open(Call c) throws IOException {
        JsonObject match = match(c);
        if (match == null) {
            return;
        }
        if (!State.bool(match, "livetickerAllowed")) {
            c.fail(10, "Für dieses Spiel ist kein Liveticker freigegeben.");
            return;
        }
        JsonObject ticker = c.state.find("livetickers", "matchId", c.path("matchId"));
        if (ticker == null) {
            ticker = new JsonObject();
            String id = c.state.newId("L");
            ticker.addProperty("id", id);
            ticker.addProperty("matchId", c.path("matchId"));
            c.state.list("livetickers").add(ticker);
            addSquads(c.state, id, match);
        }
        c.ok(tickerVo(c.state, ticker));
    }

    /** Adds the squad players that the ticker does not have yet (by personId); true if any. */
    private static boolean addSquads(State state, String tickerId, JsonObject match) {
        boolean added = false;
        for (String team : new String[]{State.str(match, "homeTeamId"), State.str(match, "awayTeamId")}) {
            JsonArray squad = State.object(state.data(), "squads").getAsJsonArray(team);
            for (JsonElement e : squad == null ? new JsonArray() : squad) {
                String personId = State.str(e.getAsJsonObject(), "personId");
                if (items(state, "livetickerPlayers", tickerId).stream().noneMatch(p -> personId.equals(State.str(p, "personId")))) {
                    JsonObject player = e.getAsJsonObject().deepCopy();
                    player.addProperty("id", state.newId("P"));
                    player.addProperty("livetickerId", tickerId);
                    player.addProperty("team", team);
                    state.list("livetickerPlayers").add(player);
                    added = true;
                }
            }
        }
        return added;
    }

    private static List<JsonObject> items(State state, String list, String tickerId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : state.list(list)) {
            if (tickerId.equals(State.str(e.getAsJsonObject(), "livetickerId"))) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    private static boolean removeWhere(JsonArray array, Predicate<JsonObject> condition) {
        boolean removed = false;
        for (int i = array.size() - 1; i >= 0; i--) {
            if (condition.test(array.get(i).getAsJsonObject())) {
                array.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** Spectators and venue when given; the spectators also go to the match. */
    private static void matchInfos(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker == null) {
            return;
        }
        String spectators = c.form("spectators");
        if (spectators != null) {
            ticker.addProperty("spectators", Integer.parseInt(spectators));
            c.state.find("matches", State.str(ticker, "matchId")).addProperty("spectators", spectators);
        }
        if (c.form("venue") != null) {
            ticker.addProperty("venue", c.form("venue"));
        }
        c.ok(tickerVo(c.state, ticker));
    }

    private static void delete(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker != null) {
            String id = State.str(ticker, "id");
            removeWhere(c.state.list("livetickerEvents"), e -> id.equals(State.str(e, "livetickerId")));
            removeWhere(c.state.list("livetickerPlayers"), p -> id.equals(State.str(p, "livetickerId")));
            c.ok(removeWhere(c.state.list("livetickers"), t -> t == ticker));
        }
    }

    /** Deletes an event or player of a ticker the user may tick; false when it is not there. */
    private static void deleteItem(Call c, String list, String id) throws IOException {
        JsonObject item = c.state.find(list, id);
        if (item == null) {
            c.ok(false);
            return;
        }
        c.path.put("livetickerId", State.str(item, "livetickerId"));
        if (ticker(c) != null) {
            c.ok(removeWhere(c.state.list(list), e -> e == item));
        }
    }

    /** The events by sortPos (those without one last, in the order they came). */
    private static void events(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker == null) {
            return;
        }
        List<JsonObject> events = items(c.state, "livetickerEvents", c.path("livetickerId"));
        events.sort(Comparator.comparingInt(e -> State.num(e, "sortPos", Integer.MAX_VALUE)));
        JsonArray result = new JsonArray();
        events.forEach(e -> result.add(State.copy(e, "livetickerId")));
        c.ok(result);
    }

    /** Adds an event without id, or replaces the ticker's event with that id. */
    private static void postEvent(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker == null) {
            return;
        }
        JsonObject event = c.json();
        JsonObject match = c.state.find("matches", State.str(ticker, "matchId"));
        String team = State.str(event, "teamId");
        boolean newKickoff = State.num(event, "eventTypeId", 0) == 28 && State.str(event, "id") == null && event.has("matchSectionId");
        if (State.str(event, "eventTypeId") == null) {
            c.fail(10, "Die Art des Ereignisses fehlt.");
        } else if (team != null && !team.equals(State.str(match, "homeTeamId")) && !team.equals(State.str(match, "awayTeamId"))) {
            c.fail(10, "Die Mannschaft spielt nicht in diesem Spiel.");
        } else if (!store(c, "livetickerEvents", "E", event)) {
            c.fail(10, "Das Ereignis gibt es nicht mehr.");
        } else {
            if (newKickoff) {
                State.object(ticker, "kickoffs").addProperty(State.str(event, "matchSectionId"),
                        System.currentTimeMillis() - 1000L * State.num(event, "sentDelaySeconds", 0));
            }
            c.ok(State.copy(event, "livetickerId"));
        }
    }

    /** Stores a new item (no id) or replaces the ticker's item with its id; false if there is none. */
    private static boolean store(Call c, String list, String prefix, JsonObject item) {
        String id = State.str(item, "id");
        item.addProperty("livetickerId", c.path("livetickerId"));
        if (id == null) {
            item.addProperty("id", c.state.newId(prefix));
            c.state.list(list).add(item);
            return true;
        }
        JsonObject stored = c.state.find(list, id);
        if (stored == null || !c.path("livetickerId").equals(State.str(stored, "livetickerId"))) {
            return false;
        }
        JsonArray array = c.state.list(list);
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == stored) {
                array.set(i, item);
            }
        }
        return true;
    }

    /** LivetickerPlayerContainerVo: the ticker's players by team, ordered by jersey number. */
    private static void players(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker == null) {
            return;
        }
        JsonObject match = c.state.find("matches", State.str(ticker, "matchId"));
        List<JsonObject> players = items(c.state, "livetickerPlayers", c.path("livetickerId"));
        players.sort(Comparator.comparingInt(p -> State.num(p, "jerseyNumber", 100)));
        JsonObject container = new JsonObject();
        container.add("home", new JsonArray());
        container.add("away", new JsonArray());
        for (JsonObject p : players) {
            String side = State.str(p, "team").equals(State.str(match, "homeTeamId")) ? "home" : "away";
            container.getAsJsonArray(side).add(State.copy(p, "livetickerId", "own"));
        }
        c.ok(container);
    }

    /** Adds a player of one of the two teams (the user's own), or replaces one; numbers 1 to 99, unique. */
    private static void postPlayer(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker == null) {
            return;
        }
        JsonObject player = c.json();
        JsonObject match = c.state.find("matches", State.str(ticker, "matchId"));
        String team = State.str(player, "team");
        int number = State.num(player, "jerseyNumber", 0);
        boolean taken = items(c.state, "livetickerPlayers", c.path("livetickerId")).stream().anyMatch(p ->
                State.str(p, "team").equals(team) && State.num(p, "jerseyNumber", 0) == number && !State.str(p, "id").equals(State.str(player, "id")));
        if (team == null || !team.equals(State.str(match, "homeTeamId")) && !team.equals(State.str(match, "awayTeamId"))) {
            c.fail(10, "Die Mannschaft spielt nicht in diesem Spiel.");
        } else if (player.has("jerseyNumber") && (number < 1 || number > 99 || taken)) {
            c.fail(10, "Die Rückennummer muss zwischen 1 und 99 liegen und in der Mannschaft frei sein.");
        } else {
            JsonObject stored = State.str(player, "id") == null ? null : c.state.find("livetickerPlayers", State.str(player, "id"));
            player.addProperty("own", stored == null || State.bool(stored, "own"));
            if (store(c, "livetickerPlayers", "P", player)) {
                c.ok(State.copy(player, "livetickerId", "own"));
            } else {
                c.fail(10, "Den Spieler gibt es nicht mehr.");
            }
        }
    }

    /** removeOwnPlayer drops the players the users added; refreshInDB adds missing squad players. */
    private static void updatePlayers(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker == null) {
            return;
        }
        String id = c.path("livetickerId");
        boolean changed = "true".equals(c.form("removeOwnPlayer"))
                && removeWhere(c.state.list("livetickerPlayers"), p -> id.equals(State.str(p, "livetickerId")) && State.bool(p, "own"));
        if ("true".equals(c.form("refreshInDB"))) {
            changed |= addSquads(c.state, id, c.state.find("matches", State.str(ticker, "matchId")));
        }
        c.ok(changed);
    }

    private static void currentMinute(Call c) throws IOException {
        JsonObject ticker = ticker(c);
        if (ticker == null) {
            return;
        }
        int section = Integer.parseInt(c.form("matchSectionId", "0"));
        if (section >= 2 && section <= 6) {
            long started = System.currentTimeMillis() - Long.parseLong(c.form("durationMillis", "0"));
            State.object(ticker, "kickoffs").addProperty(String.valueOf(section), started);
        }
        c.ok(kickoffTimes(ticker));
    }
}
