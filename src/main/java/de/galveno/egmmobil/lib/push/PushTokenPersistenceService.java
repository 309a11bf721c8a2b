package de.galveno.egmmobil.lib.push;

import android.content.Context;
import android.text.TextUtils;

import de.galveno.egmmobil.lib.util.Preferences;

/**
 * Small persistence service that saves the currently used push token
 * in local shared preferences
 */
public class PushTokenPersistenceService {
	private static PushTokenPersistenceService sInstance = null;

	/**
	 * Singleton
	 */
	private PushTokenPersistenceService() {
	}

	/**
	 * Get singleton instance
	 */
	public static PushTokenPersistenceService getInstance() {
		if (sInstance == null) {
			sInstance = new PushTokenPersistenceService();
		}
		return sInstance;
	}

	/**
	 * Loading of DFBNet specific push token
	 */
	public String loadPushTokenDFBnet(Context theContext) {
		// Load token from persistence
		String lTokenDFBnet = Preferences.getInstance(theContext).getString("DFBnetTokenPush", "");

		// Return null, if empty
		return TextUtils.isEmpty(lTokenDFBnet) ? null : lTokenDFBnet;
	}

	/**
	 * Add push token to persistence
	 */
	public void persistPushTokenDFBnet(Context theContext, String theNewTokenDFBnet) {
		// Null or empty input leaves the stored token untouched. Removing it needs
		// clearPushTokenDFBnet.
		if (!TextUtils.isEmpty(theNewTokenDFBnet)) {
			Preferences.getInstance(theContext).setString("DFBnetTokenPush", theNewTokenDFBnet);
		}
	}

	/**
	 * Clear push token from persistence
	 */
	public void clearPushTokenDFBnet(Context theContext) {
		// An empty string marks "no token". loadPushTokenDFBnet turns it back into null.
		Preferences.getInstance(theContext).setString("DFBnetTokenPush", "");
	}

	//--------------------------- FuBa Push

	/**
	 * Loading of FUBA.de specific push token
	 */
	public String loadPushTokenFuBaDe(Context theContext) {
		// Load token from persistence
		String lTokenFuBaDe = Preferences.getInstance(theContext).getString("FuBaDeTokenPush", "");

		// Return null, if empty
		return TextUtils.isEmpty(lTokenFuBaDe) ? null : lTokenFuBaDe;
	}

	/**
	 * Add FuBa push token to persistence
	 */
	public void persistPushTokenFuBaDe(Context theContext, String theNewTokenFuBaDe) {
		// Stored under its own key, separate from the DFBnet token. Null or empty input is ignored
		// here as well.
		if (!TextUtils.isEmpty(theNewTokenFuBaDe)) {
			Preferences.getInstance(theContext).setString("FuBaDeTokenPush", theNewTokenFuBaDe);
		}
	}

	/**
	 * Clear push token from persistence
	 */
	public void clearPushTokenFuBaDe(Context theContext) {
		// An empty string marks "no token". loadPushTokenFuBaDe returns null for it.
		Preferences.getInstance(theContext).setString("FuBaDeTokenPush", "");
	}

}
