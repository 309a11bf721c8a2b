/*
 * Checks a proposed new password on the server and stores the list it returns through
 * savePolicyCriterionMessages, then sends RESULT_OK. Unlike the sibling services, an HTTP 400
 * failure does not end the request: its body is taken as the result list and saved the same way as
 * a successful reply. Any other RetrofitError goes to handleError and returns with nothing saved
 * or sent.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The type UserCheckPasswordService.
 */
public class UserCheckPasswordService extends BaseService {

    /**
     * Instantiates a new UserCheckPasswordService object.
     */
    public UserCheckPasswordService() {
        super(UserCheckPasswordService.class.getSimpleName());
    }

    /**
     * onHandleIntent
     *
     * @param intent the intent
     */
    @SuppressWarnings("Duplicates")
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        final String userName;
        final String oldPassword;
        final String newPassword;
        final String language;

        ResultReceiver resultReceiver;

        userName = mParams.getString("userName");
        oldPassword = mParams.getString("password");
        newPassword = mParams.getString("passwordNew");
        language = Util.getCurrentLocale().getLanguage();

        // Raw List because this one variable holds either the successful return value or the
        // converted body of a 400 error.
        List serviceResponse;

        //load service response
        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        try {
            serviceResponse = restDefaultAdapter.postUserPasswordCheck(userName, oldPassword, newPassword, language);
        } catch (RetrofitError e) {
            final Response response = e.getResponse();
            // Only a 400 with a body is recovered. A network failure has no response (null), and
            // any other status or a missing body also goes to handleError. For example, a 401 ends
            // the request, while a 400 with a body continues.
            if (response == null || response.getStatus() != 400 || response.getBody() == null) {
                handleError(e);
                return;
            }

            //a 400 response carries the policy criterion messages in its body
            serviceResponse = (List) e.getBody();
        }

        //process service response
        if (serviceResponse != null) {
            final PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

            // Saved on both paths, so after RESULT_OK the stored messages may come from a passing
            // check or from a 400 rejection.
            persistence.savePolicyCriterionMessages(serviceResponse);

            //forward result to listener
            resultReceiver = getResultReceiver();
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
