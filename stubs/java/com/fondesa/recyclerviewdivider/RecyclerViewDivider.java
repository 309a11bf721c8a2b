// Replacement for the RecyclerView divider library (com.fondesa:recycler-view-divider, old API),
// which the registries here do not serve. Holds only what the app calls: with(context), a Builder
// with drawableManager, color, visibilityManager, hideLastDivider and build(), and addTo(RecyclerView).
// It is a real ItemDecoration that makes room for and draws a drawable or a colour between the items
// (and between the columns of a grid) where the VisibilityManager says so.
package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fondesa.recyclerviewdivider.manager.drawable.DrawableManager;
import com.fondesa.recyclerviewdivider.manager.visibility.VisibilityManager;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final DrawableManager mDrawableManager;
    private final VisibilityManager mVisibilityManager;
    private final boolean mHideLastDivider;
    private final int mDefaultSize;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private RecyclerViewDivider(Builder builder) {
        mDrawableManager = builder.mDrawableManager;
        mVisibilityManager = builder.mVisibilityManager;
        mHideLastDivider = builder.mHideLastDivider;
        // one density-independent pixel for drawables without an intrinsic size, such as colours
        mDefaultSize = Math.max(1, Math.round(builder.mContext.getResources().getDisplayMetrics().density));
    }

    public void addTo(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        outRect.setEmpty();
        Item item = item(parent, view, state.getItemCount());
        if (item == null) {
            return;
        }
        if (item.drawable != null && item.showAfter) {
            if (item.vertical) {
                outRect.bottom = size(item.drawable, true);
            } else {
                outRect.right = size(item.drawable, false);
            }
        }
        if (item.drawable != null && item.showBeside) {
            if (item.vertical) {
                outRect.right = size(item.drawable, false);
            } else {
                outRect.bottom = size(item.drawable, true);
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Item item = item(parent, child, state.getItemCount());
            if (item == null || item.drawable == null) {
                continue;
            }
            int left = child.getLeft() + Math.round(child.getTranslationX());
            int top = child.getTop() + Math.round(child.getTranslationY());
            int right = child.getRight() + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            int horizontalLine = size(item.drawable, true);
            int verticalLine = size(item.drawable, false);
            // a line below the item, and one to its right
            boolean below = item.vertical ? item.showAfter : item.showBeside;
            boolean beside = item.vertical ? item.showBeside : item.showAfter;
            if (below) {
                item.drawable.setBounds(left, bottom, right + (beside ? verticalLine : 0), bottom + horizontalLine);
                item.drawable.draw(canvas);
            }
            if (beside) {
                item.drawable.setBounds(right, top, right + verticalLine, bottom);
                item.drawable.draw(canvas);
            }
        }
    }

    private int size(Drawable drawable, boolean horizontalLine) {
        int size = horizontalLine ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
        return size > 0 ? size : mDefaultSize;
    }

    /** Where the item of the view stands, and which of its dividers show; null for a view being removed. */
    private Item item(RecyclerView parent, View view, int itemCount) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || itemCount <= 0) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        Item item = new Item();
        item.vertical = !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;
        int groupIndex = position;
        int groupCount = itemCount;
        boolean lastSpan = true;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanCount = grid.getSpanCount();
            groupIndex = lookup.getSpanGroupIndex(position, spanCount);
            groupCount = lookup.getSpanGroupIndex(itemCount - 1, spanCount) + 1;
            lastSpan = lookup.getSpanIndex(position, spanCount) + lookup.getSpanSize(position) >= spanCount;
        }
        long visibility = mVisibilityManager != null
                ? mVisibilityManager.itemVisibility(itemCount, position)
                : VisibilityManager.VISIBILITY_VISIBLE;
        item.showAfter = (visibility & VisibilityManager.VISIBILITY_ITEMS_ONLY) != 0
                && !(mHideLastDivider && groupIndex == groupCount - 1);
        item.showBeside = (visibility & VisibilityManager.VISIBILITY_SPANS_ONLY) != 0 && !lastSpan;
        item.drawable = mDrawableManager.itemDrawable(groupCount, groupIndex);
        return item;
    }

    private static final class Item {
        boolean vertical;
        boolean showAfter;
        boolean showBeside;
        Drawable drawable;
    }

    public static final class Builder {
        private final Context mContext;
        private DrawableManager mDrawableManager;
        private VisibilityManager mVisibilityManager;
        private boolean mHideLastDivider;

        private Builder(Context context) {
            mContext = context;
            color(Color.LTGRAY);
        }

        public Builder drawableManager(DrawableManager drawableManager) {
            mDrawableManager = drawableManager;
            return this;
        }

        /** Draws every divider in one colour. */
        public Builder color(int color) {
            final Drawable drawable = new ColorDrawable(color);
            mDrawableManager = new DrawableManager() {
                @Override
                public Drawable itemDrawable(int groupCount, int groupIndex) {
                    return drawable;
                }
            };
            return this;
        }

        public Builder visibilityManager(VisibilityManager visibilityManager) {
            mVisibilityManager = visibilityManager;
            return this;
        }

        /** Drops the divider after the last item (the last row of a grid). */
        public Builder hideLastDivider() {
            mHideLastDivider = true;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
