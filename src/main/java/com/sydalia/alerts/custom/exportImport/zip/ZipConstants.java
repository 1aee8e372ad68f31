/*
 * Paths and file names shared by the alert zip export and import steps; both folder paths resolve
 * against the working directory.
 */
package com.sydalia.alerts.custom.exportImport.zip;

import java.io.File;

public class ZipConstants {
	public static final String USER_PROGRAMS_ZIP_FILE_NAME = "userprograms.zip";
	public static final String USER_PROGRAMS_FOLDER_PATH = "." + File.separator + "products" + File.separator + "pulse" + File.separator + "userprograms";
	public static final String TEMP_FOLDER_PATH = "." + File.separator + "temp";
}
