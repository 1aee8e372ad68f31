/*
 * Runs one statement supplied by the caller on the caller's connection and logs it. Any failure is
 * logged with its message and rethrown unchecked, and the connection stays open for the caller.
 */
package com.sydalia.alerts.custom.exportImport.db;

import com.sydalia.alerts.custom.exportImport.driver.DriverImportAlerts;

import java.sql.Connection;
import java.sql.Statement;

public class CustomAlertsCleanDB extends ConnectionHelper
{
    public static void clean(Connection conn, String query)
    {
	try
	{
	    Statement stmt = conn.createStatement();
	    stmt.executeUpdate(query);
	    stmt.close();
	    DriverImportAlerts.getLogger().log(3, "3511120", new Object[] { query });
	}
	catch (Exception e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511133", new Object[] { e.getMessage() });
	    throw new RuntimeException(e);
	}
    }
}
