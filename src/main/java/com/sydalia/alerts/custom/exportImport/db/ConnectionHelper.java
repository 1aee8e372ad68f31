/*
 * Hands out and takes back connections from the shared pool named "pw", setting each connection's
 * auto-commit mode on the way out. Pool and SQL failures are logged and rethrown as unchecked
 * exceptions, so callers need no checked-exception handling.
 */
package com.sydalia.alerts.custom.exportImport.db;

import com.sydalia.alerts.custom.exportImport.driver.DriverImportAlerts;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionHelper
{

    public static Connection getConnection(boolean autoCommit)
    {
	Connection connection = null;

	try
	{
	    connection = ConnectionManager.getInstance().getConnection("pw");

	    // The lookups in CustomAlertsImportDB pass true, so each of their statements commits on
	    // its own; a caller that passes false must commit, for example through
	    // commitNCloseConnection.
	    connection.setAutoCommit(autoCommit);
	}
	catch (ConnectionPoolException e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511116");
	    throw new RuntimeException(e);
	}
	catch (SQLException ex)
	{
	    DriverImportAlerts.getLogger().log(1, "3511116");
	    throw new RuntimeException(ex);
	}

	DriverImportAlerts.getLogger().log(3, "3511117");

	return connection;
    }

    public static void closeConnection(Connection connection)
    {
	try
	{
	    if (connection != null)
	    {
		ConnectionManager.getInstance().freeConnection(connection);
	    }
	}
	catch (ConnectionPoolException e)
	{
	    DriverImportAlerts.getLogger().log(1, "3511118");
	    throw new RuntimeException(e);
	}

	DriverImportAlerts.getLogger().log(3, "3511119");
    }

    /**
     * A failed commit throws before closeConnection runs, so the connection is not freed on that
     * path; a null connection skips both steps.
     */
    public static void commitNCloseConnection(Connection conn)
    {
	try
	{
	    if (conn != null)
	    {
		conn.commit();
	    }
	}
	catch (SQLException e)
	{
	    throw new RuntimeException(e);
	}

	closeConnection(conn);
    }
}
