/*
 * Obtains a token with HTTP Basic credentials built from the task parameters and passes the raw
 * result string to the ResultReceiver under "result_data" with RESULT_TOKEN_OK.
 */
package de.galveno.egmmobil.lib.network;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.util.Constants;

/**
 * Fetches a token by login/password.
 */
public class LoginTask extends AbstractTokenTask {

    private DFBnetConfiguration mConfig = DFBnetConfiguration.getInstance();

    public LoginTask(Context context, ResultReceiver callback) {
        super(context, callback);
    }

    @Override
    public String getRequestUrl() {
        return mConfig.getAuthenticationURL().toString();
    }

    @Override
    public String getRedirectUrl() {
        return mConfig.getAuthRedirectUrl();
    }

    @Override
    public String getAuthorizationString(final String... params) {
        // params[0] is the login and params[1] the password; with fewer than two params this
        // throws ArrayIndexOutOfBoundsException.
        return "Basic " + encodeCredentials(params[0], params[1]);
    }

    @Override
    public void onResultOk(String resultString) {
        Bundle result = new Bundle();
        result.putString("result_data", resultString);

        send(Constants.RESULT_TOKEN_OK, result);
    }

    private String encodeCredentials(final String login, final String password) {
        // Basic scheme: login and password joined by a colon and Base64 encoded without line
        // breaks, e.g. user and pw give "user:pw" and then "dXNlcjpwdw==".
        final String credentials = login + ":" + password;
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

}
