package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import retrofit.RetrofitError;

/**
 * Deletes the suspension period whose id arrives under "refereeId" in the request parameters.
 */
public class RefereeSuspensionRemoveService extends BaseService {

    /**
     * Instantiates a new RefereeSuspensionRemoveService object.
     */
    public RefereeSuspensionRemoveService() {
        super(RefereeSuspensionRemoveService.class.getSimpleName());
    }

    /**
     * onHandleIntent
     *
     * @param intent the intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver resultReceiver;

        //get suspension period id
        final String id = mParams.getString("refereeId");

        //load service response
        final RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        final BasicResponse<Boolean> serviceResponse;
        try {
            serviceResponse = restDefaultAdapter.deleteSuspensionPeriod(id);
        } catch (RetrofitError e) {
            // A failed request goes to handleError, and this method sends nothing to the receiver.
            handleError(e);
            return;
        }

        //process service response
        final Boolean response = getContent(serviceResponse);
        // Null-safe unboxing: a null or false content sends no result at all.
        if (response != null && response) {

            //forwards received data to service listener
            resultReceiver = getResultReceiver();
            resultReceiver.send(Constants.RESULT_REMOVE_OK, null);
        }
    }
}
