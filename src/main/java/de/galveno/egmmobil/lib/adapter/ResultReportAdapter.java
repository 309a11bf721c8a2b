/*
 * Builds a RecyclerView form where home and away counts for goals, cards, penalties and
 * special-rating values are shown and edited per row, with a header at position 0 and, when
 * editable, a two-button bar as footer. The constructor picks one of three row sets from the
 * special-rating flags; setMatchDetails or setMatchResults then supply stored home and away
 * results. Each row copies its values from those results on its first bind after initNewMatch.
 * Plus and minus buttons edit the string values inside each MatchResultItem and rebind the row.
 * The cancellation methods blank and dim every row or re-enable them, and may insert or remove the
 * regular-time and extra-time rows.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.OnButtonBarClickListener;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchResultData;
import de.galveno.egmmobil.lib.model.MatchResultItem;
import de.galveno.egmmobil.lib.ui.viewholder.ResultReportRowViewHolder;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchResultVo;

import java.util.Arrays;

/**
 * Adapter for the match result report form view
 */
public class ResultReportAdapter extends DFBLibRecyclerViewAdapter<MatchResultItem> {

    /**
     * Opacity used for dimmed rows, header and buttons while input is disabled.
     */
    private static final float DISABLED_ALPHA = 0.5f;
    /**
     * Upper bound for a count: plus does nothing at 99, and checkButton greys out plus once a row
     * reaches it.
     */
    private static final int MAX_GOALS = 99;

    /**
     * Home and away results read by getMatchResultByType; they stay null until setMatchDetails or
     * setMatchResults gets a non-null argument.
     */
    private MatchResultVo matchResultsHome;
    private MatchResultVo matchResultsAway;
    private PersistenceFacade mStorage;
    /**
     * True whenever either special-rating flag is set: rows then get no button listeners and no
     * footer, and the header shows a fixed text.
     */
    private boolean mIsReadonly = false;
    private boolean isLiveticker = false;

    /**
     * Non-null only while that row is in the list; showHideRegularOrExtraTimeFields uses this to
     * decide whether to insert or remove it.
     */
    private MatchResultItem goalsAfterRegularTimeItem = null;
    private MatchResultItem goalsAfterExtraTimeItem = null;

    private String mHeaderText = null;
    /**
     * Drives the enabled state of header and footer on bind; deactivateResultReport is the only
     * place that sets it to false.
     */
    private boolean mInputEnabled = true;

    private View.OnClickListener mHeaderClickListener;
    private OnButtonBarClickListener mButtonBarClickListener;

    private boolean mIsSpecialRating, mIsSpecialRatingWithResult;
    /**
     * Adapter position of the row whose context menu is open, or -1 for none; values below 1 never
     * count as open, because position 0 is the header.
     */
    private int contextMenuSelected = -1;
    /**
     * clickable and alpha are handed to every content row on bind, so a cancellation dims and
     * locks all rows together.
     */
    private boolean clickable = true;

    /**
     * Marks rows whose values still have to be loaded from the stored match results.
     */
    private boolean[] initValue = {false, false, false, false, false, false, false, false, false, false};
    private float alpha = 1.0f;

    /**
     * The header is always shown; the footer button bar is shown only when the form is editable.
     * For example, isSpecialRating = true makes mIsReadonly true, so there is no footer and the
     * eight special-rating rows are used.
     */
    public ResultReportAdapter(Context context, boolean isSpecialRating, boolean isSpecialRatingWithResult, boolean isLiveticker) {

        super(context, 1);
        this.mIsSpecialRating = isSpecialRating;
        this.mIsSpecialRatingWithResult = isSpecialRatingWithResult;
        this.mIsReadonly = isSpecialRating || isSpecialRatingWithResult;
        this.isLiveticker = isLiveticker;
        this.mStorage = PersistenceFacadeFactory.getInstance(context);

        this.useRefresh(false);
        this.useEmpty(false);
        this.useHeadView(true);
        this.useFootView(!this.mIsReadonly);

        setItems();

    }

    /**
     * Only one of the three lists is added: six rows for a special rating with result, eight for a
     * special rating, otherwise seven, starting with halftime goals. All are announced with one
     * range insert after the items are added.
     */
    private void setItems() {

        if (mIsSpecialRatingWithResult) {
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.GOALS, R.string.matchResultGoals, R.drawable.ic_goal));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_CARDS, R.string.matchResultYellowCard, R.drawable.ic_yellow_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_RED_CARDS, R.string.matchResultYellowRedCard, R.drawable.ic_yellow_red_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.RED_CARDS, R.string.matchResultRedCard, R.drawable.ic_red_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.TIME_PENALTIES, R.string.matchResultTimePenalty, R.drawable.ic_time_penalty));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.UNSPORTSMANLIKE_CONDUCTS, R.string.matchResultUnsportsmanlikeConduct, R.drawable.ic_foul));
        } else if (mIsSpecialRating) {
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.GOALS_PLUS, R.string.buttonIncreaseGoals, R.drawable.ic_goal));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.GOALS_MINUS, R.string.buttonDecreaseGoals, R.drawable.ic_own_goal));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.POINTS, R.string.titlePoints, R.drawable.ic_referee_black));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_CARDS, R.string.matchResultYellowCard, R.drawable.ic_yellow_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_RED_CARDS, R.string.matchResultYellowRedCard, R.drawable.ic_yellow_red_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.RED_CARDS, R.string.matchResultRedCard, R.drawable.ic_red_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.TIME_PENALTIES, R.string.matchResultTimePenalty, R.drawable.ic_time_penalty));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.UNSPORTSMANLIKE_CONDUCTS, R.string.matchResultUnsportsmanlikeConduct, R.drawable.ic_foul));
        } else {
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.HALFTIME_GOALS, R.string.matchResultHalftimeGoals, R.drawable.ic_goal));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.GOALS, R.string.matchResultGoals, R.drawable.ic_goal));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_CARDS, R.string.matchResultYellowCard, R.drawable.ic_yellow_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.YELLOW_RED_CARDS, R.string.matchResultYellowRedCard, R.drawable.ic_yellow_red_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.RED_CARDS, R.string.matchResultRedCard, R.drawable.ic_red_card));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.TIME_PENALTIES, R.string.matchResultTimePenalty, R.drawable.ic_time_penalty));
            addItem(new MatchResultItem(MatchResultItem.MatchResultType.UNSPORTSMANLIKE_CONDUCTS, R.string.matchResultUnsportsmanlikeConduct, R.drawable.ic_foul));
        }

        notifyItemRangeInserted(0, getItemCount());
    }

    /**
     * A null match is ignored and leaves the previous results in place. In read-only mode the
     * header also shows the special rating type name.
     */
    public void setMatchDetails(MatchDetailsVo match) {
        if (match != null) {
            if (mIsReadonly) {
                setHeaderText(match.getSpecialRatingTypeName());
            }
            this.matchResultsHome = match.getResultHome();
            this.matchResultsAway = match.getResultAway();
            this.notifyUpdateItems();
        }
    }

    /**
     * Same as setMatchDetails, but it takes the liveticker data type and never touches the header
     * text.
     */
    public void setMatchResults(MatchResultData match) {
        if (match != null) {
            this.matchResultsHome = match.getResultHome();
            this.matchResultsAway = match.getResultAway();
            this.notifyUpdateItems();
        }
    }

    public void setOnButtonBarClickListener(OnButtonBarClickListener listener) {
        this.mButtonBarClickListener = listener;
    }

    public void setOnHeaderClickListener(View.OnClickListener listener) {
        this.mHeaderClickListener = listener;
    }

    public void setIsLiveticker(boolean isLiveticker) {
        this.isLiveticker = isLiveticker;
    }

    /**
     * Initializes a new match and loads the previous entered details or results
     */
    public void initNewMatch() {
        // Marking every slot makes each content row reload its values from the new results on its
        // next bind, overwriting any edits still held in the items.
        Arrays.fill(initValue, true);
        if (!isLiveticker) {
            setMatchDetails(mStorage.loadMatchDetails());
        } else {
            setMatchResults(mStorage.loadMatchResultData());
        }
    }

    /**
     * Clears all results and disables input when the match is marked as cancelled
     */
    public void notifyCancellationSelected() {
        // Loops over adapter positions, so the header and the footer are skipped by their view
        // type, and only content rows are blanked to null.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == TYPE_ROW_CONTENT) {
                // Alle sichtbaren Items auf kein Ergebnis setzen
                MatchResultItem item = getItem(i);
                item.setHomeResult(null);
                item.setAwayResult(null);
            }
        }
        contextMenuSelected = -1;
        clickable = false;
        alpha = DISABLED_ALPHA;
        notifyUpdateItems();
    }

    /**
     * Re-enables input and shows or hides the regular and extra time fields
     */
    public void notifyCancellationNotSelected(boolean showGoalsAfterRegularTime, boolean showGoalsAfterExtraTime) {
        // Only clears the disabled look. Rows blanked by a cancellation stay empty, except newly
        // inserted regular or extra time rows, which read their values again.
        clickable = true;
        alpha = 1.0f;
        showHideRegularOrExtraTimeFields(showGoalsAfterRegularTime, showGoalsAfterExtraTime);
        notifyUpdateItems();
    }

    /**
     * The header click listener is captured here, so setOnHeaderClickListener has to be called
     * before the header view holder is created or the header stays without it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
        if (!mIsReadonly) {
            return new HeaderViewHolder(inflateLayout(R.layout.match_result_list_spinner, parent), false, mHeaderClickListener);
        } else {
            return new HeaderViewHolder(inflateLayout(R.layout.match_special_rating_result_item, parent), true, null);
        }
    }

    /**
     * Without header text the header keeps whatever the layout shows, but its enabled state is
     * still updated.
     */
    @Override
    public void onBindHeadViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
        if (mHeaderText != null) {
            headerHolder.bind(mHeaderText);
        }
        headerHolder.setEnabled(mInputEnabled);
    }

    /**
     * Like the header, the button bar listener is read only at creation, so
     * setOnButtonBarClickListener must come first.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFootViewHolder(ViewGroup parent) {
        return new ButtonBarViewHolder(inflateLayout(R.layout.buttonbar_two_buttons, parent), mButtonBarClickListener);
    }

    @Override
    public void onBindFootViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ButtonBarViewHolder buttonBarHolder = (ButtonBarViewHolder) viewHolder;
        buttonBarHolder.setEnabled(mInputEnabled);
    }

    /**
     * In read-only mode no listeners are attached, so the row buttons and the context menu do
     * nothing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        ResultReportRowViewHolder holder = new ResultReportRowViewHolder(inflateLayout(R.layout.match_result_list_item, parent));
        if (!mIsReadonly) {
            holder.setListener(
                contextMenuListener(holder),
                plusListener(holder, true), minusListener(holder, true),
                plusListener(holder, false), minusListener(holder, false)
            );
        }
        return holder;
    }

    /**
     * position is an adapter position, and initValue is indexed by position - 1 because the header
     * takes position 0; the row at position 1 uses slot 0.
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ResultReportRowViewHolder holder = (ResultReportRowViewHolder) viewHolder;
        MatchResultItem item = getItem(position);

        // Ergebnis aus MatchDetails auslesen
        if (initValue[position - 1]) {
            // The flag is cleared before loading, so later binds keep the user's edits instead of
            // reloading stored values.
            initValue[position - 1] = false;
            item.setHomeResult(getMatchResultByType(item.getType(), matchResultsHome));
            item.setAwayResult(getMatchResultByType(item.getType(), matchResultsAway));
        }

        // Schaltflächenstatus überprüfen und ggf. anpassen
        if (!mIsReadonly) {
            // Checked on every bind: the plus and minus listeners only change the item and rebind,
            // and this is where the buttons follow the new value.
            checkButton(holder.plusHomeButton, holder.minusHomeButton, item.getHomeResult());
            checkButton(holder.plusAwayButton, holder.minusAwayButton, item.getAwayResult());
        }

        // The row counts as having its context menu open only when it is the selected position;
        // read-only rows are never clickable.
        holder.bind(item, contextMenuSelected > 0 && contextMenuSelected == position, !mIsReadonly ? clickable : false, alpha);
    }


    /**
     * Tapping the open row closes its menu; tapping another row moves the menu there. Both the old
     * and the new row are rebound, so only one menu is visible at a time.
     */
    private View.OnClickListener contextMenuListener(final RecyclerView.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int formerContextMenuSelected = contextMenuSelected;
                int contextMenuIndex = holder.getAdapterPosition();
                if ((contextMenuSelected >= 0) && (contextMenuSelected == contextMenuIndex)) {
                    contextMenuSelected = -1;
                } else {
                    contextMenuSelected = contextMenuIndex;
                }
                if (formerContextMenuSelected > 0) {
                    notifyItemChanged(formerContextMenuSelected);
                }
                notifyItemChanged(contextMenuIndex);
            }
        };
    }

    /**
     * Builds the increment listener for the home side (true) or the away side (false) of the row
     * bound to holder.
     */
    private View.OnClickListener plusListener(final RecyclerView.ViewHolder holder, final boolean homeResult) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int contextMenuIndex = holder.getAdapterPosition();
                MatchResultItem item = getItem(contextMenuIndex);
                // Ergebnis erhöhen
                int result = 0;
                // A null, empty or non-numeric value makes valueOf throw and leaves result at 0,
                // so the first tap on an empty field sets "0". For example, "3" becomes "4", while
                // "99" gives 100 and the value stays unchanged.
                try {
                    result = Integer.valueOf(homeResult ? item.getHomeResult() : item.getAwayResult()) + 1;
                } catch (Exception e) {
                }
                if (result <= MAX_GOALS) {
                    if (homeResult) {
                        item.setHomeResult(String.valueOf(result));
                    } else {
                        item.setAwayResult(String.valueOf(result));
                    }
                }
                // UI Updaten
                notifyItemChanged(contextMenuIndex);
            }
        };
    }

    /**
     * Builds the decrement listener. It never yields negative numbers: going below zero clears the
     * field instead.
     */
    private View.OnClickListener minusListener(final RecyclerView.ViewHolder holder, final boolean homeResult) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int contextMenuIndex = holder.getAdapterPosition();
                MatchResultItem item = getItem(contextMenuIndex);
                int result = -1;
                try {
                    result = Integer.valueOf(homeResult ? item.getHomeResult() : item.getAwayResult()) - 1;
                } catch (Exception e) {
                }
                // Ergebnis verringern
                String value = (result >= 0) ? String.valueOf(result) : "";
                // Starting at -1 means an unparsable value also gives an empty string. For
                // example, "5" becomes "4", "0" becomes "" and "" stays "".
                if (homeResult) {
                    item.setHomeResult(value);
                } else {
                    item.setAwayResult(value);
                }
                // UI Updaten
                notifyItemChanged(contextMenuIndex);
            }
        };
    }

    /**
     * An empty or unparsable value counts as -1: plus stays enabled and minus is disabled. At 99,
     * plus is disabled and minus enabled.
     */
    private void checkButton(Button plusButton, Button minusButton, String matchResult) {
        int result = -1;
        try {
            result = Integer.valueOf(matchResult);
        } catch (Exception e) {
        }
        toggleButton(plusButton, result < MAX_GOALS);
        toggleButton(minusButton, result >= 0);
    }

    /**
     * Changes the button only when its state actually differs, so repeated binds do not reset the
     * text color for nothing.
     */
    private void toggleButton(Button button, boolean enable) {
        if (enable && !button.isEnabled()) {
            button.setEnabled(true);
            button.setTextColor(mContext.getResources().getColor(R.color.text_primary_white));
        } else if (!enable && button.isEnabled()) {
            button.setEnabled(false);
            button.setTextColor(mContext.getResources().getColor(R.color.dfb_gray));
        }
    }

    /**
     * Returns null when no results are loaded. In editable mode it also returns null when the
     * stored goals are null, so a result without goals fills every row as empty. For example,
     * GOALS with getGoals() = 2 gives "2".
     */
    private String getMatchResultByType(MatchResultItem.MatchResultType type, MatchResultVo matchResult) {
        if (matchResult != null && (mIsReadonly || matchResult.getGoals() != null)) {
            Integer result;
            switch (type) {
                case HALFTIME_GOALS:
                    result = matchResult.getGoalsAtHalfTime();
                    break;
                case AFTER_REGULAR_TIME:
                    result = matchResult.getGoalsAfterRegularTime();
                    break;
                case AFTER_EXTRA_TIME:
                    result = matchResult.getGoalsAfterExtraTime();
                    break;
                case GOALS:
                    result = matchResult.getGoals();
                    break;
                case GOALS_PLUS:
                    result = matchResult.getSpecialRatingGoalsPlus();
                    break;
                case GOALS_MINUS:
                    result = matchResult.getSpecialRatingGoalsMinus();
                    break;
                case POINTS:
                    result = matchResult.getSpecialRatingPoints();
                    break;
                case YELLOW_CARDS:
                    result = matchResult.getYellowCards();
                    break;
                case YELLOW_RED_CARDS:
                    result = matchResult.getYellowRedCards();
                    break;
                case RED_CARDS:
                    result = matchResult.getRedCards();
                    break;
                case TIME_PENALTIES:
                    result = matchResult.getTimePenalty();
                    break;
                case UNSPORTSMANLIKE_CONDUCTS:
                    result = matchResult.getUnsportsmanlikeConduct();
                    break;
                default:
                    result = null;
            }

            return result != null ? String.valueOf(result) : null;
        }

        return null;
    }

    /**
     * Disables header and footer, then blanks and dims all rows through the same path as a
     * cancellation.
     */
    public void deactivateResultReport() {
        this.mInputEnabled = false;
        notifyCancellationSelected();
    }

    /**
     * Position 0 is the header, so only the header is rebound.
     */
    public void setHeaderText(String headerText) {
        this.mHeaderText = headerText;
        notifyItemChanged(0);
    }

    /**
     * Only the first matching branch runs per call. The combined branches handle both rows
     * together at positions 1 and 2; the single branches add or remove one row at its fixed
     * position.
     */
    private void showHideRegularOrExtraTimeFields(boolean showGoalsAfterRegularTime, boolean showGoalsAfterExtraTime) {
        // New rows read their values here right away instead of through initValue, whose slots may
        // already be cleared for those positions.
        if (showGoalsAfterRegularTime && goalsAfterRegularTimeItem == null && showGoalsAfterExtraTime && goalsAfterExtraTimeItem == null) {
            // Felder einfügen
            goalsAfterRegularTimeItem = new MatchResultItem(MatchResultItem.MatchResultType.AFTER_REGULAR_TIME, R.string.matchResultGoalsAfterRegularTime, R.drawable.ic_goal);
            goalsAfterExtraTimeItem = new MatchResultItem(MatchResultItem.MatchResultType.AFTER_EXTRA_TIME, R.string.matchResultAfterExtraTime, R.drawable.ic_goal);
            addItems(Arrays.asList(1, 2), Arrays.asList(TYPE_ROW_CONTENT, TYPE_ROW_CONTENT), Arrays.asList(goalsAfterRegularTimeItem, goalsAfterExtraTimeItem));

            goalsAfterRegularTimeItem.setHomeResult(getMatchResultByType(goalsAfterRegularTimeItem.getType(), matchResultsHome));
            goalsAfterRegularTimeItem.setAwayResult(getMatchResultByType(goalsAfterRegularTimeItem.getType(), matchResultsAway));

            goalsAfterExtraTimeItem.setHomeResult(getMatchResultByType(goalsAfterExtraTimeItem.getType(), matchResultsHome));
            goalsAfterExtraTimeItem.setAwayResult(getMatchResultByType(goalsAfterExtraTimeItem.getType(), matchResultsAway));
        } else if (!showGoalsAfterRegularTime && goalsAfterRegularTimeItem != null && !showGoalsAfterExtraTime && goalsAfterExtraTimeItem != null) {
            // Felder entfernen
            removeItems(Arrays.asList(goalsAfterRegularTimeItem, goalsAfterExtraTimeItem));
            // The fields are reset so a later show request creates fresh items.
            goalsAfterRegularTimeItem = null;
            goalsAfterExtraTimeItem = null;
        } else if (showGoalsAfterRegularTime && goalsAfterRegularTimeItem == null) {
            // Feld 'Regular Time' einfügen
            goalsAfterRegularTimeItem = new MatchResultItem(MatchResultItem.MatchResultType.AFTER_REGULAR_TIME, R.string.matchResultGoalsAfterRegularTime, R.drawable.ic_goal);
            addItem(1, TYPE_ROW_CONTENT, goalsAfterRegularTimeItem);

            goalsAfterRegularTimeItem.setHomeResult(getMatchResultByType(goalsAfterRegularTimeItem.getType(), matchResultsHome));
            goalsAfterRegularTimeItem.setAwayResult(getMatchResultByType(goalsAfterRegularTimeItem.getType(), matchResultsAway));
        } else if (!showGoalsAfterRegularTime && goalsAfterRegularTimeItem != null) {
            // Feld 'Regular Time' entfernen
            removeItem(1);
            // removeItem(1) assumes the regular-time row sits at position 1, where it was
            // inserted.
            goalsAfterRegularTimeItem = null;
        } else if (showGoalsAfterExtraTime && goalsAfterExtraTimeItem == null) {
            // Feld 'Extra Time' einfügen
            goalsAfterExtraTimeItem = new MatchResultItem(MatchResultItem.MatchResultType.AFTER_EXTRA_TIME, R.string.matchResultAfterExtraTime, R.drawable.ic_goal);
            addItem(2, TYPE_ROW_CONTENT, goalsAfterExtraTimeItem);

            goalsAfterExtraTimeItem.setHomeResult(getMatchResultByType(goalsAfterExtraTimeItem.getType(), matchResultsHome));
            goalsAfterExtraTimeItem.setAwayResult(getMatchResultByType(goalsAfterExtraTimeItem.getType(), matchResultsAway));
        } else if (!showGoalsAfterExtraTime && goalsAfterExtraTimeItem != null) {
            // Feld 'Extra Time' entfernen
            removeItem(2);
            // removeItem(2) assumes the extra-time row sits at position 2, where it was inserted.
            goalsAfterExtraTimeItem = null;
        }
    }

    /**
     * View holder for the spinner of the match result page.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same field holds the clickable spinner text in editable mode and the fixed header
         * text in read-only mode, looked up by a different id in each layout.
         */
        TextView mSpinner;

        public HeaderViewHolder(View itemView, boolean specialRating, View.OnClickListener mHeaderClickListener) {
            super(itemView);
            if (!specialRating) {
                mSpinner = (TextView) itemView.findViewById(R.id.match_specialresult_spinner);
                itemView.setOnClickListener(mHeaderClickListener);
            } else {
                mSpinner = (TextView) itemView.findViewById(R.id.special_result_header);
            }
        }

        public void bind(String headerText) {
            mSpinner.setText(headerText);
        }

        public void setEnabled(boolean enabled) {
            mSpinner.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
            itemView.setClickable(enabled);
        }

    }

    /**
     * View holder for the button bar.
     */
    public static class ButtonBarViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after the super constructor has stored itemView, so the lookups
         * find the inflated buttons. The positive action is button2 and the negative one is
         * button1.
         */
        Button positiveButton = (Button) itemView.findViewById(R.id.button2);
        Button negativeButton = (Button) itemView.findViewById(R.id.button1);

        /**
         * With a null listener neither button gets a click handler, so taps do nothing.
         */
        public ButtonBarViewHolder(View itemView, final OnButtonBarClickListener listener) {
            super(itemView);
            if (listener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNegativeClick(v);
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPositiveClick(v);
                    }
                });
            }
        }

        /**
         * Disabling keeps the buttons visible but dimmed and no longer clickable.
         */
        public void setEnabled(boolean enabled) {
            negativeButton.setClickable(enabled);
            negativeButton.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
            positiveButton.setClickable(enabled);
            positiveButton.setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
        }

    }

}
