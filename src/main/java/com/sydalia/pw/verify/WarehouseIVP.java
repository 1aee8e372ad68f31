/*
 * Runs verification checks on the warehouse database and writes text reports and traces whose
 * switches live in the registry. serverClassFunction is the network entry point: it drains the
 * request, calls checkAvailableSize, and may add a fault-status message. The size check calls
 * isTablespaceFull first and then compares the free disk space from returnAvailableDiskSize with
 * SizeEstimation figures. Failures are queued through addMsg into infoList, and printResult turns
 * that list into "+SUCCESS" or "+FAIL" lines. The display* methods read a registry flag, run a
 * predefined query or stored procedure, and overwrite a report file under logs/; the collect*
 * methods run predefined requests.
 */
package com.sydalia.pw.verify;

import com.sydalia.pw.manager.WarehouseStatus;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.db.Server;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Each instance keeps its own message list, and no method here empties it, so messages pile up for
 * as long as the instance lives. Use one instance per check so the printed result covers only that
 * check.
 */
public class WarehouseIVP implements ServerClassInterface{

	
	/**
	 * A single status object shared by all instances. Only serverClassFunction reads it, to decide
	 * whether to add the "not responding" message.
	 */
	private static WarehouseStatus pwStatus = WarehouseStatus.getInstance();
	/**
	 * Stays null when the constructor cannot get the pool. Any later method that dereferences cm
	 * then throws, while the methods that call ConnectionManager.getInstance() directly do not
	 * depend on it.
	 */
	private ConnectionManager cm = null;
	/**
	 * Static, so it is shared across every instance and thread. returnAvailableDiskSize sets it
	 * when FilesHandler cannot be built, and the catch in checkAvailableSize reads it to choose a
	 * log level and then resets it to false.
	 */
	private static boolean isFileHandlerError = false;

	/**
	 * A flat list of triples: message code, description, and a Properties object or null.
	 * printResult walks it in steps of three, so addMsg must stay its only writer or the triples
	 * lose alignment.
	 */
	private ArrayList<Serializable> infoList = new ArrayList<Serializable>();
	public final static int CHECK_FAILED = -1;
	/**
	 * Compared with diskSize/1024, so the free space is converted from kilobytes to whole
	 * megabytes before the test. 40,959 KB gives 39 MB and fails; 40,960 KB gives 40 MB and
	 * passes.
	 */
	public final static int MIN_DISK_SIZE = 40; //40MB
    /**
     * The name of a child element that getMaxPercentageAllowed looks for under the MAX_PRECENT_URL
     * registry tree.
     */
    private static final String MAX_PRECENT = "ivp-max-storage-precent";//hold the maximum precentage allowed
    
    // IVP registry keys
    public static final String COLLECT_HEAVY_STATEMENTS = "ivp-collect-heavy-statements";
    /**
     * Each key is appended to PW_PARAMS to form a registry path. For example,
     * PW_PARAMS+DISPLAY_HEAVY_STATEMENTS gives
     * "registry/products/pw/parameters/ivp-display-heavy-statements". Flag values are compared
     * with the exact, case-sensitive string "true".
     */
    public static final String DISPLAY_HEAVY_STATEMENTS = "ivp-display-heavy-statements";
    public static final String COLLECT_MISSING_INDEXES = "ivp-collect-missing-indexes";
    public static final String DISPLAY_MISSING_INDEXES = "ivp-display-missing-indexes";
    /**
     * Read as a raw string and passed unchanged as the single parameter of the getMissingIndexes
     * stored procedure.
     */
    public static final String MISSING_INDEXES_THRESHOLD = "ivp-missing-indexes-threshold";
    public static final String COLLECT_RECOMPILED_STATEMENTS = "ivp-collect-recompiled-statements";
    public static final String DISPLAY_RECOMPILED_STATEMENTS = "ivp-display-recompiled-statements";
    /**
     * The key text has underscores after "ivp-collect-", so the registry entry must use that exact
     * spelling to be found.
     */
    public static final String COLLECT_EXCESSIVE_COMPILATATIONS = "ivp-collect-excessive_compilatations";
    public static final String DISPLAY_EXCESSIVE_COMPILATATIONS = "ivp-display-excessive_compilatations";
    public static final String COLLECT_BUFFER_DESCRIPTORS = "ivp-collect-buffer-descriptors";
    public static final String DISPLAY_BUFFER_DESCRIPTORS = "ivp-display-buffer-descriptors";
    /**
     * Parsed with Integer.valueOf in displayBufferCachePressure. A non-numeric value makes that
     * method log and return without a report.
     */
    public static final String BUFFER_CACHE_PRESSURE_THRESHOLD = "ivp-buffer-cache-pressure-threshold";
    public static final String COLLECT_LOCKS = "ivp-collect-locks";
    public static final String DISPLAY_LOCKS = "ivp-display-locks";
    public static final String COLLECT_DB_ERRORS = "ivp-collect-db-errors";
    public static final String DISPLAY_DB_ERRORS = "ivp-display-db-errors";
    /**
     * The memory status check has a display flag only; there is no collect key for it.
     */
    public static final String DISPLAY_MEMORY_STATUS = "ivp-display-memory-status";
    public static final String COLLECT_DEADLOCKS = "ivp-collect-deadlocks";
    public static final String DISPLAY_DEADLOCKS = "ivp-display-deadlocks";
    /**
     * Read by getIvpTimeToSave, which returns the registry text as is and falls back to "7" only
     * when the lookup throws.
     */
    public static final String TIME_TO_SAVE = "ivp-time-to-save";
    /**
     * The parameters node without a trailing slash, used for QuickRegistry.getTree. PW_PARAMS is
     * the same path with the slash, so keys can be appended for QuickRegistry.getValue.
     */
    public static final String MAX_PRECENT_URL = "registry/products/pw/parameters";
    public static final String PW_PARAMS = "registry/products/pw/parameters/";
    public static final String PW_FOCALPOINT = "registry/products/pw/focalpoint/database/";
	
    // Constructor
	public WarehouseIVP() {
		// A ConnectionPoolException is swallowed here, so construction never fails; the pool
		// problem shows up later as a failure in the first method that uses cm.
		try{
			cm = ConnectionManager.getInstance();		
		}catch(ConnectionPoolException cpe){
		}
	}

	/**
	 * Always appends exactly three entries so printResult can index them as i, i+1 and i+2. A null
	 * params object means no "+ PARAM" lines are printed for that message.
	 */
	private void addMsg(String msgCode, String msgDesc, Properties params){
		infoList.add(msgCode);	
		infoList.add(msgDesc);
		infoList.add(params);
	}


	/**
	 * will parse the infoList list and will write to the PrintStream
	 * In the following format:
	 * +FAIL
	 * +MSG_ID : MSG_DESC
	 * + PARAM parameter_name=parameter_value
	 * 
	 * Or 
	 * 
	 * +SUCCESS
	 * 
	 * Finally, each line should be written with a "plus" sign 
	 * @param ps - represent the stream to write into
	 */
	private void printResult(PrintStream ps){
		// Any queued message, including those added only as warnings by the size checks, turns the
		// result into "+FAIL".
		if (infoList.size() == 0 ){	
			// if no msgs (warnings or failing messages) there, the check is OK
			ps.println("+SUCCESS");
		} else{
			ps.println("+FAIL");
			// The loop steps by three and relies on the list size being a multiple of three, which
			// addMsg guarantees.
			for (int i = 0 ; i < infoList.size(); i=i+3){				
				// For example, addMsg("8225", "desc", null) prints "+8225 : desc" with no
				// parameter lines after it.
				ps.println("+" + infoList.get(i) + " : " + infoList.get(i+1));
				
				// The third slot of each triple is typed as Serializable in the list, so it is
				// cast back to the Properties object that addMsg stored.
				Properties params = (Properties)infoList.get(i+2);
				
				if (params != null){
					// Properties is a Hashtable, so the order of the PARAM lines is not defined.
					// propertyNames also includes names from any default properties.
					Enumeration<?> paramsEnum = params.propertyNames();
					while (paramsEnum.hasMoreElements()){
						String paramName = (String)paramsEnum.nextElement();
						// For example, a message built with precent=97.0 prints "+ PARAM
						// precent=97.0", and the description keeps its %precent% placeholder
						// unchanged.
						ps.println("+ PARAM " + paramName + "=" + params.getProperty(paramName));
					}
				}
				
			}
		}
	}

	/**
	 * Handles one verify request: the input is read and discarded, the checks run, and the queued
	 * messages are written to the output stream in the printResult format.
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface myData)
			throws CommunicationException {

		// The request body is read in 1000-byte chunks until end of stream and then ignored. An
		// IOException simply stops the draining, and processing continues.
		byte[] b = new byte[1000];
		InputStream is = myData.getInputStream();
		try {
			while (is.read(b) != -1)
				;
		} catch (IOException io) {

		}

		// printResult writes through this stream; the stream is not closed in this method.
		PrintStream ps = new PrintStream(myData.getOutputStream());
		
		// Starts as true, so if checkAvailableSize throws, the fault-status message can still be
		// added. Any messages the size check queued before throwing are still printed.
		boolean availSize = true;
		// check that there is enough place for data to be stored
		try
		{
			// Runs isTablespaceFull and then the disk-space comparison, each of which may add
			// messages to infoList. A false result suppresses the fault-status message.
			availSize = checkAvailableSize();
		}
		catch( Exception e)
		{
		}
		
		// the fault status is reported only when the available size check did not fail
		if (availSize && pwStatus.isFaultStatus())
		{
			//there is a problem with #PW# and the folders have space
			addMsg("8225", "#PW# database is not responding. Check if the database can be connected.", null);
		}
		
		// Prints "+SUCCESS" only if neither the size checks nor the fault-status check queued a
		// message.
		printResult(ps);
	}

	/**
	 * Returns the minimum free disk space in kilobytes among the tablespaces in the list.
	 * 		Oracle - calculates the free space based on the actual physical location of the data file, 
	 * 			     although several data files might reside in the same folder, the free space is returned for all files
	 * 			     it means that the free space will be counted more than once,when there are a number of files in the same folder, 
	 * 			     therefore the returned size is approximately not accurate.
	 * MSSQL - calculates the free space based on the folders in which the database's files exist.
	 * 
	 * @return the free disk size in kilobytes, or -1 when it cannot be determined
	 * @throws Exception 
	 */
	public long returnAvailableDiskSize() throws Exception{
		// Returns the smallest free-space total, in kilobytes, among groups of data-file folders.
		// Each tablespace forms a group on Oracle, and all files form one group on MSSQL. It
		// returns -1 when the server or a folder cannot be examined, and rethrows any other
		// failure after releasing its statement and connection.
		Statement stmt = null;
		Connection con = null;
		ResultSet rset = null;
		// Running total of free kilobytes for the group currently being read; it is reset to 0
		// each time the tablespace name changes.
		long diskSize=0;
		
		try{
			FilesHandler fh = null;
			// A pooled connection is borrowed here. Every return path, including each early -1
			// return, frees it back to the pool.
			con = cm.getConnection("pw");
			stmt = con.createStatement();
			
			// The install parameters supply both the tablespace names used in the Oracle query and
			// the db_server host used for the disk probes.
			InstallParamsManager ipm = new InstallParamsManager();
			HashMap<String, String> parameters = ipm.getParams();
			
			String largeTablespaceName 		= parameters.get("tab_large_tbs_name");
			String mediumTablespaceName 	= parameters.get("tab_medium_tbs_name");
			String smallTablespaceName 		= parameters.get("tab_small_tbs_name");
			String largeIndTablespaceName 	= parameters.get("ind_large_tbs_name");
			String mediumIndTablespaceName  = parameters.get("ind_medium_tbs_name");
			String smallIndTablespaceName 	= parameters.get("ind_small_tbs_name");
			String host 					= parameters.get("db_server");		
			// The host is lowercased before it is passed to Server and FilesHandler.
			host = EnhancedString.lower(host);
			
			try
			{
				// A port of -1, or any exception while resolving the server, ends the method with
				// -1. checkAvailableSize treats -1 as "cannot check" and only logs it.
				Server server = new Server(host);
				if( server.getPort() == -1)
				{
					stmt.close();
					cm.freeConnection(con);
					return -1;
				}
			}
			catch( Exception e)
			{
				// In case the DB server can not be resolved.
				stmt.close();
				cm.freeConnection(con);
				return -1;
			}
			
			// On failure, the static flag is set before the exception is rethrown. The outer catch
			// then frees the connection and rethrows, and checkAvailableSize logs the failure at
			// finer level because of the flag.
			try{
			    fh = new FilesHandler(host);
			}catch(Exception exp){
				isFileHandlerError = true;
				throw exp;
			}
			
			// Oracle path. The query gives one row per distinct folder and tablespace, cutting
			// each file name at its last backslash; when there is no backslash, NVL falls back to
			// the last slash, so "/u01/data/big01.dbf" becomes "/u01/data". ORDER BY keeps each
			// tablespace's rows together, which the grouping loop below depends on.
			if (DBType.getPWDBType().equals("oracle")){
				//It assumes that there is an Oracle DB running ...
				rset = stmt.executeQuery("SELECT DISTINCT NVL(SUBSTR(FILE_NAME,1, INSTR(FILE_NAME,'\\',-1,1)-1),SUBSTR(FILE_NAME,1, INSTR(FILE_NAME,'/',-1,1)-1)) AS FOLDER,"  +
						" TABLESPACE_NAME FROM DBA_DATA_FILES WHERE TABLESPACE_NAME IN ('" +
						 EnhancedString.upper(largeTablespaceName) + "','" + EnhancedString.upper(mediumTablespaceName) +  "','" + EnhancedString.upper(smallTablespaceName) +
						 "','" + EnhancedString.upper(largeIndTablespaceName) + "','" + EnhancedString.upper(mediumIndTablespaceName) + "','" + EnhancedString.upper(smallIndTablespaceName)+
						"') ORDER BY TABLESPACE_NAME");
				// for each unique file location (different TABLESPACE_NAME), check the free space and retrieve the minimum
			}
			else{ //mssql
				// MSSQL path. The file name is reversed, cut after the first backslash, and
				// reversed back, so "D:\data\pw.mdf" becomes "D:\data". Every row carries the
				// tablespace 'DUMMY', so all folders form one group and the result is the sum of
				// their free space.
				rset = stmt.executeQuery("SELECT DISTINCT REVERSE(SUBSTRING(REVERSE(filename),CHARINDEX('\\',REVERSE(filename),1)+1,LEN(filename))) AS FOLDER, 'DUMMY' AS TABLESPACE_NAME FROM sysfiles");
				// for each unique file location, check the free space and retrieve the minimum
			}

			// An empty starting name makes the first row count as a group change. At that point
			// diskSize and minDiskSize are both 0, so the minimum is left unset.
			String lastTbsName = "";
			// A value of 0 means no minimum has been recorded yet; the comparisons below treat 0
			// as unset.
			long minDiskSize = 0;
			
			while (rset.next()){
				String folder = rset.getString(1);
				
				// A folder path that starts with "+" is not probed. The method releases its
				// resources, logs the problem, and returns -1.
				if (folder.startsWith("+")){
					stmt.close();
					rset.close();
					cm.freeConnection(con);
					logger.fine("2000348", "Error getting disk free space information.", null);
					return -1;
				}
				
				String tbsName = rset.getString(2);
								
				// In case a new tablespace is read, add the minimum to the list, and start querying the next one
				if (!tbsName.equals(lastTbsName)){
					// This closes the previous group. For example, rows A:/d1=100, A:/d2=50 and
					// B:/d3=80 set the minimum to 150 when B starts; after the loop, B's 80
					// replaces it, so the method returns 80.
					if (diskSize < minDiskSize || minDiskSize == 0) minDiskSize = diskSize;
					diskSize = 0;
				}
				
				lastTbsName = tbsName;				
							
				try{
					// Free space is summed across a group's distinct folders. The same folder
					// appearing under two tablespaces is probed once for each group.
					long free = fh.freeSpaceKilobytes(folder);
					String results = "free disk size(kb):" + free + " in folder " + folder;
					logger.fine("2050037", "%s", new Object[]{results});					
					diskSize = diskSize + free;
				}catch(Exception e){
					stmt.close();
					rset.close();
					cm.freeConnection(con);
					String results = "Error getting disk free space information for folder:" + folder;
					logger.config("2050037", "%s", new Object[]{results}, new Object[]{e});
					
					return -1;
				}			
			}
			
			// The last group is never followed by a name change, so it is compared here. With no
			// rows at all, the method returns 0, and checkAvailableSize then reports less than 40
			// MB.
			if (diskSize < minDiskSize || minDiskSize == 0) minDiskSize = diskSize;
         
			stmt.close();
		    rset.close();
		    cm.freeConnection(con);
		    
		    return minDiskSize;
		}catch(Exception e){
			
			// Releases the statement and connection on unexpected failures before rethrowing. The
			// early-return paths above release them on their own.
			if (stmt != null){
                stmt.close();
                stmt = null;
			}
			
			if (con != null){
				cm.freeConnection(con);
				con = null;
			}
			
			throw e;
		}
	}

	/* This method collects heavy statements.
	 */
	public void collectHeavyStatements() throws Exception {
		// The registry value is read once. A failed read logs and returns without running
		// anything.
		String value = null;
		try{
			
			value = QuickRegistry.getValue(PW_PARAMS+COLLECT_HEAVY_STATEMENTS);
			
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-collect-heavy-statements value from the registry.", null, exp);
			return;
		}
				
		// Only the exact string "true" runs the request; any other value, such as "TRUE" or
		// "false", does nothing.
		if (value.equals("true"))
		{
			// Unlike the display methods, which pass false, the collect methods here construct
			// QueriesBuilder with true. The Document returned by runRequestInFocal is not used.
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			qb.addPreDefinedRequest("10", "collect_heavy_statements", null, null, "ps_pw_predefined_queries.xml", null, null, null);
					
			qb.runRequestInFocal();
		} 
		else
		{
			// Do nothing
			return;
		}
	}

	/*
	 * This method writes a buffer cache pressure report when the Page Life Expectancy is below the threshold.
	 * 
	 */
	public void displayBufferCachePressure() throws Exception {
		String value = null, text = null;
		// The value 300 never reaches the comparison: either the registry value replaces it, or
		// the catch below returns first.
		int threshold = 300;
		Connection conn = null;
		CallableStatement getBufferCachePressure = null;
		Statement getPageLifeExpectancy = null;
		ResultSet rs = null;
		ResultSet pageLifeRs = null;
		// Stays 0 when the counter query returns no row. That is below any positive threshold, so
		// the report is then produced.
		int currentThreshold = 0;
		try{
			
		    // check if to display the buffer cache pressure report	
			value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_BUFFER_DESCRIPTORS);	
			
			// check what is the minimum threashold for Page Life Expectancy recommended value
			threshold = Integer.valueOf(QuickRegistry.getValue(PW_PARAMS+BUFFER_CACHE_PRESSURE_THRESHOLD));	
		
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-display-buffer-cache-pressure-threshold value from the registry.", null, exp);
			return;
		}
		
		try{
			// This sits inside the try so that the finally block runs on every path; when the flag
			// is off, conn is still null and nothing is freed.
			if (!value.equals("true"))
				return;
			
			// Takes its connection from ConnectionManager.getInstance() rather than the cm field,
			// so it does not depend on the constructor having obtained the pool.
			conn = ConnectionManager.getInstance().getConnection("pw");
			
			// Select the current Page Life Expectancy threshold
			
			 getPageLifeExpectancy = conn.createStatement();
			 // This reads a SQL Server performance counter. On a database without that view, the
			 // query throws, and the generic catch logs the error and returns.
			 pageLifeRs = getPageLifeExpectancy.executeQuery("select cntr_value from sys.dm_os_performance_counters  where counter_name  = 'Page life expectancy'  and object_name = 'SQLServer:Buffer Manager'");
			
			 // Only the first row is read; currentThreshold holds the current Page life expectancy
			 // value, not a limit.
			 if (pageLifeRs.next())
				 currentThreshold = pageLifeRs.getInt(1);
			
			// The comparison is strict. With a threshold of 300, a counter of 250 writes the
			// report, while a counter of exactly 300 skips it.
			if (currentThreshold < threshold)
			{
				
				// The stored procedure supplies the per-table rows that make up the report body.
				getBufferCachePressure = conn.prepareCall("{call getBufferCachePressure}");
			
				rs = getBufferCachePressure.executeQuery();
			
				FileWriter file = null;
				
				// Opening the FileWriter truncates any earlier report at this path, which is
				// relative to the working directory.
				file = new FileWriter("logs/pw.buffer_cache_pressure_report.out");
				
		
				// The header defines each column before the rows are appended, so the report can
				// be read without the procedure's definition.
				text = "BUFFER CACHE PRESSURE REPORT " 	+ "\n\n"
					+ "-----------------------------------------------------------------------------------------------------------------------------------------"
					+ "\nTABLE - The name of the table." +
						"\nCURRENT_SIZE - How many MB does the tabe and its indexes take on the bufer pool.\n" +
										"DIFF_SIZE - How many MB added to the buffer cache to satisfy different queries on the last hour" +
										"\nCURRENT_ROWS - How many rows reside on that pages." +
										"\nDIFF_ROWS - How many rows reside on that pages on the last hour." + 
										"\nAVG_CURRENT_USED_SPACE_PERCENT - Amount of used space in percent of the object pages." +
										"\nSUM_CURRENT_PAGES_MODIFIED - Amount of pages which have been modified after they were read from the disk." +
										"\nSUM_PREV_PAGES_MODIFIED - Amount of pages which have been modified after they were read from the disk from the last run." +
										"\nPOSSIBLE_FRAGMENTATION_ON_LAST_HOUR - Possible fragmentation occured on the last hour caused by DML queries." + "" +
										"\n\nPage Life Expectancy (Instance Level) - the number of seconds a page will stay in the buffer pool without references.\n" +
										"\tValue less than 300 should be noticed and less than 200 definitely means buffer cache pressure.\n";
		

			text +="-----------------------------------------------------------------------------------------------------------------------------------------\n\n";
			
			text +=  "Page Life Expectancy = " + currentThreshold + "\n\n";
			
			StringBuffer result = new StringBuffer();
			
			result.append(text);
	
			// Each row becomes one line. getInt turns SQL NULL into 0, and a null fragmentation
			// value throws at toUpperCase, which the generic catch logs before writing anything.
			while(rs.next()){
		
				result.append("DIFF_SIZE = "				+ rs.getString("diff_size") + "\t");
				result.append("CURRENT_SIZE = "				+ rs.getString("current_size") + "\t");
				result.append("TABLE = " 					+ rs.getString("table_name") + "\t");
				result.append("DIFF_ROWS = "				+ rs.getInt("diff_rows") + ",");
				result.append("CURRENT_ROWS = "				+ rs.getInt("current_rows") + ",");
				result.append("AVG_CURRENT_USED_SPACE_PERCENT = "	+ rs.getInt("avg_current_used_space_percent") + ",");
				result.append("SUM_CURRENT_PAGES_MODIFIED = "+ rs.getInt("sum_current_pages_modified") + ",");
				result.append("AVG_PREV_USED_SPACE_PERCENT = "+ rs.getInt("avg_prev_used_space_percent") + ",");
				result.append("POSSIBLE_FRAGMENTATION_ON_LAST_HOUR = "
												+ rs.getString("possible_fragmentation_on_last_hour").toUpperCase() + "\n");
	
			}
			// The header and all rows are written in a single call only after the loop has
			// finished.
			file.write(result.toString());
	
			file.close();
			
			} // End pageLifeExpectancy < threashold
			
		}catch(ConnectionPoolException e1){
			// A pool failure is the only exception passed on to the caller; every other exception
			// is logged and swallowed.
			logger.severe("Could not get DB connection for pool pw",e1);
			throw e1;
		}catch(Exception e1) {
			logger.severe("Error at selectBufferCachePressure ",e1);
			return;
		} finally{	
				
			// Both statements are closed and the connection is returned on every path, including
			// the early return when the flag is off.
			if ( getBufferCachePressure != null){
				getBufferCachePressure.close();
				getBufferCachePressure = null;
			}
			
			if( getPageLifeExpectancy != null){
				getPageLifeExpectancy.close();
				getPageLifeExpectancy = null;
			}
							
			if (conn !=  null){
				ConnectionManager.getInstance().freeConnection(conn);	
			}
		}
	}

	/*
	 * This method display heavy statements on the last hour.
	 * 
	 */
	public void displayHeavyStatements() throws Exception {
		String value = null;
		FileWriter file = null;
	
		try{
			// As in the other display methods, a failed registry read is logged at info level and
			// ends the method quietly.
			value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_HEAVY_STATEMENTS);
		}catch(Exception exp){
				logger.info("-1", "Unable to get ivp-display-heavy-statements value from the registry.", null, exp);
				return;
		}
		
		if (value.equals("true"))
		{
			StringBuffer result = new StringBuffer();
			
			// Runs the predefined query and reads the rows from the returned document under root,
			// then "rowset", then "row" elements.
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			qb.addPreDefinedRequest("1", "display_heavy_statements", "ps_pw_predefined_queries.xml", null, null, null);

			Document inputXmlDoc = qb.runRequestInFocal();
	
			Element root = inputXmlDoc.getRootElement();

			Element rowset = root.getChild("rowset");

			List<Element> rowsList = XmlUtility.getChildren(rowset,
					"row");
			
			// With no rows, no file is opened, so any report from an earlier run stays untouched.
			if (rowsList.size() > 0)
			{
				// The header is written before displayData builds the rows, so the header always
				// comes first in the file.
				file = new FileWriter("logs/pw.heavy_statements.out");
				
				file.write("HEAVY STATEMENTS REPORT \n\n-------------------------------------------------------------------------------------------------------------------------------------------------\n\n");
				
				displayData(result, rowsList);
			
				file.write(result.toString());
				
				file.close();
				}
		}
		
	}
	
	/**
	 * Appends each row's fixed fields to result in a fixed order. JDOM getChild returns null for a
	 * missing child, so the following getText throws; because only NumberFormatException is
	 * caught, that exception reaches the caller of displayHeavyStatements.
	 */
	private void displayData(StringBuffer result, List<Element> rowsList) throws PssInternalException{
		int counter = 0;
		
		while (counter < rowsList.size())
		{
			Element rowElement = rowsList.get(counter);
			try
			{
				Element e = rowElement.getChild("PEHS_LAST_ELAPSED_TIME_SEC");
				result.append("PEHS_LAST_ELAPSED_TIME_SEC = "  	+ e.getText() + "\n");	 
				e = rowElement.getChild("PEHS_LAST_CPU_TIME_SEC");
				result.append("PEHS_LAST_CPU_TIME_SEC = "	+ e.getText() + "\n");	
				e = rowElement.getChild("PEHS_TOTAL_EXECUTION_COUNT");	 	
				result.append("PEHS_TOTAL_EXECUTION_COUNT = "	+ e.getText() + "\n");	
				e = rowElement.getChild("PEHS_TOTAL_ELAPSED_TIME_SEC");
				result.append("PEHS_TOTAL_ELAPSED_TIME_SEC = " 	+ e.getText() + "\n");
				e = rowElement.getChild("PEHS_TOTAL_CPU_TIME_SEC");		 		    
				result.append("PEHS_TOTAL_CPU_TIME_SEC = "	+ e.getText() + "\n");	
				e = rowElement.getChild("PEHS_LAST_EXECUTION_TIME");		 			
				result.append("PEHS_LAST_EXECUTION_TIME = "	+ e.getText() + "\n");	
				e = rowElement.getChild("PEHS_PLAN_CREATION_TIME");	 		 
				result.append("PEHS_PLAN_CREATION_TIME = "	+ e.getText() + "\n");
				e = rowElement.getChild("PEHS_PLAN_GENERATION_NUM");		 		 
				result.append("PEHS_PLAN_GENERATION_NUM = "	+ e.getText() + "\n");
				e = rowElement.getChild("PEHS_LAST_PHYSICAL_READS");		 		 
				result.append("PEHS_LAST_PHYSICAL_READS = "	+ e.getText() + "\n");
				e = rowElement.getChild("PEHS_LAST_LOGICAL_READS_WRITES");	 		 
				result.append("PEHS_LAST_LOGICAL_READS_WRITES = "	+ e.getText() + "\n");
				e = rowElement.getChild("PEHS_QUERY_HASH");	 		 
				result.append("PEHS_QUERY_HASH = "	+ e.getText() + "\n");
				e = rowElement.getChild("PEHS_QUERY_PLAN_HASH");	 		 
				result.append("PEHS_QUERY_PLAN_HASH = "	+ e.getText() + "\n");
				e = rowElement.getChild("Heavy_Operator");	 		 
				result.append("\nHEAVY OPERATORS = "	+ e.getText() + "\n");		
				e = rowElement.getChild("TEXT");
				
				
				result.append("\nSTATEMENT_TEXT\n"	+ e.getText() + "\n");	
				e = rowElement.getChild("PEBP_QUERY_PLAN");	
				
				result.append("\nSTATEMENT_PLAN\n"	+ e.getText() + "\n\n");
				result.append("-------------------------------------------------------------------------------------------------------------------------------------------------\n\n");
		
		
				
				// The counter advances only after a whole row has been appended; a failing row
				// ends the loop with an exception.
				counter++;
			}
			catch(NumberFormatException nfe)
			{
				// A NumberFormatException is wrapped in an InfraException whose text comes from
				// message code 2050065, with the row element's name as its argument.
				throw new InfraException(nfe, logger.getMSGTranslation("2050065", null, new Object[] { rowElement.getName() }));
			}
		
		}
	}
	
/**
 * Same flow as displayHeavyStatements: check the registry flag, run the display_deadlocks request,
 * and write logs/pw.deadlocks.out only when at least one row comes back.
 */
public void displayDeadlocks() throws Exception {
		
		String value = null;
		FileWriter file = null;
	
		try{
			value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_DEADLOCKS);
		}catch(Exception exp){
				logger.info("-1", "Unable to get ivp-display-deadlocks value from the registry.", null, exp);
				return;
		}
		
		if (value.equals("true"))
		{
			// executing deadlocks report
			StringBuffer result = new StringBuffer();
			
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			qb.addPreDefinedRequest("1", "display_deadlocks", "ps_pw_predefined_queries.xml", null, null, null);

			Document inputXmlDoc = qb.runRequestInFocal();
	
			Element root = inputXmlDoc.getRootElement();

			Element rowset = root.getChild("rowset");

			List<Element> rowsList = XmlUtility.getChildren(rowset,
					"row");
			
			if (rowsList.size() > 0)
			{
				file = new FileWriter("logs/pw.deadlocks.out");
				
				file.write("DEADLOCKS REPORT \n\n-------------------------------------------------------------------------------------------------------------------------------------------\n\n");
				
				displayDeadlock(result, rowsList);
			
				file.write(result.toString());
				
				file.close();
				}
		}
		

	}

	
	/**
	 * Appends two fields for each row, the timestamp and then the deadlock graph text, each
	 * followed by a separator line.
	 */
	private void displayDeadlock(StringBuffer result, List<Element> rowsList) throws PssInternalException{
	int counter = 0;
	
	while (counter < rowsList.size())
	{
		Element rowElement = rowsList.get(counter);
		try
		{
			Element e = rowElement.getChild("PEDG_DEADLOCK_TIMESTAMP");
			result.append("PEDG_DEADLOCK_TIMESTAMP = "	+ e.getText() + "\n");
			e = rowElement.getChild("PEDG_DEADLOCK_GRAPH");		
		
			result.append("\nPEDG_DEADLOCK_GRAPH\n"	+ e.getText() + "\n\n");
			result.append("-------------------------------------------------------------------------------------------------------------------------------------------\n\n");
			counter++;
		}
		catch(NumberFormatException nfe)
		{
			throw new InfraException(nfe, logger.getMSGTranslation("2050065", null, new Object[] { rowElement.getName() }));
		}
	
		}
	}
	
	/**
	 * Unlike the other reports, the row loop runs outside the size check. With zero rows the loop
	 * does nothing and file stays null, which the final null check relies on.
	 */
	public void displayExcessiveCompilations() throws Exception {
		
		String value = null;
		FileWriter file = null;
	
		try{
			value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_EXCESSIVE_COMPILATATIONS);
		}catch(Exception exp){
				logger.info("-1", "Unable to get ivp-display-excessive-compilations value from the registry.", null, exp);
				return;
		}
		
		if (value.equals("true"))
		{
			//executing excessive comilations report
			
			StringBuffer result = new StringBuffer();
			Element e = null;
			
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			qb.addPreDefinedRequest("1", "display_excessive_compilations", "ps_pw_predefined_queries.xml", null, null, null);

			Document inputXmlDoc = qb.runRequestInFocal();

			Element root = inputXmlDoc.getRootElement();

			Element rowset = root.getChild("rowset");

			List<Element> rowsList = XmlUtility.getChildren(rowset,
					"row");
			
			if (rowsList.size() > 0)
			{
				// Created only when rows exist; the header is written immediately and the body is
				// written after the loop.
				file = new FileWriter("logs/pw.excessive_compilations.out");
				
				file.write("EXCESSIVE COMPILATIONS REPORT \n\n------------------------------------------------------------------------------------------------------------------------------------------\n\nThe report displays the top 100 queries over the last 7 days with the most number of excessive compilations.\nQueries with the same query plan hash that have multiple query plans are good candidate for binding (or Prepared Statement)\n------------------------------------------------------------------------------------------------------------------------------------------\n\n\n");
					
			}
			
			
			int counter = 0;
			
			while (counter < rowsList.size())
			{
				Element rowElement = rowsList.get(counter);
				try
				{
					 
					 // Each field is read with getChild; a missing child gives null, and the
					 // getText call throws an exception that is not caught here.
					 e = rowElement.getChild("PEEC_DISTINCT_PLANS");
					 		 
					 result.append("PEEC_DISTINCT_PLANS = " 		+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_PLANS_NUMBER");
					 		 
					 result.append("PEEC_PLANS_NUMBER = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_LAST_EXECUTION_TIME");
					 		 
					 result.append("PEEC_LAST_EXECUTION_TIME = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_USECOUNTS");
					 		 
					 result.append("PEEC_USECOUNTS = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_TOTAL_ELAPSED_TIME_SEC");
					 		 
					 result.append("PEEC_TOTAL_ELAPSED_TIME_SEC = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_LAST_CPU_TIME_SEC");
					 		 
					 result.append("PEEC_LAST_CPU_TIME_SEC = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_TOTAL_CPU_TIME_SEC");
					 		 
					 result.append("PEEC_TOTAL_CPU_TIME_SEC = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_CACHEOBJTYPE");
					 		 
					 result.append("PEEC_CACHEOBJTYPE = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_OBJTYPE");
					 		 
					 result.append("PEEC_OBJTYPE = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PEEC_SIZE_IN_MB");
					 		 
					 result.append("PEEC_SIZE_IN_MB = " 	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("TEXT");
				
					 	
					 result.append("\nSTATEMENT_TEXT\n" 	+ e.getText() + "\n");
	
					 result.append("-----------------------------------------------------------------------------------------------------------------------------------------\n\n");
					 
					// The counter increases only after the separator line is appended, so each row
					// contributes one complete block.
					counter++; 
				 }
				catch(NumberFormatException nfe)
				{
					throw new InfraException(nfe, logger.getMSGTranslation("2050065", null, new Object[] { rowElement.getName() }));
				}		
			}
			
			// the file is created only when there is at least one row
			if (file != null)
			{
				file.write(result.toString());
				
				file.close();
			}
		}
			
	}

	/**
	 * Same flag-and-query flow as the other reports. Here, displayRecompiled writes the header
	 * itself, using the FileWriter passed to it.
	 */
	public void displayRecompiledStatements() throws Exception {
		String value = null;
		FileWriter file = null;
	
		try{
			value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_RECOMPILED_STATEMENTS);
		}catch(Exception exp){
				logger.info("-1", "Unable to get ivp-display-recompiled-statements value from the registry.", null, exp);
				return;
		}
		
		if (value.equals("true"))
		{
			//executing heavy recompilations report
			
			StringBuffer result = new StringBuffer();
			
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			qb.addPreDefinedRequest("1", "display_recompiled_statements", "ps_pw_predefined_queries.xml", null, null, null);

			Document inputXmlDoc = qb.runRequestInFocal();
	
			Element root = inputXmlDoc.getRootElement();

			Element rowset = root.getChild("rowset");

			List<Element> rowsList = XmlUtility.getChildren(rowset,
					"row");
			
			if (rowsList.size() > 0)
			{
				file = new FileWriter("logs/pw.recompiled_statements.out");
				
				
				// Header text goes straight to the file, while row text goes into result, which is
				// written on the next line, so the header comes first.
				displayRecompiled(file, result, rowsList);
				
				file.write(result.toString());
				
				file.close();
			}
		}

	}
	
//	 parse recompiled statements	
	private void displayRecompiled(FileWriter file, StringBuffer result, List<Element> rowsList) throws IOException, PssInternalException{
	
		// Writes the header immediately, unlike displayData, which only fills the buffer, so the
		// caller must write result after this call returns.
		file.write("RECOMPILED STATEMENTS REPORT \n\n------------------------------------------------------------------------------------------------------------------------------------------\n\n"
				+ "The report displays the top 100 queries over the last 7 days with the most number of recompilations.\n------------------------------------------------------------------------------------------------------------------------------------------\n\n\n");

	
		int counter = 0;
		
		while (counter < rowsList.size())
		{
			Element rowElement = rowsList.get(counter);
			try
			{
					 Element e = rowElement.getChild("PERS_PLAN_GENERATION_NUM");
					 		 
					 result.append("PERS_PLAN_GENERATION_NUM = "	+ e.getText() + "\n");
		
			 		 e = rowElement.getChild("PERS_LAST_EXECUTION_TIME");		
		  
					 result.append("PERS_LAST_EXECUTION_TIME = "+ e.getText() + "\n");
		
					 e = rowElement.getChild("PERS_OBJTYPE");
		 		 
					 result.append("PERS_OBJTYPE = "	+ e.getText() + "\n");
		
					 e = rowElement.getChild("PERS_CACHEOBJTYPE");	     		 
					 result.append("PERS_CACHEOBJTYPE = "	+ e.getText() + "\n");	
		
					 e = rowElement.getChild("PERS_TOTAL_ELAPSED_TIME_SEC");	
		 		  			
					 result.append("PERS_TOTAL_ELAPSED_TIME_SEC = "+ e.getText() + "\n");	
		
					 e = rowElement.getChild("PERS_USECOUNTS");	 		
					 result.append("PERS_USECOUNTS = "	+ e.getText() + "\n");	
		
					 e = rowElement.getChild("PERS_QUERY_HASH");	 		 
					 result.append("PERS_QUERY_HASH = "	+ e.getText() + "\n");
		 		 
					 e = rowElement.getChild("PERS_LAST_CPU_TIME_SEC");	 		
					 result.append("PERS_LAST_CPU_TIME_SEC = "	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PERS_TOTAL_CPU_TIME_SEC");
					 result.append("PERS_TOTAL_CPU_TIME_SEC = "	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("PERS_SIZE_IN_MB");		 		
					 result.append("PERS_SIZE_IN_MB = "	+ e.getText() + "\n");
					 
					 e = rowElement.getChild("TEXT");		 
					 
					
					 result.append("\nSTATEMENT_TEXT\n"	+ e.getText() + "\n");
					 e = rowElement.getChild("PEBP_QUERY_PLAN");	
					 
					 result.append("\nSTATEMENT_PLAN\n"	+ e.getText() + "\n\n");
					 result.append("-----------------------------------------------------------------------------------------------------------------------------------------\n\n");
					// As in the other row builders, the counter advances only after the full row,
					// ending with its plan and separator, has been appended.
					counter++; 
			 }
			catch(NumberFormatException nfe)
			{
				throw new InfraException(nfe, logger.getMSGTranslation("2050065", null, new Object[] { rowElement.getName() }));
			}			
		}
	}
	
	/**
	 * Display all the errors that occurred on the PMDB DB.
	 */
	public void displayDBErrors() throws Exception {
		// The flag is read once; only the exact value "true" runs the display_db_errors query.
		String value = null;
		try{
			
			value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_DB_ERRORS);
			
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-display-db-errors value from the registry.", null, exp);
			return;
		}
				
		if (value.equals("true"))
		{
			// executing db errors report
			StringBuffer result = new StringBuffer();
			
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			qb.addPreDefinedRequest("1", "display_db_errors", "ps_pw_predefined_queries.xml", null, null, null);

			Document inputXmlDoc = qb.runRequestInFocal();
	
			Element root = inputXmlDoc.getRootElement();
			
			Element rowset = root.getChild("rowset");
	
			List<Element> rowsList = XmlUtility.getChildren(rowset,
					"row");
			
			if (rowsList.size() > 0)
			{
				// Opened only when at least one row exists, so an empty result leaves any earlier
				// report in place.
				FileWriter file = new FileWriter("logs/pw.db_errors.out");
				
				file.write("DATABASE ERRORS REPORT \n\n------------------------------------------------------------------------------------------------------------------------------------------\n\nThe report displays every error occured on the PMDB because of an incorrect synrax or other problems such as no space left etc.\n------------------------------------------------------------------------------------------------------------------------------------------\n\n\n");
			
				displayError(result, rowsList);
			
				file.write(result.toString());
				
				file.close();
			}
		}
	}

	//parse database errors
	private void displayError(StringBuffer result, List<Element> rowsList) throws PssInternalException{
		// Appends four fields per row, with blank lines after the timestamp and the SQL text and a
		// separator after each error.
		int counter = 0;
		
		while (counter < rowsList.size())
		{
			Element rowElement = rowsList.get(counter);
			try
			{
				 Element e = rowElement.getChild("PEDE_ERROR_TIMESTAMP");
				 		 
				 result.append("PEDE_ERROR_TIMESTAMP = " 	+ e.getText() + "\n\n");
			        
				 e = rowElement.getChild("PEDE_SQL");
		 
				 result.append("PEDE_SQL = " +  e.getText() + "\n\n");
				
				 e = rowElement.getChild("PEDE_MESSAGE");
		 
				 result.append("PEDE_MESSAGE = " +  e.getText() + "\n");
				 
				 e = rowElement.getChild("PEDE_PROGRAM");
		 
				 result.append("PEDE_PROGRAM = " + e.getText() + "\n");		 

				 result.append("-----------------------------------------------------------------------------------------------------------------------------------------\n");
				 counter++;
			 }
			catch(NumberFormatException nfe)
			{
				throw new InfraException(nfe, logger.getMSGTranslation("2050065", null, new Object[] { rowElement.getName() }));
			}
			
		}
}

	public void displayMissingIndexes() throws Exception {
		String value = null, text = null;
		String impact = null;
		Connection conn = null;
		CallableStatement getMissingIndexes = null;
		ResultSet rs = null;
	
		try{
			
			value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_MISSING_INDEXES);
			// The threshold is read in the same try as the flag, so a failure reading either one
			// ends the method before any connection is taken.
			impact = QuickRegistry.getValue(PW_PARAMS+MISSING_INDEXES_THRESHOLD);
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-collect-missing-indexes value from the registry.", null, exp);
			return;
		}
		
		
		try{
			// This sits inside the try so that the finally block covers every path; an off flag
			// returns with conn still null.
			if (!value.equals("true"))
				return;
				
			conn = ConnectionManager.getInstance().getConnection("pw");
			
			getMissingIndexes = conn.prepareCall("{call getMissingIndexes(?)}");
	
			// The threshold is bound as a string, exactly as it is stored in the registry.
			getMissingIndexes.setString(1, impact);
	
			rs = getMissingIndexes.executeQuery();
			
			// Tracks whether the report file has been created yet, so the file and its header are
			// made only when the first row arrives.
			boolean fileExist = false;
			
			StringBuffer result = new StringBuffer();
			
			FileWriter file = null;
			
			
			while(rs.next()){
				// the file will be created in a case only if there is at least one missing index 
				if (!fileExist)
				{
					// Opened lazily on the first row. A query with no rows leaves any earlier
					// report file unchanged.
					file = new FileWriter("logs/pw.missing_indexes_report.out");	
		
					text =  "MISSING INDEXES REPORT " + "\n"
						+ "-----------------------------------------------------------------------------------------------------------------------------------------\n"
						+ "\nTABLE - The name of the table that will benefit from applying the index"
	 					+ "\nEQUALITY_COLUMNS - Recommendations for columns which participate on the query with equality sign"
						+ "\nINEQUALITY_COLUMNS - Recommendations for columns which participate on the query with nonequality sign"
						+ "\nINCLUDE_COLUMNS - Recommendations for columns that are not part of the search conditions (Relevant for nonclustered indexes only)" 
						+ "\n";
	
					text +="-----------------------------------------------------------------------------------------------------------------------------------------\n\n";
					
					file.write(text);
					fileExist = true;
				}
				
					
				
				result.append("TABLE = "	+ rs.getString("object_name") + ",");
				
				// getInt returns 0 for a NULL impact value, so such a row still prints with IMPACT
				// = 0.
				result.append(" IMPACT = " 						+ rs.getInt("impact") + ",");			 	
				
				result.append(" EQUALITY_COLUMNS = " 				+ rs.getString("equality_columns") + ",");
				result.append(" INEQUALITY_COLUMNS = " 			+ rs.getString("inequality_columns") + ",");
				result.append(" INCLUDE_COLUMNS = " 				+ rs.getString("include_columns") + ",");		
				result.append(" STATEMENT = " 					+ rs.getString("sql_text") + "\n\n\n");
				
			}
	
			// The rows buffered in result are written after the header, which was already written
			// when the file was opened.
			if (fileExist)
			{
				file.write(result.toString());

				file.close();
			}
			
			
		}catch(ConnectionPoolException e1){
			// Only pool failures are rethrown; query and file errors are logged and swallowed by
			// the next catch.
			logger.severe("Could not get DB connection for pool pw",e1);
			throw e1;
		}catch(Exception e1) {
			logger.severe("Error at getMissingIndexes ",e1);
			return;
		} finally{	
				
			// Closes the procedure call and returns the connection on every path, including the
			// early return when the flag is off.
			if ( getMissingIndexes != null){
				getMissingIndexes.close();
				getMissingIndexes = null;
			}
							
			if (conn !=  null){
				ConnectionManager.getInstance().freeConnection(conn);	
			}
		}
	}


	public void collectRecompiledStatements() throws Exception {
		String value = null;
		try{
			value = QuickRegistry.getValue(PW_PARAMS+COLLECT_RECOMPILED_STATEMENTS);
			
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-collect-recompiled-statements value from the registry.", null, exp);
			return;
		}
				
		// Any value other than the exact string "true" leaves collection untouched; nothing is
		// stopped or cleaned up.
		if (value.equals("true"))
		{
			
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			qb.addPreDefinedRequest("10", "collect_recompiled_statements", null, null, "ps_pw_predefined_queries.xml", null, null, null);
					
			qb.runRequestInFocal();
		} 
		else
		{
			// Do nothing
			return;
		}
	}
	
	public void collectExcessiveCompilations() throws Exception {
		String value = null;
		try{
			value = QuickRegistry.getValue(PW_PARAMS+COLLECT_EXCESSIVE_COMPILATATIONS);
			
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-collect-excessive-compilations value from the registry.", null, exp);
			return;
		}
		
		// Same pattern: only "true" runs collect_excessive_compilations, and the returned document
		// is ignored.
		if (value.equals("true"))
		{
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			qb.addPreDefinedRequest("10", "collect_excessive_compilations", null, null, "ps_pw_predefined_queries.xml", null, null, null);
					
			qb.runRequestInFocal();
		} 
		else
		{
			// Do nothing
			return;
		}
	}

	
	
	
	// Collects the buffer descriptors when enabled in the registry

	public void collectBufferDescriptors() throws Exception {
		// Reads the collection switch; a registry failure logs and returns without running
		// anything.
		String value = null;
		
		try{
			value = QuickRegistry.getValue(PW_PARAMS+COLLECT_BUFFER_DESCRIPTORS);
		
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-collect-buffer-descriptors value from the registry.", null, exp);
			return;
		}
		
		if (value.equals("true"))
		{
			QueriesBuilder qb = new QueriesBuilder("pw", true);
			qb.addPreDefinedRequest("10", "collect_buffer_descriptors", null, null, "ps_pw_predefined_queries.xml", null, null, null);
					
			qb.runRequestInFocal();
		}
		else
			{
			// Do nothing
			return;
		}
	}

	
	/**
	 * Both outcomes send a request: "true" runs collect_locks, and any other value, including
	 * "TRUE", runs stop_locks_trace. Each call therefore either starts or stops the trace.
	 */
	public void collectLocks() throws Exception {
		String value = null;
		
		try{
			value = QuickRegistry.getValue(PW_PARAMS+COLLECT_LOCKS);
		}catch(Exception exp){
			logger.info("-1", "Unable to get ivp-collect-locks value from the registry.", null, exp);
			return;
		}
		// Built before the branch because both branches use it, with false as the second argument,
		// unlike the other collect methods.
		QueriesBuilder qb = new QueriesBuilder("pw", false);
				
		if (value.equals("true"))
		{			
			//Run the script that puts a trace fles that collects locks
			qb.addPreDefinedRequest("10","collect_locks" , null, null, "ps_pw_predefined_queries.xml", null, null, null);
			qb.runRequestInFocal();
		} 
		else
			{
			//Stop the tracer
			qb.addPreDefinedRequest("10","stop_locks_trace" , null, null, "ps_pw_predefined_queries.xml", null, null, null);
			qb.runRequestInFocal();
		}
		
	}
		
	/**
	 * Mirrors collectLocks: "true" runs collect_dbErrors, and every other value runs
	 * stop_dbErrors_trace.
	 */
	public void collectDbErrors() throws Exception {
	String value = null;

	try{
		value = QuickRegistry.getValue(PW_PARAMS+COLLECT_DB_ERRORS);
	}catch(Exception exp){
		logger.info("-1", "Unable to get ivp-collect-db-errors value from the registry.", null, exp);
		return;
	}
	
	QueriesBuilder qb = new QueriesBuilder("pw", false);
	
	if (value.equals("true"))	{
		//Run the script that puts a trace fles that collects PW db errors
		qb.addPreDefinedRequest("10","collect_dbErrors" , null, null, "ps_pw_predefined_queries.xml", null, null, null);
		qb.runRequestInFocal();
	} else {
		//Stop the tracer
		qb.addPreDefinedRequest("10","stop_dbErrors_trace" , null, null, "ps_pw_predefined_queries.xml", null, null, null);
		qb.runRequestInFocal();
	}
}
	/**
	 * this function checks if there is a memory pressure in the system i.e.
	 * Non-Buffer Pool Memory Pressure (where the pressure is against the system memory). Buffer Pool Memory Pressure (where the pressure is only against the Buffer Pool).
	 * 
	 */
	public void displaySQLServerAndSystemMemoryStatus() throws Exception
	{
		String value = null;
		ResultSet rs = null;
		String message = "";
		// Every memory value is in megabytes, because the query divides the kilobyte columns by
		// 1024 using integer division.
		long SQLServerPhysicalMemory, SystemPhysicalMemory, SystemAvailableMemory;
		int SQLServerLowMemorySignal, SytemLowMemorySignal;
		Connection conn = null;
		Statement getMemoryStatus = null;
		String query = "";
		
		
		try{
			try {
				// The connection is taken before the flag is read, so the finally block frees it
				// even when the flag is off or cannot be read.
				conn = ConnectionManager.getInstance().getConnection("pw");
				
			} catch (ConnectionPoolException e1) {
				logger.severe("Could not get DB connection for pool pw",e1);
				throw e1;
			}
			
				//check the ivp-display-memory-status value from the registry
				try{

					// A failed registry read returns from inside the outer try, so the finally
					// block still returns the connection.
					value = QuickRegistry.getValue(PW_PARAMS+DISPLAY_MEMORY_STATUS);
				}catch(Exception exp){
					logger.info("-1", "Unable to get ivp-display-memory-status value from the registry.", null, exp);
					return;
				}
				
			
			if (value.equals("true")){
				try{		
					getMemoryStatus = conn.createStatement();
					// The WHERE clause keeps a row only when at least one low-memory signal is
					// set, so with no pressure the query returns nothing and nothing is logged.
					query = 	
						"select  physical_memory_in_use_kb/1024 as  sql_server_physical_memory_in_use_mb," +
						" total_physical_memory_kb/1024 as system_total_physical_memory_mb," +
						" available_physical_memory_kb/1024 as system_available_physical_memory_mb, "+
						"system_low_memory_signal_state, process_physical_memory_low "+
						"from sys.dm_os_process_memory, sys.dm_os_sys_memory" + 
						" where system_low_memory_signal_state != 0 or process_physical_memory_low != 0";
					
					rs = getMemoryStatus.executeQuery(query);
	
				// Only the first row is used.
				if (rs.next())
				{
					SQLServerPhysicalMemory = rs.getLong("sql_server_physical_memory_in_use_mb");
					SystemPhysicalMemory = rs.getLong("system_total_physical_memory_mb");
					SystemAvailableMemory = rs.getLong("system_available_physical_memory_mb");
					
					SytemLowMemorySignal = rs.getInt("system_low_memory_signal_state");
					
					SQLServerLowMemorySignal = rs.getInt("process_physical_memory_low");
					
					// Picks the most specific message. Both signals set gives the combined text;
					// one signal gives its own text. The WHERE clause guarantees at least one
					// signal is set, so the message is never empty.
					if (SytemLowMemorySignal != 0 && SQLServerLowMemorySignal != 0)
					{
						message = "Available physical memory is low and SQL Server is suffering from lack of physical memory";
					}
					else if (SytemLowMemorySignal != 0)
					{						
						message = "Available physical memory is low";
					}
					else if (SQLServerLowMemorySignal != 0)
					{
						message = "SQL Server is suffering from lack of physical memory";
					}
					
									
					
					// For example, with 16384 MB total, 512 MB available and 12000 MB used by SQL
					// Server, the three values are appended in that order after the message.
					String results = "Memory Pressure Detected: " + message + ". system memory(MB) = " + SystemPhysicalMemory + ", system available memory(MB) = " + SystemAvailableMemory + ", SQL Server memory(MB) = " + SQLServerPhysicalMemory;
					logger.severe("2050037", "%s", new Object[]{results});
				}
				}catch (SQLException e) {
					// A failing query is logged along with its text and then swallowed; other
					// exceptions still reach the caller after the finally block.
					logger.severe("Failed in query:" + query, e);
				}
				
			} 
		}finally{	
			
			// The result set is not closed here; only the statement is closed and the connection
			// freed.
			if ( getMemoryStatus != null){
				getMemoryStatus.close();
				getMemoryStatus = null;
			}
			
			
			if (conn !=  null){
				ConnectionManager.getInstance().freeConnection(conn);	
			}
		}
	}

	public void collectDeadlocks() throws Exception {
		String value = null;
			
		try{
				value = QuickRegistry.getValue(PW_PARAMS+COLLECT_DEADLOCKS);
		}
		catch(Exception exp){
				logger.info("-1", "Unable to get ivp-collect-deadlocks value from the registry.", null, exp);
				return;
			}
	
		QueriesBuilder qb = new QueriesBuilder("pw", false);

		
		// Unlike collectLocks and collectDbErrors, a value other than "true" sends no stop
		// request.
		if (value.equals("true"))
		{	
			// executing the collect deadlock stored procedure
			qb.addPreDefinedRequest("10", "collect_deadlocks", null, null, "ps_pw_predefined_queries.xml", null, null, null);	
			qb.runRequestInFocal();
		}
		else{
			// Do nothing
			return;
		}
	}
	
	
	
	/**
	 * Static, so it can be called without an instance; it uses only the static logger and the
	 * registry.
	 */
	public static String getIvpTimeToSave ()
	{
		String ivpTimeToKeep = null; 
		
		// Get the ivp time to keep from the registry
		try{		
			ivpTimeToKeep = QuickRegistry.getValue(PW_PARAMS+TIME_TO_SAVE);
		}
		catch(Exception exp){
			logger.info("-1", "Unable to get ivp-time-to-save value from the registry.", null, exp);
			// "7" is returned only when the lookup throws; otherwise the registry text is returned
			// as is, even if it is not numeric.
			return "7"; // default value
		}
			
		return ivpTimeToKeep;
	}
	
	/**
	 * Uses the registry percentage, or 95 by default. A non-numeric registry value throws
	 * NumberFormatException from getMaxPercentageAllowed before any check runs.
	 */
	public boolean checkAvailableSize() throws Exception{
		return checkAvailableSize(getMaxPercentageAllowed());
	}
	
	
	/**
	 * Check if the tablespaces of PMDB are full 
	 * @param maxPrecent The max percents of used space allowed.
	 * @return TRUE in case a tablespace is full 
	 * @throws Exception
	 */
	public boolean isTablespaceFull(int maxPrecent) throws Exception{
		// Queues at most one message and returns true as soon as one row crosses maxPrecent. It
		// returns false when no row does, or when the Oracle install parameters cannot be read, in
		// which case it queues message 8202 instead.
		Statement stmt = null;
		Connection con = null;
		ResultSet rset = null;
		HashMap<String, String> parameters = null;
		try{
			con = cm.getConnection("pw");
			stmt = con.createStatement();
			
			// Each branch returns the same three columns: the autoextend flag, the percent used,
			// and a third value that the loop reads as groupId. On Oracle, that third column is
			// MAXBLOCKS.
			if (DBType.getPWDBType().equals("oracle"))
			{
				try
				{
					InstallParamsManager ipm = new InstallParamsManager();
					parameters = ipm.getParams();
				}
				catch( PssInternalException e)
				{
					stmt.close();
					cm.freeConnection(con);
					Properties prop = new Properties();
					prop.setProperty("filename", "registry/products/pw/focalpoint/");
					addMsg("8202", "Could not read PW parameters file: %filename%. Make sure the file exist, and rerun verify procedure for #PW#", prop);
					return false;
				}
				String largeTablespaceName 		= parameters.get("tab_large_tbs_name");
				String mediumTablespaceName 	= parameters.get("tab_medium_tbs_name");
				String smallTablespaceName 		= parameters.get("tab_small_tbs_name");
				String stsTablespaceName 		= parameters.get("tab_sts_tbs_name");
				String infraTablespaceName 		= parameters.get("tab_infra_tbs_name");
				String largeIndTablespaceName 	= parameters.get("ind_large_tbs_name");
				String mediumIndTablespaceName  = parameters.get("ind_medium_tbs_name");
				String smallIndTablespaceName 	= parameters.get("ind_small_tbs_name");
					
				// Oracle gives one row per listed tablespace, with percent used computed as (total
				// - free) / max * 100, where a max of 0 falls back to the total. For example, 800
				// MB total, 200 MB free and a 1000 MB max give 60.
				StringBuilder text = new StringBuilder(
						"SELECT AUTOEXTENSIBLE,ROUND(((TOT_BYTES - SUM_FREE_BYTES)/decode(MAXBYTES,0,TOT_BYTES,MAXBYTES))*100),MAXBLOCKS FROM "
				  		+ "(SELECT MAX(MAXBLOCKS) MAXBLOCKS,MAX(DDF.AUTOEXTEND) AUTOEXTENSIBLE, DDF.TABLESPACE_NAME TS,"
				  		+ "\tMAX(MAXBYTES) MAXBYTES,NVL(SUM(DFS.BYTES),0) SUM_FREE_BYTES,"
				  		+ "\tMAX(DDF.TOT_BYTES) TOT_BYTES FROM SYS.DBA_FREE_SPACE DFS, (SELECT TABLESPACE_NAME,SUM(BYTES) TOT_BYTES,"
				  		+ "\tMAX(AUTOEXTENSIBLE) AUTOEXTEND,SUM(MAXBLOCKS) MAXBLOCKS,SUM(DECODE(AUTOEXTENSIBLE,"
				  		
				  		+ " 'NO', BYTES, DECODE(SIGN(BYTES - MAXBYTES), 1, 34359721984, MAXBYTES))) MAXBYTES"
				  		
				  		+ " FROM DBA_DATA_FILES"
				  		+ " WHERE TABLESPACE_NAME IN ("
				  		 + "'" + EnhancedString.upper(largeTablespaceName) 
				  		 + "','" + EnhancedString.upper(mediumTablespaceName) 
				  		 + "','" + EnhancedString.upper(smallTablespaceName) 
				  		 + "','" + EnhancedString.upper(stsTablespaceName) 
				  		 + "','" + EnhancedString.upper(infraTablespaceName) 
				  		 + "','" + EnhancedString.upper(largeIndTablespaceName) 
				  		 + "','" + EnhancedString.upper(mediumIndTablespaceName) 
				  		 + "','" + EnhancedString.upper(smallIndTablespaceName) + "')"
				  		 
				  		 +" GROUP BY TABLESPACE_NAME) DDF"
				  		 +" WHERE DDF.TABLESPACE_NAME = DFS.TABLESPACE_NAME(+) GROUP BY DDF.TABLESPACE_NAME) ");
				rset = stmt.executeQuery(text.toString());
			}
			else{
				//mssql
				rset = stmt.executeQuery("SELECT case when (max(case when autoextensible = 'YES' then 1 else 0 end)) = 1 then 'YES' else 'NO' end AS autoextensible" +
						", min(precent_used) AS precent_used, groupid " + 
						"FROM (" +
						"SELECT CASE WHEN maxsize = -1 and growth > 0 THEN 'YES' /* Data file */ " +
						"WHEN groupid = 0 and maxsize=268435456 and growth>0 THEN 'YES' /* log file */ " +
						"ELSE 'NO' END AS autoextensible, " +
						"CASE WHEN maxsize = -1 and growth > 0 THEN 0 /* Data file */ " +
						"WHEN groupid = 0 and maxsize = 268435456 and growth>0 THEN 0 /* log file */ " +
						"ELSE(cast(FILEPROPERTY (name, 'SpaceUsed') as float)/ " +
						"cast( CASE WHEN groupid=0 and maxsize = 268435456 and growth=0 then size /* log file without auto growth */ " +
						"WHEN maxsize=-1 then size /* data file without auto growth */ " +
						"ELSE maxsize /* log or data file with restrict size */ " +
						"END as float)*100.0 ) END AS precent_used," + 
						" CASE when groupid <> 0 then 1 else 0 END as groupid " + 
						"FROM sysfiles) tab " +
						"GROUP BY groupid ");
			}
			
			while(rset.next()){
				String autoExtend = rset.getString(1);
				
				long groupId = rset.getLong(3);
				// Read as a float, so an MSSQL value such as 97.53 keeps its fraction in the
				// message, while the Oracle value arrives already rounded.
				float precentUsed = rset.getFloat(2);
				
				// The comparison is strict. With maxPrecent 95, a non-extensible MSSQL log group
				// at 97.5 gives message 8208 and returns true, while a group at exactly 95 passes.
				if ( (precentUsed > maxPrecent) && autoExtend.equals("NO")){
					Properties prop = new Properties();
					prop.setProperty("precent",String.valueOf(precentUsed));
					
					if ( DBType.getPWDBType().equals("mssql") && groupId == 0){// transaction log filled
						addMsg("8208", "The transaction log is %precent% full. Set autogrowth on with unlimited size or increase the transaction log size.", prop);
					}else if ( DBType.getPWDBType().equals("mssql") && groupId == 1){// filegroup filled
						addMsg("8209", "The filegroup is %precent% full. Add additional files to the filegroup, or set autogrowth on with unlimited size for the existing files in the filegroup.", prop);
					}else{
						addMsg("8203", "groupId= " + groupId + "DB Tablespace is not autoextensible and is %precent% full. Set autoextend on with unlimited size or increase the tablespace size.", prop);
					}
					
					return true;
				}
				
				
				// On Oracle, a tablespace over the limit is flagged even when it can autoextend.
				// On MSSQL, a group marked "YES" is never flagged, whatever its percentage.
				if (DBType.getPWDBType().equals("oracle") && (precentUsed > maxPrecent))
				{
					Properties prop = new Properties();
					prop.setProperty("precent",String.valueOf(precentUsed));
					addMsg("8207","DB Tablespace size is %precent% full. Set autoextend on with unlimited size or increase the tablespace size.", prop);
					return true;
				}
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			// The statement and result set are closed quietly, and the connection is returned on
			// every path, including the early returns inside the loop.
			if (stmt != null){
				try { stmt.close();} catch (SQLException ignore) {}
			}
			if (rset != null){
				try {rset.close(); } catch (SQLException ignore) {}
			}
			if (con != null){
				cm.freeConnection(con);
			}
		}
		
		// Reached only when every row stays within the limit or is exempt because it autoextends
		// on MSSQL.
		return false;
	}
	
	
	/**
	 * <p>This method checks that the tablespaces are not full and that there is
	 * enough disk space for the estimated size of the database.</p> 
	 * @return false when one of the checks fails
	 * @throws Exception 
	 */
	public boolean checkAvailableSize(int maxPrecent) throws Exception{
		Connection con = null;
		// Collects the outcome of both checks, so one call can queue both a tablespace message and
		// a disk message.
		boolean res = true;
		
		try{
			// A full tablespace only sets the result to false; the disk check still runs
			// afterwards.
			if ( isTablespaceFull(maxPrecent) == true ){
				res = false;
			}
			
			// This connection stays borrowed while returnAvailableDiskSize borrows its own, so
			// this path holds two pw connections at the same time.
			con = cm.getConnection("pw");
			SizeEstimation se = new SizeEstimation();
			// The comparisons below, and message 8205, treat these estimates as megabytes.
			long currentSize = se.getCurrentSizeEstimation(con);
			long totalSize = se.getTotalSizeEstimation(con);
			
			long diskSize	 = returnAvailableDiskSize();
			
			// A result of -1 is only logged; it neither fails the check nor adds a message.
			if (diskSize == -1){
				String results = "Cannot check disk size";
				logger.fine("2050037", "%s", new Object[]{results});
			}
			else if (diskSize/1024 < MIN_DISK_SIZE)
			{
				Properties prop = new Properties();
				prop.setProperty("currentSize",String.valueOf(currentSize));
				prop.setProperty("maxPrecent",String.valueOf(maxPrecent));
				if (DBType.getPWDBType().equals("oracle")){
					addMsg("8204", " The tablespace folders has less then 40 of disk space.", prop);
				}else{
					addMsg("8204", " The database files folders has less then 40 of disk space.", prop);
					String results = "The database files folders has less then 40 of disk space. Current size = "
									+ currentSize + ", maxPrecent = " + maxPrecent;
					logger.warning("2050037", "%s", new Object[]{results});
				}
				
				res=false;
			}else if ( totalSize > ( (float)maxPrecent/(float)100 ) * (diskSize/1024)){
				Properties prop = new Properties();
				prop.setProperty("totalSize",String.valueOf(totalSize));
				prop.setProperty("maxPrecent",String.valueOf(maxPrecent));
				
				addMsg("8205","The total estimated size predicted for the #PW# database is %totalSize%MB~and it will consume more than %maxPrecent%% of the available disk space", prop);
				String results = "The total estimated size predicted for the PMDB atabase is " + totalSize
						+ "(MB) and it will consume more than " + maxPrecent + " of the available disk space";
				logger.config("2050037", "%s", new Object[]{results});
				res=false;
			}

			// Freed here on the normal path; the catch block frees it on failure.
			cm.freeConnection(con);
			
			return res;
		}catch(Exception e){
			// The static flag decides whether the failure is logged at finer or at warning level,
			// and it is reset so a later, unrelated failure is not logged at the lower level.
			if (isFileHandlerError)
				logger.finer("The database is on a server with no BA. we can't check the available disk size. ", e);
			else
			    logger.warning("2000349", "Error checking available disk size.", null, e);
			isFileHandlerError = false;
			
			if (con != null){
				cm.freeConnection(con);
			}
			
			// Rethrown to the caller; serverClassFunction catches it and leaves availSize as true.
			throw e;
		}
	}
	
	/**
	 * Reads the percentage from the parameters tree. It gives 95 when the element is missing or
	 * the registry throws PssInternalException, while a non-numeric text throws
	 * NumberFormatException from parseInt.
	 */
	public static int getMaxPercentageAllowed(){
		
		Element root = null, elem = null;
		String maxPrecent = null;
		
		try {
			root = QuickRegistry.getTree(MAX_PRECENT_URL);
			elem = root.getChild(MAX_PRECENT);
			
			if (elem == null)
				return 95;
			
			maxPrecent = elem.getText();
		
			return Integer.parseInt(maxPrecent);
		
		} catch (PssInternalException re) {
			return 95;
		}	
		
	}
	
	/**
	 * Runs only the excessive-compilations report, and only when the pool's "version" attribute
	 * starts with "10". Any exception, including a null version, is printed rather than thrown.
	 */
	public static void main(String[] args){
		try{
		WarehouseIVP ivp = new WarehouseIVP();
			
			String version = ConnectionManager.getInstance().getPoolAttribute("pw", "version");
			if (version.startsWith("10"))
				ivp.displayExcessiveCompilations();
		
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
	
	}
	
	
	/**
	 * One logger is shared by all instances and by the static methods, and it is created when the
	 * class is initialised.
	 */
	private static Logger logger = LogService.loadLogger("com.sydalia.pw.verify",null,"PW","FP",null,null,false,null);


   
}
