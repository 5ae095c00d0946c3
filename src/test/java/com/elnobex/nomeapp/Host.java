/*
 * Tests use installGoogleServices before building an activity, since GCMRegistrar.checkDevice
 * looks for that package, and use gcmBroadcast in place of GCM's delivery. gcmBroadcast does
 * synchronously what Android does asynchronously. It runs the main looper so the manifest receiver
 * starts GCMIntentService, then builds that service from the recorded start intent. It then drains
 * the service's worker looper and the main looper, so the callback and any toast it causes are
 * finished when it returns.
 */
package com.elnobex.nomeapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elnobex.nomeapp.core.ElnobexApplication;

import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the part of Android and of Google's services around the app, for the tests and the start
 * example.
 */
public final class Host {

	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public static ElnobexApplication app() {
		return (ElnobexApplication) RuntimeEnvironment.getApplication();
	}

	/** A device with Google's services package, which GCM needs. */
	public static void installGoogleServices() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app().getPackageManager()).installPackage(gsf);
	}

	public static CordovaWebView webView(ElnobexReaderActivity activity) {
		// The field is read by name through reflection, so renaming appView fails only when a test
		// runs.
		return ReflectionHelpers.getField(activity, "appView");
	}

	/**
	 * Sends a broadcast as GCM would, then starts the service that the app's receiver asked for and
	 * waits until it has handled the intent.
	 */
	public static void gcmBroadcast(Intent intent) {
		String packageName = app().getPackageName();
		// Earlier starts are cleared so the next started service below is the one this broadcast
		// caused, not a REGISTER request left by an activity start.
		shadowOf(app()).clearStartedServices();
		// The package and a category equal to the package name address the app's own receiver, as
		// GCM's broadcasts do.
		app().sendBroadcast(intent.setPackage(packageName).addCategory(packageName));
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<GCMIntentService> service = Robolectric
				.buildService(GCMIntentService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		// IntentService queues the intent on the looper held in mServiceLooper, and idling that
		// looper runs onHandleIntent. The main looper is idled afterwards so broadcasts sent by
		// the callback, such as DISPLAY_MESSAGE, reach the activity.
		shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
