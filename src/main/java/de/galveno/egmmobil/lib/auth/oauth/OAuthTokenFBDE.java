/*
 * Basic token tagged as TokenSystem.FussballDE, produced from either a redirect URL or a JSON
 * response.
 */
package de.galveno.egmmobil.lib.auth.oauth;

import de.galveno.egmmobil.lib.auth.TokenSystem;

public class OAuthTokenFBDE extends OAuthTokenBasic {

    public OAuthTokenFBDE(String accessToken, String type, String expiresIn, String scope) {
        super(accessToken, type, expiresIn, scope);
    }

    public OAuthTokenFBDE(String error) {
        super(error);
    }

    @Override
    public TokenSystem getSystem() {
        return TokenSystem.FussballDE;
    }
}
