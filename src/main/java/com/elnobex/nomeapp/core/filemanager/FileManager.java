/*
 * Resolves the base data folder at construction and an optional cache subfolder on demand,
 * creating each folder when absent.
 */
package com.elnobex.nomeapp.core.filemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.elnobex.nomeapp.R;
import com.elnobex.nomeapp.core.logger.Logger;
import com.elnobex.nomeapp.core.logger.LoggerFactory;

import java.io.File;

public class FileManager implements IFileManager {

	private static final Logger log = LoggerFactory.getLogger(FileManager.class);
	public File baseFilesDir; 	
	/**
	 * Stays null until setCacheDir gets a non-empty subdir; a null or empty subdir keeps the
	 * previous value.
	 */
	public File cacheDir;

	public FileManager(Context context){	
		log.debug("Creating new instance");

		//Detect if application is debuggable, if so set the data path to external storage
		if ((context.getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// Debuggable builds use a folder named after the app_name string under external
			// storage.
			baseFilesDir = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name));			
			if(!baseFilesDir.exists())
				baseFilesDir.mkdirs();							
		}else{
		// Default: application's internal files directory
			baseFilesDir = context.getFilesDir(); 
		}		
	}

	@Override
	public File getBaseFileDir() {
		log.debug("Called getBaseFileDir() method. Return value: "+baseFilesDir.getAbsolutePath());
		return baseFilesDir;
	}
	
	@Override
	public File getCacheDir() {
		return cacheDir;
	}

	@Override
	public void setCacheDir(Context context, String subdir){
		if(subdir!=null && subdir.length()>0){
			// For example, subdir "images" gives the context cache folder plus "/images".
			cacheDir = new File(context.getCacheDir()+"/"+subdir);
			if(!cacheDir.exists())
				cacheDir.mkdirs();
		}
	}
	
	@Override
	public File setAndGetCacheDir(Context context, String subdir){
		// Returns null if no cache folder was ever set.
		setCacheDir(context, subdir);
		return cacheDir;
	};

}
