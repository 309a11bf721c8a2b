/*
 * Lists the current liveticker's events, both stored and queued ones, in a vertical RecyclerView,
 * and opens an edit dialog when an item is tapped. The fragment observes liveticker event changes
 * between onStart and onStop. Each notification calls refreshList(true), which reloads both lists
 * from the persistence facade. It then shows a snackbar when the stored event count grew or shrank
 * and pushes the lists into the adapter. The counts from the last refresh are kept in fields so
 * the next refresh can compare against them.
 */
package de.galveno.egmmobil.lib.ui.liveticker;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.DFBLibRecyclerViewAdapter;
import de.galveno.egmmobil.lib.adapter.LivetickerEventListAdapterNew;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.QueueEvent;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * shows the event list for the corresponding liveticker
 *
 */
public class LivetickerEventListFragment extends ScrollTabFragment implements AbsListView.OnScrollListener, DFBLibRecyclerViewAdapter.OnItemClickListener, Observer {
	
	private static final String BUNDLE_MATCHID = "matchId";
	
	private String mMatchId;
	private RecyclerView mList;
	private LivetickerEventListAdapterNew mAdapter;
	private LivetickerVo mLiveticker;
	private PersistenceFacade mStorage;
	private Context mContext;
	private View mRootView;
	/**
	 * Counts from the last refresh; -1 means no refresh has run yet, which suppresses the first
	 * snackbar.
	 */
	private int mCurrCountEvents  = -1;
	private int mCurrCountEventQueue = -1;

	/**
	 * creates a new instance
	 *
	 * @param matchId the id of the running match
	 * @return a new fragment instance
	 */
	public static Fragment newInstance(String matchId) {
		Fragment fragment = new LivetickerEventListFragment();
		
		Bundle args = new Bundle();
		args.putString(BUNDLE_MATCHID, matchId);
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	    
		Bundle args = getArguments();
        if(args != null){
            // The current field value is the default, so a missing key leaves mMatchId unchanged.
            mMatchId = args.getString(LivetickerEventListFragment.BUNDLE_MATCHID, mMatchId);
        }
        mStorage = PersistenceFacadeFactory.getInstance(mContext);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Observation is limited to the started state; onStop unregisters before calling super.
		mStorage.registerPersistenceObserver(this, ObservableType.LIVETICKER_EVENTS);
		
	}

	@Override
	public void onStop() {
		mStorage.unregisterPersistenceObserver(this, ObservableType.LIVETICKER_EVENTS);
		super.onStop();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.liveticker_generic_list, container, false);
        mList = (RecyclerView) mRootView.findViewById(R.id.listView);
        mList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mAdapter = new LivetickerEventListAdapterNew(mContext);
        mAdapter.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);
        
        return mRootView;
    }

	@Override
	public void onItemClick(RecyclerView recyclerView, View view, int position, int viewType) {
		// Queued items are opened by their queue event id and saved ones by their event id; a null
		// item does nothing.
		LivetickerEventlistInterface data = mAdapter.getItem(position);
		
		if(data == null) return;

		LivetickerEventEditDialogFragment eventEditDialog;

		if (data.isQueue()){
			eventEditDialog = LivetickerEventEditDialogFragment.newInstance(data.getQueueEventId());
		} else  {
			eventEditDialog = LivetickerEventEditDialogFragment.newInstance(data.getEventId());
		}

		eventEditDialog.show(getFragmentManager().beginTransaction(), "fragment_edit_event");	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * refreshes the eventlist and shows a notification ( {@link DFBSnack#success(View, int)} ) about if or if not the list has been changed
	 *
	 * @param fromUpdate <code>true</code> to display list changes, <code>false</code> to ignore the should-be-display list changes
	 */
	public void refreshList(boolean fromUpdate){
		// Nothing is loaded or updated when no liveticker is stored.
		mLiveticker = mStorage.loadLiveticker();
		List<LivetickerEventVo> events;
		List<QueueEvent> queueEvents;

		if (mLiveticker != null) {
		    
			events = mStorage.loadLivetickerEvents();
			queueEvents = mStorage.loadLivetickerEventsFromQueue(mLiveticker.getId());
		
			// Live ticker count
			// ================= 
			// Display notificaiton 
			if(mCurrCountEvents != -1 && mCurrCountEventQueue != -1 && fromUpdate && mCurrCountEventQueue >= queueEvents.size()) {
				
				if(mCurrCountEvents < events.size()) {
					DFBSnack.success(mRootView, R.string.eventSavedSuccesful);
				}
				else if (mCurrCountEvents > events.size()){
					DFBSnack.success(mRootView, R.string.eventRemovedSuccesful);
				}
			}

			// Number of displayed events
			mCurrCountEvents = events != null ? events.size() : 0; 

			// Number of event on the queue
		    mCurrCountEventQueue = queueEvents != null ? queueEvents.size() : 0;
		 
			// Remove all events if necessary - eg if last event has been removed
		    if(mCurrCountEvents == 0 && mCurrCountEventQueue == 0){			
				// Cleared only when both lists are empty, so removing the last event also empties
				// the view.
				mAdapter.clear();
			}
			
			// Repopulate the list
			if(events != null) {
				mAdapter.addEventList(events);
			}
			
			if(queueEvents != null) {
				mAdapter.addQueueList(queueEvents);
			}

			// notify the adapter that there has been an update on the underlying data
			mAdapter.notifyUpdate();
		}
	}

	@Override
	public void update(Observable observable,Object data) {
		refreshList(true);
	}

	@Override
	public void onDataSetChanged() {
		// empty
	}

	@Override
	public void onDataSetInvalidated() {
		//empty
		
	}
}
