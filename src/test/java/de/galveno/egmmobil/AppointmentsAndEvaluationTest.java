/*
 * Drives the app end to end under Robolectric against the replacement server. Each test logs in
 * through AppHost, opens a drawer item and works the screens by setting texts, clicking views and
 * answering dialogs. It then checks both the screen texts and the JSON that the inherited server
 * holds. Every UI step is followed by AppHost.settle, so started services, main-looper work and
 * their results are done before the next read. The field main holds the current MainActivity, and
 * the helpers that act on the form all read it, so a test sets it first.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Appointments, evaluating events by date, and the data-processing agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppointmentsAndEvaluationTest.BackPopsFragments.class)
public class AppointmentsAndEvaluationTest extends ServerFixture {

    /**
     * The host's back key as a device has it: Robolectric's activity finishes at once on back,
     * while a device first pops the activity's fragment back stack (Activity.onBackPressed).
     */
    @Implements(Activity.class)
    public static class BackPopsFragments extends ShadowActivity {
        /**
         * Robolectric injects the activity this shadow stands for, so the shadow can reach the
         * real object's own code.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            // The @Direct reflector runs Activity's own onBackPressed body and skips the shadow;
            // calling activity.onBackPressed() here would come back into this method and recurse.
            reflector(DirectBack.class, activity).onBackPressed();
        }
    }

    @ForType(Activity.class)
    interface DirectBack {
        @Direct
        void onBackPressed();
    }

    /**
     * It is null until a test or openList/openCreation assigns it, and click, type, text,
     * pickClub, pickDate, pickTime and clubCheckBox dereference it.
     */
    private MainActivity main;

    /**
     * FileProvider keeps the folders of its first start for the process; each test's app has new
     * ones, as a new install on a device has.
     */
    @Before
    public void forgetFileProviderFolders() throws ReflectiveOperationException {
        // sCache is read by reflection, so this name must match the library's static field, or
        // getDeclaredField throws and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is not public, so without this call cache.get throws IllegalAccessException.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /* Appointments */

    @Test
    public void newAppointmentFromTheMenuIsStoredAndListed() {
        openCreation();
        // The date is three days ahead, unlike the 100 days in
        // timeOutsideTheServersSpanShowsItsMessage, which the server refuses.
        LocalDate day = LocalDate.now().plusDays(3);

        fill("Grillabend", "Vereinsheim", "12345", "SV Musterstadt", day, 18, 30);
        click(R.id.saveButton);

        // The stored event is looked up by description in spectators.events; it is null if the
        // save never reached the server, and the next line would then throw NullPointerException.
        JsonObject stored = event("description", "Grillabend");
        // The club is picked by its shown name but stored by id, and SV Musterstadt's id in the
        // seeded data is C1.
        assertEquals("C1", stored.get("clubId").getAsString());
        assertEquals("Vereinsheim", stored.get("location").getAsString());
        assertEquals("12345", stored.get("postCode").getAsString());
        // The form's local day and time are stored in UTC. For a system zone at UTC+2, 18:30 local
        // becomes …T16:30:00 in ISO_LOCAL_DATE_TIME.
        assertEquals(LocalDateTime.of(day, LocalTime.of(18, 30)).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                stored.get("timeUtc").getAsString());
        // screenText walks the whole decor view, so it sees both the new list row and the
        // confirmation message.
        String screen = AppHost.screenText(main);
        assertTrue(screen, screen.contains("Grillabend") && screen.contains("Der Termin wurde gespeichert."));
    }

    @Test
    public void saveNeedsDescriptionPlaceDateTimeClubAndPostcode() {
        openCreation();

        // The fields are filled so that club and postcode are still missing after the time, and
        // the button is checked after each partial step.
        type(R.id.descriptionEditText, "Grillabend");
        type(R.id.placeEditText, "Vereinsheim");
        pickDate(R.id.dateEditText, LocalDate.now().plusDays(3));
        pickTime(18, 30);
        assertFalse(main.findViewById(R.id.saveButton).isEnabled());
        pickClub("TuS Nordfeld");
        assertFalse(main.findViewById(R.id.saveButton).isEnabled());
        // The postcode is the last missing field, so the button must become enabled only now.
        type(R.id.zipEditText, "12399");

        assertTrue(main.findViewById(R.id.saveButton).isEnabled());
    }

    @Test
    public void editingAnAppointmentWithParticipantsAsksFirst() {
        RecyclerView list = openList();
        // The stored appointment opens in the edit form, and the club field is filled from the
        // stored event.
        row(list, "Jahreshauptversammlung").findViewById(R.id.item).performClick();
        AppHost.settle();
        assertEquals("SV Musterstadt", text(R.id.clubEditText));

        type(R.id.descriptionEditText, "Jahreshauptversammlung 2");
        click(R.id.saveButton);
        // An event that already has visitors asks before it is changed, and nothing reaches the
        // server while the dialog is open.
        assertTrue(AppHost.dialogText().contains("bereits Besucher erfasst"));
        // The negative button cancels, so EV1 keeps its old description on the server.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Jahreshauptversammlung", event("id", "EV1").get("description").getAsString());

        // A second save asks again, and this time the positive button lets the change through.
        click(R.id.saveButton);
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Jahreshauptversammlung 2", event("id", "EV1").get("description").getAsString());
        assertTrue(AppHost.screenText(main).contains("Jahreshauptversammlung 2"));
    }

    @Test
    public void timeOutsideTheServersSpanShowsItsMessage() {
        openCreation();
        // The count is taken before the save, so the refused save can be shown to have added
        // nothing.
        int before = events().size();

        // Being 100 days ahead puts the appointment outside the span the server accepts.
        fill("Saisonabschluss", "Vereinsheim", "12345", "SV Musterstadt", LocalDate.now().plusDays(100), 18, 0);
        click(R.id.saveButton);

        assertEquals(before, events().size());
        String screen = AppHost.screenText(main);
        assertTrue(screen, screen.contains("Der Termin liegt außerhalb des erlaubten Zeitraums."));
        // The button stays enabled after the refusal, so the date can be changed and the save
        // tried again.
        assertTrue(main.findViewById(R.id.saveButton).isEnabled());
    }

    @Test
    public void deletingAnAppointmentAsksFirst() {
        RecyclerView list = openList();

        // Each row has its own delete icon, and the row is chosen by its text among the rows
        // shown.
        row(list, "Sommerfest").findViewById(R.id.deleteImageView).performClick();
        AppHost.settle();
        assertTrue(AppHost.dialogText().contains("wirklich löschen"));
        // Until the positive button is pressed, EV2 is still on the server.
        assertEquals("EV2", event("id", "EV2").get("id").getAsString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        // event returns null when no entry matches, which shows that EV2 was removed.
        assertEquals(null, event("id", "EV2"));
        assertFalse(AppHost.screenText(main).contains("Sommerfest"));
    }

    /* Evaluating events by date */

    @Test
    public void evaluationOfADayShowsTheReportLogAndOpensTheContactList() throws Exception {
        main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Auswertung");
        // The seeded data has a match on the day 14 days back, and the list below shows it with SV
        // Musterstadt.
        pickDate(R.id.outlineView, LocalDate.now().minusDays(14));
        RecyclerView list = main.findViewById(R.id.matchesRecyclerView);
        row(list, "SV Musterstadt").performClick();
        click(R.id.continueButton);
        assertTrue(AppHost.screenText(main).contains("Max Muster"));

        click(R.id.generateReportButton);
        // The report may need more than one settle before the viewer is started. peek leaves the
        // intent queued for getNextStartedActivity below, and the loop gives up after 20 rounds.
        for (int i = 0; i < 20 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            AppHost.settle();
        }

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The report is shown through a content URI from the app's FileProvider, and pdfText reads
        // the file back by that URI's path.
        assertEquals("de.galveno.egmmobil.fileprovider", view.getData().getAuthority());
        String pdf = pdfText(view);
        // The report lists the chosen match's contacts as "last, first": two seeded contacts must
        // appear and a third must not.
        assertTrue(pdf, pdf.contains("Kurz, Klara") && pdf.contains("Lang, Lars"));
        assertFalse(pdf, pdf.contains("Meier, Mia"));
        // The server appends one entry to reportLog for each report. Only the match row was
        // chosen, so the last entry names M1 and no events; JsonArray.toString gives the compact
        // JSON compared here.
        JsonObject logged = last(spectators().getAsJsonArray("reportLog"));
        assertEquals("[\"M1\"]", logged.get("matchIds").toString());
        assertEquals("[]", logged.get("eventIds").toString());
    }

    @Test
    public void continueNeedsAChosenEvent() {
        main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Auswertung");
        // The picker works in local days, so EV1's stored UTC time is first moved into the system
        // zone. Near midnight that local day can differ from the UTC day.
        pickDate(R.id.outlineView, LocalDateTime.parse(event("id", "EV1").get("timeUtc").getAsString())
                .atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault()).toLocalDate());
        RecyclerView list = main.findViewById(R.id.matchesRecyclerView);
        View continueButton = main.findViewById(R.id.continueButton);
        assertFalse(continueButton.isEnabled());

        row(list, "Jahreshauptversammlung").performClick();
        AppHost.settle();
        assertTrue(continueButton.isEnabled());
        // A second tap on the same row clears the choice, so continue is disabled again.
        row(list, "Jahreshauptversammlung").performClick();
        AppHost.settle();

        assertFalse(continueButton.isEnabled());
    }

    /* The data-processing agreement */

    @Test
    public void agreementForAClubIsSavedFromTheMenu() {
        main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Auftragsverarbeitung");
        View save = main.findViewById(R.id.saveButton);
        // Nothing has changed yet, so save starts disabled.
        assertFalse(save.isEnabled());

        tap(clubCheckBox("Turn- und Sportverein Nordfeld e.V."));
        assertTrue(save.isEnabled());
        save.performClick();
        AppHost.settle();

        // C3 is the club with this name. Saving sets its agreement and stores the logged-in user
        // in avvBy.
        assertTrue(club("C3").get("avv").getAsBoolean());
        assertEquals("max.muster", club("C3").get("avvBy").getAsString());
        // C1 already had the agreement and keeps it.
        assertTrue(club("C1").get("avv").getAsBoolean());
        assertTrue(AppHost.screenText(main).contains("Ihre Angaben wurden gespeichert."));
    }

    @Test
    public void uncheckingAClubAsksBeforeSaving() {
        main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Auftragsverarbeitung");

        // Unchecking a club that has the agreement needs a confirmation before the agreement is
        // withdrawn.
        tap(clubCheckBox("Sportverein Musterstadt 1920 e.V."));
        click(R.id.saveButton);
        assertTrue(AppHost.dialogText().contains("wirklich zurückziehen"));
        // While the dialog is open, the server still holds the agreement.
        assertTrue(club("C1").get("avv").getAsBoolean());
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(club("C1").get("avv").getAsBoolean());
        // After saving, the form matches the server again, so save is disabled.
        assertFalse(main.findViewById(R.id.saveButton).isEnabled());
    }

    /* Helpers */

    /** The appointments list from the menu, scrolled to its top. */
    private RecyclerView openList() {
        main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Termine");
        RecyclerView list = main.findViewById(R.id.appointmentsRecyclerView);
        // Scrolling to the top and then settling lays out the first rows, and row only searches
        // rows that are attached.
        list.scrollToPosition(0);
        AppHost.settle();
        return list;
    }

    private void openCreation() {
        main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Termine");
        click(R.id.createAppointmentFab);
    }

    /**
     * Club, date and time are set through their dialogs, and each step settles before the next.
     */
    private void fill(String description, String place, String zip, String club, LocalDate day, int hour, int minute) {
        type(R.id.descriptionEditText, description);
        type(R.id.placeEditText, place);
        type(R.id.zipEditText, zip);
        pickClub(club);
        pickDate(R.id.dateEditText, day);
        pickTime(hour, minute);
    }

    /**
     * Settling after each action lets the next helper see its result.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        AppHost.settle();
    }

    private void type(int id, String value) {
        ((TextView) main.findViewById(id)).setText(value);
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A user's tap on a check box: pressed, then clicked. */
    private static void tap(View checkBox) {
        // The press is set around the click as a finger would set it, then cleared, so no press
        // state is left behind.
        checkBox.setPressed(true);
        checkBox.performClick();
        checkBox.setPressed(false);
        AppHost.settle();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.settle();
    }

    private void pickClub(String name) {
        click(R.id.clubEditText);
        // The club chooser is an AlertDialog list; its rows are built with getView and must be
        // TextViews.
        ListView clubs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < clubs.getAdapter().getCount(); i++) {
            View item = clubs.getAdapter().getView(i, null, clubs);
            if (name.equals(((TextView) item).getText().toString())) {
                // performItemClick calls the list's item listener as a tap would, passing the
                // row's position and id.
                clubs.performItemClick(item, i, clubs.getAdapter().getItemId(i));
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("No club " + name);
    }

    private void pickDate(int field, LocalDate day) {
        click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence getMonthValue() - 1, so March is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button hands the chosen date to the app's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    private void pickTime(int hour, int minute) {
        click(R.id.timeEditText);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 0–23 hour, so 18 means the evening whatever the display format.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** The shown row of the list that has a text view with this text. */
    private static View row(RecyclerView list, String text) {
        // Only the list's attached children are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static boolean hasText(View view, String text) {
        // Matching uses contains, and the first match wins. So "Jahreshauptversammlung" also
        // matches a row reading "Jahreshauptversammlung 2".
        return AppHost.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    private View clubCheckBox(String name) {
        return row(main.findViewById(R.id.clubsRecyclerView), name).findViewById(R.id.checkBox);
    }

    /** The text of the PDF the intent shows: the file in the cache folder its FileProvider path names. */
    private static String pdfText(Intent view) throws Exception {
        // The first URI segment is the FileProvider path name mapped to the cache subfolder
        // report/, and the last segment is the file name.
        assertEquals("report", view.getData().getPathSegments().get(0));
        byte[] bytes = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "report/" + view.getData().getLastPathSegment()).toPath());
        // The file's first four bytes must be the PDF header.
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        // try-with-resources closes the parsed document once its text is extracted.
        try (PDDocument document = Loader.loadPDF(bytes)) {
            return new PDFTextStripper().getText(document);
        }
    }

    private JsonObject spectators() {
        // server is the fixture's running ReplacementServer, and data() is its JSON state.
        return server.state().data().getAsJsonObject("spectators");
    }

    private com.google.gson.JsonArray events() {
        return spectators().getAsJsonArray("events");
    }

    private JsonObject event(String key, String value) {
        for (JsonElement e : events()) {
            // If an event lacks the key, get returns null and getAsString throws
            // NullPointerException.
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject club(String id) {
        for (JsonElement e : spectators().getAsJsonArray("clubs")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("No club " + id);
    }

    private static JsonObject last(com.google.gson.JsonArray list) {
        // This throws IndexOutOfBoundsException on an empty array, so a caller needs at least one
        // logged entry.
        return list.get(list.size() - 1).getAsJsonObject();
    }
}
