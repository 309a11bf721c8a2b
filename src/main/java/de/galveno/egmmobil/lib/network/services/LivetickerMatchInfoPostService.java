/*
 * Posts match details for a liveticker, the spectator count and the venue, both optional. The
 * LivetickerVo the server returns is stored before RESULT_OK is sent. Failures go to handleError
 * and end the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import retrofit.RetrofitError;

public class LivetickerMatchInfoPostService extends BaseService {

    public LivetickerMatchInfoPostService(){
        super("LivetickerMatchInfoPostService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());

        String livetickerId = mParams.getString("livetickerId");
        // -1 marks no value: a missing key and an explicit -1 both become null, so the request
        // carries no spectator count, while 0 is kept as a real count.
        Integer spectators = mParams.getInt("spectators", -1);
        if(spectators == -1)
            spectators = null;
        // A missing venue stays null.
        String venue = mParams.getString("venue", null);

        ResultReceiver receiver = getResultReceiver();
        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();

        BasicResponse<LivetickerVo> serverResponse;
        try {
            serverResponse = restDefaultAdapter.postMatchInfos(livetickerId, spectators, venue);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }
        LivetickerVo response = getContent(serverResponse);
        // Null content leaves the stored liveticker unchanged and sends nothing.
        if(response != null){
            persistenceFacade.saveLiveticker(response);
            receiver.send(Constants.RESULT_OK, null);
        }
    }

    @Override
    protected boolean isFantickerService() {
        return true;
    }
}
