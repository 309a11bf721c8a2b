/*
 * Persists the Worldweb cookie token through the shared encrypted-preferences logic.
 */
package de.galveno.egmmobil.lib.auth;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenWorldweb;

/**
 * Handling der Worldweb Token Persistence
 */
public class WorldwebTokenPersistence extends TokenPersistence<OAuthTokenWorldweb> {

    public WorldwebTokenPersistence() {
        super(OAuthTokenWorldweb.class);
    }

    @Override
    public String getKey() {
        // Its timestamp entry becomes "WorldWebToken_TIMESTAMP".
        return "WorldWebToken";
    }
}
