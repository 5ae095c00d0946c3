/*
 * displayMessage only broadcasts, and whichever receiver is registered for DISPLAY_MESSAGE_ACTION
 * does the showing.
 */
package com.elnobex.nomeapp.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Shows push and server messages: ElnobexReaderActivity turns the DISPLAY_MESSAGE broadcast into a
 * toast.
 */
public final class CommonUtilities {

	/**
	 * ReaderTest sends this literal string directly, so renaming it breaks that test.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.elnobex.nomeapp.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";

	public static void displayMessage(Context context, String message) {
		context.sendBroadcast(new Intent(DISPLAY_MESSAGE_ACTION).putExtra(EXTRA_MESSAGE, message));
	}
}
