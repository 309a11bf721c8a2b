/*
 * Runs the app in Robolectric against a local fixture server whose state is a JSON document. Each
 * test edits that state (users, tokens, terms id, minimum app version), drives the app through
 * AppHost and dialog buttons, and then checks both the server state and the app's local storage.
 * Every UI action is followed by AppHost.settle() before any assertion. The private helpers at the
 * end wrap fragment lookup, dialog taps, list row clicks and raw HTTP fetches.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.galveno.egmmobil.lib.FragmentHolderActivity;
import de.galveno.egmmobil.lib.LoginFragmentActivity;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.DFBLibMenuItem;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.ui.WebViewFragment;
import de.galveno.egmmobil.lib.ui.division.DivisionListFragment;
import de.galveno.egmmobil.lib.ui.user.LandingPageFragment;
import de.galveno.egmmobil.lib.ui.user.PasswordChangeFragment;
import de.galveno.egmmobil.lib.ui.user.PasswordResetFragment;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;

/**
 * Terms at login, log out, re-login on 401, password reset and change, the drawer from the
 * server menu and the web pages; then the login, terms, logout and password rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerFixture {

    @Test
    public void termsAcceptedAtLoginAreSavedAndTheMenuOpens() throws IOException {
        // Sets a terms id that the page check below can see, proving the dialog shows the terms as
        // the server serves them now.
        server.state().data().getAsJsonObject("agb").addProperty("id", "AGB-4"); // new terms
        ActivityController<MainActivity> main = AppHost.startApp();
        AppHost.logIn(main, "neu.nutzer", "Anpfiff24");

        // The terms dialog's WebView must have loaded the server's terms page; fetch then shows
        // that this page names the new id.
        assertEquals(server.libBaseUrl() + "/pages/agb", shadowOf(dialogWebView()).getLastLoadedUrl());
        assertTrue(fetch(server.libBaseUrl() + "/pages/agb", null).contains("Version AGB-4"));
        // button1 is the dialog's positive button. Accepting must store the id on the server and
        // mark the terms confirmed locally before the landing page opens.
        tap(android.R.id.button1);

        assertEquals("AGB-4", user("neu.nutzer").get("agbConfirmed").getAsString());
        assertTrue(storage().loadUser().getAgbinfo().isConfirmed());
        assertTrue(content(main.get()) instanceof LandingPageFragment);
        assertEquals("neu.nutzer", ((TextView) main.get().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void termsAreSavedForAUserNameWithAnApostrophe() {
        // Only the user name the server reports changes; the login itself still uses neu.nutzer.
        user("neu.nutzer").getAsJsonObject("userinfo").addProperty("preferred_username", "nina.o'neu");
        ActivityController<MainActivity> main = AppHost.startApp();
        AppHost.logIn(main, "neu.nutzer", "Anpfiff24");

        tap(android.R.id.button1);

        assertTrue(storage().loadUser().getAgbinfo().isConfirmed());
        assertTrue(content(main.get()) instanceof LandingPageFragment);
    }

    @Test
    public void decliningTheTermsWipesTheToken() {
        ActivityController<MainActivity> main = AppHost.startApp();
        Activity login = AppHost.logIn(main, "neu.nutzer", "Anpfiff24");
        assertTrue(storage().isToken());

        // button2 is the negative button. Declining must drop the token and the logged-in state,
        // send no confirmation (so the server keeps AGB-2), and leave the login screen open.
        tap(android.R.id.button2);

        assertFalse(storage().isToken());
        assertFalse(storage().isUserLoggedIn());
        assertEquals("AGB-2", user("neu.nutzer").get("agbConfirmed").getAsString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutRevokesTheTokenWipesLocallyAndShowsTheLoginScreen() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        // Login leaves exactly one token on the server; logout must remove it there as well as
        // locally.
        assertEquals(1, server.state().data().getAsJsonObject("tokens").size());

        AppHost.tapLogout(main);

        assertEquals(0, server.state().data().getAsJsonObject("tokens").size());
        assertFalse(storage().isToken());
        assertNull(storage().loadUser());
        // The next activity started from the main screen must be the login screen.
        assertTrue(AppHost.launchStarted(main) instanceof LoginFragmentActivity);
    }

    @Test
    public void logoutWithQueuedTickerEventsAsksFirst() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        // One queued ticker event is enough to make logout ask first; until the user confirms, the
        // token stays.
        storage().saveLivetickerEventInQueue("L1", new LivetickerEventVo());

        AppHost.tapLogout(main);
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("Trotzdem abmelden?"));
        assertTrue(storage().isToken());

        // Confirming discards the queue as well as the token, both locally and on the server.
        tap(R.id.dialog_button_positive);
        assertEquals(0, storage().countLivetickerEventsInQueue());
        assertFalse(storage().isToken());
        assertEquals(0, server.state().data().getAsJsonObject("tokens").size());
    }

    @Test
    public void serverAnswering401LeadsToTheLoginScreen() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        // Replacing the server's token map with an empty one makes the stored token unknown, so
        // the next call is refused.
        server.state().data().add("tokens", new JsonObject());

        Activity login = AppHost.openMenuItem(main, "Meine Ansetzungen");

        assertFalse(storage().isToken());
        assertTrue(login instanceof LoginFragmentActivity);
        assertOneLoginScreen(main, login);
    }

    @Test
    public void unauthorizedCallInADetailScreenLeadsToTheLoginScreen() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Mannschaften");
        AppHost.openMenuItem(main, "Tabellen meiner Mannschaften");
        // The tokens are cleared only after the team table list has loaded, so the refusal comes
        // from the detail screen opened next.
        server.state().data().add("tokens", new JsonObject());

        clickRow(main.findViewById(R.id.list), "Kreisliga A Nord");
        // The row opens a FragmentHolderActivity; that activity, not main, must start the login
        // screen.
        Activity table = AppHost.launchStarted(main);

        assertTrue(table instanceof FragmentHolderActivity);
        assertFalse(storage().isToken());
        assertTrue(AppHost.launchStarted(table) instanceof LoginFragmentActivity);
    }

    @Test
    public void outdatedAppAnswerLeadsToTheLoginScreenAfterItsMessage() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        // A push token is registered while the app version is still accepted, so there is a push
        // token to remove on the way out.
        Robolectric.buildService(DFBFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        AppHost.settle();
        // A minimum version above the app's own makes the server refuse the app on the next call.
        server.state().data().addProperty("minAppVersion", "99.0");

        AppHost.openMenuItem(main, "Meine Ansetzungen");
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("nicht mehr unterstützt"));
        // Showing the message alone changes nothing; the token stays until the dialogs are closed.
        assertTrue(storage().isToken());

        // After the first message is closed the token still stays, because a second message is
        // still waiting to be closed.
        tap(R.id.dialog_button_neutral);
        assertTrue(storage().isToken());
        tap(R.id.dialog_button_neutral); // the push token's removal gets the same answer
        assertFalse(storage().isToken());
        Activity login = AppHost.launchStarted(main);
        assertTrue(login instanceof LoginFragmentActivity);
        // Both refused calls together must still have led to a single login screen.
        assertOneLoginScreen(main, login);
    }

    /** Every further login screen the app starts is the one already shown (singleTop). */
    private static void assertOneLoginScreen(MainActivity main, Activity login) {
        // Loops as long as main has a started activity waiting; any login instance other than the
        // first fails assertSame.
        while (shadowOf(main).peekNextStartedActivity() != null) {
            assertSame(login, AppHost.launchStarted(main));
        }
    }

    @Test
    public void forgottenPasswordIsResetByMail() {
        // No one is logged in, so starting the app leads to the login screen first.
        Activity login = AppHost.launchStarted(AppHost.startApp().get());
        login.findViewById(R.id.forgot_password).performClick();
        AppHost.settle();
        assertTrue(content(login) instanceof PasswordResetFragment);

        ((TextView) login.findViewById(R.id.username)).setText("max.muster");
        ((TextView) login.findViewById(R.id.mail)).setText("max.muster@example.org");
        login.findViewById(R.id.reset_send).performClick();
        AppHost.settle();

        // The reset sends one mail and replaces the stored password, so the old password no longer
        // matches.
        assertTrue(AppHost.dialogText().contains("E-Mail zum Zurücksetzen"));
        assertEquals(1, server.state().list("mails").size());
        assertFalse("Anpfiff24".equals(user("max.muster").get("password").getAsString()));
        tap(R.id.dialog_button_neutral);
        // Closing the message returns to the login form.
        assertNotNull(login.findViewById(R.id.login_send));
    }

    @Test
    public void expiredPasswordIsChangedAndTheLoginGoesOn() {
        ActivityController<MainActivity> main = AppHost.startApp();
        // This user's password is expired, so login stops with a message that offers the change.
        Activity login = AppHost.logIn(main, "abgelaufen", "Anpfiff24");
        assertTrue(AppHost.dialogText().contains("abgelaufen"));
        tap(R.id.dialog_button_positive);
        assertTrue(content(login) instanceof PasswordChangeFragment);

        changePassword(login, "Anpfiff25", "Anpfiff25");

        assertEquals("Anpfiff25", user("abgelaufen").get("password").getAsString());
        // After a valid change the login screen closes and main shows the user as logged in, with
        // no second login step.
        assertTrue(login.isFinishing() || login.isDestroyed());
        assertTrue(storage().isUserLoggedIn());
        assertEquals("abgelaufen", ((TextView) main.get().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void drawerShowsTheServerMenuAndTheLandingPage() {
        user("max.muster").getAsJsonObject("permissioninfo").addProperty("livetickerRefereeAllowed", false);
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        assertTrue(content(main) instanceof LandingPageFragment);
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.drawer_menu))
                .getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        // Collects every top-level label in order, so the assertion checks both which groups exist
        // and their order.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            groups.add(((DFBLibMenuItem) adapter.getGroup(group)).getLabel());
        }
        // no "Schiedsrichter-Ticker": its only item needs the right the user lacks
        assertEquals("[Ergebnisse & Ticker, Favoriten, Spielbericht, Ansetzungen, "
                + "Zuschauerregistrierung, Verbandsportal, Reisekosten, Verein, Mehr]", groups.toString());
        // Group index 5 is Verbandsportal in the list above; its first child must be of type
        // WEBVIEW.
        assertEquals(NaviItemType.WEBVIEW, ((DFBLibMenuItem) adapter.getChild(5, 0)).getNaviItemType());

        AppHost.openMenuItem(main, "Tabellen meiner Mannschaften");
        assertTrue(content(main) instanceof DivisionListFragment);
    }

    @Test
    public void securedMenuPageGetsTheTokenAndTheTermsPageShowsTheLicences() throws IOException {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        // A secured entry: its page must get the token both as an accesstoken cookie and as an
        // Authorization header, and the server must accept that header.
        AppHost.openMenuItem(main, "Postfach");
        WebView page = main.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertTrue(CookieManager.getInstance().getCookie(url).contains("accesstoken="));
        assertTrue(fetch(url, headers.get("Authorization")).contains("Angemeldet als Max Muster"));
        // For this entry the app must not add any Authorization header.
        AppHost.openMenuItem(main, "Nachrichten");
        assertFalse(shadowOf((WebView) main.findViewById(R.id.webview)).getLastAdditionalHttpHeaders()
                .containsKey("Authorization"));

        AppHost.openMenuItem(main, "Nutzungsbedingungen");
        assertTrue(content(main) instanceof WebViewFragment);
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/pages/agb"));
        // The licences item opens a dialog whose WebView is filled from a data string rather than
        // a URL, so getLastLoadDataWithBaseURL is checked.
        shadowOf(main).clickMenuItem(R.id.menu_show_licenses);
        assertTrue(AppHost.dialogText().contains("Lizenzen"));
        assertTrue(shadowOf(dialogWebView()).getLastLoadDataWithBaseURL().data.contains("Retrofit 1.9"));
    }

    @Test
    public void aMailLinkOnAPageWithoutAMailAppKeepsThePage() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Nachrichten");
        WebView page = main.findViewById(R.id.webview);
        // With checkActivities on, Robolectric throws when no activity matches an intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app on this device

        // true means the client handled the mailto itself; afterwards the fragment must still be
        // the web page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@example.org"));
        assertTrue(content(main) instanceof WebViewFragment);
    }

    @Test
    public void emptyUserNameOrPasswordSendsNothing() {
        // logIn first tries an empty password; then a user name made only of a space is tried with
        // a valid password.
        Activity login = AppHost.logIn(AppHost.startApp(), "max.muster", "");
        ((TextView) login.findViewById(R.id.login_username)).setText(" ");
        ((TextView) login.findViewById(R.id.login_password)).setText("Anpfiff24");
        login.findViewById(R.id.login_send).performClick();
        AppHost.settle();

        // Neither attempt may reach the server, show a dialog or leave the send button disabled.
        assertEquals(0, server.state().data().getAsJsonObject("tokens").size());
        assertEquals("", AppHost.dialogText());
        assertTrue(login.findViewById(R.id.login_send).isEnabled());
    }

    @Test
    public void eachLoginErrorCodeShowsItsMessage() {
        ActivityController<MainActivity> main = AppHost.startApp();
        Activity login = AppHost.logIn(main, "max.muster", "falsch");
        assertTrue(AppHost.dialogText().contains("Benutzername oder Passwort ist falsch"));
        // The server counts the failed attempt against the user.
        assertEquals(1, user("max.muster").get("failedLogins").getAsInt());

        // Each pair is a login name and part of its expected message. richtlinie gets a password
        // that breaks the rules; the others get a valid one.
        String[][] cases = {{"deaktiviert", "deaktiviert."}, {"gesperrt", "gesperrt."},
                {"richtlinie", "nicht mehr den Richtlinien"}, {"abgelaufen", "abgelaufen."}};
        for (String[] c : cases) {
            // Closes the previous message before each attempt; on the first pass this is the
            // wrong-password message.
            tap(R.id.dialog_button_neutral);
            ((TextView) login.findViewById(R.id.login_username)).setText(c[0]);
            ((TextView) login.findViewById(R.id.login_password)).setText(c[0].equals("richtlinie") ? "kurz" : "Anpfiff24");
            login.findViewById(R.id.login_send).performClick();
            AppHost.settle();
            assertTrue(c[0] + ": " + AppHost.dialogText(), AppHost.dialogText().contains(c[1]));
            // No login error may leave a token behind.
            assertFalse(storage().isToken());
        }
    }

    @Test
    public void passwordChangeStopsAtEachFault() {
        Activity login = AppHost.logIn(AppHost.startApp(), "abgelaufen", "Anpfiff24");
        tap(R.id.dialog_button_positive);

        changePassword(login, "kurz", "kurz");
        // Two rule faults are listed, then the list is cut and the rest counted as (+1).
        assertEquals("- At least 8 characters\n- At least one digit\n- ... (+1)", messages(login));

        changePassword(login, "Anpfiff25", "Anpfiff26");
        // A repeat that differs from the new password gets only this one message.
        assertEquals("- Die Passwörter müssen übereinstimmen.", messages(login));

        // The password changed on the server meanwhile, so the current password no longer matches
        // and the stored one must stay as it is.
        user("abgelaufen").addProperty("password", "AnderswoGeaendert1");
        changePassword(login, "Anpfiff25", "Anpfiff25");
        assertEquals("- The current password must be correct", messages(login));
        assertEquals("AnderswoGeaendert1", user("abgelaufen").get("password").getAsString());

        user("abgelaufen").addProperty("password", "Anpfiff24");
        user("abgelaufen").addProperty("active", false); // deactivated meanwhile: the change is refused
        changePassword(login, "Anpfiff25", "Anpfiff25");
        // After a refused change the form stays enabled for another try.
        assertTrue(login.findViewById(R.id.new_password).isEnabled());
        assertTrue(login.findViewById(R.id.change_send).isEnabled());
    }

    private static void changePassword(Activity login, String password, String repeat) {
        ((TextView) login.findViewById(R.id.new_password)).setText(password);
        ((TextView) login.findViewById(R.id.new_password_2)).setText(repeat);
        login.findViewById(R.id.change_send).performClick();
        AppHost.settle();
    }

    private static String messages(Activity login) {
        return ((TextView) login.findViewById(R.id.messages)).getText().toString();
    }

    private JsonObject user(String login) {
        return server.state().user(login);
    }

    /**
     * Storage through the app's PersistenceFacadeFactory for the test application, so the tests
     * see what the app saved.
     */
    private static PersistenceFacade storage() {
        return PersistenceFacadeFactory.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Looks in content_frame first and then in fragment_container, so it works for activities that
     * use either one.
     */
    private static Fragment content(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        return fragment != null ? fragment : activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Clicks the button with this id in the dialog shown last, and settles. */
    private static void tap(int buttonId) {
        // Always uses the latest dialog, so a tap after one dialog has replaced another reaches
        // the new one.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        AppHost.settle();
    }

    private static WebView dialogWebView() {
        // Searches the whole view tree of the latest dialog for its WebView.
        return AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
    }

    /**
     * A row matches when its subtree holds a TextView with exactly this text. Only rows currently
     * laid out as children are searched, so a row that is not laid out fails with AssertionError.
     */
    private static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.find(list.getChildAt(i), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null) {
                list.getChildAt(i).performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** What the server answers for a page requested with this Authorization header. */
    private static String fetch(String url, String authorization) throws IOException {
        // Goes straight to the fixture server over HTTP and reads the whole body as UTF-8. An
        // error status makes getInputStream throw IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", authorization);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
