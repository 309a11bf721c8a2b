package de.galveno.egmmobil.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement server (stub): the whole server state as one JSON tree, seeded from seed.json.
 * Every answer is computed from this tree and every change the app posts is written into it.
 * Tests read and change it through {@link #data()} and the finders; the server handles one request
 * at a time while holding this object's lock, so a test that changes the tree while requests may
 * run synchronizes on the State too.
 * Seed placeholders: {base} is the main base URL, {iso:+N} / {de:+N} the date N days from today as
 * yyyy-MM-dd / dd.MM.yyyy.
 */
public final class State {

    static final DateTimeFormatter GERMAN = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final Pattern DAY = Pattern.compile("\\{(iso|de):([+-]?\\d+)\\}");

    private final JsonObject data;

    State(String seed, String baseUrl) {
        Matcher m = DAY.matcher(seed.replace("{base}", baseUrl));
        StringBuilder text = new StringBuilder();
        while (m.find()) {
            LocalDate day = LocalDate.now().plusDays(Integer.parseInt(m.group(2)));
            m.appendReplacement(text, m.group(1).equals("iso") ? day.toString() : day.format(GERMAN));
        }
        m.appendTail(text);
        data = JsonParser.parseString(text.toString()).getAsJsonObject();
    }

    static State seeded(String baseUrl) throws IOException {
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            return new State(new String(in.readAllBytes(), StandardCharsets.UTF_8), baseUrl);
        }
    }

    /** The live tree: users, tokens, menu, teams, divisions, matches, referees, livetickers ... */
    public JsonObject data() {
        return data;
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject find(String list, String id) {
        return find(list, "id", id);
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject user(String login) {
        return find("users", "login", login);
    }

    /** The user a bearer token was issued to, or null for an unknown or revoked token. */
    public JsonObject userByToken(String token) {
        JsonObject tokens = object(data, "tokens");
        return token == null || !tokens.has(token) ? null : user(tokens.get(token).getAsString());
    }

    String issueToken(String login) {
        String token = UUID.randomUUID().toString().replace("-", "");
        object(data, "tokens").addProperty(token, login);
        return token;
    }

    void revokeToken(String token) {
        object(data, "tokens").remove(token);
    }

    /** A new id for a stored object, e.g. "E101". */
    String newId(String prefix) {
        int next = num(data, "nextId", 100) + 1;
        data.addProperty("nextId", next);
        return prefix + next;
    }

    LocalDate today() {
        return LocalDate.now();
    }

    /* JSON helpers */

    static JsonObject object(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int num(JsonObject o, String key, int fallback) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** A copy for an answer, without the server's own keys. */
    static JsonObject copy(JsonObject o, String... without) {
        JsonObject copy = o.deepCopy();
        for (String key : without) {
            copy.remove(key);
        }
        return copy;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
