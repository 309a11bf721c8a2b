/*
 * Fetches the divisions for the current user through the default REST adapter, saves the list with
 * saveDivisions and then sends RESULT_OK. getRequestExtraParams builds the request filters from
 * the request bundle: each of six fixed keys is copied only when the bundle holds a string for it.
 * A RetrofitError goes to handleError and returns without a result, and a null content from
 * getContent also ends the call without sending anything.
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
 * The type UserDivisionsService.
 */
public class UserDivisionsService extends BaseService {

    /**
     * Instantiates a new UserDivisionsService object.
     */
    public UserDivisionsService() {
        super(UserDivisionsService.class.getSimpleName());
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
            serviceResponse = restDefaultAdapter.getUserDivisions();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        //process service response
        List<DivisionVo> response = getContent(serviceResponse);
        // An empty list is not null, so it is still saved and reported as success.
        if (response != null) {

            //get persistence facade
            final PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

            //save service response
            persistence.saveDivisions(response);

            //forward result to listener
            resultReceiver = getResultReceiver();
            // The list is saved before the receiver is notified, so a listener reacting to
            // RESULT_OK can read the stored divisions.
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }

    /**
     * extra HTTP request parameters
     */
    @Override
    protected Map<String, String> getRequestExtraParams(Bundle requestParams) {
        final Map<String, String> requestExtraParams = new HashMap<>();
        final String[] keys = new String[]{"season_id", "tenant_id", "competition_basic_type_id", "team_type_id", "competition_level_id", "playing_area_id"};

        String value;
        for (String key : keys) {
            // Bundle.getString returns null both for a missing key and for a key holding a
            // non-string value, so such entries are left out. For example, a bundle with season_id
            // "12" and no other keys gives a map holding only season_id=12.
            value = requestParams.getString(key);
            if (value != null) {
                requestExtraParams.put(key, value);
            }
        }
        // Never null; the map is empty when none of the six keys is present.
        return requestExtraParams;
    }
}
