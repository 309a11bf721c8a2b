/*
 * Lets the user narrow a division search through six selectors (season, association, competition
 * basic type, team type, league level and area) and then start the search. Selector lists and
 * current choices come from stored WAM data: refreshList reads that data, or asks the
 * ServiceManager for it when nothing is stored, and maps each stored selected id back onto a list
 * item and a row label. Each pick in a selector dialog updates the matching field and row text,
 * then sends a new WAM search carrying all six choices, and a RESULT_WAM_OK answer runs
 * refreshList again. The search button sends retrieveUserDivisions instead, and a RESULT_OK answer
 * opens the results screen when stored divisions exist. The progress dialog is shown for every
 * request and hidden by the shared callback.
 */
package de.galveno.egmmobil.lib.ui.division;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;
import de.galveno.egmmobil.lib.ui.views.TransProgressDialog;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.vo.WamData;
import de.galveno.egmmobil.lib.vo.WamItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the division search
 */
public class DivisionSearchFragment extends DFBLibFragment implements View.OnClickListener {

    /**
     * Cancel closes the hosting activity; search only starts once both season and association are
     * chosen.
     */
    private Button mButtonCancel;
    private Button mButtonSearch;
    /**
     * Each selector is a row whose text1 child holds the fixed label and whose text2 child shows
     * the current choice; the row itself is the click target, and its view id decides which
     * selection field a dialog result is written to.
     */
    private LinearLayout mSelectButtonSeason;
    private LinearLayout mSelectButtonAssociation;
    private LinearLayout mSelectButtonCompetitionBasicType;
    private LinearLayout mSelectButtonTeamType;
    private LinearLayout mSelectButtonLeagueLevel;
    private LinearLayout mSelectButtonArea;

    /**
     * Built as not cancelable, so it stays up until the callback or onDialogClose hides it.
     */
    private TransProgressDialog mProgressDialog;
    /**
     * Labels of the selector dialog that is currently open, rebuilt on every showDialog call.
     */
    private List<String> mSelectEntries;

    /**
     * Last WAM data read from storage; while it is null, taps on the selector rows are ignored.
     */
    private WamData mWam;

    /**
     * Current choice per selector, where null means "All" or nothing chosen; all six are passed in
     * this order to both service requests.
     */
    private WamItem mSelectedSeason;
    private WamItem mSelectedAssociation;
    private WamItem mSelectedCompetitionBasicType;
    private WamItem mSelectedTeamType;
    private WamItem mSelectedLeagueLevel;
    private WamItem mSelectedArea;

    private PersistenceFacade mStorage;

    private TextView mSeasonText;
    private TextView mAssociationText;
    private TextView mCompetitionBasicTypeText;
    private TextView mTeamTypeText;
    private TextView mLeagueLevelText;
    private TextView mAreaText;

    private TextView mTitleMain;
    private ImageView mTitleMainIcon;

    /**
     * An empty bundle is set so getArguments returns a bundle rather than null.
     */
    public static DivisionSearchFragment newInstance() {
        DivisionSearchFragment club = new DivisionSearchFragment();
        club.setArguments(new Bundle());
        return club;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStorage = PersistenceFacadeFactory.getInstance(getActivity());
        mProgressDialog = new TransProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);

        setToolbarTitle(R.string.userFavoritesTitleDivisionReporter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the API client which screen is active each time the fragment returns to the
        // foreground.
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.DIVISION_SEARCH);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Showing happens unconditionally, but hiding is skipped when the dialog is not showing, so
     * both the result callback and onDialogClose may call this after the same request.
     */
    private void setProgress(boolean show) {

        if (show) {
            mProgressDialog.show();

        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected DFBLibLayoutConfig getConfig() {
        return new DFBLibLayoutConfig(R.layout.division_search);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // mRootView is read right after this call, so the base call has to come first.
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        mTitleMain = (TextView) mRootView.findViewById(R.id.header_text);
        mTitleMainIcon = (ImageView) mRootView.findViewById(R.id.header_icon);
        mTitleMain.setText(R.string.userFavoritesSearchDivision);
        mTitleMainIcon.setImageResource((R.drawable.ic_title_search));

        // button1 and button2 are the ids that onClick tests for cancel and search.
        mButtonCancel = (Button) mRootView.findViewById(R.id.button1);
        mButtonSearch = (Button) mRootView.findViewById(R.id.button2);
        mButtonSearch.setText(R.string.buttonSearch);

        mSelectButtonSeason = (LinearLayout) mRootView.findViewById(R.id.saison);
        mSeasonText = (TextView) mSelectButtonSeason.findViewById(R.id.text2);
        ((TextView) mSelectButtonSeason.findViewById(R.id.text1)).setText(R.string.userFavoritesLabelSaison);

        mSelectButtonAssociation = (LinearLayout) mRootView.findViewById(R.id.association);
        mAssociationText = (TextView) mSelectButtonAssociation.findViewById(R.id.text2);
        ((TextView) mSelectButtonAssociation.findViewById(R.id.text1)).setText(R.string.userFavoritesLabelAssociation);

        mSelectButtonCompetitionBasicType = (LinearLayout) mRootView.findViewById(R.id.competition_basic_type);
        mCompetitionBasicTypeText = (TextView) mSelectButtonCompetitionBasicType.findViewById(R.id.text2);
        ((TextView) mSelectButtonCompetitionBasicType.findViewById(R.id.text1)).setText(R.string.userFavoritesLabelCompetitionBasicType);

        mSelectButtonTeamType = (LinearLayout) mRootView.findViewById(R.id.team_type);
        mTeamTypeText = (TextView) mSelectButtonTeamType.findViewById(R.id.text2);
        ((TextView) mSelectButtonTeamType.findViewById(R.id.text1)).setText(R.string.userFavoritesLabelTeamType);

        mSelectButtonLeagueLevel = (LinearLayout) mRootView.findViewById(R.id.league_level);
        mLeagueLevelText = (TextView) mSelectButtonLeagueLevel.findViewById(R.id.text2);
        ((TextView) mSelectButtonLeagueLevel.findViewById(R.id.text1)).setText(R.string.userFavoritesLabelLeagueLevel);

        mSelectButtonArea = (LinearLayout) mRootView.findViewById(R.id.area);
        mAreaText = (TextView) mSelectButtonArea.findViewById(R.id.text2);
        ((TextView) mSelectButtonArea.findViewById(R.id.text1)).setText(R.string.userFavoritesLabelArea);

        mButtonCancel.setOnClickListener(this);
        mButtonSearch.setOnClickListener(this);
        mSelectButtonSeason.setOnClickListener(this);
        mSelectButtonAssociation.setOnClickListener(this);
        mSelectButtonCompetitionBasicType.setOnClickListener(this);
        mSelectButtonTeamType.setOnClickListener(this);
        mSelectButtonLeagueLevel.setOnClickListener(this);
        mSelectButtonArea.setOnClickListener(this);

        // The three dependent selectors start dimmed and disabled; getSelection turns each one
        // back on when the stored data holds a null id ("All") or a matching item for it.
        setButtonEnabled(mSelectButtonTeamType, false);
        setButtonEnabled(mSelectButtonLeagueLevel, false);
        setButtonEnabled(mSelectButtonArea, false);

        // Fills the rows from stored data, or sends a WAM request when nothing is stored.
        refreshList();

        return mRootView;
    }

    /**
     * Called when the view is created and after every RESULT_WAM_OK answer, so the rows always
     * reflect the most recently stored WAM data.
     */
    private void refreshList() {

        mWam = mStorage.loadWamData();

        if (mWam == null) {

            // Es wurde keine Liste vorgefunden
            requestWamData();

        } else {

            // Each call touches only its own row; a stored id that is missing from the new list
            // leaves that field null and its row disabled.
            mSelectedSeason = getSelection(mSeasonText, mSelectButtonSeason, mWam.getSeasons(), mWam.getSelectedSeasonId());
            mSelectedAssociation = getSelection(mAssociationText, mSelectButtonAssociation, mWam.getAssociations(), mWam.getSelectedAssociationId());
            mSelectedCompetitionBasicType = getSelection(mCompetitionBasicTypeText, mSelectButtonCompetitionBasicType, mWam.getCompetitionBasicTypes(), mWam.getSelectedCompetitionBasicTypeId());
            mSelectedTeamType = getSelection(mTeamTypeText, mSelectButtonTeamType, mWam.getTeamTypes(), mWam.getSelectedTeamTypeId());
            mSelectedLeagueLevel = getSelection(mLeagueLevelText, mSelectButtonLeagueLevel, mWam.getCompetitionLevels(), mWam.getSelectedCompetitionLevelId());
            mSelectedArea = getSelection(mAreaText, mSelectButtonArea, mWam.getPlayingAreas(), mWam.getSelectedPlayingAreaId());
        }
    }

    @Override
    public void onClick(final View v) {

        final int id = v.getId();

        if (id == R.id.button1) {

            // Abbrechen wurde gedrückt
            getActivity().finish();
            return;

        } else if (id == R.id.button2 && mSelectedSeason != null && mSelectedAssociation != null) {

            // Suche wurde gedrückt
            requestDivisions();
            return;
        }

        // Every selector dialog is built from a list inside mWam, so no dialog can open without
        // it.
        if (mWam == null) {
            return;
        }

        if (id == R.id.saison) {
            showDialog(v, R.string.userFavoritesLabelSaison, mWam.getSeasons(), mSelectedSeason);

        } else if (id == R.id.association) {
            showDialog(v, R.string.userFavoritesLabelAssociation, mWam.getAssociations(), mSelectedAssociation);

        } else if (id == R.id.competition_basic_type) {
            showDialog(v, R.string.userFavoritesLabelCompetitionBasicType, mWam.getCompetitionBasicTypes(), mSelectedCompetitionBasicType);

        } else if (id == R.id.team_type) {
            showDialog(v, R.string.userFavoritesLabelTeamType, mWam.getTeamTypes(), mSelectedTeamType);

        } else if (id == R.id.league_level) {
            showDialog(v, R.string.userFavoritesLabelLeagueLevel, mWam.getCompetitionLevels(), mSelectedLeagueLevel);

        } else if (id == R.id.area) {
            showDialog(v, R.string.userFavoritesLabelArea, mWam.getPlayingAreas(), mSelectedArea);
        }
    }

    /**
     * Builds a single-choice dialog of item labels, preselects the current choice and, on a pick,
     * maps the position back to an item. Season and association get no "All" row, so i starts at
     * -1 and the first item lands at position 0. The other selectors get a leading "All" row at
     * position 0, which shifts each item up by one. Example: with "All" and items [X, Y] and Y
     * selected, i runs 1 then 2, so selected is 2; tapping position 2 yields items.get(1), which
     * is Y, and tapping 0 yields null.
     */
    private void showDialog(final View v, int title, final List<WamItem> items, WamItem selection) {

        mSelectEntries = new ArrayList<String>();

        // Stays 0 when nothing matches, which preselects "All", or the first item when there is no
        // "All" row.
        int selected = 0;
        int i = 0;

        final boolean hasAll = v.getId() != R.id.saison && v.getId() != R.id.association;
        if (!hasAll) {
            i = -1;
        } else {
            mSelectEntries.add(getString(R.string.userFavoritesAll));
        }

        // Auch die Schaltflächen ersetzen
        final boolean resetOthers = !hasAll || v.getId() == R.id.competition_basic_type;

        if (items != null) {

            for (WamItem item : items) {

                i++;

                // Matching is done by id rather than by object identity.
                if (selection != null && selection.getId().equals(item.getId())) {
                    selected = i;
                }

                mSelectEntries.add(item.getValue());
            }
        } else {

            // A missing list shows an error dialog instead of an empty picker.
            final DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(getActivity());
            builder.showError(R.string.errorEmptyListItems);
            return;
        }

        final DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(getActivity());
        builder.setPreselectedPosition(selected);
        builder.setItems(mSelectEntries.toArray(new String[0]), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                WamItem item = null;

                // Ohne "Alle"-Eintrag entspricht die Position direkt dem Listeneintrag
                if (!hasAll) {
                    // Here which is the list index directly.
                    item = items.get(which);
                } else if (which > 0) {
                    item = items.get(which - 1);
                }

                if (resetOthers) {

                    // Cleared without a request (startRequest is false), so only the one request
                    // from the call below goes out, and it already carries the cleared fields.
                    onItemSelected(mSelectButtonTeamType, null, false);
                    onItemSelected(mSelectButtonLeagueLevel, null, false);
                    onItemSelected(mSelectButtonArea, null, false);
                }

                onItemSelected(v, item);
            }
        });

        builder.setTitle(title);
        builder.show();
    }

    /**
     * Resolves a stored selected id against its list and sets the row's text and enabled state. A
     * null id means "All": the row shows "All", is enabled, and null is returned. An id found in
     * the list shows that item's value and enables the row. An id that is not found, or a null
     * list, shows the empty-content text, disables the row and returns null.
     */
    private WamItem getSelection(TextView textView, View button, List<WamItem> list, String id) {

        WamItem result = null;

        if (id == null) {
            textView.setText(R.string.userFavoritesAll);
            setButtonEnabled(button, true);

            return null;
        }

        if (list != null) {
            for (WamItem item : list) {
                if (id.equals(item.getId())) {
                    result = item;
                    break;
                }
            }
        }

        if (result != null) {
            textView.setText(result.getValue());
            setButtonEnabled(button, true);

        } else {
            textView.setText(R.string.commonContentEmpty);
            setButtonEnabled(button, false);
        }

        return result;
    }

    private void onItemSelected(View v, WamItem item) {
        onItemSelected(v, item, true);
    }

    /**
     * Stores the picked item, or null for "All", in the field that belongs to the tapped row and
     * shows its label. With startRequest true it then sends a WAM search with all six current
     * selections, and the answer reloads the rows through refreshList.
     */
    private void onItemSelected(View v, WamItem item, boolean startRequest) {

        final String value;

        if (item != null) {
            value = item.getValue();
        } else {
            value = getString(R.string.userFavoritesAll);
        }

        final int id = v.getId();

        if (id == R.id.saison) {
            mSelectedSeason = item;
            mSeasonText.setText(value);

        } else if (id == R.id.association) {
            mSelectedAssociation = item;
            mAssociationText.setText(value);

        } else if (id == R.id.competition_basic_type) {
            mSelectedCompetitionBasicType = item;
            mCompetitionBasicTypeText.setText(value);

        } else if (id == R.id.team_type) {
            mSelectedTeamType = item;
            mTeamTypeText.setText(value);

        } else if (id == R.id.league_level) {
            mSelectedLeagueLevel = item;
            mLeagueLevelText.setText(value);

        } else if (id == R.id.area) {
            mSelectedArea = item;
            mAreaText.setText(value);
        }

        if (startRequest) {
            requestWamData();
        }
    }

    /**
     * Alpha and enabled state change only when the state actually differs; a disabled row is drawn
     * at half opacity and, being disabled, receives no click events.
     */
    private void setButtonEnabled(View v, boolean enabled) {

        if (v.isEnabled() != enabled) {
            v.setAlpha(enabled ? 1.0f : 0.5f);
            v.setEnabled(enabled);
        }
    }

    /**
     * The progress dialog shown here is hidden in the callback once an answer arrives.
     */
    private void requestWamData() {
        setProgress(true);

        ServiceManager.getInstance(getActivity()).wamSearch(getCallback(),
                mSelectedSeason,
                mSelectedAssociation,
                mSelectedCompetitionBasicType,
                mSelectedTeamType,
                mSelectedLeagueLevel,
                mSelectedArea);
    }

    /**
     * Sends the same six selections as a division search; a RESULT_OK answer leads to
     * checkFoundDivisions.
     */
    private void requestDivisions() {
        setProgress(true);

        ServiceManager.getInstance(getActivity()).retrieveUserDivisions(getCallback(),
                mSelectedSeason,
                mSelectedAssociation,
                mSelectedCompetitionBasicType,
                mSelectedTeamType,
                mSelectedLeagueLevel,
                mSelectedArea);
    }

    /**
     * Decides from the number of stored divisions, not from the response itself, whether to open
     * the results screen. With zero divisions it shows an info dialog and the search screen stays
     * open.
     */
    private void checkFoundDivisions() {

        if (mStorage.countDivisions() > 0) {

            // Ergebnisse wurden gefunden
            setProgress(false);
            DFBLibApiClient.getInstance().openFragment(NaviItemType.DIVISION_SEARCH_RESULTS);

        } else {

            // Es wurden keine Ergebnisse gefunden
            final DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(getActivity());
            builder.showInfo(R.string.userFavoritesEmptyResult);
        }
    }

    /**
     * Creates a new receiver for each request, bound to this fragment. It dispatches on the result
     * code: RESULT_OK runs checkFoundDivisions, RESULT_WAM_OK runs refreshList, and any other code
     * shows an error dialog.
     */
    private ResultReceiver getCallback() {

        return new DfbnetResultReceiver(getActivity(), this) {

            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {

                if (resultCode == Constants.RESULT_OK) {

                    // Staffeln wurden geladen
                    checkFoundDivisions();

                } else if (resultCode == Constants.RESULT_WAM_OK) {

                    // Auswahldaten wurden aktualisiert
                    refreshList();

                } else {

                    final DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(DivisionSearchFragment.this.getActivity());
                    builder.showError(R.string.errorRequestUserfavorites);
                }

                // Runs for every result code, so the progress dialog is hidden after any answer.
                setProgress(false);
            }

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                setProgress(false);
            }
        };
    }
}
