package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.UserVo;

import retrofit.RetrofitError;

/**
 * The type UserService.
 */
public class UserService extends BaseService {

    /**
     * If true this service is handled as Fanticker service
     */
    private boolean fantickerService;

    /**
     * Instantiates a new UserService object.
     */
    public UserService() {
        super(UserService.class.getSimpleName());
    }

    /**
     * onHandleIntent
     *
     * @param intent the intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        //get request parameter (3001: read user, 3002: save AGB info)
        final int requestMode = mParams.getInt("requestMode", Constants.REQUEST_MODE_GET_USER);
        final String agbId = mParams.getString("agbId");
        // Kept in a field because isFantickerService returns it. It defaults to false when the
        // extra is missing.
        fantickerService = mParams.getBoolean("fanticker", false);

        final ResultReceiver resultReceiver = getResultReceiver();

        //load service response
        final RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        // Checked before the request, so a cancelled job skips the network call. Reporting it
        // needs a receiver.
        if (isCancelled() && resultReceiver != null) {
            resultReceiver.send(Constants.REQUEST_CANCELLED, null);
            return;
        }
        // Stays null for a mode other than 3001 or 3002, which ends in 9900 unless the job was
        // cancelled.
        UserVo serviceResponse = null;
        try {
            if (requestMode == Constants.REQUEST_MODE_GET_USER) {
                serviceResponse = restDefaultAdapter.getUser();
            } else if (requestMode == Constants.REQUEST_MODE_POST_AGBINFO) {
                serviceResponse = restDefaultAdapter.saveAgbinfo(agbId);
            }
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        // Checked again after the call, so a result that arrives after cancellation is dropped
        // without being saved.
        if (isCancelled() && resultReceiver != null) {
            resultReceiver.send(Constants.REQUEST_CANCELLED, null);
        } else if (serviceResponse != null && serviceResponse.getUserinfo() != null) {

            //get persistence facade
            final PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

            // The lookup uses the preferred username from the response. When no stored user
            // matches, all stored users are deleted before saving.
            UserVo persistedUser = persistence.loadUserByUsername(serviceResponse.getUserinfo().getPreferred_username());

            // no persisted user with this name: delete all stored users
            if (persistedUser == null) {
                persistence.deleteUsers();
            }

            if (requestMode == Constants.REQUEST_MODE_GET_USER) {

                //save service response
                persistence.saveUser(serviceResponse);

                //forward result to listener
                resultReceiver.send(Constants.RESULT_USER_OK, null);
            } else {

                // update the AGB info of the persisted user, or store the response when none exists
                if (persistedUser == null) {
                    persistedUser = serviceResponse;
                }
                persistedUser.setAgbinfo(serviceResponse.getAgbinfo());

                //save service response
                persistence.saveUser(persistedUser);

                resultReceiver.send(Constants.RESULT_SAVEAGB_OK, null);
            }

        } else {
            // Also reached when the response has no userinfo, not only when it is null.
            resultReceiver.send(Constants.RESULT_REQUEST_FAILED, null);
        }
    }

    /**
     * @return true if is fanticker service
     */
    @Override
    public boolean isFantickerService() {
        return fantickerService;
    }
}
