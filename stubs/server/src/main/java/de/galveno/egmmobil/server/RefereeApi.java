package de.galveno.egmmobil.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Base64;

/**
 * Replacement server (stub): the referee's dates and suspension periods, the referee id card, the
 * functionary's digital passes and the photo uploads of both (kept as unconfirmed photos).
 * A suspension period that has begun (validFromDate before today) is read-only.
 */
final class RefereeApi {

    private RefereeApi() {
    }

    static void register(ReplacementServer s) {
        s.route("GET", "/app/users/me/refereedates", true, true, RefereeApi::dates);
        s.route("POST", "/app/users/me/refereedates/suspensionperiods", true, true, RefereeApi::postPeriod);
        s.route("DELETE", "/app/users/me/refereedates/suspensionperiods/{suspensionPeriodId}", true, true, RefereeApi::deletePeriod);
        s.route("GET", "/app/users/me/refereeidcard", true, true, c -> {
            JsonObject referee = referee(c);
            if (referee != null) {
                c.ok(idCard(referee));
            }
        });
        s.route("POST", "/app/users/me/refereeidcard/photo", true, true, RefereeApi::postRefereePhoto);
        s.route("GET", "/app/users/me/functionaryidcard", true, true, c -> {
            JsonObject functionary = functionary(c);
            if (functionary != null) {
                c.ok(State.copy(functionary, "unconfirmedPhoto"));
            }
        });
        s.route("POST", "/app/users/me/functionaryidcard/photo", true, true, RefereeApi::postFunctionaryPhoto);
    }

    /** The user's referee record, or answers 10 and gives null. */
    private static JsonObject referee(Call c) throws IOException {
        JsonObject referee = c.state.find("referees", State.str(c.user, "refereeId"));
        if (referee == null) {
            c.fail(10, "Für Ihr Konto sind keine Schiedsrichterdaten hinterlegt.");
        }
        return referee;
    }

    private static JsonObject functionary(Call c) throws IOException {
        JsonObject functionary = c.user.getAsJsonObject("functionary");
        if (functionary == null) {
            c.fail(10, "Für Ihr Konto ist kein Funktionärsausweis hinterlegt.");
        }
        return functionary;
    }

    private static boolean readonly(State state, JsonObject period) {
        return LocalDate.parse(State.str(period, "validFromDate")).isBefore(state.today());
    }

    private static JsonObject periodVo(State state, JsonObject period) {
        JsonObject vo = period.deepCopy();
        vo.addProperty("readonly", readonly(state, period));
        return vo;
    }

    private static void dates(Call c) throws IOException {
        JsonObject referee = referee(c);
        if (referee == null) {
            return;
        }
        JsonObject dates = State.copy(referee.getAsJsonObject("dates"), "suspensionPeriods");
        dates.addProperty("refereeName", State.str(referee, "firstname") + " " + State.str(referee, "lastname"));
        JsonArray periods = new JsonArray();
        for (JsonElement e : referee.getAsJsonObject("dates").getAsJsonArray("suspensionPeriods")) {
            periods.add(periodVo(c.state, e.getAsJsonObject()));
        }
        dates.add("suspensionPeriods", periods);
        c.ok(dates);
    }

    /**
     * Adds a period without id or replaces the one with its id. A period with until before from, a
     * new one that begins before today or one without reason answers 10; editing a read-only or
     * vanished period answers 11.
     */
    private static void postPeriod(Call c) throws IOException {
        JsonObject referee = referee(c);
        if (referee == null) {
            return;
        }
        JsonObject period = c.json();
        JsonArray periods = referee.getAsJsonObject("dates").getAsJsonArray("suspensionPeriods");
        String id = State.str(period, "id");
        JsonObject stored = null;
        for (JsonElement e : periods) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                stored = e.getAsJsonObject();
            }
        }
        if (State.bool(period, "allDay")) {
            period.addProperty("validFromTime", "00:00:00");
            period.addProperty("validUntilTime", "23:59:59");
        }
        LocalDateTime from;
        LocalDateTime until;
        try {
            from = LocalDate.parse(State.str(period, "validFromDate")).atTime(LocalTime.parse(State.str(period, "validFromTime")));
            until = LocalDate.parse(State.str(period, "validUntilDate")).atTime(LocalTime.parse(State.str(period, "validUntilTime")));
        } catch (DateTimeParseException | NullPointerException e) {
            c.fail(10, "Beginn und Ende müssen als Datum und Uhrzeit angegeben sein.");
            return;
        }
        if (id != null && (stored == null || readonly(c.state, stored))) {
            c.fail(11, "Der Zeitraum kann nicht mehr geändert werden. Bitte laden Sie die Daten neu.");
        } else if (until.isBefore(from)) {
            c.fail(10, "Das Ende liegt vor dem Beginn.");
        } else if (id == null && from.toLocalDate().isBefore(c.state.today())) {
            c.fail(10, "Ein neuer Zeitraum darf nicht in der Vergangenheit beginnen.");
        } else if (State.num(period, "suspensionReasonId", 0) <= 0) {
            c.fail(10, "Bitte wählen Sie einen Grund.");
        } else {
            period.remove("readonly");
            if (stored == null) {
                period.addProperty("id", c.state.newId("S"));
                periods.add(period);
            } else {
                periods.set(indexOf(periods, stored), period);
            }
            c.ok(periodVo(c.state, period));
        }
    }

    private static int indexOf(JsonArray array, JsonObject item) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static void deletePeriod(Call c) throws IOException {
        JsonObject referee = referee(c);
        if (referee == null) {
            return;
        }
        JsonArray periods = referee.getAsJsonObject("dates").getAsJsonArray("suspensionPeriods");
        for (JsonElement e : periods) {
            if (e.getAsJsonObject().get("id").getAsString().equals(c.path("suspensionPeriodId")) && !readonly(c.state, e.getAsJsonObject())) {
                periods.remove(e);
                c.ok(true);
                return;
            }
        }
        c.fail(11, "Der Zeitraum kann nicht mehr gelöscht werden. Bitte laden Sie die Daten neu.");
    }

    private static JsonObject idCard(JsonObject referee) {
        JsonObject card = referee.getAsJsonObject("idCard").deepCopy();
        card.addProperty("refereeId", State.str(referee, "id"));
        card.addProperty("firstname", State.str(referee, "firstname"));
        card.addProperty("lastname", State.str(referee, "lastname"));
        return card;
    }

    /** The base64 "data" of a photo upload, or answers 10 and gives null. */
    private static String photo(Call c) throws IOException {
        String data = State.str(c.json(), "data");
        try {
            if (data != null && Base64.getMimeDecoder().decode(data).length > 0) {
                return data;
            }
        } catch (IllegalArgumentException e) {
            // not base64: answered below
        }
        c.fail(10, "Das Foto konnte nicht gelesen werden.");
        return null;
    }

    /** The photo waits for the association's check: photoStatus 2 (unchecked). */
    private static void postRefereePhoto(Call c) throws IOException {
        JsonObject referee = referee(c);
        String photo = referee == null ? null : photo(c);
        if (photo != null) {
            referee.getAsJsonObject("idCard").addProperty("unconfimedPhoto", photo);
            referee.getAsJsonObject("idCard").addProperty("photoStatus", "2");
            c.ok(idCard(referee));
        }
    }

    private static void postFunctionaryPhoto(Call c) throws IOException {
        JsonObject functionary = functionary(c);
        String photo = functionary == null ? null : photo(c);
        if (photo != null) {
            functionary.addProperty("unconfirmedPhoto", photo);
            c.ok(State.copy(functionary, "unconfirmedPhoto"));
        }
    }
}
