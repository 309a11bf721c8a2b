/*
 * Deletes a liveticker player on the server. Only when the server confirms with Boolean true is
 * the player removed from the local container. No receiver message is sent in any case.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import retrofit.RetrofitError;

public class LivetickerPlayerDeleteService extends BaseService {

    public LivetickerPlayerDeleteService(){
        super("LivetickerPlayerDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());

        String playerId = mParams.getString("playerId");

        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();

        try {
            BasicResponse<Boolean> response = restDefaultAdapter.deleteLivetickerPlayer(playerId);
            // A null response, null or false content, or a swallowed RetrofitError all leave local
            // data untouched, so the player stays in the container while the deletion is
            // unconfirmed.
            if(response != null){
                Boolean deleted = getContent(response);
                if(deleted != null && deleted){
                    persistenceFacade.deleteLivetickerPlayerFromContainer(playerId, true);
                }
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
