/*
 * Uploads the locally persisted liveticker player for the liveticker id given in the request
 * parameters, then stores the player the server sends back. The returned player is saved on its
 * own and also put into the player container. It goes on the home or away side depending on
 * whether its team matches the home team of the stored liveticker. A RetrofitError goes to
 * handleError and ends the call with no result. After the local stores,
 * RESULT_LIVETICKER_PLAYER_OK is sent to the result receiver.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.TeamSite;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import retrofit.RetrofitError;

public class LivetickerPlayerPostService extends BaseService {

    public LivetickerPlayerPostService() {
        super("LivetickerPlayerPostService");
    }


    @Override
    protected boolean isFantickerService() {
        return true;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String livetickerId = mParams.getString("livetickerId");
        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
        // The body of the POST is the player currently held in persistence, not data carried by
        // the intent.
        LivetickerPlayerVo playerVo = persistenceFacade.loadLivetickerPlayer();
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<LivetickerPlayerVo> response = null;

        try {
            response = adapter.postLivetickerPlayer(livetickerId, playerVo);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        // Nothing is stored or reported unless getContent yields a player.
        LivetickerPlayerVo player = getContent(response);

        if (player != null) {
            // after the server responded successful store the new player in the database
            persistenceFacade.saveLivetickerPlayer(player);

            // update the cache
            // get the local team id
            LivetickerVo liveticker = persistenceFacade.loadLiveticker();
            String localTeamId = liveticker.getHome().getId();
            String playerTeamId = player.getTeam();
            // The player's team string is compared exactly with the home team id: home "12" and
            // player "12" gives HOME, and any other value gives AWAY.
            TeamSite teamSite = playerTeamId.equals(localTeamId) ? TeamSite.HOME : TeamSite.AWAY;
            persistenceFacade.saveLivetickerPlayerToContainer(player, teamSite, true);

            resultReceiver.send(Constants.RESULT_LIVETICKER_PLAYER_OK, null);
        }
    }
}
