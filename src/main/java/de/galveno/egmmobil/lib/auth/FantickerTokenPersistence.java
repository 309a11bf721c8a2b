/*
 * Persists the Fanticker token through the shared encrypted-preferences logic, deserializing it as
 * OAuthTokenFanticker.
 */
package de.galveno.egmmobil.lib.auth;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFanticker;

/**
 * Handling der Fanticker Token Persistence
 */
public class FantickerTokenPersistence extends TokenPersistence<OAuthTokenFanticker> {

    public FantickerTokenPersistence() {
        super(OAuthTokenFanticker.class);
    }

    @Override
    public String getKey() {
        // Its timestamp entry becomes "FantickerToken_TIMESTAMP".
        return "FantickerToken";
    }

}
