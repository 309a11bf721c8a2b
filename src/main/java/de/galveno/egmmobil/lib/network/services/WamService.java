/*
 * Fetches WamData through the default REST adapter, stores it with saveWamData and signals
 * RESULT_WAM_OK instead of the generic RESULT_OK. getRequestExtraParams copies the same six filter
 * keys as UserDivisionsService from the request bundle, each only when a string is present. A
 * RetrofitError goes to handleError and returns without a result, and null content from getContent
 * ends the call without sending anything.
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
import de.galveno.egmmobil.lib.vo.WamData;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Declares no fields, so each intent is handled only from its request bundle and the base-class
 * adapters.
 */
public class WamService extends BaseService {

    /**
     * Instantiates a new WamService object.
     */
    public WamService() {
        super(WamService.class.getSimpleName());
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
        final RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        final BasicResponse<WamData> serviceResponse;
        try {
            serviceResponse = restDefaultAdapter.getWamData();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        //process service response
        final WamData response = getContent(serviceResponse);
        // The data is saved before the receiver is notified, so a listener reacting to
        // RESULT_WAM_OK finds it already stored.
        if (response != null) {

            //get persistence facade
            final PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

            //save service response
            persistence.saveWamData(response);

            //forward result to listener
            resultReceiver = getResultReceiver();
            resultReceiver.send(Constants.RESULT_WAM_OK, null);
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
            // A missing key or a non-string value gives null and is skipped. For example,
            // tenant_id "3" and team_type_id "5" give a map with exactly those two entries.
            value = requestParams.getString(key);
            if (value != null) {
                requestExtraParams.put(key, value);
            }
        }
        // Never null; the map is empty when the bundle holds none of the keys.
        return requestExtraParams;
    }
}
