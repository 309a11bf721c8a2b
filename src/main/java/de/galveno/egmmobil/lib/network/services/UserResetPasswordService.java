/*
 * Requests a password reset for the user name and email taken from the request parameters, using
 * the simple REST adapter. It sends RESULT_OK when the server answers with a non-null string. A
 * RetrofitError is passed to handleError and stops the request before any result is sent.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestSimpleAdapter;
import de.galveno.egmmobil.lib.util.Constants;

import retrofit.RetrofitError;

/**
 * The type UserResetPasswordService.
 */
public class UserResetPasswordService extends BaseService {

    /**
     * Instantiates a new UserResetPasswordService object.
     */
    public UserResetPasswordService() {
        super(UserResetPasswordService.class.getSimpleName());
    }

    /**
     * onHandleIntent
     *
     * @param intent the intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        final String userName;
        final String email;

        ResultReceiver resultReceiver;

        // A missing key yields null from getString, and that null is passed on to the request as
        // is.
        userName = mParams.getString("userName");
        email = mParams.getString("email");

        String serviceResponse;

        //load service response
        RestSimpleAdapter restSimpleAdapter = getRestSimpleAdapter();
        try {
            serviceResponse = restSimpleAdapter.postUserPasswordReset(userName, email);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        //process service response
        if (serviceResponse != null) {

            //forward result to listener
            resultReceiver = getResultReceiver();
            // Sent only for a non-null reply whose text is not inspected; a null reply sends
            // nothing.
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
