/*
 * Checks that the application has loaded its configuration from the assets before any activity
 * exists. It also checks that the reader turns that configuration into web view settings at start:
 * the configured URL is loaded, and the app cache path is cacheDir under the app's cache
 * directory. The second test blanks reader settings on app.config before building the activity, to
 * pin down the reader's fallbacks.
 */
package com.elnobex.nomeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.elnobex.nomeapp.core.ElnobexApplication;
import com.elnobex.nomeapp.reader.ElnobexReader;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final ElnobexApplication app = Host.app();

	@Before
	public void device() {
		Host.installGoogleServices();
	}

	@Test
	public void applicationIsConfiguredAndActivityLoadsTheUrl() {
		// These values come from the assets configuration, so editing that file changes what this
		// test expects.
		assertEquals("NomeApp", app.config.appName);
		assertEquals("file:///android_asset/www/index.html", app.config.url);
		assertEquals("readerCache", app.config.cacheDir);
		assertEquals(Boolean.TRUE, app.config.clearWebViewCacheOnExit);
		assertNotNull(app.preferences);
		assertNotNull(app.filemanager);

		ElnobexReaderActivity activity = Robolectric.buildActivity(ElnobexReaderActivity.class).setup().get();

		CordovaWebView webView = Host.webView(activity);
		assertEquals(app.config.url, shadowOf(webView).getLastLoadedUrl());
		// RoboWebSettings records the path passed to setAppCachePath, which the platform settings
		// class does not expose for reading.
		assertEquals(new File(app.getCacheDir(), "readerCache").getAbsolutePath(),
				((RoboWebSettings) webView.getSettings()).getAppCachePath());
	}

	@Test
	public void missingReaderSettingsTakeTheDefaults() {
		// An empty cacheDir, not only a null one, falls back to appCache.
		app.config.cacheDir = "";
		// Null history and clear-on-exit settings read as false in the reader's own config.
		app.config.historyEnabled = null;
		app.config.clearWebViewCacheOnExit = null;

		ElnobexReaderActivity activity = Robolectric.buildActivity(ElnobexReaderActivity.class).setup().get();

		ElnobexReader reader = ReflectionHelpers.getField(activity, "reader");
		assertEquals(new File(app.getCacheDir(), "appCache").getAbsolutePath(),
				((RoboWebSettings) Host.webView(activity).getSettings()).getAppCachePath());
		assertFalse(reader.config.historyEnabled);
		assertFalse(reader.config.clearWebViewCacheOnExit);
	}
}
