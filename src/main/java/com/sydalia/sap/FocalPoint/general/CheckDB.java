/*
 * Probes the "pw" connection pool and reports through the exit code. It borrows and returns one
 * connection, then exits with 10 for an mssql pool that is not case-sensitive and with 0
 * otherwise. On a pool error it prints a message with the trace and exits with 1.
 */
package com.sydalia.sap.focalpoint.general;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

public class CheckDB
{
	public CheckDB()
	{
	}

	public static void main(String[] args)
	{
		ConnectionManager manager = null;
		try 
		{
			manager = ConnectionManager.getInstance();
			manager.freeConnection(manager.getConnection("pw"));
			if (manager.getPoolType("pw").equalsIgnoreCase("mssql"))
				if (!manager.isCaseSensitivePool("pw"))
					Runtime.getRuntime().exit(10);
			
			Runtime.getRuntime().exit(0);
		} 
		catch (ConnectionPoolException ex) 
		{
			System.out.println("Error on DB check");
			ex.printMessageStackTrace();
			Runtime.getRuntime().exit(1);
		}
	}

}
