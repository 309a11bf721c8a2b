/*
 * Holds the weekday and date labels of a match-list group header and fills them from a
 * MatchListItemHeader.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.MatchListItemHeader;

public class MatchListGroupViewHolder extends RecyclerView.ViewHolder {

    public TextView weekDay;
    public TextView date;

    public MatchListGroupViewHolder(View itemView) {
        super(itemView);

        weekDay = (TextView) itemView.findViewById(R.id.match_weekday);
        date = (TextView) itemView.findViewById(R.id.match_date);
    }

    /**
     * A null header leaves the labels showing their previous text.
     */
    public void bind(MatchListItemHeader item) {
        if (item != null) {
            weekDay.setText(item.getWeekday());
            date.setText(item.getDate());
        }
    }
}
