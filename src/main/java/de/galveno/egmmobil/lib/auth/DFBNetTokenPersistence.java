/*
 * Persists the regular DFBnet token through the shared encrypted-preferences logic.
 */
package de.galveno.egmmobil.lib.auth;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;

/**
 * Handling der DFBnet Token Persistence
 */
public class DFBNetTokenPersistence extends TokenPersistence<OAuthTokenDFBnet> {

    public DFBNetTokenPersistence() {
        super(OAuthTokenDFBnet.class);
    }

    @Override
    public String getKey() {
        // Its timestamp entry becomes "DFBnetToken_TIMESTAMP"; the messenger variant uses a
        // different key.
        return "DFBnetToken";
    }
}
