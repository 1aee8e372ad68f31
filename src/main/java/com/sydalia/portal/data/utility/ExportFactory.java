/*
 * Picks the export implementation according to whether the configured data directory exists on
 * disk.
 */
package com.sydalia.portal.data.utility;

import com.sydalia.portal.dataExport.Export;
import com.sydalia.portal.dataExport.ExportASD22;
import com.sydalia.portal.dataExport.ExportASD9;

import java.io.File;

public class ExportFactory {

	private enum Version {
		V22,
		V9;
	}

	public static Export getExport() {
		Version version = decideWhichVersion();
		switch(version) {
		case V22:
			return new ExportASD22();

		case V9:
			return new ExportASD9();

		default:
			return null;
		}
	}

	private static Version decideWhichVersion() {

		// An existing file or directory at Utils.STR_ABS_PRECISE_DATA_DIR_PATH selects V9; a
		// missing one selects V22.
		File asdConfDir = new File(Utils.STR_ABS_PRECISE_DATA_DIR_PATH);

		if (asdConfDir.exists()) {
			return Version.V9;
		}
		else {
			return Version.V22;
		}
	}
}
