/*
 * Fetches the functionary ID card with getFunctionaryIdCard, which takes no values from the
 * intent, saves the returned FunctionaryVo through the persistence facade and then sends
 * RESULT_OK. A RetrofitError is passed to handleError and ends the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.FunctionaryVo;

import retrofit.RetrofitError;

public class FunctionaryIdCardService extends BaseService {

    public FunctionaryIdCardService(){
        super("FunctionaryIdCardService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver receiver = getResultReceiver();
        RestDefaultAdapter restService = getRestDefaultAdapter();

        BasicResponse<FunctionaryVo> serverResponse;
        try {
            serverResponse = restService.getFunctionaryIdCard();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }
        FunctionaryVo result = getContent(serverResponse);

        // Saving comes before the RESULT_OK message, so a receiver reacting to it can read the
        // stored card; null content sends nothing.
        if(result != null) {
            PersistenceFacadeFactory.getInstance(getApplicationContext()).saveFunctionaryIdCard(result);
            receiver.send(Constants.RESULT_OK, null);
        }
    }
}
