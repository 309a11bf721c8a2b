/*
 * Common base of all token kinds: a token holds either an access token or an error message, and
 * isError() tells which. Subclasses add their own fields and name their TokenSystem.
 */
package de.galveno.egmmobil.lib.auth.oauth;

import de.galveno.egmmobil.lib.auth.TokenSystem;

public abstract class OAuthToken {

    private final String errorMessage;

    private final String accessToken;

    public OAuthToken(String accessToken, String error) {
        this.accessToken = accessToken;
        this.errorMessage = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public abstract TokenSystem getSystem();

    public boolean isError() {
        return errorMessage != null && !errorMessage.isEmpty();
    }
}
