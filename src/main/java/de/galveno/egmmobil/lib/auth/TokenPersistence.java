/*
 * Stores one OAuth token per subclass in the app preferences. Gson turns the token into JSON,
 * Util.encrypt encrypts it, and the result is written under getKey(). The seconds timestamp used
 * for encryption goes under getKey() plus "_TIMESTAMP". getTokenData reverses this and needs both
 * entries, while clearToken blanks both. Subclasses only supply the key and the concrete class.
 */
package de.galveno.egmmobil.lib.auth;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.galveno.egmmobil.lib.auth.oauth.OAuthToken;
import de.galveno.egmmobil.lib.util.Preferences;
import de.galveno.egmmobil.lib.util.Util;

/**
 * Speichert OAuth Token verschlüsselt in den Preferences,
 * der Zeitstempel des Speicherns dient als Schlüssel
 */
public abstract class TokenPersistence<T extends OAuthToken> {

    public static final String TIMESTAMP = "_TIMESTAMP";
    /**
     * Needed because Gson cannot recover T from the erased generic type when deserializing.
     */
    private final Class<T> tClass;

    public TokenPersistence(Class<T> tClass) {
        this.tClass = tClass;
    }

    public abstract String getKey();

    public void saveTokenData(Context context, T tokenData) {
        // Seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
        String timeStamp =  Long.valueOf(System.currentTimeMillis()/1000).toString();
        Preferences.getInstance(context).setString(getTimeSTampKey(), timeStamp);
        String encryptedValue = Util.encrypt(new Gson().toJson(tokenData), timeStamp);
        if (!TextUtils.isEmpty(encryptedValue)) {
            Preferences.getInstance(context).setString(getKey(), encryptedValue);
        }
    }

    public T getTokenData(Context context) {
        String value = Preferences.getInstance(context).getString(getKey(), "");
        String timeStamp = Preferences.getInstance(context).getString(getTimeSTampKey(), "");
        T result = null;

        // An empty or missing entry, including one blanked by clearToken, yields null rather than
        // an error token. The same happens when decryption returns an empty string.
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(timeStamp)) {
            value = Util.decrypt(value, timeStamp);
            if (!TextUtils.isEmpty(value)) {
                result =  new Gson().fromJson(value, tClass);
            }
        }
        return result;
    }

    public void clearToken(Context context) {
        Preferences.getInstance(context).setString(getKey(), "");
        Preferences.getInstance(context).setString(getTimeSTampKey(), "");
    }

    private String getTimeSTampKey() {
        return  getKey() + TIMESTAMP;
    }
}
