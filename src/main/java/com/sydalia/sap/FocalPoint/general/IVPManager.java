/*
 * Checks an SAP monitoring installation and prints a pass or fail report to standard output. main
 * builds the manager from the command line, and doWork loads SQL texts from an XML file. It then
 * runs either the agent check or the focal check. The agent check covers the collectors service,
 * the config files and the status text files of the availability, locale and workload agents. The
 * focal check covers the system inventory and the locales without a system, both read from the
 * database. Every finding is appended to m_Errors, and m_CriticalFound lets a critical finding
 * skip the dependent checks of the same agent through continueCheck.
 */
package com.sydalia.sap.focalpoint.general;

import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class IVPManager {

//	=====================================================================================
//	                             Constants
//	=====================================================================================

	private static final String  IVP_FOLDER 	= ".\\products\\sap\\ivp\\"; // keep last \\

	/**
	 * Paths are relative to the process working directory and use Windows separators, so file
	 * names are appended directly to these prefixes.
	 */
	private static final String  BIN_FOLDER     = ".\\products\\sap\\bin\\";  // keep last \\
	private static final String  CFG_FOLDER     = ".\\products\\sap\\cfg\\IS1\\";  // keep last \\

	/**
	 * getSAPServicesStatus runs this batch file, waits for it to exit, and only then reads
	 * SERVICES_STATUS_AGENT, so the two constants are used as a pair.
	 */
	private static final String  SERVICES_STATUS_CMD 		= BIN_FOLDER + "pssp_ivp_services.bat";
	private static final String  SERVICES_STATUS_AGENT 		= IVP_FOLDER + "status_agent.txt";
	
	private static final String  DISK_SPACE_CMD 			= BIN_FOLDER + "pssp_ivp_disk_space.bat";
	private static final String  DISK_SPACE_STAT 			= IVP_FOLDER + "disk_space.txt";

	/**
	 * Status files read by readFileStatistics; each file is paired with one of the *_LIST arrays
	 * below, which maps its line positions to test ids.
	 */
	private static final String  WRKLD_MAIN_FILE 		= IVP_FOLDER + "wrkld_main.txt";
	private static final String  WRKLD_ARCH_FILE 		= IVP_FOLDER + "wrkld_arch.txt";

	private static final String  AVAIL_FILE 			= IVP_FOLDER + "avail.txt";
	private static final String  LOCALE_FILE 		= IVP_FOLDER + "locale.txt";

	/**
	 * Parsed once by loadQueries; the root's child elements supply the four query strings held in
	 * the fields below.
	 */
	private static final String  QUERY_FILES = ".\\products\\sap\\focalpoint\\ivp\\pw-queries.xml";

	/**
	 * Filled by loadQueries before any check runs; when that load fails, doWork stops before any
	 * method that uses them.
	 */
	private String  SYSTEMS_LIST_FULL_QUERY_PW;
	private String  SYSTEMS_LIST_SHORT_QUERY_PW;
	private String  APPSVR_LIST_QUERY_PW;
	private String  LOCALES_WITH_NO_SYSTEM;
	
	/**
	 * Matched with String.endsWith by FileFilter in checkSAPLoaderFiles and checkFilesCount, so
	 * each entry is a name suffix, not a pattern.
	 */
	private static final String[] RFG_FILES_SUFF = { ".rfcfuncdat",
													 ".statmat",
													 ".dimfiles",
													 ".asvrstat",
													 ".batchdat",
													 ".locdat", 
													 ".monidat",
													 ".availdat",
													 ".svrstat",
													 ".usrlist" };
													
	private static final String[] XML_SUB_FOLDERS = {
				 									 "asvrs\\",
				 									 "batchs\\",
				 									 "details\\", 
				 									 "hosts\\",
				 									 "locs\\",
				 									 "rfcs\\",
				 									 "rfcsvr\\",
				 									 "trans\\" };
													
	/**
	 * Used with a 720-minute age limit, much longer than the 30 minutes applied to RFG_FILES_SUFF.
	 */
	private static final String[] RFG_FILES_SUFF_PA_TA = { ".palist",
														   ".talist" };

	/**
	 * Fixed layout of a status line; substring end indexes are exclusive, so 0..19 takes the
	 * 19-character timestamp in the yyyy-mm-dd hh:mm:ss form that Timestamp.valueOf expects, and
	 * 20..21 takes the single success flag character after one separator.
	 */
	private static final int LINE_DATE_START = 0;
	private static final int LINE_DATE_END = 19;
	private static final int LINE_SUCCEED_START = 20;
	private static final int LINE_SUCCEED_END = 21;
	
	/**
	 * Test ids double as indexes into the AgentFileStat array, so each must be unique and lie in
	 * 0..IVP_LIST_SIZE-1.
	 */
	private static final int IVP_CREATED                    = 0;
	private static final int IVP_LICENSE                    = 1;
	private static final int IVP_DB_LOGIN	                = 2;
	private static final int IVP_SAP_LOGIN                  = 3;
	private static final int IVP_ARCHIVE_PROCESS            = 4; 
	private static final int IVP_COLLECT_PROCESS            = 5; 
	private static final int IVP_THREADS					= 6; 
	private static final int IVP_LOADER_ALIVE_RECIV         = 7; 
	private static final int IVP_LOG                        = 8; 
	private static final int IVP_RFG 		                = 9;
	private static final int IVP_MONI_DAT                   = 10;
	private static final int IVP_SVR_DAT                    = 11;
	private static final int IVP_ASVR_DAT                   = 12;
	private static final int IMP_TA_DAT                     = 13;
	private static final int IVP_PA_DAT                     = 14;
	private static final int IVP_USER_DAT                   = 15;
	
	/**
	 * Sizes the result array, so it must stay one above the highest test id, 15.
	 */
	private static final int IVP_LIST_SIZE                  = 16;

	
	/**
	 * Line n of the availability status file is stored under AVAIL_LIST[n]; for example the fourth
	 * line, index 3, becomes IVP_THREADS, so any reordering must match the file the agent writes.
	 */
	private static final int[] AVAIL_LIST   = { IVP_CREATED
											   ,IVP_LICENSE
											   ,IVP_DB_LOGIN
								               ,IVP_THREADS
								               ,IVP_LOADER_ALIVE_RECIV
								               ,IVP_LOG
								               ,IVP_RFG };

	/**
	 * Same mapping for the locale file, which has no license line, so the second line is the
	 * database login.
	 */
	private static final int[] LOCALE_LIST  = { IVP_CREATED
											   ,IVP_DB_LOGIN
								               ,IVP_THREADS
								               ,IVP_LOADER_ALIVE_RECIV
								               ,IVP_LOG
								               ,IVP_RFG };

	/**
	 * For the workload main file, the line at index 3 feeds the archive process test and index 4
	 * the collect process test read by analayzeWrkldMainFile.
	 */
	private static final int[] WRKLOAD_MAIN_LIST = { IVP_CREATED
										            ,IVP_LICENSE
													,IVP_DB_LOGIN
										            ,IVP_ARCHIVE_PROCESS
										            ,IVP_COLLECT_PROCESS };

	/**
	 * The workload archive file has three lines: creation, loader alive and RFG.
	 */
	private static final int[] WRKLOAD_ARCH_LIST = { IVP_CREATED
										            ,IVP_LOADER_ALIVE_RECIV
										            ,IVP_RFG };
										            	
	/**
	 * Layout of each per application server file, read once per server by analayzeAppsvrFile.
	 */
	private static final int[] WRKLOAD_APPSVR_LIST = { IVP_CREATED
										             ,IVP_SAP_LOGIN
										              ,IVP_MONI_DAT
										              ,IVP_SVR_DAT
										              ,IVP_ASVR_DAT };
	
//	=====================================================================================
//	                             Members
//	=====================================================================================

	private boolean m_DebugMode = false;
	/**
	 * Set from args[0] in the constructor; doWork uses it to choose the agent check or the focal
	 * check.
	 */
	private boolean m_CheckCollectors = false;
	
	/**
	 * Order matters: reportIVPCheckResult numbers each String as PARAM 1, 2, ... counting from the
	 * last Integer before it.
	 */
	private ArrayList<Object>		m_Errors;   // Integer error codes, each followed by its String parameters
	/**
	 * Set by a failing critical step and read through continueCheck; the check methods reset it at
	 * their start and between independent agents.
	 */
	private boolean  				m_CriticalFound;   
	/**
	 * Resolved once in the constructor and used as the parameter of host-level errors.
	 */
	private String                  m_CurrentHostName;  

	private Logger m_Logger;
	
	/**
	 * Keyed by the trimmed SYSNO; a second row with the same system number replaces the first.
	 */
	private HashMap<String, SystemInfo> m_Systems = null;
	
	/**
	 * A FilenameFilter that never accepts a name; accept only updates the flags and counter. Names
	 * ending in the error suffix set the error flag. Names ending in any mark suffix are counted,
	 * and when an age limit in minutes is given, only matching files older than that limit are
	 * counted and set the old flag.
	 */
	class FileFilter implements FilenameFilter
	{
		private String  m_ErrorPrefix;
		private String  m_MarkPrefix[];
		private boolean m_ErrorFilesFound;
		private boolean m_OldFilesFound;
		private int     m_OldMin;
		private int     m_nFiles;

		/**
		 * Without an age limit, m_OldMin is -1, so every name with a mark suffix is counted.
		 */
		public FileFilter(String[] markPrefix)
		{
			m_ErrorFilesFound = false;
			m_OldFilesFound = false;
			m_ErrorPrefix = null;
			m_MarkPrefix = markPrefix;
			m_OldMin = -1;
			m_nFiles = 0;
		}
		public FileFilter(String[] markPrefix, int oldMin)
		{
			m_ErrorFilesFound = false;
			m_OldFilesFound = false;
			m_ErrorPrefix = null;
			m_MarkPrefix = markPrefix;
			m_OldMin = oldMin;
			m_nFiles = 0;
		}
		public FileFilter(String errorPrefix, String[] markPrefix, int oldMin)
		{
			m_ErrorFilesFound = false;
			m_OldFilesFound = false;
			m_ErrorPrefix = errorPrefix;
			m_MarkPrefix = markPrefix;
			m_OldMin = oldMin;
			m_nFiles = 0;
		}

		public boolean errorFilesFound() { return m_ErrorFilesFound; }
		public boolean oldFilesFound() { return m_OldFilesFound; }
		public int getFilesNumber(){return m_nFiles;}

		@Override
		public boolean accept(File dir, String name)
		{
			boolean found = false;
			// The error suffix test is separate from the mark suffixes, so one name can both set
			// the error flag and be counted.
			if (m_ErrorPrefix != null && name.endsWith(m_ErrorPrefix))
			{
				m_ErrorFilesFound = true;				
			}
			
			// The loop stops at the first matching suffix, so a name is counted at most once.
			for (int i = 0; i < m_MarkPrefix.length && found == false; i++)
			{
				if (name.endsWith(m_MarkPrefix[i]))
				{
					found = true;
				}
			}
			
			if (found)
			{
				// Example: with m_OldMin 30, a file modified 45 minutes ago is old and counted,
				// while one modified 10 minutes ago is ignored.
				if (m_OldMin > 0)
				{
					File file = new File(dir.getAbsolutePath() + "\\" + name);
					if (dateIsOld(new Timestamp(file.lastModified()), m_OldMin))
					{
						m_OldFilesFound = true;
						m_nFiles++;
					}
				}
				else 
				{
					m_nFiles++;
				}
			}
			// Always rejects; callers read the results through errorFilesFound, oldFilesFound and
			// getFilesNumber.
			return false;
		}
	}

	
	/**
	 * Parsed form of one status line. m_LineEmpty stays true when the line is missing or empty,
	 * and the analyze methods treat that as a failure.
	 */
	private class AgentFileStat
	{
		public String    m_LineDbg;
		public boolean   m_LineEmpty;
		public Timestamp m_Date;
		public boolean   m_Succeeded;
		public AgentFileStat() { }

		/**
		 * Called for every slot before each file is read, so values left by a previous file never
		 * carry over to the next one.
		 */
		public void init()
		{
			m_LineDbg = null;
			m_LineEmpty = true;
			m_Date = null;
			m_Succeeded = false;
		}
	}
	
	/**
	 * One row of a systems query, with its count columns parsed to ints; analayzeSystemsInfo
	 * reports each zero.
	 */
	private class SystemInfo
	{
		public String m_SysName;
		public String m_SysNo;
		public int m_appsvrs;
		public int m_users;
		public int m_clients;
		public int m_locales;
		public int m_progs;
		public int m_trans;
		
		public SystemInfo(String sysName,
				String sysNo, 
				String appsvrs, 
				String users, 
				String clients,
				String locales,
				String progs,
				String trans)
		{
			m_SysName = sysName;
			m_SysNo = sysNo;
			
			m_appsvrs = toNum(appsvrs);
			m_users = toNum(users);
			m_clients = toNum(clients);
			m_locales = toNum(locales);
			m_progs = toNum(progs);
			m_trans = toNum(trans);			
		}

		/**
		 * Null or empty text gives 0, so a missing column reads as a zero count; non-numeric text
		 * throws NumberFormatException, and buildSystemsList catches it by clearing the whole map.
		 */
		private int toNum(String str)
		{
			int val = 0;
			
			if (str != null && str.length() > 0)
			{
				val = Integer.parseInt(str);
			}
			 
			return val;
		}
		
	}
	
	/**
	 * One row of the application server query; buildAppsvrsList pads the system number to two
	 * digits before storing it.
	 */
	private class AppsvrInfo
	{
		public String m_SysName;
		public String m_SysNo;
		public String m_Name;
		public String m_User;
		public String m_Pass;
		public String m_Client;
		
		public AppsvrInfo(String sysName,
							String sysNo, 
							String name, 
							String user, 
							String pass,
							String client)
		{
			m_SysName = sysName;
			m_SysNo = sysNo;
			
			m_Name = name;
			m_User = user;
			m_Pass = pass;
			m_Client = client;			
		}
	}
	
	
	/**
	 * Defaults to not running, so any failure in getSAPServicesStatus reports the collectors as
	 * down.
	 */
	private class ServicesStatus
	{
		public boolean m_CollectorsRunning = false;

		public ServicesStatus() {}		
	}

//	=====================================================================================
//	                             Construction, loading and execution 
//	=====================================================================================
	
	public static void main(String[] args)  
	{
		IVPManager Manager = new IVPManager(args);

		Manager.doWork();
	}

	/**
	 * Constructor 
	 *
	 */	
	public IVPManager(String[] args)
	{
		m_Errors = new ArrayList<Object>();
		m_Systems = new HashMap<String, SystemInfo>();
   		m_CriticalFound = false;
   		m_CurrentHostName = getLocalhostName();

   		// A second argument of DEBUG, in any case, only adds blank lines before each error code in
   		// the report.
   		if (args.length > 1
   				&& args[1] != null
   				&& args[1].equalsIgnoreCase("DEBUG"))   			
   		{
   			m_DebugMode = true;
   		}

   		// Only SPCOL, in any case, selects the agent check; any other first argument, or none,
   		// runs the focal check.
   		if (args.length > 0
   				&& args[0] != null)
   		{
   			m_CheckCollectors = args[0].equalsIgnoreCase("SPCOL"); 
   		}
	}
    
	/**
	 * Runs the agents or the focal check, as selected by the arguments,
	 * and prints the result to the standard output.
	 */ 
	public void doWork()
    {
		try
		{
	   		// The logger must be loaded before reportIVPCheckResult, because getErrorString
	   		// translates codes through it.
	   		if(m_CheckCollectors)
	   		{
	   			m_Logger = LogService.loadLogger("sap.ivp.agents",
	   									    null,
	   									    "SP",
	   									    "FP",
	   									    null,
	   									    "SP",
	   									    false,
	   									    null);
	   			
		   		log("Starting IVP check for the agents");   			
	   		}
	   		else
	   		{
	   			m_Logger = LogService.loadLogger("sap.ivp.focal",
	           									    null,
	           									    "SP",
	           									    "FP",
	           									    null,
	           									    "SP",
	           									    false,
	           									    null);     
	   			
	               log("Starting IVP check for the focal + loader"); 
	   		}
	   		
   			// loadQueries returns true on failure, not on success.
   			boolean err = loadQueries();
   			
			// Without the query texts no check can run, so only the general code 25500 is
			// reported.
			if(err)// global error - cant continue
			{
				setIVPManagerGeneralError();				
			}
			else if (m_CheckCollectors)
			{
				performIVPCheckCollectors();
			}
			else
			{
				performIVPCheckFocal();
			}
		}
		catch(Exception e)
		{
			// Codes already added before the exception stay in m_Errors and are reported along
			// with 25500.
			log("IVP general error exception");
			setIVPManagerGeneralError();
		}	
		
		// Runs on every path, including after an exception, so a result block is always printed.
		reportIVPCheckResult();
    }

	
	private boolean loadQueries()
    {
		boolean err = false;
		try
		{
			SAXBuilder saxBuilder = new SAXBuilder();
			// Turns off external entity resolution before the query file is parsed.
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxBuilder.build(new File(QUERY_FILES));
			Element root = doc.getRootElement();
			
			// JDOM getChildText returns null for a missing element, so a missing tag leaves that
			// query null without setting err.
			SYSTEMS_LIST_FULL_QUERY_PW = root.getChildText("SYSTEMS_LIST_FULL_QUERY_PW");
			SYSTEMS_LIST_SHORT_QUERY_PW = root.getChildText("SYSTEMS_LIST_SHORT_QUERY_PW");
			APPSVR_LIST_QUERY_PW = root.getChildText("APPSVR_LIST_QUERY_PW");
			LOCALES_WITH_NO_SYSTEM = root.getChildText("LOCALES_WITH_NO_SYSTEM");
		}
		catch(Exception e)
		{
			err = true;
		}   		
		
		log("Load queries XML file - \\products\\sap\\focalpoint\\ivp\\pw-queries.xml - " + (err ? "FAIL" : "SUCCESS"));

		return err;
    }
	
	public void setIVPManagerGeneralError()
    {		   		
		m_Errors.add(25500);
    }
	

//	=====================================================================================
//	                             Checking the agents 
//	=====================================================================================

	private boolean continueCheck()
	{
		return !m_CriticalFound;
	}
	
	/**
	 * If the collectors are down, nothing else is checked. Otherwise it loads the systems, checks
	 * the config files, then checks the availability, locale and workload agents in turn. An agent
	 * is checked only when its database view has rows.
	 */
	private void performIVPCheckCollectors()
    {		
		m_CriticalFound = false;
		ServicesStatus status = getSAPServicesStatus();
		
		if (!status.m_CollectorsRunning)
		{
			m_CriticalFound = true;
			addServiceNotRunningError(25501); 		
		}

		log("Collectors running result - " + indication(status.m_CollectorsRunning)); 
		
		if (continueCheck())
		{
			m_CriticalFound = false;
			log("building list of sap systems");
			
		    // An empty map, from no rows or from a query failure that clears it, gives 25529 and
		    // ends the agent check.
		    buildSystemsList(SYSTEMS_LIST_SHORT_QUERY_PW);		    
		    if (m_Systems.size() == 0)
		    {
	    		m_Errors.add(25529);
//		    	queries error
		    }
		    else {
		    	// All three config files must exist; any missing one skips every agent status file
		    	// check.
		    	if (checkCfgFiles())
		    	{
					// init of all-files-lines testing array
					AgentFileStat FileTestResults[] = new AgentFileStat[IVP_LIST_SIZE];
					
					for (int i = 0; i < FileTestResults.length; i++)
					{
						FileTestResults[i] = new AgentFileStat();
					}
					
					log("checking the availability agent");
			    	// A count of 0, which getTableRows also returns on any query failure, means
			    	// the agent has nothing configured, reported as 25535 with the agent name.
			    	if (getTableRows("AI_AVAILAGENT_APPSERVER_VIEW") > 0)
				    {
						// Here a read failure only adds a file-not-found error and does not set
						// m_CriticalFound.
						boolean bError = readFileStatistics(AVAIL_FILE, AVAIL_LIST, FileTestResults);
						

						if (!bError) {						
							analayzeAvailFile(FileTestResults);																				
						}
						else
						{    
							addFileNotFoundError(AVAIL_FILE);		
						}		    	
				    }
					else
					{
						m_Errors.add(25535);
						m_Errors.add("availability");					
					}
					
					log("checking the locale agent");
					// Each agent is checked on its own, so a critical result of the availability
					// agent does not skip the locale agent checks.
					m_CriticalFound = false;
					
					if (getTableRows("AI_LOCAGENT_PINGER_VIEW") > 0)
					{
						boolean bError = readFileStatistics(LOCALE_FILE, LOCALE_LIST, FileTestResults);
						
						if (!bError) {						
							analayzeLocaleFile(FileTestResults);																				
						}
						else
						{    
							addFileNotFoundError(LOCALE_FILE);		
						}
					}
					else
					{
						// 25536 is added with no parameters.
						m_Errors.add(25536);
					}				
					
					log("checking the workload agent");					

					if (getTableRows("AI_WRKLDAGENT_APPSERVER_VIEW") > 0)
					{
						ArrayList<AppsvrInfo> appsvrList = new ArrayList<AppsvrInfo>();
						HashMap<String, AppsvrInfo> defAppsvrList = new HashMap<String, AppsvrInfo>();
							
						log("building the application servers list");
						buildAppsvrsList(appsvrList, defAppsvrList);
						
						// When the list is empty, including after a failed query, no workload
						// error is added.
						if (appsvrList.size() > 0)
						{
							// A read failure marks the step critical, so continueCheck fails and
							// the else branch reports the main file as missing.
							m_CriticalFound = readFileStatistics(WRKLD_MAIN_FILE, WRKLOAD_MAIN_LIST, FileTestResults);

							if (continueCheck())
							{
								analayzeWrkldMainFile(FileTestResults);								

								// A failed archive or collect process skips both the per-server
								// checks and the archive file check.
								if (continueCheck())
								{							
									analayzeAppSvrsFiles(FileTestResults, appsvrList, defAppsvrList);
								}
								
								// Also skipped when any server's RFC login failed, since
								// analyzeRFCConnection sets m_CriticalFound.
								if (continueCheck())
								{
									boolean bError = readFileStatistics(WRKLD_ARCH_FILE, WRKLOAD_ARCH_LIST, FileTestResults);	
									
									if (!bError)
									{
										analayzeWrkldArchFile(FileTestResults);							
									}
									else
									{    
										addFileNotFoundError(WRKLD_ARCH_FILE);		
									}
								}												
							}
							else
							{    
								addFileNotFoundError(WRKLD_MAIN_FILE);		
							}										
						}
    	    		}
					else
					{
						m_Errors.add(25535);
						m_Errors.add("workload");
					}		
		    	}
		    }
		}
		
	}
	
	/**
	 * All three files are tested even after one is missing, so each missing file gets its own
	 * 25533 entry with its file name and agent name.
	 */
	private boolean checkCfgFiles()
    {
		boolean ok = true;
		
		File file = new File(CFG_FOLDER + "sapcfg.txt");
		
		if (!file.exists())
		{
			m_Errors.add(25533);
			m_Errors.add("sapcfg.txt");
			m_Errors.add("workload");
			
			ok = false;
		}

		file = new File(CFG_FOLDER + "loccfg.txt");
		
		if (!file.exists())
		{
			m_Errors.add(25533);
			m_Errors.add("loccfg.txt");
			m_Errors.add("locale");
			
			ok = false;
		}

		file = new File(CFG_FOLDER + "rfccfg.txt");
		
		if (!file.exists())
		{
			m_Errors.add(25533);
			m_Errors.add("rfccfg.txt");
			m_Errors.add("availability");
			
			ok = false;
		}
		
		log("Checking agents configuration files - " + indication(ok));				
		
		return ok;		
    }
	
	private ServicesStatus getSAPServicesStatus()
    {		   		
		ServicesStatus res = new ServicesStatus();		
	  
		try 
		{
			// Blocks until the batch file exits; any exception, including an interrupted wait,
			// leaves the collectors reported as not running.
			Process p = Runtime.getRuntime().exec(SERVICES_STATUS_CMD);
			p.waitFor();
			res.m_CollectorsRunning = findInTextFile(SERVICES_STATUS_AGENT, "+START");	        
		} 
		catch (Exception e) 
		{			
			res = new ServicesStatus();
		} 	
		
		return res;
    }
	
	/**
	 * Matches whole lines, ignoring case: "+start" matches but "+START ok" does not. A missing or
	 * unreadable file returns false, and reading continues to the end of the file even after a
	 * match.
	 */
	private boolean findInTextFile(String fileName, String str)
    {
		boolean res = false;
		
		try 
		{
			String line;

			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName)));
	  
			line = br.readLine();
			
			while (line != null)
			{
				if (line.equalsIgnoreCase(str))
				{
					res = true;
				}			
				
				line = br.readLine();
			}
			
			br.close();		
		} 
		catch (Exception e) 
		{
			res = false;
		}
		
		return res;		
    }
	
	private void addServiceNotRunningError(int errorCode)
	{
		m_Errors.add(errorCode);				
		m_Errors.add(m_CurrentHostName);				
	}
	
	private String getLocalhostName()
	{
		String name = null;
		
		try
		{
			// Falls back to a fixed placeholder when the lookup fails, so host-level errors always
			// carry a parameter.
			InetAddress in = InetAddress.getLocalHost();
			name = in.getHostName();
		}
		catch (Exception e) {}
		
		if (name == null)
		{
			name = "<host-unknown>";
		}
		
		return name;		
	}
	
	/**
	 * Puts every returned row into appsvrList, and for each system name keeps only the first row's
	 * default server in defAppsvrList. On failure it clears both lists.
	 */
	private void buildAppsvrsList(ArrayList<AppsvrInfo> appsvrList, HashMap<String, AppsvrInfo>  defAppsvrList)
    {
		Document dbResponse = null;
		
		try
		{			
			QueriesBuilder queryBuilder = new QueriesBuilder("pw", true, false, true);
	
			MetaDataBuilder metaData = new MetaDataBuilder(-1, 0, 300000);
			
			queryBuilder.addFreeQuery("0", APPSVR_LIST_QUERY_PW, metaData);		
							
			dbResponse = queryBuilder.runRequestInFocal(); 
											
			if (dbResponse != null)
			{
				Element root = dbResponse.getRootElement();
				if (root != null)
				{
					Element rows = root.getChild("rowset");
					if (rows != null)
					{				
						List list = rows.getChildren("row");
						for (int i=0;i<list.size();i++)
						{
							Element appsvr = (Element) list.get(i);
							
							String sysName = appsvr.getChildText("SYSNAME").trim();

							// Pads the system number to two digits: "7" becomes "007" and then
							// "07", "12" stays "12", and an empty value gives "00".
							String sysno = "00" + appsvr.getChildText("SYSNO").trim();
							sysno = sysno.substring(sysno.length() - 2);

							String name = appsvr.getChildText("APPSVR").trim();
							String user = appsvr.getChildText("USERNAME").trim();
							String pass = appsvr.getChildText("PASS").trim();
							String client = appsvr.getChildText("CLIENT").trim();
							
							// appsvrList may be null, but defAppsvrList may not; it is used
							// without a check.
							if (appsvrList != null)
							{
								appsvrList.add(new AppsvrInfo(sysName, sysno, name, user, pass, client));
							}
							
							// Only the first row of each SYSNAME sets the default entry, and that
							// entry reuses this row's user, password and client.
							if (defAppsvrList.get(sysName) == null)
							{	// default application server
								name = appsvr.getChildText("DEF_APPSVR").trim();
								
								sysno = "00" + appsvr.getChildText("DEF_SYSNO").trim();								
								sysno = sysno.substring(sysno.length() - 2);
								
								System.out.println("default name : " + name);
								System.out.println("default sysno : " + sysno);
								
								defAppsvrList.put(sysName, new AppsvrInfo(sysName, sysno, name, user, pass, client));
							}					
						}
					}
				}	
			}        
		}

		catch (Exception e)
		{
			// Any failure, such as trim on a missing column, clears both lists, so the caller sees
			// no servers instead of a partial list.
			if (appsvrList != null)
			{
				appsvrList.clear();			
			}

			defAppsvrList.clear();
		}              
	}
	
	/**
	 * Returns true on failure. Line i is stored under FileTestIds[i]. A missing file fails, and so
	 * does any line that will not parse, such as a short line, a bad date, or more lines than
	 * there are ids. Ids with no line keep m_LineEmpty true.
	 */
	private boolean readFileStatistics(String fileName, int[] FileTestIds, AgentFileStat[] FileTestResults)
	{
		boolean fileError = false;		
		int i;
		
		// Resets every slot, not only the ids of this file, so tests absent from the file read as
		// empty.
		for (i = 0; i < FileTestResults.length; i++)
		{
			FileTestResults[i].init(); 
		}		
		
		try
		{
	        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

	        i = 0;

	        String line = br.readLine();
	        while (line != null)
	        {
	        	fillLineStat(FileTestIds[i], FileTestResults[FileTestIds[i]], line);
	        	
	        	line = br.readLine();
	        	i++;
	        }

	        br.close();
		}
		catch (Exception e) 
		{   
			fileError = true;
		}    

		return fileError;		
	}
	
	/**
	 * An empty line leaves the slot marked empty, but m_LineDbg still records it.
	 */
	private void fillLineStat(int testId, AgentFileStat fileStat, String line)
	{
		fileStat.m_LineDbg = line;
		
		if (line != null && line.length() > 0)
		{
			switch(testId)
	        {
	            // These tests store only the timestamp; the analyze methods judge them by age.
	            case IVP_CREATED:          	
	            case IVP_LOADER_ALIVE_RECIV:  
	            case IVP_LOG:                  
	            case IVP_RFG:    
	            case IVP_MONI_DAT:              
	            case IVP_SVR_DAT:                 
	            case IVP_ASVR_DAT:                
	            case IMP_TA_DAT:                 
	            case IVP_PA_DAT:             
	            case IVP_USER_DAT:
	            	fileStat.m_LineEmpty = false;
	            	fileStat.m_Date = Timestamp.valueOf(line.substring(LINE_DATE_START, LINE_DATE_END)); 
	                break;

	            // These tests also read the flag: a line with "T" or "t" at index 20 succeeds, and
	            // any other character fails.
	            case IVP_LICENSE:                
	            case IVP_DB_LOGIN:       
	            case IVP_SAP_LOGIN:
	            case IVP_ARCHIVE_PROCESS: 
	            case IVP_COLLECT_PROCESS:             
	            case IVP_THREADS:
	            	fileStat.m_LineEmpty = false;
	            	fileStat.m_Date = Timestamp.valueOf(line.substring(LINE_DATE_START, LINE_DATE_END));  	
	            	fileStat.m_Succeeded = line.substring(LINE_SUCCEED_START, LINE_SUCCEED_END).equalsIgnoreCase("T");
	            	break;
	        }
		}		
	}
	
	private void analayzeWrkldMainFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "workload";		
		
		analyzeFileCreation(FileTestResults[IVP_CREATED]);
				
		// licence not mandatory
		if (continueCheck()) 
		{
			// Both processes are checked even when the first fails, so both errors can be
			// reported; either one sets m_CriticalFound.
			if (!analayzeSucceeded(FileTestResults[IVP_ARCHIVE_PROCESS]))
			{											
				m_Errors.add(25517);				
				m_Errors.add(m_CurrentHostName);
				m_CriticalFound = true;
			}

			if (!analayzeSucceeded(FileTestResults[IVP_COLLECT_PROCESS]))
			{											
				m_Errors.add(25518);				
				m_Errors.add(m_CurrentHostName);
				m_CriticalFound = true;
			}
		}				
	}
	
	/**
	 * Every server is visited. Once one sets m_CriticalFound, later servers still have their file
	 * read and a missing file reported, but their RFC and data-age checks are skipped.
	 */
	private void analayzeAppSvrsFiles(AgentFileStat[] FileTestResults, ArrayList<AppsvrInfo> appsvrList, HashMap<String, AppsvrInfo>  defAppsvrList)
	{
		for (int i = 0; i < appsvrList.size(); i++)
		{
			AppsvrInfo appsvr = appsvrList.get(i);
			log("checking application server: " + appsvr.m_Name);
			analayzeAppsvrFile(appsvr, FileTestResults);
		}
	}	
		
	private void analayzeAppsvrFile(AppsvrInfo appsvr, AgentFileStat[] FileTestResults)
	{
		// Example: system number "07" and server "srv1" give
		// .\products\sap\ivp\wrkld_appsvr_07_srv1.txt.
		String fileName = IVP_FOLDER + "wrkld_appsvr_" + appsvr.m_SysNo + "_" + appsvr.m_Name + ".txt";			
		boolean fileError = readFileStatistics(fileName, WRKLOAD_APPSVR_LIST, FileTestResults);
		
		if (!fileError) {
			analyzeFileCreation(FileTestResults[IVP_CREATED]);	
			
			if (continueCheck())
			{
				analyzeRFCConnection(FileTestResults[IVP_SAP_LOGIN], appsvr);
			}

			if (continueCheck())
			{
				// Collects the stale data kinds into one phrase: all three give "steps statistics,
				// server OS statistics and application server statistics", and only the first and
				// third give "steps statistics and application server statistics".
				String dataStr = "";
				if (!analayzeTimeRange(FileTestResults[IVP_MONI_DAT], 30))
				{
					dataStr = "steps statistics";
				}

				if (!analayzeTimeRange(FileTestResults[IVP_SVR_DAT], 30))
				{
					if (dataStr.length() == 0)
					{
						dataStr = "server OS statistics";
					}
					else
					{
						dataStr += ", server OS statistics";												
					}
				}

				if (!analayzeTimeRange(FileTestResults[IVP_ASVR_DAT], 30))
				{
					if (dataStr.length() == 0)
					{
						dataStr = "application server statistics";
					}
					else
					{
						dataStr += " and application server statistics";
					}
				}					

				if (dataStr.length() > 0)
				{		
					// Parameters are the server, system, stale data phrase and the 30-minute
					// limit.
					m_Errors.add(25541);
					m_Errors.add(appsvr.m_Name);
					m_Errors.add(appsvr.m_SysName);
					m_Errors.add(dataStr);
					m_Errors.add("30");
				}
			}
		}
		else
		{    
			addFileNotFoundError(fileName);		
		}    			
	}	
	
	private void analayzeWrkldArchFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "workload";	
		
		analyzeFileCreation(FileTestResults[IVP_CREATED]);
		
		if (continueCheck())
		{
			analyzeLoaderAliveRecieved(FileTestResults[IVP_LOADER_ALIVE_RECIV], agentName);
		}
		
		if (continueCheck())
		{
			analyzeRfgDir(FileTestResults[IVP_RFG], agentName);
		}		
	}

	private void analayzeAvailFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "availability";	
		
		analyzeFileCreation(FileTestResults[IVP_CREATED]);
		
		if (continueCheck())
		{
			analyzeSamplingThreads(FileTestResults[IVP_THREADS], agentName);
		}		
		
		if (continueCheck())
		{
			analyzeLoaderAliveRecieved(FileTestResults[IVP_LOADER_ALIVE_RECIV], agentName);
		}		
		
		if (continueCheck())
		{
			analyzeLogDir(FileTestResults[IVP_LOG], agentName);
		}
		
		if (continueCheck())
		{
			analyzeRfgDir(FileTestResults[IVP_RFG], agentName);
		}		
	}

	private void analayzeLocaleFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "locale";
		
		analyzeFileCreation(FileTestResults[IVP_CREATED]);
		
		if (continueCheck())
		{
			analyzeSamplingThreads(FileTestResults[IVP_THREADS], agentName);
		}	
		
		if (continueCheck())
		{
			analyzeLoaderAliveRecieved(FileTestResults[IVP_LOADER_ALIVE_RECIV], agentName);
		}
		
		if (continueCheck())
		{
			analyzeLogDir(FileTestResults[IVP_LOG], agentName);
		}
		
		if (continueCheck())
		{
			analyzeRfgDir(FileTestResults[IVP_RFG], agentName);
		}		
	}

	/**
	 * True only when the line is present and its flag was T; a null or empty slot fails.
	 */
	private boolean analayzeSucceeded(AgentFileStat lineStat)
	{
		boolean res = false;
		
		if (lineStat != null && !lineStat.m_LineEmpty)
		{
			if (lineStat.m_Succeeded)
			{
				res = true;
			}
		}
		
		return res;
	}

	
	/**
	 * Example: with 30 minutes the cutoff is now minus 1,800,000 ms, and a date at or after the
	 * cutoff passes. A limit of zero or less accepts any present date.
	 */
	private boolean analayzeTimeRange(AgentFileStat lineStat, int timeDiffMin)
	{
		boolean res = false;

		if (lineStat != null && !lineStat.m_LineEmpty && lineStat.m_Date != null)
		{
			if (timeDiffMin > 0)
			{
				Timestamp ts = new Timestamp((new Date()).getTime());
				ts.setTime(ts.getTime() - (long) timeDiffMin * 60 * 1000);
				
				if(ts.getTime() <= lineStat.m_Date.getTime())
				{
					res = true;
				}					
			}
			else
			{
				res = true;
			}
		}
		
		return res;		
	}
	
	private void analyzeFileCreation(AgentFileStat lineStat)
	{
		// the creation time of the status file is not checked
	}

	/**
	 * A failed login is critical, so it stops the data-age checks for this server and the later
	 * steps in performIVPCheckCollectors.
	 */
	private void analyzeRFCConnection(AgentFileStat lineStat, AppsvrInfo appsvr)
	{
		if (!analayzeSucceeded(lineStat))
		{
			m_Errors.add(25507);

			m_Errors.add(appsvr.m_Name);
			m_Errors.add(appsvr.m_SysName);
			m_CriticalFound = true;
		}
	}	 

	/**
	 * A failed sampling threads line is critical and skips the rest of that agent's checks.
	 */
	private void analyzeSamplingThreads(AgentFileStat lineStat, String agentName)
	{
		if (!analayzeSucceeded(lineStat))
		{
			m_Errors.add(25524);
			m_Errors.add(agentName);
			m_CriticalFound = true;
		}
	}
		
	/**
	 * Not critical: a stale line only adds 25525, and the following checks still run.
	 */
	private void analyzeLoaderAliveRecieved(AgentFileStat lineStat, String agentName)
	{
		if (!analayzeTimeRange(lineStat, 15))
		{
			m_Errors.add(25525);
			m_Errors.add(agentName);
			m_Errors.add("15");
		}
	}
	
	private void analyzeLogDir(AgentFileStat lineStat, String agentName)
	{
		if (!analayzeTimeRange(lineStat, 15))
		{
			m_Errors.add(25526);
			m_Errors.add(agentName);
			m_Errors.add("15");
		}
	}
	
	private void analyzeRfgDir(AgentFileStat lineStat, String agentName)
	{
		if (!analayzeTimeRange(lineStat, 15))
		{
			m_Errors.add(25527);
			m_Errors.add(agentName);
			m_Errors.add("15");
		}
	}


	/**
	 * Loads the full systems list, reports locales with no system, and checks each system's
	 * counts. The loader file checks run only when useOnlyInfraTests returns false.
	 */
	private void performIVPCheckFocal()
    {
		m_CriticalFound = false;

	    buildSystemsList(SYSTEMS_LIST_FULL_QUERY_PW);
	    
		checkLocalesWithNoSystem();
	    
	    analayzeSystemsInfo();	    
	    
	    // With the current return value, the method stops here.
	    if (useOnlyInfraTests())
	    {
	    	return;
	    }
	    
	    checkSAPLoaderFiles();
	    checkPWLoaderFiles();
        checkFilesCount();
    }

	private boolean useOnlyInfraTests()
    {
    	// return false to run the loader files checks as well
    	return true;
    }
	
	/**
	 * Each returned row adds 25532 with its trimmed LOCNAME; any failure is ignored, so a query
	 * error reports nothing.
	 */
	private void checkLocalesWithNoSystem()
    {
		Document dbResponse = null;
		
		try
		{			
			log("checking locales with no systems");
			QueriesBuilder queryBuilder = new QueriesBuilder("pw", true, false, true);
	
			MetaDataBuilder metaData = new MetaDataBuilder(-1, 0, 300000);
			
			queryBuilder.addFreeQuery("0", LOCALES_WITH_NO_SYSTEM, metaData);		
			dbResponse = queryBuilder.runRequestInFocal(); 
											
			if (dbResponse != null)
			{
				Element root = dbResponse.getRootElement();
				if (root != null)
				{
					Element rows = root.getChild("rowset");
					if (rows != null)
					{				
						List list = rows.getChildren("row");
						for (int j=0;j<list.size();j++)
						{
							Element locale = (Element) list.get(j);
							
							m_Errors.add(25532);
							m_Errors.add(locale.getChildText("LOCNAME").trim());
						}
					}
				}	
			}        
		}

		catch (Exception e) {}              
	}
	
	
	/**
	 * The map is not cleared before filling, so entries from an earlier call stay unless a failure
	 * clears it.
	 */
	private void buildSystemsList(String QueryStr)
    {
		Document dbResponse = null;
		
		try
		{			
			QueriesBuilder queryBuilder = new QueriesBuilder("pw", true, false, true);
	
			MetaDataBuilder metaData = new MetaDataBuilder(-1, 0, 300000);
			
			queryBuilder.addFreeQuery("0", QueryStr, metaData);		
							
			dbResponse = queryBuilder.runRequestInFocal(); 
											
			if (dbResponse != null)
			{
				Element root = dbResponse.getRootElement();
				if (root != null)
				{
					Element rows = root.getChild("rowset");
					if (rows != null)
					{				
						List list = rows.getChildren("row");
						for (int j=0;j<list.size();j++)
						{
							Element system = (Element) list.get(j);
							
							String sysno = system.getChildText("SYSNO").trim();							
							
							// SYSNAME is stored untrimmed, unlike the system number used as the
							// key.
							m_Systems.put(sysno,
									new SystemInfo(system.getChildText("SYSNAME"),
													sysno, 
													system.getChildText("NAPPSVRS"), 
													system.getChildText("NUSERS"), 
													system.getChildText("NCLIENTS"),
													system.getChildText("NLOCALES"),
													system.getChildText("NPROGS"),
													system.getChildText("NTRANS")));
						}
					}
				}	
			}        
		}

		catch (Exception e)
		{
			m_Systems.clear();
		}              
	}
	
	/**
	 * For example, a system with 0 users and 0 locales adds 25530, "users", its name, then 25537
	 * and its name.
	 */
	private void analayzeSystemsInfo()
    {
		Iterator<SystemInfo> iter = m_Systems.values().iterator();
		
		while (iter.hasNext()) 
		{
		    SystemInfo sysInfo = iter.next(); 

		    if (sysInfo.m_appsvrs == 0)
			{											
				m_Errors.add(25530);
				m_Errors.add("application servers");
				m_Errors.add(sysInfo.m_SysName);
			}
		    if (sysInfo.m_users == 0)
			{											
				m_Errors.add(25530);
				m_Errors.add("users");
				m_Errors.add(sysInfo.m_SysName);
			}
		    if (sysInfo.m_clients == 0)
			{											
				m_Errors.add(25530);
				m_Errors.add("clients");
				m_Errors.add(sysInfo.m_SysName);
			}		    		    
		    if (sysInfo.m_locales == 0)
			{											
				m_Errors.add(25537);
				m_Errors.add(sysInfo.m_SysName);
			}
		}
    }

	private void checkSAPLoaderFiles()
    {
        log("Checking sap loader files");   			
        // Anything from the 30-minute filter is reported as 25510 and 25511, with the host name
        // and "30".
        FileFilter rfgFilter = new FileFilter(".err", RFG_FILES_SUFF, 30);
        if (rfgFilter.errorFilesFound()) {
            m_Errors.add(25510);
            m_Errors.add(m_CurrentHostName);
        }
        if (rfgFilter.oldFilesFound()) {
            m_Errors.add(25511);
            m_Errors.add(m_CurrentHostName);
            m_Errors.add("30");
        }
        // 720 minutes matches the "12 hours" parameter of 25538.
        rfgFilter = new FileFilter(".err", RFG_FILES_SUFF_PA_TA, 720);
        if (rfgFilter.errorFilesFound()) {
            m_Errors.add(25510);
            m_Errors.add(m_CurrentHostName);
        }
        if (rfgFilter.oldFilesFound()) {
            m_Errors.add(25538);
            m_Errors.add(m_CurrentHostName);
            m_Errors.add("12 hours");
        }
        
    }
    
    private void checkPWLoaderFiles() {
        boolean errorFilesFound = false;
        boolean oldFilesFound = false;

        log("Checking PW loader files");
        for (int i = 0; i < XML_SUB_FOLDERS.length; i++) {
            // The flags from each pass are ORed, so each code is added at most once, however many
            // passes report it.
            FileFilter xmlFilter = new FileFilter(".err", new String[]{".ok"}, 30);
            errorFilesFound |= xmlFilter.errorFilesFound();
            oldFilesFound |= xmlFilter.oldFilesFound();
        }
        if (errorFilesFound) {
            m_Errors.add(25512);
        	m_Errors.add(m_CurrentHostName);
        }
        if (oldFilesFound) {
            m_Errors.add(25513);
            m_Errors.add(m_CurrentHostName);
            m_Errors.add("30");
        }
    }
    
    private void checkFilesCount()
	{
	    log("Checking files count");
		FileFilter rfgFilter = new FileFilter(RFG_FILES_SUFF);
		int count = rfgFilter.getFilesNumber();
		// More than 200 gives 25540 with the count, for example "201".
		if(count > 200)
		{
			m_Errors.add(25540);
			m_Errors.add(String.valueOf(count).trim());
		}

		count = 0;
		for(int i = 0; i < XML_SUB_FOLDERS.length; i++)
		{
			FileFilter xmlFilter = new FileFilter(new String[]{".ok"}, 30);
			count += xmlFilter.getFilesNumber();
		}

		// Reports 25539 with the summed count and the 30-minute limit.
		if(count > 200)
		{	
			m_Errors.add(25539);
			m_Errors.add(String.valueOf(count).trim());
			m_Errors.add("30");
		}			
    }
    
    /**
     * Strictly older than now minus the limit; with 30 minutes, a file exactly 30 minutes old at
     * the moment of the check is not old.
     */
    private boolean dateIsOld(Timestamp dt, int timeDiffMin) {
        boolean res = true;
        Timestamp current = new Timestamp((new Date()).getTime());
        current.setTime(current.getTime() - (long) timeDiffMin * 60 * 1000);
        res = (dt.getTime() < current.getTime());
        return res;
    }
	
	private void addFileNotFoundError(String fileName)
	{
		// The parameter is the relative path as built, such as .\products\sap\ivp\avail.txt.
		m_Errors.add(25528);				
		m_Errors.add(fileName);
	}	

	
	
	// report error code results and other operational status values to the std out
    private void reportIVPCheckResult()
    {
   		// Example: [25528, "x.txt", 25500] prints "+FAIL", then "+25528:" with its text, "+PARAM
   		// 1=x.txt", then "+25500:" with its text.
   		int count = 1;
   		
    	
		if(m_Errors.size() == 0)
		{
			System.out.println("+SUCCESS"); // signal of success 
			log("building IVP result - no errors found");   			
		}
		else
		{
			log("building IVP result - errors found");   
			System.out.println("+FAIL"); // signal of fail 
			
			for (int i = 0; i < m_Errors.size(); i++)
			{
				Object obj = m_Errors.get(i); 
				
				if (obj instanceof Integer)
				{
					if (m_DebugMode)
					{
						System.out.println("\n\n");
					}

					System.out.println("+" + ((Integer)obj).toString().trim() + ":" + getErrorString((Integer)obj)); // error string
					// Restarts parameter numbering at 1 for each new code.
					count = 1;
				}
				else
				{   // parameter of the preceding error code
					// Every non-Integer entry is cast to String, so numeric parameters such as the
					// minute limits are added as text.
					System.out.println("+PARAM " + String.valueOf(count).trim() + "=" + ((String)obj).trim()); // parameter 
					count++;
				}
			}
		}		
	}
	

	
	/**
	 * Example: code 25528 is looked up as message key "2325528".
	 */
	private String getErrorString(Integer errCode)
	{
		// info messages are being encoded with 23XXXX
		return m_Logger.getMSGTranslation("23" + String.valueOf(errCode), null, null);
	}
	
	/**
	 * Counts rows with a COUNT(*) query built from the view name the caller passes; any failure,
	 * including a missing rowset, returns 0.
	 */
	private int getTableRows(String tableName)
    {
		Document dbResponse = null;
		int nRows = 0;
		
		try
		{			
			String sql = "SELECT COUNT(*) NROWS FROM " + tableName;  
			
			QueriesBuilder queryBuilder = new QueriesBuilder("pw", true, false, true);
	
			MetaDataBuilder metaData = new MetaDataBuilder(-1, 0, 300000);
			
			queryBuilder.addFreeQuery("0", sql, metaData);		
			dbResponse = queryBuilder.runRequestInFocal(); 
											
			if (dbResponse != null)
			{
				Element root = dbResponse.getRootElement();
				if (root != null)
				{
					nRows = Integer.parseInt(root.getChild("rowset").getChild("row").getChildText("NROWS"));
				}
			}        
		}

		catch (Exception e)
		{
			nRows = 0;
		}
		
		return nRows;
    }   							
    
    private void log(String str)
    {
    	// logging is disabled
    }
    
    /**
     * Maps a check outcome to the word used in the log lines.
     */
    private String indication(boolean success)
    { 
 	   return success ? "SUCCESS" : "FAIL";
    }   				
}
