package de.galveno.egmmobil.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

/**
 * Replacement server (stub): login, user, terms, password policy / change / reset, configuration
 * (menu and features), push tokens and the web pages behind the menu's http items.
 * Login error codes (header X-DFBnet-LoginErrorCode): 4010 wrong user or password, 4020 deactivated,
 * 4030 password expired (passwordValidUntil before today), 4040 password breaks the policy,
 * 4050 locked (after MAX_FAILED wrong passwords).
 */
final class AccountApi {

    static final int MAX_FAILED = 5;
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(ReplacementServer s) {
        s.route("GET", "/sso/oauth/authorize", false, false, AccountApi::authorize);
        s.route("GET", "/rest/users/me/authorize3rdparty", true, false, AccountApi::authorizeThirdParty);
        s.route("GET", "/app/users/me", true, false, c -> c.json(200, userVo(c.state, c.user)));
        s.route("POST", "/app/users/me/agb", true, false, AccountApi::saveAgb);
        s.route("DELETE", "/app/users/me/token", true, false, c -> {
            c.state.revokeToken(c.token);
            c.text(200, "true");
        });
        s.route("POST", "/app/password/check", false, false, AccountApi::checkPassword);
        s.route("POST", "/app/password/change", false, false, AccountApi::changePassword);
        s.route("POST", "/app/password/reset", false, false, AccountApi::resetPassword);
        s.route("GET", "/app/configuration", true, true, AccountApi::configuration);
        s.route("POST", "/app/users/me/pushtokens", true, true, c -> pushTokens(c, c.form("token"), null));
        s.route("PUT", "/app/users/me/pushtokens", true, true, c -> pushTokens(c, c.form("token"), c.form("tokenOld")));
        s.route("DELETE", "/app/users/me/pushtokens/{token}", true, true, c -> pushTokens(c, null, c.path("token")));
        s.route("GET", "/pages/{page}", false, false, AccountApi::page);
    }

    /** OAuth implicit grant: Basic credentials in, 302 to redirect_uri#access_token=... out. */
    private static void authorize(Call c) throws IOException {
        String redirect = c.query("redirect_uri");
        if (!"token".equals(c.query("response_type")) || c.query("client_id") == null || redirect == null) {
            c.text(400, "response_type=token, client_id and redirect_uri are required");
            return;
        }
        String[] credentials = basic(c.header("Authorization"));
        JsonObject user = credentials == null ? null : c.state.user(credentials[0]);
        int code = loginError(c.state, user, credentials == null ? null : credentials[1]);
        if (code != 0) {
            c.status(401, "X-DFBnet-LoginErrorCode", String.valueOf(code));
            return;
        }
        user.addProperty("failedLogins", 0);
        c.redirect(redirect + "#access_token=" + c.state.issueToken(State.str(user, "login"))
                + "&token_type=Bearer&expires_in=3600&scope=app");
    }

    /** 0 when the login may pass, else its error code; counts wrong passwords. */
    private static int loginError(State state, JsonObject user, String password) {
        if (user == null) {
            return 4010;
        }
        if (State.num(user, "failedLogins", 0) >= MAX_FAILED) {
            return 4050;
        }
        if (!State.str(user, "password").equals(password)) {
            user.addProperty("failedLogins", State.num(user, "failedLogins", 0) + 1);
            return 4010;
        }
        if (!State.bool(user, "active")) {
            return 4020;
        }
        String validUntil = State.str(user, "passwordValidUntil");
        if (validUntil != null && LocalDate.parse(validUntil).isBefore(state.today())) {
            return 4030;
        }
        for (JsonElement criterion : policy(state, user, null, password, "de")) {
            if (!criterion.getAsJsonObject().get("compliant").getAsBoolean()) {
                return 4040;
            }
        }
        return 0;
    }

    private static String[] basic(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int i = pair.indexOf(':');
        return i < 0 ? null : new String[]{pair.substring(0, i), pair.substring(i + 1)};
    }

    /** Authorization code for a third-party app: 302 to redirect_uri?code=...&state=... */
    private static void authorizeThirdParty(Call c) throws IOException {
        if (!"code".equals(c.query("response_type")) || c.query("redirect_uri") == null || c.query("state") == null) {
            c.text(400, "response_type=code, redirect_uri and state are required");
            return;
        }
        c.redirect(c.query("redirect_uri") + "?code=" + UUID.randomUUID() + "&state="
                + URLEncoder.encode(c.query("state"), StandardCharsets.UTF_8));
    }

    /** UserVo: userinfo, permissioninfo and the current terms with the user's confirmation. */
    static JsonObject userVo(State state, JsonObject user) {
        JsonObject agb = state.data().getAsJsonObject("agb");
        JsonObject agbinfo = new JsonObject();
        agbinfo.addProperty("agbId", State.str(agb, "id"));
        agbinfo.addProperty("agbUrl", State.str(agb, "url"));
        agbinfo.addProperty("confirmed", State.str(agb, "id").equals(State.str(user, "agbConfirmed")));
        JsonObject vo = new JsonObject();
        vo.add("agbinfo", agbinfo);
        vo.add("permissioninfo", user.get("permissioninfo"));
        vo.add("userinfo", user.get("userinfo"));
        return vo;
    }

    private static void saveAgb(Call c) throws IOException {
        String agbId = c.form("agbId");
        if (!State.str(c.state.data().getAsJsonObject("agb"), "id").equals(agbId)) {
            c.text(400, "unknown terms " + agbId);
            return;
        }
        c.user.addProperty("agbConfirmed", agbId);
        c.json(200, userVo(c.state, c.user));
    }

    /**
     * The policy criteria of the state ("passwordPolicy") evaluated for a new password; the text in
     * the request's language (de, else en). Without an old password (login) only the rules on the
     * password itself are evaluated.
     */
    static JsonArray policy(State state, JsonObject user, String oldPassword, String newPassword, String language) {
        JsonArray result = new JsonArray();
        for (JsonElement e : state.list("passwordPolicy")) {
            JsonObject rule = e.getAsJsonObject();
            String id = State.str(rule, "criterionId");
            int limit = State.num(rule, "limit", 0);
            boolean compliant;
            if (id.equals("CURRENT_PASSWORD") || id.equals("NOT_OLD_PASSWORD")) {
                if (oldPassword == null) {
                    continue;
                }
                compliant = id.equals("CURRENT_PASSWORD")
                        ? user != null && oldPassword.equals(State.str(user, "password"))
                        : !newPassword.equals(oldPassword);
            } else if (id.equals("MIN_LENGTH")) {
                compliant = newPassword.length() >= limit;
            } else {
                String pattern = id.equals("DIGIT") ? "\\d" : id.equals("UPPER_CASE") ? "\\p{Lu}" : "\\p{Ll}";
                compliant = newPassword.length() - newPassword.replaceAll(pattern, "").length() >= limit;
            }
            JsonObject criterion = new JsonObject();
            criterion.addProperty("criterionId", id);
            criterion.add("limit", rule.get("limit"));
            criterion.addProperty("criterion", State.str(rule, "de".equals(language) ? "de" : "en"));
            criterion.addProperty("compliant", compliant);
            result.add(criterion);
        }
        return result;
    }

    /** The full criteria list; 400 with the same list when one fails. */
    private static void checkPassword(Call c) throws IOException {
        JsonObject user = c.state.user(c.form("userName"));
        String newPassword = c.form("newPassword", "");
        JsonArray criteria = policy(c.state, user, c.form("oldPassword", ""), newPassword, c.form("language"));
        c.json(failed(criteria) ? 400 : 200, criteria);
    }

    private static boolean failed(JsonArray criteria) {
        for (JsonElement e : criteria) {
            if (!e.getAsJsonObject().get("compliant").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static void changePassword(Call c) throws IOException {
        JsonObject user = c.state.user(c.form("userName"));
        String newPassword = c.form("newPassword", "");
        if (user == null || !State.bool(user, "active") || State.num(user, "failedLogins", 0) >= MAX_FAILED) {
            c.text(400, "user unknown, deactivated or locked");
        } else if (!newPassword.equals(c.form("confirmPassword"))) {
            c.text(400, "passwords differ");
        } else if (failed(policy(c.state, user, c.form("oldPassword", ""), newPassword, c.form("language")))) {
            c.text(400, "password policy or current password not met");
        } else {
            user.addProperty("password", newPassword);
            user.addProperty("passwordValidUntil", c.state.today().plusDays(State.num(c.state.data(), "passwordValidityDays", 365)).toString());
            c.text(200, "true");
        }
    }

    /**
     * A matching user name and e-mail get a one-time password that has to be changed at the next
     * login (it is expired at once, so the login answers 4030). The mail is kept in "mails".
     */
    private static void resetPassword(Call c) throws IOException {
        JsonObject user = c.state.user(c.form("userName"));
        String email = c.form("email");
        if (user == null || email == null || !email.trim().equalsIgnoreCase(State.str(user, "email"))) {
            c.text(400, "user name and e-mail do not match");
            return;
        }
        String password = "Neu" + (100000 + RANDOM.nextInt(900000)) + "x";
        user.addProperty("password", password);
        user.addProperty("passwordValidUntil", c.state.today().minusDays(1).toString());
        user.addProperty("failedLogins", 0);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", State.str(user, "email"));
        mail.addProperty("text", "Ihr vorläufiges Passwort: " + password);
        c.state.list("mails").add(mail);
        c.text(200, "true");
    }

    /**
     * The menu with the items the user's permissions allow ("requires"), without empty groups, and
     * the features; without "features" in the state the configuration has no feature list.
     */
    private static void configuration(Call c) throws IOException {
        JsonObject config = new JsonObject();
        config.add("menuItemList", menu(c.state.list("menu"), c.user));
        config.add("featureList", c.state.data().get("features"));
        c.ok(config);
    }

    private static JsonArray menu(JsonArray items, JsonObject user) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String requires = State.str(item, "requires");
            if (requires == null || ReplacementServer.may(user, requires)) {
                JsonObject copy = State.copy(item, "requires", "children");
                if (item.has("children")) {
                    copy.add("children", menu(item.getAsJsonArray("children"), user));
                    if (copy.getAsJsonArray("children").isEmpty()) {
                        continue; // a group whose items the user may not see is left out
                    }
                }
                result.add(copy);
            }
        }
        return result;
    }

    /** Adds token (when given) and removes oldToken (when given) from the user's push tokens. */
    private static void pushTokens(Call c, String token, String oldToken) throws IOException {
        if (token == null && oldToken == null) {
            c.fail(10, "Kein Push-Token angegeben.");
            return;
        }
        JsonArray updated = new JsonArray();
        for (JsonElement e : c.user.has("pushTokens") ? c.user.getAsJsonArray("pushTokens") : new JsonArray()) {
            if (!e.getAsString().equals(oldToken) && !e.getAsString().equals(token)) {
                updated.add(e);
            }
        }
        if (token != null) {
            updated.add(token);
        }
        c.user.add("pushTokens", updated);
        c.ok(true);
    }

    /**
     * A page of "pages"; a secured one needs the token as bearer header or accesstoken cookie.
     * {agbId} in a page's text is the current terms' id.
     */
    private static void page(Call c) throws IOException {
        JsonObject page = State.object(c.state.data(), "pages").getAsJsonObject(c.path("page"));
        if (page == null) {
            c.html(404, "Seite nicht gefunden", "");
            return;
        }
        String agbId = State.str(c.state.data().getAsJsonObject("agb"), "id");
        String text = "<p>" + State.str(page, "text").replace("{agbId}", agbId) + "</p>";
        if (State.bool(page, "secured")) {
            JsonObject user = c.state.userByToken(pageToken(c));
            if (user == null) {
                c.html(401, "Anmeldung erforderlich", "<p>Bitte melden Sie sich in der App an.</p>");
                return;
            }
            JsonObject info = user.getAsJsonObject("userinfo");
            text += "<p>Angemeldet als " + State.str(info, "given_name") + " " + State.str(info, "family_name") + "</p>";
        }
        c.html(200, State.str(page, "title"), text);
    }

    private static String pageToken(Call c) {
        String header = c.header("Authorization");
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return header.substring(7).trim();
        }
        String cookies = c.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                if (cookie.trim().startsWith("accesstoken=")) {
                    return cookie.trim().substring("accesstoken=".length());
                }
            }
        }
        return null;
    }
}
