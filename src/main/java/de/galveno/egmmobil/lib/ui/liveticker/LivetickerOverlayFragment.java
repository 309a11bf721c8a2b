/*
 * Shows an overlay list of choices for changing a live ticker's state. When starting, the list
 * holds times from the kickoff; when interrupting or ending, it holds state items. newInstance
 * packs the overlay type and extras into the arguments, and onCreate reads them and loads storage
 * and the user. onCreateView then picks an adapter by overlay type, so onCreate must run first.
 * Clicks go to the listener set with setOnClickListener as a start, a stop or a cancel, and
 * destroying the fragment also reports a cancel while a listener is set.
 */
package de.galveno.egmmobil.lib.ui.liveticker;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.DFBLibRecyclerViewAdapter;
import de.galveno.egmmobil.lib.adapter.LivetickerOverlayInterruptListAdapter;
import de.galveno.egmmobil.lib.adapter.LivetickerOverlayTimeListAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.OnTickerStateChangedListener;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.LivetickerOverlayItem;
import de.galveno.egmmobil.lib.model.LivetickerState;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.ConstantsFlavored;
import de.galveno.egmmobil.lib.vo.AppFeatureVo;
import de.galveno.egmmobil.lib.vo.UserVo;

import java.util.LinkedList;
import java.util.List;

public class LivetickerOverlayFragment extends ScrollTabFragment implements AbsListView.OnScrollListener, DFBLibRecyclerViewAdapter.OnItemClickListener {
	/**
	 * Passed with the kickoff time to the time list adapter for the start overlay.
	 */
	public static final int MAX_MINUTES_IN_START = 21;
	/**
	 * Overlay type, one of the Constants CALL_LIVETICKER_OVERLAY_* values. It picks the adapter in
	 * onCreateView and the callback in onItemClick, and it stays 0 when no arguments are given.
	 */
	private int mOverlayFragment;
	private Context mContext;
	private PersistenceFacade mStorage;
	private OnTickerStateChangedListener mClickListener;
	private UserVo mUser;
	private RecyclerView mList;
	private DFBLibRecyclerViewAdapter mAdapter;
	/**
	 * These initial values are the fallbacks when the argument keys are absent: kickoff 0 and both
	 * report flags false.
	 */
	private long mKickOff;
	private boolean mMatchreportAvailable = false;
	private boolean mResultreportAvailable = false;

	/**
	 * All extras are copied first and "overlayFragment" is put afterwards, so that key in extras
	 * is overwritten. onCreate reads the keys "kickOff", "matchReportAvailable" and
	 * "resultreportAvailable" from the same bundle.
	 */
	public static Fragment newInstance(int overlayFragment, Bundle extras) {
		Fragment f = new LivetickerOverlayFragment();
		Bundle args = new Bundle();
		args.putAll(extras);
		args.putInt("overlayFragment", overlayFragment);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		Bundle args = getArguments();

		if (args != null) {
			mOverlayFragment = args.getInt("overlayFragment");
			mKickOff = args.getLong("kickOff", mKickOff);
			// The two flag keys differ in letter case ("matchReportAvailable" and
			// "resultreportAvailable"), and callers must spell them exactly this way.
			mMatchreportAvailable = args.getBoolean("matchReportAvailable",mMatchreportAvailable);
			mResultreportAvailable = args.getBoolean("resultreportAvailable", mResultreportAvailable);
		}

		mStorage = PersistenceFacadeFactory.getInstance(mContext);
		// The user is loaded once here; onCreateView reads its permission info for the end
		// overlay.
		mUser = mStorage.loadUser();
	}

	@Override
	public void onDestroy() {
		// Runs on every destroy while a listener is set, including after an item was already
		// chosen.
		if (mClickListener != null) {
			mClickListener.onCanceled();
		}
		super.onDestroy();
	}

	public void setOnClickListener(OnTickerStateChangedListener listener) {
		mClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.liveticker_list_start, container, false);
		mList = (RecyclerView)root.findViewById(R.id.liveticker_state_list);
		mList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(llm.VERTICAL);
		mList.setLayoutManager(llm);

		// An overlay type matching no case leaves mAdapter null, so the list gets no adapter and
		// no click listener.
		switch (mOverlayFragment) {
			case Constants.CALL_LIVETICKER_OVERLAY_START:
				mAdapter = new LivetickerOverlayTimeListAdapter(mContext, mKickOff, MAX_MINUTES_IN_START, R.string.livetickerStateButtonKickoffWhistle1, R.string.livetickerStateActionCancelStartDesc);
				mList.setAdapter(mAdapter);
				break;
			case Constants.CALL_LIVETICKER_OVERLAY_INTERRUPT:
				// The order pause, abort, delete sets each item's adapter position, which
				// onItemClick maps back to a state.
				List<LivetickerOverlayItem> itemsInterrupt = new LinkedList<LivetickerOverlayItem>();
				itemsInterrupt.add(new LivetickerOverlayItem(R.string.livetickerStateActionPause, R.string.livetickerStateActionPauseDesc, LivetickerState.INTERRUPTED));
				itemsInterrupt.add(new LivetickerOverlayItem(R.string.livetickerStateActionAbort, R.string.livetickerStateActionAbortDesc, LivetickerState.ABORTED));
				itemsInterrupt.add(new LivetickerOverlayItem(R.string.livetickerStateActionDelete, R.string.livetickerStateActionDeleteDesc, LivetickerState.DELETED));
				mAdapter = new LivetickerOverlayInterruptListAdapter(mContext, itemsInterrupt,R.string.livetickerStateButtonInterrupt, R.string.livetickerStateActionCancelStopDesc);
				mList.setAdapter(mAdapter);
				break;
			case Constants.CALL_LIVETICKER_OVERLAY_END:
			case Constants.CALL_LIVETICKER_OVERLAY_END_SHOW_EXTRA:
			case Constants.CALL_LIVETICKER_OVERLAY_END_SHOW_PENALTY:
				List<LivetickerOverlayItem> itemsEnd = new LinkedList<LivetickerOverlayItem>();

				// The match-report item carries sendMatchReport=true and is marked featured only
				// if the feature exists and is featured.
				if (mMatchreportAvailable) {
					AppFeatureVo feature = mStorage.getFeature(ConstantsFlavored.FEATURE_TICKER2MATCHREPORT);
					Bundle extras = new Bundle();
					extras.putBoolean("sendMatchReport", true);
					itemsEnd.add(new LivetickerOverlayItem(R.string.livetickerStateActionEnd, R.string.livetickerStateActionEndDesc3, LivetickerState.ENDED,extras, feature != null && feature.isFeatured()));
				}

				// Both the permission and the argument flag are required. Then two end items are
				// added, one with sendResultReport=true and one without extras; otherwise a single
				// end item with description 0 is added. Example: match report available, result
				// report allowed and available, and SHOW_PENALTY give 4 items: match-report end,
				// result-report end, plain end, penalty.
				if (mUser.getPermissioninfo().isResultReportAllowed() && mResultreportAvailable) {
					AppFeatureVo feature = mStorage.getFeature(ConstantsFlavored.FEATURE_TICKER2RESULTREPORT);
					Bundle extras = new Bundle();
					extras.putBoolean("sendResultReport", true);
					itemsEnd.add(new LivetickerOverlayItem(R.string.livetickerStateActionEnd, R.string.livetickerStateActionEndDesc2, LivetickerState.ENDED,extras, feature != null && feature.isFeatured()));
					itemsEnd.add(new LivetickerOverlayItem(R.string.livetickerStateActionEnd, R.string.livetickerStateActionEndDesc1, LivetickerState.ENDED));
				} else {
					itemsEnd.add(new LivetickerOverlayItem(R.string.livetickerStateActionEnd, 0, LivetickerState.ENDED));
				}

				// Extra-time or penalty items are appended after all end items, so they always
				// come last.
				if (mOverlayFragment == Constants.CALL_LIVETICKER_OVERLAY_END_SHOW_EXTRA) {
					itemsEnd.add(new LivetickerOverlayItem(R.string.livetickerStateActionExtraTime, R.string.livetickerStateActionExtraTimeDesc, LivetickerState.EXTRATIME));
				}
				if (mOverlayFragment == Constants.CALL_LIVETICKER_OVERLAY_END_SHOW_PENALTY) {
					itemsEnd.add(new LivetickerOverlayItem(R.string.livetickerStateActionPenalty, R.string.livetickerStateActionPenaltyDesc, LivetickerState.PENALTY));
				}

				mAdapter = new LivetickerOverlayInterruptListAdapter(mContext, itemsEnd,R.string.livetickerStateButtonFinalWhistle2, R.string.livetickerStateActionCancelStopDesc);
				mList.setAdapter(mAdapter);
				break;
		}

		// notifyUpdate runs only after the adapter has been attached to the list.
		if(mAdapter != null) {
			mAdapter.setOnItemClickListener(this);
			mAdapter.notifyUpdate();
		}

		return root;
	}

	@Override
	public void onDataSetChanged() {

	}

	@Override
	public void onDataSetInvalidated() {

	}

	@Override
	public void onItemClick(RecyclerView parent, View v, int position, int itemViewType) {
		if (mClickListener != null) {
			// TODO: Warum wird onItemClick für Header und Footer aufgerufen?
			// view type 2 is the header, 3 the footer
			if(itemViewType == DFBLibRecyclerViewAdapter.TYPE_ROW_HEAD) {
				return;
			} else if (itemViewType == DFBLibRecyclerViewAdapter.TYPE_ROW_FOOT) {
				mClickListener.onCanceled();
				return;
			}

			if (mOverlayFragment == Constants.CALL_LIVETICKER_OVERLAY_START) {
				mClickListener.onTickerStarted(Constants.CALL_LIVETICKER_OVERLAY_START, (Integer)mAdapter.getItem(position));
			} else {
				LivetickerOverlayItem item = (LivetickerOverlayItem) mAdapter.getItem(position);
				mClickListener.onTickerStopped(mOverlayFragment, item.getState(), item.getStateExtras());
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Holds the header row's text view; bind takes a string resource id.
	 */
	public static class OverlayHeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView headerText;

		public OverlayHeaderViewHolder(View itemView) {
			super(itemView);
			headerText = (TextView) itemView.findViewById(R.id.header_text);
		}

		public void bind(int actionText) {
			headerText.setText(actionText);
		}
	}

	public static class OverlayFooterViewHolder extends RecyclerView.ViewHolder {
		private TextView leftText;
		private TextView rightText;

		public OverlayFooterViewHolder(View itemView) {
			super(itemView);
			leftText = (TextView) itemView.findViewById(R.id.text1);
			rightText = (TextView) itemView.findViewById(R.id.text2);
		}

		/**
		 * Only the right-hand text is set; the left text keeps whatever the layout gives it.
		 */
		public void bind(int actionText) {
			rightText.setText(actionText);
		}
	}
}
