/*
 * Implements Logger by forwarding each call to android.util.Log, tagged with the simple name of
 * the class it was created for. Verbose, debug and info messages are written only when the
 * application is marked debuggable. Warn, error and wtf are always written.
 */
package com.elnobex.nomeapp.core.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogcatWrapper implements Logger {
	
	/**
	 * Fixed at construction from the application flags and never re-read.
	 */
	private boolean debug; 
	private String tag;
	
	public LogcatWrapper(Context context, Class<?> clazz) {
		this.tag = clazz.getSimpleName();
		// Bit test on the application flags: any nonzero result means FLAG_DEBUGGABLE is set.
		this.debug = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	@Override
	public void verbose(String message) {
		if (debug) {
			Log.v(tag, message);
		}
	}

	@Override
	public void verbose(String message, Throwable throwable) {
		if (debug) {
			Log.v(tag, message, throwable);
		}
	}

	@Override
	public void debug(String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}

	@Override
	public void debug(String message, Throwable throwable) {
		if (debug) {
			Log.d(tag, message, throwable);
		}
	}

	@Override
	public void info(String message) {
		if (debug) {
			Log.i(tag, message);
		}
	}

	@Override
	public void info(String message, Throwable throwable) {
		if (debug) {
			Log.i(tag, message, throwable);
		}
	}

	/**
	 * From here on no debug check applies, so these levels reach logcat in every build.
	 */
	@Override
	public void warn(String message) {
		Log.w(tag, message);
	}

	@Override
	public void warn(String message, Throwable throwable) {
		Log.w(tag, message, throwable);
	}

	@Override
	public void error(String message) {
		Log.e(tag, message);
	}

	@Override
	public void error(String message, Throwable throwable) {
		Log.e(tag,  message, throwable);
	}

	@Override
	public void wtf(String message) {
		Log.wtf(tag, message);
	}

	@Override
	public void wtf(String message, Throwable throwable) {
		Log.wtf(tag, message, throwable);
	}
 
}
