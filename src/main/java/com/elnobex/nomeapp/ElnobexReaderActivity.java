package com.elnobex.nomeapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.elnobex.nomeapp.core.ElnobexApplication;
import com.elnobex.nomeapp.gcm.CommonUtilities;
import com.elnobex.nomeapp.gcm.ServerUtilities;
import com.elnobex.nomeapp.reader.ElnobexReader;
import com.google.android.gcm.GCMRegistrar;

import org.apache.cordova.DroidGap;

/**
 * Main Activity containing a WebView for displaying and handling Elnobex Readers 
 */
public class ElnobexReaderActivity extends DroidGap{
	/**
	 * Created in onCreate; onBackPressed relies on it being set before any back press.
	 */
	private ElnobexReader reader;
	private AlertDialog exitDialog = null;

	/**
	 * Receiving push messages from Google GCM servers
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "message" extra of broadcasts sent with the DISPLAY_MESSAGE action.
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);

			// Show message on screeen
			// TODO aggiungere handling messaggi
			Toast.makeText(context, newMessage, Toast.LENGTH_LONG).show();
		}
	};
	AsyncTask<Void, Void, Void> mRegisterTask;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration Google GCM checks
		GCMRegistrar.checkDevice(this);
		// These checks stop onCreate with an exception when the device or manifest cannot support
		// GCM.
		GCMRegistrar.checkManifest(this);

		// Acquire already created application container 
		final ElnobexApplication application = (ElnobexApplication) getApplicationContext();

		// Register a new Broadcast handler for managing new GCM messages
		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));


		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		// Check if regid already presents
		if (regId.equals("")) {
			// Registration is not present, register now with GCM			
			GCMRegistrar.register(this, application.config.gcmSenderid);
		} else {
			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration. Already registered on Elnobex Servers
				Toast.makeText(this, getString(R.string.already_registered), Toast.LENGTH_LONG).show();
			} else {
				// Try to register again, but not on the GCM server.
				// Assume that the GCM registration is already ok, skip this step.
				// Only Elnobex Server-side registration will be tried again.

				final Context activity = this;

				// Runs the server call off the UI thread. If it fails, the GCM registration is
				// dropped so the next launch gets an empty id and registers from scratch.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(activity, regId, application.config);
						if (!registered){
							GCMRegistrar.unregister(activity);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing the field stops onDestroy from cancelling a task that has
						// already finished.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}


		// Create a new ElnobexReader (which uses Android webview)
		reader = new ElnobexReader(this);
		// The reader must exist first because the start URL comes from its config. init runs after
		// loadUrl so it gets the web view that loadUrl sets up.
		super.loadUrl(reader.config.url);

		// Run specific inits
		reader.init(appView);

	}

	/**
	 * Intercept back press button. Default behavior is to exit the app
	 */
	@Override
	public void onBackPressed() {
		// The reader handles back presses first, for example for history. The exit dialog appears
		// only when it declines.
		if(!reader.onBackPressed())
			showExitDialog();
	}

	private void showExitDialog(){
		// The dialog is built once and reused on later back presses.
		if(exitDialog==null){
			exitDialog = new AlertDialog.Builder(this).create();
			exitDialog.setTitle(getResources().getString(R.string.exit_dialog_title, getResources().getString(R.string.app_name)));
			exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.exit_dialog_btn_confirm), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					reader.tryToClearCache(false, false);
					// Calls DroidGap's handler directly so this override and its dialog are
					// skipped on exit.
					ElnobexReaderActivity.super.onBackPressed();
				}
			});
			exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.exit_dialog_btn_cancel), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});
		}					
		exitDialog.show();
	}

	@Override
	public void onDestroy() {
		// A pending server registration is cancelled so it does not outlive the activity.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}

}
