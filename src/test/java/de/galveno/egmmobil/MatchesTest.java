/*
 * Drives the match screens, the team, competition and referee match lists, the result report form,
 * match info and the officials team, through their views, and checks the server state and the
 * intents handed to other apps. Rows are found by match identifier through row, which scrolls the
 * RecyclerView and idles the main looper so a view holder exists; context buttons are reached with
 * rowButton. The report form is a RecyclerView whose row 0 holds the special result and whose last
 * row holds the save button; score, specialResult and save act on it, and dialog lists are
 * answered through dialogItem.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import de.galveno.egmmobil.lib.adapter.MatchListAdapter;
import de.galveno.egmmobil.lib.data.UserDivisionPersistence;
import de.galveno.egmmobil.lib.interfaces.MatchListItemInterface;
import de.galveno.egmmobil.lib.ui.match.MatchResultReportingFragment;
import de.galveno.egmmobil.lib.vo.DivisionVo;

/** Match lists, result reports, match info and officials, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest extends ServerFixture {

    /* The lists */

    @Test
    public void teamMatchesListTheActiveFavoritesMatchesAndHintWithoutOne() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        // With all teams deselected the team matches list has nothing to show and gives the
        // favorite hint.
        tap(AppHost.openMenuItem(main, "Mannschaften").findViewById(R.id.negative_button)); // deselect all

        AppHost.openMenuItem(main, "Spiele meiner Mannschaften");
        assertTrue(AppHost.screenText(main).contains("keine Mannschaft als Favorit"));

        tap(AppHost.openMenuItem(main, "Mannschaften").findViewById(R.id.positive_button)); // select all
        AppHost.openMenuItem(main, "Spiele meiner Mannschaften");
        // After selecting all again, the stage counter shows 8 matches and KLA-001 shows its
        // result.
        assertEquals("8", text(main, R.id.stage_num1));
        assertEquals("2 : 1", text(row(main, "KLA-001"), R.id.match_result));
    }

    @Test
    public void stageFilterKeepsTheChosenCompetitionType() {
        MainActivity main = teamMatches();

        tap(main.findViewById(R.id.stage_filter_button));
        // Choosing Pokal leaves one match, KP-101, and the filter button keeps the label.
        dialogItem("Pokal");

        assertEquals("1", text(main, R.id.stage_num1));
        assertEquals("Pokal", text(main, R.id.stage_filter_button));
        assertEquals("Kreispokal Nordfeld", text(row(main, "KP-101"), R.id.division_name));
    }

    @Test
    public void competitionMatchesListTheFavoriteDivisionsMatches() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        DivisionVo cup = new DivisionVo();
        cup.setId("D3");
        cup.setName("Kreispokal Nordfeld");
        cup.setTeamTypeSortPos(1);
        // Binding to U1 and division D3 before opening the menu gives the competition list a
        // favorite, whose entry is then tapped by its text.
        UserDivisionPersistence favorite = new UserDivisionPersistence(); // as the division search stores it
        favorite.bind("U1", cup);
        favorite.save();

        AppHost.openMenuItem(main, "Spiele meiner Wettbewerbe");
        clickText(main.getWindow().getDecorView(), "Kreispokal Nordfeld");

        assertEquals("1", text(main, R.id.stage_num1));
        assertEquals("TuS Nordfeld", text(row(main, "KP-101"), R.id.name));
    }

    @Test
    public void confirmingAnAssignmentTakesItOffTheUnconfirmedList() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Meine Ansetzungen");
        // Before confirming, the center context button reads Bestätigen; afterwards the server
        // marks MO4 confirmed and the same button reads Gespann.
        assertEquals("Bestätigen", text(row(main, "KLA-004"), R.id.context_button_center));

        rowButton(main, "KLA-004", R.id.context_button_center);

        assertTrue(official("M4", "MO4").get("confirmed").getAsBoolean());
        assertEquals("Gespann", text(row(main, "KLA-004"), R.id.context_button_center));
        // With the unconfirmed filter on, only KLA-005 stays, counted as 1.
        toggleUnconfirmedFilter(main);
        assertEquals("1", text(main, R.id.stage_num1));
        assertTrue(AppHost.screenText(main).contains("KLA-005"));
        assertFalse(AppHost.screenText(main).contains("KLA-004"));
    }

    @Test
    public void officialsRangeFilterAndContactingTheAppointer() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Meine Spiele als Schiedsrichter");
        // Two referee matches are listed; the past-matches filter leaves KLA-001 alone.
        assertEquals("2", text(main, R.id.stage_num1));
        tap(main.findViewById(R.id.stage_filter_button));
        dialogItem("Vergangene Spiele");
        assertEquals("1", text(main, R.id.stage_num1));
        assertTrue(AppHost.screenText(main).contains("KLA-001"));

        AppHost.openMenuItem(main, "Meine Ansetzungen");
        // The right context button of the assignment opens a contact dialog whose phone button
        // must hand a dial intent with the number to another app.
        rowButton(main, "KLA-005", R.id.context_button_right);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_phone));

        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 123 456789", dial.getData().toString());
    }

    /* Reporting a result */

    @Test
    public void reportedResultIsStoredAndShownInALaterRead() {
        MainActivity main = teamMatches();
        Activity report = openReport(main, "KLA-004");
        RecyclerView form = reportForm(report);

        // score(form, 1, 1, 0) gives 1:0 at half time and the final row 2:1; saving raises the
        // match version from 1 to 2 on the server.
        score(form, 1, 1, 0); // half time
        score(form, 2, 2, 1); // final
        save(form);

        JsonObject match = server.state().find("matches", "M4");
        assertEquals(2, match.getAsJsonObject("resultHome").get("goals").getAsInt());
        assertEquals(0, match.getAsJsonObject("resultAway").get("goalsAtHalfTime").getAsInt());
        assertEquals(2, match.get("version").getAsInt());
        // The report is closed and the team list opened again so the result is read from a new
        // load, not from the form.
        report.finish();
        AppHost.settle();
        AppHost.openMenuItem(main, "Spiele meiner Mannschaften");
        assertEquals("2 : 1", text(row(main, "KLA-004"), R.id.match_result));
    }

    @Test
    public void minimumResultsDependOnTheSpecialResultType() {
        Activity report = openReport(teamMatches(), "KLA-004");
        RecyclerView form = reportForm(report);
        // Only the final row is filled here, so the refused save asks for both half time and
        // final; the version staying 1 below shows no refused save reached the server.
        score(form, 2, 1, 1);

        save(form);
        assertTrue(AppHost.dialogText().contains("das Halbzeit- und das Endergebnis"));
        score(form, 1, 0, 0);
        // Row 1 is set to 0:0 first; after Nach Verlängerung the refusal asks for the regular-time
        // and the final result.
        specialResult(form, "Nach Verlängerung");
        save(form);
        assertTrue(AppHost.dialogText().contains("nach regulärer Spielzeit und das Endergebnis"));
        specialResult(form, "Nach Elfmeterschießen");
        score(form, 2, 1, 1);
        save(form);
        assertTrue(AppHost.dialogText().contains("nach Verlängerung sowie das Endergebnis"));
        assertEquals(1, server.state().find("matches", "M4").get("version").getAsInt());
    }

    @Test
    public void implausibleResultsAreNotSent() {
        Activity report = openReport(teamMatches(), "KLA-004");
        RecyclerView form = reportForm(report);
        score(form, 1, 2, 0);
        score(form, 2, 1, 0); // final below half time

        save(form);
        assertTrue(AppHost.dialogText().contains("nicht plausibel"));
        specialResult(form, "Nach Verlängerung"); // half time 2:0, regular time 2:1 is no draw
        score(form, 2, 2, 1);
        score(form, 3, 3, 2);
        save(form);
        assertTrue(AppHost.dialogText().contains("nicht plausibel"));
        specialResult(form, "Nach Elfmeterschießen"); // regular 2:2, extra time 2:2, penalties 3:3 is a draw
        score(form, 2, 2, 2);
        score(form, 3, 2, 2);
        score(form, 4, 3, 3);
        save(form);
        assertTrue(AppHost.dialogText().contains("nicht plausibel"));
        assertEquals(1, server.state().find("matches", "M4").get("version").getAsInt());
    }

    @Test
    public void cancellationAsksBeforeDroppingEnteredResults() {
        Activity report = openReport(teamMatches(), "KLA-004");
        RecyclerView form = reportForm(report);
        // The final row gets 1:0, which the cancellation dialog would drop.
        score(form, 2, 1, 0);

        specialResult(form, "Spielabbruch");
        assertTrue(AppHost.dialogText().contains("alle eingegebenen Ergebnisse verworfen"));
        // The negative button keeps the results: the final row still shows 1 at home.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative));
        assertEquals("1", text(reportRow(form, 2), R.id.result_report_home_result));
        specialResult(form, "Spielabbruch");
        // The positive button applies Spielabbruch; the saved match carries cancellationReasonId 4
        // and no home result.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive));
        assertEquals("Spielabbruch", text(reportRow(form, 0), R.id.match_specialresult_spinner));
        save(form);

        JsonObject match = server.state().find("matches", "M4");
        assertEquals(4, match.get("cancellationReasonId").getAsInt());
        assertNull(match.get("resultHome"));
    }

    @Test
    public void outdatedVersionOffersAReloadThenSaves() {
        Activity report = openReport(teamMatches(), "KLA-004");
        RecyclerView form = reportForm(report);
        // Raising the server's version to 5 leaves the form's version behind, so the first save is
        // refused with the changed-meanwhile dialog.
        server.state().find("matches", "M4").addProperty("version", 5); // reported elsewhere meanwhile
        score(form, 1, 0, 0);
        score(form, 2, 0, 0);

        save(form);
        assertTrue(AppHost.dialogText().contains("inzwischen geändert"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive)); // reload
        // After the reload the form is filled again; saving 0:0 at half time and 3:0 final then
        // raises the version from 5 to 6.
        score(form, 1, 0, 0);
        score(form, 2, 3, 0);
        save(form);

        JsonObject match = server.state().find("matches", "M4");
        assertEquals(3, match.getAsJsonObject("resultHome").get("goals").getAsInt());
        assertEquals(6, match.get("version").getAsInt());
    }

    @Test
    public void specialRatingIsShownReadOnly() {
        Activity report = openReport(teamMatches(), "AJ-002");
        RecyclerView form = reportForm(report);

        assertEquals("Sportgerichtsurteil", text(reportRow(form, 0), R.id.special_result_header));
        assertEquals("2", text(reportRow(form, 1), R.id.result_report_away_result)); // goals plus
        assertEquals("3", text(reportRow(form, 3), R.id.result_report_away_result)); // points
        // Without a listener on the plus button the counts cannot change, and the form has eight
        // rows plus the header but no save row.
        assertFalse(reportRow(form, 1).findViewById(R.id.plus_home_button).hasOnClickListeners());
        assertEquals(8 + 1, form.getAdapter().getItemCount()); // rows and the header, no save bar
    }

    /* Match info and officials team */

    @Test
    public void matchInfoHandsCalendarMapAndCallToOtherApps() {
        MainActivity main = teamMatches();
        // The left context button of KP-101 opens the match info screen.
        rowButton(main, "KP-101", R.id.context_button_left);
        Activity info = AppHost.launchStarted(main);
        assertTrue(AppHost.screenText(info).contains("referee_1: Schiedsrichter: Paul Pfiff"));

        // The calendar button hands an edit intent whose title and location come from the match.
        tap(info.findViewById(R.id.button_cal));
        Intent calendar = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("TuS Nordfeld - SV Musterstadt (Herren)", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Waldweg 5, 12399 Nordfeld", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The maps button hands a geo URI with the address and the venue name URL-encoded.
        tap(info.findViewById(R.id.button_maps));
        assertEquals("geo:0,0?q=Waldweg%205,%2012399%20Nordfeld(Waldstadion%20Nordfeld)",
                Shadows.shadowOf(info).getNextStartedActivity().getData().toString());
        // Tapping the referee column dials the referee's number.
        tap(info.findViewById(R.id.col_referee));
        assertEquals("tel:+49 171 5550000", Shadows.shadowOf(info).getNextStartedActivity().getData().toString());
    }

    @Test
    public void officialsTeamConfirmsAndMailsTheTeam() {
        Activity details = officialsTeam();

        // Confirming from the officials tab marks MO4 confirmed on the server and hides the
        // button.
        tap(details.findViewById(R.id.buttonRefereeConfirm));
        assertTrue(official("M4", "MO4").get("confirmed").getAsBoolean());
        assertEquals(View.GONE, details.findViewById(R.id.buttonRefereeConfirm).getVisibility());
        View team = details.findViewById(R.id.row_team).findViewById(R.id.contact_button);
        // The team contact button's mail intent lists the other two officials' addresses in this
        // order.
        assertTrue(team.isShown()); // two other officials
        tap(team);
        Intent mail = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Arrays.asList("paul.pfiff@example.org", "erika.beispiel@example.org"),
                Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void anObserverListedFirstLeavesTheOthersInTheTeamMail() {
        // A referee R4 and a confirmed official MO9 with role 5 are put first in M4's officials
        // list.
        server.state().list("referees").add(JsonParser.parseString(
                "{\"id\": \"R4\", \"firstname\": \"Otto\", \"lastname\": \"Obacht\", \"email\": \"otto.obacht@example.org\"}"));
        JsonObject match = server.state().find("matches", "M4");
        JsonArray officials = new JsonArray();
        officials.add(JsonParser.parseString("{\"matchOfficialId\": \"MO9\", \"refereeId\": \"R4\", \"roleId\": 5, \"confirmed\": true}"));
        officials.addAll(match.getAsJsonArray("officials"));
        match.add("officials", officials);
        Activity details = officialsTeam();

        // The mail still lists only the same two addresses, without R4's.
        tap(details.findViewById(R.id.row_team).findViewById(R.id.contact_button));
        assertEquals(Arrays.asList("paul.pfiff@example.org", "erika.beispiel@example.org"),
                Arrays.asList(Shadows.shadowOf(details).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void matchDetailsKeepTheirMatchWhenTheDeviceTurns() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Meine Ansetzungen");
        rowButton(main, "KLA-004", R.id.context_button_left);
        AppHost.launchStarted(main);

        // After rotation no dialog text is expected and the screen must still show KLA-004; the
        // screen text doubles as the failure message.
        Activity turned = AppHost.rotate();

        assertEquals("", AppHost.dialogText());
        assertTrue(AppHost.screenText(turned), AppHost.screenText(turned).contains("match_info_id: KLA-004"));
    }

    /* Helpers */

    /** Logs in and opens the officials tab of KLA-004 from the referee's matches; returns the details screen. */
    private static Activity officialsTeam() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Meine Ansetzungen");
        rowButton(main, "KLA-004", R.id.context_button_left);
        Activity details = AppHost.launchStarted(main);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager is the officials tab; settling lets it lay out before the screen is
        // returned.
        AppHost.settle();
        return details;
    }

    private static MainActivity teamMatches() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Mannschaften"); // a first visit stores every team as an active favorite
        AppHost.openMenuItem(main, "Spiele meiner Mannschaften");
        return main;
    }

    private JsonObject official(String matchId, String matchOfficialId) {
        // Finds the officials entry with this matchOfficialId in the server's match; an unknown id
        // fails the test.
        for (com.google.gson.JsonElement e : server.state().find("matches", matchId).getAsJsonArray("officials")) {
            if (matchOfficialId.equals(e.getAsJsonObject().get("matchOfficialId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(matchOfficialId);
    }

    private static void tap(View view) {
        view.performClick();
        AppHost.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The laid-out row of the match with this identifier in the match list. */
    private static View row(Activity screen, String identifier) {
        // Rows are matched by matchIdentifier such as KLA-004, not by match id; items without a
        // match are skipped.
        RecyclerView list = screen.findViewById(R.id.match_list);
        MatchListAdapter adapter = (MatchListAdapter) list.getAdapter();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            MatchListItemInterface item = adapter.getItem(pos);
            if (item != null && item.getMatch() != null && identifier.equals(item.getMatch().getMatchIdentifier())) {
                return laidOut(list, pos);
            }
        }
        throw new AssertionError("No row " + identifier);
    }

    private static View laidOut(RecyclerView list, int pos) {
        // Scrolling then idling lays out the position so findViewHolderForAdapterPosition finds
        // it; a position not laid out gives null.
        list.scrollToPosition(pos);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens the row's context buttons and taps one. */
    private static void rowButton(Activity screen, String identifier, int buttonId) {
        tap(row(screen, identifier).findViewById(R.id.context_menu_toggler));
        // The row is found again after the toggle so the button comes from the row as bound after
        // that tap.
        tap(row(screen, identifier).findViewById(buttonId));
    }

    private static Activity openReport(MainActivity main, String identifier) {
        rowButton(main, identifier, R.id.context_button_center);
        return AppHost.launchStarted(main);
    }

    private static RecyclerView reportForm(Activity report) {
        // The form fragment is a child of a top-level fragment, so both fragment levels are
        // searched.
        for (Fragment host : report.getFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof MatchResultReportingFragment) {
                    return f.getView().findViewById(R.id.listView);
                }
            }
        }
        throw new AssertionError("No report form");
    }

    private static View reportRow(RecyclerView form, int pos) {
        return laidOut(form, pos);
    }

    /** Sets a row of the form from empty to these counts with its plus buttons (the first tap gives 0). */
    private static void score(RecyclerView form, int pos, int home, int away) {
        // Tapping the entry opens the row for input; each side then gets count + 1 taps since the
        // first sets 0: home 2 takes three taps, 0, 1, 2, and away 0 takes one.
        tap(reportRow(form, pos).findViewById(R.id.result_report_item_entry));
        for (int i = 0; i <= home; i++) {
            tap(reportRow(form, pos).findViewById(R.id.plus_home_button));
        }
        for (int i = 0; i <= away; i++) {
            tap(reportRow(form, pos).findViewById(R.id.plus_away_button));
        }
    }

    private static void specialResult(RecyclerView form, String label) {
        // Row 0 holds the special-result choice; tapping it opens the dialog whose entry
        // dialogItem picks by label.
        tap(reportRow(form, 0));
        dialogItem(label);
    }

    private static void save(RecyclerView form) {
        // The save button sits in the last row, so its position comes from the item count.
        tap(reportRow(form, form.getAdapter().getItemCount() - 1).findViewById(R.id.button2));
    }

    /** Taps the entry with this label in the list of the dialog shown last. */
    private static void dialogItem(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Entry views are made with the adapter's getView rather than read from the ListView's
        // children, so every position is checked; the first entry whose texts contain the label is
        // clicked, so a label that is part of an earlier entry's text picks that earlier entry.
        ListView list = AppHost.find(dialog.getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            if (texts(item).contains(label)) {
                list.performItemClick(item, i, adapter.getItemId(i));
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("No dialog item " + label);
    }

    private static String texts(View view) {
        // A TextView gives its own text; a group joins its children's texts, one per line; any
        // other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    /** Taps the clickable view that holds the text. */
    private static void clickText(View view, String text) {
        // The whole text must match; from a match it climbs the parents to the first view with a
        // click listener and taps it, and the search goes on through the remaining children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.hasOnClickListeners()) {
                target = (View) target.getParent();
            }
            tap(target);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void toggleUnconfirmedFilter(Activity screen) {
        Menu menu = AppHost.find(screen.getWindow().getDecorView(), Toolbar.class).getMenu();
        // The unconfirmed filter is a toolbar menu item, run through performIdentifierAction as if
        // chosen.
        menu.performIdentifierAction(R.id.refere_unconfirmed_filter, 0);
        AppHost.settle();
    }
}
