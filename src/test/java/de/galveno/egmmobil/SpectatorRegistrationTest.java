/*
 * Robolectric tests that drive MainActivity through the organizer's spectator capture against the
 * replacement server that ServerFixture starts. Each test logs in, opens the events list, taps a
 * row to reach CodeFragment, and types codes or fills the registration form, calling
 * AppHost.settle so queued work can run. Results are checked in three places: on screen, in the
 * Room tables read through Koin's DAOs, and in the server's live JSON state. Some tests edit that
 * JSON by removing a club so the server refuses, then restore it. The sender loops must be ended
 * before any AppHost.restartApp, so that only the new start's loops send.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.galveno.egmmobil.lib.corona.data.db.CodeDao;
import de.galveno.egmmobil.lib.corona.data.db.DbCode;
import de.galveno.egmmobil.lib.corona.data.db.DbRegistration;
import de.galveno.egmmobil.lib.corona.data.db.RegistrationDao;
import de.galveno.egmmobil.lib.corona.data.work.CodeSender;
import de.galveno.egmmobil.lib.corona.data.work.RegistrationSender;
import de.galveno.egmmobil.lib.corona.ui.organizer.code.CodeFragment;
import de.galveno.egmmobil.lib.corona.ui.organizer.events.EventsFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The organizer's events, starting the capture, scanning or typing a visitor code, registering a
 * visitor by hand and the background sending; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SpectatorRegistrationTest extends ServerFixture {

    /**
     * Row text of M4, today's match; the tests pair it with "15:00" to pick its row.
     */
    private static final String TODAY_MATCH = "SV Musterstadt : TuS Nordfeld";

    /** Runs before ServerFixture stops the server. */
    @After
    public void endUploadLoopsAndHandler() {
        // Stops the sender loops while the server still runs, so no pass outlives this test; the
        // handler reset keeps a later test's crashes from being collected into a stale list.
        endUploadLoops();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void organizerSeesTheMatchesAndAppointmentsOfTheirClubs() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        AppHost.openMenuItem(main, "Zuschauer erfassen");

        assertTrue(shown(main) instanceof EventsFragment);
        RecyclerView list = main.findViewById(R.id.matchesRecyclerView);
        // M1, M2, M8, EV1 past; today's header, EV2, M4; coming header, M6, EV3, M7; footer
        assertEquals(12, list.getAdapter().getItemCount());
        // The whole screen's text is passed as the assertion message, so a failure shows what was
        // actually visible.
        String screen = AppHost.screenText(main);
        assertTrue(screen, screen.contains("Heutige Termine") && screen.contains("Sommerfest")
                && screen.contains(TODAY_MATCH) && screen.contains("Kommende Termine"));
    }

    @Test
    public void openingTodaysMatchShowsTheCodeScreen() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        CodeFragment code = openScanner(main, TODAY_MATCH, "15:00");

        assertEquals(TODAY_MATCH, text(code, R.id.eventTextView));
        // Nothing has been captured for M4 yet; the hand registration test later raises this
        // counter to 1.
        assertEquals("0", text(code, R.id.capturedValueTextView));
    }

    @Test
    public void typedCodeIsCountedStoredAndTheCameraScannerRuns() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        // the host's camera, which the scanner opens once the preview's surface exists
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera id 0, so the scanner's camera open finds a camera.
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        // This row is M1, a past match, which the stored code's matchId confirms below.
        CodeFragment code = openScanner(main, "SV Musterstadt : FC Beispielhausen", "15:00");
        SurfaceView preview = code.getView().findViewById(R.id.preview);
        // The fake surface holder never creates a surface on its own, so each registered callback
        // is told directly; this is what starts the camera scanner.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // M1: two codes and two registrations on the server
        assertEquals("4", text(code, R.id.capturedValueTextView));

        // A code that is accepted, unlike the rejected ones tried in
        // deletedInvalidDuplicateAndValidCodes.
        String result = typeCode(main, code, "EYORM8Y");

        assertEquals("Code erfasst", result);
        // The counter adds the new local code to the four already on the server: 4 + 1 = 5.
        assertEquals("5", text(code, R.id.capturedValueTextView));
        List<DbCode> stored = codes();
        assertEquals(1, stored.size());
        assertEquals("M1", stored.get(0).getMatchId());
        // Right after capture the local row is still marked unsent.
        assertFalse(stored.get(0).getSync());
    }

    @Test
    public void visitorRegisteredByHandReachesTheServer() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        CodeFragment code = openScanner(main, TODAY_MATCH, "15:00");

        Fragment form = openRegistration(main, code);
        // 12345: the phone is hidden
        assertEquals(View.GONE, form.getView().findViewById(R.id.phoneLayout).getVisibility());
        fill(form, "Nowak", "Nina", "nina.nowak@example.org", "12345", "Musterstadt", "Ringstraße 5");
        form.getView().findViewById(R.id.registerSpectatorButton).performClick();
        AppHost.settle();

        // The snackbar text confirms that the server accepted the registration.
        assertEquals("Die Registrierung war erfolgreich.", lastSnackbar(main));
        JsonObject sent = lastRegistration();
        assertEquals("M4", sent.get("matchId").getAsString());
        assertEquals("Nowak", sent.get("lastName").getAsString());
        assertEquals("nina.nowak@example.org", sent.get("email").getAsString());
        // An accepted registration leaves no local row; compare
        // registrationTheServerRefusesIsKeptAndSentLater, where a refused one is kept.
        assertEquals(0, registrations().size());
        // Advances the main looper by three seconds, so the delayed return to the code screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.settle();
        assertTrue(shown(main) instanceof CodeFragment);
        // The registration is the one entry captured for M4.
        assertEquals("1", text(shown(main), R.id.capturedValueTextView));
    }

    @Test
    public void scannedCodesAreSentInTheBackgroundAndMarkedSynced() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        CodeFragment code = openScanner(main, TODAY_MATCH, "15:00");
        typeCode(main, code, "EYORM8Y");
        // an uncaught exception on any thread ends the app's process on a device
        List<Throwable> crashes = new ArrayList<>();
        // Every uncaught throwable goes into the list, so the test can assert that the refused
        // upload crashed no thread; endUploadLoopsAndHandler resets the handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));

        // M4 is no longer a match of the user's clubs: the server answers 403
        JsonElement c1 = organizedClubs().remove(0);
        // A connectivity change broadcast prompts an upload pass.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Four settle rounds give the failing pass time to run; there is no state change to wait
        // for, since sync stays false.
        for (int i = 0; i < 4; i++) {
            AppHost.settle();
        }
        assertEquals(List.of(), crashes);
        assertFalse(codes().get(0).getSync());

        // The club returns at the end of the list rather than the front; only its presence matters
        // to the server's check.
        organizedClubs().add(c1);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls until the row is synced, bounded at 20 settle rounds.
        for (int i = 0; i < 20 && !codes().get(0).getSync(); i++) {
            AppHost.settle();
        }

        assertTrue(codes().get(0).getSync());
        // The server's M4 list holds exactly the typed code, so it was sent once.
        JsonArray codes = spectators().getAsJsonObject("matchCodes").getAsJsonArray("M4");
        assertEquals(1, codes.size());
        assertEquals("EYORM8Y", codes.get(0).getAsString());
    }

    @Test
    public void unsyncedCodesOfMatchesAndAppointmentsGoOutAtTheStart() {
        AppHost.startLoggedIn("max.muster", "Anpfiff24");
        long now = System.currentTimeMillis();
        db(() -> {
            CodeDao codeDao = (CodeDao) KoinJavaComponent.get(CodeDao.class);
            // The last argument is true only for the appointment EV2, whose code the server files
            // under eventCodes; M1's goes under matchCodes.
            codeDao.save(new DbCode("M1", "EYORM8Y", false, now, false));
            codeDao.save(new DbCode("EV2", "VYMGXPY", false, now, true));
            return null;
        });
        // The rows were written after login, so the current loops are ended; the restart's own
        // upload pass is what must send them.
        endUploadLoops();

        AppHost.restartApp();
        // Settles until no row is unsynced, at most 20 rounds.
        for (int i = 0; i < 20 && codes().stream().anyMatch(c -> !c.getSync()); i++) {
            AppHost.settle();
        }

        assertTrue(codes().stream().allMatch(DbCode::getSync));
        // M1 already held two codes on the server, so only containment is checked; EV2 held none,
        // so its list must match exactly.
        assertTrue(spectators().getAsJsonObject("matchCodes").getAsJsonArray("M1").toString().contains("EYORM8Y"));
        assertEquals("[\"VYMGXPY\"]", spectators().getAsJsonObject("eventCodes").getAsJsonArray("EV2").toString());
    }

    @Test
    public void futureEventCannotBeOpened() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Zuschauer erfassen");

        // A coming match: it is listed but may not be opened yet.
        clickRow(main, "SV Musterstadt II : SG Westend");

        assertTrue(shown(main) instanceof EventsFragment);
        // The tap neither opens the code screen nor raises any dialog text.
        assertEquals("", AppHost.dialogText());
    }

    @Test
    public void clubWithoutAgreementShowsTheNotice() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Zuschauer erfassen");

        // M2 at home of TuS Nordfeld (C3, no agreement), a week ago
        clickRow(main, "TuS Nordfeld : SV Musterstadt", "15:00");

        assertTrue(shown(main) instanceof EventsFragment);
        // The dialog text doubles as the failure message.
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("Vereinbarung zur Auftragsverarbeitung"));
    }

    @Test
    public void deletedInvalidDuplicateAndValidCodes() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        CodeFragment code = openScanner(main, TODAY_MATCH, "15:00");

        // Four codes, each with a different outcome; only the valid first entry of MY33DKY is
        // counted.
        assertEquals("Der Code wurde entfernt.", typeCode(main, code, "6N8JXVN"));
        assertEquals("Ungültiger Code", typeCode(main, code, "ABCDEFG"));
        assertEquals("Code erfasst", typeCode(main, code, "MY33DKY"));
        assertEquals("Dieser Code wurde bereits erfasst.", typeCode(main, code, "MY33DKY"));

        // M4 started at 0, so the removed, invalid and duplicate codes added nothing.
        assertEquals("1", text(code, R.id.capturedValueTextView));
        assertEquals(1, codes().size());
    }

    @Test
    public void nameMailAndPostcodeChecks() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        Fragment form = openRegistration(main, openScanner(main, TODAY_MATCH, "15:00"));

        // Each field breaks one rule: a one-letter last name, a digit in the first name, a mail
        // address without a domain, and a six-digit postcode.
        fill(form, "N", "Nina3", "nina.nowak@", "123456", "Musterstadt", "Ringstraße 5");
        form.getView().findViewById(R.id.registerSpectatorButton).performClick();
        AppHost.settle();

        assertEquals("Der Nachname ist zu kurz.", error(form, R.id.lastNameLayout));
        assertEquals("Bitte geben Sie einen gültigen Vornamen ein.", error(form, R.id.firstNameLayout));
        assertEquals("Bitte geben Sie eine gültige E-Mail-Adresse ein.", error(form, R.id.emailLayout));
        assertEquals("Bitte geben Sie eine gültige Postleitzahl ein.", error(form, R.id.postcodeLayout));
        // The second attempt corrects everything except the postcode, which now holds a letter.
        fill(form, "Nowak", "Nina", "nina.nowak@example.org", "12a45", "Musterstadt", "Ringstraße 5");
        form.getView().findViewById(R.id.registerSpectatorButton).performClick();
        AppHost.settle();
        // The earlier last-name error is cleared, so errors are recomputed on each attempt.
        assertEquals(null, error(form, R.id.lastNameLayout));
        assertEquals("Bitte geben Sie eine gültige Postleitzahl ein.", error(form, R.id.postcodeLayout));
        // The server still holds the three registrations that the refused test also finds, so
        // neither invalid attempt was sent.
        assertEquals(3, spectators().getAsJsonArray("registrations").size());
    }

    @Test
    public void registrationTheServerRefusesIsKeptAndSentLater() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        JsonElement c1 = registerWhileRefused(main);

        assertEquals(3, spectators().getAsJsonArray("registrations").size());
        List<DbRegistration> kept = registrations();
        // The refused registration is kept locally, as one unsent row.
        assertEquals(1, kept.size());
        assertFalse(kept.get(0).getSync());
        organizedClubs().add(c1);
        // Loops are ended before the restart, so the new start's pass is the one that sends the
        // kept row.
        endUploadLoops();
        AppHost.restartApp();
        for (int i = 0; i < 20 && !registrations().get(0).getSync(); i++) {
            AppHost.settle();
        }
        assertTrue(registrations().get(0).getSync());
        // The newest server registration is the kept one, sent with its match M4.
        assertEquals("Nowak", lastRegistration().get("lastName").getAsString());
        assertEquals("M4", lastRegistration().get("matchId").getAsString());
    }

    @Test
    public void registrationStillRefusedAtTheStartIsSentInTheBackgroundOnceTheAppIsLeft() {
        // the device's network is validated, as the background work requires
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks the active network validated; the fresh capabilities object carries only this
        // capability.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        JsonElement c1 = registerWhileRefused(AppHost.startLoggedIn("max.muster", "Anpfiff24"));
        // a new start while the server still refuses: the start's upload pass fails
        endUploadLoops();
        // The controller is kept so the test can later pause, stop and destroy this start's
        // activity.
        ActivityController<MainActivity> started = AppHost.restartApp();
        // Four settle rounds let the start's upload pass run and fail.
        for (int i = 0; i < 4; i++) {
            AppHost.settle();
        }
        // The club returns only after that pass, so only the later background work can succeed.
        organizedClubs().add(c1);

        // the user leaves the app with Home, and the system ends the stopped activity
        started.pause().stop().destroy();
        // Settles until the background work marks the row synced, at most 20 rounds.
        for (int i = 0; i < 20 && !registrations().get(0).getSync(); i++) {
            AppHost.settle();
        }

        assertTrue(registrations().get(0).getSync());
        assertEquals("Nowak", lastRegistration().get("lastName").getAsString());
    }

    @Test
    public void oldSyncedRowsAreCleanedAtTheStart() {
        AppHost.startLoggedIn("max.muster", "Anpfiff24");
        // Three days back, against one day back for the recent rows.
        long old = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        long recent = System.currentTimeMillis() - 24 * 3600 * 1000L;
        db(() -> {
            CodeDao codeDao = (CodeDao) KoinJavaComponent.get(CodeDao.class);
            // Of these two synced codes, only the older one should be cleaned.
            codeDao.save(new DbCode("M1", "D91DZZN", true, old, false));
            codeDao.save(new DbCode("M1", "ZYVPR3Y", true, recent, false));
            // the server does not know M99, so the code stays unsynced whether the cleaner or the sender runs first
            codeDao.save(new DbCode("M99", "XY42RV9", false, old, false));
            RegistrationDao registrationDao = (RegistrationDao) KoinJavaComponent.get(RegistrationDao.class);
            // One synced registration is old and one is recent; only the recent one should remain.
            registrationDao.save(new DbRegistration("M1", "", "Klara", "Kurz", "", "", "", "12345", "k@example.org", true, old));
            registrationDao.save(new DbRegistration("M2", "", "Lars", "Lang", "", "", "", "12345", "l@example.org", true, recent));
            return null;
        });

        endUploadLoops();
        AppHost.restartApp();
        // Waits until the cleaning removes a code, so that the count drops from three, at most 20
        // rounds.
        for (int i = 0; i < 20 && codes().size() == 3; i++) {
            AppHost.settle();
        }

        List<String> codes = new ArrayList<>();
        codes().forEach(c -> codes.add(c.getCode()));
        // The recent synced code and the old unsynced code both remain, so only synced rows are
        // cleaned by age.
        assertEquals(List.of("ZYVPR3Y", "XY42RV9"), codes);
        assertEquals(1, registrations().size());
        assertEquals("M2", registrations().get(0).getMatchId());
    }

    /* Helpers */

    private static Fragment shown(MainActivity main) {
        // The fragment in the content frame is the screen the tests assert on.
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Ends the app's upload loops as the end of its process would: the host keeps their threads
     * running into the next test or app start.
     */
    private static void endUploadLoops() {
        // getOrNull is null when no Koin context is started; looking up the senders would then
        // fail, and there are no loops to end.
        if (GlobalContext.INSTANCE.getOrNull() != null) {
            ((CodeSender) KoinJavaComponent.get(CodeSender.class)).stop();
            ((RegistrationSender) KoinJavaComponent.get(RegistrationSender.class)).stop();
        }
    }

    /** Runs a database call off the main thread, as Room requires. */
    private static <T> T db(Callable<T> call) {
        try {
            // Blocks the caller until the call has finished on the executor's thread, then returns
            // its result.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (InterruptedException | ExecutionException e) {
            // Wraps the checked failures, so callers and lambdas need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static List<DbCode> codes() {
        // Reads the table afresh on each call, so the polling loops see the senders' updates.
        return db(() -> ((CodeDao) KoinJavaComponent.get(CodeDao.class)).getAll());
    }

    private static List<DbRegistration> registrations() {
        return db(() -> ((RegistrationDao) KoinJavaComponent.get(RegistrationDao.class)).getAll());
    }

    private JsonObject spectators() {
        // The server's live JSON; editing it changes what the server answers, as organizedClubs'
        // removals do.
        return server.state().data().getAsJsonObject("spectators");
    }

    /** The clubs the server names as organized by max.muster; the first one holds M4. */
    private JsonArray organizedClubs() {
        // Returns the live array, so a remove or add takes effect on the server at once.
        return spectators().getAsJsonObject("clubsByLogin").getAsJsonArray("max.muster");
    }

    /**
     * Registers a visitor for today's match by hand while M4 is no longer a match of the user's
     * clubs, so the server answers 403; returns the removed club, which the caller adds back.
     */
    private JsonElement registerWhileRefused(MainActivity main) {
        // The club is removed only after the code screen is open, so only the registration request
        // meets the refusal.
        Fragment form = openRegistration(main, openScanner(main, TODAY_MATCH, "15:00"));
        JsonElement c1 = organizedClubs().remove(0);
        fill(form, "Nowak", "Nina", "nina.nowak@example.org", "12345", "Musterstadt", "Ringstraße 5");
        form.getView().findViewById(R.id.registerSpectatorButton).performClick();
        AppHost.settle();
        return c1;
    }

    private JsonObject lastRegistration() {
        JsonArray registrations = spectators().getAsJsonArray("registrations");
        // The newest registration is the one the server appended last.
        return registrations.get(registrations.size() - 1).getAsJsonObject();
    }

    /** Opens the organizer's list, taps the event's row and returns the code screen. */
    private static CodeFragment openScanner(MainActivity main, String... row) {
        AppHost.openMenuItem(main, "Zuschauer erfassen");
        clickRow(main, row);
        AppHost.settle();
        // The cast fails if the tap did not open the code screen, as happens with a future event.
        return (CodeFragment) shown(main);
    }

    private static Fragment openRegistration(MainActivity main, CodeFragment code) {
        code.getView().findViewById(R.id.registerButton).performClick();
        AppHost.settle();
        return shown(main);
    }

    /** Scrolls the organizer's list to the row holding all these texts and taps it. */
    private static void clickRow(MainActivity main, String... texts) {
        // The list binds rows lazily, so each position is scrolled to and laid out before its view
        // holder is read.
        RecyclerView list = main.findViewById(R.id.matchesRecyclerView);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Remeasures at the list's current size; without this and the layout below, the holder
            // for the position may not be bound yet.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // An unbound position yields empty text and never matches.
            String shown = holder == null ? "" : texts(holder.itemView);
            boolean all = true;
            for (String text : texts) {
                // Every text must appear, e.g. a match name plus "15:00", so rows with the same
                // teams at other times are skipped.
                all &= shown.contains(text);
            }
            if (all) {
                holder.itemView.performClick();
                AppHost.settle();
                return;
            }
        }
        // No row matched, so the failure names the texts that were sought.
        throw new AssertionError("No row " + String.join(" ", texts));
    }

    /** Types the code into the PIN field; returns the result shown and waits until scanning goes on. */
    private static String typeCode(MainActivity main, CodeFragment code, String value) {
        ((TextView) code.getView().findViewById(R.id.manualPin)).setText(value);
        // Setting the text is enough to submit the code; settling lets it be handled and the
        // snackbar appear.
        AppHost.settle();
        String result = lastSnackbar(main);
        // Advances two seconds, so the pause after a result ends and scanning resumes before the
        // next code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        AppHost.settle();
        return result;
    }

    private static void fill(Fragment form, String lastName, String firstName, String email, String postcode,
            String place, String street) {
        // Fills every field and checks the consent box, so that only the given values can fail the
        // checks.
        View view = form.getView();
        ((TextView) view.findViewById(R.id.lastNameEditText)).setText(lastName);
        ((TextView) view.findViewById(R.id.firstNameEditText)).setText(firstName);
        ((TextView) view.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) view.findViewById(R.id.postcodeEditText)).setText(postcode);
        ((TextView) view.findViewById(R.id.placeEditText)).setText(place);
        ((TextView) view.findViewById(R.id.streetEditText)).setText(street);
        ((android.widget.CheckBox) view.findViewById(R.id.dataProtectionCheckBox)).setChecked(true);
        AppHost.settle();
    }

    private static String error(Fragment form, int layout) {
        CharSequence error = ((TextInputLayout) form.getView().findViewById(layout)).getError();
        // Null when the layout shows no error.
        return error == null ? null : error.toString();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown last. */
    private static String lastSnackbar(Activity activity) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        // The decor view is walked depth first, so the last snackbar text found is the one shown
        // last; "" when none is shown.
        return found.isEmpty() ? "" : found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, List<TextView> found) {
        // The material library's snackbar message view is recognised by its id.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each TextView's text ends with a newline, so neighbouring views' texts don't run
            // together.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        return out.toString();
    }
}
