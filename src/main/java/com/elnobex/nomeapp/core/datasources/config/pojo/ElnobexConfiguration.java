/*
 * Plain holder for settings such as start URL, cache folder and GCM sender; fields are public and
 * only five have setters.
 */
package com.elnobex.nomeapp.core.datasources.config.pojo;

/**
 * Configuration model class
 */
public class ElnobexConfiguration {
	public String appName;
	public String elnobexIdapplication;
	public String url;
	public String cacheDir;
	/**
	 * Boxed Boolean, so null until set; unboxing it while null throws NullPointerException.
	 */
	public Boolean historyEnabled;
	public Boolean clearWebViewCacheOnExit;
	public String gcmSenderid;
	public String gcmServer;


	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public void setURL(String url) {
		this.url = url;
	}
	
	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}
	
	public void setHistoryEnabled(Boolean historyEnabled) {
		this.historyEnabled = historyEnabled;
	}
	
	public void setClearWebViewCacheOnExit(Boolean clearWebViewCacheOnExit) {
		this.clearWebViewCacheOnExit = clearWebViewCacheOnExit;
	}
	
}
