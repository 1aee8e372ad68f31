/*
 * Imports a zipped set of custom alert tables into the database. Both public entry points unzip
 * the archive into the temp folder and load seven CSVs by fixed names over one connection. They
 * then blank group-8 matrix rows whose sample is gone, run the instance-id cleanup, add default
 * matrix rows for every custom alert and instance of its tech type, and finally extract the
 * bundled user programs. The variant with a mapping file translates ids in five of the CSVs and
 * always runs the cleanup. The order matters because every step after the table import reads rows
 * that the import wrote.
 */
package com.sydalia.alerts.custom.exportImport.handler;

import com.sydalia.alerts.custom.exportImport.Alert;
import com.sydalia.alerts.custom.exportImport.db.ConnectionHelper;
import com.sydalia.alerts.custom.exportImport.db.CustomAlertsImportDB;
import com.sydalia.alerts.custom.exportImport.driver.DriverImportAlerts;
import com.sydalia.alerts.custom.exportImport.zip.UnzipUtils;
import com.sydalia.alerts.custom.exportImport.zip.ZipConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomAlertsImportHandler {

	/**
	 * Shared by both entry points, the CSV loaders and the user-program extraction; the path is
	 * relative to the process working directory.
	 */
	private static String tempFolder = ZipConstants.TEMP_FOLDER_PATH;

	/**
	 * Import given custom alerts zip file, optionally removing rows of non-existing instance ids
	 * @param sourceFilePath
	 * @param instanceIdCheck
	 */
	public static void importCustomAlertsData(String sourceFilePath, boolean instanceIdCheck) {
		File file = new File(tempFolder);
		file.delete();

		// Every later step reads from this folder by fixed file names, so the archive must contain
		// the seven CSVs and userprograms.zip at its top level.
		UnzipUtils.unzip(sourceFilePath, tempFolder);

		// Import now all the alert tables using the CSVs
		importAllAlertTables();

		// In PS_PUAM_ALERT_MATRIX, nullify the  PUAM_SAMPLE_ID + behavioral fields whenever PUAM_SAMPLE_ID is not available
		// Note: No any instance id check
		nullifySampleIdIfNotExist();

		// This is the only place where the cleanup is optional; the mapping variant always runs
		// it, in the same position after the import and before the matrix rows are added.
		if (instanceIdCheck) {
			// delete any non existing non-pulse instance Ids
			CustomAlertsCleanHandler.deleteNonExistingInstanceIdRows();
		}

		// Now insert rows in alert matrix table
		insertAlertMatrixRows();

		// unzip all user programs
		unzipAllAlertUserPrograms();
	}

	/**
	 * Same flow as importCustomAlertsData, except that ids in the settings, action and matrix CSVs
	 * are translated through the pairs read from mappingFile.
	 */
	public static void importCustomAlertsWithMapping(String sourceFilePath, String mappingFile) {
		File file = new File(tempFolder);
		file.delete();

		UnzipUtils.unzip(sourceFilePath, tempFolder);
		HashMap<String, String> MN_ids = new HashMap<String, String>();
		HashMap<String, String> PS_ids = new HashMap<String, String>();

		CustomAlertsImportDB.readMappingFile(mappingFile, MN_ids, PS_ids);
		// Added after readMappingFile, so any entry the file gave for "-99" is overwritten and a
		// lookup of "-99" in either map returns "-99".
		MN_ids.put("-99", "-99");
		PS_ids.put("-99", "-99");

		importAllAlertTablesWithMapping(MN_ids, PS_ids);
		nullifySampleIdIfNotExist();
		
		// delete any non existing non-pulse instance Ids
		CustomAlertsCleanHandler.deleteNonExistingInstanceIdRows();

		// Now insert rows in alert matrix table
		insertAlertMatrixRows();

		// unzip all user programs
		unzipAllAlertUserPrograms();
	}

	/**
	 * Runs last, extracting userprograms.zip from the temp folder into the user programs folder.
	 */
	private static void unzipAllAlertUserPrograms() {
		UnzipUtils.unzip(tempFolder + File.separator + ZipConstants.USER_PROGRAMS_ZIP_FILE_NAME,
				ZipConstants.USER_PROGRAMS_FOLDER_PATH);
	}

	/**
	 * All seven calls share one connection, idDiff, the name map and the same PS_new_ids instance,
	 * which starts empty, so whatever one call puts in it is visible to the calls after it; the
	 * commit happens once, after the last file.
	 */
	private static void importAllAlertTables() {
		int idDiff = CustomAlertsImportDB.getIndicatorIdDiff();
		Map<String, Integer> PS_names = CustomAlertsImportDB.getAllNamesWithIds();
		Map<Integer, Integer> PS_new_ids = new HashMap<Integer, Integer>();

		Connection conn = ConnectionHelper.getConnection(false);

		// Now import data in the existing alert tables
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "MN_PUIN_INDICATORS.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "MN_PUIS_INDICATOR_SETTINGS.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "MN_PUAS_ACTION_SETTINGS.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "PS_PUIN_INDICATORS.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "PS_PUIS_INDICATOR_SETTINGS.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "PS_PUAM_ALERT_MATRIX.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "PS_PUAS_ACTION_SETTINGS.csv",
				idDiff, PS_names, PS_new_ids);

		ConnectionHelper.commitNCloseConnection(conn);
	}

	/**
	 * Unlike importAllAlertTables, only the two indicator CSVs use the plain loader; the other
	 * five pass through the MN_ids and PS_ids translation.
	 */
	private static void importAllAlertTablesWithMapping(HashMap<String, String> MN_ids, HashMap<String, String> PS_ids) {
		int idDiff = CustomAlertsImportDB.getIndicatorIdDiff();
		Map<String, Integer> PS_names = CustomAlertsImportDB.getAllNamesWithIds();
		Map<Integer, Integer> PS_new_ids = new HashMap<Integer, Integer>();

		Connection conn = ConnectionHelper.getConnection(false);

		// Now import data in the existing alert tables
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "MN_PUIN_INDICATORS.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDBWithMapping(conn, tempFolder + File.separator + "MN_PUIS_INDICATOR_SETTINGS.csv",
				MN_ids, PS_ids, idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDBWithMapping(conn, tempFolder + File.separator + "MN_PUAS_ACTION_SETTINGS.csv",
				MN_ids, PS_ids, idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDB(conn, tempFolder + File.separator + "PS_PUIN_INDICATORS.csv",
				idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDBWithMapping(conn, tempFolder + File.separator + "PS_PUIS_INDICATOR_SETTINGS.csv",
				MN_ids, PS_ids, idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDBWithMapping(conn, tempFolder + File.separator + "PS_PUAM_ALERT_MATRIX.csv",
				MN_ids, PS_ids, idDiff, PS_names, PS_new_ids);
		CustomAlertsImportDB.importCSVToDBWithMapping(conn, tempFolder + File.separator + "PS_PUAS_ACTION_SETTINGS.csv",
				MN_ids, PS_ids, idDiff, PS_names, PS_new_ids);

		ConnectionHelper.commitNCloseConnection(conn);
	}

	/**
	 * Matches group-8 matrix rows whose sample id is not among the samples of any group-8
	 * indicator, e.g. sample 42 with group-8 samples {40, 41} is reset and 40 is left alone; under
	 * SQL NOT IN, a row whose PUAM_SAMPLE_ID is already null is not matched.
	 */
	private static void nullifySampleIdIfNotExist() {
		String query = "update PS_PUAM_ALERT_MATRIX set "
				+ "PUAM_SAMPLE_ID = null, "
				+ "PUAM_ACTUAL_SAMPLE_TIME = null, "
				+ "PUAM_VALUE = 0.000, "
				+ "PUAM_STATUS = null, "
				+ "PUAM_UPDATING_USER = null, "
				+ "PUAM_STATUS_UPDATE_TIME = null where "
				+ "PUAM_GROUP_ID = 8 and "
				+ "PUAM_SAMPLE_ID not in (select PUSM_SAMPLE_ID"
				+ " FROM PS_PUSM_SAMPLES where "
				+ "PUSM_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID"
				+ " FROM PS_PUIN_INDICATORS where "
				+ "PUIN_GROUP_ID = 8))";
		
		CustomAlertsImportDB.update(query);
		DriverImportAlerts.getLogger().log(3, "3511130");
	}

	/**
	 * For each custom alert, looks up the instances of its tech type and inserts a default row for
	 * every instance that has no row yet for the alert's indicator; e.g. indicator 500 with
	 * instances 3 and 7, where 3 already has a row, gives one insert, for instance 7 with node -7.
	 */
	private static void insertAlertMatrixRows() {
		List<Alert> alerts = getAllCustomAlerts();

		for (Alert alert : alerts) {
			String techType = alert.getTechType();
			int indicatorId = alert.getIndicatorId();

			List<Integer> instances = getAllInstanceIdsForThisType(techType);

			for (int instanceId : instances) {
				boolean isExist = CustomAlertsImportDB.mappingExistsForInstanceIdNIndicatorId(instanceId, indicatorId);

				if (!isExist) {
					// Only the tech type is a bound parameter; the ids are concatenated. The node
					// id is the instance id with a minus sign in front, the group is 8, the value
					// is 0.000, the alert is -1 and the estimated process time is 30.
					String query = "INSERT INTO PS_PUAM_ALERT_MATRIX("
							+ "PUAM_TECHNOLOGY_ID, "
							+ "PUAM_INSTANCE_ID, "
							+ "PUAM_NODE_ID, "
							+ "PUAM_GROUP_ID, "
							+ "PUAM_INDICATOR_ID, "
							+ "PUAM_DISPLAY_TYPE, "
							+ "PUAM_VALUE, "
							+ "PUAM_ALERT, "
							+ "PUAM_ACTUAL_SAMPLE_TIME, "
							+ "PUAM_SAMPLE_ID, "
							+ "PUAM_SEVERE_HISTORY, "
							+ "PUAM_CRITICAL_EVENT, "
							+ "PUAM_NEAR_CRITICAL_EVENT, "
							+ "PUAM_NORMAL_EVENT, "
							+ "PUAM_STATUS, "
							+ "PUAM_UPDATING_USER, "
							+ "PUAM_STATUS_UPDATE_TIME, "
							+ "PUAM_ESTIMATED_PROCESS_TIME"
							+ ")" +
							"VALUES(?, "
							+ instanceId + ", "
							+ "-" + instanceId + ", "
							+ "8, " 
							+ indicatorId + ", "
							+ "0, "
							+ "0.000, "
							+ "-1, "
							+ "NULL, " 
							+ "NULL, " 
							+ "-1, " 
							+ "0, " 
							+ "0, " 
							+ "0, " 
							+ "NULL, " 
							+ "NULL, " 
							+ "NULL, " 
							+ "30"
							+ ")";

					// A failed insert is logged with its query and ids, and the loop goes on to
					// the next instance, so one bad row does not stop the rest.
					try {
						insertAlertMatrixRow(query, techType);
						DriverImportAlerts.getLogger().log(3, "3511131",
								new Object[]{instanceId, indicatorId});
					} catch (Exception e) {
						DriverImportAlerts.getLogger().log(1, "3511132",
								new Object[]{query, instanceId, indicatorId});
					}
				}
			}
		}
	}

	/**
	 * Each row uses its own connection, which is committed and closed in the finally block even
	 * when executeUpdate throws; the exception then reaches the caller's catch.
	 */
	private static void insertAlertMatrixRow(String query, String techType) throws SQLException {
		Connection conn = ConnectionHelper.getConnection(false);
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement(query);
			ps.setString(1, techType);
			ps.executeUpdate();
		} finally {
			if (ps != null) {
				ps.close();
			}
			ConnectionHelper.commitNCloseConnection(conn);
		}
	}

	private static List<Alert> getAllCustomAlerts() {
		return CustomAlertsImportDB.getAllCustomAlerts();
	}

	private static List<Integer> getAllInstanceIdsForThisType(String techType) {
		return CustomAlertsImportDB.getAllInstanceIdsForThisType(techType);
	}
}
