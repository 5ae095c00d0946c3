/*
 * Checks each GCMIntentService callback end to end. A faked GCM broadcast goes through the
 * receiver and the base service into the app. The outcome is read from GCMRegistrar's stored
 * state, the push server's ids and Robolectric's toast and notification records. @Before sets up
 * the push server and Google's services package before building the reader activity, which must be
 * running to turn DISPLAY_MESSAGE broadcasts into toasts. Each test gets a fresh server, stopped
 * afterwards.
 */
package com.elnobex.nomeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elnobex.nomeapp.core.ElnobexApplication;
import com.elnobex.pushserver.PushServer;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushCallbacksTest {

	private final ElnobexApplication app = Host.app();
	private PushServer server;

	@Before
	public void start() throws Exception {
		// Built on the configured gcmServer address, so ServerUtilities' posts during onRegistered
		// reach it.
		server = new PushServer(app.config.gcmServer);
		Host.installGoogleServices();
		Robolectric.buildActivity(ElnobexReaderActivity.class).setup();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void registrationIsStoredAndSentToTheServer() {
		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("registration_id", "device-1"));

		assertEquals("device-1", GCMRegistrar.getRegistrationId(app));
		// This holds only because the server answered 200; setRegistrationId had reset the flag to
		// false just before onRegistered.
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(Set.of("device-1"), server.registrationIds(app.config.elnobexIdapplication));
	}

	@Test
	public void messageShowsToastAndNotification() {
		Host.gcmBroadcast(new Intent(Host.RECEIVE).putExtra("message", "hello"));

		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("hello", shadowOf(notification).getContentText());
		// The title comes from R.string.app_name, which is expected to be NomeApp here.
		assertEquals("NomeApp", shadowOf(notification).getContentTitle());
		assertEquals(ElnobexReaderActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void unregistrationRemovesTheIdFromTheServer() {
		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("registration_id", "device-1"));
		// The unregistered extra makes the base service call onUnregistered with the stored id and
		// then blank it. The first broadcast left the id registered on the server, so
		// ServerUtilities.unregister runs and the server drops the id.
		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("unregistered", app.getPackageName()));

		// GCMRegistrar stores an empty string, not null, when there is no id.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertTrue(server.registrationIds(app.config.elnobexIdapplication).isEmpty());
	}

	@Test
	public void errorsAndDeletedMessagesAreShown() {
		// ACCOUNT_MISSING is not SERVICE_NOT_AVAILABLE, so it goes to onError rather than the
		// recoverable path.
		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		assertEquals("GCM error: ACCOUNT_MISSING", ShadowToast.getTextOfLatestToast());

		// total_deleted arrives as a string and is parsed to 3 for the gcm_deleted format.
		Host.gcmBroadcast(new Intent(Host.RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertEquals("The server deleted 3 pending messages", ShadowToast.getTextOfLatestToast());

		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("GCM recoverable error: SERVICE_NOT_AVAILABLE", ShadowToast.getTextOfLatestToast());
		// onRecoverableError's default answer makes the base service call GCMRegistrar.register.
		// gcmBroadcast had already consumed the service start, so the next started service is that
		// REGISTER request, carrying the sender.
		assertEquals(app.config.gcmSenderid, shadowOf(app).getNextStartedService().getStringExtra("sender"));
	}
}
