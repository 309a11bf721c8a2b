/*
 * Posts the current match section and elapsed duration of a liveticker to the server. On non-null
 * LivetickerKickoffVo content it updates the stored kickoff times before sending RESULT_OK.
 * Invalid input skips the request entirely.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.model.MatchSections;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.LivetickerKickoffVo;

import retrofit.RetrofitError;

public class LivetickerCurrentMinuteService extends BaseService {

    public LivetickerCurrentMinuteService(){
        super("LivetickerCurrentMinuteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String livetickerId = mParams.getString("livetickerId");
        int matchSectionId = mParams.getInt("matchSectionId");
        long durationMillis = mParams.getLong("durationMillis");

        // Returns without a request or a receiver message when the section is
        // MatchSections.ID_NONE or the duration is negative. A missing durationMillis key reads as
        // 0 and passes this check.
        if(matchSectionId == MatchSections.ID_NONE || durationMillis < 0){
            return;
        }

        BasicResponse<LivetickerKickoffVo> serverResponse;
        try {
            serverResponse = getRestDefaultAdapter().postLivetickerCurrentMinute(livetickerId,
                    matchSectionId, durationMillis);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        LivetickerKickoffVo response = getContent(serverResponse);
        if(response != null){
            PersistenceFacadeFactory.getInstance(getApplicationContext()).updateLivetickerKickoffTimes(response);
            getResultReceiver().send(Constants.RESULT_OK, null);
        }
    }

    @Override
    protected boolean isFantickerService() {
        return true;
    }

}
