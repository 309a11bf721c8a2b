/*
 * Asks the server to update the players of a liveticker, using an id and two flags from the
 * request parameters. It forwards the Boolean the server returns to the result receiver. A
 * RetrofitError is handed to handleError and ends the call without a result.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import retrofit.RetrofitError;

public class LivetickerPlayerUpdateService extends BaseService {

    public LivetickerPlayerUpdateService() {
        super("LivetickerPlayerUpdateService");
    }


    @Override
    protected boolean isFantickerService() {
        return true;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String livetickerId = mParams.getString("livetickerId");
        // Bundle.getBoolean yields false for an absent key, so a missing refreshInDB or
        // removeOwnPlayer flag is sent as false.
        boolean refreshInDB = mParams.getBoolean("refreshInDB");
        boolean removeOwnPlayer = mParams.getBoolean("removeOwnPlayer");
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<Boolean> response = null;

        try {
            response = adapter.postLivetickerPlayerUpdate(livetickerId, refreshInDB, removeOwnPlayer);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        Boolean updateResult = getContent(response);

        // A false result still counts as an answer and is passed on under "playerUpdateResult";
        // only null content leaves the receiver without a call.
        if (updateResult != null) {
            Bundle resultData = new Bundle();
            resultData.putBoolean("playerUpdateResult", updateResult);
            resultReceiver.send(Constants.RESULT_LIVETICKER_PLAYER_UPDATE_OK, resultData);
        }
    }
}
