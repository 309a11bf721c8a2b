/*
 * Drives the liveticker screen through its views in Robolectric and checks the effect on the
 * server state that ServerFixture exposes as JSON lists. Each test logs in, reaches the ticker
 * through the referee's match list with openTicker, acts with taps and dialog input, and then
 * reads livetickers, livetickerEvents and livetickerPlayers back, filtered by ticker id through
 * items. Events the app queues for sending are waited for with awaitQueue before any server read.
 * setOnline switches the network so the queue can be held back and released. seedTicker puts a
 * ticker with fixed ids straight into the server state before the screen opens.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import de.galveno.egmmobil.lib.adapter.MatchListAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.model.MatchListItem;
import de.galveno.egmmobil.lib.model.QueueEvent;
import de.galveno.egmmobil.lib.ui.liveticker.LivetickerEventListFragment;
import de.galveno.egmmobil.lib.ui.liveticker.LivetickerEventsFragmentNew;
import de.galveno.egmmobil.lib.ui.liveticker.LivetickerPlayerListFragment;

/** The liveticker, opened from the referee's ticker matches against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LivetickerTest extends ServerFixture {

    /** Event grid positions (EventTypes.LIST order). */
    private static final int GOAL = 2;
    private static final int SUBSTITUTION = 3;

    /* The jobs */

    @Test
    public void openingTheTickerCreatesItWithTheSquads() {
        Activity screen = openTicker("M4");

        // The app created the ticker on opening, so it is found on the server by its match id;
        // items then keeps only players whose livetickerId is that ticker's id.
        JsonObject ticker = server.state().find("livetickers", "matchId", "M4");
        assertEquals(7, items("livetickerPlayers", ticker).size());
        String text = AppHost.screenText(screen);
        assertTrue(text.contains("liveticker_state_button: Anpfiff"));
        assertTrue(text.contains("Noch keine Ereignisse vorhanden."));
        assertTrue(text.contains("Stefan Stürmer"));
    }

    @Test
    public void addingAGoalPostsEventTeamScorerAndComment() {
        Activity screen = openTicker("M4");
        // With the kick-off five minutes back, the goal entered now is expected at minute 6 below.
        kickOff(screen, 5);
        View ticker = page(screen, LivetickerEventsFragmentNew.class);

        // Tapping the goal cell, a team and a player only selects; nothing is sent until the
        // comment group's button2 is tapped.
        tap(row(ticker.findViewById(R.id.event_grid), GOAL));
        tap(ticker.findViewById(R.id.team1));
        tap(row(ticker.findViewById(R.id.player1_list), 3)); // head, Tom Torwart, Kai Kapitän, Stefan Stürmer
        comment(ticker.findViewById(R.id.group_comment), "Tor!");
        tap(ticker.findViewById(R.id.group_comment).findViewById(R.id.button2));
        // The event leaves through the queue, so the server is read only after awaitQueue.
        awaitQueue();

        JsonObject goal = last(items("livetickerEvents", server.state().find("livetickers", "matchId", "M4")));
        assertEquals(1, goal.get("eventTypeId").getAsInt());
        assertEquals("T1", goal.get("teamId").getAsString());
        assertEquals("Tor!", goal.get("title").getAsString());
        assertEquals(6, goal.get("minute").getAsInt());
        assertEquals("Stefan", server.state().find("livetickerPlayers", goal.get("player1Id").getAsString()).get("firstname").getAsString());
        assertTrue(AppHost.screenText(screen).contains("Tor!"));
    }

    @Test
    public void kickOffAndPauseChangeTheMatchState() {
        Activity screen = openTicker("M4");

        // kickOff(screen, 10) taps row 11 of the state list; the kick-off stored for section "2"
        // must then lie between 600000 and 660000 ms back, that is 10 minutes up to just under 11,
        // which is also why the timer must start with "10:".
        kickOff(screen, 10);

        JsonObject ticker = server.state().find("livetickers", "matchId", "M4");
        JsonObject kickOff = last(items("livetickerEvents", ticker));
        assertEquals(28, kickOff.get("eventTypeId").getAsInt());
        assertEquals(2, kickOff.get("matchSectionId").getAsInt());
        long running = System.currentTimeMillis() - ticker.getAsJsonObject("kickoffs").get("2").getAsLong();
        assertTrue(running >= 600000 && running < 660000);
        assertEquals("Unterbrechen", text(screen, R.id.liveticker_state_button));
        assertTrue(text(screen, R.id.liveticker_timer).startsWith("10:"));

        // Row 1 of the state button's list is the pause, after which the button offers to resume.
        tap(screen.findViewById(R.id.liveticker_state_button));
        tap(row(screen.findViewById(R.id.liveticker_state_list), 1)); // Unterbrechung
        assertEquals("Fortsetzen", text(screen, R.id.liveticker_state_button));

        Activity again = openTicker(AppHost.restartApp().get(), "M4"); // the clock comes from the server's kick-off times
        assertTrue(text(again, R.id.liveticker_timer).startsWith("10:"));
    }

    @Test
    public void editingAndDeletingEvents() {
        // Seeded as (section, type) pairs: E90 is (2, 28) at minute 1 and E92 is (2, 1) at minute
        // 45, since seedTicker builds each id from "E9" and the pair's index.
        seedTicker("M4", 2, 28, 2, 1);
        Activity screen = openTicker("M4");
        RecyclerView list = page(screen, LivetickerEventListFragment.class).findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getItemCount());

        tap(row(list, eventRow(list, "E92")));
        // One short press on the increment button moves E92 from 45 to 46, which the server must
        // show after saving.
        press(dialog().findViewById(R.id.button_increment));
        tap(dialog().findViewById(R.id.button2));
        awaitQueue();
        assertEquals(46, server.state().find("livetickerEvents", "E92").get("minute").getAsInt());

        tap(row(list, eventRow(list, "E92")));
        // The delete is checked on the server without awaitQueue, and the list must drop to one
        // row.
        tap(dialog().findViewById(R.id.button_delete));
        assertNull(server.state().find("livetickerEvents", "E92"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void editingASubstitutionKeepsWhoComesOn() {
        Activity screen = openTicker("M4");
        kickOff(screen, 5);
        View input = page(screen, LivetickerEventsFragmentNew.class);
        tap(row(input.findViewById(R.id.event_grid), SUBSTITUTION));
        tap(input.findViewById(R.id.team1));
        tap(row(input.findViewById(R.id.player1_list), 3)); // off: head, Tom, Kai, Stefan
        tap(row(input.findViewById(R.id.player2_list), 3)); // on: head, Tom, Kai, Jonas (name not published)
        tap(input.findViewById(R.id.group_comment).findViewById(R.id.button2));
        awaitQueue();
        JsonObject substitution = last(items("livetickerEvents", server.state().find("livetickers", "matchId", "M4")));
        assertEquals("Wechsel: Jonas (17) kommt für Stefan Stürmer (9)", substitution.get("title").getAsString());

        RecyclerView list = page(screen, LivetickerEventListFragment.class).findViewById(R.id.listView);
        tap(row(list, eventRow(list, substitution.get("id").getAsString())));
        View edit = dialog();
        // Tapping player1 in the edit dialog opens another dialog; its dialog_group_list holds the
        // lists, and the last child is the one just shown.
        tap(edit.findViewById(R.id.player1));
        ViewGroup players = dialog().findViewById(R.id.dialog_group_list);
        tap(row(players.getChildAt(players.getChildCount() - 1), 2)); // off: head, Tom, Kai
        tap(edit.findViewById(R.id.button2));
        awaitQueue();

        // Only the player going off changes, so the title keeps Jonas and now names Kai.
        assertEquals("Wechsel: Jonas (17) kommt für Kai Kapitän (6)",
                server.state().find("livetickerEvents", substitution.get("id").getAsString()).get("title").getAsString());
    }

    @Test
    public void addingAPlayerChecksNameAndNumber() {
        Activity screen = openTicker("M4");
        page(screen, LivetickerPlayerListFragment.class);
        tap(screen.findViewById(R.id.fab));
        View form = dialog();
        ((TextView) form.findViewById(R.id.family_name)).setText("Neu");
        ((TextView) form.findViewById(R.id.jersey_number)).setText("23");

        tap(form.findViewById(R.id.button2));
        assertTrue(AppHost.dialogText().contains("Bitte geben Sie einen Vornamen ein."));
        // Counted now so the refused "0" below can be shown to add no player.
        int players = items("livetickerPlayers", server.state().find("livetickers", "matchId", "M4")).size();
        ((TextView) form.findViewById(R.id.given_name)).setText("Nico");
        ((TextView) form.findViewById(R.id.jersey_number)).setText("0"); // the field takes two digits
        // A number of "0" is refused: the dialog stays open with focus on the number and the
        // player count stays the same.
        tap(form.findViewById(R.id.button2));
        assertTrue(form.findViewById(R.id.jersey_number).hasFocus()); // the dialog stays, at the number
        assertEquals(players, items("livetickerPlayers", server.state().find("livetickers", "matchId", "M4")).size());
        ((TextView) form.findViewById(R.id.jersey_number)).setText("99");
        // With "99" the save goes through; the new player is the last of the ticker's players and
        // belongs to team T1.
        tap(form.findViewById(R.id.button2));

        JsonObject ticker = server.state().find("livetickers", "matchId", "M4");
        JsonObject added = last(items("livetickerPlayers", ticker));
        assertEquals("Nico", added.get("firstname").getAsString());
        assertEquals(99, added.get("jerseyNumber").getAsInt());
        assertEquals("T1", added.get("team").getAsString());
        assertTrue(AppHost.screenText(screen).contains("Nico Neu"));
    }

    @Test
    public void offlineEventsWaitInTheQueueAndGoOutWhenTheNetworkIsBack() {
        Activity screen = openTicker("M4");
        kickOff(screen, 0);
        JsonObject ticker = server.state().find("livetickers", "matchId", "M4");
        int before = items("livetickerEvents", ticker).size();

        // Offline, the comment stays in the app's queue: the server's event count is unchanged and
        // the queue holds exactly one entry.
        setOnline(false);
        tickComment(screen, "Regen setzt ein");
        assertEquals(before, items("livetickerEvents", ticker).size());
        assertEquals(1, PersistenceFacadeFactory.getInstance(screen).countLivetickerEventsInQueue());

        // No awaitQueue here: the connectivity broadcast and settle inside setOnline must be
        // enough for the queued comment to reach the server and empty the queue.
        setOnline(true);
        assertEquals("Regen setzt ein", last(items("livetickerEvents", ticker)).get("title").getAsString());
        assertEquals(0, PersistenceFacadeFactory.getInstance(screen).countLivetickerEventsInQueue());
    }

    /* The rules the jobs rest on */

    @Test
    public void anEventNeedsATypeATeamWhereTheTypeNeedsOneAndATitleOrText() {
        Activity screen = openTicker("M4");
        kickOff(screen, 0);
        View ticker = page(screen, LivetickerEventsFragmentNew.class);
        View send = ticker.findViewById(R.id.group_comment).findViewById(R.id.button2);
        int before = items("livetickerEvents", server.state().find("livetickers", "matchId", "M4")).size();

        // The checks come in this order: no event type chosen, then no title, then no team for a
        // goal; each tap must show the next message and none may store an event.
        tap(send);
        assertTrue(AppHost.screenText(screen).contains("Bitte wählen Sie zuerst ein Ereignis aus."));
        tap(row(ticker.findViewById(R.id.event_grid), GOAL));
        tap(send);
        assertTrue(AppHost.screenText(screen).contains("Bitte geben Sie einen Titel ein."));
        comment(ticker.findViewById(R.id.group_comment), "Tor");
        tap(send);
        assertTrue(AppHost.screenText(screen).contains("Bitte wählen Sie eine Mannschaft aus."));

        assertEquals(before, items("livetickerEvents", server.state().find("livetickers", "matchId", "M4")).size());
    }

    @Test
    public void kickOffIsRefusedBeforeTheMatchDay() {
        Activity screen = openTicker("M5"); // in a week

        tap(screen.findViewById(R.id.liveticker_state_button));

        assertNull(screen.findViewById(R.id.liveticker_state_list));
        assertTrue(AppHost.screenText(screen).contains("snackbar_text: Der Anpfiff ist erst am Spieltag möglich."));
    }

    @Test
    public void theHalfTimeBreakAcceptsOnlyItsEvents() {
        // A kick-off (type 28) and a type-29 event are seeded in section 2, after which the button
        // offers the second-half kick-off.
        JsonObject ticker = seedTicker("M4", 2, 28, 2, 29);
        Activity screen = openTicker("M4");
        assertEquals("Anpfiff 2. Halbzeit", text(screen, R.id.liveticker_state_button));
        View input = page(screen, LivetickerEventsFragmentNew.class);
        View send = input.findViewById(R.id.group_comment).findViewById(R.id.button2);

        // A goal sent now is not stored: the ticker keeps its two seeded events.
        tap(row(input.findViewById(R.id.event_grid), GOAL));
        tap(input.findViewById(R.id.team1));
        comment(input.findViewById(R.id.group_comment), "Tor");
        tap(send);
        awaitQueue();
        assertEquals(2, items("livetickerEvents", ticker).size());

        // A substitution is accepted and stored with type 4 in section 3, not in section 2 where
        // the seeded events lie.
        tap(row(input.findViewById(R.id.event_grid), SUBSTITUTION));
        tap(input.findViewById(R.id.team1));
        comment(input.findViewById(R.id.group_comment), "Wechsel");
        tap(send);
        awaitQueue();
        JsonObject substitution = last(items("livetickerEvents", ticker));
        assertEquals(4, substitution.get("eventTypeId").getAsInt());
        assertEquals(3, substitution.get("matchSectionId").getAsInt());
    }

    @Test
    public void aRejectedEventStaysMarkedAndIsNotResent() {
        Activity screen = openTicker("M4");
        kickOff(screen, 0);
        setOnline(false);
        tickComment(screen, "Abseits?");
        JsonObject ticker = server.state().find("livetickers", "matchId", "M4");
        // With the ticker gone from the server, the queued comment fails once the network returns.
        server.state().list("livetickers").remove(ticker); // removed meanwhile on another device

        setOnline(true);
        // The failed event stays in the queue under its ticker with the server's message, while
        // the load without a ticker id must come back empty.
        List<QueueEvent> queue = PersistenceFacadeFactory.getInstance(screen).loadLivetickerEventsFromQueue(ticker.get("id").getAsString());
        assertEquals(1, queue.size());
        assertTrue(queue.get(0).getErrorDescription().contains("Liveticker nicht gefunden."));
        assertTrue(PersistenceFacadeFactory.getInstance(screen).loadLivetickerEventsFromQueue().isEmpty());
    }

    @Test
    public void deletingTheKickOffAsksToRemoveTheTicker() {
        seedTicker("M4", 2, 28);
        Activity screen = openTicker("M4");
        RecyclerView list = page(screen, LivetickerEventListFragment.class).findViewById(R.id.listView);

        tap(row(list, eventRow(list, "E90")));
        tap(dialog().findViewById(R.id.button_delete));
        assertTrue(AppHost.dialogText().contains("Möchten Sie nur den Anpfiff oder den ganzen Liveticker löschen?"));
        // The neutral button chooses the whole ticker: L9 and all its events leave the server and
        // the ticker screen finishes.
        tap(dialog().findViewById(R.id.dialog_button_neutral));

        assertNull(server.state().find("livetickers", "L9"));
        assertTrue(items("livetickerEvents", "L9").isEmpty());
        assertTrue(screen.isFinishing());
    }

    /* Helpers */

    /** Logs in, opens the referee's ticker matches and taps the match's ticker button; returns the ticker screen. */
    private static Activity openTicker(String matchId) {
        return openTicker(AppHost.startLoggedIn("max.muster", "Anpfiff24"), matchId);
    }

    private static Activity openTicker(MainActivity main, String matchId) {
        Activity list = AppHost.openMenuItem(main, "Meine Spiele als Schiedsrichter");
        RecyclerView rows = list.findViewById(R.id.match_list);
        MatchListAdapter adapter = (MatchListAdapter) rows.getAdapter();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            // Only MatchListItem entries are compared by match id; other adapter items are
            // skipped.
            if (adapter.getItem(pos) instanceof MatchListItem && matchId.equals(adapter.getItem(pos).getMatch().getId())) {
                View row = row(rows, pos);
                tap(row.findViewById(R.id.context_menu_toggler));
                // The row is fetched again after opening its context menu, so the right button
                // comes from the row as laid out after that tap.
                tap(row(rows, pos).findViewById(R.id.context_button_right));
                return AppHost.launchStarted(list);
            }
        }
        throw new AssertionError("No row for " + matchId);
    }

    /** A ticker of the match with events of these (section, type) pairs, stored on the server. */
    private JsonObject seedTicker(String matchId, int... sectionAndType) {
        // The ticker always gets id L9, so one seeded ticker fits in a test; its kickoffs object
        // starts empty.
        JsonObject ticker = new JsonObject();
        ticker.addProperty("id", "L9");
        ticker.addProperty("matchId", matchId);
        ticker.add("kickoffs", new JsonObject());
        server.state().list("livetickers").add(ticker);
        for (int i = 0; i < sectionAndType.length; i += 2) {
            JsonObject event = new JsonObject();
            // The pair index i steps 0, 2, 4, so ids run E90, E92, E94 and sortPos 1, 3, 5; type
            // 28 gets minute 1, every other type minute 45.
            event.addProperty("id", "E9" + i);
            event.addProperty("livetickerId", "L9");
            event.addProperty("matchSectionId", sectionAndType[i]);
            event.addProperty("eventTypeId", sectionAndType[i + 1]);
            event.addProperty("minute", sectionAndType[i + 1] == 28 ? 1 : 45);
            event.addProperty("sortPos", i + 1);
            server.state().list("livetickerEvents").add(event);
        }
        return ticker;
    }

    /** Kicks off through the state button, the given number of minutes ago. */
    private static void kickOff(Activity screen, int minutesAgo) {
        tap(screen.findViewById(R.id.liveticker_state_button));
        // Row n of the state list kicks off n - 1 minutes ago, so minutesAgo 0 taps row 1.
        tap(row(screen.findViewById(R.id.liveticker_state_list), minutesAgo + 1));
        awaitQueue();
    }

    /** Ticks a comment without an event. */
    private static void tickComment(Activity screen, String title) {
        View ticker = page(screen, LivetickerEventsFragmentNew.class);
        // Grid position 0 is the entry used for a comment without an event.
        tap(row(ticker.findViewById(R.id.event_grid), 0));
        comment(ticker.findViewById(R.id.group_comment), title);
        tap(ticker.findViewById(R.id.group_comment).findViewById(R.id.button2));
        awaitQueue();
    }

    /** The app starts the queue service half a second after an event is queued, from a thread of its own. */
    private static void awaitQueue() {
        // The three passes in a row are the whole wait; there is no time-out and no check that the
        // queue is empty.
        AppHost.settle();
        AppHost.settle();
        AppHost.settle();
    }

    /** Enters the title through the comment dialog that the title field opens. */
    private static void comment(View group, String title) {
        // Tapping the group's subject field opens a dialog with its own comment_subject field,
        // where the text is set and confirmed with the positive button.
        tap(group.findViewById(R.id.comment_subject));
        ((TextView) dialog().findViewById(R.id.comment_subject)).setText(title);
        tap(dialog().findViewById(R.id.dialog_button_positive));
    }

    /** Switches the network and tells the app, as the system does. */
    private static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager gets a Wi-Fi network that is connected or disconnected;
        // the connectivity broadcast then reaches the app's receivers.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
    }

    /** The view of the ticker screen's page that this fragment type shows. */
    private static View page(Activity screen, Class<? extends Fragment> type) {
        // The ticker pages are child fragments of the screen's top-level fragments, so both levels
        // are searched; a missing page fails the test.
        for (Fragment host : screen.getFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError("No page " + type.getSimpleName());
    }

    /**
     * Returns the adapter position of the event with this id, skipping positions without an item;
     * an unknown id fails the test.
     */
    private static int eventRow(RecyclerView list, String eventId) {
        de.galveno.egmmobil.lib.adapter.LivetickerEventListAdapterNew adapter =
                (de.galveno.egmmobil.lib.adapter.LivetickerEventListAdapterNew) list.getAdapter();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            if (adapter.getItem(pos) != null && eventId.equals(adapter.getItem(pos).getEventId())) {
                return pos;
            }
        }
        throw new AssertionError("No event " + eventId);
    }

    private List<JsonObject> items(String list, JsonObject ticker) {
        return items(list, ticker.get("id").getAsString());
    }

    /**
     * Keeps every entry of the named server list whose livetickerId equals the id, in list order;
     * the result can be empty, as after deleting a ticker.
     */
    private List<JsonObject> items(String list, String tickerId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : server.state().list(list)) {
            if (tickerId.equals(e.getAsJsonObject().get("livetickerId").getAsString())) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    private static JsonObject last(List<JsonObject> items) {
        return items.get(items.size() - 1);
    }

    private static View row(RecyclerView list, int pos) {
        // Scrolling and idling the main looper lays the position out;
        // findViewHolderForAdapterPosition gives null for a position that was not laid out.
        list.scrollToPosition(pos);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View row(View list, int pos) {
        return row((RecyclerView) list, pos);
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A short press on a button that repeats while held. */
    private static void press(View button) {
        // Down and up carry the same time, so the press ends at once and the repeating button
        // steps once, as the 45 to 46 check needs.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.settle();
    }

    private static void tap(View view) {
        // Every tap settles afterwards so the test sees the click's effects.
        view.performClick();
        AppHost.settle();
    }
}
