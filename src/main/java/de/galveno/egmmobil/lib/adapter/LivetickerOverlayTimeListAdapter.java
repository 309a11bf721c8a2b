/*
 * Lists the minutes 0 to maxMinutes−1 as rows between a header row and a footer row. Each row
 * shows the clock time that lies that many minutes before the stored kickoff timestamp. The
 * constructor stores the timestamp and the two int ids, sets the base adapter flags, and then
 * fills the items with the minute integers. Binding a content row passes the context, the
 * timestamp and that row's minute to the holder, which derives and formats the time.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.ui.liveticker.LivetickerOverlayFragment;
import de.galveno.egmmobil.lib.util.DateHandler;

import java.util.Date;
import java.util.Locale;

public class LivetickerOverlayTimeListAdapter extends DFBLibRecyclerViewAdapter<Integer> {

    private int mHeadText;
    private int mFootText;
    private long mTimestamp;

    public LivetickerOverlayTimeListAdapter(Context context, long kickoffDate, int maxMinutes, int headResText, int footResText) {
        super(context, 1);
        mTimestamp = kickoffDate;
        mHeadText = headResText;
        mFootText = footResText;

        useRefresh(false);
        useEmpty(false);
        useHeadView(true);
        useFootView(true);

        // The item at each position is its own minute value. With maxMinutes 3 the items are 0, 1,
        // 2. With 0 or a negative value no rows are added, leaving only the header and footer.
        for (int i = 0; i < maxMinutes; i++) {
            addItem(i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
        return new LivetickerOverlayFragment.OverlayHeaderViewHolder(inflateLayout(R.layout.inc_header_iconleft, parent));
    }

    @Override
    public void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((LivetickerOverlayFragment.OverlayHeaderViewHolder) holder).bind(mHeadText);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return new TimeViewHolder(inflateLayout(R.layout.liveticker_list_startrow, parent));
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((TimeViewHolder) holder).bind(mContext, mTimestamp, getItem(pos));
    }

    @Override
    public RecyclerView.ViewHolder onCreateFootViewHolder(ViewGroup parent) {
        return new LivetickerOverlayFragment.OverlayFooterViewHolder(inflateLayout(R.layout.buttonbar_one_button_two_text, parent));
    }

    @Override
    public void onBindFootViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((LivetickerOverlayFragment.OverlayFooterViewHolder) holder).bind(mFootText);
    }

    private static class TimeViewHolder extends RecyclerView.ViewHolder {

        public View leftLayout;
        public TextView nowView;
        public TextView minutesView;
        public TextView timeView;
        /**
         * One Date per holder is reused for every bind. setTime overwrites it each time, so no
         * value carries over from the previously bound row.
         */
        private Date mKickOff = new Date();

        public TimeViewHolder(View view) {
            super(view);
            this.leftLayout = itemView.findViewById(R.id.left_layout);
            this.nowView = itemView.findViewById(R.id.now);
            this.minutesView = itemView.findViewById(R.id.minutes);
            this.timeView = itemView.findViewById(R.id.time);
        }

        public void bind(Context context, long kickOffDate, int minute) {
            // Minute 0 stands for the kickoff itself: the minute column is hidden and the "now"
            // label is shown instead. Both views use INVISIBLE rather than GONE, so the row keeps
            // the same width either way.
            leftLayout.setVisibility(minute == 0 ? View.INVISIBLE : View.VISIBLE);
            nowView.setVisibility(minute == 0 ? View.VISIBLE : View.INVISIBLE);
            minutesView.setText(String.valueOf(minute));
            // create and map time
            mKickOff.setTime(kickOffDate - (minute * 1000 * 60));
            // The derived time is rendered for the device's default locale and inserted into the
            // livetickerTimeAndSuffix format string.
            timeView.setText(context.getString(R.string.livetickerTimeAndSuffix, DateHandler.renderTime(mKickOff, Locale.getDefault())));
        }
    }
}
