/*
 * Hosts a pager of three match pages (match info, officials and team, division table) below a
 * match stage header. onCreate reads the match id and the starting tab, then asks the service to
 * fetch match details. onCreateView seeds the header data and the division info from the cached
 * match list. While the fragment is started it observes stored match details, and each change
 * rebuilds the header, the division info and the pages. The table tab counts as a page only when
 * the division reports that a table is available.
 */
package de.galveno.egmmobil.lib.ui.match;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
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
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchVo;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment to display match details, officials and division table
 */

public class MatchOfficialHostFragmentNew extends MatchStageFragmentNew implements Observer {
    private PagerAdapter mAdapter;
    private ViewPager mPager;
    private TabLayout mTabs;

    private String mMatchId;
    /**
     * Starts on the officials tab at index 1, and switches to index 0 when the arguments set the
     * matchTickerInfo flag.
     */
    private int mCurrentPage = 1;

    private PersistenceFacade mStorage;

    /**
     * Header data returned by getData. It is built first from the cached match list and later
     * replaced from the stored match details, and stays null until one of these succeeds.
     */
    private MatchStageInfo matchStageInfo;

    public static MatchOfficialHostFragmentNew newInstance(Bundle args) {
        MatchOfficialHostFragmentNew mohfn = new MatchOfficialHostFragmentNew();
        // A null argument becomes an empty Bundle, so getArguments is non-null for instances made
        // here.
        mohfn.setArguments(args == null ? new Bundle() : args);
        return mohfn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // If the key is absent, the current value is kept, which is null on a fresh instance.
            mMatchId = args.getString("matchId", mMatchId);
            if (args.getBoolean("matchTickerInfo")) {
                mCurrentPage = 0;
            }
        }
        // The callback given here reacts only to failures, and a RESULT_OK result does nothing in
        // it.
        ServiceManager.getInstance(getActivity()).retrieveMatchDetails(getCallback(), mMatchId, false);

        mStorage = PersistenceFacadeFactory.getInstance(getActivity());

        setToolbarTitle(R.string.matchResultScreenTitle);
    }

    @Override
    protected StageFragment.StageLayoutConfig getConfig() {
        return new StageFragment.StageLayoutConfig(R.layout.match_result_host_new);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The division info is set on the adapter below, before it is attached to the pager, so
        // the first getCount already includes or omits the table tab.
        mAdapter = new PagerAdapter(getActivity(), getChildFragmentManager(), mMatchId);

        MatchListParser parser = mStorage.loadMatchListParser();
        // With no cached parser or no matching match, the header data stays null and no division
        // info is set, so the table tab stays hidden.
        MatchVo match = (parser != null ? parser.getMatch(mMatchId) : null);
        if (match != null) {
            matchStageInfo = MatchStageInfo.createMatch(
                    match,
                    parser.getTeam(match.getHomeTeamId()),
                    parser.getTeam(match.getAwayTeamId()));
            mAdapter.setDivisionInfo(parser.getDivision(match.getDivisionId()));
        }

        mTabs = mRootView.findViewById(R.id.tabs);
        mPager = mRootView.findViewById(R.id.pager);
        // A limit of two keeps all three pages alive from any current page.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mCurrentPage, false);
        mTabs.setupWithViewPager(mPager);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.REFEREE_MATCH_DETAILS);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so update fires only while the fragment is
        // started.
        mStorage.registerPersistenceObserver(this, ObservableType.MATCH_DETAILS);
    }

    @Override
    public void onStop() {
        mStorage.unregisterPersistenceObserver(this, ObservableType.MATCH_DETAILS);
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object o) {
        refreshData();
    }

    private void refreshData() {
        // If nothing is stored, the header and the division info keep their earlier values, but
        // the stage and the pages are still refreshed.
        MatchDetailsVo matchDetails = mStorage.loadMatchDetails();
        if (matchDetails != null) {
            matchStageInfo = MatchStageInfo.createMatchDetails(matchDetails);
            mAdapter.setDivisionInfo(matchDetails.getDivision());
        }
        refreshStage();
        // Makes the pager read getCount again, so the table tab can appear or disappear after the
        // division info changes.
        mAdapter.notifyDataSetChanged();
    }

    private ResultReceiver getCallback() {
        return new DfbnetResultReceiver(getActivity(), this) {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                if (resultCode != Constants.RESULT_OK) {
                    // if the data could not be retrieved show an error message
                    new DFBAlertDialogBuilder(MatchOfficialHostFragmentNew.this.getActivity())
                            .showError("Beim Abrufen der Spieldetails ist ein Fehler aufgetreten");
                }
            }

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {

            }
        };
    }

    @Override
    protected MatchStageInfo getData() {
        return matchStageInfo;
    }

    @Override
    protected boolean showHalftimeResult() {
        // Both half-time goal values must be present; if either is null, the half-time result is
        // hidden.
        return (matchStageInfo != null && matchStageInfo.getGoalsAtHalfTimeHome() != null && matchStageInfo.getGoalsAtHalfTimeAway() != null);
    }

    public static class PagerAdapter extends SmartFragmentStatePagerAdapter<Fragment> {
        private String mMatchId;
        private String mDvisionId = null;

        /**
         * Decides whether getCount hides the last position.
         */
        private boolean mIsTableAvailable = false;

        public PagerAdapter(Context context, FragmentManager fm, String matchId) {
            super(fm);
            mMatchId = matchId;
            setPageTitles(context.getResources().getStringArray(R.array.matchOfficialsTabs));
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MatchInfoFragmentNew.newInstance(mMatchId, false, true);
                case 1:
                    return MatchOfficialsTeamFragment.newInstance(mMatchId);
                case 2:
                    // The division id is read only when this page is created, and may be null.
                    return DivisionTableFragmentNew.newInstance(mDvisionId);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // Subtracting one from the base count hides the last position; with the table at index
            // 2 and a base count of three, only two tabs remain.
            return mIsTableAvailable ? count : count-1;
        }

        public void setDivisionInfo(DivisionVo division) {
            // A null division clears both fields, so a table from an earlier division is not kept.
            if (division != null) {
                mDvisionId = division.getId();
                mIsTableAvailable = division.isTableAvailable();
            } else {
                mDvisionId = null;
                mIsTableAvailable = false;
            }
        }
    }
}
