/*
 * Holds app-wide settings in one instance that init builds from a context and two base URLs. The
 * constructor parses the service URL into a base URL and a host[:port] string, converts the fixed
 * dp sizes and offsets to pixels once, and reads the package version. Afterwards callers use
 * getInstance and the getters, which only return what the constructor stored. The authorization
 * URL builders combine the base URL with fixed client ids and percent-encoded redirect URIs.
 * getInstance before init throws, and a second init is ignored.
 */
package de.galveno.egmmobil.lib.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import de.galveno.egmmobil.lib.data.util.RoundedFadeInBitmapDisplayer;
import de.galveno.egmmobil.lib.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public final class DFBnetConfiguration {

    /**
     * Assigned only inside the synchronized init; getInstance reads it without locking.
     */
    private static DFBnetConfiguration instance;

    // General properties.
    private String versionName = null;
    /**
     * Boxed so it stays null, and prints as null in getVersionNameFlavored, when the package
     * lookup never ran.
     */
    private Integer versionCode = null;
    private String company = null;
    private String application = null;
    private String serviceBaseUrl = null;
    private String serviceBaseHost = null;              // host[:port]
    private String spectatorsRegistrationBaseUrl = null;

    // Image properties.
    private int logoSize = 48;                          // 48dp
    private int playerSize = 48;                        // 48dp
    private float playerPicScaleFactor = 1f;
    private RoundedFadeInBitmapDisplayer.Builder.ScaleType playerPicScaleType = RoundedFadeInBitmapDisplayer.Builder.ScaleType.TOP;
    /**
     * Offsets in dp as left, top, right, bottom. Only sides above 0 are converted into
     * playerPicOffsetPX, so this default yields a bottom-only offset.
     */
    private Rect playerPicOffset = new Rect(0, 0, 0, 2);
    /**
     * Filled once by the constructor; getPlayerPicOffset returns this same object, so a caller
     * that changes it changes it for every later caller.
     */
    private RectF playerPicOffsetPX = new RectF();

    private RoundedFadeInBitmapDisplayer.Builder.ScaleType playerProfileScaleType = RoundedFadeInBitmapDisplayer.Builder.ScaleType.CENTER;
    private Rect playerProfilePicOffset = new Rect(0, 28, 0, 0);
    private RectF playerProfilePicOffsetPX = new RectF();
    private int playerProfilePicBorderWidth = 4; // 4dp
    private int playerProfilePicBorderWidthPX;

    /**
     * Kept as text because createLogoUrl appends it directly to a query string.
     */
    private String logoSizePX; // logoSize in pixels
    private String playerSizePX; // playerSize in pixels

    // Private singleton to ensure this properties will be declared once and once only during whole application runtime.
    private DFBnetConfiguration(Context ctx, String baseUrl, String baseUrlSpectatorsRegistration) {
        // Guards against a second construction. init already checks instance before calling this.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        } else {
            // Any failure inside, such as a malformed URL or a failed package lookup, is logged
            // and swallowed. Fields not yet assigned keep their defaults, and init still stores
            // the instance.
            try {
                // Initialize all properties values.
                company = "DFBNET";
                application = "DFBNET";

                // new URL throws MalformedURLException for a string without a known protocol,
                // which jumps to the catch before any pixel values are computed.
                URL url = new URL(baseUrl);
                this.serviceBaseUrl = url.toString();
                // getPort returns -1 when the URL names no port, so only an explicit port is
                // appended. Port 8443 gives host:8443; no port gives just the host.
                this.serviceBaseHost = String.format("%s%s", url.getHost(), (url.getPort() == -1) ? "" : ":" + url.getPort());

                // Parsed only to validate the string; the stored value is the URL's string form.
                this.spectatorsRegistrationBaseUrl = new URL(baseUrlSpectatorsRegistration).toString();

                // Translate dimensions from dp to pixels based on the current resolution.
                this.logoSizePX = Util.calcToPX(ctx, logoSize) + "";
                this.playerSizePX = Util.calcToPX(ctx, playerSize) + "";
                this.playerProfilePicBorderWidthPX = Util.calcToPX(ctx, playerProfilePicBorderWidth);
                this.playerSizePX = Util.calcToPX(ctx, playerSize) + "";

                // Each side at or below 0 is set to 0 directly instead of going through
                // Util.calcToPX. With the default (0,0,0,2), only bottom is converted.
                this.playerPicOffsetPX.set(
                        playerPicOffset.left > 0 ? Util.calcToPX(ctx, playerPicOffset.left) : 0,
                        playerPicOffset.top > 0 ? Util.calcToPX(ctx, playerPicOffset.top) : 0,
                        playerPicOffset.right > 0 ? Util.calcToPX(ctx, playerPicOffset.right) : 0,
                        playerPicOffset.bottom > 0 ? Util.calcToPX(ctx, playerPicOffset.bottom) : 0);

                // Same rule for the profile picture: with (0,28,0,0), only top is converted.
                this.playerProfilePicOffsetPX.set(
                        playerProfilePicOffset.left > 0 ? Util.calcToPX(ctx, playerProfilePicOffset.left) : 0,
                        playerProfilePicOffset.top > 0 ? Util.calcToPX(ctx, playerProfilePicOffset.top) : 0,
                        playerProfilePicOffset.right > 0 ? Util.calcToPX(ctx, playerProfilePicOffset.right) : 0,
                        playerProfilePicOffset.bottom > 0 ? Util.calcToPX(ctx, playerProfilePicOffset.bottom) : 0);

                // Get version information of this app.
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                this.versionCode = packageInfo.versionCode;
                this.versionName = packageInfo.versionName;
            } catch (Exception e) {
                Log.e("dfbnetmobil", "Failed to build configuration properties.", e);
            }
        }
    }

    /**
     * Get the single instance of this class.
     */
    public static DFBnetConfiguration getInstance() {
        // Throw exception if configuration was not set up before.
        if(instance == null){
            throw  new NullPointerException("Use DFBnetConfiguration.init(Context) method to initialize this class.");
        }
        return instance;
    }

    /**
     * Initialize this class once and once only.
     */
    public static synchronized void init(Context ctx, String baseUrl, String baseUrlSpectatorsRegistration) {
        // Later calls do nothing, so the context and URLs of the first call win.
        if (instance == null) {
            instance = new DFBnetConfiguration(ctx, baseUrl, baseUrlSpectatorsRegistration);
        }
    }

    /**
     * Get the service host (with port, if set) of the DFBNET host.
     */
    public String getBaseUrlInfo(){
        return this.serviceBaseHost;
    }

    /**
     * Get the service base url of the DFBNET API.
     */
    public String getBaseUrl() {
        return this.serviceBaseUrl;
    }

    /**
     * Get the base url of the spectators registration.
     */
    public String getBaseUrlSpectatorsRegistration() {
        return this.spectatorsRegistrationBaseUrl;
    }

    public String getCompany() {
        return this.company;
    }

    public String getApplication() {
        return this.application;
    }

    private String getAuthUrl() {
        // The two %s slots take the client id and the encoded redirect URI, filled by
        // getAuthenticationURL.
        return getBaseUrl() + "/sso/oauth/authorize?response_type=token&client_id=%s&redirect_uri=%s";
    }

    private String getCodeUrl() {
        // Three slots take the client id, the encoded redirect URI and the caller's state value,
        // filled by getAuthenticationCode4FbdeURL.
        return getBaseUrl() + "/rest/users/me/authorize3rdparty?response_type=code&client_id=%s&redirect_uri=%s&state=%s";
    }

    public boolean isFixedMatchList() {
        // Follows isDebugMode, which returns false, so this returns false.
        return false || isDebugMode();
    }

    public boolean isImageDebugMode() {
        return false || isDebugMode();
    }

    /**
     * Get the version name and version code of this application.
     */
    public String getVersionNameFlavored() {
        // For versionName 2.1 and versionCode 45 this gives "2.1 [45]". If the package lookup
        // failed, both parts print as null.
        return versionName + " [" + versionCode + "]";
    }

    /**
     * Get the version name of this application.
     */
    public String getVersionName() {
        return versionName;
    }

    public URL getAuthenticationURL() {
        // The redirect URI is percent-encoded so its ':' and '/' do not split the query. The
        // result is null when the formatted string is not a valid URL.
        return createRequestUrl(String.format(new Locale("de_DE"), getAuthUrl(), getAuthClientId(), encodeUrl(getAuthRedirectUrl())));
    }

    public URL getAuthenticationCode4FbdeURL(String mState) {
        // mState is inserted as given, without encoding.
        return createRequestUrl(String.format(new Locale("de_DE"), getCodeUrl(), getCodeClientId(), encodeUrl(getCodeRedirectUrl()), mState));
    }

    /**
     * Returns null instead of throwing on a malformed string; the stack trace prints only when
     * isDebugMode is true.
     */
    private URL createRequestUrl(String requestString) {
        URL url = null;

        try {
            url = new URL(requestString);
        } catch (MalformedURLException e) {
            if(isDebugMode()) e.printStackTrace();
        }

        return url;
    }

    public boolean isDebugMode() {
        return false;
    }

    public int getPlayerSize() {
        return this.playerSize;
    }

    /**
     *
     * @return 1f
     */
    public float getPlayerScale() {
        return this.playerPicScaleFactor;
    }

    public RoundedFadeInBitmapDisplayer.Builder.ScaleType getPlayerPicScaleType() {
        return playerPicScaleType;
    }

    public RectF getPlayerPicOffset() {
        return playerPicOffsetPX;
    }

    public RectF getPlayerProfilePicOffset() {
        return playerProfilePicOffsetPX;
    }

    public RoundedFadeInBitmapDisplayer.Builder.ScaleType getPlayerProfileScaleType() {
        return playerProfileScaleType;
    }

    public int getPlayerProfilePicBorderWidth() {
        return playerProfilePicBorderWidthPX;
    }

    public String createLogoUrl(String clubLogoUrl) {
        // Joins with '&', so clubLogoUrl is expected to already carry a query part. The size is
        // the pixel string computed at construction.
        return clubLogoUrl + "&imgsize=" + this.logoSizePX;
    }

    private String encodeUrl(String url) {
        try {
            // URL encoder
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore exception
        }
        return url;
    }

    private String getAuthClientId() {
        return "YOUR_AUTH_CLIENT_ID";
    }

    private String getCodeClientId() {
        return "YOUR_CODE_CLIENT_ID";
    }

    public String getAuthRedirectUrl() {
        return "dfbnetapp://authorize";
    }

    public String getCodeRedirectUrl() {
        return "fbdeapp://dfbnet-authorize";
    }
}
