/*
 * Recursive helpers over java.io.File trees. One sums the file sizes under a directory and can
 * stop at the first non-empty file. The other two delete a directory's contents and then the
 * directory itself. deleteDir calls emptyDir, and emptyDir calls deleteDir for each subdirectory,
 * so deletion runs depth-first. The first failed delete aborts the walk and returns false, and
 * whatever was not yet reached stays on disk.
 */
package com.elnobex.nomeapp.core.library;

import com.elnobex.nomeapp.core.logger.Logger;
import com.elnobex.nomeapp.core.logger.LoggerFactory;

import java.io.File;

public class DirectoryManager {

	// Logger
	private static final Logger log = LoggerFactory.getLogger(DirectoryManager.class);

	/**
	 * Returns the total bytes of all files below dir. A null dir, one whose listFiles gives null,
	 * or an empty one returns 0. With breakOnFileFound the walk stops as soon as the running sum
	 * is positive, so the result only proves content exists: files of 0, 0 and 512 bytes return
	 * 512 after the third.
	 */
	public static long getDirContentSize(File dir, boolean breakOnFileFound) {

		log.debug("Entering getDirContentSize(File dir, boolean breakOnFileFound) method");
		log.debug("Params: dir = " + (dir == null ? "null" : dir.getAbsolutePath()) + ", breakOnFileFound = " + breakOnFileFound);

		long dirSize = 0;

		if (dir != null) {

			File[] dirContent = dir.listFiles();

			if (dirContent != null && dirContent.length > 0) {

				for (File f : dirContent) {

					if (f != null) {

						log.debug(f.isDirectory() ? "Dir: " + f.getAbsolutePath() : "File: " + f.getAbsolutePath());

						if (f.isDirectory()) {

							// The flag is passed down, so a subtree stops early too; the check
							// below then breaks this level's loop as well.
							dirSize += getDirContentSize(f, breakOnFileFound);

						} else {

							// Integer division by 1000, so 2500 bytes logs as "2 kB".
							log.debug("File size: " + (f.length() > 1000 ? f.length() / 1000 + " kB" : f.length() + " bites"));

							dirSize += f.length();
						}

						if (breakOnFileFound && dirSize > 0) {

							log.debug("Not empty file found. Returning");

							break;
						}
					}
				}

			} else {

				log.debug("This directory is empty");
			}
		}

		return dirSize;
	}

	/**
	 * dir must not be null, because the logging line dereferences it before emptyDir's null check.
	 */
	public static boolean deleteDir(File dir) {

		log.debug("Entering deleteDir(File dir) method");
		log.debug("Params: dir = " + dir.getAbsolutePath());

		if (emptyDir(dir)) {

			return (dir.delete());
		}

		return false;
	}

	public static boolean emptyDir(File dir) {

		log.debug("Entering emptyDir(File dir) method");
		log.debug("Params: dir = " + (dir == null ? "null" : dir.getAbsolutePath()));

		if (dir != null) {

			File[] dirContent = dir.listFiles();

			if (dirContent != null && dirContent.length > 0) {

				log.debug("Clearing content:");

				for (File f : dirContent) {

					if (f != null) {

						log.debug(f.isDirectory() ? "Dir: " + f.getAbsolutePath() : "File: " + f.getAbsolutePath());

						if (f.isDirectory()) {

							// Mutual recursion with deleteDir; the first subdirectory that cannot
							// be removed stops the whole walk.
							if (!deleteDir(f)) {

								log.debug("Unable to delete this directory");

								return false;

							} else {

								log.debug("Directory succesfully deleted");
							}

						} else {

							if (!f.delete()) {

								log.debug("Unable to delete this file");

								return false;

							} else {

								log.debug("File succesfully deleted");
							}
						}
					}
				}

			} else {

				log.debug("This directory is empty");
			}
		}

		// Also true for a null dir or when listFiles returns null, since nothing was attempted.
		return true;
	}

}
