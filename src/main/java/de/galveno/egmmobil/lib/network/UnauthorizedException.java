/*
 * Checked exception that carries a RetrofitError as its cause; RestAdapterErrorHandler creates it
 * for not-authorized and forbidden responses.
 */
package de.galveno.egmmobil.lib.network;

import retrofit.RetrofitError;

public class UnauthorizedException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(RetrofitError t) {
        super(t);
    }

}
