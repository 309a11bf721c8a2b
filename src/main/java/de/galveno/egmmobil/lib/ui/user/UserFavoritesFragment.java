/*
 * Shows the user's favorite teams or divisions as a grouped list, where a header row switches all
 * of its child rows and each child row switches its own favorite flag. The navigation type given
 * to newInstance picks one of three modes: team favorites, saved division favorites, or division
 * search results. Toggle state is held both in mChildFavs, keyed by favorite id, and in each
 * item's own flag. checkGroupStatus keeps each header's flag in line with its children, and
 * changes are written through PersistenceFacade. Team data comes from a network request whose
 * callback reloads the list from storage, while division data is read from storage on resume or,
 * for search results, built by showResults.
 */
package de.galveno.egmmobil.lib.ui.user;

import android.app.FragmentManager;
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
import de.galveno.egmmobil.lib.adapter.DFBLibRecyclerViewAdapter;
import de.galveno.egmmobil.lib.adapter.FavoritesListAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.UserDivisionPersistence;
import de.galveno.egmmobil.lib.data.UserTeamPersistence;
import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.interfaces.OnButtonBarClickListener;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.UserVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with the adapter so that header and child clicks arrive in
 * onFavoriteHeaderClick and onFavoriteChildClick.
 */
public class UserFavoritesFragment extends DFBLibFragment implements FavoritesListAdapter.OnFavoriteItemClickListener {

    private PersistenceFacade mStorage;

    private RecyclerView mList;
    private LinearLayoutManager mLayoutManager;
    private FavoritesListAdapter mAdapter;

    private MenuItem mRefreshItem;
    private boolean mRefreshing = false;

    private NaviItemType mUserFavoritesType;

    /**
     * Set true once a team list with at least one entry has been shown; the dialog-close callback
     * reads it to decide whether to leave the screen.
     */
    private boolean isTeamContent = false;
    /**
     * Maps favorite id to its activated state. It outlives list reloads, so the refresh methods
     * consult it before taking the stored flag, and isAtLeastOneActivated reads only this map.
     */
    private HashMap<String, Boolean> mChildFavs = new HashMap<>();
    /**
     * Snapshot of mChildFavs, taken the first time checkGroupFavState runs and never overwritten
     * afterwards.
     */
    private HashMap<String, Boolean> mChildFavsOrig = null;
    private List<DivisionVo> mDivisions;

    /**
     * Stays TEAM when the fragment is created without arguments.
     */
    private FavoriteType mFavType = FavoriteType.TEAM;

    /**
     * The type is stored under the same key that onCreate reads back.
     */
    public static UserFavoritesFragment newInstance(NaviItemType type){
        UserFavoritesFragment fragment = new UserFavoritesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userFavoritesType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mStorage = PersistenceFacadeFactory.getInstance(getActivity());

        Bundle args = getArguments();
        if(args != null){
            mUserFavoritesType = (NaviItemType)args.getSerializable("userFavoritesType");
            // Any type other than TEAM_FAVORITES, DIVISION_SEARCH_RESULTS included, selects
            // division mode.
            mFavType = mUserFavoritesType == NaviItemType.TEAM_FAVORITES ? FavoriteType.TEAM : FavoriteType.DIVISION;
        }

        // The saved-division view with no stored division favorites sends the user straight to the
        // division search. Search-results mode is exempt from this redirect.
        if(mUserFavoritesType != NaviItemType.DIVISION_SEARCH_RESULTS && mFavType == FavoriteType.DIVISION && mStorage.countFavorites(FavoriteType.DIVISION) < 1 )
            DFBLibApiClient.getInstance().openFragment(NaviItemType.DIVISION_SEARCH);

        if(mFavType == FavoriteType.TEAM)
            setToolbarTitle(R.string.userFavoritesTitleClubReporter);
        else
            if(mUserFavoritesType == NaviItemType.DIVISION_SEARCH_RESULTS)
                setToolbarTitle(R.string.userFavoritesTitleDivisionReporterSearchResults);
            else setToolbarTitle(R.string.userFavoritesTitleDivisionReporter);
    }

    @Override public void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setCurrentFragmentCode(mUserFavoritesType);
        // Only saved-division mode reloads here, so newly saved divisions appear after returning
        // from a search. Team mode loads through the requestList callback, and search results are
        // built once in onCreateView.
        if(mFavType != FavoriteType.TEAM && mUserFavoritesType != NaviItemType.DIVISION_SEARCH_RESULTS)
            refreshList();
    }

    @Override public void onDestroy() {
        setRefreshButtonState(false);
        super.onDestroy();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_favorites_menu, menu);

        mRefreshItem = menu.findItem(R.id.menuRefresh);
        // The refresh item carries an indeterminate progress view and serves only as a busy
        // indicator, visible while mRefreshing is true.
        mRefreshItem.setActionView(R.layout.progress_actionbar_indeterminate);

        // The menu can be created after a request has already started, so the stored state is
        // applied here.
        setRefreshButtonState(mRefreshing);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initNewSearch(){
        DFBLibApiClient.getInstance().openFragment(NaviItemType.DIVISION_SEARCH);
    }

    private void setRefreshButtonState(boolean isRefresh){
        // The state is recorded even before the menu exists, so that onCreateOptionsMenu can apply
        // it later.
        mRefreshing = isRefresh;
        if(mRefreshItem != null)
            mRefreshItem.setVisible(isRefresh);
    }

    @Override
    protected DFBLibLayoutConfig getConfig(){
        // The FAB flag is true in team mode and for search results, and false for saved divisions.
        return new DFBLibLayoutConfig(R.layout.expandable_list)
            .setFab(R.id.fab, mFavType == FavoriteType.TEAM || mUserFavoritesType == NaviItemType.DIVISION_SEARCH_RESULTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mList = (RecyclerView)mRootView.findViewById(R.id.list);
        mList.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mList.setLayoutManager(mLayoutManager);

        mAdapter = new FavoritesListAdapter(getActivity(), mUserFavoritesType);
        mAdapter.useDiffFeature(false);
        mAdapter.setOnFavoriteItemClickListener(this);
        mList.setAdapter(mAdapter);

        // The positive and negative button bar is attached only outside search-results mode.
        if(mUserFavoritesType != NaviItemType.DIVISION_SEARCH_RESULTS) {
            mAdapter.setOnButtonBarClickListener(new OnButtonBarClickListener() {

                @Override public void onPositiveClick(View v) {
                    // In team mode every known id is written as a favorite in one call. In
                    // division mode each group's children are saved by updateChildsInDB before the
                    // in-memory flags are set.
                    if(mFavType == FavoriteType.TEAM)
                        mStorage.updateFavorites(mFavType, mChildFavs.keySet().toArray(new String[0]), true);
                    // The count is read once; the loop changes only flags and never adds or
                    // removes rows.
                    int count = mAdapter.getItemCount();
                    // view type 1 marks a group header
                    for(int idx = 0; idx < count; idx++)
                        if(mAdapter.getItemViewType(idx) == DFBLibRecyclerViewAdapter.TYPE_ROW_CONTENT_HEADER) {
                            if (mFavType == FavoriteType.DIVISION)
                                updateChildsInDB(idx, true);
                            // With status true, the header and each of its children become active
                            // whatever their current state.
                            onGroupClick(idx, true, true);
                        }
                }

                @Override public void onNegativeClick(View v) {
                    // Team ids are written as not favorite, while division rows are deleted. Then
                    // every header and child is cleared, which leaves only false values in
                    // mChildFavs, so checkMinActivatedStatus shows its warning.
                    if(mFavType == FavoriteType.TEAM)
                        mStorage.updateFavorites(mFavType, mChildFavs.keySet().toArray(new String[0]), false);
                    else mStorage.deleteFavoriteDivisions(mChildFavs.keySet().toArray(new String[0]));
                    int count = mAdapter.getItemCount();
                    for(int idx = 0; idx < count; idx++)
                        if(mAdapter.getItemViewType(idx) == DFBLibRecyclerViewAdapter.TYPE_ROW_CONTENT_HEADER)
                            onGroupClick(idx, true, false);
                    checkMinActivatedStatus();
                }
            });
        }

        // In saved-division mode the FAB opens the division search.
        if(mFavType != FavoriteType.TEAM && mUserFavoritesType != NaviItemType.DIVISION_SEARCH_RESULTS) {
            showFab();
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initNewSearch();
                }
            });
        }

        // Search results are built from storage at once. requestList does work only in team mode,
        // since saved divisions are loaded in onResume.
        if(mUserFavoritesType == NaviItemType.DIVISION_SEARCH_RESULTS)
            showResults();
        else
            requestList();

        return mRootView;
    }

    private void requestList(){
        // In division mode this method does nothing.
        if(mFavType == FavoriteType.TEAM){
            setRefreshButtonState(true);
            // The callback from getCallback reloads the list on success and hides the progress
            // item in either case.
            ServiceManager.getInstance(getActivity()).retrieveUserTeams(getCallback());
        }
    }
    private void refreshList(){
        if (mFavType == FavoriteType.TEAM)
            refreshTeamFavorites();
        else
            refreshDivisionFavorites();
    }

    private void refreshDivisionFavorites(){
        List<UserDivisionPersistence> divis = mStorage.loadFavoriteDivisionsAsList();
        // An empty store wipes both the map and the list and turns the head view off; no
        // minimum-one warning is raised on this path.
        if(divis.size() == 0) {
            mChildFavs.clear();
            mAdapter.clear();
            mAdapter.useHeadView(false);
            mAdapter.notifyUpdate();
        }
        else{

            Collections.sort(divis, new UserDivisionPersistence.DivisionComparator());
            mAdapter.useHeadView(true);
            mAdapter.clear();
            for(UserDivisionPersistence division : divis){
                String id = division.getFavoriteId();
                // In division mode an id already present in mChildFavs is forced to active in both
                // the map and the item, whatever value it held.
                if(mChildFavs.containsKey(id)){
                    mChildFavs.put(id, true);
                    division.setFavorite(true);
                }
                else {
                    mChildFavs.put(id, division.isFavorite());
                }
                mAdapter.addItem(division);
            }
            // Header flags are recomputed from their children, and then a warning is shown if
            // nothing is active.
            checkGroupFavState(true);
        }
    }

    private void refreshTeamFavorites(){
        HashMap<String, UserTeamPersistence> data = mStorage.loadFavoriteTeams();
        // The stored map's values are copied into a list so they can be sorted by sort index.
        ArrayList<UserTeamPersistence> persis = new ArrayList<>(data.values());
        Collections.sort(persis, new FavoritesIdComparatorTeam());
        mAdapter.useHeadView(true);
        // An empty result leaves the adapter contents as they were and isTeamContent false.
        if(persis.size() > 0) {
            mAdapter.clear();
            isTeamContent = true;
            for (UserTeamPersistence team : persis) {
                String id = team.getFavoriteId();
                if(mChildFavs.containsKey(id)){
                    // An earlier in-memory choice takes precedence over the stored flag for this
                    // team.
                    team.setFavorite(mChildFavs.get(id));
                }
                else {
                    mChildFavs.put(id, team.isFavorite());
                }
                mAdapter.addItem(team);
            }
            checkGroupFavState(true);
        }
        mAdapter.notifyUpdate();
    }

    /**
     * Walks every header and aligns its flag with its children. With check false, as from
     * showResults, no warning is raised.
     */
    private void checkGroupFavState(boolean check){
        int count = mAdapter.getItemCount();
        for(int idx = 0; idx < count; idx++){
            if(mAdapter.getItemViewType(idx) == DFBLibRecyclerViewAdapter.TYPE_ROW_CONTENT_HEADER){
                checkGroupStatus(idx);
            }
        }
        // HashMap.clone is shallow, but Boolean values are immutable, so later puts into
        // mChildFavs do not change the snapshot.
        if(mChildFavsOrig == null) mChildFavsOrig = (HashMap<String, Boolean>)mChildFavs.clone();
        if(check) checkMinActivatedStatus();
    }

    private ResultReceiver getCallback(){
        ResultReceiver callback = new DfbnetResultReceiver(getActivity(), this) {
            @Override protected void onDialogClose(int dialogId, Bundle data) {
                // With no team list shown, closing the dialog pops this screen off the back stack.
                // The isResumed and isRemoving checks keep the pop from running while the fragment
                // is paused or already leaving.
                if(!isTeamContent) {
                    FragmentManager fragmentManager = UserFavoritesFragment.this.getFragmentManager();
                    if (fragmentManager != null && UserFavoritesFragment.this.isResumed() && !UserFavoritesFragment.this.isRemoving()) {
                        fragmentManager.popBackStackImmediate();
                    }
                }
                setRefreshButtonState(false);
            }

            @Override protected void onReceiveDfbnetResult(int resultCode, Bundle data) {
                // 9001 signals a successful request
                if(resultCode != Constants.RESULT_OK)
                    new DFBAlertDialogBuilder(UserFavoritesFragment.this.getActivity()).showError(R.string.errorRequestUserfavorites);
                else  refreshList();
                setRefreshButtonState(false);
            }
        };
        return callback;
    }

    @Override
    public void onFavoriteHeaderClick(View header, int idx, UserFavoriteInterface item) {
        // Flips the header and sets every child to match. The children are then written to storage
        // with the header's new state, and a warning follows if none is active.
        onGroupClick(idx, true);
        // With status null, updateChildsInDB uses the header flag that onGroupClick has just
        // flipped.
        updateChildsInDB(idx, null);
        checkMinActivatedStatus();
    }

    @Override
    public void onFavoriteChildClick(View item, int idx, UserFavoriteInterface child) {
        // With check true and status null, the child flips and its header is rechecked.
        onChildClick(child, idx, true, null);
        String id = child.getFavoriteId();
        if(mFavType == FavoriteType.TEAM)
            mStorage.updateFavorites(mFavType, new String[]{ id }, mChildFavs.get(id));
        else {
            // An activated division is saved as a row, and a deactivated one is deleted by id.
            if(mChildFavs.get(id)) ((UserDivisionPersistence)child).save();
            else mStorage.deleteFavoriteDivisions(new String[]{ id });
        }
        checkMinActivatedStatus();
    }

    private void onChildClick(int idx, boolean check, Boolean status){
        onChildClick(mAdapter.getItem(idx), idx, check, status);
    }

    private void onChildClick(UserFavoriteInterface item, int idx, boolean check, Boolean status){
        // The new state is the inverse of the item's flag, unless check is false and a status is
        // given. For example, check true with status false still toggles, because status is
        // ignored whenever check is true.
        boolean activate = !item.isFavorite();
        if(!check && status != null) activate = status;
        mChildFavs.put(item.getFavoriteId(), activate);
        item.setFavorite(activate);
        mAdapter.notifyItemChanged(idx);
        if(check){
            // Finds the header that owns this child and recomputes that header's flag.
            int head = mAdapter.getHeaderPosition(idx);
            checkGroupStatus(head);
        }
    }

    private void checkGroupStatus(int headPos){
        UserFavoriteInterface head = mAdapter.getItem(headPos);
        int count = mAdapter.getChildCount(headPos);
        // Children occupy positions headPos+1 through headPos+count.
        int sub = headPos + 1;
        int mount = headPos + count;
        int score = getChildsStatus(sub, mount, true);
        boolean activated = head.isFavorite();
        // A header is active only when all of its children are. For example, a header at 3 with
        // children at 4 to 7, three of them active, gives a score of 3 < 4, so an active header is
        // turned off. onGroupClick with check false only toggles the header, and each branch tests
        // the current flag, so the toggle lands on the needed value.
        if(score == count && !activated)  onGroupClick(headPos, false);
        else
            if(score < count && activated) onGroupClick(headPos, false);
    }

    /**
     * The end index is inclusive. The method counts the rows whose flag equals favStatus.
     */
    private int getChildsStatus(int start, int end, boolean favStatus){
        int count = 0;
        for(int idx = start; idx <= end; idx++){
            boolean activated = mAdapter.getItem(idx).isFavorite();
            if((favStatus && activated) || (!favStatus && !activated)) count++;
        }
        return count;
    }

    private void updateChildsInDB(int idx, Boolean status) {
        UserFavoriteInterface head = mAdapter.getItem(idx);
        // Team mode gathers child ids and writes them in one call with the header's current flag.
        // Division mode saves each child individually when activating, or gathers the ids and
        // deletes them in one call when deactivating.
        boolean activate = head.isFavorite();
        List<String> data = new ArrayList<>();
        if(status != null) activate = status;
        // mount is the index of the header's last child, and the pre-increment in the loop skips
        // the header itself.
        int mount = mAdapter.getChildCount(idx) + idx;
        // view type 0 marks a child entry
        while (++idx <= mount) {
            if (mAdapter.getItemViewType(idx) == DFBLibRecyclerViewAdapter.TYPE_ROW_CONTENT) {
                UserFavoriteInterface child = mAdapter.getItem(idx);
                // Only content rows are counted as children here.
                if(mFavType == FavoriteType.TEAM || !activate) data.add(child.getFavoriteId());
                else ((UserDivisionPersistence)child).save();
            }
        }
        if(mFavType == FavoriteType.TEAM)
            mStorage.updateFavorites(mFavType, data.toArray(new String[0]), head.isFavorite());
        else if(activate == false) mStorage.deleteFavoriteDivisions(data.toArray(new String[0]));
    }

    private void onGroupClick(int idx, boolean check){ onGroupClick(idx, check, null); }
    private void onGroupClick(int idx, boolean check, Boolean status){
        UserFavoriteInterface head = mAdapter.getItem(idx);
        // The header toggles unless a status is given. With check true, each child in the header's
        // range is forced to the header's new flag through onChildClick with check false, which
        // skips the group recheck.
        boolean activate = !head.isFavorite();
        if(status != null) activate = status;
        head.setFavorite(activate);
        mAdapter.notifyItemChanged(idx);
        if(check) {
            int mount = mAdapter.getChildCount(idx) + idx;
            // idx starts at the first child and ends at mount, the last child.
            while (++idx <= mount)
                onChildClick(idx, false, head.isFavorite());
        }
    }

    private void checkMinActivatedStatus(){
        // Search results never warn.
        if(mUserFavoritesType == NaviItemType.DIVISION_SEARCH_RESULTS)
            return;

        if(!isAtLeastOneActivated()){
            if(mFavType == FavoriteType.DIVISION)
                DFBSnack.error(mRootView, R.string.errorUserfavoritesDivisionMinOneTeam);
            else DFBSnack.error(mRootView, R.string.errorUserfavoritesMinOneTeam);
        }
    }

    private boolean isAtLeastOneActivated(){
        // True if any id maps to true; an empty map gives false and so triggers the warning.
        return mChildFavs.containsValue(true);
    }

    public void showResults(){
        mAdapter.clear();
        // A division that already has a stored favorite row reuses it, rebound to the user's sub
        // and the division. Otherwise a new row is created.
        HashMap<String, UserDivisionPersistence> favs = mStorage.loadFavoriteDivisions();
        mDivisions = mStorage.loadDivisions();
        UserVo user = mStorage.loadUser();
        // The list is sorted in place before rows are added, so the adapter order follows
        // DivisionResultsComparator.
        Collections.sort(mDivisions, new DivisionResultsComparator());
        for(DivisionVo d : mDivisions){
            UserDivisionPersistence div = null;
            if(favs != null) div = favs.get(d.getId());
            if(div == null) div = new UserDivisionPersistence(getActivity(), user.getUserinfo().getSub(), d);
            else div.bind(user.getUserinfo().getSub(), d);
            // Every result starts as inactive in the map, whatever its stored flag.
            mChildFavs.put(div.getFavoriteId(), false);
            mAdapter.addItem(div);
        }
        checkGroupFavState(false);
        mAdapter.notifyUpdate();
    }

    /**
     * Entries that are null or lack an identifier sort last. The rest sort by team type position,
     * then competition basic type id, then identifier ignoring case.
     */
    static class DivisionResultsComparator implements Comparator<DivisionVo> {

        @Override
        public int compare(DivisionVo lhs, DivisionVo rhs) {
            if((lhs == null || lhs.getIdentifier() == null) && (rhs == null || rhs.getIdentifier() == null))
                return 0;
            else if (lhs == null || lhs.getIdentifier() == null)
                return 1;
            else if(rhs == null || rhs.getIdentifier() == null)
                return -1;
            else {
                // For example, positions 2 and 5 give -3, so lhs comes first.
                int diff = lhs.getTeamTypeSortPos() - rhs.getTeamTypeSortPos();
                if(diff != 0) return diff;
                diff = lhs.getCompetitionBasicTypeId() - rhs.getCompetitionBasicTypeId();
                if(diff != 0) return diff;
                return lhs.getIdentifier().compareToIgnoreCase(rhs.getIdentifier());
            }
        }
    }

    /**
     * Null entries sort first, and the rest sort by ascending sort index.
     */
    static class FavoritesIdComparatorTeam implements Comparator<UserTeamPersistence> {

        @Override
        public int compare(UserTeamPersistence lhs, UserTeamPersistence rhs) {

            if(lhs == null && rhs == null)
                return 0;
            else if(lhs == null)
                return -1;
            else if(rhs == null)
                return 1;

            int diff = lhs.getSortIndex() - rhs.getSortIndex();
            if(diff != 0) return diff;

            // Equal indexes compare as 0. Collections.sort is stable, so such teams keep the order
            // in which the map yielded them.
            return 0;
        }
    }
}
