/*
 * Binds one league table row: the position with a trailing dot, the points, the club logo, the
 * team name, matches played, and goals for and against. The position cell is colored by the
 * entry's promotion, relegation or playoff flag, and is reset first because recycled rows keep
 * their earlier colors.
 */
package de.galveno.egmmobil.lib.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.TableEntryVo;

public class TableEntryViewHolder extends RecyclerView.ViewHolder{
	private final TextView position;
	private final ImageView teamIcon;
	private final TextView teamName;
	private final TextView matches;
	private final TextView goalsPlus;
	private final TextView goalsMinus;
	private final TextView points;

	public TableEntryViewHolder(View itemView) {
		super(itemView);
		position = (TextView) itemView.findViewById(R.id.position);
		teamIcon = (ImageView) itemView.findViewById(R.id.icon1);
		teamName = (TextView) itemView.findViewById(R.id.team);
		matches = (TextView) itemView.findViewById(R.id.matches);
		goalsPlus = (TextView) itemView.findViewById(R.id.goalsPlus);
		goalsMinus = (TextView) itemView.findViewById(R.id.goalsMinus);
		points = (TextView) itemView.findViewById(R.id.points);
	}

	public void bind(Context mContext, DFBImageLoader imageLoader, TableEntryVo entry) {
		// A null entry returns at once and leaves the previous row's content in place.
		if (entry == null) return;
		// Position 3 is shown as "3.".
		position.setText(String.valueOf(entry.getPosition()) + ".");
		points.setText(String.valueOf(entry.getPoints()));
		// getTeam() is dereferenced without a check, so every non-null entry must carry a team.
		imageLoader.setClubLogo(entry.getTeam().getLogoUrl(), teamIcon, entry.getTeam().isLogoAvailable());
		teamName.setText(entry.getTeam().getName());
		matches.setText(String.valueOf(entry.getMatchesTotal()));
		goalsPlus.setText("" + entry.getGoalsPlus());
		goalsMinus.setText("" + entry.getGoalsMinus());

		// This resets to a transparent background and black text, so a row that last showed a
		// promotion entry does not keep that color.
		position.setBackgroundResource(R.color.transparent);
		position.setTextColor(Util.getColor(mContext.getResources(),R.color.text_primary_black));

		// Only the first true flag is applied, in the order promotion, relegation, playoff; an
		// entry flagged for both promotion and playoff is colored as promotion.
		if (entry.isPromotion()) {
			position.setBackgroundResource(R.color.dfb_promotion);
			position.setTextColor(Util.getColor(mContext.getResources(),R.color.text_primary_white));
		} else if (entry.isRelegation()) {
			position.setBackgroundResource(R.color.dfb_relegation);
			position.setTextColor(Util.getColor(mContext.getResources(),R.color.text_primary_white));
		} else if (entry.isPlayoff()) {
			position.setBackgroundResource(R.color.dfb_playoff);
			position.setTextColor(Util.getColor(mContext.getResources(),R.color.text_primary_white));
		}
	}
}
