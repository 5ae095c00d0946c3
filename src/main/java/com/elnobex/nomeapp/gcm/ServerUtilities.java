/*
 * Both entry points share post, which sends one form POST and reduces the outcome to a boolean;
 * every IOException becomes false. Progress and results go out through displayMessage. The
 * registered-on-server flag in GCMRegistrar is kept in step with the server: it is set only after
 * a 200 on register and cleared on unregister whatever the server answered.
 */
package com.elnobex.nomeapp.gcm;

import static com.elnobex.nomeapp.gcm.CommonUtilities.displayMessage;

import android.content.Context;

import com.elnobex.nomeapp.R;
import com.elnobex.nomeapp.core.datasources.config.pojo.ElnobexConfiguration;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers and unregisters the device's GCM id with the app's server (config.gcmServer). Makes
 * network calls: run it off the UI thread.
 */
public final class ServerUtilities {

	/**
	 * Sends regId with the configuration's application id to the server. Returns true, and records
	 * it with GCMRegistrar, when the server accepts it.
	 */
	public static boolean register(Context context, String regId, ElnobexConfiguration config) {
		displayMessage(context, context.getString(R.string.server_registering));
		// The URL is gcmServer with "/register" appended, so a gcmServer ending in a slash gives a
		// double slash in the path.
		if (post(config.gcmServer + "/register", regId, config)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			displayMessage(context, context.getString(R.string.server_registered));
			return true;
		}
		displayMessage(context, context.getString(R.string.server_register_error));
		return false;
	}

	/**
	 * Tells the server to forget regId; the device no longer counts as registered there.
	 */
	public static void unregister(Context context, String regId, ElnobexConfiguration config) {
		boolean unregistered = post(config.gcmServer + "/unregister", regId, config);
		// The flag is cleared even when the post fails, so onUnregistered will not post this id
		// again.
		GCMRegistrar.setRegisteredOnServer(context, false);
		displayMessage(context, context.getString(unregistered ? R.string.server_unregistered : R.string.server_unregister_error));
	}

	/**
	 * Posts regId and the application id as a form. True when the server answers 200.
	 */
	private static boolean post(String url, String regId, ElnobexConfiguration config) {
		try {
			// Example: regId "a b" and application id "x&y" give the body
			// regId=a+b&idapplication=x%26y, so an ampersand inside a value cannot split the form.
			// elnobexIdapplication must not be null, because the NullPointerException from
			// URLEncoder is not caught here.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8") + "&idapplication="
					+ URLEncoder.encode(config.elnobexIdapplication, "UTF-8")).getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// getResponseCode waits for the answer. Any status but 200 counts as failure,
			// including other 2xx codes such as 204.
			int status = connection.getResponseCode();
			connection.disconnect();
			return status == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}
}
