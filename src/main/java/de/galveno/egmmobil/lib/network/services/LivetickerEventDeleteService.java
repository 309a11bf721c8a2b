/*
 * Asks the server to delete one liveticker event by eventId and sends RESULT_OK only when the
 * response content is Boolean true; local data is not touched.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import retrofit.RetrofitError;

public class LivetickerEventDeleteService extends BaseService {

    public LivetickerEventDeleteService(){
        super("LivetickerEventDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String eventId = mParams.getString("eventId");

        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        try {
            BasicResponse<Boolean> response = restDefaultAdapter.deleteLivetickerEvent(eventId);
            Boolean deleted = getContent(response);
            // Null or false content sends nothing, and a RetrofitError is swallowed without
            // handleError, so the caller hears nothing on failure.
            if(deleted != null && deleted){
                getResultReceiver().send(Constants.RESULT_OK, null);
            }
        } catch (RetrofitError e) {
            // Errors are ignored here
        }
    }

    @Override
    protected boolean isFantickerService() {
        return true;
    }

}
