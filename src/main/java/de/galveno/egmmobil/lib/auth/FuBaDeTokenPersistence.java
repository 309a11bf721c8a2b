/*
 * Persists the OAuthTokenFBDE token through the shared encrypted-preferences logic.
 */
package de.galveno.egmmobil.lib.auth;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFBDE;

/**
 * Handling der FuBaDe Token Persistence
 */
public class FuBaDeTokenPersistence extends TokenPersistence<OAuthTokenFBDE> {

    public FuBaDeTokenPersistence() {
        super(OAuthTokenFBDE.class);
    }

    @Override
    public String getKey() {
        // Its timestamp entry becomes "FuBaDeToken_TIMESTAMP".
        return "FuBaDeToken";
    }
}
