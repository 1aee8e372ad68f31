/*
 * Builds a zip export of the group 8 custom alert configuration. Each selected table is written as
 * a CSV named after the table into a shared temp folder. The user programs folder is zipped into
 * userprograms.zip inside that same folder, and the whole folder is then zipped to the target
 * path. The includeInstanceData flag chooses between exporting every matching row and only the
 * rows with instance id -99; samples and events are never exported.
 */
package com.sydalia.alerts.custom.exportImport.handler;

import com.sydalia.alerts.custom.exportImport.db.CustomAlertsExportDB;
import com.sydalia.alerts.custom.exportImport.zip.ZipConstants;
import com.sydalia.alerts.custom.exportImport.zip.ZipUtils;

import java.io.File;

public class CustomAlertsExportHandler {

	/**
	 * Static and shared by all exports; every CSV and the inner zip are written here before the
	 * final zip.
	 */
	private static String tempFolder = ZipConstants.TEMP_FOLDER_PATH;
	
	public static void exportCustomAlertsData(String targetFile, boolean includeInstanceData) {
		createTempFolder();
		// Both branches write the same seven CSV file names, so the archive layout does not depend
		// on the flag.
		if (includeInstanceData)
			exportAllAlertTables();
		else
			exportDefnAlertTables();
		// The inner zip must be written before the folder is zipped, or it would be left out of
		// the archive.
		zipAllAlertUserPrograms();
		ZipUtils.zipFolder(tempFolder, targetFile);
	}
	
	private static void createTempFolder() {
		File file = new File(tempFolder);
		file.delete(); // remove the previous folder
		// mkdirs also creates any missing parent folders of the temp path.
		if (!file.exists()) 
			file.mkdirs();
	}
	
	private static void zipAllAlertUserPrograms() {
		// The user programs are nested as one zip inside the export rather than copied as loose
		// files.
		ZipUtils.zipFolder(ZipConstants.USER_PROGRAMS_FOLDER_PATH, tempFolder + File.separator + "userprograms.zip");
	}
	
	/**
	 * Indicators are exported whole, while settings, actions and the matrix use the same group 8
	 * filters as the full clean. The export therefore covers what that clean removes, except
	 * sample details, samples and events.
	 */
	private static void exportAllAlertTables() {
		String sql;
		// export all the custom alert related tables
		// management (MN) tables
		sql = "SELECT * FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "MN_PUIN_INDICATORS.csv", sql);
		sql = "SELECT * FROM MN_PUIS_INDICATOR_SETTINGS where PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsExportDB.exportToCSVfile(tempFolder+ File.separator + "MN_PUIS_INDICATOR_SETTINGS.csv", sql);
		sql = "SELECT * FROM MN_PUAS_ACTION_SETTINGS where PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "MN_PUAS_ACTION_SETTINGS.csv", sql);
		// PS tables
		sql = "SELECT * FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUIN_INDICATORS.csv", sql);
		sql = "SELECT * FROM PS_PUIS_INDICATOR_SETTINGS where  PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUIS_INDICATOR_SETTINGS.csv", sql);
		sql = "SELECT * FROM PS_PUAM_ALERT_MATRIX where PUAM_GROUP_ID = 8";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUAM_ALERT_MATRIX.csv", sql);
		sql = "SELECT * FROM PS_PUAS_ACTION_SETTINGS where PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUAS_ACTION_SETTINGS.csv", sql);
	}
	
	// export only the defined Alerts
	private static void exportDefnAlertTables() {
		// Uses the same seven tables and file names as the full export. Indicator rows are taken
		// whole, while settings, actions and the matrix keep only rows with instance id -99.
		String sql;
		// management (MN) tables
		sql = "SELECT * FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "MN_PUIN_INDICATORS.csv", sql);
		sql = "SELECT * FROM MN_PUIS_INDICATOR_SETTINGS where PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8) and PUIS_INSTANCE_ID = -99";
		CustomAlertsExportDB.exportToCSVfile(tempFolder+ File.separator + "MN_PUIS_INDICATOR_SETTINGS.csv", sql);
		sql = "SELECT * FROM MN_PUAS_ACTION_SETTINGS where PUAS_INSTANCE_ID = -99 and PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "MN_PUAS_ACTION_SETTINGS.csv", sql);
		// PS tables
		sql = "SELECT * FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUIN_INDICATORS.csv", sql);
		sql = "SELECT * FROM PS_PUIS_INDICATOR_SETTINGS where  PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8) and PUIS_INSTANCE_ID = -99";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUIS_INDICATOR_SETTINGS.csv", sql);
		sql = "SELECT * FROM PS_PUAM_ALERT_MATRIX where PUAM_GROUP_ID = 8 and PUAM_INSTANCE_ID = -99";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUAM_ALERT_MATRIX.csv", sql);
		sql = "SELECT * FROM PS_PUAS_ACTION_SETTINGS where PUAS_INSTANCE_ID = -99 and PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID=8)";
		CustomAlertsExportDB.exportToCSVfile(tempFolder + File.separator + "PS_PUAS_ACTION_SETTINGS.csv", sql);
	}
}
