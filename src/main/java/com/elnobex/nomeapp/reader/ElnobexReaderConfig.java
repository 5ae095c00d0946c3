/*
 * Resolves reader settings once, in the constructor, from the application's loaded configuration,
 * falling back to Preferences defaults. url is copied without any fallback, so it may stay null.
 * cacheDir comes from the file manager using the configured name or the default one. The two
 * booleans come from the config when set, otherwise from their defaults. getCacheDir repeats the
 * cache-directory resolution on each call and does not read the cacheDir field.
 */
package com.elnobex.nomeapp.reader;

import android.content.Context;

import com.elnobex.nomeapp.core.ElnobexApplication;
import com.elnobex.nomeapp.core.logger.Logger;
import com.elnobex.nomeapp.core.logger.LoggerFactory;
import com.elnobex.nomeapp.core.preferences.Preferences;

import java.io.File;

/**
 * Reader settings taken from ElnobexApplication.config, with Preferences defaults for missing
 * values. An empty cacheDir string also counts as missing.
 */
public class ElnobexReaderConfig {

	// Logger
	private static final Logger log = LoggerFactory.getLogger(ElnobexReaderConfig.class);

	// App
	private ElnobexApplication appContext = null;

	// Configuration parameters
	public String url = null;
	public File cacheDir = null;
	public Boolean historyEnabled = null;
	public Boolean clearWebViewCacheOnExit = null;
	
	public ElnobexReaderConfig(Context context){
		
		log.debug("Creating new instance");
		
		// Fields are still null when the constructor runs, so this check and the ones below always
		// pass and every setting is resolved.
		if(appContext == null){

			appContext = ElnobexApplication.get(context);
		}
		
		//Configuration setup
		if(url == null){

			// No default applies here; a missing url in the configuration stays null.
			url = appContext.config.url;
		}
		
		// CacheDir: from config file (if defined)
		if(cacheDir == null){

			// Both a null and a zero-length name fall back to DEFAULT_CACHE_DIR.
			if(appContext.config.cacheDir != null && appContext.config.cacheDir.length() > 0){
			
				log.debug("Setting cacheDir from configuration file");
				
				// The File comes from the application's file manager, given this context and the
				// directory name.
				cacheDir = appContext.filemanager.setAndGetCacheDir(context, appContext.config.cacheDir);
			
			} else {
			
				// Default cacheDir
				log.debug("Setting default cacheDir from \"" + Preferences.class.getSimpleName() + "." + "DEFAULT_CACHE_DIR" + "\"");
				
				cacheDir = appContext.filemanager.setAndGetCacheDir(context, Preferences.DEFAULT_CACHE_DIR);
			}
		}
		
		// HistoryEnabled: from config file (if defined)
		if(historyEnabled == null){
			
			// A null Boolean means the configuration left the value unset.
			if(appContext.config.historyEnabled != null){
			
				log.debug("Setting historyEnabled from configuration file");
			
				historyEnabled = appContext.config.historyEnabled;
			
			} else {
			
				// Default history enabled
				log.debug("Setting default historyEnabled from \"" + Preferences.class.getSimpleName() + "." + "DEFAULT_HISTORY_ENABLED" + "\"");
				
				historyEnabled = Preferences.DEFAULT_HISTORY_ENABLED;
			}
		}
		
		// ClearWebViewCacheOnExit: from config file (if defined)
		if(clearWebViewCacheOnExit == null){
			
			if(appContext.config.clearWebViewCacheOnExit != null){
			
				log.debug("Setting clearWebViewCacheOnExit from configuration file");
				
				clearWebViewCacheOnExit = appContext.config.clearWebViewCacheOnExit;
		
			} else {
			
				// Default clearWebViewCacheOnExit
				log.debug("Setting default clearWebViewCacheOnExit from \"" + Preferences.class.getSimpleName() + "." + "DEFAULT_CLEAR_WEB_VIEW_CACHE_ON_EXIT" + "\"");
				
				clearWebViewCacheOnExit = Preferences.DEFAULT_CLEAR_WEB_VIEW_CACHE_ON_EXIT;
			}
		}
		
		log.debug("ReaderParam: URL = \"" + url + "\"");
		// Logs a freshly resolved directory, so the file manager is called once more here, this
		// time with the application as context.
		log.debug("ReaderParam: CacheDir = \"" + this.getCacheDir(appContext) + "\"");
		log.debug("ReaderParam: HistoryEnabled = \"" + historyEnabled + "\"");
		log.debug("ReaderParam: ClearWebViewCacheOnExit = \"" + clearWebViewCacheOnExit + "\"");
	}
	
	/**
	 * Uses the same configured-or-default rule as the constructor, but calls the file manager
	 * again and leaves the public cacheDir field untouched.
	 */
	public File getCacheDir(Context context ) {
		
		// CacheDir: from config file (if defined)
		File cacheDir;
		if(appContext.config.cacheDir != null && appContext.config.cacheDir.length() > 0){
		
			log.debug("Setting cacheDir from configuration file");
			
			cacheDir = appContext.filemanager.setAndGetCacheDir(context, appContext.config.cacheDir);
		
		} else {
		
			// Default cacheDir
			log.debug("Setting default cacheDir from \"" + Preferences.class.getSimpleName() + "." + "DEFAULT_CACHE_DIR" + "\"");
			
			cacheDir = appContext.filemanager.setAndGetCacheDir(context, Preferences.DEFAULT_CACHE_DIR);
		}
		
		return cacheDir;
	}
	
}
