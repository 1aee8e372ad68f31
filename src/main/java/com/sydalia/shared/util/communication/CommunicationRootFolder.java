package com.sydalia.shared.util.communication;

import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;

/**
 * This class sets and gets the communication root folder. The user can either
 * set it via setRootFolder() or let it get it via getRootFolder() which will
 * use System.getProperty(). If the property is not set, then this class will
 * default the root folder to current folder
 * 
 * 
 */

public class CommunicationRootFolder {
	/**
	 * Resolved lazily: setRootFolder wins, otherwise the I3_ROOT_FOLDER system property, otherwise
	 * the current folder.
	 */
	private static String rootFolder;
	private static boolean readProperty = false;
	private static boolean wasSet = false;

	public static void setRootFolder(String folder) {
		rootFolder = folder;
		wasSet = true;
	}

	public static boolean rootFolderWasSet() {
		return wasSet;
	}

	private static void check() {
		if (!wasSet) {
			if (!readProperty) {
				getProperty();
			}
		}
	}

	public static String getFullPath(String file) {
		check();
		return rootFolder + File.separator + file;
	}

	public static String getRootFolder() {
		check();
		return rootFolder;
	}

	private static void getProperty() {
		String val = System.getProperty(CommunicationConsts.ROOT_FOLDER_PROPERTY);
		if (val != null) {
			rootFolder = val;
		} else {
			rootFolder = EnhancedFile.getCurrentFolder();
		}
		// The property is read once; later property changes are ignored.
		readProperty = true;
	}
}
