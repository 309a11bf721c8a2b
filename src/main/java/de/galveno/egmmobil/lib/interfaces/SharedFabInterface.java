package de.galveno.egmmobil.lib.interfaces;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Interface to provide access to a {@link com.google.android.material.floatingactionbutton.FloatingActionButton}.
 */
public interface SharedFabInterface {

    void setFloatingActionButton(FloatingActionButton fab);

    /**
     * Check this before relying on a floating action button being set.
     */
    boolean isFloatingActionButtonAvailable();
}
