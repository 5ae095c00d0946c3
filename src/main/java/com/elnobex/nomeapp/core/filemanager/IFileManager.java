/*
 * File-location contract: a fixed base folder plus a cache folder chosen by subfolder name.
 */
package com.elnobex.nomeapp.core.filemanager;

import android.content.Context;

import java.io.File;

public interface IFileManager {

	public File 	getBaseFileDir();		

	public File 	getCacheDir();
	public void 	setCacheDir(Context context, String subdir);
	public File 	setAndGetCacheDir(Context context, String subdir);
	
}
