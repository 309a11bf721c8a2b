package de.galveno.egmmobil.lib.network;

import android.content.Context;
import android.os.Bundle;

import de.galveno.egmmobil.lib.util.Constants;

/**
 * Maps the fan ticker codes to allowed, not allowed or error. Codes the base class does not
 * handle, other than 13, 14 and 9006, count as errors.
 */
public abstract class FantickerLoginResultReceiver extends DfbnetResultReceiver {


    public FantickerLoginResultReceiver(Context context) {
        super(context);
    }

    // switch zum auswerten der fehlercode, je nach dem verschiedene Aktionen auslösen
    @Override
    protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
        String errorMessage = null;
        if (resultData != null) {
            errorMessage = resultData.getString("errorMessage");
        }
        switch (resultCode) {
            case Constants.RESULT_SERVICE_TICKER_PERSON_ERROR:
            case Constants.RESULT_SERVICE_TICKER_CLUB_ERROR:
                onTickerNotAllowed(errorMessage);
                break;

            case Constants.RESULT_LIVETICKER_OK:
                onTickerAllowed();
                break;

            default:
                onTickerError(errorMessage);
        }
    }

    @Override
    protected void onDialogClose(int resultCode, Bundle resultData) {
        String errorMessage = null;
        if (resultData != null) {
            errorMessage = resultData.getString("errorMessage");
        }
        onTickerError(errorMessage);
    }

    /**
     * Methode die ausgeführt wird wenn das Liveticker API Berechtigung verweigert.
     */
    protected abstract void onTickerNotAllowed(String result);

    /**
     * Methode die ausgeführt wird wenn das FAN Ticker API Berechtigung gibt.
     */
    protected abstract void onTickerAllowed();

    /**
     * Methode die ausgeführt wird bei irgendeinem Fehler
     */
    protected abstract void onTickerError(String result);
}
