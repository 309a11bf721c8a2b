/*
 * Shared base for the IntentService classes that call the REST backend. onHandleIntent stores the
 * intent extras and the ResultReceiver passed under "callback"; subclasses call it first and then
 * build an adapter whose interceptor takes extra parameters and headers from those extras through
 * overridable hooks. Results go back only through that receiver: getContent sends a response state
 * that is not OK and saves any server messages, and handleError maps HTTP statuses and network
 * failures to result codes. IntentService handles one intent at a time, so the stored fields hold
 * the values of the intent being handled.
 */
package de.galveno.egmmobil.lib.network.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.interfaces.RestSimpleAdapter;
import de.galveno.egmmobil.lib.network.BaseRequestInterceptor;
import de.galveno.egmmobil.lib.network.SimpleConverter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Base class for the REST services.
 *
 */
public abstract class BaseService extends IntentService {

    /**
     * Replaced for each handled intent; getContent and handleError report failures through it.
     */
    private ResultReceiver mCallback;
    /**
     * Set in onDestroy so subclasses can check isCancelled during long work.
     */
    private boolean mIsCancelled = false;
    /**
     * Extras of the current intent; getInterceptor and subclasses read their parameters from it.
     */
    protected Bundle mParams;

    public BaseService(String name) {
        super(name);
        // With redelivery on, an intent whose handling was cut short by the process being killed
        // is delivered again, so the same request can run twice.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extras must contain the callback; an intent without extras gives null here, and the
        // next line then throws NullPointerException.
        mParams = intent.getExtras();

        mCallback = mParams.getParcelable("callback");
        if (mCallback == null) {
            throw new IllegalArgumentException("You have to pass a callback to service call");
        }
    }

    @Override
    public void onDestroy() {
        mIsCancelled = true;

        super.onDestroy();
    }

    /**
     * Uses Retrofit's default converter and no Retrofit log level; in debug mode only the OkHttp
     * interceptor from getClient logs its traffic.
     */
    protected RestDefaultAdapter getRestDefaultAdapter() {
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();

        return new RestAdapter.Builder()
                .setEndpoint(config.getBaseUrl())
                .setClient(getClient())
                .setRequestInterceptor(getInterceptor())
                .build()
                .create(RestDefaultAdapter.class);
    }

    protected RestSimpleAdapter getRestSimpleAdapter() {
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(config.getBaseUrl())
                .setClient(getClient())
                .setRequestInterceptor(getInterceptor())
                .setConverter(new SimpleConverter());

        // In debug mode this adapter logs twice: at Retrofit's FULL level and through the OkHttp
        // interceptor added in getClient.
        if (config.isDebugMode()) {
            builder
                    .setLog(getLog())
                    .setLogLevel(RestAdapter.LogLevel.FULL);
        }

        return builder
                .build()
                .create(RestSimpleAdapter.class);
    }

    protected boolean isCancelled() {
        return mIsCancelled;
    }

    protected ResultReceiver getResultReceiver() {
        return mCallback;
    }

    /**
     * Returns the content only when the response state equals RESULT_SERVICE_OK. For any other
     * state it sends that state, with the messages joined under "errorMessage", and returns null.
     * Messages are saved even for OK responses; e.g. messages [a, b] with a failing state send
     * errorMessage "a\nb".
     */
    protected <T> T getContent(final BasicResponse<T> resp) {
        if (resp == null) {
            return null;
        }

        String errorMessage = null;
        Bundle bundle = new Bundle();

        if (resp.getMessages() != null) {
            PersistenceFacadeFactory.getInstance(getApplicationContext()).saveMessages(resp.getMessages());

            errorMessage = TextUtils.join("\n", resp.getMessages());
        }
        bundle.putString("errorMessage", errorMessage);

        if (resp.getState() != Constants.RESULT_SERVICE_OK) {
            mCallback.send(resp.getState(), bundle);
            return null;
        }

        return resp.getContent();
    }

    /**
     * Sends exactly one result code for each failure, chosen from the HTTP status when there is a
     * response and from the cause when there is none.
     */
    public void handleError(RetrofitError err) {
        Response response = err.getResponse();

        if (response != null) {

            // 400 becomes RESULT_NOK; the not-authorized and forbidden statuses are passed on as
            // the same codes; service-error and not-available both become
            // RESULT_ERROR_SERVICE_NOT_AVAILABLE; any other status becomes RESULT_REQUEST_FAILED.
            switch (response.getStatus()) {
                case 400:
                    mCallback.send(Constants.RESULT_NOK, null);
                    break;
                case Constants.RESULT_ERROR_NOT_AUTHORIZED:
                    mCallback.send(Constants.RESULT_ERROR_NOT_AUTHORIZED, null);
                    break;
                case Constants.RESULT_ERROR_FORBIDDEN:
                    mCallback.send(Constants.RESULT_ERROR_FORBIDDEN, null);
                    break;
                case Constants.RESULT_ERROR_SERVICE_ERROR:
                case Constants.RESULT_ERROR_SERVICE_NOT_AVAILABLE:
                    mCallback.send(Constants.RESULT_ERROR_SERVICE_NOT_AVAILABLE, null);
                    break;
                default:
                    mCallback.send(Constants.RESULT_REQUEST_FAILED, null);
                    break;
            }

        } else {

            // no response: network problems are reported separately
            if (err.getCause() instanceof SocketTimeoutException || err.getCause() instanceof UnknownHostException || err.getCause() instanceof ConnectException) {
                // Timeouts, hosts that cannot be resolved and refused connections all report
                // RESULT_TIMEOUT; any other cause without a response gives RESULT_REQUEST_FAILED.
                mCallback.send(Constants.RESULT_TIMEOUT, null);
            } else {
                mCallback.send(Constants.RESULT_REQUEST_FAILED, null);
            }
        }

    }

    private RestAdapter.Log getLog() {
        return new RestAdapter.Log() {

            @Override
            public void log(String message) {
                // TODO Use an appropriate logging according to config
                Log.i("dfbnetmobil", message);
            }
        };
    }


    private OkClient getClient() {
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(Constants.CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        client.setReadTimeout(Constants.READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        if (config.isDebugMode()) {
            // BODY logs the headers and full bodies of requests and responses.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // Added as an application interceptor, so it sees each call once, before redirects and
            // retries.
            client.interceptors().add(interceptor);
        }

        return new OkClient(client);
    }

    /**
     * Built per adapter from the current mParams, so adapters must be created after onHandleIntent
     * has set them.
     */
    private BaseRequestInterceptor getInterceptor() {
        return new BaseRequestInterceptor(
                getApplicationContext(),
                getRequestExtraParams(mParams),
                getRequestExtraHeaderParams(mParams),
                isFantickerService());
    }

    /**
     * Hook for subclasses that add headers taken from the intent extras; the default adds none.
     */
    protected Map<String, String> getRequestExtraHeaderParams(final Bundle params) {
        return new HashMap<String, String>();
    }

    /**
     * Hook for subclasses that add request parameters taken from the intent extras; the default
     * adds none.
     */
    protected Map<String, String> getRequestExtraParams(final Bundle params) {
        return new HashMap<String, String>();
    }

    /**
     * Passed to the request interceptor; subclasses override it to return true.
     */
    protected boolean isFantickerService() {
        return false;
    }

}
