/*
 * Static builders for the two Retrofit REST interfaces. Both point at the configured base URL and
 * use an OkHttp client with the shared connect and read timeouts. Both also use a
 * BaseRequestInterceptor built from the given context, extra request parameters, extra header
 * parameters and fanticker flag. The simple adapter adds SimpleConverter so calls can return plain
 * strings, booleans and numbers. In debug mode both log every request and response through the
 * Android log.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.interfaces.RestSimpleAdapter;
import de.galveno.egmmobil.lib.network.BaseRequestInterceptor;
import de.galveno.egmmobil.lib.network.SimpleConverter;
import de.galveno.egmmobil.lib.util.Constants;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class BaseRestConfig {

    /**
     * Package-private, so only classes in this package can use it; each call builds a new client,
     * interceptor and adapter.
     */
    static RestSimpleAdapter getRestSimpleAdapter(final Context context, final Map<String, String> extraRequestParams, final Map<String, String> extraRequestHeaderParams, final boolean isFantickerService) {
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(config.getBaseUrl())
                .setClient(getClient())
                .setRequestInterceptor(new BaseRequestInterceptor(context, extraRequestParams, extraRequestHeaderParams, isFantickerService))
                .setConverter(new SimpleConverter());

        // FULL writes the headers and bodies of every request and response to the log.
        if (config.isDebugMode()) {
            builder
                    .setLog(getLog())
                    .setLogLevel(RestAdapter.LogLevel.FULL);
        }

        return builder
                .build()
                .create(RestSimpleAdapter.class);
    }

    static RestDefaultAdapter getRestDefaultAdapter(final Context context, final Map<String, String> extraRequestParams, final Map<String, String> extraRequestHeaderParams, final boolean isFantickerService) {
        DFBnetConfiguration config = DFBnetConfiguration.getInstance();

        // Without setConverter, Retrofit's default Gson converter parses the responses.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(config.getBaseUrl())
                .setClient(getClient())
                .setRequestInterceptor(new BaseRequestInterceptor(context, extraRequestParams, extraRequestHeaderParams, isFantickerService));

        if (config.isDebugMode()) {
            builder
                    .setLog(getLog())
                    .setLogLevel(RestAdapter.LogLevel.FULL);
        }

        return builder
                .build()
                .create(RestDefaultAdapter.class);
    }

    private static OkClient getClient() {
        OkHttpClient client = new OkHttpClient();
        // OkHttp applies these timeouts to connecting and to each read, not to the call as a
        // whole.
        client.setConnectTimeout(Constants.CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        client.setReadTimeout(Constants.READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        return new OkClient(client);
    }

    private static RestAdapter.Log getLog() {
        return new RestAdapter.Log() {
            @Override
            public void log(String message) {
                // TODO Use an appropriate logging according to config
                Log.i("dfbnetmobil", message);
            }
        };
    }
}
