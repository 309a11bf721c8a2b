/*
 * Downloads the player container of the liveticker whose id is in the request parameters and
 * stores it through the persistence facade. Success is reported with RESULT_LIVETICKER_PLAYERS_OK.
 * A RetrofitError goes to handleError and ends the call, and null content neither stores nor
 * reports anything.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerContainerVo;

import retrofit.RetrofitError;

public class LivetickerPlayersService extends BaseService {

    public LivetickerPlayersService() {
        super("LivetickerPlayersService");
    }


    @Override
    protected boolean isFantickerService() {
        return true;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        // getString returns null when the key is absent, and the value is passed to the adapter
        // unchanged.
        String livetickerId = mParams.getString("livetickerId");
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<LivetickerPlayerContainerVo> response = null;

        try {
            response = adapter.getLivetickerPlayers(livetickerId);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        LivetickerPlayerContainerVo playerContainerVo = getContent(response);

        // The facade is only fetched once there is data to save, so a failed or empty response
        // never touches storage.
        if (playerContainerVo != null) {
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
            persistenceFacade.saveLivetickerPlayers(playerContainerVo);
            resultReceiver.send(Constants.RESULT_LIVETICKER_PLAYERS_OK, null);
        }
    }
}
