/*
 * Posts the locally stored match details as the result of the match whose id is in the request
 * parameters. It then replaces the stored details with the server's version and sends
 * RESULT_SAVE_OK. getRequestExtraHeaderParams adds a "Liveticker" header when the request asks for
 * it. A RetrofitError goes to handleError and ends the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class MatchDetailsPostService extends BaseService {

    public MatchDetailsPostService() {
        super("MatchDetailsPostService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String matchId = mParams.getString("matchId");
        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
        // The body is the match details currently persisted, so edits must already be saved before
        // this service runs.
        MatchDetailsVo matchDetailsVo = persistenceFacade.loadMatchDetails();
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<MatchDetailsVo> response = null;

        try {
            response = adapter.postMatchResult(matchId, matchDetailsVo);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        MatchDetailsVo match = getContent(response);

        if (match != null) {
            // Storing the returned object keeps local data in line with what the server accepted.
            persistenceFacade.saveMatchDetails(match);
            resultReceiver.send(Constants.RESULT_SAVE_OK, null);
        }
    }

    @Override
    protected Map<String, String> getRequestExtraHeaderParams(Bundle requestParams) {
        Map<String, String> extraHeaders = new HashMap<>();

        boolean liveMatch = requestParams.getBoolean("liveticker");

        // An absent or false flag adds no header at all; true adds "Liveticker" with the value
        // "true".
        if (liveMatch) {
            extraHeaders.put("Liveticker", String.valueOf(liveMatch));
        }

        return extraHeaders;
    }
}
