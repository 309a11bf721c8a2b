/*
 * Base RecyclerView adapter that wraps each caller item of type T in a container tagged with a
 * view type. It lays the rows out as an optional head row, then the items, then one refreshing or
 * empty placeholder row while the item list is empty, then an optional foot row. Subclasses create
 * and bind the content holders, while this class maps list indices to adapter positions by adding
 * one when a head is shown and issues the matching notify calls. Changes either apply to the
 * displayed list at once or, with the diff feature on, collect in a staging list that notifyUpdate
 * diffs with DiffUtil and swaps in. Dividers, sticky headers and a scroll listener are installed
 * on attach, and the scroll position saved on each idle scroll is reapplied after a diff update.
 */
package de.galveno.egmmobil.lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.ui.helper.HeaderItemDecoration;
import de.galveno.egmmobil.lib.ui.views.DFBRecyclerDividerHelper;
import de.galveno.egmmobil.lib.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DFBLibRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Bundle keys under which saveState stores the first visible adapter position and the top
     * offset of its view.
     */
    private static final String ARGS_SCROLL_POS = "SaveStateScrollPos";
    private static final String ARGS_SCROLL_OFFSET = "SaveStateScrollOffset";

    // Konstanten mit den ContentViewTypes
    public static final int TYPE_ROW_EMPTY = -1;
    /**
     * Placeholder types are negative so they cannot clash with content types 0 and 1 or the head
     * and foot types 2 and 3; onCreateViewHolder routes by these values, so subclass content types
     * must avoid all of them.
     */
    public static final int TYPE_ROW_REFRESHING = -2;
    public static final int TYPE_ROW_CONTENT = 0;
    public static final int TYPE_ROW_CONTENT_HEADER = 1;
    public static final int TYPE_ROW_HEAD = 2;
    public static final int TYPE_ROW_FOOT = 3;

    /**
     * Sentinel filter value for getItems meaning no filtering, so a content type of 99 cannot be
     * selected on its own.
     */
    private static final int TYPE_ROW_FILTER_ALL = 99;

    /**
     * Divider modes are read once in onAttachedToRecyclerView; DIVIDER_CUSTOM adds no divider
     * decoration there.
     */
    protected static final int DIVIDER_CUSTOM = 0;
    protected static final int DIVIDER_LIST_DEFAULT = 1;
    protected static final int DIVIDER_GRID_DEFAULT = 2;
    protected static final int DIVIDER_LIST_WITHOUT_HEAD = 3;

    private int mDividerMode = 1;

    private String mEmptyString;
    /**
     * Each adds one row: the head at adapter position 0, which shifts every item by one, and the
     * foot after the last row, which shifts nothing.
     */
    private boolean mHasHead, mHasFoot;

    /**
     * Set on attach; saveState and restoreState use its layout manager as a LinearLayoutManager,
     * so they need an attached list whose layout manager is a LinearLayoutManager or a subclass
     * such as GridLayoutManager.
     */
    private RecyclerView mRecyclerParent;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Bundle used when saveState or restoreState get null; after a call with a caller bundle, that
     * bundle takes its place and later internal saves write into it.
     */
    private Bundle mRecyclerLastState;

    /**
     * mItems is what the RecyclerView currently shows; mItemsNew is the staging list filled while
     * mIsFillingNew is true and moved into mItems by notifyUpdate.
     */
    private List<DFBLibRecyclerContainer> mItems = new ArrayList<>();
    private List<DFBLibRecyclerContainer> mItemsNew = new ArrayList<>();

    private boolean mUseRefresh = true;
    /**
     * Starts true, so a new adapter shows the refresh row until the first mutation clears it, or
     * until getItemCount or getItemViewType finds items.
     */
    private boolean mIsRefreshing = true;
    private int mRefreshLayoutResId = R.layout.progress_content_indeterminate;

    private boolean mUseEmpty = true;
    /**
     * True while the empty row is shown; checkEmpty keeps it in step with the notify calls that
     * add or remove that row.
     */
    private boolean mIsEmpty = false;
    private int mEmptyLayoutId = R.layout.list_empty_layout;
    private int mEmptyStringResId = 0;

    private boolean mUseDiffFeature = false;
    /**
     * Staging flag; while true, mutations and the item getters use mItemsNew, whereas getItemCount
     * and getItemViewType keep describing mItems until notifyUpdate.
     */
    private boolean mIsFillingNew = false;

    /**
     * The one holder shared by all sticky headers; it is replaced each time a content-header
     * holder is created.
     */
    private RecyclerView.ViewHolder mStickyHeader = null;
    private boolean mUseStickyHeaders = false;

    protected Context mContext;

    public DFBLibRecyclerViewAdapter(Context context, int dividerMode)
    {
        mContext = context;
        mDividerMode = dividerMode;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        checkItems();
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerParent = recyclerView;
        // The divider decoration is chosen by the mode given to the constructor; DIVIDER_CUSTOM
        // matches no branch and adds none.
        if (mDividerMode == DIVIDER_LIST_DEFAULT)
            DFBRecyclerDividerHelper.withListLastHidden(mContext).build(mRecyclerParent);
        else if (mDividerMode == DIVIDER_GRID_DEFAULT)
            DFBRecyclerDividerHelper.withGridDefaults(mContext).build(mRecyclerParent);
        else if (mDividerMode == DIVIDER_LIST_WITHOUT_HEAD)
            DFBRecyclerDividerHelper.withListDefaults(mContext).hideFirstLastDivider().build(mRecyclerParent);

        // The flag is checked only here, so useStickyHeaders(true) called after attaching installs
        // no decoration.
        if (mUseStickyHeaders)
            mRecyclerParent.addItemDecoration(new HeaderItemDecoration(mRecyclerParent, new StickyHeaderImpl()));

        // Each idle scroll stores the position through saveState, which notifyUpdate later
        // reapplies via restoreState.
        mRecyclerParent.addOnScrollListener(mRecyclerParentOnScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView)
    {
        // The listener added on attach is removed here; both lists are emptied without notify
        // calls, so a re-attached adapter starts with no items while the refresh and empty flags
        // keep their values.
        recyclerView.removeOnScrollListener(mRecyclerParentOnScrollListener);
        mItems.clear();
        mItemsNew.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Also clears the empty flag without notifying; checkEmpty inserts the empty row again when it
     * next runs on an empty list.
     */
    public void useEmpty(boolean useEmpty)
    {
        mUseEmpty = useEmpty;
        mIsEmpty = false;
    }

    public void useRefresh(boolean useRefresh)
    {
        mUseRefresh = useRefresh;
    }

    public void useHeadView(boolean useHead)
    {
        mHasHead = useHead;
    }

    public void useFootView(boolean useFoot)
    {
        mHasFoot = useFoot;
    }

    public void useStickyHeaders(boolean useSticky)
    {
        mUseStickyHeaders = useSticky;
    }

    /**
     * With diff on, adds and setItems go to the staging list and appear only after notifyUpdate.
     */
    public void useDiffFeature(boolean useDiff)
    {
        mUseDiffFeature = useDiff;
    }

    protected RecyclerView getRecyclerView()
    {
        return mRecyclerParent;
    }

    /**
     * Saving on SCROLL_STATE_IDLE records the position only once the list has come to rest.
     */
    private RecyclerView.OnScrollListener mRecyclerParentOnScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
        {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                saveState();
            }
        }
    };

    public void saveState()
    {
        saveState(null);
    }

    /**
     * Records the first visible adapter position and the top of its view in pixels. With null the
     * internal bundle is filled; a caller bundle is filled and then kept as the internal bundle.
     * If no view is laid out at that position, the offset is stored as 0.
     */
    public void saveState(Bundle state)
    {
        boolean internal = false;
        if (state == null)
        {
            if (mRecyclerLastState == null)
                mRecyclerLastState = new Bundle();
            state = mRecyclerLastState;
            internal = true;
        }
        LinearLayoutManager llManager = (LinearLayoutManager) mRecyclerParent.getLayoutManager();
        // This is RecyclerView.NO_POSITION, -1, when nothing is shown; restoreState then skips
        // scrolling because the position is not above 0 and the offset is 0.
        int position = llManager.findFirstVisibleItemPosition();
        View v = llManager.findViewByPosition(position);
        float offset = v != null ? v.getTop() : 0;
        state.putInt(ARGS_SCROLL_POS, position);
        state.putFloat(ARGS_SCROLL_OFFSET, offset);
        if (internal == false)
            mRecyclerLastState = state;
    }

    public void restoreState()
    {
        restoreState(null);
    }

    /**
     * Reapplies the saved position and offset; a bundle without these keys yields 0 and 0.0, which
     * skips scrolling. Example: position 12 and top -40 scroll item 12 so its top sits 40 pixels
     * above the list's top edge.
     */
    public void restoreState(Bundle state)
    {
        boolean internal = false;
        if (state == null)
        {
            if (mRecyclerLastState == null)
                mRecyclerLastState = new Bundle();
            state = mRecyclerLastState;
            internal = true;
        }
        int scrollpos = state.getInt(ARGS_SCROLL_POS);
        float scrolloffset = state.getFloat(ARGS_SCROLL_OFFSET);

        // Position 0 with offset 0 is the unscrolled top, so no scroll is requested then.
        if (scrollpos > 0 || scrolloffset != 0)
        {
            LinearLayoutManager llManager = (LinearLayoutManager) mRecyclerParent.getLayoutManager();
            llManager.scrollToPositionWithOffset(scrollpos, (int) scrolloffset);
        }

        if (internal == false)
            mRecyclerLastState = state;
    }

    public interface OnItemClickListener
    {
        void onItemClick(RecyclerView parent, View view, int position, int viewType);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener)
    {
        mOnItemClickListener = itemClickListener;
    }

    /**
     * The empty row sits right after the head, so if it is showing, that position is rebound to
     * pick up the new text; a nonzero resource id wins over a string in onBindEmptyViewHolder.
     */
    public void setEmptyString(int strId)
    {
        mEmptyStringResId = strId;
        if (mUseEmpty && mIsEmpty)
        {
            notifyItemChanged(getAddionalCount());
        }
    }

    public void setEmptyString(String str)
    {
        this.mEmptyString = str;
        if (mUseEmpty && mIsEmpty)
        {
            notifyItemChanged(getAddionalCount());
        }
    }

    public void setPreselectedPosition(int position)
    {

    }

    /**
     * Starts staging only when the diff feature is on; otherwise the flag stays false and changes
     * keep applying immediately.
     */
    public void activateUpdateMode()
    {
        mIsFillingNew = mUseDiffFeature;
    }

    public void clear()
    {
        clearItems();
    }

    /**
     * While staging, only the staging list is emptied and the screen keeps the old rows until
     * notifyUpdate; otherwise the rows are removed starting just after the head, and checkEmpty
     * can then show the empty row.
     */
    private void clearItems()
    {
        checkItems();
        if (mIsFillingNew)
        {
            mItemsNew.clear();
        }
        else
        {
            int lastCount = mItems.size();
            mItems.clear();
            if (lastCount > 0)
                notifyItemRangeRemoved(getAddionalCount(), lastCount);
            checkEmpty();
        }
    }

    /**
     * Replaces the whole content. Without diff, each item is inserted with its own notify call;
     * with diff, the staging list is cleared and refilled, so a following notifyUpdate animates
     * only the differences.
     */
    public void setItems(Collection<T> items)
    {
        if (mUseDiffFeature)
            mIsFillingNew = true;
        clearItems();
        if (items != null && items.size() > 0)
        {
            for (T item : items)
                addItem(item);
        }
    }

    public void addItem(T item)
    {
        addItem(TYPE_ROW_CONTENT, item);
    }

    /**
     * Appends to the end of the list. Any refresh or empty placeholder is removed first, so the
     * new row lands directly after the head and the earlier items. In diff mode only the staging
     * list grows; because notifyUpdate leaves that list empty, a later diff round shows only what
     * was added during that round.
     */
    public void addItem(int contentViewType, T item)
    {
        checkItems();
        checkRefresh(true);
        checkEmpty(true);
        if (mUseDiffFeature)
        {
            mIsFillingNew = true;
            mItemsNew.add(new DFBLibRecyclerContainer(contentViewType, item));
        }
        else
        {
            mItems.add(new DFBLibRecyclerContainer(contentViewType, item));
            // The adapter position is the new last index plus the head offset; for example, index
            // 4 with a head is position 5.
            notifyItemRangeInserted(getAdapterPositionForItemIndex(mItems.size() - 1), 1);
        }
    }

    /**
     * indexPos is an index into the item list, not an adapter position, and it must lie between 0
     * and the list size, as List.add requires.
     */
    public void addItem(int indexPos, int contentViewType, T item)
    {
        checkItems();
        checkRefresh(true);
        checkEmpty(true);
        if (mUseDiffFeature)
        {
            mIsFillingNew = true;
            mItemsNew.add(indexPos, new DFBLibRecyclerContainer(contentViewType, item));
        }
        else
        {
            mItems.add(indexPos, new DFBLibRecyclerContainer(contentViewType, item));
            notifyItemRangeInserted(getAdapterPositionForItemIndex(indexPos), 1);
        }
    }

    /**
     * The three lists are parallel, and if any sizes differ the call does nothing. Items are
     * inserted one by one in order, so each position refers to the list as changed by the earlier
     * inserts: positions 0 and 0 for items a and b give b before a.
     */
    public void addItems(List<Integer> positions, List<Integer> contentViewTypes, List<T> items)
    {
        if (positions.size() != contentViewTypes.size() || positions.size() != items.size() || contentViewTypes.size() != items.size())
            return;
        checkItems();
        checkRefresh(true);
        checkEmpty(true);
        if (mUseDiffFeature)
        {
            mIsFillingNew = true;
            for (int i = 0; i < items.size(); i++)
                mItemsNew.add(positions.get(i), new DFBLibRecyclerContainer(contentViewTypes.get(i), items.get(i)));
        }
        else
        {
            for (int i = 0; i < items.size(); i++)
            {
                mItems.add(positions.get(i), new DFBLibRecyclerContainer(contentViewTypes.get(i), items.get(i)));
                notifyItemRangeInserted(getAdapterPositionForItemIndex(positions.get(i)), 1);
            }
        }
    }

    /**
     * Uses content type 0, which is TYPE_ROW_CONTENT.
     */
    public void replaceItem(int position, T item)
    {
        replaceItem(position, 0, item);
    }

    /**
     * Removes the row at list index position and inserts the new one at the same index, so the
     * RecyclerView gets a removal and an insertion rather than a change. If nothing is at that
     * index, the removal is skipped and the item is simply inserted there.
     */
    public void replaceItem(int position, int contentViewType, T item)
    {
        checkItems();
        checkRefresh(true);
        removeItem(position);
        if (mIsFillingNew)
            mItemsNew.add(position, new DFBLibRecyclerContainer(contentViewType, item));
        else
        {
            checkEmpty(true);
            mItems.add(position, new DFBLibRecyclerContainer(contentViewType, item));
            notifyItemRangeInserted(getAdapterPositionForItemIndex(position), 1);
        }
    }

    /**
     * Looks up the first index whose item Util.compare matches; if there is none, getIndexOf gives
     * -1 and removeItem(int) ignores it.
     */
    public void removeItem(T item)
    {
        checkItems();
        removeItem(getIndexOf(item));
    }

    /**
     * pos is a list index, and values out of range, including -1, are ignored. In display mode the
     * removal is notified, and the empty row may appear if the list became empty.
     */
    public void removeItem(int pos)
    {
        checkItems();
        checkRefresh(true);
        List<DFBLibRecyclerContainer> fillList = mItems;
        if (mIsFillingNew)
            fillList = mItemsNew;
        if (pos >= 0 && pos < fillList.size())
        {
            fillList.remove(pos);
            if (mIsFillingNew == false)
            {
                notifyItemRemoved(getAdapterPositionForItemIndex(pos));
                checkEmpty();
            }
        }
    }

    /**
     * Matches by reference, not by equality, and removes at most one container per given item,
     * namely the first one holding that same object. Matches are collected first and removed in a
     * second pass, so fillList is not changed while it is iterated.
     */
    public void removeItems(List<T> items)
    {
        checkItems();
        checkRefresh(true);
        List<DFBLibRecyclerContainer> fillList = mItems;
        if (mIsFillingNew)
            fillList = mItemsNew;

        List<DFBLibRecyclerContainer> removeItems = new ArrayList<>();
        for (T item : items)
        {
            for (DFBLibRecyclerContainer c : fillList)
            {
                // Referenz auf das gleiche Object suchen und löschen
                if (c.mItem == item)
                {
                    removeItems.add(c);
                    break;
                }
            }
        }
        for (DFBLibRecyclerContainer c : removeItems)
        {
            // Indices are looked up again because each removal shifts the later ones; notifying
            // each index right after its removal keeps the RecyclerView in step.
            int index = fillList.indexOf(c);
            if (index >= 0)
            {
                fillList.remove(index);
                if (mIsFillingNew == false)
                    notifyItemRemoved(getAdapterPositionForItemIndex(index));
            }
        }
        if (mIsFillingNew == false)
        {
            checkEmpty();
        }
    }

    /**
     * Sorts the containers by their items with the given comparator, which must accept T. When not
     * staging, mItems is sorted and all item rows are reported as changed, but only if diff is
     * off; while staging, the staging list is sorted instead and shown at notifyUpdate.
     */
    public void sortItems(final Comparator comparator)
    {
        checkItems();
        checkRefresh(true);
        if (mIsFillingNew == false && mItems.size() > 0 && comparator != null)
        {
            // Sortiere Liste mit der Referenz auf den Container
            Collections.sort(mItems, new Comparator<DFBLibRecyclerContainer>()
            {
                @Override
                public int compare(DFBLibRecyclerContainer container1, DFBLibRecyclerContainer container2)
                {
                    return comparator.compare(container1.mItem, container2.mItem);
                }
            });
            if (mUseDiffFeature == false)
            {
                notifyUpdateItems();
            }
        }
        if (mIsFillingNew && mItemsNew.size() > 0 && comparator != null)
        {
            // Sortiere Liste mit der Referenz auf den Container
            Collections.sort(mItemsNew, new Comparator<DFBLibRecyclerContainer>()
            {
                @Override
                public int compare(DFBLibRecyclerContainer container1, DFBLibRecyclerContainer container2)
                {
                    return comparator.compare(container1.mItem, container2.mItem);
                }
            });
        }
    }

    /**
     * Publishes pending changes. While staging, the empty row is removed first so diff positions
     * start right after the head, the diff is computed without move detection, and mItems takes
     * over the staged rows before dispatch so that getItemCount matches the new list. The saved
     * scroll position is then reapplied. Without staging, all item rows are simply rebound. Either
     * way, checkEmpty finally shows the empty row if nothing is left.
     */
    public void notifyUpdate()
    {
        checkRefresh(true);
        if (mUseDiffFeature && mIsFillingNew)
        {
            checkEmpty(true);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DFBLibRecyclerDiffCallback(mItems, mItemsNew), false);
            mItems.clear();
            mItems.addAll(mItemsNew);
            // Staging ends here, so the next diff round starts from an empty staging list.
            mItemsNew.clear();
            mIsFillingNew = false;
            diffResult.dispatchUpdatesTo(new DFBLibRecyclerUpdateCallback());
            restoreState();
        }
        else
        {
            notifyUpdateItems();
        }
        checkEmpty();
    }

    public final void notifyUpdateItems()
    {
        notifyUpdateItems(true);
    }

    /**
     * With posInclAdditional, the head and foot rows are left out of the changed range. Example:
     * head, 5 items and a foot give 7 rows, so positions 1 to 5 are rebound. With false, the range
     * starts at 0 and covers every row, foot included.
     */
    public void notifyUpdateItems(boolean posInclAdditional)
    {
        int itemCount = getItemCount();
        int startPos = 0;
        if (posInclAdditional)
        {
            startPos = getAddionalCount();
            itemCount = itemCount - startPos - (mHasFoot ? 1 : 0);
        }
        super.notifyItemRangeChanged(startPos, itemCount);
    }

    /**
     * Receives DiffUtil's list indices and adds the head offset to turn them into adapter
     * positions before notifying.
     */
    private class DFBLibRecyclerUpdateCallback implements ListUpdateCallback
    {
        @Override
        public void onInserted(int position, int count)
        {
            notifyItemRangeInserted(getAdapterPositionForItemIndex(position), count);
        }

        @Override
        public void onRemoved(int position, int count)
        {
            notifyItemRangeRemoved(getAdapterPositionForItemIndex(position), count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition)
        {
            notifyItemMoved(getAdapterPositionForItemIndex(fromPosition), getAdapterPositionForItemIndex(toPosition));
        }

        @Override
        public void onChanged(int position, int count, Object payload)
        {
            notifyItemRangeChanged(getAdapterPositionForItemIndex(position), count, payload);
        }
    }

    /**
     * Rows are the items plus head and foot, plus one placeholder when the item list is empty,
     * where the refresh row takes precedence over the empty row. Example: head, foot, no items and
     * still refreshing give 3. The checkRefresh call may clear the refresh state as a side effect
     * once items exist.
     */
    @Override
    public final int getItemCount()
    {
        checkItems();
        checkRefresh();
        int itemCount = mItems.size();
        int add = getAddionalCount();
        if (mHasFoot)
            add += 1;
        if (itemCount == 0)
        {
            if (mUseRefresh && mIsRefreshing)
                itemCount = itemCount + 1;
            else if (mUseEmpty && mIsEmpty)
                itemCount = itemCount + 1;
        }
        return itemCount + add;
    }

    /**
     * Size of the list being edited, which while staging is the staging list and can differ from
     * what is on screen.
     */
    public final int getItemsSize()
    {
        checkItems();
        List<DFBLibRecyclerContainer> fillList = mItems;
        if (mIsFillingNew)
            fillList = mItemsNew;
        return fillList.size();
    }

    /**
     * Starting from the item at adapter position sourcePos, counts items of contentType; with
     * countAll false it stops at the first item of another type, giving a run length. Example with
     * a head and types 1, 0, 0, 1, 0: sourcePos 2 and type 0 give 2, or 3 with countAll. A
     * position before the items counts as TYPE_ROW_CONTENT.
     */
    protected final int getItemCountForType(int sourcePos, int contentType, boolean countAll)
    {
        checkItems();
        int count = 0;
        int indexPos = getItemIndexForAdapterPosition(sourcePos);
        List<DFBLibRecyclerContainer> fillList = mItems;
        if (mIsFillingNew)
            fillList = mItemsNew;
        int size = fillList.size();
        while (indexPos < size)
        {
            if ((indexPos < 0 ? TYPE_ROW_CONTENT : fillList.get(indexPos).mContentType) == contentType)
            {
                count++;
            }
            else if (countAll == false)
                break;
            indexPos++;
        }
        return count;
    }

    /**
     * Finds the row a content row belongs to by walking upward from sourcePos to the first row
     * whose type is not TYPE_ROW_CONTENT. Example with a head and types 1, 0, 0: position 3 checks
     * 3 and 2, then returns 1. Returns -1 for the head, an empty list, positions past the items
     * and rows that are not plain content.
     */
    protected final int getHeaderPosForChild(int sourcePos)
    {
        if ((sourcePos == 0 && mHasHead) || mItems.size() == 0 || getItemIndexForAdapterPosition(sourcePos) >= mItems.size())
            return -1;

        if (getItemViewType(sourcePos) != TYPE_ROW_CONTENT)
            return -1;

        for (int i = sourcePos; i >= 0; i--)
        {
            if (getItemViewType(i) != TYPE_ROW_CONTENT)
            {
                return i;
            }
        }
        return -1;
    }

    // Der View Type im RecyclerView für die aktuelle Position.
    // Nicht überschreiben => override getItemViewContentType(int)!!!
    @Override
    public final int getItemViewType(int position)
    {
        checkItems();
        checkRefresh();
        int itemCount = mItems.size();
        // The foot index equals the number of rows before it. Example: head plus 4 items puts the
        // foot at 5; no head and 4 items puts it at 4. Only the visible rows, including a
        // placeholder, are counted.
        int footerPosition = getItemCount() - 1;

        // Checks run in order: negative positions, head, foot, placeholders when mItems is empty,
        // then the content type stored with the item. The type passed to addItem is therefore what
        // is returned, and getItemViewContentType is reached only on an empty list without an
        // active placeholder or when the stored container is null.
        if (position < 0)
            return TYPE_ROW_CONTENT;
        else if (mHasHead && position == 0)
            return TYPE_ROW_HEAD;
        else if (mHasFoot && position == footerPosition)
            return TYPE_ROW_FOOT;
        else if (itemCount == 0)
        {
            if (mUseRefresh && mIsRefreshing)
            {
                return TYPE_ROW_REFRESHING;
            }
            else if (mUseEmpty && mIsEmpty)
                return TYPE_ROW_EMPTY;
        }
        else if (itemCount > 0)
        {
            int indexPos = position - getAddionalCount();
            DFBLibRecyclerContainer container = mItems.get(indexPos);
            if (container != null)
                return container.mContentType;
        }
        return getItemViewContentType(position);
    }

    // Der View Type für einen Content Row
    public int getItemViewContentType(int position)
    {
        return TYPE_ROW_CONTENT;
    }

    public final List<T> getItems()
    {
        return getItems(TYPE_ROW_FILTER_ALL);
    }

    /**
     * Returns a new list of the items, from the staging list while staging, keeping only those
     * whose content type equals the filter unless the filter is TYPE_ROW_FILTER_ALL.
     */
    public final List<T> getItems(int filterContentType)
    {
        List<T> localList = new ArrayList<>();
        if (mIsFillingNew == false)
        {
            for (int i = 0; i < mItems.size(); i++)
            {
                DFBLibRecyclerContainer c = mItems.get(i);
                if (filterContentType == TYPE_ROW_FILTER_ALL || c.mContentType == filterContentType)
                    localList.add(c.mItem);
            }
        }
        else
        {
            for (int i = 0; i < mItemsNew.size(); i++)
            {
                DFBLibRecyclerContainer c = mItemsNew.get(i);
                if (filterContentType == TYPE_ROW_FILTER_ALL || c.mContentType == filterContentType)
                    localList.add(c.mItem);
            }
        }
        return localList;
    }

    public List<T> getContentHeaderItems()
    {
        return getItems(TYPE_ROW_CONTENT_HEADER);
    }

    /**
     * position is an adapter position. Only rows holding a TYPE_ROW_CONTENT or
     * TYPE_ROW_CONTENT_HEADER item return their item; head, foot, placeholder rows and other
     * content types give null.
     */
    public final T getItem(int position)
    {
        checkItems();
        // Gib das Item an der Position sofern die Position im Array verfügbar ist
        // und nur bei TYPE_CONTENT TYPE_HEADER, sonst null
        if ((position >= 0 && position < getItemsSize() + getAddionalCount() && isItemContentViewType(position)))
            return (mIsFillingNew) ? mItemsNew.get(getItemIndexForAdapterPosition(position)).mItem
                    : mItems.get(getItemIndexForAdapterPosition(position)).mItem;
        return null;
    }

    public final T getLastItem()
    {
        checkItems();
        List<DFBLibRecyclerContainer> fillList = mItems;
        if (mIsFillingNew)
            fillList = mItemsNew;
        if (fillList.size() > 0)
        {
            return fillList.get(fillList.size() - 1).mItem;
        }
        return null;
    }

    /**
     * Searches the edited list with Util.compare and returns the first matching list index; null
     * returns -1 without searching.
     */
    public final int getIndexOf(T string)
    {
        if (string == null)
            return -1;
        checkItems();
        List<DFBLibRecyclerContainer> fillList = mItems;
        if (mIsFillingNew)
            fillList = mItemsNew;
        for (int i = 0, size = fillList.size(); i < size; i++)
        {
            DFBLibRecyclerContainer obj = fillList.get(i);
            if (obj != null && Util.compare(obj.mItem, string))
            {
                return i;
            }
        }
        return -1;
    }

    private boolean isItemContentViewType(int adapterPosition)
    {
        int index = getItemIndexForAdapterPosition(adapterPosition);
        List<DFBLibRecyclerContainer> fillList = mIsFillingNew ? mItemsNew : mItems;
        DFBLibRecyclerContainer c = fillList.size() > 0 && index >= 0 && index < fillList.size() ? fillList.get(index) : null;
        return c != null && (c.mContentType == TYPE_ROW_CONTENT_HEADER || c.mContentType == TYPE_ROW_CONTENT);
    }

    /**
     * Subtracts the head offset: with a head, adapter position 3 is index 2 and position 0 is -1.
     */
    public final int getItemIndexForAdapterPosition(int adapterPosition)
    {
        int index = adapterPosition - getAddionalCount();
        if (index < 0 || (mIsFillingNew && index > mItemsNew.size()) || (!mIsFillingNew && index > mItems.size()))
            return -1;
        return index;
    }

    /**
     * Inverse of getItemIndexForAdapterPosition; a negative index stays -1, so failed lookups are
     * not shifted into valid positions.
     */
    public final int getAdapterPositionForItemIndex(int index)
    {
        if (index < 0)
            return -1;
        return index + getAddionalCount();
    }

    /**
     * Number of rows before the first item, 1 with a head and otherwise 0; the foot comes after
     * the items and never shifts them.
     */
    private int getAddionalCount()
    {
        int add = 0;
        if (mHasHead)
            add += 1;
        return add;
    }

    protected final View inflateLayout(int resId, ViewGroup parent) throws InflateException
    {
        return LayoutInflater.from(mContext).inflate(resId, parent, false);
    }

    /**
     * Re-creates either list if it became null, so later code can use both without null checks.
     */
    private void checkItems()
    {
        if (mItems == null)
            mItems = new ArrayList<>();
        if (mItemsNew == null)
            mItemsNew = new ArrayList<>();
    }

    /**
     * Pairs an item with the view type it was added with; as an inner class it can hold the
     * adapter's T.
     */
    private class DFBLibRecyclerContainer
    {
        public int mContentType;
        public T mItem;

        public DFBLibRecyclerContainer(int type, T item)
        {
            mContentType = type;
            mItem = item;
        }
    }

    private void checkRefresh()
    {
        checkRefresh(false);
    }

    /**
     * Removes the refresh row, which sits right after the head. Without force this happens only
     * once mItems has content; mutating methods force it so the row is gone before their own
     * notify calls. The flag is never set back to true, so the row is removed at most once.
     */
    private void checkRefresh(boolean force)
    {
        if ((mItems.size() > 0 || force) && mUseRefresh && mIsRefreshing)
        {
            mIsRefreshing = false;
            notifyItemRemoved(getAddionalCount());
        }
    }

    private void checkEmpty()
    {
        checkEmpty(false);
    }

    /**
     * Without force, an empty displayed list, with the staging list also empty while staging,
     * inserts the empty row after the head if it is enabled and not yet shown. With force, or when
     * items exist, a shown empty row is removed. Adds pass force true before inserting rows;
     * clears and removals pass false afterwards.
     */
    private void checkEmpty(boolean force)
    {
        if (mItems.size() <= 0 && (mIsFillingNew == false || mItemsNew.size() <= 0) && force == false)
        {
            if (mUseEmpty && mIsEmpty == false)
            {
                mIsEmpty = true;
                notifyItemInserted(getAddionalCount());
            }
        }
        else if (mUseEmpty && mIsEmpty)
        {
            mIsEmpty = false;
            notifyItemRemoved(getAddionalCount());
        }
    }

    /**
     * Routes placeholder, head and foot types to their factories and every other type to
     * onCreateContentViewHolder. Creating a content-header holder also creates the shared
     * sticky-header holder when sticky headers are on.
     */
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType)
    {
        RecyclerView.ViewHolder fillHolder = null;
        switch (viewType)
        {
            case TYPE_ROW_REFRESHING:
                fillHolder = onCreateRefreshViewHolder(parent);
                break;
            case TYPE_ROW_EMPTY:
                fillHolder = onCreateEmptyViewHolder(parent);
                break;
            case TYPE_ROW_HEAD:
                fillHolder = onCreateHeadViewHolder(parent);
                break;
            case TYPE_ROW_FOOT:
                fillHolder = onCreateFootViewHolder(parent);
                break;
            default:
                fillHolder = onCreateContentViewHolder(parent, viewType);
                if (mUseStickyHeaders && viewType == TYPE_ROW_CONTENT_HEADER)
                {
                    mStickyHeader = onCreateStyckyHeadViewHolder(parent);
                }
                break;
        }

        // The listener is attached only if one was set before this holder was created. The
        // position is read at click time because rows shift after binding, and it can be
        // RecyclerView.NO_POSITION for a holder that was just removed; viewType is the type at
        // creation.
        if (fillHolder != null && mOnItemClickListener != null)
        {
            final RecyclerView.ViewHolder finalVh = fillHolder;
            fillHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mOnItemClickListener.onItemClick(mRecyclerParent, view, finalVh.getAdapterPosition(), viewType);
                }
            });
        }

        return fillHolder;
    }

    public RecyclerView.ViewHolder onCreateRefreshViewHolder(ViewGroup parent)
    {
        return new DFBRefreshViewHolder(LayoutInflater.from(mContext).inflate(mRefreshLayoutResId, parent, false));
    }

    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent)
    {
        return new DFBEmptyViewHolder(LayoutInflater.from(mContext).inflate(mEmptyLayoutId, parent, false));
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    /**
     * Must be overridden when useHeadView(true) is set, since getItemViewType then returns
     * TYPE_ROW_HEAD for position 0.
     */
    public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent)
    {
        throw new UnsupportedOperationException("You set 'useHeadView(true)' and forgot to override 'onCreateHeadViewHolder()' Method.");
    }

    public RecyclerView.ViewHolder onCreateFootViewHolder(ViewGroup parent)
    {
        throw new UnsupportedOperationException("You set 'useFootView(true)' and forgot to override 'onCreateFootViewHolder()' Method.");
    }

    public RecyclerView.ViewHolder onCreateStyckyHeadViewHolder(ViewGroup parent)
    {
        throw new UnsupportedOperationException("You set 'useStickyHeaders(true)' and forgot to override 'onCreateStyckyHeadViewHolder()' Method.");
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Dispatches on the holder's own view type, matching the routing in onCreateViewHolder.
        switch (holder.getItemViewType())
        {
            case TYPE_ROW_REFRESHING:
                onBindRefreshViewHolder(holder, position);
                break;
            case TYPE_ROW_EMPTY:
                onBindEmptyViewHolder(holder, position);
                break;
            case TYPE_ROW_HEAD:
                onBindHeadViewHolder(holder, position);
                break;
            case TYPE_ROW_FOOT:
                onBindFootViewHolder(holder, position);
                break;
            default:
                onBindContentViewHolder(holder, position);
                break;
        }
    }

    public void onBindRefreshViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    /**
     * Shows the resource text if set, else the string, else leaves the layout's text. A holder
     * that is not a DFBEmptyViewHolder, or a layout without the text view, raises an exception
     * that is logged rather than thrown.
     */
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if ((this.mEmptyString != null && !this.mEmptyString.isEmpty()) || mEmptyStringResId != 0)
        {
            try
            {
                DFBEmptyViewHolder evh = (DFBEmptyViewHolder) holder;
                if (mEmptyStringResId != 0)
                    evh.emptyText.setText(mEmptyStringResId);
                else
                    evh.emptyText.setText(this.mEmptyString);
            }
            catch (Exception ex)
            {
                Util.logError("", ex);
            }
        }
    }

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    public void onBindFootViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    public void onBindStickyViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    /**
     * Tells DiffUtil whether two items of the same content type are the same entry. The default
     * true pairs every old and new item of the same type.
     */
    public boolean compareItems(int viewType, T oldItem, T newItem)
    {
        return true;
    }

    /**
     * The default false marks every paired item as changed, so with both defaults, matched rows
     * are rebound rather than removed and inserted.
     */
    public boolean compareItemsContent(int viewType, T oldItem, T newItem)
    {
        return false;
    }

    /**
     * Feeds DiffUtil the old and new containers, treating null lists as empty; two items count as
     * the same only when their content types are equal as well.
     */
    public class DFBLibRecyclerDiffCallback extends DiffUtil.Callback
    {
        private List<DFBLibRecyclerContainer> mOldList = new ArrayList<>();
        private List<DFBLibRecyclerContainer> mNewList = new ArrayList<>();

        public DFBLibRecyclerDiffCallback(List<DFBLibRecyclerContainer> oldList, List<DFBLibRecyclerContainer> newList)
        {
            mOldList = oldList == null ? new ArrayList<DFBLibRecyclerContainer>() : oldList;
            mNewList = newList == null ? new ArrayList<DFBLibRecyclerContainer>() : newList;
        }

        @Override
        public int getOldListSize()
        {
            return mOldList.size();
        }

        @Override
        public int getNewListSize()
        {
            return mNewList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemIndex, int newItemIndex)
        {
            DFBLibRecyclerContainer cOld = mOldList.get(oldItemIndex);
            DFBLibRecyclerContainer cNew = mNewList.get(newItemIndex);
            return cOld.mContentType == cNew.mContentType && compareItems(cOld.mContentType, cOld.mItem, cNew.mItem);
        }

        @Override
        public boolean areContentsTheSame(int oldItemIndex, int newItemIndex)
        {
            DFBLibRecyclerContainer cOld = mOldList.get(oldItemIndex);
            DFBLibRecyclerContainer cNew = mNewList.get(newItemIndex);
            return compareItemsContent(cOld.mContentType, cOld.mItem, cNew.mItem);
        }
    }

    /**
     * Bridges HeaderItemDecoration to this adapter: header rows are those of type
     * TYPE_ROW_CONTENT_HEADER, and the one holder in mStickyHeader is bound for whatever header
     * position the decoration passes.
     */
    private class StickyHeaderImpl implements HeaderItemDecoration.StickyHeaderInterface
    {
        @Override
        public final RecyclerView.ViewHolder getHeaderLayout(int headerPosition)
        {
            // Null until a content-header holder has been created in onCreateViewHolder.
            return mStickyHeader;
        }

        @Override
        public final void bindHeaderData(RecyclerView.ViewHolder holder, int headerPosition)
        {
            onBindStickyViewHolder(holder, headerPosition);
        }

        @Override
        public final boolean isHeader(int itemPosition)
        {
            if (getItemViewType(itemPosition) == TYPE_ROW_CONTENT_HEADER)
                return true;
            return false;
        }

        @Override
        public int getFirstHeaderPosition()
        {
            // Linear scan over all rows; returns -1 when there is no header row.
            for (int i = 0, size = getItemCount(); i < size; i++)
            {
                if (getItemViewType(i) == TYPE_ROW_CONTENT_HEADER)
                    return i;
            }
            return -1;
        }

        @Override
        public final int getHeaderPositionForItem(int itemPosition)
        {
            if (getItemViewType(itemPosition) == TYPE_ROW_CONTENT_HEADER)
                return itemPosition;
            // Content rows map to the nearest header row above them via getHeaderPosForChild.
            return getHeaderPosForChild(itemPosition);
        }

        @Override
        public void stickyStateChanged(View view, int newState)
        {
            // The elevation change is skipped unless Util.isLollipop holds; View.setElevation
            // requires API level 21.
            if (Util.isLollipop())
            {
                // Zustand 2: Header ist angeheftet
                boolean stickyState = newState == 2;
                if (stickyState == false)
                    view.setElevation(0);
                else
                    view.setElevation(mContext.getResources().getDimension(R.dimen.elevation_default));
            }
        }
    }

    private static class DFBRefreshViewHolder extends RecyclerView.ViewHolder
    {
        DFBRefreshViewHolder(View view)
        {
            super(view);
        }
    }

    /**
     * Holds the text view with id empty_listrow from the empty layout; it stays null if the layout
     * lacks that id.
     */
    private static class DFBEmptyViewHolder extends RecyclerView.ViewHolder
    {
        TextView emptyText;

        DFBEmptyViewHolder(View view)
        {
            super(view);
            emptyText = (TextView) itemView.findViewById(R.id.empty_listrow);
        }
    }
}
