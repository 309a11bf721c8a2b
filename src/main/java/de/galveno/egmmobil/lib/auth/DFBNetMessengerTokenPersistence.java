/*
 * Persists a DFBnet token through the shared encrypted-preferences logic, under a key distinct
 * from the ordinary DFBnet token.
 */
package de.galveno.egmmobil.lib.auth;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;

/**
 * Handling der DFBnet Messenger Token Persistence
 */
public class DFBNetMessengerTokenPersistence extends TokenPersistence<OAuthTokenDFBnet> {

    public DFBNetMessengerTokenPersistence() {
        super(OAuthTokenDFBnet.class);
    }

    @Override
    public String getKey() {
        // The matching timestamp entry therefore lives under "DFBnetMessengerToken_TIMESTAMP".
        return "DFBnetMessengerToken";
    }
}
