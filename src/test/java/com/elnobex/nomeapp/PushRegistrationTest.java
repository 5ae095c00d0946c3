/*
 * Checks what the reader activity does about registration at start, depending on the stored GCM
 * id, the registered-on-server flag and whether a push server is running.
 * firstStartRegisteredWithGcm leaves an id stored, but with no server up it is not registered on
 * the server. AsyncTasks run inline, so the activity's server registration finishes within setup.
 * Each test chooses whether that registration can succeed by when it creates the push server.
 */
package com.elnobex.nomeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	private final ElnobexApplication app = Host.app();
	private PushServer server;

	@Before
	public void device() {
		Host.installGoogleServices();
		// The activity's server registration runs as soon as it is started
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// server stays null when a test never created one.
		if (server != null)
			server.stop();
	}

	/** A start, then GCM's answer with a registration id, then the activity is left. */
	private void firstStartRegisteredWithGcm() {
		// The activity is destroyed before GCM's answer, so the test's next setup is a new start
		// that finds the stored id.
		Robolectric.buildActivity(ElnobexReaderActivity.class).setup().destroy();
		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("registration_id", "device-1"));
	}

	@Test
	public void firstStartAsksGcmForARegistrationUnderTheConfiguredSender() {
		Robolectric.buildActivity(ElnobexReaderActivity.class).setup();

		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(app.config.gcmSenderid, request.getStringExtra("sender"));
	}

	@Test
	public void nextStartWithAnIdKnownToTheServerShowsAlreadyRegistered() throws Exception {
		server = new PushServer(app.config.gcmServer);
		// The server exists first here, so the post in onRegistered succeeds and the next start
		// sees the id as registered on the server.
		firstStartRegisteredWithGcm();

		Robolectric.buildActivity(ElnobexReaderActivity.class).setup();

		assertEquals("Device already registered", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startRegistersAStoredIdThatTheServerDoesNotKnow() throws Exception {
		firstStartRegisteredWithGcm();
		// The server is created after the first start, so that registration failed and the flag
		// stayed false; the next start posts the stored id itself.
		server = new PushServer(app.config.gcmServer);

		Robolectric.buildActivity(ElnobexReaderActivity.class).setup().destroy();
		assertEquals(Set.of("device-1"), server.registrationIds(app.config.elnobexIdapplication));

		Robolectric.buildActivity(ElnobexReaderActivity.class).setup();
		assertEquals("Device already registered", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedServerRegistrationDropsTheGcmId() {
		firstStartRegisteredWithGcm();
		// No server runs in this test, so the post in onRegistered failed.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));

		Robolectric.buildActivity(ElnobexReaderActivity.class).setup();

		// The start gives up on the id, as the blank id and the UNREGISTER start show.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertTrue(shadowOf(app).getNextStartedService().getAction().endsWith("UNREGISTER"));
	}
}
