/*
 * Single-method callback that reports, through onTokenInvalid, that a token is no longer valid.
 */
package de.galveno.egmmobil.lib.interfaces;

public interface OnReLoginListener {

    void onTokenInvalid();
}
