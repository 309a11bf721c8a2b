/*
 * Turns Retrofit errors whose response status equals RESULT_ERROR_NOT_AUTHORIZED or
 * RESULT_ERROR_FORBIDDEN into UnauthorizedException and returns every other error unchanged,
 * including errors that carry no response, such as network failures.
 */
package de.galveno.egmmobil.lib.network;


import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

import de.galveno.egmmobil.lib.util.Constants;

/**
 * Error Handler for retrofit adapter.
 *
 */
public class RestAdapterErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        Response response = cause.getResponse();

        if (response != null && (response.getStatus() == Constants.RESULT_ERROR_NOT_AUTHORIZED || response.getStatus() == Constants.RESULT_ERROR_FORBIDDEN)) {
            return new UnauthorizedException(cause);
        }

        return cause;
    }
}
