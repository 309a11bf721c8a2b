/*
 * DFBnet variant of the basic token. Its only addition is reporting TokenSystem.DFBnet, and the
 * messenger token uses this type too.
 */
package de.galveno.egmmobil.lib.auth.oauth;

import de.galveno.egmmobil.lib.auth.TokenSystem;

public class OAuthTokenDFBnet extends OAuthTokenBasic
{

    public OAuthTokenDFBnet(String accessToken, String type, String expiresIn, String scope) {
        super(accessToken, type, expiresIn, scope);
    }

    public OAuthTokenDFBnet(String error) {
        super(error);
    }

    @Override
    public TokenSystem getSystem() {
        return TokenSystem.DFBnet;
    }
}
