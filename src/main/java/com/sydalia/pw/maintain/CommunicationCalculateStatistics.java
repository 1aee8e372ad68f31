/*
 * Handles an XML request that computes database statistics for one table. doWork opens a pw pool
 * connection, picks the Oracle or SQL Server maintainer by pool type, and resolves the table-name
 * child to its DDML definition. It then runs computeStatisticsForTable with the pool user name. An
 * error message left in m_errorMsg is turned into an exception, and the connection goes back to
 * the pool in every case.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;

import org.jdom.Element;

/**
 * Computes statistics for the table named in the request
*/


public class CommunicationCalculateStatistics implements InterfaceRequestXml
{
	public CommunicationCalculateStatistics()
	{
   }

   public void doWork(Element request, Element response) throws Exception
   {
  	  Connection con = null;
   	  JobGroup jobGroup = null;
  	  ConnectionManager cm = null;
  	  Statement stmt = null;

  	  try
  	  {
		  cm = ConnectionManager.getInstance();
		  con = cm.getConnection("pw");
		  String poolType = cm.getPoolType("pw");
		  MaintainDB maintainDB = null;

		  jobGroup = JobGroup.produce(-1);

		  if (poolType.equalsIgnoreCase("oracle"))
		  {
		  	stmt = con.createStatement();
		  	// Sets the session decimal separator to '.' and group separator to ',' before the
		  	// Oracle maintainer uses this connection.
		  	stmt.execute("alter session set NLS_NUMERIC_CHARACTERS ='.,'");
		  	stmt.close();
        	maintainDB = new OracleMaintain(con,jobGroup);
		  }
		  else if (poolType.equalsIgnoreCase("mssql"))
		  {
			maintainDB = new SqlServerMaintain(con, jobGroup);
		  }
		  else
			throw new InfraException(null, "poolType is not legal.");

		  String tableName = request.getChildText("table-name");
		  if (tableName == null)
			  throw new InfraException(null, "The table-name attribute is null");

		  DdmlFilesReader dfr = DdmlFilesReader.getInstance("pw") ;
		  Table tab = dfr.getTable(tableName,false);
		  String userName = ConnectionManager.getInstance().getPoolUserName("pw");

		  // A name unknown to the pw DDML is rejected before any statistics work starts.
		  if (tab == null)
			  throw new InfraException(null, "The table doesn't exists");

		  maintainDB.computeStatisticsForTable(tab, userName);
		  // A non-null m_errorMsg after the call is treated as failure and surfaced to the caller
		  // as an exception.
		  if (maintainDB.m_errorMsg != null)
			  throw new InfraException(null , maintainDB.m_errorMsg);

   	  }//try
	  catch(Exception exp)
   	  {
		throw exp;
	  }
	  finally
	  {
		// Runs even when an exception is rethrown, so the pooled connection is always returned.
		if(cm != null)
			 cm.freeConnection(con);

		if (stmt != null)
		   stmt.close();
	  }
  }


	/***********************************************************************************
	 * No stream is returned.
	 * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
	 ***********************************************************************************/
	public InputStream getReturnedStream() throws Exception
	{
		// The response element carries the whole result, so no stream is produced.
		return null ;
	}
}
