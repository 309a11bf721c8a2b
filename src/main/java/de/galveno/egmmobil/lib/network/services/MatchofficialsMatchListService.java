/*
 * Fetches the match list for match officials, builds a MatchListParser from its matches, teams and
 * divisions, and saves that through the persistence facade. It then sends RESULT_OK.
 * getRequestExtraParams always supplies a "matchesFilterId" query value taken from the request
 * parameters. A RetrofitError goes to handleError and ends the call without a result.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.MatchListVo;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class MatchofficialsMatchListService extends BaseService {

    public MatchofficialsMatchListService() {
        super("MatchofficialsMatchListService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<MatchListVo> response = null;

        try {
            response = adapter.getMatchofficialsMatches();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        // Null content skips both the store and the result callback.
        MatchListVo matchListEnvelopeVo = getContent(response);

        if (matchListEnvelopeVo != null) {
            // open persistent store
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());

            // the match list parser helps to pre-process the data
            MatchListParser matchListParser = MatchListParser.create(matchListEnvelopeVo.getMatches(),
                    matchListEnvelopeVo.getTeams(), matchListEnvelopeVo.getDivisions());
            // The pre-processed parser is stored rather than the raw list, the same way as the
            // general match list.
            persistenceFacade.saveMatchListParser(matchListParser);

            // report success
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }


    @Override
    protected Map<String, String> getRequestExtraParams(Bundle requestParams) {
        Map<String, String> extraParams = new HashMap<>();
        // getInt returns 0 for an absent key, so the parameter is always sent: a filter id of 3
        // becomes "3", and a missing one becomes "0".
        extraParams.put("matchesFilterId", String.valueOf(requestParams.getInt("matchesFilterId")));
        return extraParams;
    }
}
