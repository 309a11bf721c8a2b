/*
 * Shows one match as a tabbed pager: match info, then result reporting (or a division table when
 * the user may not report), then the division table. onCreate reads the arguments, starts a
 * network request for the match details and fills the stage header and tab flags from the cached
 * match list. onCreateView hands those flags to PagerAdapter, so they must be set before the view
 * is built. Between onStart and onStop the fragment observes stored match details, and each change
 * rebuilds the stage header and notifies the adapter.
 */
package de.galveno.egmmobil.lib.ui.match;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.SmartFragmentStatePagerAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchStageInfo;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.division.DivisionTableFragmentNew;
import de.galveno.egmmobil.lib.ui.helper.StageFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.UserPermissionInfoVo;
import de.galveno.egmmobil.lib.vo.UserVo;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment, which hosts the data for the match result report process and follow-up screens.
 */
public class MatchResultHostFragmentNew extends MatchStageFragmentNew implements Observer,
        MatchResultReportingFragment.RefreshMatchListener {

    private Context mContext;
    private MatchStageInfo matchStageInfo;
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    private TabLayout mTabs;
    private String mMatchId;
    private PersistenceFacade mStorage;
    private boolean mIsLiveticker;
    /**
     * Tab index selected when the pager is first shown: 1 (reporting) by default, 0 (info) when
     * the matchTickerInfo argument is set.
     */
    private int mCurrentPage;
    private boolean mIsTableAvailable;
    private String mDivisionId;
    private boolean mIsSpecialRating;
    private boolean mIsSpecialRatingWithResult;
    /**
     * One-shot flag: only the first refreshData call may show the "result already available" hint,
     * and that call clears it.
     */
    private boolean alertResultAlreadyAvailable;

    public MatchResultHostFragmentNew() {
        mCurrentPage = 1;
        mIsLiveticker = false;
        alertResultAlreadyAvailable = true;
    }

    /**
     * Creates an instance of this class. Expects a bundle containing all necessary parameters:<br>
     * <ul>
     * <li><strong>matchId</strong>: The id of the match the data is for.</li>
     * <li><strong>liveticker</strong>: Whether the current fragment interaction is in liveticker mode or not</li>
     * <li><strong>matchTickerInfo</strong>: Whether the current fragment interaction is in matchticker info mode or not</li>
     * </ul>
     *
     * @param parameters The arguments for the newly created fragment to display the data for.
     * @return Returns the new fragment instance for display.
     */
    public static MatchResultHostFragmentNew newInstance(Bundle parameters) {
        // An empty bundle replaces null, so onCreate always finds arguments to read.
        MatchResultHostFragmentNew mrhf = new MatchResultHostFragmentNew();
        mrhf.setArguments((parameters != null) ? parameters : new Bundle());
        return mrhf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // set the fitting title
        setToolbarTitle(R.string.matchResultScreenTitle);

        Bundle received = getArguments();
        if (received != null) {
            // mMatchId is still null here, so a missing matchId argument leaves it null.
            mMatchId = received.getString("matchId", mMatchId);
            mIsLiveticker = received.getBoolean("liveticker", false);
            if (received.getBoolean("matchTickerInfo"))
                mCurrentPage = 0;
        }

        // The request is sent before the cache is read. The callback below only reacts to
        // failures; fetched details reach this fragment through the MATCH_DETAILS observer and
        // update().
        ServiceManager.getInstance(mContext).
                retrieveMatchDetails(getCallback(), mMatchId, false);

        // try to retrieve match details from cache
        mStorage = PersistenceFacadeFactory.getInstance(mContext);
        // The cached match list gives the header and tab flags immediately. If the list or the
        // match is missing, matchStageInfo stays null and all flags stay false.
        MatchListParser storage = mStorage.loadMatchListParser();
        if (storage != null) {
            MatchVo vo = storage.getMatch(mMatchId);
            if (vo != null) {
                matchStageInfo = MatchStageInfo.createMatch(
                        vo, storage.getTeam(vo.getHomeTeamId()), storage.getTeam(vo.getAwayTeamId()));
                mDivisionId = vo.getDivisionId();
                mIsTableAvailable = storage.getDivision(mDivisionId).isTableAvailable();
                mIsSpecialRating = !TextUtils.isEmpty(vo.getSpecialRatingTypeName());
                // A special rating counts as having a result only when both sides carry non-null
                // goals; a single missing value makes this false.
                mIsSpecialRatingWithResult =
                        mIsSpecialRating && vo.getResultHome() != null && vo.getResultHome().getGoals() != null
                                && vo.getResultAway() != null && vo.getResultAway().getGoals() != null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // register this fragment as current fragment for user interaction
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.RESULT_REPORT_DETAILS);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so update() only runs while the fragment is
        // started.
        mStorage.registerPersistenceObserver(this, ObservableType.MATCH_DETAILS);
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        mStorage.unregisterPersistenceObserver(this, ObservableType.MATCH_DETAILS);
        super.onStop();
    }

    @Override
    protected StageFragment.StageLayoutConfig getConfig() {
        return new StageFragment.StageLayoutConfig(R.layout.match_result_host_new);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The adapter receives copies of the ids and flags at this moment; later changes to
        // mDivisionId in refreshData do not reach it.
        mAdapter = new PagerAdapter(getActivity(), this, getChildFragmentManager(), mMatchId, mDivisionId, mIsLiveticker, mIsTableAvailable, mIsSpecialRating, mIsSpecialRatingWithResult);

        mTabs = mRootView.findViewById(R.id.tabs);
        mPager = mRootView.findViewById(R.id.pager);
        // With at most three pages, a limit of 2 keeps every page attached whichever tab is
        // selected.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mAdapter);
        // false jumps straight to the start tab without a scroll animation.
        mPager.setCurrentItem(mCurrentPage, false);
        mTabs.setupWithViewPager(mPager);
        return mRootView;
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        refreshData();
    }

    /**
     * Refresh data, e.g. for usage in all following fragments while result is reported.
     */
    private void refreshData() {
        // Called on every MATCH_DETAILS change; reads the latest stored details rather than using
        // the observer payload.
        MatchDetailsVo vo = mStorage.loadMatchDetails();
        // handle initial result avaialability on liveticker tab if present
        if (mIsLiveticker && alertResultAlreadyAvailable && vo != null) {
            // A result counts as present if either side has a result object or a cancellation
            // reason id above zero, e.g. a cancelled match with no scores still triggers the hint.
            if (vo.getResultHome() != null || vo.getResultAway() != null || vo.getCancellationReasonId() > 0) {
                DFBSnack.info(mRootView, de.galveno.egmmobil.lib.R.string.matchInfoResultAlreadyAvailable);
            }
        }
        alertResultAlreadyAvailable = false;
        if (vo != null) {
            // Stored details replace the header data taken from the cached match list in onCreate.
            matchStageInfo = MatchStageInfo.createMatchDetails(vo);
            if (vo.getDivision() != null) {
                mDivisionId = vo.getDivision().getId();
            }
        }
        // The header is redrawn first, then the adapter is notified so the pages can pick up the
        // new data.
        refreshStage();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the callback for the match details related calls.
     *
     * @return The fitting callback.
     */
    private ResultReceiver getCallback() {
        // Failures show an error dialog; a successful result needs no action here because the
        // stored data triggers update().
        return new DfbnetResultReceiver(mContext, this) {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                if (resultCode != Constants.RESULT_OK)
                    new DFBAlertDialogBuilder(MatchResultHostFragmentNew.this.mContext).showError(de.galveno.egmmobil.lib.R.string.errorRequestMatchDetails);
            }

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                // no op
            }
        };
    }

    /* (non-Javadoc)
     * @see de.galveno.egmmobil.lib.ui.helper.StageFragment#getData()
     */
    @Override
    protected MatchStageInfo getData() {
        return this.matchStageInfo;
    }

    /* (non-Javadoc)
     * @see de.galveno.egmmobil.lib.ui.helper.StageFragment#showHalftimeResult()
     */
    @Override
    protected boolean showHalftimeResult() {
        // halftime results should be shown in this case IF already available
        return (matchStageInfo != null && matchStageInfo.getGoalsAtHalfTimeHome() != null && matchStageInfo.getGoalsAtHalfTimeAway() != null);
    }

    @Override
    public void refreshTable() {
        // Position 2 is the division table page; it only exists when the table is available.
        DivisionTableFragmentNew fragment = (DivisionTableFragmentNew) mAdapter.getRegisteredFragment(2);
        if (fragment != null) {
            fragment.requestTableInfo();
        }
    }

    @Override
    public void refreshInfos() {
        // Without match data the info page has nothing new to show, so it is left untouched.
        if (matchStageInfo == null) {
            return; // make sure to only update already in place fragments (none if no match data is available)
        }
        MatchInfoFragmentNew infoFragment = (MatchInfoFragmentNew) mAdapter.getRegisteredFragment(0);
        if (infoFragment != null) {
            infoFragment.onDataSetChanged();
        }
    }

    /**
     * Chooses one of three tab layouts with fixed precedence: special rating first, then missing
     * report permission, then normal reporting.
     */
    public static class PagerAdapter extends SmartFragmentStatePagerAdapter<Fragment> {

        private MatchResultReportingFragment.RefreshMatchListener mRefreshTableListener;
        private String mMatchId;
        private String mDvisionId;
        private boolean mIsLiveticker;
        private boolean mIsTableAvailable;
        private boolean mIsSpecialRating;
        private boolean mIsSpecialRatingWithResult;
        private Context mContext;
        private final String[] tabTitles;
        private final String[] tabTitlesSpecial;
        private final String[] tabTitlesNoReport;
        private boolean mIsResultReportingAllowed;

        public PagerAdapter(Context context, MatchResultReportingFragment.RefreshMatchListener listener, FragmentManager fm, String matchId,
                            String divisionId, boolean isLiveticker, boolean isTableAvailable, boolean isSpecialRating, boolean isSpecialRatingWithResult) {
            super(fm);
            // Stays true when no user or permission info is stored, so the reporting tab is the
            // default.
            this.mIsResultReportingAllowed = true;

            this.mContext = context;
            this.mRefreshTableListener = listener;
            this.mMatchId = matchId;
            this.mDvisionId = divisionId;
            this.mIsLiveticker = isLiveticker;
            this.mIsTableAvailable = isTableAvailable;
            this.mIsSpecialRating = isSpecialRating;
            this.mIsSpecialRatingWithResult = isSpecialRatingWithResult;
            this.tabTitles = context.getResources().getStringArray(R.array.resultReportingTabs);
            this.tabTitlesSpecial = context.getResources().getStringArray(R.array.specialResultReportingTabs);
            this.tabTitlesNoReport = context.getResources().getStringArray(R.array.resultNoReportingTabs);
            // The permission is read once when the adapter is built; later changes need a new
            // adapter.
            UserVo user = PersistenceFacadeFactory.getInstance(mContext).loadUser();
            if (user != null) {
                UserPermissionInfoVo permissionInfoVo = user.getPermissioninfo();
                if (permissionInfoVo != null) {
                    mIsResultReportingAllowed = permissionInfoVo.isResultReportAllowed();
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MatchInfoFragmentNew.newInstance(mMatchId, false);

                case 1:
                    if (mIsSpecialRating) {
                        // Special-rating reporting gets no refresh listener, so it never triggers
                        // refreshTable or refreshInfos.
                        return MatchResultReportingFragment.newInstance(mMatchId, mIsSpecialRating, mIsSpecialRatingWithResult, mIsLiveticker);
                    } else if (!mIsResultReportingAllowed) {
                        return DivisionTableFragmentNew.newInstance(mDvisionId);
                    } else {
                        // Normal reporting gets the host as listener, which lets it ask the host
                        // to refresh the table and info pages.
                        MatchResultReportingFragment mrrf = MatchResultReportingFragment.newInstance(mMatchId, false, false, mIsLiveticker);
                        mrrf.setRefreshTableInfoListener(mRefreshTableListener);
                        return mrrf;
                    }

                case 2:
                    return DivisionTableFragmentNew.newInstance(mDvisionId);

                default:
                    // The page count never exceeds the three cases above, so this is not reached
                    // in normal paging.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mIsSpecialRating) {
                // Position indexes the chosen array directly, so each array must have at least as
                // many entries as getCount returns.
                return tabTitlesSpecial[position];
            } else if (!mIsResultReportingAllowed) {
                return tabTitlesNoReport[position];
            } else {
                return tabTitles[position];
            }
        }

        @Override
        public int getCount() {
            if (mIsSpecialRating) {
                // The last tab is the table, so it is dropped when no table exists; e.g. a
                // three-entry array gives two pages, info and reporting.
                return mIsTableAvailable ? tabTitlesSpecial.length : tabTitlesSpecial.length - 1;
            } else if (!mIsResultReportingAllowed) {
                return mIsTableAvailable ? tabTitlesNoReport.length : tabTitlesNoReport.length - 1;
            } else {
                return mIsTableAvailable ? tabTitles.length : tabTitles.length - 1;
            }
        }
    }
}
