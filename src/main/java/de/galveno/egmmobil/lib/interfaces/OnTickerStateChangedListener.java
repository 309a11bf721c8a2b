package de.galveno.egmmobil.lib.interfaces;

import android.os.Bundle;

import de.galveno.egmmobil.lib.model.LivetickerState;

/**
 * Listener for ticker state changes.
 */

public interface OnTickerStateChangedListener {

    /**
     * matchSectionId is a boxed Integer and may be null, unlike the primitive matchId.
     */
    void onTickerStarted(int matchId, Integer matchSectionId);

    void onTickerStopped(int matchId, LivetickerState state, Bundle extras);

    void onCanceled();
}
