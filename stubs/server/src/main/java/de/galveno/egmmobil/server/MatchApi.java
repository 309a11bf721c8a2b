package de.galveno.egmmobil.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (stub): teams, divisions, the division search (WAM), tables computed from the
 * stored results, match lists, match details, result reports and the officials' confirmations.
 * Teams of a user: "teamIds"; referee of a user: "refereeId" (an id of "referees").
 */
final class MatchApi {

    /** WAM selectors: query key (also the division's key), WamData list, WamData selected id. */
    private static final String[][] WAM = {
            {"season_id", "seasons", "selectedSeasonId"},
            {"tenant_id", "associations", "selectedAssociationId"},
            {"competition_basic_type_id", "competitionBasicTypes", "selectedCompetitionBasicTypeId"},
            {"team_type_id", "teamTypes", "selectedTeamTypeId"},
            {"competition_level_id", "competitionLevels", "selectedCompetitionLevelId"},
            {"playing_area_id", "playingAreas", "selectedPlayingAreaId"}};

    private MatchApi() {
    }

    static void register(ReplacementServer s) {
        s.route("GET", "/app/users/me/teams", true, true, MatchApi::userTeams);
        s.route("GET", "/app/users/me/teams/divisions", true, true, MatchApi::userTeamDivisions);
        s.route("GET", "/app/divisions", true, true, c -> {
            JsonArray result = new JsonArray();
            divisions(c, WAM.length).forEach(d -> result.add(divisionVo(c.state, d)));
            c.ok(result);
        });
        s.route("GET", "/app/wam", true, true, MatchApi::wam);
        s.route("GET", "/app/divisions/{divisionId}/table", true, true, MatchApi::table);
        s.route("GET", "/app/users/me/matches", true, true, MatchApi::userMatches);
        s.route("GET", "/app/users/me/matches/bydate", true, true, MatchApi::userMatches);
        s.route("GET", "/app/divisions/{divisionId}/matches", true, true, MatchApi::divisionMatches);
        s.route("GET", "/app/matchofficials/matches", true, true, MatchApi::officialsMatches);
        s.route("GET", "/app/matches/{matchId}", true, true, MatchApi::details);
        s.route("POST", "/app/matches/{matchId}/result", true, true, MatchApi::postResult);
        s.route("POST", "/app/matchofficials/{matchOfficialId}/confirmation", true, true, MatchApi::confirm);
    }

    /* Value objects of the answers */

    static String wamValue(State state, String list, String id) {
        for (JsonElement e : state.data().getAsJsonObject("wam").getAsJsonArray(list)) {
            if (State.str(e.getAsJsonObject(), "id").equals(id)) {
                return State.str(e.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    static JsonObject teamVo(State state, String teamId) {
        JsonObject vo = State.copy(state.find("teams", teamId), "teamTypeId");
        vo.addProperty("seasonName", wamValue(state, "seasons", State.str(state.data(), "currentSeason")));
        vo.addProperty("previousSeason", false);
        return vo;
    }

    static JsonObject divisionVo(State state, JsonObject division) {
        JsonObject vo = State.copy(division, WAM[0][0], WAM[1][0], WAM[2][0], WAM[3][0], WAM[4][0], WAM[5][0],
                "promotion", "relegation", "extraTime", "appointerPhoneNumber", "appointerEmail");
        String season = State.str(division, "season_id");
        vo.addProperty("previousSeason", !season.equals(State.str(state.data(), "currentSeason")));
        vo.addProperty("seasonName", wamValue(state, "seasons", season));
        vo.addProperty("teamTypeName", wamValue(state, "teamTypes", State.str(division, "team_type_id")));
        vo.addProperty("teamTypeSortPos", Integer.parseInt(State.str(division, "team_type_id")));
        vo.addProperty("areaName", wamValue(state, "playingAreas", State.str(division, "playing_area_id")));
        vo.addProperty("competitionBasicTypeId", Integer.parseInt(State.str(division, "competition_basic_type_id")));
        vo.addProperty("competitionBasicTypeName", wamValue(state, "competitionBasicTypes", State.str(division, "competition_basic_type_id")));
        return vo;
    }

    static LocalDateTime kickoff(JsonObject match) {
        return LocalDate.parse(State.str(match, "kickoffDate"), State.GERMAN).atTime(LocalTime.parse(State.str(match, "kickoffTime")));
    }

    /** The user's entry in the match's officials, or null. */
    static JsonObject official(JsonObject user, JsonObject match) {
        String refereeId = State.str(user, "refereeId");
        for (JsonElement e : match.getAsJsonArray("officials")) {
            if (refereeId != null && refereeId.equals(State.str(e.getAsJsonObject(), "refereeId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** True when one of the user's teams plays or the user officiates. */
    static boolean connected(JsonObject user, JsonObject match) {
        JsonArray teams = user.getAsJsonArray("teamIds");
        return State.contains(teams, State.str(match, "homeTeamId")) || State.contains(teams, State.str(match, "awayTeamId"))
                || official(user, match) != null;
    }

    static boolean tickerAllowed(JsonObject user, JsonObject match) {
        return State.bool(match, "livetickerAllowed") && connected(user, match)
                && (ReplacementServer.may(user, "livetickerAllowed") || ReplacementServer.may(user, "livetickerRefereeAllowed"));
    }

    private static boolean reportAllowed(JsonObject user, JsonObject match) {
        return State.bool(match, "reportingResultAllowed") && ReplacementServer.may(user, "resultReportAllowed") && connected(user, match);
    }

    static JsonObject refereeVo(State state, JsonObject user, JsonObject match, JsonObject official) {
        JsonObject vo = State.copy(state.find("referees", State.str(official, "refereeId")), "id", "dates", "idCard");
        vo.addProperty("matchOfficialId", State.str(official, "matchOfficialId"));
        vo.addProperty("refereeId", State.str(official, "refereeId"));
        vo.addProperty("roleId", State.num(official, "roleId", 0));
        vo.addProperty("confirmed", State.bool(official, "confirmed"));
        vo.addProperty("evaluation", State.str(official, "evaluation"));
        vo.addProperty("currentUser", State.str(official, "refereeId").equals(State.str(user, "refereeId")));
        JsonObject division = state.find("divisions", State.str(match, "divisionId"));
        vo.addProperty("appointerPhoneNumber", State.str(division, "appointerPhoneNumber"));
        vo.addProperty("appointerPhoneEmail", State.str(division, "appointerEmail"));
        return vo;
    }

    static JsonObject matchVo(State state, JsonObject user, JsonObject match) {
        JsonObject vo = State.copy(match, "officials", "spectators", "refereeComment");
        vo.addProperty("reportingResultAllowed", reportAllowed(user, match));
        vo.addProperty("livetickerAllowed", tickerAllowed(user, match));
        int reason = State.num(match, "cancellationReasonId", -1);
        vo.addProperty("cancellationReason", reason > 0 ? State.str(state.data().getAsJsonObject("cancellationReasons"), String.valueOf(reason)) : null);
        JsonObject official = official(user, match);
        if (official != null) {
            vo.add("currentMatchOfficial", refereeVo(state, user, match, official));
        }
        return vo;
    }

    static JsonObject detailsVo(State state, JsonObject user, JsonObject match) {
        JsonObject vo = matchVo(state, user, match);
        vo.add("division", divisionVo(state, state.find("divisions", State.str(match, "divisionId"))));
        vo.add("homeTeam", teamVo(state, State.str(match, "homeTeamId")));
        vo.add("awayTeam", teamVo(state, State.str(match, "awayTeamId")));
        vo.addProperty("spectators", State.str(match, "spectators"));
        vo.addProperty("refereeComment", State.str(match, "refereeComment"));
        JsonArray referees = new JsonArray();
        for (JsonElement e : match.getAsJsonArray("officials")) {
            referees.add(refereeVo(state, user, match, e.getAsJsonObject()));
        }
        vo.add("referees", referees);
        return vo;
    }

    /** MatchListVo: the matches by kick-off with the teams and divisions they name. */
    private static JsonObject matchList(State state, JsonObject user, List<JsonObject> matches) {
        matches.sort(Comparator.comparing(MatchApi::kickoff));
        Set<String> teams = new LinkedHashSet<>();
        Set<String> divisions = new LinkedHashSet<>();
        JsonArray matchVos = new JsonArray();
        for (JsonObject m : matches) {
            matchVos.add(matchVo(state, user, m));
            teams.add(State.str(m, "homeTeamId"));
            teams.add(State.str(m, "awayTeamId"));
            divisions.add(State.str(m, "divisionId"));
        }
        JsonObject list = new JsonObject();
        list.add("matches", matchVos);
        list.add("teams", new JsonArray());
        list.add("divisions", new JsonArray());
        teams.forEach(t -> list.getAsJsonArray("teams").add(teamVo(state, t)));
        divisions.forEach(d -> list.getAsJsonArray("divisions").add(divisionVo(state, state.find("divisions", d))));
        return list;
    }

    private static List<JsonObject> matches(State state) {
        List<JsonObject> matches = new ArrayList<>();
        state.list("matches").forEach(e -> matches.add(e.getAsJsonObject()));
        return matches;
    }

    /* Teams and divisions */

    /** The user's teams; include_team_ids replaces them, exclude_team_ids takes some away. */
    private static Set<String> teamFilter(Call c) {
        Set<String> include = ids(c.query("include_team_ids"));
        if (!include.isEmpty()) {
            return include;
        }
        Set<String> teams = new LinkedHashSet<>();
        c.user.getAsJsonArray("teamIds").forEach(e -> teams.add(e.getAsString()));
        teams.removeAll(ids(c.query("exclude_team_ids")));
        return teams;
    }

    private static Set<String> ids(String list) {
        Set<String> ids = new LinkedHashSet<>();
        if (list != null) {
            Arrays.stream(list.split("[,;\\s]+")).filter(id -> !id.isEmpty()).forEach(ids::add);
        }
        return ids;
    }

    private static boolean plays(JsonObject match, Set<String> teams) {
        return teams.contains(State.str(match, "homeTeamId")) || teams.contains(State.str(match, "awayTeamId"));
    }

    /** TeamTypeTeamVo list: the user's teams grouped by team type. */
    private static void userTeams(Call c) throws IOException {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : c.state.data().getAsJsonObject("wam").getAsJsonArray("teamTypes")) {
            groups.put(State.str(e.getAsJsonObject(), "id"), new JsonArray());
        }
        for (JsonElement id : c.user.getAsJsonArray("teamIds")) {
            groups.get(State.str(c.state.find("teams", id.getAsString()), "teamTypeId")).add(teamVo(c.state, id.getAsString()));
        }
        JsonArray result = new JsonArray();
        groups.forEach((type, teams) -> {
            if (teams.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("teamTypeName", wamValue(c.state, "teamTypes", type));
                group.add("teams", teams);
                result.add(group);
            }
        });
        c.ok(result);
    }

    /** The current season's divisions in which the filtered teams play. */
    private static void userTeamDivisions(Call c) throws IOException {
        Set<String> teams = teamFilter(c);
        Set<String> ids = new LinkedHashSet<>();
        matches(c.state).stream().filter(m -> plays(m, teams)).forEach(m -> ids.add(State.str(m, "divisionId")));
        JsonArray result = new JsonArray();
        for (JsonElement e : c.state.list("divisions")) {
            JsonObject d = e.getAsJsonObject();
            if (ids.contains(State.str(d, "id")) && State.str(d, WAM[0][0]).equals(State.str(c.state.data(), "currentSeason"))) {
                result.add(divisionVo(c.state, d));
            }
        }
        c.ok(result);
    }

    /** Divisions that match the first {@code dimensions} WAM selectors of the query (absent = all). */
    private static List<JsonObject> divisions(Call c, int dimensions) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : c.state.list("divisions")) {
            boolean match = true;
            for (int i = 0; i < dimensions; i++) {
                String wanted = c.query(WAM[i][0]);
                match &= wanted == null || wanted.equals(State.str(e.getAsJsonObject(), WAM[i][0]));
            }
            if (match) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    /**
     * WamData: each selector lists the values that the divisions matching the selectors before it
     * still have; a selected id is kept when it is among them.
     */
    private static void wam(Call c) throws IOException {
        JsonObject data = new JsonObject();
        for (int i = 0; i < WAM.length; i++) {
            Set<String> present = new LinkedHashSet<>();
            for (JsonObject d : divisions(c, i)) {
                present.add(State.str(d, WAM[i][0]));
            }
            JsonArray items = new JsonArray();
            for (JsonElement item : c.state.data().getAsJsonObject("wam").getAsJsonArray(WAM[i][1])) {
                if (present.contains(State.str(item.getAsJsonObject(), "id"))) {
                    items.add(item);
                }
            }
            data.add(WAM[i][1], items);
            data.addProperty(WAM[i][2], present.contains(c.query(WAM[i][0])) ? c.query(WAM[i][0]) : null);
        }
        c.ok(data);
    }

    /** TableEntryVo list: 3 points a win, 1 a draw; then goal difference, goals scored, name. */
    private static void table(Call c) throws IOException {
        JsonObject division = c.state.find("divisions", c.path("divisionId"));
        if (division == null || !State.bool(division, "tableAvailable")) {
            c.fail(10, "Für diesen Wettbewerb gibt es keine Tabelle.");
            return;
        }
        Map<String, int[]> rows = new LinkedHashMap<>(); // matches, goals plus, goals minus, points
        for (JsonObject m : matches(c.state)) {
            if (!State.str(m, "divisionId").equals(c.path("divisionId"))) {
                continue;
            }
            int[] home = rows.computeIfAbsent(State.str(m, "homeTeamId"), k -> new int[4]);
            int[] away = rows.computeIfAbsent(State.str(m, "awayTeamId"), k -> new int[4]);
            Integer goalsHome = goals(m, "resultHome");
            Integer goalsAway = goals(m, "resultAway");
            if (goalsHome != null && goalsAway != null && State.num(m, "cancellationReasonId", -1) <= 0) {
                count(home, goalsHome, goalsAway);
                count(away, goalsAway, goalsHome);
            }
        }
        List<String> order = new ArrayList<>(rows.keySet());
        order.sort(Comparator.<String>comparingInt(t -> -rows.get(t)[3])
                .thenComparingInt(t -> rows.get(t)[2] - rows.get(t)[1])
                .thenComparingInt(t -> -rows.get(t)[1])
                .thenComparing(t -> State.str(c.state.find("teams", t), "name")));
        JsonArray table = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            int[] row = rows.get(order.get(i));
            JsonObject entry = new JsonObject();
            entry.addProperty("position", i + 1);
            entry.addProperty("points", row[3]);
            entry.add("team", teamVo(c.state, order.get(i)));
            entry.addProperty("matchesTotal", row[0]);
            entry.addProperty("goalsPlus", row[1]);
            entry.addProperty("goalsMinus", row[2]);
            entry.addProperty("promotion", i < State.num(division, "promotion", 0));
            entry.addProperty("relegation", i >= order.size() - State.num(division, "relegation", 0));
            entry.addProperty("playoff", i == State.num(division, "promotion", 0) && State.bool(division, "playoff"));
            table.add(entry);
        }
        c.ok(table);
    }

    private static Integer goals(JsonObject match, String side) {
        JsonObject result = match.getAsJsonObject(side);
        return result == null || !result.has("goals") || result.get("goals").isJsonNull() ? null : result.get("goals").getAsInt();
    }

    private static void count(int[] row, int plus, int minus) {
        row[0]++;
        row[1] += plus;
        row[2] += minus;
        row[3] += plus > minus ? 3 : plus == minus ? 1 : 0;
    }

    /* Match lists and details */

    /** The filtered teams' matches, limited to from/to (epoch ms of the kick-off) when given. */
    private static void userMatches(Call c) throws IOException {
        Set<String> teams = teamFilter(c);
        long from = c.query("from") == null ? Long.MIN_VALUE : Long.parseLong(c.query("from"));
        long to = c.query("to") == null ? Long.MAX_VALUE : Long.parseLong(c.query("to"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : matches(c.state)) {
            long kickoff = kickoff(m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (plays(m, teams) && kickoff >= from && kickoff <= to) {
                result.add(m);
            }
        }
        c.ok(matchList(c.state, c.user, result));
    }

    private static void divisionMatches(Call c) throws IOException {
        if (c.state.find("divisions", c.path("divisionId")) == null) {
            c.fail(10, "Wettbewerb nicht gefunden.");
            return;
        }
        List<JsonObject> result = new ArrayList<>();
        matches(c.state).stream().filter(m -> State.str(m, "divisionId").equals(c.path("divisionId"))).forEach(result::add);
        c.ok(matchList(c.state, c.user, result));
    }

    /** The user's matches as an official; matchesFilterId 1 before today, 2 from today, else all. */
    private static void officialsMatches(Call c) throws IOException {
        String filter = c.query("matchesFilterId");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : matches(c.state)) {
            boolean past = kickoff(m).toLocalDate().isBefore(c.state.today());
            if (official(c.user, m) != null && ("1".equals(filter) ? past : !"2".equals(filter) || !past)) {
                result.add(m);
            }
        }
        c.ok(matchList(c.state, c.user, result));
    }

    private static void details(Call c) throws IOException {
        JsonObject match = c.state.find("matches", c.path("matchId"));
        if (match == null) {
            c.fail(10, "Spiel nicht gefunden.");
            return;
        }
        c.ok(detailsVo(c.state, c.user, match));
    }

    /**
     * Stores a result report. An older version than the stored one, or a match whose report is not
     * open to the user (header "Liveticker: true" opens it to the match's ticker), answers state 11.
     * A positive cancellationReasonId replaces the results.
     */
    private static void postResult(Call c) throws IOException {
        JsonObject match = c.state.find("matches", c.path("matchId"));
        if (match == null) {
            c.fail(10, "Spiel nicht gefunden.");
            return;
        }
        JsonObject report = c.json();
        boolean viaTicker = "true".equals(c.header("Liveticker")) && tickerAllowed(c.user, match);
        if (!reportAllowed(c.user, match) && !viaTicker) {
            c.fail(11, "Die Ergebnismeldung für dieses Spiel ist gesperrt.");
            return;
        }
        if (State.num(report, "version", 0) < State.num(match, "version", 0)) {
            c.fail(11, "Das Ergebnis wurde inzwischen geändert. Bitte laden Sie das Spiel neu.");
            return;
        }
        int reason = State.num(report, "cancellationReasonId", -1);
        if (reason <= 0 && (goals(report, "resultHome") == null || goals(report, "resultAway") == null)) {
            c.fail(10, "Das Endergebnis fehlt.");
            return;
        }
        match.remove("resultHome");
        match.remove("resultAway");
        if (reason <= 0) {
            match.add("resultHome", report.get("resultHome"));
            match.add("resultAway", report.get("resultAway"));
        }
        match.addProperty("cancellationReasonId", reason);
        for (String key : new String[]{"spectators", "refereeComment"}) {
            if (report.has(key)) {
                match.add(key, report.get(key));
            }
        }
        match.addProperty("version", State.num(match, "version", 0) + 1);
        c.ok(detailsVo(c.state, c.user, match));
    }

    /** Confirms the user's own assignment; the remark (may be empty) is kept. */
    private static void confirm(Call c) throws IOException {
        for (JsonObject m : matches(c.state)) {
            JsonObject official = official(c.user, m);
            if (official != null && c.path("matchOfficialId").equals(State.str(official, "matchOfficialId"))) {
                official.addProperty("confirmed", true);
                official.addProperty("remark", c.form("remark"));
                c.ok(refereeVo(c.state, c.user, m, official));
                return;
            }
        }
        c.fail(10, "Ansetzung nicht gefunden.");
    }
}
