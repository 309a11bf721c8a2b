/*
 * Unit tests for OAuthTokenHelper.parseDFBnetTokenbyUrl, which turns the login's redirect URL into
 * an OAuthTokenDFBnet and flags that token as an error when the URL has no fragment.
 */
package de.galveno.egmmobil.lib.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;

/** The login reads its token from the fragment of the server's redirect. */
public class OAuthTokenHelperTest {

    @Test
    public void readsTokenFromRedirectFragment() {
        OAuthTokenDFBnet token = OAuthTokenHelper.parseDFBnetTokenbyUrl(
                "dfbnetapp://authorize#access_token=abc%2B1&token_type=bearer&expires_in=3600&scope=app");

        assertFalse(token.isError());
        // The %2B in the URL decodes to a plus sign, so "abc+1" shows that the values are
        // URL-decoded.
        assertEquals("abc+1", token.getAccessToken());
        assertEquals("bearer", token.getType());
        assertEquals("3600", token.getExpiresIn());
        assertEquals("app", token.getScope());
    }

    @Test
    public void redirectWithoutFragmentIsAnError() {
        OAuthTokenDFBnet token = OAuthTokenHelper.parseDFBnetTokenbyUrl("dfbnetapp://authorize");

        assertTrue(token.isError());
    }
}
