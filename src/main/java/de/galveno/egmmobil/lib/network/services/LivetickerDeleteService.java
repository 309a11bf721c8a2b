/*
 * Deletes a liveticker. Local state is cleared first and the server delete is requested last, so
 * the device drops the ticker even when the network call fails. No result is sent to any receiver.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;

import retrofit.RetrofitError;

public class LivetickerDeleteService extends BaseService {

    public LivetickerDeleteService() {
        super("LivetickerDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());

        String livetickerId = mParams.getString("livetickerId");

        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        try {
            // Order matters: the queued events are deleted and the stored liveticker, its events
            // and its players are cleared by saving null, all before deleteLiveticker. A
            // RetrofitError from the server call therefore leaves local data already removed.
            persistenceFacade.deleteLivetickerQueue(livetickerId);
            persistenceFacade.saveLiveticker(null);
            persistenceFacade.saveLivetickerEvents(null);
            persistenceFacade.saveLivetickerPlayers(null);
            restDefaultAdapter.deleteLiveticker(livetickerId);
        } catch (RetrofitError e) {
            // Server errors are ignored, local data is already cleared
        }
    }

    @Override
    protected boolean isFantickerService() {
        return true;
    }

}
