/*
 * Holds app-wide constants: shared-preference keys, the config asset name, the default cache
 * directory name, reader defaults and a date format. Each instance also keeps a snapshot of the
 * default display's metrics, taken once in the constructor. The getters return that snapshot and
 * never query again, so size or density changes after construction are not seen.
 */
package com.elnobex.nomeapp.core.preferences;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.elnobex.nomeapp.core.logger.Logger;
import com.elnobex.nomeapp.core.logger.LoggerFactory;

import java.text.SimpleDateFormat;

public class Preferences implements IPreferences {

	// Logger
	private static final Logger log = LoggerFactory.getLogger(Preferences.class);
	
	// Constants
	public static final String SHARED_PREFERENCES = "nomeappPrefs";
	public static final String SHARED_PREFERENCES_URL = "URL_";
	public static final String SHARED_PREFERENCES_LAST_USED_URL = "LAST_URL";
	public static final String SHARED_PREFERENCES_FIRST_RUN = "FIRST_RUN";
	
	// Assets configuration file
	public static final String CONFIG_ASSETS_FILE = "Configuration.json";
	
	public static final String DEFAULT_CACHE_DIR = "appCache";
	/**
	 * Fallbacks used by ElnobexReaderConfig when the configuration file leaves a value unset.
	 */
	public static final Boolean DEFAULT_HISTORY_ENABLED = false;
	public static final Boolean DEFAULT_CLEAR_WEB_VIEW_CACHE_ON_EXIT = false;
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One shared formatter built from DEFAULT_DATE_FORMAT with the default locale.
	 */
	public static final SimpleDateFormat WS_DATE_FORMAT = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
	
	/**
	 * These hold 0 or null only until the constructor fills them from the display metrics.
	 */
	private Display display = null;
	private int displayWidth = 0;
	private int displayHeight = 0;
	private float densityScale = 0;
	
	public Preferences(Context context) {
		
		log.debug("Creating new instance");
		
		// context must be able to supply the window service; its default display is the one
		// measured.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		display = wm.getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		display.getMetrics(metrics);
		
		// Scale from dp to px; for example, 2.0 means one dp covers two pixels.
		densityScale = metrics.density;
		
		// Pixel sizes are captured in the orientation current at construction.
		displayHeight = metrics.heightPixels;
		
		displayWidth = metrics.widthPixels;
	}
	
	@Override
	public Display getDisplay() {
		
		return display;
	}

	@Override
	public int getDisplayHeight() {
		
		return displayHeight;
	}

	@Override
	public int getDisplayWidth() {
		
		return displayWidth;
	}

	@Override
	public float getDensityScale() {
		
		return densityScale;
	}
}
