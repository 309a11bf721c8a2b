/*
 * Shows the user's favourite divisions as a list for one of three list types, and opens a target
 * screen for the division the user taps. newInstance stores the list type in the arguments, and
 * onCreate maps it to a target type, a toolbar title and the checkTable flag. onCreateView builds
 * the RecyclerView and adapter, which refreshList needs when onResume calls it. Team-table lists
 * load divisions from storage and, when none are stored or a refresh is forced, from a network
 * request. That request's callback clears the progress view and reloads the list with fromCallback
 * set, so no second request starts. Other types read favourite divisions from storage only.
 */
package de.galveno.egmmobil.lib.ui.division;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.FavoritesListAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.UserDivisionPersistence;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.data.util.TeamFavoriteServiceHelper;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DivisionListFragment extends DFBLibFragment implements FavoritesListAdapter.OnFavoriteItemClickListener {
    private static final String BUNDLE_DIVISION_ID = "divisionId";
    private static final String BUNDLE_DIVISIONLIST_TYPE = "divisionListType";
    /**
     * Null when no arguments were given; then onCreate sets no target type or title, and
     * refreshList skips both favourite checks.
     */
    private NaviItemType mDivisionlistType;
    /**
     * Screen opened on a child click; stays null for any list type other than the three handled in
     * onCreate.
     */
    private NaviItemType mTargetType;

    private RecyclerView mList;
    private LinearLayoutManager mLayoutManager;
    private FavoritesListAdapter mAdapter;
    private PersistenceFacade mStorage;
    /**
     * True while a team division request runs. It is recorded even without a menu item, so
     * onCreateOptionsMenu can restore the progress view, and refreshList leaves the list alone
     * while it is set.
     */
    private boolean mRefreshing;
    private MenuItem mRefreshItem;
    /**
     * Set for both table list types and handed to the adapter in onCreateView.
     */
    private boolean checkTable = false;

    public static DivisionListFragment newInstance(NaviItemType divisionListType) {
        DivisionListFragment fragment = new DivisionListFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DIVISIONLIST_TYPE, divisionListType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            mDivisionlistType = (NaviItemType)args.getSerializable(BUNDLE_DIVISIONLIST_TYPE);

        }

        // Obtained here because refreshList and onFavoriteChildClick use it later.
        mStorage = PersistenceFacadeFactory.getInstance(getActivity());

        // Any other list type leaves mTargetType null, checkTable false and the title unchanged.
        if (mDivisionlistType != null) {
            switch (mDivisionlistType){
                case COMPETITION_MATCHES_DIVISIONLIST:
                    mTargetType = NaviItemType.COMPETITION_MATCHES;
                    setToolbarTitle(R.string.matchlistScreenTitle);
                    break;
                case COMPETITION_TABLE_DIVISIONLIST:
                    checkTable = true;
                    mTargetType = NaviItemType.COMPETITION_TABLE;
                    setToolbarTitle(R.string.tableScreenDivisionListTitle);
                    break;
                case TEAM_TABLE_DIVISIONLIST:
                    checkTable = true;
                    mTargetType = NaviItemType.TEAM_TABLE;
                    setToolbarTitle(R.string.tableScreenDivisionListTitle);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setCurrentFragmentCode(mDivisionlistType);
        // Forces a reload, so each resume of a team-table list starts a new request when club
        // favourites are active.
        refreshList(false, true);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_progress_item, menu);
        mRefreshItem = menu.findItem(R.id.menuRefresh);
        // Only the team-table list loads from the network, so only it gets a usable refresh item.
        if (mDivisionlistType != NaviItemType.TEAM_TABLE_DIVISIONLIST) {
            mRefreshItem.setVisible(false).setEnabled(false);
        } else {
            mRefreshItem.setEnabled(true).setVisible(true);
            // A request started before the menu existed could not show progress, because
            // setRefreshButtonState found no item then.
            if (mRefreshing) {
                setRefreshButtonState(true);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menuRefresh) {
            // Same forced reload as onResume.
            refreshList(false, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setRefreshButtonState(final boolean refreshing) {
        mRefreshing = refreshing;
        // Without a menu item only the flag changes; onCreateOptionsMenu picks it up later.
        if (mRefreshItem != null) {
            if (refreshing) {
                mRefreshItem.setActionView(R.layout.progress_actionbar_indeterminate);
            } else {
                mRefreshItem.setActionView(null);
            }
        }
    }

    @Override
    protected DFBLibLayoutConfig getConfig() {
        return new DFBLibLayoutConfig(R.layout.expandable_list)
                .setFab(R.id.fab, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mList = (RecyclerView)mRootView.findViewById(R.id.list);
        mList.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mList.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new FavoritesListAdapter(getActivity(), mDivisionlistType);
        mAdapter.setCheckTable(checkTable);
        mAdapter.setOnFavoriteItemClickListener(this);
        mList.setAdapter(mAdapter);

        return mRootView;
    }

    /**
     * fromCallback means a request has just finished, so refreshList reads storage without
     * requesting again. forceRefresh asks for a request even when divisions are stored. Each
     * update runs activateUpdateMode, adds any items, then calls notifyUpdate.
     */
    private void refreshList(boolean fromCallback, boolean forceRefresh) {
        boolean hasFavorites;
        // Team-table lists check activated club favourites through the helper; the competition
        // types count DIVISION favourites in storage.
        if (mDivisionlistType == NaviItemType.TEAM_TABLE_DIVISIONLIST) {
            TeamFavoriteServiceHelper helper = new TeamFavoriteServiceHelper(mContext);
            hasFavorites = helper.hasActivatedFavorites();
            mAdapter.chooseEmptyText(hasFavorites);

            if (!hasFavorites) {
                Util.logDebug("##### NO CLUB FAVORITES SELECTED");
                mAdapter.activateUpdateMode();
                mAdapter.notifyUpdate();
                return;
            }
        } else if (mDivisionlistType == NaviItemType.COMPETITION_TABLE_DIVISIONLIST || mDivisionlistType == NaviItemType.COMPETITION_MATCHES_DIVISIONLIST) {
            hasFavorites = mStorage.countFavorites(FavoriteType.DIVISION) > 0;
            mAdapter.chooseEmptyText(hasFavorites);
            if (!hasFavorites) {
                Util.logDebug("##### NO DIVISION FAVORITES AVAILABLE");
                mAdapter.activateUpdateMode();
                mAdapter.notifyUpdate();
                return;
            }
        }

        List<UserDivisionPersistence> divisions = getDivisionList(fromCallback, forceRefresh);

        // If a request is running, return without touching the adapter so it can be updated when
        // the callback fires. For example, on resume with active favourites, getDivisionList
        // starts a request, sets mRefreshing and returns an empty list, so this branch exits
        // early.
        if (divisions.size() == 0) {
            if (!mRefreshing) {
                mAdapter.activateUpdateMode();
                mAdapter.notifyUpdate();
                return;
            }
            return;
        }

        // Sorted with DivisionComparator before items are added.
        Collections.sort(divisions, new UserDivisionPersistence.DivisionComparator());

        mAdapter.activateUpdateMode();

        for (UserDivisionPersistence division : divisions) {
            mAdapter.addItem(division);
        }

        mAdapter.notifyUpdate();
    }

    private List<UserDivisionPersistence> getDivisionList(boolean fromCallback, boolean forceRefresh) {
        List<UserDivisionPersistence> result = new ArrayList<>();
        if (mDivisionlistType == NaviItemType.TEAM_TABLE_DIVISIONLIST) {
            result = mStorage.loadUserTeamDivisions();
            // A request starts only outside the callback, and only when nothing is stored or a
            // refresh is forced. For example, a callback reload with three stored divisions
            // returns those three unchanged.
            if (!fromCallback && (result == null || result.size() == 0 || forceRefresh)) {
                TeamFavoriteServiceHelper helper = new TeamFavoriteServiceHelper(getActivity());
                // Without active favourites no request starts, but the result is still replaced by
                // an empty list.
                if (helper.hasActivatedFavorites()) {
                    setRefreshButtonState(true);
                    ServiceManager.getInstance(getActivity()).retrieveUserTeamDivisions(getCallback(), helper);
                }
                // the list is refreshed again once the request has finished
                result = new ArrayList<>();
            }
        } else {
            // Competition types never request; they show only what storage holds.
            result = mStorage.loadFavoriteDivisionsAsList();
        }
        return result;
    }

    /**
     * Header clicks do nothing.
     */
    @Override
    public void onFavoriteHeaderClick(View view, int position, UserFavoriteInterface item) {
    }

    @Override
    public void onFavoriteChildClick(View view, int position, UserFavoriteInterface item) {
        // Only team-table items are saved as the user division before navigating; other types just
        // navigate.
        if (mDivisionlistType == NaviItemType.TEAM_TABLE_DIVISIONLIST) {
            mStorage.saveUserDivision((UserDivisionPersistence) item);
        }
        Bundle bundle = new Bundle();
        // The target screen receives the favourite id under the divisionId key.
        bundle.putString(BUNDLE_DIVISION_ID, item.getFavoriteId());
        DFBLibApiClient.getInstance().openFragment(mTargetType, bundle);
    }

    /**
     * A new receiver is built for each request; both the dialog-close and result paths clear the
     * progress state.
     */
    private ResultReceiver getCallback() {
        return new DfbnetResultReceiver(getActivity(), this) {
            @Override
            protected void onDialogClose(int id, Bundle data) {
                // Closing a dialog also ends the refreshing state, so the refresh item does not
                // keep spinning.
                DivisionListFragment.this.setRefreshButtonState(false);
            }

            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle b) {
                DivisionListFragment.this.setRefreshButtonState(false);
                // 9001 marks a successful request
                if (resultCode != Constants.RESULT_OK) {
                    // On failure an error dialog is shown and the list is not reloaded.
                    new DFBAlertDialogBuilder(DivisionListFragment.this.getActivity()).showError(R.string.errorRequestUserTeamDivisions);
                } else {
                    // fromCallback true makes getDivisionList read the newly stored divisions
                    // without starting another request.
                    DivisionListFragment.this.refreshList(true, false);
                }
            }
        };
    }
}
