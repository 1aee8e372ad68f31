/*
 * Deletes the group 8 custom alert rows from the management (MN) and PS alert tables, in three
 * scopes: everything, only per-instance data, or only rows whose instance no longer matches a
 * monitored, non-deleted instance. Each method opens one connection, runs a fixed sequence of
 * DELETE statements through CustomAlertsCleanDB.clean, then commits and closes it. The statements
 * are ordered so that rows found through a subquery on the indicator or sample tables are removed
 * before those parent rows.
 */
package com.sydalia.alerts.custom.exportImport.handler;

import com.sydalia.alerts.custom.exportImport.db.ConnectionHelper;
import com.sydalia.alerts.custom.exportImport.db.CustomAlertsCleanDB;

import java.sql.Connection;

public class CustomAlertsCleanHandler {
	
	public static void cleanAllAlertTables() {
		// Every delete below runs on this one connection, which is committed and closed only after
		// the last statement.
		Connection conn = ConnectionHelper.getConnection(false);
		String sql;
		// Management (MN) tables
		sql = "delete FROM MN_PUIS_INDICATOR_SETTINGS where PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM MN_PUAS_ACTION_SETTINGS where PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
		CustomAlertsCleanDB.clean(conn, sql);
		// PS tables
		sql = "delete FROM PS_PUIS_INDICATOR_SETTINGS where PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		// The alert matrix is filtered by its own group column rather than through the indicators.
		sql = "delete FROM PS_PUAM_ALERT_MATRIX where PUAM_GROUP_ID = 8";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUAS_ACTION_SETTINGS where PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUSD_SAMPLES_DETAILS where PUSD_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		// Events reach the indicator only through PS_PUSM_SAMPLES, so they are removed while the
		// sample rows still exist, and the samples are removed in turn before the indicators.
		sql = "delete FROM PS_PUEV_EVENTS where PUEV_SAMPLE_ID in (SELECT PUSM_SAMPLE_ID FROM PS_PUSM_SAMPLES where PUSM_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8))";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUSM_SAMPLES where PUSM_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8";
		CustomAlertsCleanDB.clean(conn, sql);
		// commit the deleted rows
		ConnectionHelper.commitNCloseConnection(conn);
	}
	
	/**
	 * Keeps the indicator definitions and every settings, action and matrix row with instance id
	 * -99. For example, a settings row for instance 5 is deleted, while one with -99 stays.
	 */
	public static void cleanAlertInstanceData() {
		Connection conn = ConnectionHelper.getConnection(false);
		String sql;
		// Management (MN) tables
		sql = "delete FROM MN_PUIS_INDICATOR_SETTINGS where PUIS_INSTANCE_ID != -99 and PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM MN_PUAS_ACTION_SETTINGS where PUAS_INSTANCE_ID != -99 and PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		// PS tables
		sql = "delete FROM PS_PUIS_INDICATOR_SETTINGS where PUIS_INSTANCE_ID != -99 and PUIS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUAM_ALERT_MATRIX where PUAM_GROUP_ID = 8 and PUAM_INSTANCE_ID != -99";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUAS_ACTION_SETTINGS where PUAS_INSTANCE_ID != -99 and PUAS_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		// Sample details, events and samples carry no instance filter, so all collected data for
		// the group 8 indicators is deleted, not only that of instances other than -99.
		sql = "delete FROM PS_PUSD_SAMPLES_DETAILS where PUSD_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUEV_EVENTS where PUEV_SAMPLE_ID in (SELECT PUSM_SAMPLE_ID FROM PS_PUSM_SAMPLES where PUSM_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8))";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUSM_SAMPLES where PUSM_INDICATOR_ID in (SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS where PUIN_GROUP_ID = 8)";
		CustomAlertsCleanDB.clean(conn, sql);
		// commit the deleted rows
		ConnectionHelper.commitNCloseConnection(conn);
	}
	
	
	/*
	 * Deletes the custom alert rows from the instance specific settings tables
	 * whose PUIS_INSTANCE_ID / PUAS_INSTANCE_ID / PUAM_INSTANCE_ID does not match
	 * a monitored, non-deleted instance.
	 */
	public static void deleteNonExistingInstanceIdRows(){
		// Only settings, action and matrix rows are touched; samples and events are left as they
		// are. Each row is checked against the instance table with the same prefix: MN rows
		// against MN_INCE_INSTANCE, PS rows against PS_INCE_INSTANCE.
		Connection conn = ConnectionHelper.getConnection(false);
		String sql;
		// MN tables
		sql = "delete FROM MN_PUIS_INDICATOR_SETTINGS "
				+ "where PUIS_INDICATOR_ID in "
					+ "(SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS "
						+ "where PUIN_GROUP_ID = 8) "
						+ "and PUIS_INSTANCE_ID != -99 "
						+ "and PUIS_INSTANCE_ID not in "
						+ "(select INCE_ID from MN_INCE_INSTANCE "
							+ "where INCE_DELETED = 'F' and INCE_MONITORED = 'T')";
		// Example: a row for instance 12 whose instance has INCE_MONITORED = 'F' is deleted, as is
		// a row whose id has no instance row at all, while -99 rows stay.
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM MN_PUAS_ACTION_SETTINGS "
				+ "where PUAS_INDICATOR_ID in "
						+ "(SELECT PUIN_INDICATOR_ID FROM MN_PUIN_INDICATORS "
							+ "where PUIN_GROUP_ID = 8) "
							+ "and PUAS_INSTANCE_ID != -99 "
							+ "and PUAS_INSTANCE_ID not in "
							+ "(select INCE_ID from MN_INCE_INSTANCE "
								+ "where INCE_DELETED = 'F' and INCE_MONITORED = 'T')";
		CustomAlertsCleanDB.clean(conn, sql);
		// PS tables
		sql = "delete FROM PS_PUIS_INDICATOR_SETTINGS "
				+ "where PUIS_INDICATOR_ID in "
					+ "(SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS "
						+ "where PUIN_GROUP_ID = 8) "
						+ "and PUIS_INSTANCE_ID != -99 "
						+ "and PUIS_INSTANCE_ID not in "
						+ "(select INCE_ID from PS_INCE_INSTANCE "
							+ "where INCE_DELETED='F' and INCE_MONITORED='T')";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUAM_ALERT_MATRIX "
				+ "where PUAM_GROUP_ID = 8 "
					+ "and PUAM_INSTANCE_ID != -99 "
					+ "and PUAM_INSTANCE_ID not in "
					+ "(select INCE_ID from PS_INCE_INSTANCE "
						+ "where INCE_DELETED='F' and INCE_MONITORED='T')";
		CustomAlertsCleanDB.clean(conn, sql);
		sql = "delete FROM PS_PUAS_ACTION_SETTINGS "
				+ "where PUAS_INDICATOR_ID in "
					+ "(SELECT PUIN_INDICATOR_ID FROM PS_PUIN_INDICATORS "
						+ "where PUIN_GROUP_ID = 8) "
						+ "and PUAS_INSTANCE_ID != -99 "
						+ "and PUAS_INSTANCE_ID not in "
						+ "(select INCE_ID from PS_INCE_INSTANCE "
							+ "where INCE_DELETED = 'F' and INCE_MONITORED = 'T')";
		CustomAlertsCleanDB.clean(conn, sql);
		// commit the deleted rows
		ConnectionHelper.commitNCloseConnection(conn);
	}

}
