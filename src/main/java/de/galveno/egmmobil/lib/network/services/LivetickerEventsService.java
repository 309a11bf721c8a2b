/*
 * Downloads all events of one liveticker and saves the returned list through the persistence
 * facade. It then sends RESULT_LIVETICKER_EVENTS_OK rather than the generic RESULT_OK. A
 * RetrofitError is passed to handleError and ends the call; null content stores and sends nothing.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;

import java.util.List;

import retrofit.RetrofitError;

public class LivetickerEventsService extends BaseService{

    public LivetickerEventsService() {
        super("LivetickerEventsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String livetickerId = mParams.getString("livetickerId");

        ResultReceiver receiver = getResultReceiver();

        RestDefaultAdapter restService = getRestDefaultAdapter();

        BasicResponse<List<LivetickerEventVo>> serverResponse;
        try {
            serverResponse = restService.getLivetickerEvents(livetickerId);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }
        List<LivetickerEventVo> response = getContent(serverResponse);

        // An empty but non-null list is still saved and reported as success.
        if(response != null){
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
            persistenceFacade.saveLivetickerEvents(response);
            receiver.send(Constants.RESULT_LIVETICKER_EVENTS_OK, null);
        }
    }

    @Override
    protected boolean isFantickerService() {
        return true;
    }

}
