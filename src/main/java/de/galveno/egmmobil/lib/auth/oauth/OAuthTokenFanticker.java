/*
 * Basic token tagged as TokenSystem.Fanticker, produced from a redirect URL fragment.
 */
package de.galveno.egmmobil.lib.auth.oauth;

import de.galveno.egmmobil.lib.auth.TokenSystem;

public class OAuthTokenFanticker extends OAuthTokenBasic {

    public OAuthTokenFanticker(String accessToken, String type, String expiresIn, String scope) {
        super(accessToken, type, expiresIn, scope);
    }

    /**
     * Error variant with a null access token, as built when the URL cannot be parsed.
     */
    public OAuthTokenFanticker(String error) {
        super(error);
    }

    @Override
    public TokenSystem getSystem() {
        return TokenSystem.Fanticker;
    }

}
