/*
 * Runs one authorization request in the background and reports the outcome to a ResultReceiver.
 * Subclasses supply the request URL, the authorization header value, the expected callback URL and
 * the success handling. doInBackground sends a GET with redirects turned off. A 302 or 303 whose
 * Location starts with the callback URL counts as success, and onPostExecute then passes that
 * Location to onResultOk. Any other outcome goes to the receiver as a result code with a bundle
 * holding a message and a numeric error code; each task creates its own HTTP client and shuts it
 * down afterwards.
 */
package de.galveno.egmmobil.lib.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

abstract public class AbstractTokenTask extends AsyncTask<String, Void, Integer> {

    // oauth constants
    protected static final String BASIC = "Basic";

    // authorization constants
    private static final String AUTHORIZATION = "authorization";
    /**
     * Apache HttpClient parameter name; it is set to false below so that a redirect comes back as
     * the response itself and its Location can be inspected.
     */
    private static final String HANDLE_REDIRECTS = "http.protocol.handle-redirects";
    private static final String LOCATION = "Location";
    /**
     * Connecting may take up to 3 s and waiting for data up to 10 s; a read timeout is caught
     * below as SocketTimeoutException.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 3000;
    private static final int SOCKET_TIMEOUT_MILLIS = 10000;

    private DFBnetConfiguration mConfig;
    private ResultReceiver mCallback;
    private Context mContext;
    /**
     * Holds the callback Location on success and otherwise a reason phrase, an exception message
     * or the retry text; it is sent as "result_data".
     */
    private String mResultString;
    /**
     * Stays 0 unless a non-redirect response carries a numeric X-DFBnet-LoginErrorCode header; it
     * is sent as "result_errorcode".
     */
    private Integer mResultDfbnetErrorCode = Integer.valueOf(0);

    public AbstractTokenTask(Context context, ResultReceiver callback) {
        mContext = context;
        mConfig = DFBnetConfiguration.getInstance();
        mCallback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // check if connection available
        if (!Util.isOnline(mContext)) {
            return Constants.RESULT_NO_CONNECTION;
        }

        // Cancellation is checked before building the request, before executing it and after it,
        // so a cancelled task returns REQUEST_CANCELLED at the next checkpoint.
        if (isCancelled()) {
            return Constants.REQUEST_CANCELLED;
        }

        String requestUrl = getRequestUrl();
        // The params given to execute reach the subclass unchanged and are used to build the
        // header value.
        String authorizationString = getAuthorizationString(params);

        if (mConfig.isDebugMode()) {
            Log.i("dfbnetmobil", "providing credentials for " + AUTHORIZATION);
        }

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(requestUrl);
        request.addHeader(AUTHORIZATION, authorizationString);

        // do not auto follow redirects
        HttpParams httpParameters = new BasicHttpParams();
        httpParameters.setParameter(HANDLE_REDIRECTS, Boolean.FALSE);
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_MILLIS);
        request.setParams(httpParameters);

        if (isCancelled()) {
            return Constants.REQUEST_CANCELLED;
        }

        try {
            HttpResponse result = client.execute(request);
            final int stateCode = result.getStatusLine().getStatusCode();
            if (mConfig.isDebugMode()) {
                Log.i("dfbnetmobil", "retrieved result: " + stateCode);
            }
            // 302 / 303: redirect to the callback url
            if (stateCode == 302 || stateCode == 303) {
                Header[] locations = result.getHeaders(LOCATION);
                // A redirect without a Location, or one not starting with the callback URL, falls
                // through to RESULT_ERROR_SERVICE_ERROR below, and mResultString then keeps the
                // Location if one was present.
                if (locations != null && locations.length >= 1) {
                    mResultString = locations[0].getValue();
                    if (mConfig.isDebugMode()) {
                        Log.i("dfbnetmobil", "check redirect: " + mResultString);
                    }
                    if (isCallBackUrl(mResultString)) {
                        return Constants.RESULT_OK;
                    }
                }
            } else {
                mResultString = result.getStatusLine().getReasonPhrase();
                final Header loginError = result.getFirstHeader("X-DFBnet-LoginErrorCode");
                if (loginError != null && !TextUtils.isEmpty(loginError.getValue())) {
                    // Takes at most the first four characters: "1234x" gives 1234 and "12" gives
                    // 12, while a non-integer such as "ab12" leaves the code at 0.
                    String errorCode = loginError.getValue().substring(0, Math.min(4, loginError.getValue().length()));
                    try {
                        mResultDfbnetErrorCode = Integer.valueOf(errorCode);
                    } catch (NumberFormatException nfe) {

                    }
                }
                if (mConfig.isDebugMode()) {
                    Log.i("dfbnetmobil", "error on authorization: " + stateCode + " " + mResultString + " (" + mResultDfbnetErrorCode + ")");
                }
               // The raw HTTP status, for example 401, becomes the result code handed to the
               // receiver.
               return stateCode;
            }
        } catch (SocketTimeoutException ste) {
            if (mConfig.isDebugMode()) {
                ste.printStackTrace();
            }
            mResultString = mContext.getString(R.string.errorServiceNotAvailableRetry);
        } catch (IOException e) {
            if (mConfig.isDebugMode()) {
                e.printStackTrace();
            }
            mResultString = e.getMessage();
        } catch (Exception e) {
            if (mConfig.isDebugMode()) {
                e.printStackTrace();
            }
            mResultString = e.getMessage();
        } finally {
            // Runs on every path, including the early returns above, and releases this task's own
            // client.
            client.getConnectionManager().shutdown();
        }

        if (isCancelled()) {
            return Constants.REQUEST_CANCELLED;
        }

        return Constants.RESULT_ERROR_SERVICE_ERROR;
    }

    @Override
    protected void onPostExecute(Integer code) {
        // AsyncTask calls onPostExecute only for tasks that were not cancelled, so a cancelled
        // task reaches the receiver through onCancelled instead. On success this class sends
        // nothing itself; onResultOk decides what happens.
        if (code.intValue() == Constants.RESULT_OK) {
            onResultOk(mResultString);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("result_data", mResultString);
        bundle.putInt("result_errorcode", mResultDfbnetErrorCode);
        send(code, bundle);
    }

    /**
     * Provide a string which is necessary for authorization
     */
    abstract public String getAuthorizationString(String... params);

    /**
     * Provide a callback url
     */
    abstract public String getRedirectUrl();

    /**
     * Provide a request url
     */
    abstract public String getRequestUrl();

    /**
     * Process result if successful
     */
    abstract public void onResultOk(String result);

    /**
     * Check if a returned url is the callback url
     * (starts with the redirect url)
     */
    public boolean isCallBackUrl(String url) {
        // A prefix test: a Location made of the redirect URL plus a query string matches, and a
        // Location with any other start does not; null or empty on either side never matches.
        String redirectUrl = getRedirectUrl();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(redirectUrl)) {
            return false;
        }
        return (url.startsWith(redirectUrl));
    }

    @Override
    protected void onCancelled() {
        send(Constants.REQUEST_CANCELLED, null);
    }


    /**
     * Send result to initial request
     */
    public void send(int resultCode, Bundle resultData) {
        // With no receiver the result is dropped.
        if (mCallback != null) {
            mCallback.send(resultCode, resultData);
        }
    }
}
