/*
 * A single pass through the app's push life. Setup builds the reader activity, and its start
 * leaves a GCM REGISTER request behind. Two faked GCM broadcasts then drive registration with the
 * push server and the delivery of one message, and a back press ends the run. Each step prints
 * what Robolectric's shadows recorded, so the output reads: loaded URL, GCM request, toast and
 * server ids, toast and notification, exit dialog title.
 */
package com.elnobex.nomeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elnobex.nomeapp.core.ElnobexApplication;
import com.elnobex.pushserver.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, with the push server stand-in running, plays
 * GCM's part, and prints what the app shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		ElnobexApplication app = Host.app();
		// Built on the configured gcmServer address, the one ServerUtilities posts to, so the
		// registration broadcast below can succeed.
		PushServer server = new PushServer(app.config.gcmServer);
		Host.installGoogleServices();

		ElnobexReaderActivity activity = Robolectric.buildActivity(ElnobexReaderActivity.class).setup().get();
		System.out.println("Web view loaded: " + shadowOf(Host.webView(activity)).getLastLoadedUrl());
		// Nothing answers this request, so the next broadcast plays GCM's reply.
		Intent request = shadowOf(app).getNextStartedService();
		System.out.println("GCM request: " + request.getAction() + " sender=" + request.getStringExtra("sender"));

		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("registration_id", "example-device"));
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Push server holds: " + server.registrationIds(app.config.elnobexIdapplication));

		Host.gcmBroadcast(new Intent(Host.RECEIVE).putExtra("message", "hello"));
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// GCMIntentService always posts under notification id 0, so a later message would replace
		// this one.
		System.out.println("Notification: " + shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());

		// As ReaderTest shows, a back press with no page to go back to opens the exit dialog.
		activity.onBackPressed();
		System.out.println("Dialog: " + shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		server.stop();
	}
}
