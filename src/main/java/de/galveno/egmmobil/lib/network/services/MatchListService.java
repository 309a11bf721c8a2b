/*
 * Fetches a match list, choosing the request by whether the configuration has a fixed match list,
 * and stores it. The matches, teams and divisions are turned into a MatchListParser, which the
 * persistence facade saves, and then RESULT_OK is sent. getRequestExtraParams adds query values:
 * fixed from/to values for a fixed list, or the caller's bounds otherwise, plus optional team id
 * filters. A RetrofitError goes to handleError and ends the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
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

public class MatchListService extends BaseService {

    /**
     * Assigned in onHandleIntent and dereferenced in getRequestExtraParams, so that method depends
     * on onHandleIntent having set it first.
     */
    private DFBnetConfiguration mConfig;

    public MatchListService() {
        super("MatchListService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        mConfig = DFBnetConfiguration.getInstance();
        ResultReceiver resultReceiver = getResultReceiver();

        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<MatchListVo> response = null;

        try {
            // A fixed list uses the by-date request; every other case uses the general match
            // request.
            if (mConfig.isFixedMatchList()) {
                response = adapter.getMatchesByDate();
            } else {
                response = adapter.getMatches();
            }

        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        // Nothing is parsed, stored or reported when the content is null.
        MatchListVo matchListEnvelopeVo = getContent(response);

        if (matchListEnvelopeVo != null) {
            // open persistent store
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());

            // the match list parser helps to pre-process the data
            MatchListParser matchListParser = MatchListParser.create(matchListEnvelopeVo.getMatches(),
                    matchListEnvelopeVo.getTeams(), matchListEnvelopeVo.getDivisions());
            // What is persisted is the parser built from the three parts, not the raw response
            // object.
            persistenceFacade.saveMatchListParser(matchListParser);

            // report success
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }

    @Override
    protected Map<String, String> getRequestExtraParams(Bundle requestParams) {
        Map<String, String> extraParams = new HashMap<>();

        // in case a fixed match list is configured, the from and to parameters are fixed
        if (mConfig.isFixedMatchList()) {
            // Constant bounds used whenever a fixed match list is configured; the caller's from
            // and to are ignored in that case.
            long epochFrom = 1409875200000L;
            long epochTo = 1410503096000L;
            // The long values are sent as their decimal string form.
            extraParams.put("from", String.valueOf(epochFrom));
            extraParams.put("to", String.valueOf(epochTo));
        }
        // in any other case the time border are flexible
        else {
            // getInt gives 0 for an absent key, so 0 means no bound: from 0 is omitted, while from
            // 5 is sent as "5".
            int from = requestParams.getInt("from");
            if (from != 0) extraParams.put("from", String.valueOf(from));
            int to = requestParams.getInt("to");
            if (to != 0) extraParams.put("to", String.valueOf(to));
        }

        // A null string means the key was not supplied, so no filter is added.
        String includeTeamIds = requestParams.getString("include_team_ids");
        if (includeTeamIds != null) {
            extraParams.put("include_team_ids", includeTeamIds);
        }

        String excludeTeamIds = requestParams.getString("exclude_team_ids");
        if (excludeTeamIds != null) {
            extraParams.put("exclude_team_ids", excludeTeamIds);
        }

        return extraParams;
    }
}
