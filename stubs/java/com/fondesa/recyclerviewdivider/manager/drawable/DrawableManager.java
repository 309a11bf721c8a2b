// Part of the replacement for the RecyclerView divider library (com.fondesa:recycler-view-divider,
// old API), which the registries here do not serve: chooses the drawable of each divider.
package com.fondesa.recyclerviewdivider.manager.drawable;

import android.graphics.drawable.Drawable;

public interface DrawableManager {
    /**
     * The drawable of the divider after a group (an item in a list, a row in a grid), or null for
     * none. groupCount is the number of groups, groupIndex the group's index.
     */
    Drawable itemDrawable(int groupCount, int groupIndex);
}
