/*
 * Runs the team favorites, the division search and the table screens against the replacement
 * server. Favorites are checked on screen, by the star check box of a row, and in the app's
 * storage through PersistenceFacade. One test restarts the app to show that they persist. Some
 * tests change the seeded server state before or during the steps, such as a match result or a
 * removed division, to steer what the app fetches. Rows are read back as "|"-joined texts of their
 * laid-out RecyclerView children, and every click settles before the next read.
 */
package de.galveno.egmmobil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;

/** Team favorites, competition favorites with the division search, and tables. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndTablesTest extends ServerFixture {

    @Test
    public void teamFavoriteIsToggledAndStored() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        Activity shown = AppHost.openMenuItem(main, "Mannschaften");
        // The A-Junioren team starts starred; SV Musterstadt is starred too, since the click below
        // unstars it.
        assertTrue(star(shown, "SV Musterstadt A-Junioren"));
        click(row(shown, "SV Musterstadt"));

        assertFalse(star(shown, "SV Musterstadt"));
        // After the toggle, T1 is in the list for false and T5 in the list for true; with true,
        // storage counts no team once none is active, as in
        // noActiveTeamWarnsAndTeamTablesGiveTheHint.
        assertArrayEquals(new String[]{"T1"}, storage(main).loadFavoriteIds(FavoriteType.TEAM, false));
        assertArrayEquals(new String[]{"T5"}, storage(main).loadFavoriteIds(FavoriteType.TEAM, true));
    }

    @Test
    public void divisionFoundBySearchBecomesCompetitionFavorite() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");

        Activity search = AppHost.openMenuItem(main, "Wettbewerbe");
        // Season and association must both be chosen before the search shows results.
        choose(search, R.id.saison, "2025/26");
        choose(search, R.id.association, "Landesverband Musterland");
        // button2 starts the division search.
        click(search.findViewById(R.id.button2));
        assertTrue(AppHost.screenText(search).contains("Suchergebnisse"));
        assertTrue(AppHost.screenText(search).contains("Kreisklasse B Süd"));
        assertFalse(AppHost.screenText(search).contains("Kreispokal")); // another association
        // Clicking a result row makes that division a favorite.
        click(row(search, "Kreisliga A Nord"));
        // This class installs no back shadow, so back finishes the search at once. settle's
        // closeFinished then destroys it and resumes main.
        search.onBackPressed();
        AppHost.settle();

        // D1 is the favorite's id, and the count shows exactly one division was added.
        assertEquals("D1", storage(main).loadFavoriteDivisionsAsList().get(0).getFavoriteId());
        assertEquals(1, storage(main).countFavorites(FavoriteType.DIVISION));
        String favorites = AppHost.screenText(main);
        assertTrue(favorites.contains("Meine Staffeln"));
        assertTrue(favorites.contains("Kreisliga A Nord"));
    }

    @Test
    public void teamTableShowsTheDivisionStandings() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Mannschaften");

        Activity divisions = AppHost.openMenuItem(main, "Tabellen meiner Mannschaften");
        assertFalse(AppHost.screenText(divisions).contains("Kreispokal")); // no table
        click(row(divisions, "Kreisliga A Nord"));
        // Clicking the division starts the table activity, and launchStarted builds and settles
        // it.
        Activity table = AppHost.launchStarted(divisions);

        assertEquals("Kreisliga A Nord", ((TextView) table.findViewById(R.id.stage_info_text)).getText().toString());
        // standings joins "team points|" per row, so this reads three teams top first with 4, 2
        // and 1 points.
        assertEquals("SV Musterstadt 4|TuS Nordfeld 2|FC Beispielhausen 1|", standings(table));
    }

    @Test
    public void toggledTeamFavoriteSurvivesRestartAndNarrowsTheTeamTables() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        click(row(AppHost.openMenuItem(main, "Mannschaften"), "SV Musterstadt"));

        // restartApp runs the application's onCreate again and builds a new MainActivity, so the
        // stars come from what was stored.
        main = AppHost.restartApp().get();
        Activity shown = AppHost.openMenuItem(main, "Mannschaften");
        assertFalse(star(shown, "SV Musterstadt"));
        assertTrue(star(shown, "SV Musterstadt A-Junioren"));

        // With SV Musterstadt no longer a favorite, only the A-Junioren division is left among the
        // team tables.
        String tables = AppHost.screenText(AppHost.openMenuItem(main, "Tabellen meiner Mannschaften"));
        assertTrue(tables.contains("A-Junioren Kreisliga"));
        assertFalse(tables.contains("Kreisliga A Nord"));
    }

    @Test
    public void noActiveTeamWarnsAndTeamTablesGiveTheHint() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        Activity shown = AppHost.openMenuItem(main, "Mannschaften");

        click(shown.findViewById(R.id.negative_button));
        assertTrue(AppHost.screenText(shown).contains("Bitte wählen Sie mindestens eine Mannschaft aus."));
        // After the warning no team counts as active.
        assertEquals(0, storage(main).countFavorites(FavoriteType.TEAM, true));

        Activity tables = AppHost.openMenuItem(main, "Tabellen meiner Mannschaften");
        assertTrue(AppHost.screenText(tables).contains("Sie haben noch keine Mannschaft als Favorit ausgewählt."));
        // The hint is the list's only row.
        assertEquals(1, ((RecyclerView) tables.findViewById(R.id.list)).getChildCount());
    }

    @Test
    public void searchNeedsSeasonAndAssociationAndSaysWhenNothingIsFound() {
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        Activity search = AppHost.openMenuItem(main, "Wettbewerbe");

        choose(search, R.id.saison, "2025/26");
        click(search.findViewById(R.id.button2));
        // Without an association the search shows no results.
        assertFalse(AppHost.screenText(search).contains("Suchergebnisse"));

        choose(search, R.id.association, "Kreisverband Nordfeld");
        // D3 is removed from the server's state before the search, which leaves nothing to find
        // and brings up the empty-result dialog.
        server.state().list("divisions").remove(server.state().find("divisions", "D3"));
        click(search.findViewById(R.id.button2));
        assertTrue(AppHost.dialogText().contains("Für diese Suche wurden keine Einträge gefunden."));
        assertFalse(AppHost.screenText(search).contains("Suchergebnisse"));
    }

    @Test
    public void matchTableTabShowsPointsFromTheStoredResultWithPromotionAndRelegation() {
        // M9's result is changed before login, so the app loads 3:0 from the server.
        JsonObject stored = server.state().find("matches", "M9"); // was 1:1
        stored.getAsJsonObject("resultHome").addProperty("goals", 3);
        stored.getAsJsonObject("resultAway").addProperty("goals", 0);
        MainActivity main = AppHost.startLoggedIn("max.muster", "Anpfiff24");
        AppHost.openMenuItem(main, "Mannschaften");
        Activity matches = AppHost.openMenuItem(main, "Spiele meiner Mannschaften");

        View match = row(matches, "KLA-24-001");
        click(match);
        // The row is clicked first, then its left context button, which starts the match details.
        click(match.findViewById(R.id.context_button_left));
        Activity details = AppHost.launchStarted(matches);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.settle();

        // A 3:0 home win gives 3 points to the home side and 0 to the away side.
        assertEquals("SV Musterstadt 3|FC Beispielhausen 0|", standings(details));
        List<View> rows = tableRows(details);
        // The position cell's background marks the places: promotion on the first row, relegation
        // on the second.
        assertEquals(color(details, R.color.dfb_promotion), background(rows.get(0)));
        assertEquals(color(details, R.color.dfb_relegation), background(rows.get(1)));
    }

    private static PersistenceFacade storage(Activity activity) {
        return PersistenceFacadeFactory.getInstance(activity);
    }

    private static void click(View view) {
        view.performClick();
        AppHost.settle();
    }

    /** Opens a selector of the division search and picks the entry with this label. */
    private static void choose(Activity search, int selector, String label) {
        click(search.findViewById(selector));
        // The selector opens a dialog, and the first ListView in its window holds the entries.
        ListView list = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View entry = list.getAdapter().getView(i, null, list);
            if (text(entry).contains(label)) {
                // The position is passed as the id as well.
                list.performItemClick(entry, i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("No entry " + label);
    }

    /** The shown row of the activity's list whose texts hold this label as a whole text. */
    private static View row(Activity activity, String label) {
        // This takes the first RecyclerView in the window, so the activity must show the wanted
        // list before any other.
        RecyclerView list = AppHost.find(activity.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching "|label|" needs the label to be a whole text of the row, so "SV
            // Musterstadt" does not match a row whose text is "SV Musterstadt A-Junioren".
            if (text(list.getChildAt(i)).contains("|" + label + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + label + " in " + AppHost.screenText(activity));
    }

    private static boolean star(Activity activity, String label) {
        return ((CheckBox) row(activity, label).findViewById(R.id.star)).isChecked();
    }

    /** "team points|" for each table row below the column titles, top first. */
    private static String standings(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (View row : tableRows(activity)) {
            out.append(((TextView) row.findViewById(R.id.team)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.points)).getText()).append('|');
        }
        return out.toString();
    }

    private static List<View> tableRows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.tableListView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a team view, such as the column titles, are skipped.
            if (list.getChildAt(i).findViewById(R.id.team) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static int background(View tableRow) {
        // This needs a ColorDrawable as the position view's background, or the cast throws
        // ClassCastException.
        return ((ColorDrawable) tableRow.findViewById(R.id.position).getBackground()).getColor();
    }

    private static int color(Activity activity, int id) {
        // With a null theme this reads the plain resource color as an ARGB int, which can be
        // compared with the drawable's color.
        return activity.getResources().getColor(id, null);
    }

    /** The texts of a view tree, each closed by "|". */
    private static String text(View view) {
        // Starting with "|" bounds the first text on both sides too.
        StringBuilder out = new StringBuilder("|");
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Unlike AppHost's collect, hidden views and empty texts are included, and an empty text
        // still adds "|".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
