/*
 * Shows favorites grouped under group-name header rows in one RecyclerView list. Each added
 * favorite goes just after the last child of the header with an equal group name; if there is
 * none, a new header and the item are added. The NaviItemType given at construction decides
 * whether rows show a star checkbox or an arrow, whether previous-season items get their own
 * style, and which empty text is used. The base adapter's click callback is routed through
 * onFavoriteItemClick to an OnFavoriteItemClickListener. The head view's two buttons call an
 * OnButtonBarClickListener. An optional table check drops favorites without a table before they
 * are added.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.interfaces.OnButtonBarClickListener;
import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.model.UserFavoriteGroupNew;
import de.galveno.egmmobil.lib.util.Util;

import java.util.List;

/**
 * FavoritesListAdapter fuer die nach Gruppen sortierten Favoritenlisten
 */
public class FavoritesListAdapter extends DFBLibRecyclerViewAdapter<UserFavoriteInterface> {
    private NaviItemType mNaviItemType;
    /**
     * True for division search results and the competition and team favorites screens. Rows then
     * show a star and hide the arrow.
     */
    private boolean showStar;
    /**
     * Screens on which previous-season items are styled differently and get their subtext computed
     * with that flag.
     */
    private boolean showPreviousSeason;
    private OnFavoriteItemClickListener mItemClickListener;
    private OnButtonBarClickListener mButtonBarClickListener;

    /**
     * When true, addItem skips favorites whose isTableAvailable is false. It only affects items
     * added after it is set.
     */
    private boolean checkTable = false;

    public FavoritesListAdapter(Context context, NaviItemType naviItemType) {
        super(context, 1);
        mNaviItemType = naviItemType;

        showStar = mNaviItemType == NaviItemType.DIVISION_SEARCH_RESULTS
                || mNaviItemType == NaviItemType.COMPETITION_FAVORITES
                || mNaviItemType == NaviItemType.TEAM_FAVORITES;

        showPreviousSeason = mNaviItemType == NaviItemType.TEAM_TABLE_DIVISIONLIST
                || mNaviItemType == NaviItemType.TEAM_FAVORITES
                || mNaviItemType == NaviItemType.COMPETITION_FAVORITES
                || mNaviItemType == NaviItemType.COMPETITION_MATCHES_DIVISIONLIST
                || mNaviItemType == NaviItemType.COMPETITION_TABLE_DIVISIONLIST;

        // The base callback delivers position and view type; they are handed to
        // onFavoriteItemClick in its own order, type before position.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView adapter, View view, int groupPosOrHeadersPos, int headerViewType) {
                onFavoriteItemClick(view, headerViewType, groupPosOrHeadersPos);
            }
        });

        // Default empty text. chooseEmptyText replaces it on the division-list and team-table
        // screens.
        setEmptyString(R.string.userFavoritesEmpty);
        useDiffFeature(true);
    }

    /**
     * hasFavorites separates "favorites exist but none match" from "no favorites of this kind at
     * all". Other screens keep their current text.
     */
    public void chooseEmptyText(boolean hasFavorites) {
        if (mNaviItemType == NaviItemType.COMPETITION_MATCHES_DIVISIONLIST || mNaviItemType == NaviItemType.COMPETITION_TABLE_DIVISIONLIST) {
            setEmptyString(hasFavorites ? R.string.userFavoritesEmptyResult : R.string.userFavoritesNoDivision);
        } else if (mNaviItemType == NaviItemType.TEAM_TABLE_DIVISIONLIST) {
            setEmptyString(hasFavorites ? R.string.userFavoritesEmptyResult : R.string.userFavoritesNoTeam);
        }
    }

    public void setCheckTable(boolean check) {
        checkTable = check;
    }

    public void setOnFavoriteItemClickListener(OnFavoriteItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * HeadViewHolder captures the listener when it is created, so it must be set before the head
     * view is built. A listener set later does not reach an existing head view.
     */
    public void setOnButtonBarClickListener(OnButtonBarClickListener listener) {
        mButtonBarClickListener = listener;
    }

    @Override
    public void addItem(UserFavoriteInterface favorite) {
        if (!checkTable || favorite.isTableAvailable()) { // table check ignores items without table
            int groupPos = getIndexToInsertItem(favorite);
            // -1 means no header with this group name exists yet. A header built from the group
            // name is added first, then the favorite.
            if (groupPos == -1) { // group does not exists
                // insert new group header
                super.addItem(TYPE_ROW_CONTENT_HEADER, new UserFavoriteGroupNew(favorite.getGroupName()));

                // insert item
                super.addItem(favorite);
            } else {
                // insert item into existing group
                super.addItem(groupPos, TYPE_ROW_CONTENT, favorite);
            }
        }
    }

    /**
     * Searches the header items for one whose group name equals the favorite's via Util.compare,
     * then adds that group's child count plus one to the header's index. Example: header at index
     * 3 with 2 children gives 3 + 2 + 1 = 6, the slot after the second child.
     */
    private int getIndexToInsertItem(UserFavoriteInterface favorite) {
        List<UserFavoriteInterface> items = getContentHeaderItems();

        // No headers at all means every group is new, so the caller must create one.
        if ((items == null) || items.isEmpty()) {
            return -1;
        }

        int l = items.size();

        // The first matching header wins. Because addItem reuses existing groups, a group name
        // normally has only one header.
        for (int i = 0; i < l; ++i) {
            UserFavoriteInterface item = items.get(i);
            if (Util.compare(item.getGroupName(), favorite.getGroupName())) {
                int headerPos = getIndexOf(item); // get index in items header array

                // calculate index where to insert item
                return headerPos + getItemCountForType(getAdapterPositionForItemIndex(headerPos) + 1, TYPE_ROW_CONTENT, false) + 1;
            }
        }

        // No header matched the group name, so addItem creates a new group.
        return -1;
    }

    /*****************************************************************************
     * BUTTON VIEWHOLDER (PosNeg)
     * Headerview
     *****************************************************************************/
    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        public Button positiveButton, negativeButton;

        /**
         * If the listener is null here, both buttons stay without click handlers for the life of
         * this holder.
         */
        public HeadViewHolder(View view, final OnButtonBarClickListener onButtonBarClickListener) {
            super(view);

            positiveButton = (Button) view.findViewById(R.id.positive_button);
            negativeButton = (Button) view.findViewById(R.id.negative_button);

            if (null != onButtonBarClickListener) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonBarClickListener.onPositiveClick(view);
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonBarClickListener.onNegativeClick(view);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
        return new HeadViewHolder(inflateLayout(R.layout.default_buttons, parent), mButtonBarClickListener);
    }

    /*****************************************************************************
     * GROUP VIEWHOLDER
     * Gruppenviews
     *****************************************************************************/
    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView text1;
        public CheckBox star;
        public View divider;

        /**
         * Copied from the adapter at creation, so every group row of this adapter shows or hides
         * the star alike.
         */
        private boolean mShowStar;

        public GroupViewHolder(View view, boolean showStar) {
            super(view);
            text1 = (TextView) view.findViewById(R.id.text1);
            star = (CheckBox) view.findViewById(R.id.star);
            divider = view.findViewById(R.id.divider);

            mShowStar = showStar;
        }

        public void bind(UserFavoriteInterface item) {
            text1.setText(item.getGroupName());
            // The divider is hidden at adapter positions 0 and 1 and shown from position 2 onward.
            divider.setVisibility(getAdapterPosition() > 1 ? View.VISIBLE : View.GONE);

            // favorite star
            star.setChecked(item.isFavorite());
            // INVISIBLE rather than GONE keeps the star's space, so header text lines up the same
            // on every screen.
            star.setVisibility(mShowStar ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /*****************************************************************************
     * CHILD VIEWHOLDER
     * Liste
     *****************************************************************************/
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView text1, text2;
        public CheckBox star;
        public View arrow;

        private boolean mShowStar;
        private boolean mShowPreviousSeason;

        public ChildViewHolder(View view, boolean showStar, boolean showPreviousSeason) {
            super(view);
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            star = (CheckBox) view.findViewById(R.id.star);
            arrow = view.findViewById(R.id.arrow);

            mShowStar = showStar;
            mShowPreviousSeason = showPreviousSeason;
        }

        /**
         * With a null item, the recycled row keeps its old texts and star state; only star and
         * arrow visibility are set.
         */
        public void bind(Context context, UserFavoriteInterface item) {
            if (item != null) {
                // list text
                String labelString = item.getLabel();

                text1.setText(labelString);

                // Previous-season styling needs both the screen's flag and the item's own
                // previous-season mark.
                boolean oldSeason = mShowPreviousSeason && item.isPreviousSeason();

                // style
                text1.setTextAppearance(context, oldSeason ? R.style.favoriteTextAppereance_OldSeason : R.style.favoriteTextAppereance);
                text2.setTextAppearance(context, oldSeason ? R.style.favoriteTextAppereance_Subtext_OldSeason : R.style.favoriteTextAppereance_Subtext);

                // secondary text
                text2.setText(item.getSubtext(context, mShowPreviousSeason));

                // favorite star
                star.setChecked(item.isFavorite());
            }
            // Star and arrow are exclusive. Star screens show the star and remove the arrow; other
            // screens show the arrow and keep the star invisible.
            star.setVisibility(mShowStar ? View.VISIBLE : View.INVISIBLE);

            arrow.setVisibility(mShowStar ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * groupPos + 1 is the row right after the header, so the count covers the content rows that
     * follow it.
     */
    public int getChildCount(int groupPos) {
        return getItemCountForType(groupPos + 1, TYPE_ROW_CONTENT, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int contentViewType) {
        // Any view type other than child or group yields null.
        switch (contentViewType) {
            case TYPE_ROW_CONTENT: // CHILD
                return new ChildViewHolder(inflateLayout(R.layout.user_favorites_item, parent), showStar, showPreviousSeason);
            case TYPE_ROW_CONTENT_HEADER: // GROUP
                return new GroupViewHolder(inflateLayout(R.layout.user_favorites_header, parent), showStar);
        }
        return null;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The holder's own view type, not the position, decides which bind runs and which holder
        // type is cast.
        switch (holder.getItemViewType()) {
            case TYPE_ROW_CONTENT: // CHILD
                ((ChildViewHolder) holder).bind(mContext, getItem(pos));
                break;
            case TYPE_ROW_CONTENT_HEADER: // GROUP
                ((GroupViewHolder) holder).bind(getItem(pos));
                break;
        }
    }

    public int getHeaderPosition(int position) {
        return super.getHeaderPosForChild(position);
    }

    /**
     * Both headers and children fetch their item by the same position. Clicks are dropped when no
     * listener is set or the view type is neither kind.
     */
    public void onFavoriteItemClick(View v, int headerViewType, int groupPosOrHeadersPos) {
        if (mItemClickListener != null) {
            switch (headerViewType) {
                case TYPE_ROW_CONTENT_HEADER: // GROUP
                    mItemClickListener.onFavoriteHeaderClick(v, groupPosOrHeadersPos, getItem(groupPosOrHeadersPos));
                    break;
                case TYPE_ROW_CONTENT: // CHILD
                    mItemClickListener.onFavoriteChildClick(v, groupPosOrHeadersPos, getItem(groupPosOrHeadersPos));
                    break;
            }
        }
    }

    /*****************************************************************************
     * INTERFACE
     *****************************************************************************/
    public interface OnFavoriteItemClickListener {
        public void onFavoriteHeaderClick(View view, int headerPosition, UserFavoriteInterface favoriteVo);

        public void onFavoriteChildClick(View view, int itemPosition, UserFavoriteInterface favoriteVo);
    }
}
