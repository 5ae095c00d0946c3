/*
 * The app's side of GCM: the base service decodes each REGISTRATION or RECEIVE broadcast and calls
 * one of these methods on its worker thread. Every callback reports through displayMessage.
 * Registration and unregistration also hand the id to ServerUtilities, which posts it to the app's
 * server, and a message additionally becomes a notification. The sender id and server address both
 * come from the application's config.
 */
package com.elnobex.nomeapp;

import static com.elnobex.nomeapp.gcm.CommonUtilities.displayMessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnobex.nomeapp.core.ElnobexApplication;
import com.elnobex.nomeapp.gcm.ServerUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Handles GCM's callbacks, which ElnobexReceiver hands to this service.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected String[] getSenderIds(Context context) {
		// One sender, the configured gcmSenderid; PushCallbacksTest checks that a
		// SERVICE_NOT_AVAILABLE error requests registration again under it.
		return new String[] { ElnobexApplication.get(context).config.gcmSenderid };
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		displayMessage(context, context.getString(R.string.gcm_registered));
		// This runs on the service's worker thread, so the blocking HTTP post is allowed here. A
		// false result is not acted on, and isRegisteredOnServer then stays false.
		ServerUtilities.register(context, registrationId, ElnobexApplication.get(context).config);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		displayMessage(context, context.getString(R.string.gcm_unregistered));
		// The server is told only when it had accepted the id; the base class passes the stored id
		// before blanking it.
		if (GCMRegistrar.isRegisteredOnServer(context))
			ServerUtilities.unregister(context, registrationId, ElnobexApplication.get(context).config);
	}

	/**
	 * Shows the push's "message" text as a toast, through the activity, and as a notification
	 * that opens the reader.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		displayMessage(context, message);
		// CLEAR_TOP with SINGLE_TOP reuses a reader already on top of its task instead of stacking
		// a new one.
		Intent reader = new Intent(context, ElnobexReaderActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Auto-cancel removes the notification once it is tapped, and the fixed id 0 makes each
		// new message replace the previous one.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_gcm)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(PendingIntent.getActivity(context, 0, reader, 0))
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// total is parsed from the total_deleted extra, or 0 when that extra is absent.
		displayMessage(context, context.getString(R.string.gcm_deleted, total));
	}

	@Override
	protected void onError(Context context, String errorId) {
		displayMessage(context, context.getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		displayMessage(context, context.getString(R.string.gcm_recoverable_error, errorId));
		// Keeps the base class's default answer, which asks GCM for registration again.
		return super.onRecoverableError(context, errorId);
	}
}
