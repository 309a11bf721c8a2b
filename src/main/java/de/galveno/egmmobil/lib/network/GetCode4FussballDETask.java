/*
 * Requests an authorization code with the token loaded from TokenPersistenceService. The overrides
 * give AbstractTokenTask its request URL, redirect URL and authorization header, and onResultOk
 * receives the result string. getRequestUrl creates a fresh random state, and onResultOk compares
 * it with the state in the redirect, so getRequestUrl must run before onResultOk for a code to be
 * accepted. The outcome goes to the ResultReceiver as RESULT_CODE4FBDE_OK with the code under
 * "result_data", or as REQUEST_CANCELLED.
 */
package de.galveno.egmmobil.lib.network;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.auth.TokenPersistenceService;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;

/**
 * Fetches an authorization code for fussball.de using the stored DFBnet token.
 */
public class GetCode4FussballDETask extends AbstractTokenTask {

    /**
     * Loaded once in the constructor; it is null when no token is stored.
     */
    private OAuthTokenDFBnet mToken;
    private String mState = null;

    private DFBnetConfiguration mConfig = DFBnetConfiguration.getInstance();

    public GetCode4FussballDETask(Context context, ResultReceiver callback) {
        super(context, callback);

        mToken = TokenPersistenceService.getInstance().loadDFBnetToken(context);
        // Without a stored token there is nothing to put in the authorization header, so the task
        // is cancelled right away.
        if (mToken == null) {
            cancel(false);
        }
    }

    @Override
    public String getRequestUrl() {
        // Each call makes a new 25-character state and overwrites the previous one, so only a
        // redirect answering the latest request can match.
        mState = Util.randomString(25);
        return mConfig.getAuthenticationCode4FbdeURL(mState).toString();
    }

    @Override
    public String getRedirectUrl() {
        return mConfig.getCodeRedirectUrl();
    }

    @Override
    public String getAuthorizationString(final String... params) {
        // The header value is the token type and the access token joined by one space, e.g. type
        // Bearer and token abc give "Bearer abc".
        return mToken.getType() + " " + mToken.getAccessToken();
    }

    @Override
    public void onResultOk(String resultString) {
        Bundle result = new Bundle();
        // Removes the redirect URL and its '?' so only the query remains, e.g.
        // "<redirect>?code=abc&state=xyz" becomes "code=abc&state=xyz".
        QueryString query = new QueryString(resultString.replace(mConfig.getCodeRedirectUrl() + "?", ""));

        String code = query.getParameter("code");
        String state = query.getParameter("state");

        int resultCode;
        // the returned state has to match the one sent with the request
        if (code != null && state != null && state.equals(mState)) {
            result.putString("result_data", code);
            resultCode = Constants.RESULT_CODE4FBDE_OK;
        } else {
            // A missing code, a missing state and a mismatched state all end here, with an empty
            // bundle.
            resultCode = Constants.REQUEST_CANCELLED;
        }

        send(resultCode, result);
    }
}
