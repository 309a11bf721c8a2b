/*
 * Builds the fixed list of result rows shown for a special rating, one row per counter type. The
 * constructor flag picks the list: six rows with plain goals when the rating has a result,
 * otherwise eight rows with goals plus, goals minus and points ahead of the cards and penalties.
 * Home and away results are taken from the match at construction, and initNewMatch reloads them
 * from storage, sets every entry of initValue true and calls notifyUpdate. getMatchResultByType
 * turns one counter of one side into text, and the nested holders bind a result row and a
 * clickable header.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchResultItem;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchResultVo;

import java.util.Arrays;

/**
 * {@link RecyclerView.Adapter} that holds the result report items of a special rating.
 */
public class SpecialRatingResultAdapter extends DFBLibRecyclerViewAdapter<MatchResultItem> {
	/**
	 * Stays null when the constructor gets no match and no later load supplies one.
	 */
	private MatchResultVo matchResultsHome;
	private MatchResultVo matchResultsAway;
	private boolean[] initValue = {false, false, false, false, false, false, false, false};

	public SpecialRatingResultAdapter(Context context, MatchDetailsVo match, boolean isSpecialRatingWithResult) {
		super(context, 0);

		// With a null match both results stay null, so getMatchResultByType yields null for every
		// type.
		if (match != null) {
			matchResultsHome = match.getResultHome();
			matchResultsAway = match.getResultAway();
		}

		// The order of addItem calls fixes the row positions, for example GOALS at position 0 here
		// but GOALS_PLUS at position 0 in the other branch.
		if (isSpecialRatingWithResult) {
			// add item for result input.
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.GOALS, R.string.matchResultGoals, R.drawable.ic_goal));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_CARDS, R.string.matchResultYellowCard, R.drawable.ic_yellow_card));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_RED_CARDS, R.string.matchResultYellowRedCard, R.drawable.ic_yellow_red_card));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.RED_CARDS, R.string.matchResultRedCard, R.drawable.ic_red_card));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.TIME_PENALTIES, R.string.matchResultTimePenalty, R.drawable.ic_time_penalty));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.UNSPORTSMANLIKE_CONDUCTS, R.string.matchResultUnsportsmanlikeConduct, R.drawable.ic_foul));

		} else {
			// add item for result input.
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.GOALS_PLUS, R.string.buttonIncreaseGoals, R.drawable.ic_goal));
			// Goals minus reuses the own-goal icon, which sets it apart from the goals plus row
			// above.
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.GOALS_MINUS, R.string.buttonDecreaseGoals, R.drawable.ic_own_goal));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.POINTS, R.string.titlePoints, R.drawable.ic_referee_black));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_CARDS, R.string.matchResultYellowCard, R.drawable.ic_yellow_card));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_RED_CARDS, R.string.matchResultYellowRedCard, R.drawable.ic_yellow_red_card));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.RED_CARDS, R.string.matchResultRedCard, R.drawable.ic_red_card));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.TIME_PENALTIES, R.string.matchResultTimePenalty, R.drawable.ic_time_penalty));
			addItem(new MatchResultItem(MatchResultItem.MatchResultType.UNSPORTSMANLIKE_CONDUCTS, R.string.matchResultUnsportsmanlikeConduct, R.drawable.ic_foul));
		}
	}

	/**
	 * No content view holder is created by this adapter.
	 *
	 * @param parent   the parent viewGroup
	 * @param viewType the viewType
	 * @return always null
	 */
	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	/**
	 * Reloads the match results from storage and refreshes all items.
	 */
	public void initNewMatch(PersistenceFacade storage) {
		// update vo objects.
		MatchDetailsVo currentMatch = storage.loadMatchDetails();
		// A null load keeps the previous results instead of clearing them.
		if (currentMatch != null) {
			matchResultsHome = currentMatch.getResultHome();
			matchResultsAway = currentMatch.getResultAway();
		}

		// The flags are set before notifyUpdate so the refresh already sees them.
		Arrays.fill(initValue, true);
		notifyUpdate();
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	/**
	 * Picks the counter matching the row type and returns its decimal text, for example two yellow
	 * cards give "2". It returns null when the result object is null, when the counter is null or
	 * when the type has no case in the switch.
	 */
	private String getMatchResultByType(MatchResultItem.MatchResultType type, MatchResultVo matchResult) {
		String result = null;
		if (matchResult != null) {
			Integer resultValue = null;
			switch (type) {
				case GOALS:
					resultValue = matchResult.getGoals();
					break;
				case GOALS_PLUS:
					resultValue = matchResult.getSpecialRatingGoalsPlus();
					break;
				case GOALS_MINUS:
					resultValue = matchResult.getSpecialRatingGoalsMinus();
					break;
				case POINTS:
					resultValue = matchResult.getSpecialRatingPoints();
					break;
				case YELLOW_CARDS:
					resultValue = matchResult.getYellowCards();
					break;
				case YELLOW_RED_CARDS:
					resultValue = matchResult.getYellowRedCards();
					break;
				case RED_CARDS:
					resultValue = matchResult.getRedCards();
					break;
				case TIME_PENALTIES:
					resultValue = matchResult.getTimePenalty();
					break;
				case UNSPORTSMANLIKE_CONDUCTS:
					resultValue = matchResult.getUnsportsmanlikeConduct();
					break;
			}
			// The guard matters because String.valueOf on a null Integer would give the text
			// "null" rather than null.
			if (resultValue != null) {
				result = String.valueOf(resultValue);
			}
		}
		return result;
	}

	/**
	 * Inner class that initializes each item of the result report object and assign the result report item layout to an item view
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		LinearLayout result_report_item;
		ImageView typeIcon;
		TextView typeText;
		TextView resultHomeField;
		TextView resultAwayField;

		public ItemViewHolder(View itemView, View.OnClickListener Listener) {
			super(itemView);

			result_report_item = (LinearLayout) itemView.findViewById(R.id.result_report_item);
			typeIcon = (ImageView) itemView.findViewById(R.id.result_report_type_icon);
			typeText = (TextView) itemView.findViewById(R.id.result_report_type_text);
			resultHomeField = (TextView) itemView.findViewById(R.id.result_report_home_result);
			resultAwayField = (TextView) itemView.findViewById(R.id.result_report_away_result);
		}

		/**
		 * Binding the data to the result report item
		 *
		 * @param item the result report object
		 */
		public void bind(MatchResultItem item) {
			// Label and icon are resource ids from the item, while both results are set as the
			// item's own text.
			typeText.setText(item.getTypeTextRessource());
			typeIcon.setImageResource(item.getTypeIconRessource());
			resultHomeField.setText(item.getHomeResult());
			resultAwayField.setText(item.getAwayResult());
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView mSpinner;

		public HeaderViewHolder(View itemView, View.OnClickListener mItemListener) {
			super(itemView);
			mSpinner = (TextView) itemView.findViewById(R.id.match_specialresult_spinner);
			// The whole header row takes the click, not only the text view inside it.
			itemView.setOnClickListener(mItemListener);
		}

		public void bind(String text) {
			mSpinner.setText(text);
		}

		public void setEnabled(boolean isEnabled) {
			// Only clickability changes; the listener stays attached, so enabling again needs no
			// new listener.
			itemView.setClickable(isEnabled);
		}
	}
}
