package de.galveno.egmmobil.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Replacement server (stub): the spectator registration. The DfbService calls (main base,
 * /app/spectatorregistration/...) give the matches and clubs of the user; the CoronaService calls
 * (/registration/api/...) keep the clubs' data-processing agreements (AVV), the appointments
 * ("events"), registrations, visitor codes, the report log and make the contact list PDF.
 * State: the seed's "spectators" section. "clubsByLogin" names the clubs a user organizes and
 * evaluates; a match belongs to its home team's club. "managerDays" bounds the organizer's matches
 * around today, "eventSpan" the time an appointment may have around now (else 400 with
 * errors.Time = [OUT_OF_SPAN]). A count is the number of distinct stored codes plus registrations.
 */
final class SpectatorApi {

    static final String OUT_OF_SPAN = "Specified time not in timespan.";
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String MANAGE = "spectatorsRegistrationManageAllowed";
    private static final String EVALUATE = "spectatorsRegistrationEvaluateAllowed";
    private static final String ADMINISTRATE = "spectatorsRegistrationAdministrateAllowed";
    private static final String[] PERSON = {"firstName", "lastName", "streetAddress", "city", "phone", "postCode", "email"};

    private SpectatorApi() {
    }

    static void register(ReplacementServer s) {
        s.route("GET", "/app/spectatorregistration/manager/matches", true, true, SpectatorApi::managerMatches);
        s.route("GET", "/app/spectatorregistration/evaluator/clubs", true, true, SpectatorApi::evaluatorClubs);
        s.route("GET", "/app/spectatorregistration/evaluator/matches", true, true, SpectatorApi::evaluatorMatches);
        s.registrationRoute("GET", "/api/Configuration", allowed(SpectatorApi::configuration, MANAGE));
        s.registrationRoute("POST", "/api/User", allowed(SpectatorApi::registerUser, MANAGE));
        s.registrationRoute("POST", "/api/User/multiple", allowed(SpectatorApi::registerUsers, MANAGE));
        s.registrationRoute("GET", "/api/User/deletedFancards", allowed(c -> c.json(200, deletedCodes(c.state)), MANAGE));
        s.registrationRoute("GET", "/api/Clubs/{clubId}", allowed(SpectatorApi::checkAvv, MANAGE));
        s.registrationRoute("GET", "/api/Clubs", allowed(SpectatorApi::avvSelection, ADMINISTRATE));
        s.registrationRoute("POST", "/api/Clubs", allowed(SpectatorApi::saveAvv, ADMINISTRATE));
        s.registrationRoute("POST", "/api/Matches/visitors", allowed(c -> visitors(c, true), MANAGE));
        s.registrationRoute("POST", "/api/Events/visitors", allowed(c -> visitors(c, false), MANAGE));
        s.registrationRoute("GET", "/api/Matches/{matchId}/count", allowed(c -> count(c, true), MANAGE));
        s.registrationRoute("GET", "/api/Events/{eventId}/count", allowed(c -> count(c, false), MANAGE));
        s.registrationRoute("GET", "/api/Events", allowed(SpectatorApi::events, MANAGE, EVALUATE));
        s.registrationRoute("POST", "/api/Events", allowed(c -> saveEvent(c, null), MANAGE));
        s.registrationRoute("PUT", "/api/Events", allowed(c -> {
            JsonObject event = own(c, false, State.str(c.json(), "eventId"));
            if (event != null) {
                saveEvent(c, event);
            }
        }, MANAGE));
        s.registrationRoute("DELETE", "/api/Events", allowed(SpectatorApi::deleteEvent, MANAGE));
        s.registrationRoute("GET", "/api/Matches/{matchId}/report", allowed(c -> {
            if (own(c, true, c.path("matchId")) != null) {
                report(c, List.of(), List.of(c.path("matchId")));
            }
        }, EVALUATE));
        s.registrationRoute("POST", "/api/Events/report", allowed(SpectatorApi::reportOfBody, EVALUATE));
        s.registrationRoute("GET", "/api/Events/report/log", allowed(SpectatorApi::reportLog, EVALUATE));
    }

    /** The handler when the user has one of the permissions, else 403. */
    private static ReplacementServer.Handler allowed(ReplacementServer.Handler handler, String... permissions) {
        return c -> {
            for (String permission : permissions) {
                if (ReplacementServer.may(c.user, permission)) {
                    handler.handle(c);
                    return;
                }
            }
            c.json(403, problem(403, "Keine Berechtigung für die Zuschauerregistrierung.", null, null));
        };
    }

    /* State */

    static JsonObject section(State state) {
        return State.object(state.data(), "spectators");
    }

    private static JsonArray list(State state, String name) {
        JsonObject section = section(state);
        if (!section.has(name)) {
            section.add(name, new JsonArray());
        }
        return section.getAsJsonArray(name);
    }

    private static JsonObject find(State state, String list, String key, String value) {
        for (JsonElement e : list(state, list)) {
            if (value != null && value.equals(State.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The clubs the user organizes and evaluates. */
    static Set<String> clubIds(State state, JsonObject user) {
        Set<String> ids = new LinkedHashSet<>();
        JsonElement clubs = State.object(section(state), "clubsByLogin").get(State.str(user, "login"));
        if (clubs != null) {
            clubs.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
        }
        return ids;
    }

    static String homeClubId(State state, JsonObject match) {
        return State.str(state.find("teams", State.str(match, "homeTeamId")), "clubId");
    }

    /**
     * The user's match (of a club of the user) or appointment; else answers 400 (no id), 404 or 403
     * and gives null.
     */
    private static JsonObject own(Call c, boolean match, String id) throws IOException {
        JsonObject target = id == null || id.isEmpty() ? null
                : match ? c.state.find("matches", id) : find(c.state, "events", "id", id);
        String clubId = target == null ? null : match ? homeClubId(c.state, target) : State.str(target, "clubId");
        String kind = match ? "Das Spiel" : "Der Termin";
        if (id == null || id.isEmpty()) {
            c.json(400, problem(400, "One or more validation errors occurred.", match ? "MatchId" : "EventId", "The field is required."));
        } else if (target == null) {
            c.json(404, problem(404, kind + " " + id + " ist nicht bekannt.", null, null));
        } else if (!clubIds(c.state, c.user).contains(clubId)) {
            c.json(403, problem(403, kind + " " + id + " gehört nicht zu Ihren Vereinen.", null, null));
        } else {
            return target;
        }
        return null;
    }

    /** An ASP.NET-style problem answer; field and message add errors.{field} = [message]. */
    static JsonObject problem(int status, String title, String field, String message) {
        JsonObject problem = new JsonObject();
        problem.addProperty("title", title);
        problem.addProperty("status", status);
        if (field != null) {
            JsonObject errors = new JsonObject();
            addError(errors, field, message);
            problem.add("errors", errors);
        }
        return problem;
    }

    private static void addError(JsonObject errors, String field, String message) {
        if (!errors.has(field)) {
            errors.add(field, new JsonArray());
        }
        errors.getAsJsonArray(field).add(message);
    }

    /** Adds "The field is required." for each of these fields that is missing or blank. */
    private static void required(JsonObject body, String prefix, JsonObject errors, String... fields) {
        for (String field : fields) {
            String value = State.str(body, field);
            if (value == null || value.isBlank()) {
                addError(errors, prefix + Character.toUpperCase(field.charAt(0)) + field.substring(1), "The field is required.");
            }
        }
    }

    private static void validationFailed(Call c, JsonObject errors) throws IOException {
        JsonObject problem = problem(400, "One or more validation errors occurred.", null, null);
        problem.add("errors", errors);
        c.json(400, problem);
    }

    /* DfbService: matches and clubs */

    static JsonObject apiMatch(State state, JsonObject match) {
        JsonObject home = state.find("teams", State.str(match, "homeTeamId"));
        JsonObject away = state.find("teams", State.str(match, "awayTeamId"));
        JsonObject division = state.find("divisions", State.str(match, "divisionId"));
        LocalDate day = MatchApi.kickoff(match).toLocalDate();
        String weekday = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN);
        JsonObject vo = new JsonObject();
        vo.addProperty("id", State.str(match, "id"));
        vo.addProperty("matchIdentifier", State.str(match, "matchIdentifier"));
        vo.addProperty("version", State.num(match, "version", 1));
        vo.addProperty("kickoffDate", State.str(match, "kickoffDate"));
        vo.addProperty("kickoffTime", State.str(match, "kickoffTime"));
        vo.addProperty("kickoffDay", weekday);
        vo.addProperty("kickoffDateWithDay", weekday + ", " + State.str(match, "kickoffDate"));
        vo.addProperty("kickoffDateWithoutYear", day.format(DateTimeFormatter.ofPattern("dd.MM.")));
        vo.addProperty("kickoffToday", day.equals(state.today()));
        vo.addProperty("kickoffFuture", day.isAfter(state.today()));
        vo.addProperty("homeTeamName", State.str(home, "name"));
        vo.addProperty("awayTeamName", State.str(away, "name"));
        vo.addProperty("homeClubId", State.str(home, "clubId"));
        vo.addProperty("awayClubId", State.str(away, "clubId"));
        vo.addProperty("homeClubNameShort", State.str(find(state, "clubs", "id", State.str(home, "clubId")), "nameShort"));
        vo.addProperty("divisionName", State.str(division, "name"));
        vo.addProperty("divisionTeamTypeName", MatchApi.wamValue(state, "teamTypes", State.str(division, "team_type_id")));
        vo.addProperty("divisionLeagueLevelName", MatchApi.wamValue(state, "competitionLevels", State.str(division, "competition_level_id")));
        vo.addProperty("venuePostcode", State.str(match.getAsJsonObject("venue"), "postcode"));
        return vo;
    }

    /** The matches of the user's clubs with a kick-off day from..to, by kick-off. */
    private static JsonArray clubMatches(Call c, LocalDate from, LocalDate to) {
        Set<String> clubs = clubIds(c.state, c.user);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : c.state.list("matches")) {
            JsonObject m = e.getAsJsonObject();
            LocalDate day = MatchApi.kickoff(m).toLocalDate();
            if (clubs.contains(homeClubId(c.state, m)) && !day.isBefore(from) && !day.isAfter(to)) {
                matches.add(m);
            }
        }
        matches.sort(Comparator.comparing(MatchApi::kickoff));
        JsonArray result = new JsonArray();
        matches.forEach(m -> result.add(apiMatch(c.state, m)));
        return result;
    }

    private static void managerMatches(Call c) throws IOException {
        if (!ReplacementServer.may(c.user, MANAGE)) {
            c.fail(10, "Sie sind für die Zuschauererfassung nicht freigeschaltet.");
            return;
        }
        JsonObject days = State.object(section(c.state), "managerDays");
        LocalDate today = c.state.today();
        c.ok(clubMatches(c, today.minusDays(State.num(days, "back", 14)), today.plusDays(State.num(days, "ahead", 14))));
    }

    private static void evaluatorMatches(Call c) throws IOException {
        if (!ReplacementServer.may(c.user, EVALUATE)) {
            c.fail(10, "Sie sind für die Auswertung nicht freigeschaltet.");
            return;
        }
        try {
            c.ok(clubMatches(c, LocalDate.parse(c.query("kickoffFrom")), LocalDate.parse(c.query("kickoffTo"))));
        } catch (NullPointerException | DateTimeParseException e) {
            c.fail(10, "kickoffFrom und kickoffTo müssen Daten im Format yyyy-MM-dd sein.");
        }
    }

    /** The user's clubs; without one state 1 "Club nicht angegeben", which the app reads as no clubs. */
    private static void evaluatorClubs(Call c) throws IOException {
        if (!ReplacementServer.may(c.user, MANAGE) && !ReplacementServer.may(c.user, EVALUATE)
                && !ReplacementServer.may(c.user, ADMINISTRATE)) {
            c.fail(10, "Sie sind für die Zuschauerregistrierung nicht freigeschaltet.");
            return;
        }
        JsonArray clubs = new JsonArray();
        for (String id : clubIds(c.state, c.user)) {
            JsonObject club = find(c.state, "clubs", "id", id);
            if (club != null) {
                clubs.add(State.copy(club, "avv", "avvBy", "avvAtUtc"));
            }
        }
        if (clubs.size() == 0) {
            c.fail(1, "Club nicht angegeben");
        } else {
            c.ok(clubs);
        }
    }

    /* CoronaService: configuration, agreements */

    /** The fields hidden for a postcode ("configurations"); any other postcode hides none. */
    private static void configuration(Call c) throws IOException {
        JsonObject configured = State.object(section(c.state), "configurations").getAsJsonObject(String.valueOf(c.query("postcode")));
        JsonObject answer = new JsonObject();
        for (String flag : new String[]{"isPhoneHidden", "isAddressHidden", "isCityHidden"}) {
            answer.addProperty(flag, State.bool(configured, flag));
        }
        c.json(200, answer);
    }

    private static JsonObject selection(JsonObject club) {
        JsonObject vo = new JsonObject();
        vo.addProperty("id", State.str(club, "id"));
        vo.addProperty("isSelected", State.bool(club, "avv"));
        return vo;
    }

    /** 200 when the club (by id, else by short name) agreed to the AVV, 403 when not, 404 unknown. */
    private static void checkAvv(Call c) throws IOException {
        JsonObject club = find(c.state, "clubs", "id", c.path("clubId"));
        if (club == null) {
            club = find(c.state, "clubs", "nameShort", c.query("nameShort"));
        }
        if (club == null) {
            c.json(404, problem(404, "Der Verein " + c.path("clubId") + " ist nicht bekannt.", null, null));
        } else {
            c.json(State.bool(club, "avv") ? 200 : 403, selection(club));
        }
    }

    private static void avvSelection(Call c) throws IOException {
        Set<String> mine = clubIds(c.state, c.user);
        JsonArray result = new JsonArray();
        for (String id : c.queryAll("clubIds")) {
            JsonObject club = find(c.state, "clubs", "id", id);
            if (club != null && mine.contains(id)) {
                result.add(selection(club));
            }
        }
        c.json(200, result);
    }

    /** Saves isSelected of each club as its agreement, with who saved it and when; all or nothing. */
    private static void saveAvv(Call c) throws IOException {
        JsonElement clubs = c.json().get("clubs");
        if (clubs == null || !clubs.isJsonArray()) {
            c.json(400, problem(400, "One or more validation errors occurred.", "Clubs", "The Clubs field is required."));
            return;
        }
        Set<String> mine = clubIds(c.state, c.user);
        for (JsonElement e : clubs.getAsJsonArray()) {
            String id = State.str(e.getAsJsonObject(), "id");
            if (find(c.state, "clubs", "id", id) == null || !mine.contains(id)) {
                c.json(403, problem(403, "Der Verein " + id + " gehört nicht zu Ihren Vereinen.", null, null));
                return;
            }
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : clubs.getAsJsonArray()) {
            JsonObject club = find(c.state, "clubs", "id", State.str(e.getAsJsonObject(), "id"));
            club.addProperty("avv", State.bool(e.getAsJsonObject(), "isSelected"));
            club.addProperty("avvBy", State.str(c.user, "login"));
            club.addProperty("avvAtUtc", LocalDateTime.now(ZoneOffset.UTC).format(UTC));
            result.add(selection(club));
        }
        c.json(200, result);
    }

    /* Registrations and visitor codes */

    static JsonArray deletedCodes(State state) {
        JsonArray codes = new JsonArray();
        for (JsonElement e : list(state, "fancards")) {
            if (State.bool(e.getAsJsonObject(), "deleted")) {
                codes.add(State.str(e.getAsJsonObject(), "code"));
            }
        }
        return codes;
    }

    /** Adds the errors of one person's data: names and a valid e-mail are required, the postcode is digits. */
    private static void personErrors(JsonObject person, String prefix, JsonObject errors) {
        required(person, prefix, errors, "firstName", "lastName");
        String email = State.str(person, "email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            addError(errors, prefix + "Email", "The Email field is not a valid e-mail address.");
        }
        String postCode = State.str(person, "postCode");
        if (postCode == null || !postCode.matches("\\d{4,5}")) {
            addError(errors, prefix + "PostCode", "The PostCode field must have 4 or 5 digits.");
        }
    }

    private static JsonObject store(Call c, JsonObject person, String matchId, String eventId) {
        JsonObject registration = new JsonObject();
        registration.addProperty("id", c.state.newId("RG"));
        registration.addProperty("matchId", matchId);
        registration.addProperty("eventId", eventId);
        for (String field : PERSON) {
            String value = State.str(person, field);
            registration.addProperty(field, value == null ? "" : value.trim());
        }
        registration.addProperty("receivedAtUtc", LocalDateTime.now(ZoneOffset.UTC).format(UTC));
        registration.addProperty("sentBy", State.str(c.user, "login"));
        list(c.state, "registrations").add(registration);
        return registration;
    }

    /** One registration for a match (eventId "") or an appointment (matchId ""). */
    private static void registerUser(Call c) throws IOException {
        JsonObject body = c.json();
        String matchId = State.str(body, "matchId");
        String eventId = State.str(body, "eventId");
        boolean match = matchId != null && !matchId.isEmpty();
        if (match == (eventId != null && !eventId.isEmpty())) {
            c.json(400, problem(400, "One or more validation errors occurred.", "MatchId", "Exactly one of matchId and eventId is required."));
            return;
        }
        if (own(c, match, match ? matchId : eventId) == null) {
            return;
        }
        JsonObject errors = new JsonObject();
        personErrors(body, "", errors);
        if (errors.size() > 0) {
            validationFailed(c, errors);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", State.str(store(c, body, match ? matchId : "", match ? "" : eventId), "id"));
        c.json(200, answer);
    }

    /** Registrations of matches sent later; every one has to be valid and of a match of the user, or none is kept. */
    private static void registerUsers(Call c) throws IOException {
        JsonElement registrations = c.json().get("registrations");
        if (registrations == null || !registrations.isJsonArray()) {
            c.json(400, problem(400, "One or more validation errors occurred.", "Registrations", "The Registrations field is required."));
            return;
        }
        JsonObject errors = new JsonObject();
        Set<String> clubs = clubIds(c.state, c.user);
        for (int i = 0; i < registrations.getAsJsonArray().size(); i++) {
            JsonObject person = registrations.getAsJsonArray().get(i).getAsJsonObject();
            JsonObject match = c.state.find("matches", State.str(person, "matchId"));
            if (match == null || !clubs.contains(homeClubId(c.state, match))) {
                addError(errors, "Registrations[" + i + "].MatchId", "No match of your clubs: " + State.str(person, "matchId"));
            }
            personErrors(person, "Registrations[" + i + "].", errors);
        }
        if (errors.size() > 0) {
            validationFailed(c, errors);
            return;
        }
        JsonArray ids = new JsonArray();
        registrations.getAsJsonArray().forEach(e -> ids.add(State.str(store(c, e.getAsJsonObject(), State.str(e.getAsJsonObject(), "matchId"), ""), "id")));
        JsonObject answer = new JsonObject();
        answer.add("ids", ids);
        c.json(200, answer);
    }

    private static JsonArray codes(State state, boolean match, String id) {
        JsonObject codes = State.object(section(state), match ? "matchCodes" : "eventCodes");
        if (!codes.has(id)) {
            codes.add(id, new JsonArray());
        }
        return codes.getAsJsonArray(id);
    }

    static int count(State state, boolean match, String id) {
        int count = codes(state, match, id).size();
        for (JsonElement e : list(state, "registrations")) {
            if (id.equals(State.str(e.getAsJsonObject(), match ? "matchId" : "eventId"))) {
                count++;
            }
        }
        return count;
    }

    /** Keeps the codes scanned for a match or appointment; repeated and deleted codes are not kept again. */
    private static void visitors(Call c, boolean match) throws IOException {
        JsonObject body = c.json();
        String id = State.str(body, match ? "matchId" : "eventId");
        if (own(c, match, id) == null) {
            return;
        }
        JsonElement sent = body.get("userCodes");
        if (sent == null || !sent.isJsonArray()) {
            c.json(400, problem(400, "One or more validation errors occurred.", "UserCodes", "The UserCodes field is required."));
            return;
        }
        JsonArray stored = codes(c.state, match, id);
        JsonArray deleted = deletedCodes(c.state);
        int added = 0;
        for (JsonElement e : sent.getAsJsonArray()) {
            String code = e.getAsString().trim();
            if (!code.isEmpty() && !State.contains(stored, code) && !State.contains(deleted, code)) {
                stored.add(code);
                added++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty(match ? "matchId" : "eventId", id);
        answer.addProperty("added", added);
        answer.addProperty("count", count(c.state, match, id));
        c.json(200, answer);
    }

    private static void count(Call c, boolean match) throws IOException {
        String id = c.path(match ? "matchId" : "eventId");
        if (own(c, match, id) != null) {
            c.json(200, new JsonPrimitive(count(c.state, match, id)));
        }
    }

    /* Appointments */

    private static JsonObject apiEvent(JsonObject event) {
        return State.copy(event, "createdBy");
    }

    /** The appointments of the user's clubs, by time. */
    private static void events(Call c) throws IOException {
        Set<String> clubs = clubIds(c.state, c.user);
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement e : list(c.state, "events")) {
            if (clubs.contains(State.str(e.getAsJsonObject(), "clubId"))) {
                events.add(e.getAsJsonObject());
            }
        }
        events.sort(Comparator.comparing(e -> State.str(e, "timeUtc")));
        JsonArray result = new JsonArray();
        events.forEach(e -> result.add(apiEvent(e)));
        c.json(200, result);
    }

    /** The time the app sends (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', also without zone) as UTC, or null. */
    static LocalDateTime utc(String time) {
        if (time == null) {
            return null;
        }
        try {
            return LocalDateTime.ofInstant(Instant.parse(time), ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(time);
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    /** Creates (event null) or updates an appointment of a club of the user. */
    private static void saveEvent(Call c, JsonObject event) throws IOException {
        JsonObject body = c.json();
        String clubId = State.str(body, "clubId");
        if (find(c.state, "clubs", "id", clubId) == null || !clubIds(c.state, c.user).contains(clubId)) {
            c.json(403, problem(403, "Der Verein " + clubId + " gehört nicht zu Ihren Vereinen.", null, null));
            return;
        }
        JsonObject errors = new JsonObject();
        required(body, "", errors, "description", "location");
        LocalDateTime time = utc(State.str(body, "time"));
        JsonObject span = State.object(section(c.state), "eventSpan");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        if (time == null) {
            addError(errors, "Time", "The Time field is required.");
        } else if (time.isBefore(now.minusDays(State.num(span, "daysBack", 7))) || time.isAfter(now.plusDays(State.num(span, "daysAhead", 90)))) {
            addError(errors, "Time", OUT_OF_SPAN);
        }
        if (errors.size() > 0) {
            validationFailed(c, errors);
            return;
        }
        if (event == null) {
            event = new JsonObject();
            event.addProperty("id", c.state.newId("EV"));
            event.addProperty("createdBy", State.str(c.user, "login"));
            list(c.state, "events").add(event);
        }
        event.addProperty("clubId", clubId);
        event.addProperty("description", State.str(body, "description").trim());
        event.addProperty("location", State.str(body, "location").trim());
        event.addProperty("timeUtc", time.withNano(0).format(UTC));
        String postCode = State.str(body, "postCode");
        event.addProperty("postCode", postCode == null ? "" : postCode.trim());
        c.json(200, apiEvent(event));
    }

    private static void deleteEvent(Call c) throws IOException {
        JsonObject event = own(c, false, c.query("eventId"));
        if (event != null) {
            list(c.state, "events").remove(event);
            c.json(200, apiEvent(event));
        }
    }

    /* Contact list and report log */

    private static void reportOfBody(Call c) throws IOException {
        JsonObject body = c.json();
        List<String> eventIds = new ArrayList<>();
        List<String> matchIds = new ArrayList<>();
        if (body.has("eventIds") && body.get("eventIds").isJsonArray()) {
            body.getAsJsonArray("eventIds").forEach(e -> eventIds.add(e.getAsString()));
        }
        if (body.has("matches") && body.get("matches").isJsonArray()) {
            body.getAsJsonArray("matches").forEach(e -> matchIds.add(State.str(e.getAsJsonObject(), "matchId")));
        }
        if (eventIds.isEmpty() && matchIds.isEmpty()) {
            c.json(400, problem(400, "One or more validation errors occurred.", "EventIds", "Choose at least one event or match."));
            return;
        }
        for (String id : eventIds) {
            if (own(c, false, id) == null) {
                return;
            }
        }
        for (String id : matchIds) {
            if (own(c, true, id) == null) {
                return;
            }
        }
        report(c, eventIds, matchIds);
    }

    /** The contact list PDF of the chosen appointments and matches; the request goes into the report log. */
    private static void report(Call c, List<String> eventIds, List<String> matchIds) throws IOException {
        JsonObject info = c.user.getAsJsonObject("userinfo");
        String name = State.str(info, "given_name") + " " + State.str(info, "family_name");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        ContactListPdf pdf = new ContactListPdf("Kontaktliste");
        pdf.heading("Kontaktliste");
        pdf.text("Angefordert von " + name + " am " + local(now) + " Uhr");
        for (String id : matchIds) {
            JsonObject match = c.state.find("matches", id);
            JsonObject venue = match.getAsJsonObject("venue");
            contacts(pdf, c.state, true, id, State.str(c.state.find("teams", State.str(match, "homeTeamId")), "name") + " - "
                    + State.str(c.state.find("teams", State.str(match, "awayTeamId")), "name"),
                    State.str(match, "kickoffDate") + " " + State.str(match, "kickoffTime") + " Uhr, " + State.str(venue, "name")
                            + ", " + State.str(venue, "postcode") + " " + State.str(venue, "city"));
        }
        for (String id : eventIds) {
            JsonObject event = find(c.state, "events", "id", id);
            contacts(pdf, c.state, false, id, State.str(event, "description"),
                    local(LocalDateTime.parse(State.str(event, "timeUtc"), UTC)) + " Uhr, " + State.str(event, "location")
                            + ", " + State.str(event, "postCode"));
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("requesterId", State.str(info, "sub"));
        entry.addProperty("name", name);
        entry.addProperty("email", State.str(c.user, "email"));
        entry.addProperty("requestedAtUtc", now.format(UTC));
        JsonArray events = new JsonArray();
        eventIds.forEach(events::add);
        JsonArray matches = new JsonArray();
        matchIds.forEach(matches::add);
        entry.add("eventIds", events);
        entry.add("matchIds", matches);
        list(c.state, "reportLog").add(entry);
        c.send(200, "application/pdf", pdf.finish());
    }

    /** One section: the registrations, then the holders of the scanned fan cards. */
    private static void contacts(ContactListPdf pdf, State state, boolean match, String id, String title, String subtitle) {
        pdf.section(title, subtitle + " - " + count(state, match, id) + " Besucher");
        for (JsonElement e : list(state, "registrations")) {
            JsonObject r = e.getAsJsonObject();
            if (id.equals(State.str(r, match ? "matchId" : "eventId"))) {
                person(pdf, r, "Registrierung " + local(LocalDateTime.parse(State.str(r, "receivedAtUtc"), UTC)));
            }
        }
        for (JsonElement code : codes(state, match, id)) {
            JsonObject card = find(state, "fancards", "code", code.getAsString());
            if (card == null) {
                pdf.text("Fankarte " + code.getAsString() + ": nicht bekannt");
            } else {
                person(pdf, card, "Fankarte " + code.getAsString());
            }
        }
    }

    /** A UTC time as the local day and time the contact list shows. */
    private static String local(LocalDateTime utc) {
        return utc.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
    }

    private static void person(ContactListPdf pdf, JsonObject p, String source) {
        pdf.bold(State.str(p, "lastName") + ", " + State.str(p, "firstName") + "  (" + source + ")");
        pdf.text(join(State.str(p, "streetAddress"), join(State.str(p, "postCode"), State.str(p, "city"), " "), ", ")
                + "   Tel. " + blank(State.str(p, "phone")) + "   " + blank(State.str(p, "email")));
    }

    private static String join(String a, String b, String separator) {
        return a == null || a.isEmpty() ? blank(b) : b == null || b.isEmpty() ? a : a + separator + b;
    }

    private static String blank(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }

    /** The log entries that name one of the asked appointments or matches, newest first. */
    private static void reportLog(Call c) throws IOException {
        List<String> eventIds = c.queryAll("eventIds");
        List<String> matchIds = c.queryAll("matchIds");
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : list(c.state, "reportLog")) {
            JsonObject entry = e.getAsJsonObject();
            if (eventIds.stream().anyMatch(id -> State.contains(entry.getAsJsonArray("eventIds"), id))
                    || matchIds.stream().anyMatch(id -> State.contains(entry.getAsJsonArray("matchIds"), id))) {
                entries.add(entry);
            }
        }
        entries.sort(Comparator.comparing((JsonObject e) -> State.str(e, "requestedAtUtc")).reversed());
        JsonArray result = new JsonArray();
        entries.forEach(e -> result.add(State.copy(e, "eventIds", "matchIds")));
        c.json(200, result);
    }
}
