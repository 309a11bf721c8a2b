/*
 * Loads the divisions of the user's teams through the default REST adapter, stores them with the
 * same saveDivisions call that UserDivisionsService uses, and then sends RESULT_OK.
 * getRequestExtraParams narrows the request with the optional include_team_ids and
 * exclude_team_ids strings from the request bundle. A RetrofitError goes to handleError with no
 * result sent, and a null content from getContent also ends the call without sending anything.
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
import de.galveno.egmmobil.lib.vo.DivisionVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The type UserTeamDivisionsService.
 */
public class UserTeamDivisionsService extends BaseService {

    /**
     * Instantiates a new UserTeamDivisionsService object.
     */
    public UserTeamDivisionsService() {
        super(UserTeamDivisionsService.class.getSimpleName());
    }

    /**
     * onHandleIntent
     *
     * @param intent the intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver resultReceiver;

        //load service response
        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        BasicResponse<List<DivisionVo>> serviceResponse;
        try {
            serviceResponse = restDefaultAdapter.getUserTeamDivisions();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        //process service response
        List<DivisionVo> response = getContent(serviceResponse);
        // An empty list passes this check and is saved and reported like any other list.
        if (response != null) {

            //get persistence facade
            final PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

            //save service response
            persistence.saveDivisions(response);

            //forward result to listener
            resultReceiver = getResultReceiver();
            // Saving comes before this send, so the stored divisions are in place when the
            // listener gets RESULT_OK.
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }

    /**
     * extra HTTP request parameters
     */
    @Override
    protected Map<String, String> getRequestExtraParams(Bundle requestParams) {
        // Despite its name, this map is returned as the request extra parameters.
        final Map<String, String> requestExtraHeaders = new HashMap<>();
        String value;

        // Each value is passed through as the single string held in the bundle, with no splitting
        // or checking. For example, include_team_ids "4,7" with no exclude key gives only
        // include_team_ids=4,7.
        value = requestParams.getString("include_team_ids");
        if (value != null) {
            requestExtraHeaders.put("include_team_ids", value);
        }

        value = requestParams.getString("exclude_team_ids");
        if (value != null) {
            requestExtraHeaders.put("exclude_team_ids", value);
        }

        // Empty when neither key holds a string in the bundle.
        return requestExtraHeaders;
    }
}
