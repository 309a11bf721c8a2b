package de.galveno.egmmobil.lib.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the stage filter popup, taken from a menu resource item.
 */
public class StageFilterItem {

    private final int itemId;
    private final Drawable iconDrawable;
    private final String label;

    /**
     * @param icon may be null, then the entry is shown without icon
     */
    public StageFilterItem(int itemId, Drawable icon, String label) {
        this.itemId = itemId;
        this.iconDrawable = icon;
        this.label = label;
    }

    public int getItemId() {
        return itemId;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getLabel() {
        return label;
    }
}
