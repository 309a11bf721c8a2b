/*
 * A login receiver variant that reports itself as FBDE and ignores the initial-login-valid
 * callback; everything else comes from UserLoginResultReceiver.
 */
package de.galveno.egmmobil.lib.network;

import android.content.Context;

public abstract class FBDEUserLoginResultReceiver extends UserLoginResultReceiver {


    public FBDEUserLoginResultReceiver(Context activity, boolean fetchFbdeCode) {
        super(activity, fetchFbdeCode);
    }

    /**
     * noop
     */
    @Override
    protected void onInitialLoginValid() {

    }

    /**
     * returns class flag
     *
     * @return true for FBDE
     */
    @Override
    protected boolean isFBDE() {
        return true;
    }
}
