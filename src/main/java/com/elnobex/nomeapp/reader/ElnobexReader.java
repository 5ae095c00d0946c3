/*
 * Drives a Cordova web view that shows the configured URL. The constructor resolves the config;
 * init attaches the view, points its app cache at the config's cache directory, and then picks a
 * start mode from network and cache state. Connected, it loads the URL. Offline with a non-empty
 * cache, it switches to LOAD_CACHE_ONLY and loads. Offline with an empty cache, it only shows a
 * toast. onBackPressed and tryToClearCache use webView, so they need init first.
 */
package com.elnobex.nomeapp.reader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.elnobex.nomeapp.R;
import com.elnobex.nomeapp.core.library.DirectoryManager;
import com.elnobex.nomeapp.core.logger.Logger;
import com.elnobex.nomeapp.core.logger.LoggerFactory;

import org.apache.cordova.CordovaWebView;

public class ElnobexReader {
	
	// Context
	private Context context = null;
	
	// WebView
	public CordovaWebView webView = null;
	
	// Config
	public ElnobexReaderConfig config = null;
	
	// Logger
	private static final Logger log = LoggerFactory.getLogger(ElnobexReader.class);

	public ElnobexReader(Context context) {
		
		log.debug("Creating new instance using " + getClass().getSimpleName() + "(Context context) constructor");
		
		this.context = context;
		
		this.config = new ElnobexReaderConfig(this.context);
	}

	public void init(CordovaWebView webView) {
		
		log.debug("Entering init() method");
		
		this.webView = webView;
		
		// getCacheDir resolves the directory again through the file manager on every call, so it
		// runs twice here.
		if(config.getCacheDir(context) != null){
			
			this.webView.getSettings().setAppCachePath(config.getCacheDir(context).getAbsolutePath());
		}
		
		// Decide cache setting checking network and cache state
		checkConnectionState();
	}

	private void checkConnectionState() {
	
		log.debug("Entering checkConnectionState() method");
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		log.debug("Checking for connection and cache state");
		
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// first.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
			
			log.debug("Network state: CONNECTED");
			
			// Connected: Load url (from cache if possible)
			setCacheModeAndStart(true);
			
		} else {
			
			log.debug("Network state: NOT CONNECTED");
			
			// Offline and empty means nothing is loaded; the view stays blank behind the toast.
			if (isCacheEmpty()) {
				
				// Not connected and not cached: Show "Not connected and not cached" message and do nothing
				Toast.makeText(context, context.getResources().getString(R.string.not_connected_and_not_cached), Toast.LENGTH_LONG).show();
				
			} else {
				
				// Not connected but cached: Show "Not connected but cached" message and load url (from cache)
				Toast.makeText(context, context.getResources().getString(R.string.not_connected_but_cached), Toast.LENGTH_LONG).show();

				setCacheModeAndStart(false);
			}
		}
	}
	
	private boolean isCacheEmpty() {
		
		log.debug("Entering isCacheEmpty() method");
		
		log.debug("Cache dir: " + ((config.getCacheDir(context) == null) ? "null" : config.getCacheDir(context).getAbsolutePath()));
		
		// Passes true so the scan stops at the first non-empty file; a null cache directory sums
		// to 0 and counts as empty.
		if (DirectoryManager.getDirContentSize(config.getCacheDir(context), true) <= 0) {

			log.debug("Cache state: EMPTY");
			
			return true;
		}

		log.debug("Cache state: NOT EMPTY");
		
		return false;
	}

	private void setCacheModeAndStart(boolean connected) {
		
		log.debug("Entering setCacheModeAndStart() method");
		
		// No cache mode is set on this branch, so the view keeps whatever mode its settings
		// already hold.
		if (connected) {
			
			// LOAD_CACHE_ELSE_NETWORK mode: Load url (from cache if possible)
			log.debug("Setting cache mode to: LOAD_CACHE_ELSE_NETWORK");
			
			webView.loadUrl(config.url);
			
		} else { 
			
			// LOAD_CACHE_ONLY mode: Load url (from cache)
			try {
				
				log.debug("Setting cache mode to: LOAD_CACHE_ONLY");
				
				// The mode stays on the settings, so later loads in this view also read only from
				// cache. Any exception from these calls is ignored, and the view is left unloaded.
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				
				webView.loadUrl(config.url);
				
			} catch (Exception e) {
				
				// Do nothing
			}
		}
	}
	
	// onBackPressed() event handling from caller Activity.onBackPressed() event.
	// Returns: false if Activity should be finished, true otherwise
	public boolean onBackPressed() {
		
		log.debug("Entering onBackPressed() method");
		
		// Back steps through page history only when history is enabled; returning false lets the
		// activity handle the press itself.
		if (config.historyEnabled && webView.canGoBack()) {
			
			log.debug("Going back in navigation history");
			
			webView.goBack();
			
			return true;
		}
		
		log.debug("Handling onBackPressed() in caller activity");
		
		return false;
	}

	/**
	 * forced skips the config check and also empties the context's own cache directory.
	 * reloadLastUrl re-points the app cache path and loads config.url, which is the configured
	 * URL, not the last page visited.
	 */
	public void tryToClearCache(boolean forced, boolean reloadLastUrl) {
		
		log.debug("Entering tryToClearCache() method");
		
		if (forced || config.clearWebViewCacheOnExit) {
			
			log.debug("Clearing cache");
			
			webView.clearView();
			
			webView.clearHistory();
			
			webView.clearCache(true);
			
			if(forced){
			
				// The result is ignored, so a failed delete can leave that directory partly
				// filled.
				DirectoryManager.emptyDir(context.getCacheDir());
			}
			
			if (reloadLastUrl) {
			 
				if(config.getCacheDir(context) != null){
					
					webView.getSettings().setAppCachePath(config.getCacheDir(context).getAbsolutePath());
				}
				
				webView.loadUrl(config.url);
			}
		} else {
			
			log.debug("Cache clear is not enabled from configuration file");
		}
	}
}
