/*
 * Lists the players of the current live ticker for the home or the away side and lets the user add
 * or edit a player. Between onStart and onStop the fragment observes stored live ticker players.
 * Each update reloads the ticker and players, shows a snackbar when the counts changed, and
 * refills the adapter for the selected side. A row click or the floating button opens
 * PlayerEditDialogFragment when online; on finish, the player is assigned to the selected side's
 * team and posted through ServiceManager. The list is refreshed only from update, since the post's
 * result handlers are empty.
 */
package de.galveno.egmmobil.lib.ui.liveticker;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.DFBLibRecyclerViewAdapter;
import de.galveno.egmmobil.lib.adapter.PlayerListAdapterNew;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.data.util.TeamSite;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerContainerVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LivetickerPlayerListFragment extends ScrollTabFragment implements AbsListView.OnScrollListener, PlayerListAdapterNew.TeamSelectorListener, DFBLibRecyclerViewAdapter.OnItemClickListener, Observer, PlayerEditDialogFragment.EditPlayerDialogListener {
	private PersistenceFacade mStorage;
	private Context mContext;
	private String mMatchId;
	private PlayerListAdapterNew mAdapter;
	private View mRootView;
	private RecyclerView mList;
	/**
	 * The selected side decides which list update shows and which team a saved player is assigned
	 * to.
	 */
	private TeamSite mSelectedTeamSite = TeamSite.HOME;
	private LivetickerVo mLiveticker;
	private List<LivetickerPlayerVo> mPlayerHome;
	private List<LivetickerPlayerVo> mPlayerAway;
	/**
	 * -1 marks "nothing loaded yet", so the first update shows no snackbar. Only the home count
	 * carries this marker; the away count starts at 0.
	 */
	private int mCurrCountHomePlayers = -1;
	private int mCurrCountAwayPlayers;
    private int mFABprevDistFromFirstCellToTop;
	private FloatingActionButton mAddButton;

	public static Fragment newInstance(String matchId) {
		Fragment f = new LivetickerPlayerListFragment();
		Bundle args = new Bundle();
		args.putString("matchId", matchId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		Bundle args = getArguments();

		if (args != null) {
			mMatchId = args.getString("matchId", mMatchId);
		}

		mStorage = PersistenceFacadeFactory.getInstance(mContext);
	}

	@Override
	public void onStart() {
		// Registering in onStart and unregistering in onStop limits updates to while the fragment
		// is started.
		mStorage.registerPersistenceObserver(this, ObservableType.LIVETICKER_PLAYERS);
		super.onStart();
	}

	@Override
	public void onStop() {
		mStorage.unregisterPersistenceObserver(this, ObservableType.LIVETICKER_PLAYERS);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.liveticker_generic_list, container, false);
		mList = (RecyclerView)mRootView.findViewById(R.id.listView);
		mList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(mContext);
		llm.setOrientation(llm.VERTICAL);
		mList.setLayoutManager(llm);

		mAdapter = new PlayerListAdapterNew(mContext, 1);
		mAdapter.setTeamSelectListener(this);
		mAdapter.setOnItemClickListener(this);
		mList.setAdapter(mAdapter);

		return mRootView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onDataSetInvalidated() {
		// Called on invalidation; this drops all rows rather than only redrawing.
		mAdapter.clear();
		mAdapter.notifyUpdate();
	}

	@Override
	public void onDataSetChanged() {
		mAdapter.notifyUpdate();
	}

	@Override
	public void update(Observable observable, Object data) {
		// When either the ticker or the players are missing, the method returns early and the
		// adapter keeps its previous rows and counts.
		mLiveticker = mStorage.loadLiveticker();

		if (mLiveticker == null) {
			return;
		}

		LivetickerPlayerContainerVo playerInfo = mStorage.loadLivetickerPlayers();

		if (playerInfo == null) {
			return;
		}

		mPlayerHome = new ArrayList<LivetickerPlayerVo>(playerInfo.getHome());
		mPlayerAway = new ArrayList<LivetickerPlayerVo>(playerInfo.getAway());

		// Example: counts were 11 home and 11 away. New 10/11 gives "removed", new 12/11 gives
		// "saved", and 11/11 gives no message. A mixed 10/12 fails the first test, so it also
		// gives "saved".
		if (mCurrCountHomePlayers != -1 && mCurrCountAwayPlayers != -1) {
			if (mCurrCountHomePlayers >= mPlayerHome.size() && mCurrCountAwayPlayers >= mPlayerAway.size()) {
				if (mCurrCountHomePlayers > mPlayerHome.size() || mCurrCountAwayPlayers > mPlayerAway.size()) {
					DFBSnack.success(mRootView,R.string.playerRemovedSuccesful);
				}
			} else {
				DFBSnack.success(mRootView,R.string.playerSavedSuccesful);
			}
		}

		mCurrCountHomePlayers = mPlayerHome.size();
		mCurrCountAwayPlayers = mPlayerAway.size();

		// The adapter gets the club id of the shown side before its items, then updateEventList
		// and notifyUpdate refresh the rows.
		if (mSelectedTeamSite == TeamSite.HOME && mPlayerHome != null) {
			mAdapter.setClubId(mLiveticker.getHome().getClubId());
			mAdapter.setItems(mPlayerHome);
		} else if (mSelectedTeamSite == TeamSite.AWAY && mPlayerAway != null) {
			mAdapter.setClubId(mLiveticker.getAway().getClubId());
			mAdapter.setItems(mPlayerAway);
		} else {
			mAdapter.clear();
			mAdapter.notifyUpdate();
			return;
		}

		mAdapter.updateEventList();
		mAdapter.notifyUpdate();
	}

	@Override
	public void onItemClick(RecyclerView parent, View v, int position, int itemViewType) {
		// When offline, an info snackbar is shown and the click is ignored.
		if (!isOnline()) {
			return;
		}

		LivetickerPlayerVo player = mAdapter.getItem(position);

		// getItem can return null for a position, and then no dialog opens.
		if (player != null) {
			PlayerEditDialogFragment player_edit = PlayerEditDialogFragment.newInstance(getActivity());
			player_edit.setNewPlayer(false);
			player_edit.setPlayer(player);
			player_edit.setEditDialogPlayerListener(this);
			player_edit.show(getFragmentManager(), "fragment_edit_player");
		}
	}

	@Override
	public void onFinishEditDialog(LivetickerPlayerVo player) {
		// The team comes from the side selected when the dialog finishes, not when it opened.
		player.setTeam((mSelectedTeamSite == TeamSite.HOME ? mLiveticker.getHome() :  mLiveticker.getAway()).getId());
		ServiceManager sm = ServiceManager.getInstance(getActivity());
		sm.postLivetickerPlayer(getCallback(), mLiveticker.getId(), player);
	}

	private boolean isOnline() {
		if (Util.isOnline(getActivity())) {
			return true;
		} else {
			DFBSnack.info(mRootView,R.string.errorNoConnectionAvailable);
			return false;
		}
	}

	@Override
	public void setFloatingActionButton(FloatingActionButton fab) {
		// A null button detaches the click listener from the previously held button and forgets
		// it.
		if (fab == null) {
			if (mAddButton != null) {
				mAddButton.setOnClickListener(null);
				mAddButton = null;
			}
		} else {
			mAddButton = fab;
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isOnline()) {
						return;
					}

					PlayerEditDialogFragment player_edit = PlayerEditDialogFragment.newInstance(getActivity());
					player_edit.setNewPlayer(true);
					player_edit.setEditDialogPlayerListener(LivetickerPlayerListFragment.this);
					player_edit.show(getFragmentManager(), "fragment_edit_player");
				}
			});
		}
	}

	@Override
	public boolean isFloatingActionButtonAvailable() {
		return true;
	}

	@Override
	public void onCanceled() {

	}

	/**
	 * Both result handlers are empty, so the post's outcome is not handled in this fragment.
	 */
	private ResultReceiver getCallback() {
		ResultReceiver resultReceiver = new DfbnetResultReceiver(getActivity(), this) {
			@Override
			protected void onDialogClose(int resultCode, Bundle resultData) {

			}

			@Override
			protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
			}
		};
		return resultReceiver;
	}

	@Override
	public void onShowHomeTeamClicked() {
		mAdapter.setClubId(mLiveticker.getHome().getClubId());
		mAdapter.setItems(mPlayerHome);
		mSelectedTeamSite = TeamSite.HOME;
		mAdapter.notifyUpdate();
	}

	@Override
	public void onShowAwayTeamClicked() {
		mAdapter.setClubId(mLiveticker.getAway().getClubId());
		mAdapter.setItems(mPlayerAway);
		mSelectedTeamSite = TeamSite.AWAY;
		mAdapter.notifyUpdate();
	}
}
