package de.galveno.egmmobil.lib.push;

import android.app.Notification;

/**
 * Value object containing the data for a push notification
 * <p/>
 * Bundles all information needed for display of a push notification.
 */
public class PushNotificationVo {
	/**
	 * All fields are final and set only in the constructor. pushId holds the time-derived id from
	 * createPushNotification.
	 */
	private final Notification notification;
	private final int pushId;
	private final String channelId;
	private final String channelName;

	public PushNotificationVo(int thePushId, Notification theNotification, String theChannelId, String theChannelName) {
		this.notification = theNotification;
		this.pushId = thePushId;
		this.channelId = theChannelId;
		this.channelName = theChannelName;
	}

	public Notification getNotification() {
		return notification;
	}

	public int getPushId() {
		return pushId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}
}
