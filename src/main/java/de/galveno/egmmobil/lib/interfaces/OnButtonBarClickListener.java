package de.galveno.egmmobil.lib.interfaces;

import android.view.View;

/**
 * Listener Interface for button bars.
 */
public interface OnButtonBarClickListener {

    /**
     * Positive and negative clicks are separate callbacks, one per button.
     */
    void onPositiveClick(View view);

    void onNegativeClick(View view);
}
