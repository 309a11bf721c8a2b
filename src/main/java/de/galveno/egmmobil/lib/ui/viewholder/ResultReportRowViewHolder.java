/*
 * Row of a match result report: a type text and icon, home and away results, and a button bar to
 * raise or lower each side's value. setListener attaches the row handler and four button handlers
 * supplied by the caller. bind sets only content and state and never touches the listeners, so
 * handlers stay in place across binds until setListener is called again.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.MatchResultItem;

public class ResultReportRowViewHolder extends RecyclerView.ViewHolder {
	public View rowView;
	public ImageView typeIcon;
	public TextView typeText;
	public TextView resultHomeField;
	public TextView resultAwayField;
	public RelativeLayout matchContextMenuButtonbar;
	public Button plusHomeButton;
	public Button plusAwayButton;
	public Button minusHomeButton;
	public Button minusAwayButton;

	public ResultReportRowViewHolder(View itemView) {
		super(itemView);
		rowView = itemView.findViewById(R.id.result_report_item_entry);
		typeIcon = (ImageView)itemView.findViewById(R.id.result_report_type_icon);
		typeText = (TextView)itemView.findViewById(R.id.result_report_type_text);
		resultHomeField = (TextView)itemView.findViewById(R.id.result_report_home_result);
		resultAwayField = (TextView)itemView.findViewById(R.id.result_report_away_result);
		matchContextMenuButtonbar = (RelativeLayout)itemView.findViewById(R.id.result_report_menu_buttonbar);
		plusHomeButton = (Button)itemView.findViewById(R.id.plus_home_button);
		plusAwayButton = (Button)itemView.findViewById(R.id.plus_away_button);
		minusHomeButton = (Button)itemView.findViewById(R.id.minus_home_button);
		minusAwayButton = (Button)itemView.findViewById(R.id.minus_away_button);
	}

	/**
	 * The parameters run plus home, minus home, plus away, minus away, an order that differs from
	 * the field declarations; swapping two arguments wires a handler to the wrong button.
	 */
	public void setListener(View.OnClickListener rowClickListener,
							View.OnClickListener plusHomeClickListener,
							View.OnClickListener minusHomeClickListener,
							View.OnClickListener plusAwayClickListener,
							View.OnClickListener minusAwayClickListener) {
		rowView.setOnClickListener(rowClickListener);
		plusHomeButton.setOnClickListener(plusHomeClickListener);
		minusHomeButton.setOnClickListener(minusHomeClickListener);
		plusAwayButton.setOnClickListener(plusAwayClickListener);
		minusAwayButton.setOnClickListener(minusAwayClickListener);
	}

	/**
	 * GONE removes the button bar from the layout entirely. eventResultsEnabled sets clickability
	 * on rowView but enabled state on the outer itemView, and alpha fades only rowView.
	 */
	public void bind(MatchResultItem item, boolean showContextMenu, boolean eventResultsEnabled, float alpha) {
		typeText.setText(item.getTypeTextRessource());
		typeIcon.setImageResource(item.getTypeIconRessource());
		resultHomeField.setText(item.getHomeResult());
		resultAwayField.setText(item.getAwayResult());

		matchContextMenuButtonbar.setVisibility((showContextMenu) ? View.VISIBLE : View.GONE);
		rowView.setClickable(eventResultsEnabled);
		rowView.setAlpha(alpha);
		itemView.setEnabled(eventResultsEnabled);
	}
}
