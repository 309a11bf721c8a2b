/*
 * Adds common headers and query parameters to each outgoing Retrofit request. Language, platform
 * string and app version are captured once in the constructor. The OAuth token is loaded again on
 * every intercept call, so a token stored or removed later applies to the next request. The fan
 * ticker token replaces the regular one only when the service was built for the fan ticker and
 * storage reports fan ticker mode.
 */
package de.galveno.egmmobil.lib.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import de.galveno.egmmobil.lib.auth.TokenPersistenceService;
import de.galveno.egmmobil.lib.auth.oauth.OAuthTokenBasic;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.util.Util;

import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;

public class BaseRequestInterceptor implements RequestInterceptor {

    private static final String ANDROID = "android-";

    private Context mContext;
    /**
     * The constructor replaces both maps with its arguments, which may be null, and intercept
     * skips a null map.
     */
    private Map<String, String> mRequestExtraHeaderParams = new HashMap<>();
    private Map<String, String> mRequestExtraParams = new HashMap<>();

    private String mLanguageCode;
    private String mPlattform;
    private String mAppVersion;

    private PersistenceFacade mStorage;

    private OAuthTokenBasic mToken;
    private DFBnetConfiguration mConfig;
    private boolean mFantickerMode = false;

    public BaseRequestInterceptor(Context context, Map<String, String> requestExtraParams,
                                  Map<String, String> requestExtraHeaderParams, boolean isFantickerService) {
        mContext = context.getApplicationContext();
        mConfig = DFBnetConfiguration.getInstance();
        mStorage = PersistenceFacadeFactory.getInstance(mContext);
        mLanguageCode = Util.getCurrentLocale().getLanguage();
        // For example, Android release 9 yields "android-9".
        mPlattform = new StringBuilder()
                .append(ANDROID)
                .append(Build.VERSION.RELEASE)
                .toString();
        mRequestExtraHeaderParams = requestExtraHeaderParams;
        mRequestExtraParams = requestExtraParams;
        mAppVersion = mConfig.getVersionName();
        // Fixed at construction, so a later change of the stored mode affects only interceptors
        // created afterwards.
        mFantickerMode = isFantickerService && mStorage.isFantickerMode();
    }

    @Override
    public void intercept(RequestFacade request) {
        if (initToken()) {
            // The header value is the token type, a space and the access token; no Authorization
            // header is added when no usable token exists.
            request.addHeader("Authorization", mToken.getType() + " " + mToken.getAccessToken());
        }
        request.addHeader("Company", mConfig.getCompany());
        request.addHeader("Application", mConfig.getApplication());
        request.addHeader("Language", mLanguageCode);
        request.addHeader("AppVersion", mAppVersion);
        request.addHeader("Plattform", mPlattform);

        if (mRequestExtraHeaderParams != null) {
            for (String key : mRequestExtraHeaderParams.keySet()) {
                request.addHeader(key, mRequestExtraHeaderParams.get(key));
            }
        }
        if (mRequestExtraParams != null) {
            for (String key : mRequestExtraParams.keySet()) {
                request.addQueryParam(key, mRequestExtraParams.get(key));
            }
        }
    }

    private boolean initToken() {
        if (mFantickerMode) {
            mToken = TokenPersistenceService.getInstance().loadFantickerToken(mContext);
        } else {
            mToken = TokenPersistenceService.getInstance().loadDFBnetToken(mContext);
        }
        if (mConfig.isDebugMode() && mToken != null) {
            Log.i("dfbnetmobil", "TOKENMODE-FAN: " + mFantickerMode + " TOKEN loaded");
        }
        // A token that loads but reports an error counts as absent.
        return (mToken != null && !mToken.isError());
    }
}
