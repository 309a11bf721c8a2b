/*
 * Header row of the referee dates list; its icon and title are fixed to the suspensions heading in
 * the constructor, and with no bind method every header shows the same content.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;

public class RefereeDatesRowHeaderViewHolder extends RecyclerView.ViewHolder {

	public RefereeDatesRowHeaderViewHolder(View itemView) {
		super(itemView);
		ImageView header_icon = (ImageView)itemView.findViewById(R.id.groupIcon);
		header_icon.setImageResource(R.drawable.ic_calevent_1);

		TextView header_title = (TextView)itemView.findViewById(R.id.groupTitle);
		header_title.setText(R.string.refereeTitleSuspensions);
	}
}
