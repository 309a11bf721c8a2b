/*
 * Shows liveticker event types from a map as grid cells in the map's insertion order, with at most
 * one cell marked selected. Changing the selection redraws only the old and new cells. Switching
 * the halftime flag redraws all cells, disabling and overlaying every event type not enabled for
 * halftime. Empty and refresh rows are turned off because the grid is filled once in the
 * constructor.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.LivetickerEventType;

import java.util.LinkedHashMap;

public class LivetickerEventAdapter extends DFBLibRecyclerViewAdapter<LivetickerEventType> {
    /**
     * -1 means no cell is selected. Otherwise it holds the adapter position compared in
     * onBindContentViewHolder.
     */
    private int mSelectedPos = -1;
    private boolean isStateHalftime = false;

    public LivetickerEventAdapter(Context context, LinkedHashMap<Integer, LivetickerEventType> events) {
        super(context, 2);

        // Only the map's values are used, in the LinkedHashMap's insertion order; the keys are
        // ignored.
        setItems(events.values());

        useEmpty(false);
        useRefresh(false);
    }

    @Override
    public void setPreselectedPosition(int selectedPosition) {
        // The previous selection is kept so both cells rebind. Example: selection 2 changed to 5
        // notifies 5 and then 2; changing it to -1 refreshes only the old cell.
        int lastPosition = (mSelectedPos == -1) ? -1 : mSelectedPos;
        mSelectedPos = selectedPosition;
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
        if (lastPosition != -1) {
            notifyItemChanged(lastPosition);
        }
    }

    public void setStateHalftime(boolean state) {
        isStateHalftime = state;
        // Every cell is rebound, because each cell's enabled state and overlay depend on this
        // flag.
        notifyUpdateItems(true);
    }

    /*****************************************************************************
     * ViewHolder
     *****************************************************************************/
    private static class EventViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;
        public View overlay;

        public EventViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon1);
            label = (TextView) view.findViewById(R.id.text1);
            overlay = view.findViewById(R.id.overlay1);
        }

        public void bind(LivetickerEventType item, boolean isSelected, boolean isHalftime) {
            itemView.setSelected(isSelected);

            // A null item only gets its selected state; icon, label and enabled state stay as
            // recycled.
            if (item != null) {
                // during halftime only halftime events are selectable
                boolean enabled = !isHalftime || item.isHalftimeEnabled();

                icon.setImageResource(item.getIcon());
                label.setText(item.getLabel());
                itemView.setEnabled(enabled);
                overlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int contentViewType) {
        return new EventViewHolder(inflateLayout(R.layout.liveticker_event_grid_item, parent));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EventViewHolder) holder).bind(getItem(position), (mSelectedPos == position), isStateHalftime);
    }
}
