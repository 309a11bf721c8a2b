// Part of the replacement for the RecyclerView divider library (com.fondesa:recycler-view-divider,
// old API), which the registries here do not serve: chooses which dividers of an item are drawn.
package com.fondesa.recyclerviewdivider.manager.visibility;

public interface VisibilityManager {
    /** No divider. */
    long VISIBILITY_HIDDEN = 0L;
    /** The divider after the item along the list's orientation (below it in a vertical list). */
    long VISIBILITY_ITEMS_ONLY = 1L;
    /** The divider across the orientation, between the columns of a grid. */
    long VISIBILITY_SPANS_ONLY = 2L;
    /** Both dividers. */
    long VISIBILITY_VISIBLE = VISIBILITY_ITEMS_ONLY | VISIBILITY_SPANS_ONLY;

    /** The dividers of the item at position among itemsCount items, as a combination of the flags above. */
    long itemVisibility(int itemsCount, int position);
}
