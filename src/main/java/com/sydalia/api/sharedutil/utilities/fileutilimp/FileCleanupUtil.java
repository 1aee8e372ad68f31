/*
 * Deletes files in a directory whose lower-cased name ends with srcExt, that have no sibling named
 * with dstExt instead, and that were modified longer ago than the given milliseconds.
 */
package com.sydalia.api.sharedutil.utilities.fileutilimp;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileFilter;

public class FileCleanupUtil {

	private FileCleanupUtil() {
	}

	public static void deleteLeftedFiles(String dir, String srcExt, String dstExt, long readyForDeletePeriod) {
		File fileDir = new File(dir);

		File[] fileList = fileDir.listFiles(new PrefixSuffixFilenameFilter("", srcExt));

		FileFilter oldFileFilter = new OldFileFilter(readyForDeletePeriod);

		File tokFile = null;

		// listFiles gives null for a missing or unreadable directory, which only logs a warning.
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				tokFile = FileUtil.getFileFromTok(fileList[i], srcExt, dstExt);

				// if there is no .tok and the file become old
				if (!tokFile.exists() && oldFileFilter.accept(fileList[i]))
					FileUtil.deleteFile(fileList[i]);
			}
		} else
			Logger.warning("9010050", fileDir.getName());
	}

	public static void deleteLeftedFiles(String dir, String srcExt, String dstExt) {
		deleteLeftedFiles(dir, srcExt, dstExt, 0L);
	}
}
