/*
 * Sends a password change for the user named in the request parameters through the simple REST
 * adapter, and reports RESULT_OK to the result receiver when the server answers with any non-null
 * string. The four parameters are read from mParams after the base call, and the language of the
 * current locale is added to them. A RetrofitError is passed to handleError and ends the request
 * with no result sent.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestSimpleAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;

import retrofit.RetrofitError;

/**
 * The type UserChangePasswordService.
 */
public class UserChangePasswordService extends BaseService {

    /**
     * Instantiates a new UserChangePasswordService object.
     */
    public UserChangePasswordService() {
        super(UserChangePasswordService.class.getSimpleName());
    }

    /**
     * onHandleIntent
     *
     * @param intent the intent
     */
    @SuppressWarnings("Duplicates")
    @Override
    protected void onHandleIntent(Intent intent) {
        // The base call runs first; mParams and the adapters are read only after it.
        super.onHandleIntent(intent);
        final String userName;
        final String oldPassword;
        final String newPassword;
        final String confirmPassword;
        final String language;

        ResultReceiver resultReceiver;

        userName = mParams.getString("userName");
        oldPassword = mParams.getString("password");
        newPassword = mParams.getString("passwordNew");
        confirmPassword = mParams.getString("passwordConfirm");
        // Only the language part of the locale is sent, so a locale of de_DE gives "de".
        language = Util.getCurrentLocale().getLanguage();

        String serviceResponse;

        //load service response
        RestSimpleAdapter restSimpleAdapter = getRestSimpleAdapter();
        try {
            serviceResponse = restSimpleAdapter.postUserPasswordChange(userName, oldPassword, newPassword, confirmPassword, language);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        //process service response
        if (serviceResponse != null) {

            //forward result to listener
            resultReceiver = getResultReceiver();
            // Reached for any non-null reply because the text itself is not examined; a null reply
            // leaves the caller without any result.
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
