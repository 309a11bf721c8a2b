/*
 * Holds the content of one liveticker overlay entry: left and right text resource ids, the
 * LivetickerState it stands for with extra data in a Bundle, and a featured flag.
 */
package de.galveno.egmmobil.lib.model;

import android.os.Bundle;

public class LivetickerOverlayItem {

    private int textLeft;
    private int textRight;
    private LivetickerState state;
    private Bundle stateExtras;
    private boolean isFeatured;

    /**
     * Starts with a fresh empty Bundle and is not featured.
     */
    public LivetickerOverlayItem(int textLeft, int textRight, LivetickerState state) {
        this.textLeft = textLeft;
        this.textRight = textRight;
        this.state = state;
        this.stateExtras = new Bundle();
        this.isFeatured = false;
    }

    public LivetickerOverlayItem(int textLeft, int textRight, LivetickerState state, Bundle stateExtras, boolean isFeatured) {
        this.textLeft = textLeft;
        this.textRight = textRight;
        this.state = state;
        // Stored as passed, so a null Bundle stays null.
        this.stateExtras = stateExtras;
        this.isFeatured = isFeatured;
    }

    public int getTextLeft() {
        return textLeft;
    }

    /**
     * 0 means there is no right text.
     */
    public boolean hasTextRight() {
        return textRight != 0;
    }

    public int getTextRight() {
        return textRight;
    }

    public LivetickerState getState() {
        return state;
    }

    public Bundle getStateExtras() {
        return stateExtras;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

}
