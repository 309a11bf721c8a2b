/*
 * Drives DFBFirebaseMessagingService the way Firebase would, by calling onNewToken and
 * onMessageReceived on freshly built service instances, then checks two results: the pushTokens
 * array that the server fixture keeps for max.muster, and the notifications that Robolectric's
 * notification manager holds. A tap on a notification is simulated by handing a copy of its
 * content intent to MainActivity through newIntent, then inspecting the activity that this launch
 * started. Every helper calls AppHost.settle after acting, so that posted work and server round
 * trips finish before the assertions read any state.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.time.Duration;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import de.galveno.egmmobil.lib.FragmentHolderActivity;
import de.galveno.egmmobil.lib.ui.match.MatchListFragment;
import de.galveno.egmmobil.lib.ui.match.MatchOfficialHostFragmentNew;

/**
 * The push token to the server and a push message opening the referee matches. The host hands
 * the app tokens and messages as Firebase's service would: through DFBFirebaseMessagingService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerFixture {

    @Test
    public void newTokenAfterLoginReachesTheServerAndLogoutDeletesIt() {
        // The user is logged in before any token arrives, so the service has a session to send the
        // token with.
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        newToken("fcm-token-1");
        assertEquals("[\"fcm-token-1\"]", serverTokens().toString());
        // A second token replaces the first rather than adding to it, so the array still holds
        // exactly one entry, now fcm-token-2.
        newToken("fcm-token-2");
        assertEquals("[\"fcm-token-2\"]", serverTokens().toString());

        AppHost.tapLogout(main);
        // Logging out removes the token from the server, leaving the array empty.
        assertEquals(0, serverTokens().size());
    }

    @Test
    public void noTokenIsSentWhenLoggedOutOrUnchanged() {
        AppHost.startApp();
        // With no login, the token is not sent and the server array stays empty.
        newToken("fcm-token-1");
        assertEquals(0, serverTokens().size());

        // A new app start followed by a login now sends the same token value that was refused
        // while logged out.
        AppHost.logIn(AppHost.startApp(), "max.muster", "Anpfiff24");
        newToken("fcm-token-1");
        assertEquals(1, serverTokens().size());
        // Removing the server's copy and then delivering the same token again shows that the skip
        // cannot depend on the server still holding the token.
        serverTokens().remove(0);
        newToken("fcm-token-1");
        assertEquals(0, serverTokens().size());
    }

    @Test
    public void refereeMatchPushOpensTheRefereeMatchesAndTheMatch() {
        ActivityController<MainActivity> main = AppHost.startApp();
        AppHost.logIn(main, "max.muster", "Anpfiff24");

        messageReceived("PushActionMatchReferee", "M4");
        Activity details = tapNotification(main, "M4");

        // The main activity switched to the match list behind the opened match details.
        assertTrue(main.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof MatchListFragment);
        assertTrue(details instanceof FragmentHolderActivity);
        assertTrue(details.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MatchOfficialHostFragmentNew);
        // The screen text is passed as the assertion message, so a failure shows what the details
        // screen displayed instead.
        assertTrue(AppHost.screenText(details), AppHost.screenText(details).contains("KLA-004"));

        // Leaving the details and settling first means the second tap must launch a new details
        // activity.
        details.onBackPressed();
        AppHost.settle();
        messageReceived("PushActionMatchReferee", "M5"); // a second push opens its own match
        details = tapNotification(main, "M5");
        assertTrue(details instanceof FragmentHolderActivity);
        assertTrue(AppHost.screenText(details), AppHost.screenText(details).contains("KLA-005"));
    }

    @Test
    public void theOlderOfTwoNotificationsOpensItsOwnMatch() {
        ActivityController<MainActivity> main = AppHost.startApp();
        AppHost.logIn(main, "max.muster", "Anpfiff24");

        messageReceived("PushActionMatchReferee", "M4");
        // Advancing the clock by five minutes gives the two notifications different times; tapping
        // the older one, M4, checks that it still opens its own match and not the newest.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        messageReceived("PushActionMatchReferee", "M5");
        Activity details = tapNotification(main, "M4");

        assertTrue(AppHost.screenText(details), AppHost.screenText(details).contains("KLA-004"));
    }

    /** Taps the notification that tells of this match: a copy of its intent reaches MainActivity, which opens the match. */
    private static Activity tapNotification(ActivityController<MainActivity> main, String matchId) {
        // A notification is matched when its text contains the id, and the text is the body that
        // messageReceived builds, for example "Sie sind für M4 angesetzt.".
        for (Notification shown : shadowOf(notificationManager()).getAllNotifications()) {
            if (shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(matchId)) {
                // The saved pending intent is copied into a new Intent before it is delivered to
                // the running MainActivity, as a tap would do.
                main.newIntent(new Intent(shadowOf(shown.contentIntent).getSavedIntent()));
                AppHost.settle();
                // Returns the activity that MainActivity started in response to the intent.
                return AppHost.launchStarted(main.get());
            }
        }
        // Reached only when no shown notification mentions the match.
        throw new AssertionError("No notification for " + matchId);
    }

    @Test
    public void pushWithAnotherClickActionRaisesNoNotification() {
        AppHost.startLoggedIn("max.muster", "Anpfiff24");

        // The payload is the same as in the referee test except for click_action, so the missing
        // notification comes from that field alone.
        messageReceived("PushActionLiveticker", "M4");

        assertEquals(0, shadowOf(notificationManager()).size());
    }

    /** Firebase's part on a new registration token. */
    private static void newToken(String token) {
        // A new service is built and created on each call, as the system may do for each event.
        Robolectric.buildService(DFBFirebaseMessagingService.class).create().get().onNewToken(token);
        AppHost.settle();
    }

    /** Firebase's part on an incoming data message for a match whose official the user is. */
    private static void messageReceived(String clickAction, String matchId) {
        // The data payload carries the title, body, click action, match id and referee flag as
        // plain strings, the way a data message delivers them.
        Bundle data = new Bundle();
        data.putString("title", "Neue Ansetzung");
        data.putString("body", "Sie sind für " + matchId + " angesetzt.");
        data.putString("click_action", clickAction);
        data.putString("matchId", matchId);
        data.putString("refereeAssigned", "true");
        Robolectric.buildService(DFBFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        AppHost.settle();
    }

    private JsonArray serverTokens() {
        // Reads the live fixture state on each call, so the result reflects whatever the app has
        // sent by then.
        return server.state().user("max.muster").getAsJsonArray("pushTokens");
    }

    private static NotificationManager notificationManager() {
        // Robolectric shadows this system service, and that shadow exposes the notifications that
        // were posted.
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
