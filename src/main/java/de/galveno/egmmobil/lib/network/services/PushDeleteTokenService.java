/*
 * Deletes a push token on the server when the request parameters contain one. RESULT_REMOVE_OK is
 * sent only when the server answers true. A RetrofitError goes to handleError and ends the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import retrofit.RetrofitError;

public class PushDeleteTokenService extends BaseService {

    public PushDeleteTokenService() {
        super("PushDeleteTokenService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String token = mParams.getString("token");
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<Boolean> response = null;

        try {
            // With a null token no request is made, and response stays null when it reaches
            // getContent.
            if (token != null) {
                response = adapter.deletePushToken(token);
            }
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        Boolean isDeleted = getContent(response);

        // Both null and false leave the receiver without a call; only true is reported.
        if (isDeleted != null && isDeleted) {
            resultReceiver.send(Constants.RESULT_REMOVE_OK, null);
        }
    }
}
