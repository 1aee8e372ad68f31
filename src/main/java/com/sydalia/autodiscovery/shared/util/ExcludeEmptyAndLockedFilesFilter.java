package com.sydalia.autodiscovery.shared.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Rejects names ending in .lck, and regular files of zero length; directories and missing files
 * are kept.
 */
public class ExcludeEmptyAndLockedFilesFilter implements FilenameFilter {

	/**
	 * Determines if a file is to be excluded from further processing.
	 * Used to exclude empty files and locked files (.lck) from additional processing
	 * 
	 * @param dir java.io.File object representing the directory where the file is located
	 * @param name String representing the name of the file inside dir.
	 * @return boolean True if file is to be kept, false if to be excluded
	 */
	public boolean accept(File dir, String name) {

		boolean rc = true;
		
		if (name.endsWith(".lck")) {
			rc = false;
		} else {
			// Only regular files are checked for size; a missing file gives isFile() false and is
			// kept.
			File f = new File(dir.getAbsolutePath() + File.separatorChar + name);
			if (f.isFile()) {
				if (f.length() == 0L) {
					rc = false;
				}
			}
		}
		
		return rc;
	}

}
