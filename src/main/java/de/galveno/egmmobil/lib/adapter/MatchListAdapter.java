/*
 * Lists matches grouped under date header rows, with sticky headers, diff-based updates, and a
 * per-row context menu of which at most one is open at a time. Callers feed matches through
 * addItem, which inserts a header whenever the kickoff date differs from the last item's date, so
 * input must already be ordered by date for each date to get a single header. Each row holder
 * receives the list type, the user's permission info and the image loader. The row's toggle click
 * updates contextOpenPos and rebinds the affected rows, and each bind reads that position to open
 * or close the row's menu. compareItemsContent tells the diff which rows changed, looking into
 * results and, for referee lists, into official confirmation.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.interfaces.MatchListItemInterface;
import de.galveno.egmmobil.lib.model.MatchListItem;
import de.galveno.egmmobil.lib.model.MatchListItemHeader;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.ui.viewholder.MatchListChildViewHolder;
import de.galveno.egmmobil.lib.ui.viewholder.MatchListGroupViewHolder;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.UserVo;

public class MatchListAdapter extends DFBLibRecyclerViewAdapter<MatchListItemInterface> {

    /**
     * Marks contextOpenMatchId as having no match, and is restored when the open menu is closed by
     * its toggle.
     */
    public static final String NO_MATCHID = "-1";
    private OnContextClickListener mContextButtonClickListener;
    /**
     * Holds the adapter position of the row whose menu is open, or -1 for none. Header rows occupy
     * positions too, so this is not an index into matches alone.
     */
    public int contextOpenPos = -1;
    public String contextOpenMatchId = NO_MATCHID;
    /**
     * Set from the navigation type in the constructor. It is passed to each row holder and enables
     * the referee-only check in compareItemsContent.
     */
    private ListType mListType = ListType.TEAM;
    /**
     * Field initializers run after the base constructor returns, so these two read mContext as the
     * base set it. The user is loaded once per adapter and reused for every row holder.
     */
    private DFBImageLoader mImageLoader = DFBImageLoader.getInstance(mContext);
    private UserVo mUser = PersistenceFacadeFactory.getInstance(mContext).loadUser();

    public MatchListAdapter(Context context, NaviItemType type) {
        super(context, 1);
        mListType = MatchListAdapter.ListType.getFromNaviType(type);
        useRefresh(false);
        useDiffFeature(true);
        useStickyHeaders(true);
        setEmptyString(R.string.matchlistNoMatches);
    }

    /**
     * For example, matches dated A, A, B yield header A, match, match, header B, match. Dates A,
     * B, A produce a second header A, because only the last item is compared.
     */
    public void addItem(MatchListItem item) {

        // headers per Date added here
        MatchListItemInterface lastItem = getLastItem();
        String lastItemDate = "", newItemDate = "";
        if (lastItem != null) {
            lastItemDate = lastItem.getMatch().getKickoffDate();
        }
        newItemDate = item.getMatch().getKickoffDate();
        // An empty or null previous date always starts a header, so the first match in an empty
        // list gets one. A null new date after a non-empty one also starts a header, because
        // equals returns false.
        if (lastItemDate == null || lastItemDate.isEmpty() || !lastItemDate.equals(newItemDate)) {
            super.addItem(TYPE_ROW_CONTENT_HEADER, new MatchListItemHeader(newItemDate));
        }

        // also the promised item
        super.addItem(item);
    }

    public void setOnContextButtonClickListener(OnContextClickListener contextButtonClickListener) {
        mContextButtonClickListener = contextButtonClickListener;
    }

    // region STICKY HEADER / HEAD

    @Override
    public RecyclerView.ViewHolder onCreateStyckyHeadViewHolder(ViewGroup parent) {
        return new MatchListGroupViewHolder(inflateLayout(R.layout.match_list_header, parent));
    }

    @Override
    public void onBindStickyViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ((MatchListGroupViewHolder) holder).bind((MatchListItemHeader) getItem(pos));
    }

    // endregion
    // region CONTENT

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case TYPE_ROW_CONTENT: {
                final MatchListChildViewHolder cvh = new MatchListChildViewHolder(
                        mContext,
                        inflateLayout(R.layout.match_list_item, parent),
                        mListType,
                        mUser.getPermissioninfo(),
                        mImageLoader
                );
                // The holder keeps the listener set at creation, so a listener registered later
                // reaches only holders created afterwards.
                cvh.setContextButtonClickListener(mContextButtonClickListener);
                // Clicking a closed row opens it and closes any previously open row, rebinding
                // both. Clicking the open row closes it and resets the match id. For example, with
                // row 3 open, a click on row 7 sets contextOpenPos to 7 and rebinds rows 3 and 7.
                cvh.contextMenuToggler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = cvh.getAdapterPosition();
                        // discard unknown view position
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }

                        if (pos != contextOpenPos) {
                            int oldOpenPos = contextOpenPos;
                            contextOpenPos = pos;
                            if (oldOpenPos != -1) {
                                notifyItemChanged(oldOpenPos);
                            }
                            notifyItemChanged(contextOpenPos);
                        } else {
                            contextOpenPos = -1;
                            contextOpenMatchId = NO_MATCHID;
                            notifyItemChanged(pos);
                        }
                    }
                });
                return cvh;
            }
            case TYPE_ROW_CONTENT_HEADER:
                return new MatchListGroupViewHolder(inflateLayout(R.layout.match_list_header, parent));
        }
        // Any view type other than the two above yields no holder.
        return null;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int pos) {

        switch (holder.getItemViewType()) {
            case TYPE_ROW_CONTENT: {
                MatchListChildViewHolder cvh = (MatchListChildViewHolder) holder;
                // This is set on every bind because holders are recycled: a holder that last
                // showed the open row must be closed again when bound to another position.
                cvh.setContextOpen(pos == contextOpenPos);
                cvh.bind((MatchListItem) getItem(pos));
                break;
            }
            case TYPE_ROW_CONTENT_HEADER:
                ((MatchListGroupViewHolder) holder).bind((MatchListItemHeader) getItem(pos));
                break;
        }
    }

    // endregion

    @Override
    public boolean compareItemsContent(final int viewType, MatchListItemInterface oldItem, MatchListItemInterface newItem) {
        // skip the itemtype but consider all content of the header (that is only the date)
        if (viewType == TYPE_ROW_CONTENT_HEADER) {
            return Util.compare(oldItem.getDate(), newItem.getDate());
        }
        // special logics AFTER this point for row
        MatchVo compareOld = oldItem.getMatch();
        MatchVo compareNew = newItem.getMatch();
        if (compareOld == null || compareNew == null) {
            return false;
        }

        // simple first version check
        boolean diff = Util.compare(compareOld.getId(), compareNew.getId())
                && Util.compare(oldItem.getDivision().getId(), newItem.getDivision().getId())
                && Util.compare(compareOld.getKickoffDate(), compareNew.getKickoffDate())
                && Util.compare(compareOld.getKickoffTime(), compareNew.getKickoffTime())
                && (compareOld.getVersion() == compareNew.getVersion());

        // deepest check on result
        if (compareOld.getResultHome() != null && compareNew.getResultHome() != null) {
            // Goals and half-time goals are compared only when both sides have a home result, and
            // the same holds for the away check below. If only one side has a result, the earlier
            // fields alone decide. Because diff is ANDed, a false from any earlier step stays
            // false.
            diff = diff
                    && Util.compare(compareOld.getResultHome().getGoals(), compareNew.getResultHome().getGoals())
                    && Util.compare(compareOld.getResultHome().getGoalsAtHalfTime(), compareNew.getResultHome().getGoalsAtHalfTime());
        }
        if (compareOld.getResultAway() != null && compareNew.getResultAway() != null) {
            diff = diff
                    && Util.compare(compareOld.getResultAway().getGoals(), compareNew.getResultAway().getGoals())
                    && Util.compare(compareOld.getResultAway().getGoalsAtHalfTime(), compareNew.getResultAway().getGoalsAtHalfTime());
        }
        // Confirmation state and official id are compared only for referee lists, and only when
        // both matches carry a current official.
        if (mListType == ListType.REFEREE && compareOld.getCurrentMatchOfficial() != null && compareNew.getCurrentMatchOfficial() != null) {
            // deep check on confirmation
            diff = diff
                    && compareOld.getCurrentMatchOfficial().isConfirmed() == compareNew.getCurrentMatchOfficial().isConfirmed()
                    && Util.compare(compareOld.getCurrentMatchOfficial().getMatchOfficialId(), compareNew.getCurrentMatchOfficial().getMatchOfficialId());
        }
        return diff;
    }

    /**
     * Does nothing when no menu is open. Otherwise it clears the position and rebinds that one row
     * so it redraws closed. contextOpenMatchId is left as it is.
     */
    public void closeAllContextViews() {
        if (contextOpenPos != -1) {
            int oldOpenPos = contextOpenPos;
            contextOpenPos = -1;
            notifyItemChanged(oldOpenPos);
        }
    }

    public interface OnContextClickListener {
        void onContextClick(int pos, boolean toggleState);
        void onContextButtonClick(View view, Bundle args);
    }

    public enum ListType {
        TEAM, COMPETITION, REFEREE;

        /**
         * COMPETITION_MATCHES maps to COMPETITION and MATCHOFFICIALS_MATCHES maps to REFEREE.
         * Every other navigation type falls back to TEAM.
         */
        public static ListType getFromNaviType(NaviItemType naviItemType) {
            switch (naviItemType) {
                case COMPETITION_MATCHES:
                    return COMPETITION;
                case MATCHOFFICIALS_MATCHES:
                    return REFEREE;
            }
            return TEAM;
        }
    }
}
