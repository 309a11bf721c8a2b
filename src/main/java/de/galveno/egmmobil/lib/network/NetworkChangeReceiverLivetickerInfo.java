/*
 * On each received broadcast, shows the registered error view while Util.isOnline reports no
 * connection and hides it once the device is online again.
 */
package de.galveno.egmmobil.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.galveno.egmmobil.lib.util.Util;

/**
 * This BroadcastReceiver is necessary to recognize network (dis)connect to enable/disable networkerror message view.
 *
 */
public class NetworkChangeReceiverLivetickerInfo extends BroadcastReceiver {

    private View mErrorView;

    /**
     * Until this is called, broadcasts change nothing because mErrorView stays null.
     */
    public void setErrorView(final View errorView) {
        mErrorView = errorView;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (!Util.isOnline(context)) {
            if (mErrorView != null) {
                mErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mErrorView != null) {
                // GONE rather than INVISIBLE, so the hidden view no longer takes layout space.
                mErrorView.setVisibility(View.GONE);
            }
        }

    }

}
