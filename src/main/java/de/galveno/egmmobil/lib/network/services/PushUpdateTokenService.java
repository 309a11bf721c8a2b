/*
 * Registers or replaces a push token on the server, depending on which tokens the request
 * parameters contain. RESULT_OK is sent only when the server answers true. A RetrofitError goes to
 * handleError and ends the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import retrofit.RetrofitError;

public class PushUpdateTokenService extends BaseService {

    public PushUpdateTokenService() {
        super("PushUpdateTokenService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String token = mParams.getString("token");
        String tokenOld = mParams.getString("tokenOld");
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<Boolean> response = null;

        try {
            // If both tokens are present, the old one is replaced; if only the new one is present,
            // it is saved fresh. Without a new token no request is made and response stays null.
            if (token != null && tokenOld != null) {
                response = adapter.updatePushToken(token, tokenOld);
            } else if (token != null) {
                response = adapter.savePushToken(token);
            }
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        Boolean isUpdated = getContent(response);

        // A null or false answer sends nothing, so callers cannot tell a refused update from a
        // skipped one.
        if (isUpdated != null && isUpdated) {
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
