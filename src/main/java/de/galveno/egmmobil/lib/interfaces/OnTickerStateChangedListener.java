package de.galveno.egmmobil.lib.interfaces;

import android.os.Bundle;

import de.galveno.egmmobil.lib.model.LivetickerState;

/**
 * Listener for ticker state changes.
 */

public interface OnTickerStateChangedListener {

    /**
     * minutesAgo is a boxed Integer and may be null, unlike the primitive overlayFragment code.
     */
    void onTickerStarted(int overlayFragment, Integer minutesAgo);

    void onTickerStopped(int overlayFragment, LivetickerState state, Bundle extras);

    void onCanceled();
}
