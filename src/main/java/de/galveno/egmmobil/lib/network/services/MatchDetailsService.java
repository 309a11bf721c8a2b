/*
 * Fetches the details of the match whose id is in the request parameters, saves them through the
 * persistence facade and sends RESULT_OK. The "fanticker" request flag decides what
 * isFantickerService returns. A RetrofitError goes to handleError and ends the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;

import retrofit.RetrofitError;

public class MatchDetailsService extends BaseService {

    /**
     * Holds the "fanticker" flag of the request being handled; it starts as false for a new
     * instance.
     */
    private boolean fantickerService;


    public MatchDetailsService() {
        super("MatchDetailService");
    }


    @Override
    protected boolean isFantickerService() {
        return fantickerService;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String matchId = mParams.getString("matchId");
        // Defaults to false, so requests without the flag make isFantickerService return false.
        fantickerService = mParams.getBoolean("fanticker", false);
        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<MatchDetailsVo> response = null;

        try {
            response = adapter.getMatchDetails(matchId);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        MatchDetailsVo matchDetailsVo = getContent(response);

        // Only non-null content overwrites the stored details.
        if (matchDetailsVo != null) {
            persistenceFacade.saveMatchDetails(matchDetailsVo);
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
