/*
 * Drives ElnobexReader through the real activity. start builds the activity and pulls out the
 * reader and the web view by reflection; each test then changes the device or the configuration
 * and calls back into the reader or the activity. Outcomes are read from shadows: the last loaded
 * URL, toasts, dialogs and the web view's cache and history flags. Tests change app.config
 * directly, which works because Robolectric makes a new application for each test; a setting the
 * reader must see is changed before start.
 */
package com.elnobex.nomeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebSettings;

import com.elnobex.nomeapp.core.ElnobexApplication;
import com.elnobex.nomeapp.core.library.DirectoryManager;
import com.elnobex.nomeapp.reader.ElnobexReader;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	private final ElnobexApplication app = Host.app();
	private ActivityController<ElnobexReaderActivity> controller;
	private ElnobexReaderActivity activity;
	private ElnobexReader reader;
	private CordovaWebView webView;

	@Before
	public void device() {
		Host.installGoogleServices();
	}

	private void start() {
		// setup runs create through resume and visible, so the reader has already loaded its URL
		// once when this returns.
		controller = Robolectric.buildActivity(ElnobexReaderActivity.class).setup();
		activity = controller.get();
		reader = ReflectionHelpers.getField(activity, "reader");
		webView = Host.webView(activity);
	}

	private static File write(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		// Writes zeros, since only the file's size matters to the cache and size checks.
		return Files.write(file.toPath(), new byte[bytes]).toFile();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The dialog's click handling is posted to the main looper, so the looper is idled before
		// the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reader's start decision again, from a blank page. */
	private String initFromBlank() {
		// Starting from about:blank makes the last loaded URL show whether init loaded anything;
		// it stays about:blank when init decides not to load.
		webView.loadUrl("about:blank");
		reader.init(webView);
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void connectionAndCacheDecideWhetherTheUrlLoads() throws IOException {
		start();
		assertEquals(app.config.url, initFromBlank());

		// With no active network, init falls back on whether the reader's cache directory has
		// content: first none, so no load and the not-cached toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("about:blank", initFromBlank());
		assertEquals(app.getString(R.string.not_connected_and_not_cached), ShadowToast.getTextOfLatestToast());

		// Ten bytes in the reader's cache directory count as cached content, so init loads the URL
		// again, now in cache-only mode.
		write(new File(reader.config.getCacheDir(activity), "page"), 10);
		assertEquals(app.config.url, initFromBlank());
		assertEquals(app.getString(R.string.not_connected_but_cached), ShadowToast.getTextOfLatestToast());
		assertEquals(WebSettings.LOAD_CACHE_ONLY, webView.getSettings().getCacheMode());
	}

	@Test
	public void backGoesBackInHistoryThenAsksToExit() {
		start();
		shadowOf(webView).pushEntryToHistory("file:///android_asset/www/a.html");
		shadowOf(webView).pushEntryToHistory("file:///android_asset/www/b.html");

		activity.onBackPressed();
		// With two history entries, the first back press goes back a page and shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit NomeApp?", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// A negative click dismisses without finishing. The test clicks the same dialog object
		// after the next back press, so the activity reuses it.
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Exit with the default configuration clears both cache and history before finishing.
		assertTrue(shadowOf(webView).wasClearCacheCalled());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitKeepsTheCacheWhenTheConfigurationSaysSo() {
		// Set before start so the reader built with the activity sees them.
		app.config.historyEnabled = false;
		app.config.clearWebViewCacheOnExit = false;
		start();
		shadowOf(webView).pushEntryToHistory("file:///android_asset/www/a.html");
		shadowOf(webView).pushEntryToHistory("file:///android_asset/www/b.html");

		// With history off, the first back press asks to exit even though two pages are in
		// history.
		activity.onBackPressed();
		click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertFalse(shadowOf(webView).wasClearCacheCalled());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forcedClearEmptiesTheCacheDirectoryAndReloads() throws IOException {
		start();
		File cached = write(new File(reader.config.getCacheDir(activity), "page"), 10);
		File nested = write(new File(app.getCacheDir(), "other/nested/file"), 10);
		webView.loadUrl("about:blank");

		// Everything under the app's cache directory is deleted, including folders the reader
		// never wrote, but the directory itself is kept. The configured URL is then loaded again.
		reader.tryToClearCache(true, true);

		assertTrue(shadowOf(webView).wasClearCacheCalled());
		assertFalse(cached.exists());
		assertFalse(nested.getParentFile().getParentFile().exists());
		assertTrue(app.getCacheDir().exists());
		assertEquals(app.config.url, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void leavingCancelsTheServerRegistrationAndStopsMessages() {
		// This leaves a stored id that is not registered on the server, so the start launches a
		// registration task.
		Host.gcmBroadcast(new Intent(Host.REGISTRATION).putExtra("registration_id", "device-1"));
		// Tasks are swallowed, so the registration is still pending when the activity is left and
		// its cancellation can be seen.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		start();
		// mRegisterTask is read directly, so it must stay visible to this package.
		AsyncTask<Void, Void, Void> registration = activity.mRegisterTask;

		controller.pause().stop().destroy();
		// Sent after destroy; the activity's receiver is gone, so no toast with this text may
		// appear.
		app.sendBroadcast(new Intent("com.elnobex.nomeapp.DISPLAY_MESSAGE").putExtra("message", "late"));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(registration.isCancelled());
		assertFalse("late".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void directorySizeSumsSubfoldersAndStopsAtTheFirstNonEmptyFile() throws IOException {
		File dir = new File(app.getFilesDir(), "sizes");
		write(new File(dir, "empty"), 0);
		// A directory holding only an empty file sums to 0 even with early stop on.
		assertEquals(0, DirectoryManager.getDirContentSize(dir, true));

		write(new File(dir, "a"), 3);
		write(new File(dir, "sub/b"), 4);
		assertEquals(7, DirectoryManager.getDirContentSize(dir, false));
		long early = DirectoryManager.getDirContentSize(dir, true);
		// With early stop on, the walk ends at the first non-empty file it meets. File.listFiles
		// has no fixed order, so either a (3 bytes) or sub/b (4 bytes) may come first.
		assertTrue(early == 3 || early == 4);
		// A null directory gives 0 rather than an exception.
		assertEquals(0, DirectoryManager.getDirContentSize(null, false));
	}
}
