/*
 * Draws a sticky section header over the top of a RecyclerView. On each draw pass it asks the
 * listener for the first header's child index, maps it to an adapter position, obtains and binds a
 * header view, measures and lays it out by hand, then finds the visible child touching the
 * header's bottom edge. If that child is another header, the sticky header is drawn pushed up by
 * the overlap, otherwise pinned at the top; state changes reach the listener only when they differ
 * from the last one. A touch listener intercepts touches inside the measured header height.
 */
package de.galveno.egmmobil.lib.ui.helper;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface{
        int STICKY_STATE_NORMAL = 0;
        int STICKY_STATE_MOVING = 1;
        int STICKY_STATE_STICKY = 2;

        // Int: Headerpos
        RecyclerView.ViewHolder getHeaderLayout(int headerPosition);

        // 1st: Header holder - 2nd: Headerpos
        void bindHeaderData(RecyclerView.ViewHolder holder, int headerPosition);

        // 1st: ItemPos. - Integer: Headerpos
        int getHeaderPositionForItem(int itemPosition);

        // pos to confirm is header pos or not
        boolean isHeader(int itemPosition);

        // Reactive sticky
        void stickyStateChanged(View view, int stickyState);

        // FirstHeaderVisiblePosition
        int getFirstHeaderPosition();
    }

    private StickyHeaderInterface mListener;
    private int mStickyHeaderHeight;
    private View mOldHeader = null;

    /**
     * Last state sent to the listener; starts at STICKY_STATE_NORMAL, and only MOVING and STICKY
     * are dispatched from this class.
     */
    private int mStickyState = 0;

    public HeaderItemDecoration(RecyclerView recyclerView, StickyHeaderInterface listener) {
        this.mListener = listener;
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Touches in the top strip of header height are intercepted so they do not reach
                // the list items drawn beneath the sticky header; the height is 0 until the first
                // header is laid out.
                return e.getY() <= mStickyHeaderHeight;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Get first header
        int firstHeaderPosition = mListener.getFirstHeaderPosition();
        if (firstHeaderPosition < 0) return;
        // The listener's value is used as an index among currently attached children, not as an
        // adapter position; the adapter position is derived next.
        View firstHeader = parent.getChildAt(firstHeaderPosition);
        if (firstHeader == null) return;
        // Get adapter position of that child
        int itemAdapterPosition = parent.getChildAdapterPosition(firstHeader);
        if (itemAdapterPosition == RecyclerView.NO_POSITION) return;

        View firstHeaderInPoll = getHeaderViewForItem(itemAdapterPosition, parent);
        if (firstHeaderInPoll == null) return;
        // The header view is not attached to the RecyclerView, so it must be measured and laid out
        // here before getBottom or draw give usable results.
        fixLayoutSize(parent, firstHeaderInPoll);
        // Since the header is laid out at top 0, its bottom equals its measured height.
        int contactPoint = firstHeaderInPoll.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);
        if (childInContact == null) return;
        // Example: header height 48 and the next header's top at 30 give moveHeader a shift of 30
        // - 48 = -18, so the old header slides 18 px up out of view.
        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, firstHeaderInPoll, childInContact);
            dispatchStickyState(firstHeaderInPoll, StickyHeaderInterface.STICKY_STATE_MOVING);
            return;
        }
        drawHeader(c, firstHeaderInPoll);
        dispatchStickyState(firstHeaderInPoll, StickyHeaderInterface.STICKY_STATE_STICKY);
    }

    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        if (headerPosition < 0) return null;
        // A null holder or a negative header position means nothing is drawn this pass.
        RecyclerView.ViewHolder holder = mListener.getHeaderLayout(headerPosition);
        if(holder == null) return null;
        mListener.bindHeaderData(holder, headerPosition);
        return holder.itemView;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Picks the first child in layout order whose span includes the contact point, with
            // both edges inclusive.
            if (child.getBottom() >= contactPoint && child.getTop() <= contactPoint) {
                childInContact = child;
                break;
            }
        }
        return childInContact;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED height lets the header take whatever height it measures to, while width is
        // fixed to the list width minus padding.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        // Also records the header height used by the touch interception above.
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }

    private void dispatchStickyState(View newV, int state) {
        // Repeated passes in the same state send no callback.
        if(mStickyState == state) return;

        mStickyState = state;
        mListener.stickyStateChanged(newV, state);
    }
}
