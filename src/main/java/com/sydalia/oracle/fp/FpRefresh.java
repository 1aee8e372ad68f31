/*
 * Serves one FP update request: it reads request parameters, chooses an operation mode, and then
 * changes the Performance Warehouse instance table, the FP directories, availability files and
 * registry entries to match. Parameters come either from an XML document or from plain "name
 * value" text lines, depending on the service id. Both readers fill instance fields such as
 * instanceId, serverName, instanceName, databaseId, operationMode and the old and new server
 * names, and every later step reads those fields, so reading must finish first. Move and rename
 * requests take their own path. Every other mode reloads the caches, rewrites PS_ORDA_ACT_INS_DATA
 * under a static lock, adds or removes that instance's directories and PW rows, and wakes the
 * harvesters. A short progress or failure text is then written to the output stream.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.availability.InstanceAvailability;
import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.batch.SQLBatch;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PredefinedQuery;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwDatabaseIds;
import com.sydalia.oracle.shared.PssHelperFileParams;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.PssPwInstanceIds;
import com.sydalia.oracle.shared.PwLoadFilter;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlErrorElement;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.harvester.MsgHandler;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This server class handles updating FP tables as well as REGISTRY values
 * according to the request it receives.
 */
public final class FpRefresh implements ServerClassInterface
{
	/* Get file separator */
	private static final String pathSep = System.getProperty("file.separator"); 

	/**
	 * Value of instanceId that the text reader treats as "no single instance", so the mode stays
	 * UNKNOWN and the instance table is rebuilt for all instances.
	 */
	private static final String REFRESH_ALL 	          = "REFRESH_ALL";
	/**
	 * Sentinel for instanceId, databaseId and the text reader's local mode; an id still equal to
	 * this does not switch the text path into install mode.
	 */
	private static final String UNDEFINED 	              = "UNDEFINED";
	/**
	 * The element names serve as XML child names for document requests, and several also serve as
	 * the first token of a text line.
	 */
	private static final String ELEMENT_SOURCE_INSTALLATION_CODE  = "source-installation-code";
	private static final String ELEMENT_SOURCE_INSTANCE_NAME  = "source-instance-name";
	private static final String ELEMENT_SOURCE_SERVER_NAME    = "source-server-name";
	private static final String ELEMENT_FREE_PARAMETERS       = "free-parameters";
	/**
	 * Only the text reader reads this name; on the XML path the id is taken from the global params
	 * instead.
	 */
	private static final String ELEMENT_INSTANCE_ID 	      = "instance-id";
	/**
	 * Rename and move both read a child named "old-server" under free-parameters; only the
	 * new-name child differs between them.
	 */
	private static final String ELEMENT_RENAME_SERVER_OLD_NAME= "old-server";
	private static final String ELEMENT_RENAME_SERVER_NEW_NAME= "updated-server";
	private static final String ELEMENT_MOVE_FOCAL_SERVER_OLD = "old-server";
	private static final String ELEMENT_MOVE_FOCAL_SERVER_NEW = "new-server";
	/**
	 * The mode strings below are compared ignoring case in setOperationMode, but the check that
	 * captures old values before a reinstall matches "REINSTALL" exactly.
	 */
	private static final String ELEMENT_MODE           	      = "mode";	
	private static final String WORK_MODE_INSTALL             = "INSTALL";
	private static final String WORK_MODE_UNINSTALL           = "UNINSTALL";
	/**
	 * REINSTALL maps to the same mode as INSTALL; it differs only in that it captures parameter
	 * values for the later restart check.
	 */
	private static final String WORK_MODE_REINSTALL           = "REINSTALL";
	private static final String WORK_MODE_MOVE_FOCAL          = "MOVE-FOCALPOINT";
	private static final String WORK_MODE_RENAME_SERVER       = "RENAME-SERVER";
	private static final String WORK_MODE_REUSE_INSTANCE_ID   = "REUSE-INSTANCE-ID";
	
	/* Instance ID that received from the console */
	private String instanceId    = UNDEFINED;
	
	/* Database ID that received from the console */
	private String databaseId    = UNDEFINED;
	
	/* Instance's server name that received from the console */
	private String serverName      = null;
	
	/* Instance's SID name that received from the console */
	private String instanceName    = null;

	/* Informer installation code that received from the console */
	private String installationCode = null;
	
	/* This flag should be TRUE if xml for show progress should be sent back to the console inside the DOM Source */
	private boolean returnProgress = false;

	/* Operation mode: can be one of the martix below */
	public enum OperationMode {

		/**
		 * Set for installation code ORCOL with INSTALL or REINSTALL, or by the text reader when it
		 * gets a specific instance id; it deletes and reinserts one row and creates that
		 * instance's directories.
		 */
		INSTALL_ORACLE_COLLECTOR,
		/**
		 * Deletes that instance's row from the instance table and removes its FP directory, but
		 * inserts nothing.
		 */
		UNINSTALL_ORACLE_COLLECTOR,
		/**
		 * createInstancesAvailabilityFiles checks this mode to limit its query to the current
		 * instance id.
		 */
		REUSE_INSTANCE_ID,
		/**
		 * Set for installation code FP with mode MOVE-FOCALPOINT; serverClassFunction sends it to
		 * moveOracleFocalUpdate instead of the cache and table refresh.
		 */
		MOVE_ORACLE_FOCAL,
		/**
		 * Set for installation code INBA with mode RENAME-SERVER; handled only by
		 * renameServerUpdate.
		 */
		RENAME_SERVER,
		
		/**
		 * Default when no rule matches; it takes the general branch, where the instance table is
		 * truncated and rebuilt from all instances.
		 */
		UNKNOWN
	}
	
	/* The working mode of this server class. */
	OperationMode operationMode = OperationMode.UNKNOWN;
	
	/* Old server name: used by RENAME_SERVER, MOVE_ORACLE_FOCAL modes */
	private String oldServerName = null;
	
	/* New server name: used by RENAME_SERVER, MOVE_ORACLE_FOCAL modes */
	private String newServerName = null;
	
	/* Reason why the operation was failed. */
	private String failReason = "Check #product-OR# #installation-FP# log files for more information.";
	
	/* The parameter values of the old instance before returning. */
	private Map<String, String> valuesBeforeRefresh = null;
	
	// locking object
	private static Object lock = new Object();
	
	/**
	 * Sets the values according the input and updates the
	 * FP tables and REGISTRY if needed.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {

		// Guard so that the message is built only when fine logging is on.
		if (PssOracleFpLoggers.mainLogFine)
		{
			PssOracleFpLoggers.mainLogger.fine("FpRefresh got update request");
		}
		
		// Stays null unless the service id selects XML; null later selects the text-line reader.
		Document  inpDoc = null;
		String    msgCode;
		
		//Serve FpRefresh
		SharedUtilities.debugPrintln("FpRefresh:serverClassFunction - starting.");
		
		// The service id decides the request format.
		msgCode = data.getServiceId();
		
        InputStream inpStream = data.getInputStream();
        // Only this exact service id is parsed as XML; any other id reads the same stream as text
        // lines.
        if (msgCode.equals("or-update-focalpoint-xml")) {
    		SAXBuilder builder = new SAXBuilder();
    		// These three features turn off external general entities, external parameter entities
    		// and loading of external DTDs, so the parse uses only the request's own content.
    		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		// The parse runs before the try block, so a malformed document makes the method throw
    		// rather than write the FAIL lines.
    		inpDoc = builder.build(inpStream);
        }
		OutputStream outStream = data.getOutputStream();
		// Wraps the caller's stream; it is flushed at the end but not closed here.
		PrintWriter printWriter = new PrintWriter(outStream);
		
		// Stays true unless the instance-table update reports a failed row or any step throws.
		boolean success = true;
		
		try {
			
			// The stream is still unread on this path, because it was parsed only for the XML
			// service id.
			if (inpDoc == null) {
				
				readParameters(inpStream);
			}
			else {
				readParameters(inpDoc);
			}
			
            // Move and rename skip the cache reload, the PW table, the directory work and the
            // harvester wake-up.
            if (this.operationMode == OperationMode.MOVE_ORACLE_FOCAL ||
            	this.operationMode == OperationMode.RENAME_SERVER) 
            {
            	// Printed only for the move and rename modes.
            	SharedUtilities.debugPrintln ("Retrieved mode: " + this.operationMode);
            	if (this.operationMode == OperationMode.MOVE_ORACLE_FOCAL) {
            		// Runs when the local host is not the old server; it creates all directories
            		// and availability files, then removes the old host's FP folder.
            		moveOracleFocalUpdate();
            	}
            	else {
            		// Moves the per-server folder and updates the registry mappings when the old
            		// and new names differ.
            		renameServerUpdate();
            	}
            }
			else 
			{
				// Runs first so that GlobalParamsMgr and the id caches hold the latest data before
				// the table rows are built from them.
				RefreshFpCache();
				
				 // update table PS_ORDA_ACT_INS_DATA of Performance Warehouse
				success = updatePWORInstancesTable();
				
				// Only install and reinstall add directories, PW rows and the restart check.
				if (this.operationMode == OperationMode.INSTALL_ORACLE_COLLECTOR) {
					
					// Directories are created before the PW rows are written, so the FP folders
					// exist even if the PW load throws.
					createFPDirectories(this.serverName, this.instanceName);	
					
					// update table PS_ORFO_CABINET_FOLDER of Performance Warehouse 
					updatePwForInstance();
					// Compares the values captured before the cache reload with the reloaded ones;
					// without a REINSTALL capture it returns false at once.
					restartAgent();
				}	
				else if (this.operationMode == OperationMode.UNINSTALL_ORACLE_COLLECTOR) {

					// remove Oracle Instance FP directory under products/oracle/fp/<server name>
					deleteFPDirectories(this.serverName, this.instanceName);
				}
				
				// Runs for every non-move, non-rename mode, including UNKNOWN full rebuilds.
				wakeHarvesters();
			}
		} catch (Throwable t) {
        	// Catches any Throwable, Errors included; failReason keeps whatever text the failing
        	// step last assigned, or its default.
        	success = false;
        	PssOracleFpLoggers.mainLogger.severe("5000100", null, new Object[] {instanceId}, t);
		}
        
		// Prepare output document if needed
		if (success) {
			// returnProgress is set only when the text request named a specific instance id.
			if (this.returnProgress) {
				// Start and end lines in the "+done total XX TAG text" progress form, here 0 of
				// 100 and then 100 of 100.
				printWriter.println("+0 100 XX START Starting to update FP");
				printWriter.println("+100 100 XX END Finished updating FP");
			}
			else {
				// The embedded newline makes this two output lines.
				printWriter.println("+ PROGRESS\n+ 100 100");
			}
		}
		else {
			if (this.returnProgress) {
				printWriter.println("+0 100 XX START Starting to update FP");
				// The failure progress line names the instance id, which may still be UNDEFINED
				// when it was never resolved.
				printWriter.println("+100 100 XX FAIL Failed to update FP for Instance Id "+instanceId);
			}
			else {
				// Without progress output, failure is reported as a single resource failure line
				// before the message and its parameters.
				printWriter.println("+ FAIL-RESOURCE");
			}
			// The %id% placeholder is filled from the PARAM id line that follows.
			printWriter.println ("+ 420:#OR# #FP# Instance installation / update of instance id %id% failed.");
			printWriter.println ("+ PARAM id="+instanceId);
			// Carries the last failReason set by the failing step.
			printWriter.println ("+ PARAM reason="+this.failReason);
		}
		
		// The PrintWriter buffers, so nothing reaches the caller until this flush.
		printWriter.flush();
		
		SharedUtilities.debugPrintln("FpRefresh:serverClassFunction - finished.");
	}
	
	/**
	 * This method refreshes the params & queries cache files for the FP
	 * so that all FP & PW queries will return results from latest data-set.
	 */
	public void RefreshFpCache() throws RetrieverException, IOException, JDOMException {
		
		// Logged with message id "-1", like the other plain progress messages in this class.
		PssOracleFpLoggers.mainLogger.fine("-1", 
			"Refreshing #product-OR# #installation-FP# Cache...", null);
		SharedUtilities.debugPrintln("FpRefresh:RefreshFpCache - Clearing cache....");
				
		// Clears the database-id, instance-id, database-param and load-filter caches so that later
		// lookups read current data.
		PssPwDatabaseIds.getInstance().clearCache();
		// Static cache clear; the next PssPwInstanceIds lookup starts from empty.
		PssPwInstanceIds.clearCache();
		PssORIsDatabaseParams.clearCache();
		// Cleared together with the other caches so that the filter view matches the reloaded
		// instance list.
		PwLoadFilter.clearCache();
		// Reloads the global parameters from this relative path with product code OR; later
		// lookups by server and instance, or by id, depend on this.
		GlobalParamsMgr.init("products/oracle/conf/global_params.xml", "OR");
		
		// Reload OACluster instances from QR
		OracleAppsRacInstall.loadInsightOaInstancesFromRegistry();
		
		// verbose controls only the debug prints; the harvesters are woken later by
		// wakeHarvesters.
		boolean verbose = PssHelperFileParams.debugMessages;
		
		if (verbose)
			SharedUtilities.debugPrintln("FpRefresh:RefreshFpCache - Refreshing harvester...");
		
		// Only log lines follow; no harvester call is made in this method.
		PssOracleFpLoggers.mainLogger.fine("-1", "Refreshing #product-OR# #installation-FP# harvester...", null);
		
		if (verbose)	
			SharedUtilities.debugPrintln("FpRefresh:RefreshFpCache - Done.");
		// Logged whether or not verbose debug printing is on.
		PssOracleFpLoggers.mainLogger.fine("-1", "Done.", null);
		
	}
	
	/**
	 * This method wakes up the following sub-agents on the same FP server:
	 *   <br>1. or-fp-harvester
	 *   <br>2. st-fp-storage-harvester
	 */
	public void wakeHarvesters() throws Exception {
		// Woken in this order; if the first call throws, the second harvester is not woken.
		MsgHandler.wakeHarvester("or-fp-harvester");
		MsgHandler.wakeHarvester("st-fp-storage-harvester");
	}
	
	/**
	 * set operation mode of this server class
	 */
	private void setOperationMode(String workMode) {
        
 	   // With no installation code the mode is left as it was, normally UNKNOWN.
 	   if (this.installationCode == null) 
 		   return;
 	      
 	   // Installation codes are compared exactly, while work modes are compared ignoring case; for
 	   // example, ORCOL with "reinstall" gives INSTALL_ORACLE_COLLECTOR.
 	   if (this.installationCode.equals("ORCOL")) {

 		// INSTALL and REINSTALL share one mode; any other work mode under ORCOL leaves the mode
 		// unchanged.
 		if (workMode.equalsIgnoreCase(WORK_MODE_INSTALL) ||
 			workMode.equalsIgnoreCase(WORK_MODE_REINSTALL)) {
 		    	
 			this.operationMode = OperationMode.INSTALL_ORACLE_COLLECTOR;
		}
        else if (workMode.equalsIgnoreCase(WORK_MODE_UNINSTALL)) {
        	this.operationMode = OperationMode.UNINSTALL_ORACLE_COLLECTOR;
        }
	   }
	   else if (this.installationCode.equals("FP")) {
		   
		   // Under installation code FP only MOVE-FOCALPOINT is recognised.
		   if (workMode.equalsIgnoreCase(WORK_MODE_MOVE_FOCAL)) {
			   this.operationMode = OperationMode.MOVE_ORACLE_FOCAL;
        	}
	   }
	   else if (this.installationCode.equals("INBA")) {
		   
		   // Under installation code INBA only RENAME-SERVER is recognised.
		   if (workMode.equalsIgnoreCase(WORK_MODE_RENAME_SERVER)) {
			   this.operationMode = OperationMode.RENAME_SERVER;
        	}
	   }
	   
	   // Logs the resulting mode, which may still be UNKNOWN.
	   if (PssOracleFpLoggers.mainLogFine) {
		   PssOracleFpLoggers.mainLogger.fine("The informer mode is: " + this.operationMode);
	   }
	}
	
	/**
	 * Reads parameters from the io stream that received
	 * and sets the class parameters
	 */
	private void readParameters(InputStream inpStream) 
	{
		// The text format is one "name value" pair per line.
		if (PssOracleFpLoggers.mainLogFine)
		   PssOracleFpLoggers.mainLogger.fine("Starting to read input stream");
		
		// Uses the platform default charset to decode the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inpStream));
		String inpLine = null;
        StringTokenizer tokens;
        String paramName=null;
        String paramValue=null;
        
        // work mode (INSTALL, UNINSTALL, REINSTALL, etc...)
        String mode = UNDEFINED;
        String instance = null;
        String server = null;
        
        try {
        	inpLine = reader.readLine();
        	while (inpLine != null) {
        		// Splits on spaces and accepts only lines with exactly two tokens; for example,
        		// "instance-id 17" is used, while "instance-id" alone or "a b c" is skipped.
        		tokens = new StringTokenizer(inpLine, " ");
        		if (tokens.countTokens() == 2) {
        			paramName = tokens.nextToken();
        			paramValue = tokens.nextToken();
        			
        			// Unrecognised names are ignored, and a repeated name overwrites the earlier
        			// value.
        			if (paramName.equals(ELEMENT_INSTANCE_ID)) {
        				this.instanceId = paramValue;
        			}
        			else if (paramName.equals(ELEMENT_MODE)) {
        				mode = paramValue;
        			}
        			else if (paramName.equals(ELEMENT_SOURCE_INSTALLATION_CODE)) {
        				// setOperationMode is not called on this path; the mode here comes only
        				// from the instance-id check below.
        				this.installationCode = paramValue;
        			}
        			else if (paramName.equals(ELEMENT_SOURCE_INSTANCE_NAME)) {
        				instance = paramValue;
        			}
        			else if (paramName.equals(ELEMENT_SOURCE_SERVER_NAME)) {
        				server = paramValue;
        			}
        		}
        		inpLine = reader.readLine();
        	}
        } catch (IOException ioe) {
        	// Set before throwing so that the FAIL output carries a specific reason.
        	failReason = "Unable to read input parameters. Check #product-OR# #installation-FP# log files for more information.";
        	throw new PssInspectRunTimeException(
        		"FpRefresh:readParameters - Failed to read input stream", ioe);
        }

        // A concrete id such as "17" switches to install mode with progress output; a missing id
        // or REFRESH_ALL keeps UNKNOWN and leads to a full table rebuild.
        if (this.instanceId != null && !this.instanceId.equals(UNDEFINED) && !this.instanceId.equals(REFRESH_ALL)) {
        	this.operationMode = OperationMode.INSTALL_ORACLE_COLLECTOR;
        	this.returnProgress = true;
        	// Looks up the instance's global params by id; server, instance and database id all
        	// come from them.
        	GlobalParams gp = GlobalParamsMgr.getParamsByI3Id(this.instanceId);
        	this.databaseId = gp.getParam("database-id");
        	this.serverName = gp.server();
        	this.instanceName = gp.instance();
        }
        
        // Logged for every text request, including full refreshes where the id is UNDEFINED or
        // REFRESH_ALL.
        PssOracleFpLoggers.mainLogger.fine ("-1", "Instance Id " + this.instanceId +
    		" is going to be updated in #product-OR# #installation-FP# & #product-PW#", null);
    	
        // Debug line showing the database id and instance id this request will update.
        SharedUtilities.debugPrintln("FpRefresh:readParameters - update instance "+ this.databaseId +", id = " + this.instanceId );
	}

	/**
	 * Read parameters from the document and set the class parameters
	 */
	private void readParameters(Document inpDoc) 
	{
		// The XML path takes its mode and installation code from child elements of the root.
		if (PssOracleFpLoggers.mainLogFine)
			PssOracleFpLoggers.mainLogger.fine("Reading input document");
        
		// The root element's name is not checked; only its children are read.
		Element req = inpDoc.getRootElement();
		
		// work mode (INSTALL, UNINSTALL, REINSTALL, etc...)
		String mode = req.getChildText(ELEMENT_MODE);
		// getChildText gives null when the child is missing, and setOperationMode then leaves the
		// mode UNKNOWN.
		this.installationCode  = req.getChildText(ELEMENT_SOURCE_INSTALLATION_CODE);
		
		// Must run after installationCode is set, because the mode depends on it.
		this.setOperationMode(mode);
		
		// Only collector install and uninstall read the source server and instance names.
		if (this.operationMode == OperationMode.INSTALL_ORACLE_COLLECTOR || 
		    this.operationMode == OperationMode.UNINSTALL_ORACLE_COLLECTOR)
		{
			// These fields are used again later for the directory work and the single-row table
			// update.
			this.serverName   = req.getChildText(ELEMENT_SOURCE_SERVER_NAME);
			this.instanceName = req.getChildText(ELEMENT_SOURCE_INSTANCE_NAME);
			
			// Looks up params by server and instance name; this happens before RefreshFpCache, so
			// it sees the data loaded before this request.
			GlobalParams gp = GlobalParamsMgr.getParams(serverName, instanceName);
			
			if (this.operationMode == OperationMode.INSTALL_ORACLE_COLLECTOR)	
			{
				// Only install sets instanceId; uninstall keeps UNDEFINED, which the failure
				// output then shows.
				this.instanceId = gp.id();
			
				/* RETRIEVE parameter values before returning */
				if (mode.equals(WORK_MODE_REINSTALL)) {
					// Runs only for an exact "REINSTALL"; it records values from the
					// not-yet-refreshed params so that restartAgent can compare them after the
					// reload.
					retrieveValuesBeforeRefresh(gp);
				}
			}
		
			// The database id is used for the time-delta rows in updatePwForInstance.
			this.databaseId   = SharedUtilities.getDatabaseId(this.serverName, this.instanceName);
		}
		else if (this.operationMode == OperationMode.MOVE_ORACLE_FOCAL)
		{
			// Move requests carry the old and new server names under free-parameters.
			Element freeParametersElement = req.getChild(ELEMENT_FREE_PARAMETERS);
			this.oldServerName = freeParametersElement.getChildText(ELEMENT_MOVE_FOCAL_SERVER_OLD);
			this.newServerName = freeParametersElement.getChildText(ELEMENT_MOVE_FOCAL_SERVER_NEW);
		}
		else if (this.operationMode == OperationMode.RENAME_SERVER)
		{
			Element freeParametersElement = req.getChild(ELEMENT_FREE_PARAMETERS);
			// For rename, the new name is read from the updated-server child.
			this.oldServerName = freeParametersElement.getChildText(ELEMENT_RENAME_SERVER_OLD_NAME);
			this.newServerName = freeParametersElement.getChildText(ELEMENT_RENAME_SERVER_NEW_NAME);
		}
	}

	/**
	 * update PW_* tables for the filter view mechanism. Inserts records
	 * into PS_* tables in order to support displaying instances by hierarchy.
	 * Also updates the ps_ordt_i3_time_delta table in order to support
	 * timezones
	 */
	private void updatePwForInstance()
	{
		// Loads the default PW rows for one instance: a placeholder statement row, the Default
		// cabinet folder and a zero time delta.
		if (PssOracleFpLoggers.mainLogFine)
			PssOracleFpLoggers.mainLogger.fine("Generating LoadBuilder for Instance " + instanceId);
		
		if (PssHelperFileParams.debugMessages)
			SharedUtilities.debugPrintln("FpRefresh:updatePwForInstance - " +
					"Generating LoadBuilder for Instance " + instanceId);
		
		LoadBuilder loadBuilder = null;
		try {
			// Targets the "pw" loader; failing to build it sets a communication failReason and
			// aborts the request.
			loadBuilder = new LoadBuilder("pw");
		} catch (IOException ioe) {
			failReason = "Unable to communicate with #product-PW# #installation-FP# and/or #product-PW# Database.";
			throw new PssInspectRunTimeException(
				"FpRefresh:updatePwForInstance - Failed to get connection pool to PW", ioe);
		}
		
		// Each delete comes before the insert with the same keys, so reinstalling does not
		// duplicate rows, and the commit comes last; instanceId is placed unquoted and databaseId
		// inside quotes.
		String[] lbStatements = new String []{
			"delete from pw_orsn_statement_info where orsn_instance_id = "+instanceId+
				" and orsn_shv = '00000.00000.00000.00000' and orsn_source_type = 'C'",
			"delete from ps_orfo_cabinet_folder where orfo_instance_id = "+instanceId+
				" and orfo_cabinet = 'Default' and orfo_folder = 'Default'",
			"delete from ps_ordt_i3_time_delta where ordt_database_id = '"+databaseId+'\'',
			"insert into pw_orsn_statement_info( orsn_instance_id, orsn_shv, orsn_hash_value,"+
				" orsn_is_alternative, orsn_source_type, orsn_statement_name,"+
				" orsn_source, ORSN_EXPLAIN_ERROR, orsn_comments )"+
				" values ( "+instanceId+", '00000.00000.00000.00000', 0, 'N', 'C',"+
				" 'All Statements That Were Not Originated By PL/SQL Code',"+
				" 'Performance Warehouse', 'Not to be explained',"+
				" 'All Statements That Were Not Originated By PL/SQL Code' )",
			"insert into ps_orfo_cabinet_folder( orfo_instance_id, orfo_cabinet, orfo_folder )"+
				" values ( "+instanceId+", 'Default', 'Default' )",
			"insert into ps_ordt_i3_time_delta( ordt_database_id, ordt_delta )"+
				" select '"+databaseId+"', 0 from dual",
			"commit"
		};
		
		try {
			
			for (int i = 0; i < lbStatements.length; i++) {
				
				// Statements are added in array order, which keeps each delete before its insert
				// and the commit last.
				loadBuilder.addStatement(lbStatements[i]);
				
				if (PssHelperFileParams.debugMessages)
					SharedUtilities.debugPrintln("FpRefresh:updatePwForInstance - " +
						"Adding statement " + lbStatements[i]);
				
				if (PssOracleFpLoggers.mainLogFine)
					PssOracleFpLoggers.mainLogger.fine("Adding statement " + lbStatements[i]);
			}
			
			// The response document is then checked at two levels, the outer rowsets element and
			// then the inner rowset.
			Document lbresponse = loadBuilder.getResponse();
			
			if (PssHelperFileParams.debugMessages)
				SharedUtilities.debugPrintln("FpRefresh:updatePwForInstance - " +
					"LoadBuilder response " + XmlUtilities.getFormattedDocString(lbresponse));
			
			if (PssOracleFpLoggers.mainLogger.isLoggerLevelEnabled(Level.FINE))
			{
				PssOracleFpLoggers.mainLogger.fine("-1", "Instance Id " + instanceId + " got " +
					"load response from #product-PW#: " +
					XmlUtilities.getFormattedDocString(lbresponse), null);
			}
			
			// The response root must be "rowsets"; checkRootElement is called before anything else
			// is read from it.
			XmlUtilities.checkRootElement(lbresponse, "rowsets");
			Element pwRowsetsElement = lbresponse.getRootElement();
			Element pwRowsetsErrorElement = XmlErrorElement.
				getAndValidateErrorElement(pwRowsetsElement);
			// A non-zero code at this outer level is handled here, and the inner rowset is then
			// not examined.
			int pwRowsetsErrorCode = XmlErrorElement.getErrorCode(pwRowsetsErrorElement);
			if (pwRowsetsErrorCode != 0)
			{
				// When the code is not one of the four listed below and any of these three texts
				// is missing, the error is ignored and the method completes as a success.
				String errDesc = pwRowsetsErrorElement.getChildText("description");
				String extCode = pwRowsetsErrorElement.getChildText("external-code");
				String extDesc = pwRowsetsErrorElement.getChildText("external-description");
				// These four codes fail with the PW-down message without logging the error
				// details.
				if (pwRowsetsErrorCode == 8100 || pwRowsetsErrorCode == 9100 ||
					pwRowsetsErrorCode == 9200 || pwRowsetsErrorCode == 10200)
				{
					failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
					throw new PssInspectRunTimeException(
						"PW error. PW Database may be down. Check PW FP log files.");
				}
				else if (errDesc == null || extCode == null || extDesc == null)
				{
					// Do nothing
				}
				else
				{
					// Logs the code, the description and the external code and description before
					// failing.
					PssOracleFpLoggers.mainLogger.severe("5000949", null, 
						new Object[] {new Integer(pwRowsetsErrorCode), errDesc, extCode, extDesc});
					failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
					throw new PssInspectRunTimeException(
						"PW error. PW Database may be down. Check I4O FP & PW FP log files.");
				}
			}
			else
			{
				//
				// Now check the inner rowset element
				//
				Element pwRowsetElement = pwRowsetsElement.getChild("rowset");
				// A response without an inner rowset is accepted as a success.
				if (pwRowsetElement != null)
				{
					Element pwRowsetErrorElement = XmlErrorElement.
						getAndValidateErrorElement(pwRowsetElement);
					// Same handling as the outer level: the four listed codes fail, partial
					// details are ignored, and full details are logged and then fail.
					int pwRowsetErrorCode = XmlErrorElement.getErrorCode(pwRowsetErrorElement);
					if (pwRowsetErrorCode != 0)
					{
						String errDesc = pwRowsetErrorElement.getChildText("description");
						String extCode = pwRowsetErrorElement.getChildText("external-code");
						String extDesc = pwRowsetErrorElement.getChildText("external-description");
						if (pwRowsetErrorCode == 8100 || pwRowsetErrorCode == 9100 ||
							pwRowsetErrorCode == 9200 || pwRowsetErrorCode == 10200)
						{
							failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
							throw new PssInspectRunTimeException(
								"PW error. PW Database may be down. Check PW FP log files.");
						}
						else if (errDesc == null || extCode == null || extDesc == null)
						{
							// Do nothing
						}
						else
						{
							PssOracleFpLoggers.mainLogger.severe("5000949", null, 
								new Object[] {instanceId},
								new Object[] {new Integer(pwRowsetErrorCode), errDesc, extCode, extDesc});
							failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
							throw new PssInspectRunTimeException(
								"PW error. Check I4O FP & PW FP log files.");
						}
					}
				}
			}
		} catch (IOException ioe) {
			// I/O failure while adding statements or reading the response; it is logged with the
			// instance id and ends the request with a communication failReason.
			PssOracleFpLoggers.mainLogger.severe("5000949", null,
				new Object[] {instanceId}, ioe);
			failReason = "Unable to communicate with #product-PW# #installation-FP# and/or #product-PW# Database.";
			throw new PssInspectRunTimeException(
				"FpRefresh:updatePwForInstance - Cannot addStatement to LoadBuilder");
		} catch (LoaderException le) {
			// Loader failures are handled the same way as I/O failures.
			PssOracleFpLoggers.mainLogger.severe("5000949", null, 
				new Object[] {instanceId}, le);
			failReason = "Unable to communicate with #product-PW# #installation-FP# and/or #product-PW# Database.";
			throw new PssInspectRunTimeException(
				"FpRefresh:updatePwForInstance - Cannot add statements to LoadBuilder");
		}
		
		// Reached only when no failure code was raised.
		PssOracleFpLoggers.mainLogger.fine("-1", "Instance " + databaseId +
			"(" + instanceId + ") was updated in #product-PW#", null);
	}
	
	/**
	 * Empties the whole instance table; used for every mode other than a single-instance install
	 * or uninstall.
	 */
	private void truncatePWORInstancesTable(DBConnectionManager cm) throws DBLayerException {
    	
    	PssOracleFpLoggers.mainLogger.fine("Truncating instances table.");

    	SQLBatchFactory f = SQLBatchFactory.getInstance();
    	// The batch is looked up by name and created on first use, so later calls reuse the same
    	// definition.
    	SQLBatch batch = f.getBatch("truncateORDA", true);
    	if (batch == null)
    	{
    		batch = (SQLBatch)f.createStatement("truncateORDA", 
    			"truncate table PS_ORDA_ACT_INS_DATA",
    			(short) 1, "pw");
    	}
    	
    	// Runs through the connection manager, not the DBConnection that the later insert uses.
    	batch.execute(cm, null, null, true);

	}
	
	/**
	 * Removes any rows for one server and SID pair; a pair with no rows is removed without error.
	 */
	private void deleteFromPWORInstancesTable (String server, String instance, DBConnection conn) 
	throws DBLayerException
	{
		PssOracleFpLoggers.mainLogger.fine ("Deleting from instances table: [SID: " + 
				instance + "; Server: " + server + "]");

		SQLBatchFactory f = SQLBatchFactory.getInstance();

		// Cached by name in the factory like the other statements, and created on first use.
		SQLStatement deleteORDAStmt = 
			(SQLStatement) f.getBatch("deleteORDAStmt", true);
		
		if (deleteORDAStmt == null)
		{
			deleteORDAStmt = f.
				createStatement("deleteORDAStmt", 
					"delete from PS_ORDA_ACT_INS_DATA" +
					" where ORDA_SERVER_NAME = ? and ORDA_SID_NAME = ?",
					 (short) 1, "pw");
		}
		
		// Prepared on the caller's connection, so the caller's conn.commit covers it.
		DBStatement deleteBatch = conn.prepareStatement("deleteORDA", deleteORDAStmt, null);
		// Binds server then instance, matching the placeholder order in the statement.
		deleteBatch.execute(new Object[] {server, instance});
	}
	
	/**
	 * Inserts one table row built from one instance's global params and its apptier list.
	 */
	private void insertRowIntoPWORInstancesTable(GlobalParams gp, String apptierIds, DBStatement insertBatch) 
	throws DBLayerException {

		PssOracleFpLoggers.mainLogger.fine("Adding to instances table: [SID: " + 
			gp.instance() + "; Server: " + gp.server() + "; " +
			"Instance ID: " + gp.id() + "]");
		
		
		String j2eeValue;
		// Only the exact value "YES" counts as installed; any other value gives "0".
		if (gp.getParam("pss_j2ee_installed").equals("YES"))
			j2eeValue = "1";
		else
			j2eeValue = "0";
		
		String ifAnyInterpoint;
		// Any interpoint value other than "0" gives "1", otherwise the J2EE flag is copied; for
		// example, interpointInstalled "2" gives "1", while an absent value with J2EE "YES" also
		// gives "1".
		if (!gp.getParam("interpointInstalled","0").equals("0"))
			ifAnyInterpoint = "1";
		else
			ifAnyInterpoint = j2eeValue;
		
		// Get the insert statement:
		insertBatch.execute ( new Object[] {
				gp.getParam("database-id"),                 // ORDA_INSTANCE_NAME = Database Id
				gp.id(),                                    // ORDA_INSTANCE_ID = Instance Id
				gp.server(),                                // ORDA_SERVER_NAME = Server Name
				gp.instance(),                              // ORDA_SID_NAME = Instance Name
				apptierIds,                                 // ORDA_APP_TIER_IDS
				gp.getParam("logical-db-name"),             // ORDA_LOGICAL_DB_NAME
				gp.getParam("phys-db-name"),                // ORDA_PHYS_DB_NAME = DB Name
				gp.getParam("phys-db-id"),                  // ORDA_PHYS_DB_ID = DB ID
				gp.getParam("incl-id"),                     // ORDA_INCL_ID = INC ID
				gp.getParam("instance-num"),                // ORDA_INST_NUM = instance num
				gp.getParam("is-rac"),                      // ORDA_IS_RAC = Is RAC instance
				gp.getParam("interpointInstalled", "0"),
				gp.getParam("OROA", "0"),
				gp.getParam("ORSAP", "0"),
				gp.getParam("ORPPS", "0"),
				gp.getParam("ORSBL", "0"),
				gp.getParam("ORSYM"),
				gp.getParam("ORXP"),
				gp.getParam("ORHDS"),
				gp.getParam("ORESS"),
				gp.getParam("ORVX"),
				gp.getParam("ORYAP"),
				"0",
				gp.getParam("rac-cnt"),
				gp.getParam("osInstalled", "0"),
				j2eeValue,
				ifAnyInterpoint});
		
	}
	
	/**
	 * Returns false if any instance failed in all-instances mode; in single mode an exception
	 * propagates instead.
	 */
	private boolean insertIntoPWORInstancesTable(boolean insertAllInstances, DBConnection conn) 
	throws DBLayerException, RetrieverException
	{
		GlobalParams gp;
		String apptierIds;
		boolean success=true;
		
		SQLBatchFactory f = SQLBatchFactory.getInstance();
		
		SQLStatement insertORDAStmt = 
			(SQLStatement) f.getBatch("insertORDAStmt", true);
		
		// Created once under this name, then reused from the factory.
		if (insertORDAStmt == null)
		{
			// Declares 27 columns and 27 placeholders; insertRowIntoPWORInstancesTable binds its
			// values by position in exactly this column order, with bind-vars always set to "0".
			insertORDAStmt = f.
				createStatement("insertORDAStmt", 
					"insert into PS_ORDA_ACT_INS_DATA (ORDA_INSTANCE_NAME, " +
					"ORDA_INSTANCE_ID, ORDA_SERVER_NAME, ORDA_SID_NAME, " +
					"ORDA_APP_TIER_IDS, ORDA_LOGICAL_DB_NAME, ORDA_PHYS_DB_NAME," +
					" ORDA_PHYS_DB_ID,   ORDA_INCL_ID, ORDA_INST_NUM, " +
					"ORDA_IS_RAC, ORDA_INTRPNT_INSTALLED,   ORDA_INTRPNT_OA_INSTALLED, " +
					"ORDA_INTRPNT_SAP_INSTALLED, ORDA_INTRPNT_PPS_INSTALLED,   " +
					"ORDA_INTRPNT_SIEBEL_INSTALLED, ORDA_EMC_PNT_INSTALLED, " +
					"ORDA_XP_PNT_INSTALLED,   ORDA_LIGHT_PNT_INSTALLED, " +
					"ORDA_SHARK_PNT_INSTALLED, ORDA_VX_PNT_INSTALLED,  " +
					"ORDA_SMARTUNE_INSTALLED, ORDA_BIND_VARS_INSTALLED, ORDA_RAC_CNT," +
					"ORDA_OS_INSTALLED,ORDA_INTRPNT_J2EE_INSTALLED," +
					"ORDA_ANY_INTRPNT_INSTALLED) " +
					"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					 (short) 1, "pw");
		}
		
		// Prepared once and reused for every row inserted in this call.
		DBStatement insertBatch = conn.prepareStatement("insertORDA", insertORDAStmt, null);
		// The apptier map is built once and shared by all inserted rows.
		Hashtable<Integer, ArrayList<Integer>> apptiersPerInstance=buildApptiersPerInstance();
		
		if (!insertAllInstances)
		{
			// Single-instance insert uses the server and instance names taken from the request.
			gp = GlobalParamsMgr.getParams(serverName, instanceName);
			Integer currInstanceId = new Integer(gp.id());
			// An instance with no apptier rows gets null from the map, which getApptiersList turns
			// into ",".
			apptierIds = getApptiersList(apptiersPerInstance.get(currInstanceId));
			insertRowIntoPWORInstancesTable(gp, apptierIds, insertBatch);
		}
		else
		{
			// In all-instances mode, every instance known to GlobalParamsMgr gets a row after the
			// truncate.
			GlobalParams[] allInstancesParams = GlobalParamsMgr.getAllInstancesParams();
			for (int i=0; i < allInstancesParams.length; i++)
			{
				gp = allInstancesParams[i];
				// Each row has its own try, so one bad instance is logged and skipped while the
				// others are still inserted.
				try {
					// get all apptiers that belong to this instance
					Integer currInstanceId = new Integer(gp.id());
					apptierIds = getApptiersList(apptiersPerInstance.get(currInstanceId));
					insertRowIntoPWORInstancesTable (gp, apptierIds, insertBatch);	
				}
				catch (Throwable t) {
					// Recorded so that the caller reports FAIL even though the other rows were
					// committed.
					success = false;
					PssOracleFpLoggers.mainLogger.warning ("5000100", null, new Object[] {gp.id()}, t);
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Performs update of the ps_orda_act_ins_data table
	 * to keep PW table updated with the correct information.
	 * Updates a single row or all instances rows depending on the request.
	 */
	public boolean updatePWORInstancesTable() 
	throws DBLayerException, RetrieverException {
		
		// Stays true unless the all-instances insert reports a failed row.
		boolean success = true;
		// The static lock serialises this method across all FpRefresh objects, so one request's
		// truncate and rebuild cannot interleave with another's delete and insert.
		synchronized (lock) {
			
			// INSTALL deletes and inserts one row; UNINSTALL only deletes one row; every other
			// mode truncates the table and inserts all instances.
			boolean doDeleteOneInstance = this.operationMode == OperationMode.INSTALL_ORACLE_COLLECTOR ||
			                              this.operationMode == OperationMode.UNINSTALL_ORACLE_COLLECTOR ; 

			boolean doInsert = this.operationMode != OperationMode.UNINSTALL_ORACLE_COLLECTOR;
			              
			// True only for modes other than INSTALL and UNINSTALL, which are the cases that
			// follow a truncate.
			boolean doInsertAllInstances = doInsert && this.operationMode != OperationMode.INSTALL_ORACLE_COLLECTOR;

			// A fresh manager per call; releaseAll in the finally block frees its connections even
			// when a step throws.
			DBConnectionManager cm = new DBConnectionManager();
			try {
				
				// Rows are deleted and inserted through this connection and committed below.
				DBConnection conn = cm.connectPW("pw");
				
				if (doDeleteOneInstance) {
					deleteFromPWORInstancesTable (this.serverName, this.instanceName, conn);
				}
				else {
					truncatePWORInstancesTable(cm);
				}
				
				if (doInsert) {
					success = insertIntoPWORInstancesTable(doInsertAllInstances, conn);
				}
				// Reached only when no step threw; after an exception the finally block still
				// releases the connections.
				conn.commit();
			}
			finally {
				cm.releaseAll();
			}
		}
		
		return success;
	}

	/* Build Hash of apptiers per instance */
	private Hashtable<Integer, ArrayList<Integer>> buildApptiersPerInstance()
	throws RetrieverException 
	{
		// A named query from this file, run against the "hsql" source, returns instance-id and
		// apptier-id pairs.
		String queryName = "get-apptiers-and-instances";
		String filename = "psor_global_params_queries.xml";
		
		PredefinedQuery q;
        Element result;        
        Iterator itr;
        Element currRow;
        Integer currInstance = null;
        ArrayList<Integer> apptiers = new ArrayList<Integer>();
        Hashtable<Integer, ArrayList<Integer>> apptiersPerInstance = new Hashtable<Integer, ArrayList<Integer>>();	
        Integer instanceId;
        
        Integer apptierId;
        
        // rows are grouped by instance id
        q = new PredefinedQuery(filename, queryName, "hsql");
		// The result element holds one "row" child per pair.
		result = q.execute(null);
		itr = result.getChildren("row").iterator();
		while (itr.hasNext()) {
			currRow = (Element)itr.next();
			instanceId = new Integer(currRow.getChildText("instance-id"));
			// Relies on rows arriving grouped by instance id; for example, (5,10), (5,11), (7,12)
			// gives {5:[10,11], 7:[12]}, and an id that reappears later replaces its earlier list.
			if (!instanceId.equals(currInstance))	{
				// new instance
				// store the previous one
				if (currInstance != null)	
				{
					// The finished list now belongs to the map, so a new list is started for the
					// next instance.
					apptiersPerInstance.put(currInstance, apptiers);				
					apptiers = new ArrayList<Integer>();	// new Array
				}
				currInstance = instanceId;
			}
			// The apptier-id text must parse as an integer, or the Integer constructor throws.
			apptierId = new Integer(currRow.getChildText("apptier-id"));
			apptiers.add(apptierId);
		}
		
		// update last one
		if (currInstance != null) {
			// The loop stores a group only when the id changes, so the final group is stored here;
			// an empty result leaves the map empty.
			apptiersPerInstance.put(currInstance, apptiers);
		}
		
		return apptiersPerInstance;
	}
	
	/**
	 * Create Oracle FP directories for instance using the document
	 * @param inpDoc a document with instance info
	 * @throws DBLayerException
	 */
	public void createFPDirectories(Document inpDoc) throws DBLayerException, PssInternalException {
		// Reads the same child names as the request reader but sets no instance fields.
		Element req = inpDoc.getRootElement();
		String serverName   = req.getChildText(ELEMENT_SOURCE_SERVER_NAME);
		String instanceName = req.getChildText(ELEMENT_SOURCE_INSTANCE_NAME);
		createFPDirectories(serverName, instanceName);
	}
	
	/**
	 * Remove Oracle FP directory for specified instance.
	 */
	public void deleteFPDirectories(String serverName, String instanceName) {
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("deleteFPDirectories: server: " + serverName + "; instance: " + instanceName);
		}
		// "param_based" instance directory
		String fpInstanceDirectory = "products/oracle/fp/" + serverName + "/" + instanceName;

		// Any exception in this block is swallowed, so a failed delete never changes the request's
		// result.
		try {
			// Refuses a path that resolves outside products/oracle/fp; for example, server ".."
			// gives a path that leaves the base, so nothing is deleted.
			if (!isInsideFolder("products/oracle/fp", fpInstanceDirectory)) {
				if (PssOracleFpLoggers.mainLogFine) {
					PssOracleFpLoggers.mainLogger.fine("deleteFPDirectories: directory is outside products/oracle/fp: " + fpInstanceDirectory);
				}
				return;
			}
			// Deletion goes through FilesHandler for the local host name.
			String orfpHost = (new SiteConfigParms()).getLocalName();
			FilesHandler filesHandler = new FilesHandler(orfpHost);
			if (filesHandler.fileExists(fpInstanceDirectory)) {
				filesHandler.deleteFileRecursive(fpInstanceDirectory);
				// The folder still existing after the recursive delete is only logged.
				if (filesHandler.fileExists(fpInstanceDirectory) && PssOracleFpLoggers.mainLogFine) {
					PssOracleFpLoggers.mainLogger.fine("deleteFPDirectories: failed.");
				}
			}
		} catch (Exception e) {
			// Logged only at fine level.
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("deleteFPDirectories: failed.", e);
			}
		}
	}

	/**
	 * Create Oracle FP directories for specified instance.
	 * 
	 * @param serverName a server name 
	 * @param instanceName an instance name
	 * @throws DBLayerException
	 */
	public void createFPDirectories(String serverName, String instanceName) throws DBLayerException, PssInternalException {
		// Creates the per-instance and per-server folders on the local file system, relative to
		// the working directory.
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("createFPDirectories: server: " + serverName + "; instance: " + instanceName);
		}
		String fpServerDirectory;
        
        // Built with the platform separator, unlike the slash-separated paths used for deletion
        // and rename.
        fpServerDirectory = "products"+
            pathSep+"oracle"+
  	      pathSep+"fp"+
	      pathSep+serverName;
        
        // Six folders under the instance and four shared "symmetrx" folders under the server.
        String[] directoriesListToCreate = new String[]
 	 	{
   	   		fpServerDirectory+pathSep+instanceName+pathSep+"cdump",
   	   		fpServerDirectory+pathSep+instanceName+pathSep+"logs",
   	   		fpServerDirectory+pathSep+instanceName+pathSep+"log"+pathSep+"tmp",
   		        fpServerDirectory+pathSep+instanceName+pathSep+"data",
   		        fpServerDirectory+pathSep+instanceName+pathSep+"error_data",
				fpServerDirectory+pathSep+instanceName+pathSep+"etc",
			fpServerDirectory+pathSep+"symmetrx"+pathSep+"cdump",
   			fpServerDirectory+pathSep+"symmetrx"+pathSep+"log"+pathSep+"tmp",
        		fpServerDirectory+pathSep+"symmetrx"+pathSep+"data",
        	        fpServerDirectory+pathSep+"symmetrx"+pathSep+"error_data"
   		};
        
        for (int i=0; i<directoriesListToCreate.length; i++)
        {
        	if (PssOracleFpLoggers.mainLogFine) {
        		PssOracleFpLoggers.mainLogger.fine("createFPDirectories: Creating: " + directoriesListToCreate[i]);
        	}
        	File directoryToCreate = new File (directoriesListToCreate[i]);
        	// mkdirs also creates missing parent folders; a folder that already exists is not an
        	// error here.
        	directoryToCreate.mkdirs();
        }
	
		// "logs" instance directory
		fpServerDirectory = "logs" +
			     pathSep+"oracle" +
			     pathSep + serverName;
 
		// Besides the product tree, a log folder logs/oracle/<server>/<instance> is created.
		String[] logDirectoriesListToCreate = new String[] {
			 fpServerDirectory + pathSep + instanceName
		};
		
        for (int i = 0; i < logDirectoriesListToCreate.length; i++) {
        	if (PssOracleFpLoggers.mainLogFine) {
        		PssOracleFpLoggers.mainLogger.fine("createFPDirectories: Creating: " + logDirectoriesListToCreate[i]);
        	}
        	File directoryToCreate = new File (logDirectoriesListToCreate[i]);
        	directoryToCreate.mkdirs();
        }
	}
	
	/**
	 * Rename server processor
	 * @throws CommunicationException, PssInternalException
	 */
	private void renameServerUpdate() throws CommunicationException,  PssInternalException, PssInternalException
	{
		// Rename works on whole server folders, not single instance folders.
		String oldInstanceFolderPath = "products/oracle/fp/"+ this.oldServerName;
		String newInstanceFolderPath = "products/oracle/fp/"+ this.newServerName;
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("renameServerUpdate - starting.");
		}
		// FilesHandler is created for the local FP host.
		String orfpHost = (new SiteConfigParms()).getLocalName();
		// Check old and new host names are not equal:
		if (!this.newServerName.equalsIgnoreCase(this.oldServerName))	{
			// Only created when the names differ ignoring case, so a change in case alone does
			// nothing.
			FilesHandler filesHandler = new FilesHandler(orfpHost);
			
			// Folders move only when both paths stay inside the base folder and both folders
			// already exist; if the new folder is missing, nothing is moved.
			if (isInsideFolder("products/oracle/fp", oldInstanceFolderPath) &&
					isInsideFolder("products/oracle/fp", newInstanceFolderPath) &&
					filesHandler.fileExists(oldInstanceFolderPath) && 
					filesHandler.fileExists(newInstanceFolderPath)) {
				
				if (PssOracleFpLoggers.mainLogFine)
					PssOracleFpLoggers.mainLogger.fine(
						"Rename folder '" + this.oldServerName + "' to  '" + this.newServerName + "'.");
				// Removes the existing target so that the old folder replaces it rather than
				// merging into it.
				filesHandler.deleteFileRecursive(newInstanceFolderPath);
				// The rename uses java.io.File on the local file system, while the delete goes
				// through FilesHandler.
				new File(oldInstanceFolderPath).renameTo(new File(newInstanceFolderPath));
			}
			
			// Runs whenever the names differ, even if no folder was moved.
			renameServerUpdateSiebelRegistry();
		}
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("renameServerUpdate - finished.");
		}
	}
	
	/**
	 * Updates Siebel-EBS instance mapping in the registry in case of rename server.
	 *	@throws PssInternalException
	 */
	private void renameServerUpdateSiebelRegistry() throws PssInternalException {
		// Registry keys are built as /registry/instances/siebel/<siebel-host>/<tag>.
		String DATABASE_TAG_NAME = "database";
		String DATABASE_SERVER_TAG_NAME = "database-server";
		String regSiebelPath = "/registry/instances/siebel/";

		String oracleSid="";
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("renameServerUpdateSiebel - starting.");
		}
		
		// Scans every instance; the global params are expected to show the new server name
		// already.
		GlobalParams[] allInstancesParams = GlobalParamsMgr.getAllInstancesParams();
		for (int i=0; i < allInstancesParams.length; i++)
		{
			GlobalParams gp = allInstancesParams[i];
			String oracleHost = gp.server();
			oracleSid = gp.instance();
			// Instances without a siebel-host parameter are skipped.
			String siebelHost = gp.getParam("siebel-host");
			
			// Matches the new server name ignoring case; for example, siebel-host sb1, SID ORCL
			// and host db2 set database "ORCL (db2)" and database-server "db2".
			if ( (siebelHost != null) && (oracleHost.equalsIgnoreCase(this.newServerName) )  )	{
				if (PssOracleFpLoggers.mainLogFine)
					PssOracleFpLoggers.mainLogger.fine("Updating registry: " + regSiebelPath + siebelHost);
				// The database value combines the SID and the host in the form "SID (host)".
				QuickRegistry.setValue(regSiebelPath + siebelHost + "/" +DATABASE_TAG_NAME, 
						oracleSid + " (" +oracleHost + ")"); 
				QuickRegistry.setValue(regSiebelPath + siebelHost + "/" +DATABASE_SERVER_TAG_NAME, 
						oracleHost);
			}
		}		
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("renameServerUpdateSiebel - finished.");
		}
	}
	
	/**
	 * Move Oracle Focalpoint processor
	 * @throws DBLayerException, PssInternalException, CommunicationException, ConnectionPoolException, SQLException
	 */
	private void moveOracleFocalUpdate() throws PssInternalException, CommunicationException,  DBLayerException, ConnectionPoolException, SQLException
	{
		// The FP tree that is removed from the old host once the move is done.
		String fpFolder = "products/oracle/fp";
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("moveOracleFocalUpdate - starting.");
		}
		
		// The local host is the new FP location.
		String orfpHost = (new SiteConfigParms()).getLocalName();
		
		FilesHandler filesHandler;
		// Nothing is done when this host is the old server.
		if (!orfpHost.equalsIgnoreCase(this.oldServerName))
		{
			// create FP directories for each instance and reset the current_availability_file
			createAllFPDirectories();
			
			// Rewrites the availability file of each instance from the PW table on the new host.
			createInstancesAvailabilityFiles();
			
			if (PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.fine("Deleting folder '" + fpFolder + "' on the host '" + this.oldServerName + "'.");
			try {
				// Targets the old server's file handler, so the whole products/oracle/fp tree is
				// removed there.
				filesHandler = new FilesHandler(this.oldServerName);
				if (filesHandler.fileExists(fpFolder))	
					filesHandler.deleteFileRecursive(fpFolder);
			}
			// If Listener is down/uninstalled
			catch (PssInternalException e)
			{
				// Only PssInternalException is swallowed here; other failures from the delete
				// propagate.
				if (PssOracleFpLoggers.mainLogFine)
					PssOracleFpLoggers.mainLogger.fine("Deleting folder failed. I3 Listener may be down or uninstalled.", e);
			}
		}
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("moveOracleFocalUpdate - finished.");
		}
	}

	/**
	 * Reuse Instance ID processor
	 * @throws ConnectionPoolException, SQLException
	 */
	private void reuseInstanceIdUpdate() throws  ConnectionPoolException, SQLException
	{
		
		// Delegates to createInstancesAvailabilityFiles, which limits its query to this instance
		// id in REUSE_INSTANCE_ID mode.
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("moveAndRenameInstanceUpdate - starting.");
		}

		// get Instance Availability data from PW Database and create/update the current_availability_file
		createInstancesAvailabilityFiles();		
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("moveAndRenameInstanceUpdate - finished.");
		}
	}
	
	/**
	 * Gets Instance Availability data from PW Database and create/update the current_availability_file
	 * @throws SQLException, ConnectionPoolException
	 */
	private void createInstancesAvailabilityFiles() throws SQLException, ConnectionPoolException
	{
 	    ConnectionManager conManager = null;
 	    // Empty unless in REUSE_INSTANCE_ID mode; for example, id 42 adds " where
 	    // orcu_pwii_instance_id=42".
 	    String filterByInstanceId = "";
 	    Connection PWCon = null;
 	    Statement selectStmt = null;
 	    ResultSet rs = null;
 	    if (this.operationMode == OperationMode.REUSE_INSTANCE_ID)
 	    	filterByInstanceId = " where orcu_pwii_instance_id="+this.instanceId;
 	    String selectSQL = "select orcu_pwii_instance_id, orcu_instance_status, orcu_last_sample_date, orcu_update_date from ps_orcu_current_availability"+filterByInstanceId;
 	    // Passed to getDate so that the stored sample date is read as GMT.
 	    Calendar GMTCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
 	    // Maps each instance id to its host and SID; an id with no params gives null host and SID.
 	    Hashtable<String, String> instanceID2Host = new Hashtable<String, String>();
 	    Hashtable<String, String> instanceID2Sid = new Hashtable<String, String>();
		
 	    if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("createInstancesAvailabilityFiles  - starting.");
 	    }
 	    
		// Both maps are built from all instances before the query runs.
		GlobalParams[] allInstancesParams = GlobalParamsMgr.getAllInstancesParams();
		// build server, sid, id Hashtables in order to prepare a Hashtables that contains data about all the instances
		for (int i=0; i < allInstancesParams.length; i++)
		{
			GlobalParams gp = allInstancesParams[i];
			String id = gp.id();
			String host = gp.server();
			String sid = gp.instance();
 	        instanceID2Host.put(id, host);
 	        instanceID2Sid.put(id, sid);
		}
    	
 	    try
 	    {
 	    	// A pooled connection, returned in the finally block.
 	    	conManager = ConnectionManager.getInstance();
 	    	PWCon = conManager.getConnection("pw");
 	    	if (PssOracleFpLoggers.mainLogFine) {
		 	    PssOracleFpLoggers.mainLogger.fine("Getting data from PW table ps_orcu_current_availability");
 	    	}
 	    	selectStmt = PWCon.createStatement();
 	    	rs = selectStmt.executeQuery(selectSQL);
 	    	String instanceID;
 	    	String instanceStatus;
 	    	Date lastSampleDATE;
 	    	String host;
 	    	String sid;
 	    	while (rs.next())
	    	{
	    	    instanceID = rs.getString("orcu_pwii_instance_id");
	    	    instanceStatus = rs.getString("orcu_instance_status");
	    	    // Read as a date in GMT; a null value means the row has no sample.
	    	    lastSampleDATE = rs.getDate("orcu_last_sample_date", GMTCal);

	    	    host = instanceID2Host.get(instanceID);
	    	    sid = instanceID2Sid.get(instanceID);

				// Logged at fine level without the mainLogFine guard used elsewhere.
				PssOracleFpLoggers.mainLogger.fine("Create data availatility file for "+sid+"-"+host+".");

 	    	    if (PssOracleFpLoggers.mainLogFine)
 	    	    	if (lastSampleDATE == null)
 	    	    		PssOracleFpLoggers.mainLogger.fine("Incorrect availatility data found.");
 	    	    // Rows without a sample date are skipped and no file is written for them.
 	    	    if (lastSampleDATE != null)
 	    	    {
 	    	    	// Converts milliseconds to whole seconds as text; for example, 1000000500 ms
 	    	    	// gives "1000000".
 	    	    	createCurrentAvailabilityFile(host, sid, lastSampleDATE.getTime()/1000+"", instanceStatus);
 	    	    }
	    	}
 	    }
 	    catch (SQLException sqlE)
 	    {
 	    	// Rethrown so that the finally block still closes the resources before the caller sees
 	    	// the error.
 	    	throw sqlE;
 	    }
 	    finally
 	    {
	  	    // Resources are closed in reverse order of opening: result set, statement, then
	  	    // connection.
	  	    if (rs != null)
	  	    	rs.close();
	  	    if (selectStmt != null)
	  	    	try {selectStmt.close();} catch (SQLException sqlE2) {}
	  	    // The connection is returned to the pool only if one was obtained.
	  	    if ((conManager != null) && (PWCon != null))
	  	    	conManager.freeConnection(PWCon);
 	    }
 	    if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("createInstancesAvailabilityFiles  - finished.");
 	    }
	}
	
	/**
	 * Create Current Availability File
	 * @param host Host name
	 * @param sid SID name
	 * @param time last sample time in seconds
	 * @param instanceStatus	instance status
	 */
	private void createCurrentAvailabilityFile(String host, String sid, String time, String instanceStatus) {
    	// Writes one availability file for one host and SID.
    	FileWriter writer = null;
    	if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("createCurrentAvailabilityFile. Host=" + host + "; SID=" + sid + " - starting.");
    	}
    	// InstanceAvailability decides the file location for the host and SID.
    	File currAvailHttpFile = InstanceAvailability.getCurrAvailHttpFile(host, sid);
		// The content is one line, "<seconds> <status>", followed by a newline.
		String currAvailDataStr = time + " " + instanceStatus + "\n";
		try {
			// false overwrites the file instead of appending to it.
			writer = new FileWriter(currAvailHttpFile, false);
			writer.write(currAvailDataStr);
		} catch (IOException e) {
			// A write failure is only a warning, so the remaining instances still get their files.
			PssOracleFpLoggers.mainLogger.warning("5002214", null, new Object[] {currAvailHttpFile.getPath()}, e);
		} finally {
			// The writer is closed whether or not the write failed.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) { }
			}
		}
    	if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("createCurrentAvailabilityFile. Host=" + host + "; SID=" + sid + " - finished.");
    	}
	}

	/**
	 * Creates all FP directories for all instances (Used by Move FP)
	 * @throws DBLayerException, PssInternalException
	 */
	private void createAllFPDirectories() throws DBLayerException, PssInternalException
	{
		// Used by the move: it creates the folders for every known instance on this host.
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("createAllFPDirectories - starting.");
		}

		// Every instance known to GlobalParamsMgr is covered.
		GlobalParams[] allInstancesParams = GlobalParamsMgr.getAllInstancesParams();
		for (int i=0; i < allInstancesParams.length; i++)
		{
			GlobalParams gp = allInstancesParams[i];
			String host = gp.server();
			String sid = gp.instance();
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("createAllFPDirectories. Host=" + host + "; SID=" + sid + ".");
			}
			
			// Each call also creates the shared symmetrx folders for that server, so servers with
			// several instances recreate them without error.
			createFPDirectories(host, sid);
		}
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("createAllFPDirectories - finished.");
		}
	}
	
	/**
	 * Checks whether the given path lies below the given base folder.
	 */
	private static boolean isInsideFolder(String baseFolder, String path) {
		// Both paths are resolved against the working directory.
		try {
			// Canonical paths resolve "." and ".." and symbolic links before they are compared.
			String base = new File(baseFolder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as products/oracle/fpx from matching,
			// and the base folder itself does not count as inside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so callers skip the delete or
			// rename.
			return false;
		}
	}

	/**
	 * get string of all apptier linked to instance; an instance without apptier rows (null) gets ","
	 */
	private String getApptiersList (ArrayList<Integer> apptiersList) {
		
		// null, for an instance with no apptier rows, is handled like an empty list.
		if (apptiersList == null) {
			apptiersList = new ArrayList<Integer>();
		}
		// The initial capacity is only a size estimate of four characters per id; the buffer grows
		// as needed.
		StringBuffer apptiers = new StringBuffer (apptiersList.size() * 4);
		// The list starts with a comma and each id is followed by one, so [10,11] gives ",10,11,"
		// and an empty list gives ",".
		apptiers.append(',');
		Iterator<Integer> itr = apptiersList.iterator();
		Integer currApptier;
		while (itr.hasNext())
		{
			currApptier = itr.next();
			apptiers.append(currApptier);
			apptiers.append(',');
		}
		
		return apptiers.toString();
	}

	/**
	 * Retrieve values of parameters (those that can affect the restart or not)
	 * of the old instance (before returning).
	 */
	private void retrieveValuesBeforeRefresh(GlobalParams gp)
	{
		// Fills the map that restartAgent compares after the cache reload.
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Start retrieving values before refresh.");
		}
		
		// A new map per call; restartAgent treats a null map as "do not restart".
		valuesBeforeRefresh = new HashMap<String, String>();
		
		// add relevant params to check for (to be sure that changed parameters.)
		valuesBeforeRefresh.put("ORPPS", gp.getParam("ORPPS", "0"));
		valuesBeforeRefresh.put("ORSAP", gp.getParam("ORSAP", "0"));			
		valuesBeforeRefresh.put("ORJE", gp.getParam("ORJE", "0"));
		valuesBeforeRefresh.put("ORSYM", gp.getParam("ORSYM", "0"));
		valuesBeforeRefresh.put("ORXP", gp.getParam("ORXP", "0"));
		
		valuesBeforeRefresh.put("ORHDS", gp.getParam("ORHDS", "0"));
		valuesBeforeRefresh.put("ORESS", gp.getParam("ORESS", "0"));
		valuesBeforeRefresh.put("ORVX", gp.getParam("ORVX", "0"));
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("End retrieving values before refresh.");
		}
	}
	
	/**
	 * Checks whether the instance's params have changed, and if so, 
	 * the agent should restart.
	 */
	private boolean restartAgent() throws NumberFormatException, PssInternalException
	{
		// Restarts the instance's agent only when a tracked parameter changed during a reinstall.
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Checking whether to restart the agent.");
		}
		
		// null unless this request was an exact REINSTALL.
		if (valuesBeforeRefresh == null)
			return false;
		
		// Params after RefreshFpCache, so they hold the new values.
		GlobalParams gp = GlobalParamsMgr.getParams(serverName, instanceName);
		
		boolean restart = false;
		
		Map.Entry entry;
		Iterator entryIt = valuesBeforeRefresh.entrySet().iterator();
		while (entryIt.hasNext())
		{
			entry = (Map.Entry)entryIt.next();
			
			String key = (String)entry.getKey();
			
			// A missing parameter compares as "0"; for example, ORSAP going from "0" to "1"
			// triggers a restart, and the loop stops at the first difference.
			if (!gp.getParam(key, "0").equals((String)entry.getValue()))
			{
				restart = true;
				break;
			}
		}
		if (restart)
		{
			// instanceId must be numeric here; it was set from the global params for install
			// requests.
			Agent agent = new Agent(serverName, "OR", installationCode, Integer.parseInt(instanceId));
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Restarting the agent.");
			}
			// 5 second timeout
			agent.restart(5000L);
		}
		
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Finish restarting the agent.");
		}
		// The caller does not use this result; it tells whether a restart was requested.
		return restart;
	}
}
