/*
 * Builds OAuth token objects from either a redirect URL or a JSON response. The URL variants share
 * parseTokenbyUrl, which takes everything after the first '#' and hands it to QueryString. Each
 * public method then reads the four standard parameters into its own token subclass. Parsing never
 * returns null: when the URL has no usable fragment or the JSON is invalid, it returns a token
 * that carries an error message, so callers check isError().
 */
package de.galveno.egmmobil.lib.auth;

import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenBasic;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenDFBnet;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFBDE;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenFanticker;
import de.galveno.egmmobil.lib.network.QueryString;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthTokenHelper<T extends OAuthTokenBasic> {

    /**
     * Standard OAuth 2.0 response parameter names, used both as fragment parameter names and as
     * JSON keys.
     */
    public static final String   ACCESS_TOKEN = "access_token";
    public static final String   TOKEN_TYPE   = "token_type";
    public static final String   EXPIRES_IN   = "expires_in";
    public static final String   SCOPE        = "scope";
    private static final String  URL_FRAGMENT_CHAR = "#";

    public static OAuthTokenDFBnet parseDFBnetTokenbyUrl(String url) {
        QueryString queryString = parseTokenbyUrl(url);
        if (queryString != null) {
            return  new OAuthTokenDFBnet(
                    queryString.getParameter(ACCESS_TOKEN),
                    queryString.getParameter(TOKEN_TYPE),
                    queryString.getParameter(EXPIRES_IN),
                    queryString.getParameter(SCOPE));
        } else {
            // Reached for a null URL, a URL without '#', or one ending in '#'. The result has a
            // null access token, and isError() is true.
            return new OAuthTokenDFBnet("Url not parsable : " + url);
        }
    }

    public static OAuthTokenFanticker parseFantickerTokenbyUrl(String url) {
        QueryString queryString = parseTokenbyUrl(url);
        if (queryString != null) {
            return  new OAuthTokenFanticker(
                    queryString.getParameter(ACCESS_TOKEN),
                    queryString.getParameter(TOKEN_TYPE),
                    queryString.getParameter(EXPIRES_IN),
                    queryString.getParameter(SCOPE));
        } else {
            return new OAuthTokenFanticker("Url not parsable : " + url);
        }
    }

    public static OAuthTokenFBDE parseFBDETokenbyUrl(String url) {
        QueryString queryString = parseTokenbyUrl(url);
        if (queryString != null) {
            return  new OAuthTokenFBDE(
                    queryString.getParameter(ACCESS_TOKEN),
                    queryString.getParameter(TOKEN_TYPE),
                    queryString.getParameter(EXPIRES_IN),
                    queryString.getParameter(SCOPE));
        } else {
            return new OAuthTokenFBDE("Url not parsable : " + url);
        }
    }

    /**
     * Unlike the URL methods, every field is required here. Invalid JSON or a missing key makes
     * the org.json call throw JSONException, so the whole result becomes an error token whose
     * message is the exception text.
     */
    public static OAuthTokenFBDE parseFBDETokenbyJson(String jsonString) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            String accessToken =  json.getString(ACCESS_TOKEN);
            String tokenType =  json.getString(TOKEN_TYPE);
            String expiresIn =  json.getString(EXPIRES_IN);
            String scope =  json.getString(SCOPE);
            return new OAuthTokenFBDE(accessToken,tokenType,expiresIn,scope);
        } catch (JSONException e) {
            return new OAuthTokenFBDE(e.getMessage());
        }
    }

    private static QueryString parseTokenbyUrl(String url) {
        int startIndex = 0;
        if (url != null && url.contains(URL_FRAGMENT_CHAR)) {
            startIndex = url.indexOf(URL_FRAGMENT_CHAR);

        }
        // Requiring at least one character after '#' rejects a URL that ends in '#'. A null URL
        // never gets past this check because startIndex stays 0.
        if (startIndex > 0 && url.length() > startIndex + 1) {
            String query = url.substring(startIndex+1);
            return new QueryString(query);
        } else {
            return null;
        }
    }


}
