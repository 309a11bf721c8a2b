/*
 * Merges liveticker events and queued events into one list for display. addEventList and
 * addQueueList gather entries into a staging list. notifyUpdate sorts that list with
 * COMPARATOR_DESC, hands it to the base adapter and clears it. It then reloads the stored
 * liveticker so every row bind gets current home and away teams and the times manager. With
 * diffing on, compareItemsContent decides whether an existing row's content changed.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.EventlistEvent;
import de.galveno.egmmobil.lib.model.QueueEvent;
import de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerTimesManager;
import de.galveno.egmmobil.lib.ui.viewholder.LivetickerEventlistItemViewHolder;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerTeamVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LivetickerEventListAdapterNew extends DFBLibRecyclerViewAdapter<LivetickerEventlistInterface> {
    private DFBImageLoader mImageLoader;
    private PersistenceFacade mStorage;
    private LivetickerTimesManager mLTManager;
    private LivetickerTeamVo mHome;
    private LivetickerTeamVo mAway;

    /**
     * Staging list, emptied by every notifyUpdate that finds items in it. Callers must add the
     * full set again before each update.
     */
    private List<LivetickerEventlistInterface> mSortedItems = new ArrayList<>();

    public LivetickerEventListAdapterNew(Context context) {
        super(context, 1);
        mImageLoader = DFBImageLoader.getInstance(mContext);
        mStorage = PersistenceFacadeFactory.getInstance(mContext);

        setEmptyString(R.string.eventNoEvents);

        useDiffFeature(true);
    }

    /**
     * A null list or null entries are skipped. Each event is wrapped in an EventlistEvent so both
     * kinds share one interface.
     */
    public void addEventList(List<LivetickerEventVo> events) {
        if (events != null) {
            for (LivetickerEventVo event : events) {
                if (event != null) {
                    mSortedItems.add(new EventlistEvent(event));
                }
            }
        }
    }

    /**
     * Queue events already implement the list interface and are staged as they are.
     */
    public void addQueueList(List<QueueEvent> queueEvents) {
        if (queueEvents != null) {
            for (QueueEvent queueEvent : queueEvents) {
                if (queueEvent != null) {
                    mSortedItems.add(queueEvent);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int contentViewType) {
        return new LivetickerEventlistItemViewHolder(inflateLayout(R.layout.liveticker_eventlist_row, parent));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LivetickerEventlistItemViewHolder) holder).bind(getItem(position), mImageLoader, mLTManager, mHome, mAway);
    }

    @Override
    public boolean compareItemsContent(int type, LivetickerEventlistInterface oldItem, LivetickerEventlistInterface newItem) {
        return oldItem.getQueueEventId() == newItem.getQueueEventId() &&
                oldItem.isQueue() == newItem.isQueue() &&
                Util.compare(oldItem.getEventTypeId(), newItem.getEventTypeId()) &&
                Util.compare(oldItem.getMatchSectionId(), newItem.getMatchSectionId()) &&
                Util.compare(oldItem.getSortPos(), newItem.getSortPos()) &&
                Util.compare(oldItem.getMinute(), newItem.getMinute()) &&
                Util.compare(oldItem.getTitle(), newItem.getTitle()) &&
                Util.compare(oldItem.getEventId(), newItem.getEventId());
    }

    @Override
    public void notifyUpdate() {
        // With nothing staged, the shown items stay as they are and only the team and times data
        // below is refreshed.
        if (mSortedItems != null && mSortedItems.size() > 0) {
            Collections.sort(mSortedItems, LivetickerEventlistInterface.COMPARATOR_DESC);
            setItems(mSortedItems);
            // Cleared after handing over, so the next round of add calls starts from an empty
            // list.
            mSortedItems.clear();
        }

        // Loaded before super.notifyUpdate, so the binds it triggers get the current home, away
        // and times data.
        LivetickerVo lTicker = mStorage.loadLiveticker();
        mLTManager = LivetickerTimesManager.getInstance();
        mHome = lTicker.getHome();
        mAway = lTicker.getAway();
        super.notifyUpdate();
    }
}
