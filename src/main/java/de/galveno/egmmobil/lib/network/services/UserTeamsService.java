/*
 * Fetches the user's teams as TeamTypeTeamVo items through the default REST adapter, stores them
 * with saveFavoriteTeams and sends RESULT_OK. No extra request parameters are supplied here. A
 * RetrofitError goes to handleError and returns before anything is saved, and a null content from
 * getContent also sends nothing.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.TeamTypeTeamVo;

import java.util.List;

import retrofit.RetrofitError;

/**
 * The type UserTeamsService.
 */
public class UserTeamsService extends BaseService {

    /**
     * Instantiates a new UserTeamsService object.
     */
    public UserTeamsService() {
        super(UserTeamsService.class.getSimpleName());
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
        final BasicResponse<List<TeamTypeTeamVo>> serviceResponse;
        try {
            serviceResponse = restDefaultAdapter.getUserTeams();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        //process service response
        final List<TeamTypeTeamVo> response = getContent(serviceResponse);
        // Only null content is rejected; an empty list is saved and reported as success.
        if (response != null) {

            //get persistence facade
            final PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

            //save service response (favorite teams of user)
            persistence.saveFavoriteTeams(response);

            //forward result to listener
            resultReceiver = getResultReceiver();
            // The receiver is fetched only on this success path, after the teams are stored, so
            // the listener reads data that is already saved.
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
