/*
 * Collects bind variable values from a monitored Oracle instance and writes them, through a
 * LoadBuilder, as a rowset for table PW_ORBV_STMT_BIND_VALUES_T. executeLogic delegates to
 * executeLogicLocal, which reads registry limits in init and checks through canStartProcess that
 * the instance version and cursor_sharing setting allow collection. It then queries the PW range
 * table to choose the time collection starts from. Those values, plus the input-XML settings
 * stored in additionalProperties, fill one Properties map that parameterizes the "binds" SQL batch
 * read from a statement file, and the resulting rows go to loadData. additionalProperties must
 * already be filled by readAdditionalInputProperties before executeLogicLocal runs. hasError and
 * its two wrappers inspect error and code elements in result XML.
 */
package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.TimeoutException;
import com.sydalia.db.dblayer.batch.SQLBatch;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.tuner.ControlManager;
import com.sydalia.oracle.shared.tuner.RegistryManager;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.loader.LoadBuilder;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Batch job that collects bind variable values from a monitored Oracle instance and loads them into the PW.
 */
public class PssBatchBindVariables extends PssBatchJob {
	private static final String		PATH_SEP						= System.getProperty("file.separator");
	/**
	 * Registry root shared by init and canStartProcess; both add BIND_VARIABLES_REGISTRY_ENTRY
	 * beneath it before reading values.
	 */
	private static final String		REGISTRY_LOCATION				= PATH_SEP + "registry" + PATH_SEP + "products" + PATH_SEP + "indepth-oracle" + PATH_SEP + "processes";
	private static final String		BIND_VARIABLES_REGISTRY_ENTRY	= "processes.bind-variables";
	
	//Input XML attribute names
	private static final String		BIND_TOP_STMTS					= "BIND-TOP-STMTS";
	private static final String		BIND_MAX_CHILD_PER_SQL_ID		= "BIND-MAX-CHILD-PER-SQL-ID";
	/**
	 * Raw comma-separated list from the input XML; getUserDefinedSHVs turns it into the quoted
	 * usrDefinedSHVs batch property.
	 */
	private static final String		BIND_MAND_SHVS					= "BIND-MAND-SHVS";
	//Registry parameter names
	private static final String		BIND_CALC_TOP_N_FOR_LAST_X_MINUTES	= "bind-calc-top-n-for-last-x-minutes";
	private static final String		BIND_TIMEOUT_MILISEC				= "bind-timeout-milisec";
	private static final String		BIND_MAX_BIND_VALUE_LENGTH			= "bind-max-bind-value-length";
	private static final String		BIND_MAX_BINDS_PER_SET				= "bind-max-binds-per-set";
	/**
	 * Read as text, and only a value Boolean.valueOf accepts as true enables collection when
	 * cursor_sharing is SIMILAR; the default is "false".
	 */
	private static final String		COLLECT_WHEN_CURSOR_SIMILAR = "collect-when-cursor-sharing-similar";

	//Default values of the registry parameters and input attributes
	private static final int		DEFAULT_TOP_N_FOR_LAST_X_MINUTES 	= 240;
	private static final int		DEFAULT_MAX_BIND_VALUE_LENGTH 		= 400;
	private static final int		DEFAULT_MAX_BINDS_PER_SET 			= 50;
	private static final int 		DEFAULT_BINDS_TIMEOUT				= 30000;	//miliSec = 30 sec
	/**
	 * Used as is when the attribute is empty or the computed value is below 1; a value taken from
	 * the XML is first multiplied by 5, but this default is not.
	 */
	private static final int		DEFAULT_BINDS_TOP_STMS				= 100;
	private static final int		DEFAULT_MAX_CHILD_PER_SQL_ID		= 3;

	//Location and name of the binds statement file
	private static final String		STMT_FILE_LOC					= PATH_SEP + "products" + PATH_SEP + "oracle" + PATH_SEP + "bin";
	/**
	 * Combined with the ".binds" suffix, this gives the batch key "bind_statements.binds" passed
	 * to SQLBatchFactory.getBatch.
	 */
	private static final String		STMT_FILE_NAME					= "bind_statements";

	//Job parameters
	private int				m_topNForLastXMinutes;
	/**
	 * Milliseconds; passed both to the pool's setTimeOutLong and as the "Timeout" batch property.
	 */
	private int				m_Timeout;
	private int				m_maxBindValueLength;
	private int				m_maxBindsPerSet;
	/**
	 * Filled from ControlManager just before collection and sent to the batch as timeZoneOffset.
	 */
	private String			m_monitoredInstanceTZOffset;
	/**
	 * Serves both as the load's destination table and as the PWTR_TABLE_NAME key when looking up
	 * the last load in ps_pwtr_table_range.
	 */
	private static final String					BIND_VARIABLES_TABLE		="PW_ORBV_STMT_BIND_VALUES_T";

	/**
	 * Constructor for Bind Variables Data Batch process
	 */
	public PssBatchBindVariables() {
		super(PssBatchBindVariables.class.getSimpleName(),true);
	}

	/**
	 * Reads additional agent properties from the input XML
	 * 
	 * @param rootElement
	 *            document root
	 */
	protected void readAdditionalInputProperties(Element rootElement) {
		myLogger.fine("In readAdditionalInputProperties");
		// A new Properties object replaces any earlier one, so only the three keys set below are
		// present afterwards.
		additionalProperties = new Properties();
		// Both attributes are compared with "" directly, so the input XML is expected to carry
		// them; an empty value selects the default.
		String bindCalcedTopStmtsParam = rootElement.getAttributeValue(BIND_TOP_STMTS);
		String maxChildPerSqlIDParam = rootElement.getAttributeValue(BIND_MAX_CHILD_PER_SQL_ID);
		int bindCalcedTopStmts;
		if (bindCalcedTopStmtsParam.equals(""))
		{
			bindCalcedTopStmts = DEFAULT_BINDS_TOP_STMS;
		}
		else
		{
			// The XML value is scaled by 5: "20" gives 100 statements, "-3" gives -15 and falls
			// back to 100 below, and non-numeric text throws NumberFormatException to the caller.
			bindCalcedTopStmts = new Integer(bindCalcedTopStmtsParam).intValue()*5;
		}

		// Catches "0" and negative inputs after scaling, which leaves at least one statement.
		if(bindCalcedTopStmts<1)
			bindCalcedTopStmts = DEFAULT_BINDS_TOP_STMS;

		int maxChildPerSqlID;
		if (maxChildPerSqlIDParam.equals(""))
		{
			maxChildPerSqlID = DEFAULT_MAX_CHILD_PER_SQL_ID;
		}
		else
		{
			// Not scaled: "5" means five children per SQL id, and values below 1 fall back to 3.
			maxChildPerSqlID = new Integer(maxChildPerSqlIDParam).intValue();
		}

		if(maxChildPerSqlID<1)
			maxChildPerSqlID = DEFAULT_MAX_CHILD_PER_SQL_ID;

		// Stored as decimal strings because executeLogicLocal copies them straight into the
		// string-valued batch properties.
		additionalProperties.setProperty(BIND_TOP_STMTS, new Integer(bindCalcedTopStmts).toString());
		additionalProperties.setProperty(BIND_MAX_CHILD_PER_SQL_ID, new Integer(maxChildPerSqlID).toString());
		additionalProperties.setProperty(BIND_MAND_SHVS, rootElement.getAttributeValue(BIND_MAND_SHVS));

		myLogger.fine(BIND_TOP_STMTS + ":" + bindCalcedTopStmts);
		myLogger.fine(BIND_MAX_CHILD_PER_SQL_ID + ":" + maxChildPerSqlID);
		myLogger.fine(BIND_MAND_SHVS + ":" + rootElement.getAttributeValue(BIND_MAND_SHVS));
		myLogger.fine("finish readAdditionalInputProperties");		

	}
	/**
	 * Reads properties from registry.
	 * @throws Exception any exception can be thrown
	 */
	private void init() throws Exception {
		myLogger.fine("<< in PssBatchBindVariables.init >>");
		try {
			// Each lookup passes its own default; the value read is then range-checked and
			// replaced by that default when illegal.
			RegistryManager rm = new RegistryManager(REGISTRY_LOCATION);
			rm.addPath(BIND_VARIABLES_REGISTRY_ENTRY);

			//getIntValue with default value
			/*
			 * get value of top N for last X minutes
			 */
			m_topNForLastXMinutes = rm.getIntValue(BIND_CALC_TOP_N_FOR_LAST_X_MINUTES, new Integer(DEFAULT_TOP_N_FOR_LAST_X_MINUTES));
			// Zero is allowed here because the start-time query treats 0 as "always continue from
			// the last run"; only negatives are rejected.
			if (m_topNForLastXMinutes < 0) {
				myLogger.warning(
						"Value of " + m_topNForLastXMinutes + " is not legal for parameter " + BIND_CALC_TOP_N_FOR_LAST_X_MINUTES + ". Using default value " + DEFAULT_TOP_N_FOR_LAST_X_MINUTES,
						null, null);
				m_topNForLastXMinutes = DEFAULT_TOP_N_FOR_LAST_X_MINUTES;
			}
			myLogger.fine(BIND_CALC_TOP_N_FOR_LAST_X_MINUTES + ": " + m_topNForLastXMinutes);

			/*
			 * get maximum binds per set
			 */
			m_maxBindsPerSet =  rm.getIntValue(BIND_MAX_BINDS_PER_SET, new Integer(DEFAULT_MAX_BINDS_PER_SET));
			// Binds per set, bind value length and timeout must each be at least 1.
			if (m_maxBindsPerSet < 1) {
				myLogger.warning("Value of " + m_maxBindsPerSet + " is not legal for parameter " + BIND_MAX_BINDS_PER_SET + ". Using default value " + DEFAULT_MAX_BINDS_PER_SET,
						null, null);
				m_maxBindsPerSet = DEFAULT_MAX_BINDS_PER_SET;
			}
			myLogger.fine(BIND_MAX_BINDS_PER_SET + ": " + m_maxBindsPerSet);

			/*
			 * get maximum bind value length
			 */
			m_maxBindValueLength = rm.getIntValue(BIND_MAX_BIND_VALUE_LENGTH, new Integer(DEFAULT_MAX_BIND_VALUE_LENGTH));
			if (m_maxBindValueLength < 1) {
				myLogger.warning("Value of " + m_maxBindValueLength + " is not legal for parameter " + BIND_MAX_BIND_VALUE_LENGTH + ". Using default value " + DEFAULT_MAX_BIND_VALUE_LENGTH,
						null, null);
				m_maxBindValueLength = DEFAULT_MAX_BIND_VALUE_LENGTH;
			}
			myLogger.fine(BIND_MAX_BIND_VALUE_LENGTH + ": " + m_maxBindValueLength);

			/*
			 * get Timeout period
			 */
			m_Timeout= rm.getIntValue(BIND_TIMEOUT_MILISEC, new Integer(DEFAULT_BINDS_TIMEOUT));
			myLogger.fine(BIND_TIMEOUT_MILISEC + ": " + m_Timeout);

			if (m_Timeout < 1) {
				myLogger.warning("Value of " + m_Timeout + " is not legal for parameter " + BIND_TIMEOUT_MILISEC + ". Using default value " + DEFAULT_BINDS_TIMEOUT,
						null, null);
				m_Timeout = DEFAULT_BINDS_TIMEOUT;
			}
			myLogger.fine(BIND_TIMEOUT_MILISEC + ": " + m_Timeout);

			myLogger.fine("<< end PssBatchBindVariables.init >>");
		}
		catch (Exception ex) {
			myLogger.severe("5000952", 
					"Bind Variables Batch Read Registry Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.", 
					new Object[] { sid, hostName}, ex);
			// Rethrown after logging, so executeLogicLocal's generic handler logs the failure a
			// second time and still releases connections and flushes in its finally block.
			throw ex;
		}
	}

	/**
	 * Collects Data from Instance and writes to a OutputStream
	 * 
	 * @param os output stream
	 * @throws Exception any exception can be thrown
	 */
	public void executeLogicLocal(OutputStream os) throws Exception {
		RowSet rs;
		// Holds every connection this run opens: "pw", "instance" and the unnamed one from
		// canStartProcess; the finally block's releaseAll frees them all.
		DBConnectionManager connMgr = new DBConnectionManager();

		// Instantiate load builder
		myLogger.fine("Instatiating LoadBuilder");	
		// Created before the try block so the finally block can always flush it, even when init or
		// the version check fails.
		this.lb = new LoadBuilder(os);
		lbCreated = true;


		try {
			myLogger.fine("Starting PssBatchBindVariables");

			init(); // init in order to use the registry parameters

			myLogger.fine("Hostname : " + hostName + ", Sid : " + sid + ", Instance ID : " + instanceId);
			//Connect to i3 PW
			DBConnection pwConn = connMgr.connectPW("pw");


			// When this returns false, nothing is queried or loaded; the finally block flushes an
			// empty LoadBuilder and the job ends without an error code.
			if (canStartProcess(connMgr))
			{
				myLogger.fine("getting timezone");
				try
				{
					m_monitoredInstanceTZOffset = ControlManager.getTimeZoneOfInstance(instanceId);

				} catch (Exception exc) {				
					myLogger.severe("5000952", 
							"Error returned from the Precise/i3 FocalPoint occured while trying to load instance details from Infra DB", 
							new Object[] { sid, hostName});
					// This early return sets no error code; the finally block still releases
					// connections and flushes the stream.
					return;
				}

				myLogger.fine("before last execution time statemet");

				// Column 1 is sysdate minus current_timestamp's timezone hour; column 2 is that
				// minus N/1440 days; column 3 is the latest PWTR_END_TIMESTAMP or 01/01/1970. With
				// N=240 at 12:00 and a last load at 10:30, the window start 08:00 is before 10:30,
				// so USE_LAST_RUN resumes at 10:30. With a last load at 06:00, USE_LAST_X_MIN
				// starts at 08:00. N=0 always picks USE_LAST_RUN.
				String pwSelect = new String ("SELECT to_char(sysdate-EXTRACT(timezone_hour FROM current_timestamp)/24,'dd/mm/yyyy hh24:mi:ss') as startdate, " +   
				"\t\tto_char(sysdate-EXTRACT(timezone_hour FROM current_timestamp)/24-" + m_topNForLastXMinutes + "/1440,'dd/mm/yyyy hh24:mi:ss') as lastXMinutes, " +           
			    "\t\tto_char(nvl(max(PWTR_END_TIMESTAMP),to_date('01/01/1970','DD/MM/YYYY')), 'dd/mm/yyyy HH24:mi:ss') lastload, " +
			    "\t\tcase when " + m_topNForLastXMinutes + " = 0 or to_date(to_char(sysdate-EXTRACT(timezone_hour FROM current_timestamp)/24-" + m_topNForLastXMinutes + "/1440,'dd/mm/yyyy hh24:mi:ss'),' dd/mm/yyyy HH24:mi:ss') < " +                    
				"\t\tto_Date(to_char(nvl(max(PWTR_END_TIMESTAMP),to_date('01/01/1970','DD/MM/YYYY')), 'dd/mm/yyyy HH24:mi:ss'), 'dd/mm/yyyy HH24:mi:ss') then "+
		        "\t\t\t'USE_LAST_RUN' " +
		        "\t\telse " +
			     "\t\t\t'USE_LAST_X_MIN' " +
			     "\t\tend"+ 
				"\t\tfrom ps_pwtr_table_range " +
				" where PWTR_PWII_ID = " + instanceId +
			    "\t\tand PWTR_TABLE_NAME = '"+BIND_VARIABLES_TABLE+"'"); 

				DBStatement stmt = pwConn.prepareStatement(null, pwSelect);
				RowSet rsLastExec = stmt.execute();
				// An aggregate query without GROUP BY returns one row even when the instance has
				// no range entry, so this row always exists, with 1970 as lastload.
				rsLastExec.next();

				myLogger.fine("After last execution time statemet");

				String pssRunTime = rsLastExec.getString(1);

				// Picks lastload (column 3) or the window start (column 2) by the CASE label in
				// column 4.
				String startPoint = ((rsLastExec.getString(4).equals("USE_LAST_RUN"))?rsLastExec.getString(3):rsLastExec.getString(2));
				
				myLogger.fine("setting connection props...");
				// The same map serves as connection properties for connMgr.connect and as
				// parameters for nq.execute, so it mixes connection keys with query values.
				Properties batchProp = new Properties();
				batchProp.put("bindTopStmts", additionalProperties.getProperty(BIND_TOP_STMTS));
				batchProp.put("bindMaxChildPerSqlId", additionalProperties.getProperty(BIND_MAX_CHILD_PER_SQL_ID));
				batchProp.put("usrDefinedSHVs", getUserDefinedSHVs(additionalProperties.getProperty(BIND_MAND_SHVS)));
				batchProp.put("maxBindsPerSet", Integer.toString(m_maxBindsPerSet));
				batchProp.put("instanceId", instanceId);
				batchProp.put("maxBindValueLength", Integer.toString(m_maxBindValueLength));
				batchProp.put("runTime", pssRunTime);
				batchProp.put("timeZoneOffset", m_monitoredInstanceTZOffset);
				batchProp.put("lastExecutionTime", startPoint);
				batchProp.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");
				batchProp.put(DBConnectionManager.HOST_PROPERTY, hostName);
				batchProp.put(DBConnectionManager.INSTANCE_PROPERTY, sid);
				batchProp.put("client.info.module","Precise_i3_i4o(PssBatchBindVariables)");
				batchProp.put("Timeout",Integer.toString(m_Timeout));

				// Load the binds statement from file (user defined shvs)
				SQLBatchFactory factory = SQLBatchFactory.getInstance();
				// The statement file is resolved under the install root returned by
				// FpMain.getI3RootDir, in products/oracle/bin.
				factory.setFileLocation(FpMain.getI3RootDir() + STMT_FILE_LOC);
				SQLBatch nq = factory.getBatch(STMT_FILE_NAME + ".binds");			

				myLogger.fine("Exec main binds query");
				//connect to the instance
				myLogger.fine("Opening connection to monitor instance");

				connMgr.connect("instance", batchProp);

				myLogger.fine("Setting timeout of 30 seconds to binds statement");	
				// A fixed value of 30, set independently of the registry's m_Timeout, which is
				// applied through the connection pool below.
				connMgr.get("instance").setTimeout(30);

				String poolName = getPoolName(hostName, sid);
				Connection conn = connMgr.get("instance").getJDBCConnection();
				ConnectionManager mycm = ConnectionManager.getInstance();

				//Setting the connection timestamp
				ConnectionTimestamp connTS = (ConnectionTimestamp)conn;
				connTS.setActivatePres(false);
				mycm.setTimeOutLong(poolName,m_Timeout, connTS );							

				try {
					// The timed window covers only the batch query; loadData runs after
					// stopTimeout.
					connTS.startTimeout();
					rs = nq.execute(connMgr, batchProp, null, false);
					// stopTimeout is called here and again in finally, so on success it runs
					// twice.
					connTS.stopTimeout();
					myLogger.fine("After Exec of main binds query and before load");			
					loadData(BIND_VARIABLES_TABLE, rs, lb);				

					myLogger.fine("Ending PssBatchBindVariables");

				} catch (java.sql.SQLException sqle) {
					String sqlMsg = sqle.getMessage();
					// ORA-00028 is Oracle's "session killed" error; the instance connection is
					// released and the exception rethrown, and the outer SQLException handler then
					// rolls back and releases the rest.
					if(sqlMsg.startsWith("ORA-00028")) {
						if(connMgr!=null) {
							connMgr.release("instance");
						}
					myLogger.severe("5000952", "Timeout occured in instance %s(%s). Your session has been killed.", new Object[] { sid, hostName}, sqle);
					}

					throw sqle;
				} finally {
					if(connTS!=null) {
						connTS.stopTimeout();
					}
				}

			}	/** END - if canStartProcess(connMgr)*/

		}
		catch (TimeoutException te) {
			myLogger.severe("5000952", "Timeout occured in instance %s(%s). see #product-OR# #installation-FP# log files for more information.", new Object[] { sid, hostName}, te);
			if(connMgr!=null) {
				connMgr.rollbackAll();
				connMgr.releaseAll();
			}
			errorCode = InspectConstants.ERR_INTERNAL_ERROR;
			errorMessageText = "Error in instance: Timeout occured";
			throw te;
		}
		catch (java.sql.SQLException se) {
			myLogger.severe("5000952", "Oracle error occured in instance %s(%s). see #product-OR# #installation-FP# log files for more information.", new Object[] { sid, hostName}, se);
			if(connMgr!=null) {
				connMgr.rollbackAll();
				connMgr.releaseAll();
			}

			errorCode = InspectConstants.ERR_INTERNAL_ERROR;
			errorMessageText = "Error in instance: Timeout occured";
			throw se;
		}
		catch (Exception ex) {
			myLogger.severe("5000952", "Bind Variables Batch Execute Logic Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.", new Object[] { sid, hostName}, ex);
			throw ex;
		} finally {
			// Runs on every path, including the early return, so connections are freed and
			// whatever the LoadBuilder holds is written to the stream.
			connMgr.releaseAll();
			lb.flushStream();
		}
	}

	/**
	 * Entry point called by the batch framework; all work is in executeLogicLocal.
	 */
	protected void executeLogic(OutputStream os)
	throws java.lang.Exception {	
		this.executeLogicLocal(os);
	}

	/**
	 * loads SQL calculated data to PW
	 * 
	 * @param destTable - Table name to insert rows to
	 * @param rs - RowSet object containing data to load
	 * @param lb - LoadBuilder object
	 * 
	 */
	private void loadData(String destTable, RowSet rs, LoadBuilder lb) throws Exception{
		myLogger.fine("In LoadData to PW");

		try {
			List batchRows = rs.getRows(0);
			// An empty result adds no rowset at all, so the output carries no rowset element for
			// the table.
			if (batchRows.size()>0) {					
				String fieldName;
				myLogger.fine("getting columns names from rs");	
				String[] colNames = rs.getColumns();
				ArrayList colNamesList = new ArrayList();
				myLogger.fine("building columns and starting load ");	
				// Column names define the order in which each record's values are copied into a
				// row.
				for (int curColumn = 0; curColumn < colNames.length; curColumn++){		
					fieldName = colNames[curColumn];
					colNamesList.add(fieldName);					
				}
				lb.addRowset(destTable, colNamesList);
				myLogger.fine("columns added to builder");	
				String currentSHV;
				myLogger.fine("Total number of records is " + batchRows.size());	

				// A single list is cleared and refilled for each record rather than allocated per
				// row.
				ArrayList row = new ArrayList();				
				Iterator it = batchRows.iterator();

				while(it.hasNext()){
					Object[] rec = (Object [])it.next();
					row.clear();

					// Copies exactly as many values as there are columns, so each record array
					// must be at least that long.
					for (int colIdx = 0; colIdx <colNamesList.size() ; colIdx++) {
						row.add(rec[colIdx]);
					}

					// The first column is logged as the record's SHV.
					currentSHV = rec[0].toString();										
					myLogger.fine("Loading binds for SHV - " + currentSHV);
					lb.addRowToRowset(row);
				}


			}

			myLogger.fine("Load to pw ended");
		} catch (Exception ex) {
			myLogger.severe("5000952", "Bind Variables Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.", 
					new Object[] { sid, hostName}, ex);
			myLogger.severe("5000952", "Bind Variables Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.", 
					new Object[] { sid, hostName}, new Object[] { "Failed to select rows (Bind Variables) for table", destTable});
			errorCode = InspectConstants.ERR_INTERNAL_ERROR;
			errorMessageText = "Failed to populate the Load Builder(Bind Variables) for table " + BIND_VARIABLES_TABLE + ". Receieved the following error: " + ex.getMessage();
			throw ex;
		}

	}

	/**
	 * Builds an SQL list literal by removing quotes and spaces and quoting each comma-separated
	 * item: "a, b,'c'" becomes "'a' , 'b' , 'c'". Null or empty input gives "'DUMMY'".
	 */
	private String getUserDefinedSHVs(String usrSHVs) {
		String formatedString;
		if (usrSHVs != null && usrSHVs.length() > 0) {
			formatedString = "'" + usrSHVs.replaceAll("'","").replaceAll(" ","").replaceAll(",","' , '") + "'";
		}
		else
		{
			formatedString = "'DUMMY'";
		}
		return formatedString;
	}

	/**
	 * Checks for an error element directly under the given root.
	 */
	protected boolean hasRowsetsError(Element root)
	{		
		//search error in metadata-rowset
		return hasError(root);
	}

	/**
	 * Checks for an error element under the root's rowset child.
	 */
	protected boolean hasRowsetError(Element root)
	{		
		//search error in the rowset element
		return hasError(root.getChild("rowset"));
	}

	/**
	 * Returns true only when an error element has a code child whose text is not the integer 0.
	 * For example, "0" gives false, "17" gives true, and unparsable text such as " 0" with a space
	 * gives true. A missing error or code element gives false.
	 */
	private boolean hasError(Element root)
	{
		boolean retVal = false;
		Element xmlErrorElement = null;
		/*
		 * search for <error> tag 
		 */
		xmlErrorElement = root.getChild("error");
		if (xmlErrorElement == null)
			//no error tag found
			retVal = false;
		else
		{
			/*
			 * get the <code> element
			 */
			try {
				Element xmlCodeElement = xmlErrorElement.getChild("code");
				if (xmlCodeElement == null)
					//no code tag found
					retVal = false;
				else
				{
					int errorCode = Integer.parseInt(xmlCodeElement.getText());
					switch (errorCode)
					{
					case 0:
						//found success code in error tag
						retVal = false;
						break;
					default:
						retVal = true;
						break;
					}
				}
			}
			catch (Exception rExcp)
			{
				//an error occurred when reading the error code
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Opens an unnamed instance connection through connMgr; it stays open until
	 * executeLogicLocal's releaseAll.
	 */
	private boolean canStartProcess(DBConnectionManager connMgr) throws Exception {
		/*
		 * check the instance version and the cursor_sharing parameter
		 */
		Properties connProp = new Properties();
		connProp.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");
		connProp.put(DBConnectionManager.HOST_PROPERTY, hostName);
		connProp.put(DBConnectionManager.INSTANCE_PROPERTY, sid);
		connProp.put("client.info.module","Precise_i3_i4o(PssBatchBindVariables)");
								
		DBConnection instanceConn = connMgr.connect(null,connProp);

		// Removes the dots from v$instance.version, so "10.2.0.4.0" becomes 102040, which passes
		// the 101040 threshold; "10.1.0.3.0" becomes 101030 and is rejected.
		String getOracleFullVersion = "select replace(version, '.','') from v$instance";
		DBStatement verStmt = instanceConn.prepareStatement(null, getOracleFullVersion);
		RowSet rsVersion = verStmt.execute();
		rsVersion.next();
		String prodVersion = rsVersion.getString(1).toString();
		int maxVersion = 0;
		myLogger.fine("Checking Oracle Version");

		//value exists
		if( prodVersion != null )
		{
			maxVersion = new Integer(prodVersion.toString()).intValue();

			if(maxVersion < 101040)
			{	
				myLogger.fine("Oracle DB version is too low - " + prodVersion + ". must be at least 10.1.0.4 .");
				return false;
			} else {
				/*
				 * Data is not collected when 'cursor_sharing' equals 'SIMILAR', unless the
				 * 'collect-when-cursor-sharing-similar' registry is set to 'true'
				 */
				RegistryManager rm = new RegistryManager(REGISTRY_LOCATION);
				rm.addPath(BIND_VARIABLES_REGISTRY_ENTRY);
				// Read on each check rather than in init, with "false" as the default when the
				// entry is absent.
				boolean collectDataInAllInstances = Boolean.valueOf(rm.getValue(COLLECT_WHEN_CURSOR_SIMILAR, Boolean.FALSE.toString())).booleanValue();
				
				// Because of short-circuit evaluation, cursor_sharing is only queried when the
				// registry flag is not true.
				if(!collectDataInAllInstances && getInstanceCursorSharing(instanceConn).equalsIgnoreCase("SIMILAR")) {
					myLogger.fine("The database parameter 'cursor_sharing' is set to 'SIMILAR' and the registry parameter '" + COLLECT_WHEN_CURSOR_SIMILAR + "' was not set to 'true'; thus bind variables are not  collected for this instance");
					return false;
				}
				return true;
			}
		}
		else
		{
			myLogger.severe("5001000", "Oracle DB version did not found.", null);		
			return false;
		}

	}
	
	private String getInstanceCursorSharing(DBConnection instanceConn) throws Exception {
		// Expects exactly one v$parameter row and returns its text; the caller compares it
		// case-insensitively with SIMILAR.
		String getOracleFullVersion = "SELECT VALUE FROM V$PARAMETER WHERE  NAME = 'cursor_sharing'";
		DBStatement verStmt = instanceConn.prepareStatement(null, getOracleFullVersion);
		RowSet rsVersion = verStmt.execute();
		rsVersion.next();
		String cursorSharing = rsVersion.getString(1).toString();
		myLogger.finest("The cursor sharing parameter's value is: " + cursorSharing);
		return cursorSharing;
	}
}
