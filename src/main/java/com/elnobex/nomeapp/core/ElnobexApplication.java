/*
 * Application subclass that builds the shared configuration, preferences and file manager once at
 * startup, reachable by casting the application context or via get(Context).
 */
package com.elnobex.nomeapp.core;

import android.app.Application;
import android.content.Context;

import com.elnobex.nomeapp.core.datasources.config.ElnobexConfigurationBuilder;
import com.elnobex.nomeapp.core.datasources.config.pojo.ElnobexConfiguration;
import com.elnobex.nomeapp.core.filemanager.FileManager;
import com.elnobex.nomeapp.core.filemanager.IFileManager;
import com.elnobex.nomeapp.core.logger.Logger;
import com.elnobex.nomeapp.core.logger.LoggerFactory;
import com.elnobex.nomeapp.core.preferences.IPreferences;
import com.elnobex.nomeapp.core.preferences.Preferences;

public class ElnobexApplication extends Application {

	/**
	 * Set in onCreate, and null before the platform creates the application.
	 */
	public static Context staticContext = null;

	public ElnobexConfiguration config = null;
	public Context context = null;
	private Logger log;
	public IFileManager filemanager = null;
	public IPreferences preferences = null;

	/**
	 * Returns null for a null context. Otherwise the application object is assumed to be an
	 * ElnobexApplication.
	 */
	public static ElnobexApplication get(Context context) {
		// A non-null context whose application is of another class makes the cast below throw
		// ClassCastException.
		if (context == null)
			return null;
		return (ElnobexApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		staticContext = getApplicationContext();
		context = getApplicationContext();
		// The logger must exist before init(), which logs each object it creates.
		log =  LoggerFactory.getLogger(ElnobexApplication.class);
		init();
	}

	/**
	 * Each null check keeps an object already built, so a repeat call only fills in what is
	 * missing.
	 */
	private void init(){	
		if(config==null){
			log.debug("Creating configuration");
			config = ElnobexConfigurationBuilder.get(context, Preferences.CONFIG_ASSETS_FILE);
		}
		if(preferences==null){
			log.debug("Creating preferences");
			preferences = new Preferences(context);
		}
		if(filemanager==null){
			log.debug("Creating filemanager");
			filemanager = new FileManager(context);
		}		
	}
}
