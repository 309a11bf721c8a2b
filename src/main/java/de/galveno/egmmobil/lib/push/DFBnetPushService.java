package de.galveno.egmmobil.lib.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;

/**
 * This class contains the logic for the push notification generation
 * from FCM push message bundle
 * <p/>
 * Push payload keys used for DFBnet:
 * <p/>
 * title
 * body
 * click_action
 * <p/>
 * Targets
 * "MatchReferee"
 * - matchId : id of the match to be displayed
 * - refereeAssigned : flag to determine, whether the current user is RefereeAssigned (true/false)
 */
public class DFBnetPushService {

	private static DFBnetPushService sInstance = null;

	/**
	 * Singleton
	 */
	private DFBnetPushService() {
	}

	/**
	 * Get singleton instance
	 */
	public static DFBnetPushService getInstance() {
		if (sInstance == null) {
			sInstance = new DFBnetPushService();
		}
		return sInstance;
	}

	/**
	 * Update the push message token on the backend
	 * @param theContext
	 * 		Context needed for persistence of new token
	 */
	public void updateToken(Context theContext, String theNewToken) {
		PersistenceFacade lFacade = PersistenceFacadeFactory.getInstance(theContext);

		// A token arriving while logged out or empty is dropped entirely. It is neither sent nor
		// stored.
		if (lFacade.isUserLoggedIn() && !TextUtils.isEmpty(theNewToken)) {

			// Fetch current push token
			String currentToken = PushTokenPersistenceService.getInstance().loadPushTokenDFBnet(theContext);

			// If new token equals current token, nothing does have to be done
			if (currentToken != null && currentToken.equals(theNewToken)) {
				// An unchanged token causes no backend call and no write.
				return;
			}

			// Otherwise
			if (currentToken != null) {
				// UpdateToken Service Call with old token as parameter
				Log.d("dfbnetmobil", "Update push token for user: " + lFacade.loadUser());
				// The old token goes along so the backend can replace it. In both branches the new
				// token is persisted in the callback, only once the backend reports success.
				ServiceManager.getInstance(theContext).updatePushToken(getCallback(theContext, theNewToken), theNewToken, currentToken);
			} else {
				// PostToken Service Call
				Log.d("dfbnetmobil", "Save new push token for user: " + lFacade.loadUser());
				// No stored token means the backend has none for this device yet.
				ServiceManager.getInstance(theContext).postPushToken(getCallback(theContext, theNewToken), theNewToken);
			}
		}
	}

	/**
	 * Create callback for token update
	 */
	private ResultReceiver getCallback(final Context theContext, final String theNewToken) {
		return new DfbnetResultReceiver(theContext) {
			@Override
			protected void onReceiveDfbnetResult(int theResultCode, Bundle theResultData) {
				// Only 9001 counts as success and stores the new token. Every other result code is
				// ignored.
				if (theResultCode == Constants.RESULT_OK) {
					Log.d("dfbnetmobil", "Update push token to backend successful");
					PushTokenPersistenceService.getInstance().persistPushTokenDFBnet(theContext, theNewToken);
				}
			}

			@Override
			protected void onDialogClose(int theResultCode, Bundle theResultData) {
			}
		};
	}

	/**
	 * theCallback must be non-null in both branches. It gets the delete result, or 9022 with null
	 * data when no token is stored.
	 */
	public void deleteToken(Context theContext, ResultReceiver theCallback) {
		// Fetch current push token
		String currentToken = PushTokenPersistenceService.getInstance().loadPushTokenDFBnet(theContext);
		if (currentToken != null) {
			Log.d("dfbnetmobil", "Delete current push token");
			ServiceManager.getInstance(theContext).deletePushToken(theCallback, currentToken);
			// Cleared as soon as the delete call is issued, without waiting for its result.
			PushTokenPersistenceService.getInstance().clearPushTokenDFBnet(theContext);
		} else {
			// No token stored: report delete error to caller
			theCallback.send(Constants.RESULT_REMOVE_OK, null);
		}
	}

	/**
	 * Create a notification object based on the FCM Push bundle
	 */
	public PushNotificationVo createPushNotification(Context theContext, Bundle theBundle, PendingIntent thePendingIntent) {
		// Returns null when the push is not meant for this library or no user is logged in, so
		// callers must check for null before posting.
		Log.d("dfbnetmobil", "FCM Message received");

		// Valid push notification for DFBnetMobil library and logged in?
		if (!isValidPushForDFBnet(theBundle)) {
			Log.d("dfbnetmobil", "FCM Message - No valid push for dfbnet library");
			return null;
		}
		// The click action is checked first, so pushes meant for other modules are dropped without
		// touching persistence.
		if (!PersistenceFacadeFactory.getInstance(theContext).isUserLoggedIn()) {
			Log.w("dfbnetmobil", "FCM Message - User not logged in - ingoring push!");
			return null;
		}

		// Get bundle data
		String lTitle = theBundle.getString("title");
		// A missing title or body stays null. The ticker text then contains the word "null".
		String lBody = theBundle.getString("body");


		// Create build instance
		NotificationCompat.Builder lNotificationBuilder = new NotificationCompat.Builder(
				theContext, "PushChannelDFBnetDefault")
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true) // dismiss the notification when it is clicked
				.setColor(theContext.getResources().getColor(R.color.dfb_notification_color))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(lBody))
				.setContentText(lBody)
				.setContentTitle(lTitle)
				.setTicker(lTitle + " - " + lBody)
				.setSmallIcon(R.drawable.ic_stat_notification_logo)
				.setLargeIcon(BitmapFactory.decodeResource(theContext.getResources(), R.drawable.ic_stat_notification_referee))
				.setContentIntent(thePendingIntent);

		// Create push object
		PushNotificationVo lPush = new PushNotificationVo(
				(int) System.currentTimeMillis(),
				lNotificationBuilder.build(),
				"PushChannelDFBnetDefault",
				"DFBnet");
		// The push id is the current time in milliseconds cast to int, which keeps only its low 32
		// bits.
		return lPush;
	}

	/**
	 * Method to check push message, if it's for the current module at all
	 */
	public boolean isValidPushForDFBnet(Bundle theBundle) {
		// Exact, case-sensitive match. A missing key yields null and therefore false.
		String lClickAction = theBundle.getString("click_action");
		return (lClickAction != null && lClickAction.equals("PushActionMatchReferee"));
	}

	/**
	 * Check, if the given intent really provides valid push notification bundle data
	 */
	public boolean isValidPushIntent(Intent theIntent) {
		// If intent does not deliver a push bundle: Do not open default
		if (theIntent == null
				|| theIntent.getBundleExtra("pushBundle") == null) {
			// Covers both a null intent and an intent without the "pushBundle" extra.
			Util.logDebug("FCM Message Handling - Invalid Intent or missing extra bundle");
			return false;
		}
		return true;
	}

	/**
	 * Main handling method for incoming FCM push notification from the outside
	 */
	public boolean handlePushMessage(Context theContext, Intent theIntent) {
		// Valid Intent?
		if (!isValidPushIntent(theIntent)) {
			return false;
		}

		// Get pushBundle from intent extras
		Bundle lPushBundle = theIntent.getBundleExtra("pushBundle");

		// Extract data
		String lClickAction = lPushBundle.getString("click_action");

		// Valid push notification for DFBnetMobil library and logged in?
		if (!isValidPushForDFBnet(lPushBundle)) {
			// Returning false lets the caller fall back to the default launcher.
			Log.w("dfbnetmobil", "FCM Message Handling - Missing specific push action - GoTo DefaultLauncher");
			return false;
		}
		if (!PersistenceFacadeFactory.getInstance(theContext).isUserLoggedIn()) {
			Log.w("dfbnetmobil", "FCM Message Handling - User not logged in - GoTo DefaultLauncher");
			return false;
		}

		// Handle request push action and call specific private method to handle rendering of fragments and activities
		if (lClickAction.equals("PushActionMatchReferee")) {
			// isValidPushForDFBnet only accepts this action, so this branch always runs here.
			this.handlePushMatchReferee(lPushBundle);
		}
		return true;
	}

	/**
	 * Handle target "MatchReferee"
	 * <p/>
	 * Extracts the information from intent and renders the needed fragments
	 */
	private void handlePushMatchReferee(Bundle thePushBundle) {
		// Fetching information values for matchId and refereeAssigned
		String lMatchId = thePushBundle.getString("matchId");
		// true only for the string "true", ignoring case. Null or any other value gives false.
		Boolean lAssigned = Boolean.valueOf(thePushBundle.getString("refereeAssigned"));

		// Always open default tab (Matches) first in order to correctly handle back button
		DFBLibApiClient.getInstance().openFragment(NaviItemType.MATCHOFFICIALS_MATCHES);

		// The matches tab is already open underneath, so back from the details returns to the
		// list.
		if (lAssigned && lMatchId != null) {
			// MatchId transmitted and referee assigned
			Util.logDebug("FCM Message Handling - RefereeMatch - Referee assigned and matchId available: GoTo MatchDetails");
			Bundle lData = new Bundle();
			lData.putString("matchId", lMatchId);
			DFBLibApiClient.getInstance().openFragment(NaviItemType.REFEREE_MATCH_DETAILS, lData);
		} else {
			// Else stay on "MatchList"
			Util.logDebug("FCM Message - RefereeMatch - Referee not assigned or matchId unavailable: Stay on MatchList");
		}
	}
}
