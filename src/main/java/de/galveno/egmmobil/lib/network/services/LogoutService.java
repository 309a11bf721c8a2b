/*
 * Deletes the session token through the simple adapter, which returns a plain String rather than a
 * BasicResponse. Any non-null string is taken as success and reported with RESULT_REMOVE_OK. A
 * RetrofitError goes to handleError instead.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestSimpleAdapter;
import de.galveno.egmmobil.lib.util.Constants;

import retrofit.RetrofitError;

public class LogoutService extends BaseService {

    public LogoutService() {
        super("LogoutService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver resultReceiver = getResultReceiver();
        RestSimpleAdapter adapter = getRestSimpleAdapter();
        String response = null;

        try {
            response = adapter.deleteToken();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        // The string's content is not inspected; even an empty string counts as success.
        if (response != null) {
            resultReceiver.send(Constants.RESULT_REMOVE_OK, null);
        }
    }
}
