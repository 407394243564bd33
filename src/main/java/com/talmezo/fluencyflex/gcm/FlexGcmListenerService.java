/*
 * Receives Firebase Cloud Messaging callbacks. A data message's badgeCount updates the app badge,
 * its alertText is posted as a notification that opens NavActivity, and a local broadcast plus a
 * preference flag ask the pending-signature list and inbox to reload. A new registration token is
 * passed to RegistrationIntentService as the "token" extra for background registration.
 */
package com.talmezo.fluencyflex.gcm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.common.BadgeManager;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlexGcmListenerService extends FirebaseMessagingService {

	private static final Logger logger = LoggerFactory.getLogger(FlexGcmListenerService.class.getSimpleName());
	/**
	 * Filled by the members injector, then overwritten in onMessageReceived with the data-access
	 * component's instance on every message.
	 */
	PreferenceManager mPreferenceManager;

	private DocumentManager documentManager;

	/**
	 * To Display the notification message to view pending documents .
	 */

	private void sendGcmNotification(String messageTxt) {
		logger.info("Display GCM Notification with alertText: " + messageTxt);
		Intent intent = new Intent(this, NavActivity.class);
		// If NavActivity is already in the task, the activities above it are finished when the
		// notification is tapped.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 is shared by every notification, and FLAG_ONE_SHOT makes this
		// PendingIntent usable for one send.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// On API 26 and later the notification is posted on the "DocumentCount" channel, which is
		// created here if it does not exist yet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("DocumentCount",
					getString(R.string.string_doc_for_signature), NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		{
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "DocumentCount");
			notificationBuilder.setSmallIcon(R.drawable.icon_about_flex);
			notificationBuilder.setContentTitle(getString(R.string.string_doc_for_signature));
			notificationBuilder.setContentText(messageTxt);
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setSound(defaultSoundUri, AudioManager.STREAM_NOTIFICATION);
			notificationBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
			notificationBuilder.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// With the fixed id 0, each new message replaces the previous notification, so only
			// the latest alertText is shown.
			notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
		}
	}



	/**
	 * Invoked when a message is received from FCM.
	 */
	@Override
	public void onMessageReceived (RemoteMessage message) {

		// Both default to empty, so a message without alertText still posts a notification with
		// empty text.
		String messageTxt = "", badgeCountTxt = "";
		Map mapData = message.getData();
		if (mapData != null) {

			if (mapData.containsKey("badgeCount"))
				badgeCountTxt = mapData.get("badgeCount").toString();

			if (mapData.containsKey("alertText"))
				messageTxt = mapData.get("alertText").toString();


			logger.info("FCM message received - From: " + message.getFrom());
			try {
				// A missing or non-numeric badgeCount, e.g. "" or "3a", makes parseInt throw. The
				// catch only logs it, so the badge stays as it was while the notification,
				// broadcast and flag below still run.
				BadgeManager.notifyCountChange(Integer.parseInt(badgeCountTxt),
						DependencyInjectionDelegate.getDataAccessComponent().applicationContext());
			} catch (Exception ex) {
				logger.error("Exception in modifying the badge:", ex);
			}

			// Create push notification
			sendGcmNotification(messageTxt);

			// Sent through LocalBroadcastManager, so only receivers registered in this process for
			// this action see it.
			Intent reloadPendingSignature = new Intent(DocumentManager.PENDING_SIGNATURE_LIST_UPDATE_ACTION);

			LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext()).sendBroadcast(reloadPendingSignature);

			mPreferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

			// The null check lets handling finish when the component supplies no
			// PreferenceManager.
			if (mPreferenceManager != null) {
				mPreferenceManager.setShouldLoadInboxFromServer(true);
			}
		}


	}
	@Override
	public void onNewToken (String token) {
		super.onNewToken(token);
		logger.info("new token received for FCM");
		Intent intent = new Intent(this, RegistrationIntentService.class);
		// A null token enqueues nothing. RegistrationIntentService reads the extra back and
		// registers the token with the app id.
		if (token != null) {
			intent.putExtra("token", token);
			RegistrationIntentService.enqueueWork(this, intent);
		}
	}

}
