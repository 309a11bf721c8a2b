/*
 * Token for Worldweb, which carries a map of cookies instead of an access token; both constructors
 * leave the access token null.
 */
package de.galveno.egmmobil.lib.auth.oauth;

import de.galveno.egmmobil.lib.auth.TokenSystem;

import java.util.HashMap;
import java.util.Map;

public class OAuthTokenWorldweb extends OAuthToken {

    private final Map<String, String> cookies;

    public OAuthTokenWorldweb(Map<String, String> cookies) {
        super(null, null);
        this.cookies = cookies;
    }

    public OAuthTokenWorldweb(String error) {
        super(null, error);
        // An empty map rather than null, so getCookies() can be iterated even on an error token.
        this.cookies =  new HashMap<>();
    }

    @Override
    public TokenSystem getSystem() {
        return TokenSystem.Worldweb;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }
}
