/*
 * Command-line tool over the "pw" connection pool that either prints every SAP system id or marks
 * one system as disabled or enabled. A system is disabled when its key has a row in
 * PW_SPDI_DISABLED_INSTANCES. main picks the action from the argument count and flag.
 * updateInstance resolves the uppercased id to a key through getInstanceId, reads the current
 * disabled state and writes only when that state must change. listInstances and updateInstance
 * each take one connection and hand it back in their finally block.
 */
package com.sydalia.sap.focalpoint.general;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This is an helper class which allows manually enable or disable sap systems.
 * This class will run from command line. 
 * In order to run this script the regular CLASSPATH should set, 
 * This can be set by running this script from the I3 location. 
 */
public class MonitorInstanceManager
{
	private static final String DISABLE = "-disable";

	private static final String ENABLE = "-enable";

	private static final String LIST = "-list";

	/**
	 * Matched by exact name; because main uppercases the id, stored names are looked up in
	 * uppercase form.
	 */
	private static final String SELECT_INSTANCE_ID = "SELECT SPID_SID_KEY FROM PW_SPID_AI_SIDS WHERE SPID_SID_NAME = ?";

	private static final String SELECT_INSTANCES = "SELECT SPID_SID_NAME FROM PW_SPID_AI_SIDS";
	
	private static final String INSERT_DISABLED = "INSERT INTO PW_SPDI_DISABLED_INSTANCES VALUES(?)";

	private static final String DELETE_DISABLED = "DELETE FROM PW_SPDI_DISABLED_INSTANCES WHERE SPDI_INSTANCE_ID = ?";
	
	private static final String SELECT_DISABLED = "SELECT SPDI_INSTANCE_ID FROM PW_SPDI_DISABLED_INSTANCES WHERE SPDI_INSTANCE_ID = ?";
	
	/**
	 * Sentinel returned by getInstanceId when no row matches the name.
	 */
	private static final long NO_SUCH_INSTANCE = -1;

	
	public static void main(String[] args) {
		System.out.println("");
		// check if list was request.
		if (args.length==1 && args[0].equals(LIST))
		{
			listInstances();
		}
		// enable or disable was request.
		else if (args.length==2 && (args[0].equals(DISABLE)||args[0].equals(ENABLE)))
		{
			// Any flag that reaches this branch is either "-disable" or "-enable", so false here
			// means enable.
			boolean disable = args[0].equals(DISABLE);
			// For example "-disable prd" leads to updateInstance(true, "PRD").
			String sid = args[1].toUpperCase();
			updateInstance(disable, sid);
		}
		// wrong usage
		else
		{
			// Reached for any other argument count or flag, including "-list" given with extra
			// arguments.
			System.out.println("Wrong usage. run this script from I3 root folder ");
			System.out.println("with parameters: [-disable | -enable] [SAP system id]");
			System.out.println("or with parameter: [-list] in order to see the SAP system ids");	
		}
	}

	/**
	 * Prints one system id per line in the order the query returns them; connection and SQL errors
	 * are reported on the console and not rethrown.
	 */
	private static void listInstances() {		
		ConnectionManager connectionManager = null;
		Connection connection = null;
		try {
			connectionManager = ConnectionManager.getInstance();
			connection = connectionManager.getConnection("pw");
			Statement statement = connection.createStatement();
			ResultSet instances = statement.executeQuery(SELECT_INSTANCES);
			while (instances.next()) {
				String sid = instances.getString(1);
				System.out.println(sid);
			}
		}
		// no connection to the DB
		catch (ConnectionPoolException connectionException) 
		{
			System.out.println("Unable to get connection to DB. " +
					"Make sure that you run this script from I3 root folder.");
		}
		// DB exception 
		catch (SQLException sqlException) {
			System.out.println("Unexpected DB exception: " + sqlException.getMessage());
		}
		finally
		{
			// Guarded on the manager because, if getInstance itself failed, there is nothing to
			// hand the connection back to.
			if (connectionManager!= null)
			{
				connectionManager.freeConnection(connection);
				connection = null;
				connectionManager = null;
			}
		}
	}
	

	/**
	 * Performs a lookup, then a state check, then at most one write, so running the same request
	 * twice leaves the table unchanged and prints "already" the second time.
	 */
	private static void updateInstance(final boolean disable, final String sid) {
		
		ConnectionManager connectionManager = null;
		Connection connection = null;

		try {
			connectionManager = ConnectionManager.getInstance();
			connection = connectionManager.getConnection("pw");
		
			long instanceId = getInstanceId(connection, sid);
			
			// the sid doesnt exist. 
			if (instanceId == NO_SUCH_INSTANCE)
			{
				System.out.println("No such instance with system id "+sid+".");
				System.out.println("for instances list use [-list] parameter.");
			}
			// the sid exist. 
			else
			{
				// check the instance state.
				PreparedStatement selectDisabledStmt = connection.prepareStatement(SELECT_DISABLED);
				selectDisabledStmt.setLong(1, instanceId);
				ResultSet disabledResult = selectDisabledStmt.executeQuery();
				// Any returned row means the key is present in the disabled table, so the system
				// counts as disabled.
				boolean alreadyDisabled = disabledResult.next();
				
				// disable request for disabled instance
				if (disable && alreadyDisabled) {
					System.out.println("Instance "+sid+" is already disabled.");
				} 
				// enable request for enabled instance
				else if (!disable && !alreadyDisabled) {
					System.out.println("Instance "+sid+" is already enabled.");
				} 
				// the instance state has to change
				else
				{
					// Reached only when the request differs from the current state: disable=true
					// with no row inserts the key, and disable=false with a row deletes it.
					PreparedStatement updateDisabledStmt = connection.prepareStatement(disable?INSERT_DISABLED:DELETE_DISABLED);
					updateDisabledStmt.setLong(1, instanceId);
					updateDisabledStmt.executeUpdate();
					System.out.println("Instance "+sid+" was "+(disable?"disabled" : "enabled")+" successfully. restart the SAP agents.");
				}
			}
		} 
		// DB exception 
		catch (SQLException sqlException) {
			System.out.println("Unexpected DB exception: " + sqlException.getMessage());
		}
		// no connection to the DB
		catch (ConnectionPoolException connectionException) 
		{
			System.out.println("Unable to get connection to DB. " +
					"Make sure that you run this script from I3 root folder.");
		}
		finally
		{
			if (connectionManager!= null)
			{
				connectionManager.freeConnection(connection);
				connection = null;
				connectionManager = null;
			}
		}
	}
	
	
	/**
	 * Returns the key of the first matching row, or NO_SUCH_INSTANCE when none matches; if several
	 * rows share the name, only the first is used.
	 */
	private static long getInstanceId(Connection connection, String sidName) throws SQLException 
	{
		PreparedStatement instanceStmt = connection.prepareStatement(SELECT_INSTANCE_ID);
		instanceStmt.setString(1, sidName);
		ResultSet instanceResult = instanceStmt.executeQuery();
		if (instanceResult.next()) {
			return instanceResult.getLong(1);
		} else {
			return NO_SUCH_INSTANCE;
		}
	}
}
