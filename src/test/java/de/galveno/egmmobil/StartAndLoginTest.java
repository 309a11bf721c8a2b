/*
 * Robolectric tests that start the app through the AppHost helpers and check which screen appears
 * with and without a stored login. Each test judges the result only by what the app shows or
 * stores: the activity or fragment on screen, the text of the username view, and whether the
 * persistence facade reports a logged-in user. The `server` field inherited from ServerFixture can
 * be changed before a start, and one test does this to the configuration data.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import de.galveno.egmmobil.lib.LoginFragmentActivity;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.ui.user.LandingPageFragment;

/** The start and the login, from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends ServerFixture {

    @Test
    public void loggedOutStartShowsTheLoginScreen() {
        ActivityController<MainActivity> main = AppHost.startApp();

        // The activity returned by AppHost.launchStarted is checked, not MainActivity, because a
        // logged-out start is expected to end up in the login activity.
        Activity shown = AppHost.launchStarted(main.get());

        assertTrue(shown instanceof LoginFragmentActivity);
        assertNotNull(shown.findViewById(R.id.login_send));
    }

    @Test
    public void logInStoresTokenAndShowsTheServerMenu() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        assertTrue(PersistenceFacadeFactory.getInstance(main).isUserLoggedIn());
        assertEquals("max.muster", ((TextView) main.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void configurationWithoutFeatureListStillLogsIn() {
        // Removing "features" from the server data before the login checks that a configuration
        // without a feature list does not stop the login.
        server.state().data().remove("features");

        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        assertTrue(PersistenceFacadeFactory.getInstance(main).isUserLoggedIn());
        assertEquals("max.muster", ((TextView) main.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void restartWithStoredLoginOpensTheLandingPage() {
        AppHost.startLoggedIn("max.muster", "Anpfiff24");

        ActivityController<MainActivity> again = AppHost.restartApp();

        // No next started activity means the restart stayed in MainActivity and did not go back to
        // the login screen.
        assertNull(Shadows.shadowOf(again.get()).getNextStartedActivity());
        assertTrue(again.get().getFragmentManager().findFragmentById(R.id.content_frame)
                instanceof LandingPageFragment);
        // The German heading confirms that the landing page content was actually rendered, not
        // just that the fragment was attached.
        assertTrue(AppHost.screenText(again.get()).contains("Spiele meiner Mannschaften"));
    }
}
