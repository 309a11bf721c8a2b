/*
 * Looks up the liveticker for a match by matchId, saves it and sends RESULT_LIVETICKER_OK when the
 * server returns one. RetrofitErrors go to handleError.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import retrofit.RetrofitError;

public class LivetickerMatchService extends BaseService {

    public LivetickerMatchService(){
        super("LivetickerMatchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        ResultReceiver receiver = getResultReceiver();
        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();

        BasicResponse<LivetickerVo> serverResponse;
        String matchId = mParams.getString("matchId");
        try {
            serverResponse = restDefaultAdapter.getLivetickerByMatch(matchId);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }
        LivetickerVo response = getContent(serverResponse);
        if(response != null){
            // The liveticker is stored before the receiver is told, so handlers of
            // RESULT_LIVETICKER_OK can read it.
            PersistenceFacadeFactory.getInstance(getApplicationContext()).saveLiveticker(response);
            receiver.send(Constants.RESULT_LIVETICKER_OK, null);
        }
        else{
            // With no content, RESULT_LIVETICKER_NOT_EXIST is sent only when the response has no
            // messages. A response that carries messages sends nothing, so it is not reported as a
            // missing liveticker.
            if(serverResponse.getMessages() == null || serverResponse.getMessages().isEmpty()){
                receiver.send(Constants.RESULT_LIVETICKER_NOT_EXIST, null);
            }
        }
    }

    @Override
    protected boolean isFantickerService() {
        return true;
    }

}
