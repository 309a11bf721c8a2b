/*
 * Fetches a division's match list on the IntentService worker thread, stores it locally and
 * signals success through the ResultReceiver. The divisionId is read from mParams after the base
 * onHandleIntent call. The response content is built into a MatchListParser from its matches,
 * teams and divisions and saved through the persistence facade. getRequestExtraParams turns
 * optional from and to values of the params Bundle into a string map returned to the base class.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.MatchListVo;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class DivisionMatchListService extends BaseService {

    public DivisionMatchListService() {
        super("DivisionMatchListService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String divisionId = mParams.getString("divisionId");

        ResultReceiver receiver = getResultReceiver();
        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();

        BasicResponse<MatchListVo> serverResponse;
        try {
            serverResponse = restDefaultAdapter.getDivisionMatches(divisionId);
        } catch (RetrofitError e) {
            // A RetrofitError goes to handleError and the method returns, so nothing is saved and
            // RESULT_OK is not sent.
            handleError(e);
            return;
        }

        MatchListVo response = getContent(serverResponse);
        // Null content means nothing is stored and the receiver gets no message.
        if(response != null) {
            MatchListParser data = MatchListParser
                    .create(response.getMatches(), response.getTeams(), response.getDivisions());
            PersistenceFacadeFactory.getInstance(getApplicationContext()).saveMatchListParser(data);
            receiver.send(Constants.RESULT_OK, null);
        }
    }

    @Override
    protected Map<String, String> getRequestExtraParams(Bundle params) {
        Map<String, String> result = new HashMap<>();
        int from = params.getInt("from");
        if (from != 0) {
            result.put("from", String.valueOf(from));
        }
        int to = params.getInt("to");
        if (to != 0) {
            result.put("to", String.valueOf(to));
        }
        return result;
    }

}
