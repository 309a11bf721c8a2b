/*
 * Fetches the liveticker for the match id in the request parameters, saves it through the
 * persistence facade and sends RESULT_LIVETICKER_OK. On a RetrofitError, handleError runs and the
 * call returns without a result. Null content is silently dropped.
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

public class LivetickerService extends BaseService {

    public LivetickerService() {
        super("LivetickerService");
    }


    @Override
    protected boolean isFantickerService() {
        return true;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<LivetickerVo> response = null;
        // Read after the base handler has run; an absent key gives null, which goes to the adapter
        // as is.
        String matchId = mParams.getString("matchId");

        try {
            response = adapter.getLiveticker(matchId);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        LivetickerVo liveticker = getContent(response);

        // Only a non-null liveticker replaces the stored one, so a failed fetch keeps the previous
        // copy.
        if (liveticker != null) {
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
            persistenceFacade.saveLiveticker(liveticker);
            resultReceiver.send(Constants.RESULT_LIVETICKER_OK, null);
        }
    }

}
