package de.galveno.egmmobil.lib.interfaces;

/**
 * Listener for data changed in fragment.
 */

public interface OnFragmentDataChanged {

    /**
     * Two separate callbacks: a changed data set versus an invalidated one.
     */
    void onDataSetChanged();

    void onDataSetInvalidated();
}
