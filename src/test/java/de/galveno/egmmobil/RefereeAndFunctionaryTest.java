/*
 * Starts the app against the server fixture, steers its screens and dialogs through Robolectric,
 * then compares what the screens show with the fixture's JSON state for max.muster and the referee
 * R1. Several tests change that state directly, for example removing a photo or a date, and then
 * reopen or resume a screen to see how it reacts. The helpers hold the shared mechanics: finding a
 * view by its shown text and tapping it as a user would, picking dates, answering the image picker
 * with a generated PNG, and advancing the main looper so that animations and layout can complete.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * From the app's start against the replacement server: referee dates, suspension periods,
 * the referee and functionary ID cards and their photo uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class RefereeAndFunctionaryTest extends ServerFixture {

    @Test
    public void refereeDatesShowThePeriodsAndTheData() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        String screen = AppHost.screenText(AppHost.openMenuItem(main, "Freistellungen"));

        // The screen text lists fields as "key: value", so this checks the two suspension periods
        // and the weekly and monthly limits by their rendered labels.
        assertTrue(screen, screen.contains("description: Urlaub") && screen.contains("description: Lehrgang"));
        assertTrue(screen, screen.contains("per_week_value: 2") && screen.contains("per_month_value: 6"));
    }

    @Test
    public void suspensionPeriodIsAddedEditedAndDeleted() {
        Activity dates = AppHost.openMenuItem(AppHost.startLoggedIn("max.muster", "Anpfiff24"), "Freistellungen");

        // The floating button opens an empty period dialog, which becomes the newest dialog.
        dates.findViewById(R.id.fab).performClick();
        AppHost.settle();
        Dialog edit = ShadowDialog.getLatestDialog();
        pickDate(edit, R.id.fromDate, LocalDate.now().plusDays(3));
        chooseReason(edit, "Krankheit");
        ((TextView) edit.findViewById(R.id.remark_edit)).setText("Turnier");
        // button2 saves the period, so the server array gains an entry whose remark is Turnier.
        click(edit.findViewById(R.id.button2));
        JsonObject added = period("Turnier");
        assertNotNull(added);
        // The stored start date is in ISO form, three days after today.
        assertEquals(LocalDate.now().plusDays(3).toString(), added.get("validFromDate").getAsString());
        assertNotNull(showRow(dates, "Turnier"));

        edit = openPeriod(dates, "Turnier");
        ((TextView) edit.findViewById(R.id.remark_edit)).setText("Pokal");
        click(edit.findViewById(R.id.button2));
        // After the edit the entry keeps its id while the remark changes, so the period was
        // updated in place rather than recreated.
        assertEquals(added.get("id").getAsString(), period("Pokal").get("id").getAsString());
        assertNull(period("Turnier"));

        // Delete first asks for confirmation, and the period stays on the server until the
        // positive button is tapped.
        click(openPeriod(dates, "Pokal").findViewById(R.id.button_delete));
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("Möchten Sie diese Freistellung löschen?"));
        assertNotNull(period("Pokal"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive));
        assertNull(period("Pokal"));
        // After deletion no row can be scrolled into view, so showRow returns null.
        assertNull(showRow(dates, "Pokal"));
    }

    @Test
    public void untilBeforeFromAndAMissingReasonAreRefused() {
        Dialog edit = newPeriod();

        // Saving with no reason chosen is refused first, before any date check.
        click(edit.findViewById(R.id.button2));
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("Bitte wählen Sie einen Grund"));
        // Dismissing the error leaves the edit dialog open for the next attempt.
        ShadowDialog.getLatestDialog().dismiss();

        chooseReason(edit, "Krankheit");
        pickDate(edit, R.id.fromDate, LocalDate.now().plusDays(5));
        // The end is set one day before the start, which triggers the order check.
        pickDate(edit, R.id.untilDate, LocalDate.now().plusDays(4));
        click(edit.findViewById(R.id.button2));
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("Das Ende darf nicht vor dem Beginn liegen."));

        // The count stays at the two periods the server started with, so neither refused save
        // stored anything.
        assertEquals(2, periods().size());
    }

    @Test
    public void movingTheStartAcrossAMonthEndKeepsTheSpan() {
        Dialog edit = newPeriod();
        chooseReason(edit, "Krankheit");
        // The span runs from 31 January to 2 February, two days.
        pickDate(edit, R.id.fromDate, LocalDate.of(2030, 1, 31));
        pickDate(edit, R.id.untilDate, LocalDate.of(2030, 2, 2));

        // Moving the start one day to 1 February shifts the end with it, so the two-day span
        // yields 3 February, as the assertion below expects.
        pickDate(edit, R.id.fromDate, LocalDate.of(2030, 2, 1));
        ((TextView) edit.findViewById(R.id.remark_edit)).setText("Turnier");
        click(edit.findViewById(R.id.button2));

        assertEquals("2030-02-03", period("Turnier").get("validUntilDate").getAsString());
    }

    @Test
    public void readOnlyPeriodOnlyCloses() {
        Activity dates = AppHost.openMenuItem(AppHost.startLoggedIn("max.muster", "Anpfiff24"), "Freistellungen");

        // Urlaub is a period the user may only view, so its dialog has no delete or second action
        // button and the reason cannot be tapped.
        Dialog view = openPeriod(dates, "Urlaub");

        assertEquals(View.GONE, view.findViewById(R.id.button_delete).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.button1).getVisibility());
        assertFalse(view.findViewById(R.id.suspensionReason).isClickable());
        assertEquals("Schließen", ((TextView) view.findViewById(R.id.button2)).getText().toString());
        String before = periods().toString();
        click(view.findViewById(R.id.button2));
        assertFalse(view.isShowing());
        // Closing the dialog leaves the server data unchanged.
        assertEquals(before, periods().toString());
    }

    @Test
    public void refereeIdCardShowsTheCard() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        Activity card = AppHost.openMenuItem(main, "Schiedsrichterausweis");

        assertEquals("Max Muster", text(card, R.id.txtName));
        assertEquals("SR-4711", text(card, R.id.txtPass));
        assertEquals(View.GONE, card.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void refereeIdCardTellsNoPhotoNoIdAndExpired() {
        ActivityController<MainActivity> main = AppHost.startApp();
        AppHost.logIn(main, "max.muster", "Anpfiff24");
        // The card object is live fixture state, so changes made to it here show up on the app's
        // next read.
        JsonObject idCard = server.state().find("referees", "R1").getAsJsonObject("idCard");

        String photo = idCard.get("photo").getAsString();

        // as on a device: no bytes are no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With an empty photo string and invalid image data not allowed, decoding yields no image
        // and the card reports a missing photo.
        idCard.addProperty("photo", "");
        Activity card = AppHost.openMenuItem(main.get(), "Schiedsrichterausweis");
        assertEquals("Für Ihren Ausweis ist kein gültiges Foto vorhanden.", text(card, R.id.errorDesc));

        idCard.addProperty("photo", photo);
        // An empty validUntil makes the card report that no referee ID card exists.
        idCard.addProperty("validUntil", "");
        // The same card activity is checked again after main is paused and resumed.
        resume(main);
        assertEquals("Für Sie ist kein Schiedsrichterausweis vorhanden.", text(card, R.id.errorDesc));

        // Yesterday's date makes the card expired, and the message continues with the expiry date.
        idCard.addProperty("validUntil", LocalDate.now().minusDays(1).toString());
        resume(main);
        assertTrue(text(card, R.id.errorDesc), text(card, R.id.errorDesc).startsWith("Kein gültiger Schiedsrichterausweis vorhanden (gültig bis "));

        // renewed, and no birthdate on record
        idCard.addProperty("validUntil", LocalDate.now().plusYears(1).toString());
        idCard.remove("birthdate");
        resume(main);
        assertEquals(View.GONE, card.findViewById(R.id.errorView).getVisibility());
        assertEquals("Max Muster", text(card, R.id.txtName));
        // The card shows with no error, and the missing birthdate leaves its field empty.
        assertEquals("", text(card, R.id.txtBirthdate));
    }

    @Test
    public void refereePhotoUploadShowsAsUnconfirmed() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        Activity photo = AppHost.openMenuItem(main, "Ausweisfoto");
        assertEquals("Foto ist geprüft", text(photo, R.id.lblStatus));

        photo.findViewById(R.id.btnUpload).performClick();
        // The upload button starts an image picker, which pickImage answers with a generated PNG.
        byte[] picked = pickImage(photo);

        assertEquals("Foto ist ungeprüft", text(photo, R.id.lblStatus));
        JsonObject idCard = server.state().find("referees", "R1").getAsJsonObject("idCard");
        // The server marks the upload with photoStatus 2 and keeps the bytes Base64-encoded; the
        // MIME decoder accepts line breaks in that encoding.
        assertEquals("2", idCard.get("photoStatus").getAsString());
        assertArrayEquals(picked, Base64.getMimeDecoder().decode(idCard.get("unconfimedPhoto").getAsString()));
    }

    @Test
    public void uploadedRefereePhotoIsUnconfirmedInALaterRead() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        Activity photo = AppHost.openMenuItem(main, "Ausweisfoto");
        photo.findViewById(R.id.btnUpload).performClick();
        pickImage(photo);

        // Opening another screen first makes the photo screen load again from the server rather
        // than reuse the state it had after the upload.
        AppHost.openMenuItem(main, "Schiedsrichterausweis");
        Activity later = AppHost.openMenuItem(main, "Ausweisfoto");

        assertEquals("Foto ist ungeprüft", text(later, R.id.lblStatus));
        assertNotNull(((ImageView) later.findViewById(R.id.unconfimedPhoto)).getDrawable());
    }

    @Test
    public void functionaryIdCardPicksAPassFlipsAndRotates() {
        // The accelerometer is registered before the app starts, so the card screen can find it
        // when it subscribes.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        Activity card = AppHost.openMenuItem(main, "Digitale Ausweise");
        // Having more than one pass opens a chooser dialog that lists the associations; choosing
        // Landesverband Musterland fills the card.
        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("Kreisverband Nordfeld"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Landesverband Musterland");

        assertEquals("Max Muster", text(card, R.id.nameTextView));
        assertEquals("Jugendleiter", text(card, R.id.additionalInfoTextView));
        assertEquals("Funktionärsausweis", text(card, R.id.frontTextView));
        View cardView = card.findViewById(R.id.functionaryCardView);
        cardView.performClick();
        // Idling 1000 ms lets the flip animation finish before the back side is checked.
        idle(1000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.backViewConstraintLayout).getVisibility());
        assertEquals("Gültig mit Lichtbild.", text(card, R.id.backTextView));

        // turned to the right: gravity along the device's -x axis
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.81f, 0f, 0f}).build());
        // After the sensor event the card turns, and idling lets the rotation settle at -90
        // degrees.
        idle(1000);
        assertEquals(-90f, cardView.getRotation(), 0.1f);
    }

    @Test
    public void functionaryWithoutRequiredPhotoUploadsOne() {
        JsonObject functionary = server.state().user("max.muster").getAsJsonObject("functionary");
        // The photo is removed before login, so the app loads a functionary with no photo and
        // shows the upload screen instead of the card.
        functionary.remove("photo");
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        Activity card = AppHost.openMenuItem(main, "Digitale Ausweise");

        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Landesverband Musterland");
        assertTrue(AppHost.screenText(card), AppHost.screenText(card).contains("toolbar_common_title: Ausweisfoto hochladen"));
        card.findViewById(R.id.btnUpload).performClick();
        byte[] picked = pickImage(card);

        assertTrue(AppHost.dialogText(), AppHost.dialogText().contains("Das Foto wurde hochgeladen und wird nun geprüft."));
        // The uploaded bytes are stored in the functionary's unconfirmedPhoto field.
        assertArrayEquals(picked, Base64.getMimeDecoder().decode(functionary.get("unconfirmedPhoto").getAsString()));
    }

    // helpers

    private JsonArray periods() {
        // The referee's suspension periods as they currently stand in the server fixture.
        return server.state().find("referees", "R1").getAsJsonObject("dates").getAsJsonArray("suspensionPeriods");
    }

    /** The server's period with this remark, or null. */
    private JsonObject period(String remark) {
        // Every entry is expected to have a remark string, and the first entry with an equal
        // remark wins.
        for (JsonElement e : periods()) {
            if (remark.equals(e.getAsJsonObject().get("remark").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Logs in, opens the referee dates and taps the add button; returns the new period's dialog. */
    private static Dialog newPeriod() {
        // Each call starts the app again with a fresh login.
        Activity dates = AppHost.openMenuItem(AppHost.startLoggedIn("max.muster", "Anpfiff24"), "Freistellungen");
        dates.findViewById(R.id.fab).performClick();
        AppHost.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the list row that shows this remark; returns the edit dialog it opens. */
    private static Dialog openPeriod(Activity dates, String remark) {
        // showRow returns the whole list, and clickText then finds the row inside it by its
        // remark.
        clickText(showRow(dates, remark), remark);
        return ShadowDialog.getLatestDialog();
    }

    /** Scrolls the dates list until a row shows this remark; returns the list, or null when none does. */
    private static View showRow(Activity dates, String remark) {
        // Scrolls backwards from the last position, stopping once a matching row is shown; with
        // three items it tries positions 2, 1 and 0, idling 100 ms each so the rows are laid out.
        androidx.recyclerview.widget.RecyclerView list = dates.findViewById(R.id.dates_list);
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0 && find(list, remark) == null; i--) {
            list.scrollToPosition(i);
            idle(100);
        }
        return find(list, remark) == null ? null : list;
    }

    private static void chooseReason(Dialog edit, String reason) {
        // Tapping the reason field opens a chooser, which becomes the newest dialog.
        click(edit.findViewById(R.id.suspensionReason));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reason);
    }

    /** Opens the date picker of this field and sets the day as the user does. */
    private static void pickDate(Dialog edit, int field, LocalDate day) {
        click(edit.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so February, month value 2, is passed as 1.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button confirms the date, which hands it to the app's listener as a user's
        // choice would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /**
     * Answers the image picker the app started from {@code host} as it returns after a pick: with
     * the content Uri of a small PNG; returns the PNG's bytes.
     */
    private static byte[] pickImage(Activity host) {
        // The picker request is taken from the activity's started intents, and the result must
        // answer that same intent.
        Intent request = shadowOf(host).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is a blank 60 by 80 PNG; only its bytes matter for the comparison.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery/photo/7.png");
        // The supplier creates a new stream on each open, so the app can read the Uri more than
        // once.
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // RESULT_OK together with the Uri in the intent's data is what the app reads back as the
        // picked photo.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.settle();
        return png.toByteArray();
    }

    private static void resume(ActivityController<MainActivity> main) {
        // Pausing and resuming makes the app's resume handling run again, which shows the changed
        // fixture data on the card.
        main.pause().resume();
        AppHost.settle();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running delayed work such as animation frames that
        // falls within that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void click(View view) {
        // performClick returns true only when a click listener handled the click, so a tap that
        // nothing received fails here.
        assertTrue(view.performClick());
        AppHost.settle();
    }

    private static String text(Activity activity, int id) {
        // Reads the view's text from the given activity; the id must belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the shown text as a user taps it: its list row, or the view itself. */
    private static void clickText(View root, String text) {
        // Climbs from the matching text view towards the root until it finds something that takes
        // the tap.
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                // A row in an AdapterView is clicked through the list's item click with its
                // position and id, not through the row view.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppHost.settle();
                return;
            }
            // RecyclerView rows, and any view with a click listener, are clicked directly.
            if (parent instanceof androidx.recyclerview.widget.RecyclerView || view.hasOnClickListeners()) {
                click(view);
                return;
            }
            view = parent;
        }
        // Reaching the root without a clickable ancestor means nothing could take the tap.
        throw new AssertionError("nothing to click for " + text);
    }

    /** The first shown text view in this tree with exactly this text, or null. */
    private static View find(View view, String text) {
        // Only visible TextViews whose whole text equals the string match, so a longer text that
        // merely contains it does not.
        return AppHost.find(view, v -> v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
