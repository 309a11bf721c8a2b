/*
 * Shows a scrollable match list for one of several list kinds: favorite teams, one competition
 * division, or match-official assignments. The kind comes from the NaviItemType passed at
 * creation. On each resume the fragment starts a server request and at once redraws from the match
 * list parser held by the persistence facade; the result receiver redraws again when the server
 * answers. refreshList filters that parser, animates the three stage counters and refills the
 * adapter. The stage filter button opens a dialog whose choice either re-filters locally or
 * triggers a new referee request. Referee lists also route context buttons to appointment
 * confirmation or to contacting the appointer.
 */
package de.galveno.egmmobil.lib.ui.match;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.MatchListAdapter;
import de.galveno.egmmobil.lib.adapter.StageFilterAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.UserDivisionPersistence;
import de.galveno.egmmobil.lib.data.util.CompetitionBasicType;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.data.util.TeamFavoriteServiceHelper;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchListItem;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.model.StageFilterItem;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.helper.StageFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBActionHelper;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.RefereeVo;
import de.galveno.egmmobil.lib.vo.TeamVo;

/**
 * Serves as the adapter's context listener and the swipe refresh listener. The fields below keep
 * the list kind, division and filter choices across these callbacks.
 */
public class MatchListFragment extends StageFragment implements MatchListAdapter.OnContextClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    private MatchListAdapter mAdapter;
    /**
     * Restored in onCreate from saved state or arguments; it drives every branch in requesting,
     * refreshing, menu building and button handling.
     */
    private NaviItemType mMatchListType;
    /**
     * Read only for competition lists; when it is null, requestList just stops the spinner without
     * sending a request.
     */
    private String mDivisionId;
    private TextView mStageNum1;
    private TextView mStageNum2;
    private TextView mStageNum3;
    private Button mStageFilterButton;
    private DFBAlertDialogBuilder mStageFilterDialog;
    private View mStageButtonBackground;
    private View mStageStatistics;
    /**
     * An empty value means no label has been chosen yet, which is how refreshList decides whether
     * to fill in a default or division label.
     */
    private String mStagefilterButtonText = "";
    /**
     * Mirrors the spinner state so that refreshList resets an empty list to defaults only when no
     * request is pending.
     */
    private boolean mRefreshing = false;
    private RecyclerView mList;
    private StageFilterAdapter mStageFilterAdapter;
    private SwipeRefreshLayout mPullreload;
    /**
     * Applied locally in refreshList; each selection in the filter dialog resets it to ALL before
     * matching the chosen item.
     */
    private CompetitionBasicType.Type mTypefilter = CompetitionBasicType.Type.ALL;
    /**
     * Sent to the server, and only for referee lists.
     */
    private int mMatchFilter = Constants.MATCH_FILTER_NEXT;
    /**
     * Becomes true once refreshList has drawn stored parser data; onDialogClose reads it to decide
     * whether to leave a screen that never had content.
     */
    private boolean isContent = false;
    /**
     * Assigned only when the referee menu is inflated; otherwise it stays null and refreshList
     * treats the unconfirmed filter as off.
     */
    private MenuItem mFilterUnconfirmed;

    /**
     * Creates a new fragment object.
     * Choose the used fragment with the NaviItemType.
     *
     * @param sourceGroup the type of the match list
     * @param extra       a bundle with additional data
     */
    public static MatchListFragment newInstance(NaviItemType sourceGroup, Bundle extra) {
        // extend arguments bundle
        MatchListFragment instance = new MatchListFragment();
        // Copies the caller's extras, including any "divisionId", into a fresh bundle so the list
        // type can be added beside them.
        Bundle arguments = new Bundle();
        arguments.putAll(extra);
        // Uses the same "matchListType" key that onCreate reads and onSaveInstanceState writes, so
        // all three must stay in step.
        arguments.putSerializable("matchListType", sourceGroup);

        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so that onCreateOptionsMenu is called, which builds the referee filter item.
        setHasOptionsMenu(true);
        setToolbarTitle(R.string.matchlistScreenTitle);

        Bundle arguments = getArguments();
        // Saved state wins over arguments, so a recreated fragment keeps the values it stored
        // itself. If both are null, the type and division stay unset.
        if (savedInstanceState != null) {
            mMatchListType = (NaviItemType) savedInstanceState.getSerializable("matchListType");
            mDivisionId = savedInstanceState.getString("divisionId");
        } else if (arguments != null) {
            // created with correct arguments
            mMatchListType = (NaviItemType) arguments.getSerializable("matchListType");
            mDivisionId = arguments.getString("divisionId");
        }
        // Clears any parser left from an earlier list, so the first refreshList in onResume cannot
        // show another list's matches before the server answers.
        PersistenceFacadeFactory.getInstance(getActivity()).saveMatchListParser(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setCurrentFragmentCode(mMatchListType); // update the current fragment code (maybe changed)
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // keep the soft keyboard hidden
        // requestList sets mRefreshing before refreshList runs, so an empty store does not reset
        // the button text while a request is pending. For team lists without favorites,
        // requestList already stops the spinner and redraws itself.
        requestList(); // request the new list in the background
        refreshList(false); // refresh the list with the data from the persistent storage
    }

    @Override
    public void onDestroy() {
        setRefreshButtonState(false); // stop the pull refresh view
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("matchListType", mMatchListType);
        outState.putString("divisionId", mDivisionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected StageLayoutConfig getConfig() {
        return new StageLayoutConfig(R.layout.match_list); // setup stage above the fragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView and mToolbar, used below, belong to the StageFragment base and must be ready
        // once this call returns.
        super.onCreateView(inflater, container, savedInstanceState);

        // Get nested views
        mStageStatistics = mRootView.findViewById(R.id.stage_statistics);
        mStageNum1 = (TextView) mRootView.findViewById(R.id.stage_num1);
        mStageNum2 = (TextView) mRootView.findViewById(R.id.stage_num2);
        mStageNum3 = (TextView) mRootView.findViewById(R.id.stage_num3);
        mStageFilterButton = (Button) mRootView.findViewById(R.id.stage_filter_button);
        mStageButtonBackground = mRootView.findViewById(R.id.stage_filter_button_background);

        // create the recycler view
        mList = (RecyclerView) mRootView.findViewById(R.id.match_list);
        mList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        mList.setLayoutManager(layoutManager);

        // add pull to refresh view
        mPullreload = (SwipeRefreshLayout) mRootView.findViewById(R.id.pullReload);
        mPullreload.setOnRefreshListener(this);
        // Pull to refresh stays off until the first server result arrives in
        // onReceiveDfbnetResult.
        mPullreload.setEnabled(false);

        // The adapter is built with the list kind, so onCreate must already have set
        // mMatchListType.
        mAdapter = new MatchListAdapter(getActivity(), mMatchListType);
        mAdapter.setOnContextButtonClickListener(this);
        mList.setAdapter(mAdapter); // attach the adapter to the list

        // Replace filter button left and right padding
        if (!Util.isLollipop()) {
            int padding = mToolbar.getContentInsetStartWithNavigation() - mToolbar.getContentInsetStart();
            RelativeLayout.LayoutParams sfMarginLayoutParams = (RelativeLayout.LayoutParams) mStageFilterButton.getLayoutParams();
            sfMarginLayoutParams.setMargins(padding, sfMarginLayoutParams.topMargin, padding, sfMarginLayoutParams.bottomMargin);
            mStageFilterButton.setLayoutParams(sfMarginLayoutParams);
        }

        return mRootView;
    }

    @Override
    public void onStageResizing(float shrinkOffsetRatio) {
        // fade in the background of statistics and filter button
        mStageStatistics.setAlpha(DFBAnimationHelper.calculateAlphaInterpolation(shrinkOffsetRatio, 2.0F));
        mStageButtonBackground.setAlpha(DFBAnimationHelper.calculateAlphaInterpolation(shrinkOffsetRatio));
        // Competition lists have their button disabled by refreshList, so only the other list
        // kinds toggle it here with the stage state.
        if (!isCompetitionList()) {
            if (isStageCollapsed()) {
                // disable button to prevent accidental clicks
                mStageFilterButton.setClickable(false);
                // The button is re-enabled only when it is currently disabled, so repeated resize
                // steps do not repeat the calls.
                mStageFilterButton.setEnabled(false);
            } else if (!mStageFilterButton.isEnabled()) {
                // reanable the button if the stage is expanded again
                mStageFilterButton.setEnabled(true);
                mStageFilterButton.setClickable(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // load menu XML
        if(mMatchListType == NaviItemType.MATCHOFFICIALS_MATCHES) {
            // The item is kept so refreshList can read its checked state. Other list kinds get no
            // extra menu and the field stays null.
            inflater.inflate(R.menu.referee_match_filter, menu);
            mFilterUnconfirmed = menu.findItem(R.id.refere_unconfirmed_filter);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuRefresh) {
            // refresh the match list data
            requestList();
            return true;
        } else if(itemId == R.id.refere_unconfirmed_filter) {
            // Toggling only re-filters the stored parser and sends no request; this branch then
            // returns whatever super returns.
            item.setChecked(!item.isChecked());
            refreshList(false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click on a main list entry.
     *
     * @param position the item position
     * @param isOpen   the context view of the entry is open
     */
    @Override
    public void onContextClick(int position, boolean isOpen) {
        if (isOpen) {
            // Scrolls only when an entry opens, bringing its expanded detail area into view.
            mList.smoothScrollToPosition(position);
        }
    }

    /**
     * Button click on the detail/context area of a main list entry.
     *
     * @param v              the clicked button
     * @param intentDataMap  the extras to be passed to the next fragment
     */
    @Override
    public void onContextButtonClick(View v, Bundle intentDataMap) {
        final int id = v.getId();
        // Non-referee lists map left to report details with the ticker flag, center to plain
        // report details, and right to the live ticker. Referee lists use the branches below.
        if(mMatchListType != NaviItemType.MATCHOFFICIALS_MATCHES) {
            if (id == R.id.context_button_left) {
                intentDataMap.putBoolean("matchTickerInfo", true);
                DFBLibApiClient.getInstance().openFragment(NaviItemType.RESULT_REPORT_DETAILS, intentDataMap);
            } else if (id == R.id.context_button_center) {
                DFBLibApiClient.getInstance().openFragment(NaviItemType.RESULT_REPORT_DETAILS, intentDataMap);
            } else if (id == R.id.context_button_right) {
                DFBLibApiClient.getInstance().openFragment(NaviItemType.LIVETICKER_DETAILS, intentDataMap);
            }
        } else { // referee match list
            if(id == R.id.context_button_left) {
                intentDataMap.putBoolean("matchTickerInfo", true);
                DFBLibApiClient.getInstance().openFragment(NaviItemType.REFEREE_MATCH_DETAILS, intentDataMap);
            } else if(id == R.id.context_button_center) {
                String menuItemAction = intentDataMap.getString("menuItemAction");
                // The center button either confirms the appointment or opens the match details,
                // depending on the action string in the bundle.
                if("confirmRefereeAppointment".equals(menuItemAction)) {
                    // Confirm assignment for referee, so call webservice to update current user.
                    String matchId = intentDataMap.getString("matchId");
                    RefereeVo refereeVo = getCurrentMatchOfficial(matchId);
                    // No request is sent when the match or its current official is missing from
                    // the stored parser. The first receiver gets a false flag; a
                    // RESULT_REFCONFIRM_OK result makes it call requestList(true), and that second
                    // receiver shows the confirmation snack.
                    if(refereeVo != null) {
                        setRefreshButtonState(true);
                        ServiceManager.getInstance(getActivity()).postAssignmentConfirmation(getCallback(), refereeVo.getMatchOfficialId());
                    }
                } else {
                    DFBLibApiClient.getInstance().openFragment(NaviItemType.REFEREE_MATCH_DETAILS, intentDataMap);
                }
            } else if(id == R.id.context_button_right) {
                final String matchId = intentDataMap.getString("matchId");
                RefereeVo refereeVo = getCurrentMatchOfficial(matchId);
                // Without a current official, the helper gets no phone and no mail, so it shows
                // its contact error message instead.
                boolean showGenericDialog = true;
                if(refereeVo != null) {
                    showGenericDialog = false;
                    ContactOfficialHelper.onClick(getActivity(),
                            R.string.dialogTitleContactRefereeAppointer,
                            refereeVo.getAppointerPhoneNumber(),
                            refereeVo.getAppointerPhoneEmail(),
                            getMatchEmailTitle(matchId));
                }
                if(showGenericDialog) {
                    ContactOfficialHelper.onClick(getActivity(),
                            R.string.dialogTitleContactRefereeAppointer,
                            null, null, null);
                }
            }
        }
    }

    private RefereeVo getCurrentMatchOfficial(String matchId) {
        // Searches the stored, unfiltered parser and returns null when the id, the parser or the
        // match is missing.
        MatchListParser parser = PersistenceFacadeFactory.getInstance(getActivity()).loadMatchListParser();
        if(matchId != null && parser != null) {
            MatchVo matchVo = parser.getMatch(matchId);
            if(matchVo != null) {
                return matchVo.getCurrentMatchOfficial();
            }
        }
        return null;
    }

    private String getMatchEmailTitle(String matchId) {
        // Builds the mail subject from the home and away team names plus kickoff date and time. It
        // returns null when the id, the parser or the match is missing.
        MatchListParser parser = PersistenceFacadeFactory.getInstance(getActivity()).loadMatchListParser();
        String title = null;
        if(matchId != null && parser != null) {
            MatchVo matchVo = parser.getMatch(matchId);
            if(matchVo != null) {
                TeamVo homeTeam = parser.getTeam(matchVo.getHomeTeamId());
                TeamVo awayTeam = parser.getTeam(matchVo.getAwayTeamId());
                title = getString(R.string.contactRefereeTeamEmailSubject, homeTeam.getName(), awayTeam.getName(),
                        matchVo.getKickoffDate(), matchVo.getKickoffTime());
            }
        }
        return title;
    }

    /**
     * Sets the state of the refresh button based on the refreshing variable.
     */
    private void setRefreshButtonState(final boolean isRefreshing) {
        // The flag is updated even when the swipe layout does not exist yet, so refreshList still
        // sees the pending state.
        mRefreshing = isRefreshing;
        if (mPullreload != null) {
            if (mPullreload != null) {
                mPullreload.setRefreshing(isRefreshing);
            }
        }
    }

    /**
     * Checks if the data source translates to a competition match list.
     *
     * @return a competition list
     */
    private boolean isCompetitionList() {
        return mMatchListType == NaviItemType.COMPETITION_MATCHES;
    }

    /**
     * Checks if the data source translates to a team match list.
     *
     * @return a team list
     */
    private boolean isTeamList() {
        return mMatchListType == NaviItemType.TEAM_MATCHES;
    }

    /**
     * Checks if the data source translates to a referee match list.
     *
     * @return a referee list
     */
    private boolean isRefereeList() {
        // Covers both official list kinds, while the menu, context button and unconfirmed filter
        // checks test only MATCHOFFICIALS_MATCHES.
        return mMatchListType == NaviItemType.MATCHOFFICIALS_MATCHES || mMatchListType == NaviItemType.MATCHOFFICIALS_TICKER_MATCHES;
    }

    /**
     * Makes a request for a match list from the server.
     */
    private void requestList() {
        requestList(false);
    }

    /**
     * Makes a request for a match list from the server.
     */
    private void requestList(boolean isRefConfirmation) {
        // The spinner starts first, and every branch that sends no request turns it off again.
        // mRefreshing therefore stays true only while a receiver is pending.
        setRefreshButtonState(true);
        PersistenceFacade persistenceService = PersistenceFacadeFactory.getInstance(getActivity());
        switch (mMatchListType) {
            case TEAM_MATCHES:
                TeamFavoriteServiceHelper helper = new TeamFavoriteServiceHelper(getActivity());
                // A server request is made only when the helper reports activated favorite teams.
                if (helper.hasActivatedFavorites()) {
                    // the user has defined favorite teams
                    ServiceManager.getInstance(getActivity()).retrieveMatchList(getCallback(), 5, 5, helper);
                } else {
                    // no favorite teams defined
                    persistenceService.saveMatchListParser(null);
                    // The stored parser was just cleared and mRefreshing is false again, so
                    // refreshList takes its empty branch and can show the hint about inactive
                    // favorites.
                    setRefreshButtonState(false);
                    refreshList(true);
                }
                break;
            case COMPETITION_MATCHES:
                if (mDivisionId != null) {
                    ServiceManager.getInstance(getActivity()).retrieveDivisionMatchList(getCallback(), 5, 5, mDivisionId);
                } else {
                    setRefreshButtonState(false);
                }
                break;
            case MATCHOFFICIALS_MATCHES:
            case MATCHOFFICIALS_TICKER_MATCHES:
                // Only referee requests pass the confirmation flag to their receiver, and they
                // carry the time filter chosen in the dialog.
                ServiceManager.getInstance(getActivity()).retrieveMatchofficialsMatchList(getCallback(isRefConfirmation), mMatchFilter);
                break;
            default:
                // could not find a matching type, only stop the refresh view
                setRefreshButtonState(false);
                break;
        }
    }

    /**
     * Responds to the pull to refresh action.
     */
    @Override
    public void onRefresh() {
        requestList();
    }

    /**
     * Refreshes the match list from the data in the persistent storage.
     */
    private void refreshList(boolean isCallback) {
        PersistenceFacade persistenceService = PersistenceFacadeFactory.getInstance(getActivity());
        // This parser is null after onCreate, after a team request without favorites, or until a
        // server result is stored.
        MatchListParser parser = persistenceService.loadMatchListParser();

        // A competition with no label yet turns the button into a plain disabled label. The label
        // is the stored favorite division's label and group name on two lines; if that division is
        // not found, the text stays empty and is not set.
        if (isCompetitionList() && mStagefilterButtonText.isEmpty()) {
            // competitions have no filter popup but an empty standard text
            mStageFilterButton.setCompoundDrawables(null, null, null, null);
            mStageFilterButton.setEnabled(false);
            mStageFilterButton.setTextAppearance(mContext, R.style.slabButtonStyleFilterSmallTextAppearance);
            mStagefilterButtonText = "";
            if (!TextUtils.isEmpty(mDivisionId)) {
                UserDivisionPersistence division = persistenceService.loadFavoriteDivision(mDivisionId);
                if (division != null) {
                    mStagefilterButtonText = division.getLabel() + "\n" + division.getGroupName();
                }
            }
        } else {
            // add click listener to filter button
            mStageFilterButton.setOnClickListener(mOnStageFilterButtonClickListener);
        }

        // Defaults are filled only while no label exists, so a label picked in the filter dialog
        // survives later refreshes.
        if (isTeamList() && mStagefilterButtonText.isEmpty()) {
            mStagefilterButtonText = getString(R.string.matchlistStagefilterButtonDefault);
        } else if(isRefereeList() && mStagefilterButtonText.isEmpty()) {
            mStagefilterButtonText = getString(R.string.matchListFilterNext);
        }

        // Skipped when the text is still empty, for example for a competition whose division is
        // not stored.
        if (!mStagefilterButtonText.isEmpty()) {
            mStageFilterButton.setText(mStagefilterButtonText);
            DFBAnimationHelper.setViewAlphaAnimated(mStageFilterButton, true, 1000);
        }

        if (parser != null) {
            boolean unconfirmedFilter = false;
            if(mMatchListType == NaviItemType.MATCHOFFICIALS_MATCHES && mFilterUnconfirmed != null) {
                unconfirmedFilter = mFilterUnconfirmed.isChecked();
            }
            // Both the type filter and, for official lists, the unconfirmed filter apply here. The
            // result may be null, in which case all counts stay 0.
            parser = MatchListParser.filter(parser, mTypefilter, unconfirmedFilter);

            // special statistics filters
            // guarded code block because it can be null
            int matches = 0;
            int teams = 0;
            int venues = 0;
            if (parser != null) {
                matches = parser.getMatches().size();
                teams = parser.getTeams().size();
                venues = parser.getVenues().size();
            }

            // save old values
            int oldMatches = Integer.valueOf(mStageNum1.getText().toString());
            int oldTeams = Integer.valueOf(mStageNum2.getText().toString());
            int oldVenues = Integer.valueOf(mStageNum3.getText().toString());

            // check if animation is needed
            if (matches != oldMatches || teams != oldTeams || venues != oldVenues) {
                // Each counter starts from 0 unless the new value is 0 and the old one was
                // positive. For example, old 12 and new 15 animate 0 to 15, while old 12 and new 0
                // animate 12 down to 0.
                if (matches != 0 || oldMatches <= 0) {
                    oldMatches = 0;
                }
                DFBAnimationHelper.setTextNumberAnimated(mStageNum1, oldMatches, matches);
                if (teams != 0 || oldTeams <= 0) {
                    oldTeams = 0;
                }
                DFBAnimationHelper.setTextNumberAnimated(mStageNum2, oldTeams, teams);
                if (venues != 0 || oldVenues <= 0) {
                    oldVenues = 0;
                }
                DFBAnimationHelper.setTextNumberAnimated(mStageNum3, oldVenues, venues);
            }

            if (parser != null) {
                // update items
                mAdapter.activateUpdateMode(); // enter update mode
                for (MatchVo match : parser.getMatches().values()) {
                    TeamVo home = parser.getTeam(match.getHomeTeamId());
                    TeamVo away = parser.getTeam(match.getAwayTeamId());
                    DivisionVo division = parser.getDivision(match.getDivisionId());
                    if (home != null && away != null && division != null) {
                        mAdapter.addItem(new MatchListItem(match, home, away, division));
                    }
                }
            }

            // show a hint if the user has team favorites but none of them is active
            if (parser != null && parser.getMatches().size() > 0) {
                // After a server answer, a team list whose favorites exist but are all filtered
                // out gets the no-active-team hint as its empty text.
                if (isCallback && isTeamList()) {
                    // count all team favorites
                    int teamCount = persistenceService.countFavorites(FavoriteType.TEAM);
                    // count filtered team favorites
                    int teamFilteredCount = persistenceService.countFavorites(FavoriteType.TEAM, true);
                    if (teamCount > 0 && teamFilteredCount == 0) {
                        mAdapter.setEmptyString(R.string.userFavoritesNoTeam);
                    }
                }
            }
            // An empty filtered result clears the adapter inside update mode, so notifyUpdate
            // shows the empty state.
            if (parser != null && parser.getMatches().size() == 0) {
                mAdapter.activateUpdateMode(); // enter update mode
                mAdapter.clear();
            }

            mAdapter.notifyUpdate(); // update the change list view
            isContent = true;
        } else if (!mRefreshing) {
            // clear list
            if (isRefereeList()) {
                mStagefilterButtonText = getString(R.string.matchListFilterNext);
            } else {
                mStagefilterButtonText = getString(R.string.matchlistStagefilterButtonDefault);
            }

            // Competition lists stay without a filter click listener here.
            if (!isCompetitionList()) {
                // add click listener to filter button
                mStageFilterButton.setOnClickListener(mOnStageFilterButtonClickListener);
            }

            // update text view
            mStageFilterButton.setText(mStagefilterButtonText);
            DFBAnimationHelper.setViewAlphaAnimated(mStageFilterButton, true, 1000);

            // The same inactive-favorites hint as above, for the case where the store holds no
            // parser at all.
            if (isTeamList()) {
                // count all team favorites
                int teamCount = persistenceService.countFavorites(FavoriteType.TEAM);
                // count filtered team favorites
                int teamFilteredCount = persistenceService.countFavorites(FavoriteType.TEAM, true);
                if (teamCount > 0 && teamFilteredCount == 0) {
                    mAdapter.setEmptyString(R.string.userFavoritesNoTeam);
                }
            }
            mAdapter.notifyUpdate(); // update the change list view
        }
    }

    /**
     * Loads the current callback for the persistence store calls.
     *
     * @return the current result receiver
     */
    private ResultReceiver getCallback() {
        return getCallback(false);
    }

    /**
     * Loads the current callback for the persistence store calls.
     *
     * @return the current result receiver
     */
    private ResultReceiver getCallback(final boolean isRefConfirmation) {
        // A new receiver is created for each request, capturing whether it follows an appointment
        // confirmation.
        return new DfbnetResultReceiver(getActivity(), this) {

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                setRefreshButtonState(false);
                // If nothing has ever been drawn and the fragment is still in place, the back
                // stack is popped rather than showing an empty list. The IllegalStateException
                // that popBackStackImmediate throws, for example after the state was saved, is
                // ignored.
                if (!isContent && (!isRemoving() || isVisible())) {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) { // fix crash if view is killed by user event
                        try {
                            fragmentManager.popBackStackImmediate(); // return to last fragment to avoid empty list
                        } catch (IllegalStateException e) {
                            // nothing to do
                        }
                    }
                }
            }

            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                // A confirmation result reloads the list with the flag set and leaves the spinner
                // running. Any other code enables pull refresh, stops the spinner and redraws from
                // the store.
                if(resultCode == Constants.RESULT_REFCONFIRM_OK) {
                    requestList(true);
                } else {
                    mPullreload.setEnabled(true); // enable pull to refresh
                    setRefreshButtonState(false); // stop the refresh view
                    refreshList(true); // load and refresh the list from the persistence store
                    // Only show message after a referee confirmation
                    if(isRefConfirmation) {
                        DFBSnack.success(mRootView, R.string.refereeConfirmation, 0, true);
                    }
                }
            }
        };
    }

    /**
     * Click listener for the stage filter button.
     */
    private View.OnClickListener mOnStageFilterButtonClickListener = new View.OnClickListener() {

        // Builds a fresh adapter and dialog on each click. Referee lists load the time filter
        // menu; the others load the competition type menu.
        @Override
        public void onClick(View v) {
            // open the filter popup
            // create the list adapter for the data sources
            mStageFilterAdapter = new StageFilterAdapter(getActivity());

            // load the filter entries from the menu resource
            mStageFilterAdapter.inflate(isRefereeList() ? R.menu.stage_match_filter : R.menu.stage_filter);

            mStageFilterDialog = new DFBAlertDialogBuilder(getActivity());
            mStageFilterDialog.setAdapter(mStageFilterAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int position) {
                    StageFilterItem item = mStageFilterAdapter.getItem(position);

                    // closes all open match list items
                    mAdapter.closeAllContextViews();

                    // change the selected filter text
                    mStagefilterButtonText = item.getLabel();
                    // determine the filtering type
                    mTypefilter = CompetitionBasicType.Type.ALL;
                    mMatchFilter = Constants.MATCH_FILTER_NEXT;
                    int itemId = item.getItemId();
                    if (itemId == R.id.stage_filter_menu_cup) {
                        mTypefilter = CompetitionBasicType.Type.CUP;
                    } else if (itemId == R.id.stage_filter_menu_championship) {
                        mTypefilter = CompetitionBasicType.Type.CHAMPIONSHIP;
                    } else if (itemId == R.id.stage_filter_menu_tournament) {
                        mTypefilter = CompetitionBasicType.Type.TOURNAMENT;
                    } else if (itemId == R.id.stage_filter_menu_indoor) {
                        mTypefilter = CompetitionBasicType.Type.INDOOR;
                    } else if (itemId == R.id.stage_filter_menu_friendship) {
                        mTypefilter = CompetitionBasicType.Type.FRIENDLY;
                    } else if (itemId == R.id.stage_filter_menu_futsal) {
                        mTypefilter = CompetitionBasicType.Type.FUTSAL;
                    } else if(itemId == R.id.stage_match_filter_all) {
                        mMatchFilter = Constants.MATCH_FILTER_ALL;
                    } else if(itemId == R.id.stage_match_filter_previous) {
                        mMatchFilter = Constants.MATCH_FILTER_PREVIOUS;
                    }
                    // The time filter only takes effect on the server, so referee lists need a new
                    // request; type filters just re-filter the stored data.
                    if (isRefereeList()) {
                        requestList();
                    } else {
                        refreshList(false);
                    }
                }
            });
            mStageFilterDialog.show();
        }
    };

    /**
     * Static, so the contact dialog can be opened without a fragment instance; getOnClickListener
     * wraps onClick for use as a view listener.
     */
    public static class ContactOfficialHelper {

        public static View.OnClickListener getOnClickListener(final Context ctx, final int titleResId,
                                                               final String phone, final String mail,
                                                               final String mailSubject) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactOfficialHelper.onClick(ctx, titleResId, phone, mail, mailSubject);
                }
            };
        }

        public static void onClick(final Context ctx, final int titleResId, final String phone,
                                    final String mail, final String mailSubject) {
            // The dialog gets its title and cancel button in every case but is shown only in the
            // chooser case and the error case.
            final DFBAlertDialogBuilder dialog;
            dialog = new DFBAlertDialogBuilder(ctx);
            dialog.setTitle(titleResId)
                    .setNegativeButton();
            // With both phone and mail, a chooser dialog appears. With only one, that action
            // starts at once without the dialog. With neither, the dialog shows the contact error
            // message.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(mail)) {
                View selector = dialog.setCustomView(R.layout.dialog_contact_phone_mail_selection).getCustomView();
                View buttonPhone = selector.findViewById(R.id.button_phone);
                View buttonMail = selector.findViewById(R.id.button_mail);

                buttonPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DFBActionHelper.openDialer(ctx, phone);
                        // The chooser closes after handing off to the dialer or, below, the mail
                        // action.
                        dialog.dismiss();
                    }
                });
                buttonMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DFBActionHelper.openMail(ctx, mail, mailSubject);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (!TextUtils.isEmpty(phone)) {
                DFBActionHelper.openDialer(ctx, phone);
            } else if (!TextUtils.isEmpty(mail)) {
                DFBActionHelper.openMail(ctx, mail, mailSubject);
            } else {
                dialog.show(R.string.dialogMessageContactError);
            }
        }
    }
}
