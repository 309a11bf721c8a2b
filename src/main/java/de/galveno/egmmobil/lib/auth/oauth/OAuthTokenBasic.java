/*
 * Adds token type, scope and expiry to OAuthToken, with one constructor for a successful response
 * and one for an error.
 */
package de.galveno.egmmobil.lib.auth.oauth;

public abstract class OAuthTokenBasic extends OAuthToken {


    private final String type;
    private final String scope;
    /**
     * Kept as the raw text received, for example "3600", and not converted to a number or a time.
     */
    private final String expiresIn;

    public OAuthTokenBasic(String accessToken, String type, String expiresIn, String scope) {
        super(accessToken, null);
        this.type = type;
        this.expiresIn = expiresIn;
        this.scope = scope;
    }

    public OAuthTokenBasic(String error) {
        super(null, error);
        type = null;
        expiresIn = null;
        scope = null;
    }

    public String getType() {
        return type;
    }

    public String getScope() {
        return scope;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
