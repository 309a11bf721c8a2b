package de.galveno.egmmobil.lib.model;

/**
 * The OAuth token of the old storage (TokenDataPersistence), read back with Gson. Only read to
 * move it into an OAuthTokenDFBnet.
 */
public class TokenData {

    private String accessToken;
    private String tokenType;
    private long expiresIn;
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * @return seconds
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    public String getScope() {
        return scope;
    }
}
