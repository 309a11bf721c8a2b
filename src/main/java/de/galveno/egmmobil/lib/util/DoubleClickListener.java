/*
 * Click listener that calls onDoubleClick when two clicks arrive less than 200 ms apart.
 */
package de.galveno.egmmobil.lib.util;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 200;//milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(v);
        }
        // Each click resets the timestamp, so a quick third click fires again.
        lastClickTime = clickTime;
    }

    public abstract void onDoubleClick(View v);
}
