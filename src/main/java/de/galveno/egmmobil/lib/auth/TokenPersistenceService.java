/*
 * Gives the rest of the app one entry point to load, save and clear each of the five stored
 * tokens. Every call creates a fresh persistence object for that token kind and delegates to it.
 * The service therefore holds no token state of its own; all data lives in the preferences. The
 * DFBnet and DFBnet messenger tokens share a type but are kept under separate keys, so saving or
 * clearing one leaves the other untouched.
 */
package de.galveno.egmmobil.lib.auth;

import android.content.Context;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFBDE;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFanticker;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenWorldweb;

/**
 * Service zum speichern und auslesen der OAuthToken Entitäten
 */

public class TokenPersistenceService {

    private static TokenPersistenceService instance;

    private TokenPersistenceService() {

    }

    /**
     * Creates the shared instance on first use and returns the same one afterwards.
     */
    public static TokenPersistenceService getInstance() {
        if (instance == null) {
            instance = new TokenPersistenceService();
        }
        return instance;
    }


    /**
     * Each load returns null when nothing is stored for that key or the entry has been cleared.
     * Callers must handle null as well as checking isError().
     */
    public OAuthTokenDFBnet loadDFBnetToken(Context context) {
        return new DFBNetTokenPersistence().getTokenData(context);
    }

    public OAuthTokenDFBnet loadDFBnetMessengerToken(Context context) {
        return new DFBNetMessengerTokenPersistence().getTokenData(context);
    }

    public OAuthTokenFanticker loadFantickerToken(Context context) {
        return new FantickerTokenPersistence().getTokenData(context);
    }

    public OAuthTokenFBDE loadFBDEToken(Context context) {
        return new FuBaDeTokenPersistence().getTokenData(context);
    }

    public OAuthTokenWorldweb loadWorldWebToken(Context context) {
        return new WorldwebTokenPersistence().getTokenData(context);
    }





    /**
     * Saving replaces any earlier token of the same kind, together with its timestamp entry.
     */
    public void persistDFBnetToken(Context context, OAuthTokenDFBnet tokenData) {
        new DFBNetTokenPersistence().saveTokenData(context, tokenData);
    }

    public void persistDFBnetMessengerToken(Context context, OAuthTokenDFBnet tokenData) {
        new DFBNetMessengerTokenPersistence().saveTokenData(context, tokenData);
    }

    public void persistFantickerToken(Context context, OAuthTokenFanticker tokenData) {
        new FantickerTokenPersistence().saveTokenData(context, tokenData);
    }

    public void persistFBDEToken(Context context, OAuthTokenFBDE tokenData) {
        new FuBaDeTokenPersistence().saveTokenData(context, tokenData);
    }

    public void persistWorldWebToken(Context context, OAuthTokenWorldweb tokenData) {
        new WorldwebTokenPersistence().saveTokenData(context, tokenData);
    }


    /**
     * Clearing writes empty strings rather than removing the entries, which later loads treat as
     * no token.
     */
    public void clearDFBnetToken(Context context) {
        new DFBNetTokenPersistence().clearToken(context);
    }

    public void clearDFBnetMessengerToken(Context context) {
        new DFBNetMessengerTokenPersistence().clearToken(context);
    }

    public void clearFantickerToken(Context context) {
        new FantickerTokenPersistence().clearToken(context);
    }

    public void clearFBDEToken(Context context) {
        new FuBaDeTokenPersistence().clearToken(context);
    }

    public void clearWorldWebToken(Context context) {
        new WorldwebTokenPersistence().clearToken(context);
    }


    /**
     * Blanks both the token and the timestamp entries for all five kinds, one after another.
     */
    public void clearAllTokens(Context context) {
        clearDFBnetToken(context);
        clearDFBnetMessengerToken(context);
        clearFantickerToken(context);
        clearFBDEToken(context);
        clearWorldWebToken(context);
    }

}
