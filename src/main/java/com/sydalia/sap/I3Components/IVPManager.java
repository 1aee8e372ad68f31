/*
 * Runs an installation check in one of two modes, chosen by the first argument: the collector
 * agents, or the focal service and loader. It prints a pass or fail report to standard output.
 * Each check reads status text files written by the agents or by helper batch scripts, counts
 * files in the loader folders, or runs queries through QueriesBuilder. Each failure appends an
 * Integer code followed by its String parameters to the shared m_Errors list. The m_CriticalFound
 * flag, read through continueCheck, stops later steps inside a section and is reset before
 * sections that are independent. doWork loads the queries first, runs the chosen mode, and then
 * calls reportIVPCheckResult even after an exception, which turns m_Errors into the output lines.
 */
package com.sydalia.sap.I3Components;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
* Runs the SAP IVP checks for the agents or for the focal and loader and prints the result
*/
public class IVPManager {
	
	/**
	 * Folders are relative to the working directory and use backslash separators, so the checks
	 * expect to be started from the installation root.
	 */
	private final static String IVP_FOLDER  = ".\\products\\sap\\ivp\\"; 
	
	private final static String BIN_FOLDER  = ".\\products\\sap\\bin\\";

	private final static String RFG_FOLDER  = ".\\products\\sap\\rfg\\";

	private final static String XML_FOLDER  = ".\\products\\sap\\xml\\";

	private final static String CFG_FOLDER  = ".\\products\\sap\\cfg\\IS1\\";

	/**
	 * Batch script run by getSAPServicesStatus; it must write the three status files below before
	 * it exits, because they are read right after waitFor.
	 */
	private final static String SERVICES_STATUS_CMD =  BIN_FOLDER + "pssp_ivp_services.bat";

	private final static String SERVICES_STATUS_AGENT =  IVP_FOLDER + "status_agent.txt";

	private final static String SERVICES_STATUS_FOCAL =  IVP_FOLDER + "status_focal.txt";

	private final static String SERVICES_STATUS_LOADER =  IVP_FOLDER + "status_loader.txt";

	/**
	 * Batch script run by checkDiskSpaceAvailable with the drive as its argument; the first line
	 * of DISK_SPACE_STAT must hold the free space in KB as a plain integer.
	 */
	private final static String DISK_SPACE_CMD =  BIN_FOLDER + "pssp_ivp_disk_space.bat";

	private final static String DISK_SPACE_STAT =  IVP_FOLDER + "disk_space.txt";

	private final static String WRKLD_MAIN_FILE =  IVP_FOLDER + "wrkld_main.txt";

	private final static String WRKLD_ARCH_FILE =  IVP_FOLDER + "wrkld_arch.txt";

	private final static String AVAIL_FILE =  IVP_FOLDER + "avail.txt";

	private final static String LOCALE_FILE =  IVP_FOLDER + "locale.txt";

	private final static String LOADER_FILE =  IVP_FOLDER + "loader.txt";
	
	/**
	 * Path to an error list that nothing in this class reads.
	 */
	private final static String ERRORS_FILE =  ".\\products\\sap\\focalpoint\\config\\i4sap-error-list.xml";

	/**
	 * Written with forward slashes, unlike the other paths; loadQueries parses it with SAXBuilder.
	 */
	private final static String QUERY_FILES =  "./products/sap/focalpoint/ivp/pw-queries.xml";

	/**
	 * Name suffixes of loader files in RFG_FOLDER; checkSAPLoaderFiles ages them against 30
	 * minutes, and checkFilesCount counts them.
	 */
	private final static String RFG_FILES_SUFF[] =  {".general",".appsvr", ".rfcsvrdat", ".statmat", ".dimfiles", ".asvrstat", 
		".batchdat2", ".locdat", ".monidat2", ".rfcdat", ".svrstat", ".usrlist2"};

	/**
	 * Subfolders of XML_FOLDER that checkPWLoaderFiles and checkFilesCount scan one by one.
	 */
	private final static String XML_SUB_FOLDERS[] =  {"asvrs\\", "batchs\\", "details\\", "hosts\\", "locs\\", "rfcs\\", "rfcsvr\\", "trans\\"};

	/**
	 * Suffixes for the pa/ta list files, which checkSAPLoaderFiles ages against a longer 12-hour
	 * limit.
	 */
	private final static String RFG_FILES_SUFF_PA_TA[] =  {".palist", ".talist"};

	/**
	 * Each status line starts with a timestamp in characters 0 to 18, in the form yyyy-mm-dd
	 * hh:mm:ss (19 characters), which Timestamp.valueOf parses.
	 */
	private final static int LINE_DATE_START = 0;

	private final static int LINE_DATE_END = 19;

	/**
	 * Character 20 of a status line holds the success flag; fillLineStat treats only "T", in
	 * either case, as success.
	 */
	private final static int LINE_SUCCEED_START = 20;

	private final static int LINE_SUCCEED_END = 21;

	// defines the line stat testucture in the IVP files keps line stats
	private final static int IVP_CREATED = 0;
	/**
	 * Each test id is an index into the AgentFileStat array, so the ids must stay distinct and
	 * below IVP_LIST_SIZE.
	 */
	private final static int IVP_LICENSE = 1;
	private final static int IVP_DB_LOGIN = 2;
	private final static int IVP_SAP_LOGIN = 3;
	private final static int IVP_ARCHIVE_PROCESS = 4;
	private final static int IVP_COLLECT_PROCESS = 5;
	private final static int IVP_THREADS = 6;
	private final static int IVP_LOADER_ALIVE_SENT = 7;
	private final static int IVP_LOADER_ALIVE_RECIV = 8;
	private final static int IVP_LOG = 9;
	private final static int IVP_RFG = 10;
	private final static int IVP_MONI_DAT = 11;
	private final static int IVP_SVR_DAT = 12;
	private final static int IVP_ASVR_DAT = 13;
	private final static int IVP_TA_DAT = 14;
	private final static int IVP_PA_DAT = 15;
	private final static int IVP_USER_DAT = 16;
	/**
	 * Length of the results array: one slot for each id from 0 to 16.
	 */
	private final static int IVP_LIST_SIZE = 17;

	/**
	 * Marks "no age limit" in FileFilter and is also passed as the first MetaDataBuilder argument.
	 */
	private final static int EMPTY_ID = -1;

	// defines the file stats for the different IVP files keps line stats
	private final static int LOADER_LIST[] = {IVP_CREATED, IVP_LOADER_ALIVE_SENT};
	/**
	 * The order of ids in each list is the order of lines in the matching status file: line i of
	 * the file fills the slot FileTestIds[i].
	 */
	private final static int AVAIL_LIST[] = {IVP_CREATED, IVP_LICENSE, IVP_DB_LOGIN, IVP_THREADS, IVP_LOADER_ALIVE_RECIV, IVP_LOG, IVP_RFG};
	private final static int LOCALE_LIST[] = {IVP_CREATED, IVP_DB_LOGIN, IVP_THREADS, IVP_LOADER_ALIVE_RECIV, IVP_LOG, IVP_RFG};
	private final static int WRKLOAD_MAIN_LIST[] = {IVP_CREATED, IVP_LICENSE, IVP_DB_LOGIN, IVP_ARCHIVE_PROCESS, IVP_COLLECT_PROCESS};
	private final static int WRKLOAD_ARCH_LIST[] = {IVP_CREATED, IVP_LOADER_ALIVE_RECIV, IVP_RFG};
	/**
	 * Used for each per-server file wrkld_appsvr_<sysno>_<name>.txt.
	 */
	private final static int WRKLOAD_APPSVR_LIST[] = {IVP_CREATED, IVP_SAP_LOGIN, IVP_MONI_DAT, IVP_SVR_DAT, IVP_ASVR_DAT};
	/**
	 * Single-line lists for the dimension files; only the timestamp of the first line is checked.
	 */
	private final static int WRKLOAD_PA_LIST[] = {IVP_PA_DAT};
	private final static int WRKLOAD_TA_LIST[] = {IVP_TA_DAT};
	private final static int WRKLOAD_USER_LIST[] = {IVP_USER_DAT};

	/**
	 * Set by the "DEBUG" second argument; it only adds blank lines before each error code in the
	 * report.
	 */
	private boolean m_DebugMode = false;
	/**
	 * True when the first argument is "SPCOL" in any case; it selects the agent checks over the
	 * focal checks.
	 */
	private boolean m_CheckCollectors = false;

	/**
	 * Flat list in which each Integer error code is followed by zero or more String parameters;
	 * reportIVPCheckResult relies on this order and casts every non-Integer to String.
	 */
	private ArrayList m_Errors;
	/**
	 * When true, continueCheck returns false and the rest of the current section is skipped; the
	 * section code sets and resets it.
	 */
	private boolean	m_CriticalFound;
	private String m_CurrentHostName;
	private Logger m_Logger;
	/**
	 * Map from system number to SystemInfo, filled by buildSystemsList; a repeated system number
	 * replaces the earlier entry.
	 */
	private HashMap	m_Systems = null ;

	/**
	 * These query strings are filled by loadQueries from root children of the same name and stay
	 * null when a child is missing.
	 */
	private String SYSTEMS_LIST_FULL_QUERY_PW;		// query to get all systems + parameters
	private String SYSTEMS_LIST_SHORT_QUERY_PW;		// query to get systems number and names
	private String APPSVR_LIST_QUERY_PW;			// query to get all applications servers + parameters
	private String SYSTEMS_LIST_QUERY_PW;			// query to get systems id fro PW
	private String SYSTEMS_LIST_QUERY_HSQL;			// query to get systems id fro HSQL "SAPInstanceList" pdrl
	private String LOCALES_WITH_NO_SYSTEM;			// query to get locales with no systems

	/**
	 * Filter used only for its counters: accept always returns false, so listFiles returns an
	 * empty array while the filter records what it saw.
	 */
	class FileFilter implements FilenameFilter
	{
		/**
		 * Suffix that marks error files; null in the single-argument constructor, which turns that
		 * check off.
		 */
		private String m_ErrorPrefix = null;
		private String m_MarkPrefix[];
		private boolean m_ErrorFilesFound = false;
		/**
		 * Set once any marked file is older than m_OldMin minutes.
		 */
		private boolean m_OldFilesFound = false;
		/**
		 * Age limit in minutes; zero or EMPTY_ID counts every marked file whatever its age.
		 */
		private int m_OldMin;
		/**
		 * Counts marked files: only the old ones when an age limit is set, otherwise all of them.
		 */
		private int m_nFiles;

		public FileFilter(String marksPrefix[])
		{
			m_MarkPrefix = marksPrefix;
			m_OldMin = EMPTY_ID;
			m_nFiles = 0;
		}

		public FileFilter(String marksPrefix[], int oldMinutes)
		{
			m_MarkPrefix = marksPrefix;
			m_OldMin = oldMinutes;
			m_nFiles = 0;
		}

		public FileFilter(String errorPrefix, String marksPrefix[], int oldMinutes)
		{
			m_ErrorPrefix = errorPrefix;
			m_MarkPrefix = marksPrefix;
			m_OldMin = oldMinutes;
			m_nFiles = 0;
		}

		public boolean errorFilesFound()
		{
			return m_ErrorFilesFound;
		}

		public boolean oldFilesFound()
		{
			return m_OldFilesFound;
		}

		public int getFilesNumber()
		{
			return m_nFiles;
		}

		/**
		 * The error suffix check runs on every name, whether or not it matches a mark suffix, so
		 * one name can both flag an error and be counted.
		 */
		public boolean accept(File dir, String name)
		{
			boolean found = false;

			if(m_ErrorPrefix != null && name.endsWith(m_ErrorPrefix))
			{
				m_ErrorFilesFound = true;
			}

			for(int i=0; i<m_MarkPrefix.length && !found; i++)
			{
				if(name.endsWith(m_MarkPrefix[i]))
				{
					found = true;
				}
			}

			if(found)
			{
				if(m_OldMin > 0)
				{
					// The path is rebuilt with a backslash so that lastModified can be read; with
					// a limit of 30, a file last changed 45 minutes ago counts as old.
					File file = new File(dir.getAbsolutePath() + "\\" + name);
					if(dateIsOld(new Timestamp(file.lastModified()), m_OldMin))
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

			// Returning false keeps every entry out of the listFiles result; callers read only the
			// counters.
			return false;
		}
	}

	/**
	 * Parsed state of one status line; one array of these is reused for every file, so its content
	 * is valid only until the next readFileStatistics call.
	 */
	private class AgentFileStat
	{
		public String m_LineDbg;
		public boolean m_LineEmpty;
		public Timestamp m_Date;
		public boolean m_Succeeded;

		public AgentFileStat()
		{
		}

		/**
		 * Restores the "line absent" state, so that a slot the current file does not fill fails
		 * the checks that read it.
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
	 * Counts for one system from a systems query row; analayzeSystemsInfo compares them with fixed
	 * thresholds.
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

		public SystemInfo(String sysName, String sysNo, String appsvrs, String users, String clients, String locales, String progs, String trans)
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
		 * Null or empty text gives 0; any other non-numeric text throws NumberFormatException,
		 * which buildSystemsList catches by clearing m_Systems.
		 */
		private int toNum(String str)
		{
			int val = 0;
			if(str != null && str.length() > 0)
			{
				val = Integer.parseInt(str);
			}
			return val;
		}
	}

	/**
	 * One application server row from the server query; the system number is already padded to two
	 * digits.
	 */
	private class AppsvrInfo
	{
		public String m_SysName;
		public String m_SysNo;
		public String m_Name;
		public String m_User;
		public String m_Pass;
		public String m_Client;

		public AppsvrInfo(String sysName, String sysNo, String name, String user, String pass, String client)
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
	 * All flags start false, so a failed status query reads as "nothing running".
	 */
	private class ServicesStatus
	{
		public boolean m_CollectorsRunning = false;
		public boolean m_FocalRunning = false;
		public boolean m_LoaderRunning = false;

		public ServicesStatus()
		{
		}
	}

	public static void main(String[] args)
	{
		boolean debugMode = false;

		// The constructor reads the mode and debug flags from args; doWork does the whole run and
		// prints the result.
		IVPManager Manager = new IVPManager(args);

		Manager.doWork();
	}

	/**
	 * Reads at most two arguments: args[0] selects the mode and args[1] the debug output; an empty
	 * array gives focal mode without debug.
	 */
	public IVPManager(String[] args)
	{
		m_Errors = new ArrayList();
		m_Systems = new HashMap();
		m_CriticalFound = false;
		// Resolved once here because many error entries use the host name as a parameter.
		m_CurrentHostName = getLocalhostName();

		if(args.length > 1 && args[1] != null && args[1].equalsIgnoreCase("DEBUG"))
		{
			m_DebugMode = true;
		}

		if(args.length > 0 && args[0] != null)
		{
			m_CheckCollectors = args[0].equalsIgnoreCase("SPCOL");
		}
	}

	/**
	 * Picks the logger name by mode and then runs either the collector or the focal checks. Any
	 * exception adds the general error code, and the report is printed afterwards in every case.
	 */
	public void doWork()
	{
		boolean err;

		try
		{
			if(m_CheckCollectors)
			{
				m_Logger = LogService.loadLogger("sap.ivp.agents", null, "SP", "FP", null, "SP", false, null);
				log("Starting IVP check for the agents");
			}
			else
			{
				m_Logger = LogService.loadLogger("sap.ivp.focal", null, "SP", "FP", null, "SP", false, null);
				log("Starting IVP check for the focal + loader");
			}

			// loadQueries returns true on failure; the query strings it fills are needed by both
			// check paths, so a failure skips them.
			err = loadQueries();

			if(err)
			{
				setIVPManagerGeneralError();
			}
			else if(m_CheckCollectors)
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
			log("IVP general error exception");
			setIVPManagerGeneralError();
		}

		reportIVPCheckResult();
	}

	/**
	 * Parses the queries XML and copies six child texts into the query fields. Returns true when
	 * parsing fails, so the result means "error", not "success".
	 */
	private boolean loadQueries()
	{
		boolean err = false;

		try
		{
			SAXBuilder saxBuilder = new SAXBuilder();
			Document doc = saxBuilder.build(new File(QUERY_FILES));

			Element root = doc.getRootElement();

			SYSTEMS_LIST_FULL_QUERY_PW = root.getChildText("SYSTEMS_LIST_FULL_QUERY_PW");
			SYSTEMS_LIST_SHORT_QUERY_PW = root.getChildText("SYSTEMS_LIST_SHORT_QUERY_PW");
			APPSVR_LIST_QUERY_PW = root.getChildText("APPSVR_LIST_QUERY_PW");
			SYSTEMS_LIST_QUERY_PW = root.getChildText("SYSTEMS_LIST_QUERY_PW");
			SYSTEMS_LIST_QUERY_HSQL = root.getChildText("SYSTEMS_LIST_QUERY_HSQL");
			LOCALES_WITH_NO_SYSTEM = root.getChildText("LOCALES_WITH_NO_SYSTEM");
		}
		catch(Exception e)
		{
			err = true;
		}

		log("Load queries XML file - \\products\\sap\\focalpoint\\ivp\\pw-queries.xml - " + (err ? "FAIL" : "SUCCESS"));

		return err;
	}

	/**
	 * Adds code 25500 with no parameters.
	 */
	public void setIVPManagerGeneralError()
	{
		m_Errors.add(new Integer(25500));
	}

	private boolean continueCheck()
	{
		return !m_CriticalFound;
	}

	/**
	 * Collector mode. Steps run in order: service status, then the system list, then the config
	 * files, then the availability, locale, workload and loader status files, then disk space. A
	 * stopped collector skips everything except the disk space check.
	 */
	private void performIVPCheckCollectors()
	{
		m_CriticalFound = false;

		// 1. check if collectors are running
		ServicesStatus status = getSAPServicesStatus();

		if(!status.m_CollectorsRunning)
		{
			m_CriticalFound = true;
			addServiceNotRunningError(25501);
		}

		log("Collectors running result - " + indication(status.m_CollectorsRunning));

		// 2. check validity of the config files
		if(continueCheck())
		{
			// Reset so that the file checks start with the flag cleared.
			m_CriticalFound = false;

			log("building list of sap systems");
			buildSystemsList(SYSTEMS_LIST_SHORT_QUERY_PW);

			// An empty map means the short systems query returned no rows or failed.
			if(m_Systems.size() == 0)
			{
				m_Errors.add(new Integer(25529));
			}
			else if(checkCfgFiles())
			{
				// 3. check validity of the files created by the collectors
				int	FileTestIds[] = new int[IVP_LIST_SIZE];
				// One slot per test id, shared by every status file read below.
				AgentFileStat FileTestResults[] = new AgentFileStat[IVP_LIST_SIZE];
				boolean bError;

				for(int i=0; i<FileTestResults.length; i++)
				{
					FileTestResults[i] = new AgentFileStat();
				}
	
				// check availability
				log("checking the availability agent");
	
				// The availability file is analysed only when its view has rows; a failed count
				// query returns 0 and is reported as code 25535.
				if(getTableRows("AVAILAGENTAPPSERVER_VIEW_1") > 0)
				{
					bError = readFileStatistics(AVAIL_FILE, AVAIL_LIST, FileTestResults);
		
					if(!bError)
					{
						analayzeAvailFile(FileTestResults);
					}
					else
					{
						addFileNotFoundError(AVAIL_FILE);
					}
				}
				else
				{
					m_Errors.add(new Integer(25535));
					m_Errors.add("availability");
				}

				// check locale
				m_CriticalFound = false;
				log("checking the locale agent");
	
				if(getTableRows("AI_LOCAGENT_PINGER_VIEW_1") > 0)
				{
					bError = readFileStatistics(LOCALE_FILE, LOCALE_LIST, FileTestResults);
		
					if(!bError)
					{
						analayzeLocaleFile(FileTestResults);
					}
					else
					{
						addFileNotFoundError(LOCALE_FILE);
					}
				}
				else
				{
					m_Errors.add(new Integer(25536));
				}
	
				// check workload
				log("checking the workload agent");
	
				if(getTableRows("WRKLDAGENTAPPSERVER_VIEW_1") > 0)
				{
					ArrayList appsvrList = new ArrayList();
					HashMap defAppsvrList = new HashMap();

					log("building the application servers list");
					// Fills both collections: every server row, and the first server row seen for
					// each system name.
					buildAppsvrsList(appsvrList, defAppsvrList);

					if(appsvrList.size() > 0)
					{
						// The file error flag itself becomes the critical flag, so a missing main
						// workload file stops the per-server and archive checks.
						m_CriticalFound = readFileStatistics(WRKLD_MAIN_FILE, WRKLOAD_MAIN_LIST, FileTestResults);

						if(continueCheck())
						{
							analayzeWrkldMainFile(FileTestResults);
						}
						else
						{
							addFileNotFoundError(WRKLD_MAIN_FILE);
						}

						if(continueCheck())
						{
							analayzeAppSvrsFiles(FileTestResults, appsvrList, defAppsvrList);
						}
		
						if(continueCheck())
						{
							bError = readFileStatistics(WRKLD_ARCH_FILE, WRKLOAD_ARCH_LIST, FileTestResults);
		
							if(!bError)
							{
								analayzeWrkldArchFile(FileTestResults);
							}
							else
							{
								addFileNotFoundError(WRKLD_ARCH_FILE);
							}
						}
					}
				}
				else
				{
					m_Errors.add(new Integer(25535));
					m_Errors.add("workload");
				}
	
				// check loader
				m_CriticalFound = false;
				bError = readFileStatistics(LOADER_FILE, LOADER_LIST, FileTestResults);
		
				if(!bError)
				{
					analayzeLoaderFile(FileTestResults);
				}
				else
				{
					addFileNotFoundError(LOADER_FILE);
				}
			}
		}

		// Check disk space available
		checkDiskSpaceAvailable(5000);
	}

	/**
	 * Checks that three agent config files exist, adds code 25533 with the file name and agent
	 * name for each missing one, and returns false if any is missing. All three are checked, so
	 * every missing file is reported.
	 */
	private boolean checkCfgFiles()
	{
		boolean ok = true;
		File file;

		file = new File(CFG_FOLDER + "sapcfg.txt");

		if(!file.exists())
		{
			m_Errors.add(new Integer(25533));
			m_Errors.add("sapcfg.txt");
			m_Errors.add("workload");
			ok = false;
		}

		file = new File(CFG_FOLDER + "loccfg.txt");

		if(!file.exists())
		{
			m_Errors.add(new Integer(25533));
			m_Errors.add("loccfg.txt");
			m_Errors.add("locale");
			ok = false;
		}

		file = new File(CFG_FOLDER + "rfccfg.txt");

		if(!file.exists())
		{
			m_Errors.add(new Integer(25533));
			m_Errors.add("rfccfg.txt");
			m_Errors.add("availability");
			ok = false;
		}

		log("Checking agents configuration files - " + indication(ok));

		return ok;
	}

	/**
	 * Runs the status script, waits for it to finish, and then reads the three files it writes; an
	 * exception at any step gives a status with everything false.
	 */
	private ServicesStatus getSAPServicesStatus()
	{
		ServicesStatus res = new ServicesStatus();

		try
		{
			Process p = Runtime.getRuntime().exec(SERVICES_STATUS_CMD);
			p.waitFor();

			// The agent file must hold a line equal to "+START"; the focal and loader files must
			// hold "SERVICE_RUNNING".
			res.m_CollectorsRunning = findInTextFile(SERVICES_STATUS_AGENT, "+START");
			res.m_FocalRunning = findInTextFile(SERVICES_STATUS_FOCAL, "SERVICE_RUNNING");
			res.m_LoaderRunning = findInTextFile(SERVICES_STATUS_LOADER, "SERVICE_RUNNING");
		}
		catch(Exception e)
		{
			res = new ServicesStatus();
		}

		return res;
	}

	// true if any line of the file equals the given string, ignoring case
	private boolean findInTextFile(String fileName, String str)
	{
		boolean res = false;

		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
	
			String line = br.readLine();

			while(line != null)
			{
				if(line.equalsIgnoreCase(str))
				{
					res = true;
				}
				line = br.readLine();
			}
			br.close();
		}
		catch(Exception e)
		{
			res = false;
		}

		return res;
	}

	/**
	 * Adds the code with the local host name as its only parameter.
	 */
	private void addServiceNotRunningError(int errorCode)
	{
		m_Errors.add(new Integer(errorCode));
		m_Errors.add(m_CurrentHostName);
	}

	private String getLocalhostName()
	{
		String name = null;

		try
		{
			InetAddress in = InetAddress.getLocalHost();
			name = in.getHostName();
		}
		catch(Exception e)
		{
		}

		if(name == null)
		{
			// Fallback so that the host parameter is never null, because reportIVPCheckResult
			// calls trim on it.
			name = "<host-unknown>";
		}

		return name;
	}

	/**
	 * Asks the disk space script for the free KB on the drive of the working directory and reports
	 * code 25502 when it is at or below the limit. Any failure, including a non-numeric line,
	 * leaves tooLow false and adds no error.
	 */
	private void checkDiskSpaceAvailable(int limitInKB)
	{
		String drive = null;
		boolean tooLow = false;

		try
		{
			String path = System.getProperty("user.dir");
			// Keeps the text up to and including the first backslash; "C:\inst" gives "C:\".
			// Without a backslash, indexOf returns -1 and the drive becomes "".
			drive = path.substring(0, path.indexOf("\\") + 1);

			Process p = Runtime.getRuntime().exec(new String[] {DISK_SPACE_CMD, drive});
			p.waitFor();

			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(DISK_SPACE_STAT)));

			String line = br.readLine();
			if(line != null)
			{
				int diskSpaceKB = Integer.parseInt(line);
				if(diskSpaceKB <= limitInKB)
				{
					tooLow = true;
				}
			}
			br.close();
		}
		catch(Exception e)
		{
		}

		if(tooLow)
		{
			m_Errors.add(new Integer(25502));
			m_Errors.add(drive);
			m_Errors.add(m_CurrentHostName);
			// The limit is shown in MB using integer division: 5000 KB gives "5MB".
			m_Errors.add((limitInKB / 1000) + "MB");
		}
	}

	/**
	 * Runs the application server query and fills both collections from the rows. Any exception
	 * clears both, so a partial read is never used.
	 */
	private void buildAppsvrsList(ArrayList appsvrList, HashMap defAppsvrList)
	{
		Document dbResponse = null;

		try
		{
			QueriesBuilder queryBuilder = new QueriesBuilder("pw",true,false,true);
			MetaDataBuilder metaData = new MetaDataBuilder(EMPTY_ID, 0, 300000);

			// Add static Free SQL - through PW
			queryBuilder.addFreeQuery("0", APPSVR_LIST_QUERY_PW, metaData);

			dbResponse = queryBuilder.runRequestInFocal();

			if(dbResponse != null)
			{
				Element root = dbResponse.getRootElement();

				if(root != null)
				{
					Element rows = root.getChild("rowset");

					if(rows != null)
					{
						List list = rows.getChildren("row");
						
						for(int i=0; i<list.size(); i++)
						{
							Element appsvr = (Element)list.get(i);
							String sysName = appsvr.getChildText("SYSNAME").trim();
							// Pads the system number to two digits: "5" becomes "005" and then
							// "05"; "123" becomes "00123" and then "23".
							String sysno = "00" + appsvr.getChildText("SYSNO").trim();

							sysno = sysno.substring(sysno.length() - 2);

							String name = appsvr.getChildText("APPSVR").trim();
							String user = appsvr.getChildText("USERNAME").trim();
							String pass = appsvr.getChildText("PASS").trim();
							String client = appsvr.getChildText("CLIENT").trim();

							if(appsvrList != null)
							{
								appsvrList.add(new AppsvrInfo(sysName, sysno, name, user, pass, client));
							}

							name = appsvr.getChildText("DEF_APPSVR").trim();

							// Only the first row of each system name sets that system's default
							// server, so row order decides which server is used for the dimension
							// files.
							if(defAppsvrList.get(sysName) == null)
							{
								defAppsvrList.put(sysName, new AppsvrInfo(sysName, sysno, name, user, pass, client));
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			if(appsvrList != null)
			{
				appsvrList.clear();
			}
			defAppsvrList.clear();
		}
	}

	/**
	 * Reads one status file line by line into FileTestResults, mapping line i to slot
	 * FileTestIds[i]. Returns true if the file is missing or any line fails to parse. A file with
	 * more lines than FileTestIds has entries throws ArrayIndexOutOfBoundsException, which the
	 * catch also turns into a file error.
	 */
	private boolean readFileStatistics(String fileName, int[] FileTestIds, AgentFileStat[] FileTestResults)
	{
		boolean fileError = false;
		BufferedReader br;
		int i;

		// All slots are reset first, so slots not listed for this file read as absent.
		for(i=0; i < FileTestResults.length; i++)
		{
			FileTestResults[i].init();
		}

		try
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
	
			i=0;

			String line = br.readLine();
			while(line != null)
			{
				AgentFileStat fileStat = FileTestResults[FileTestIds[i]];
				fillLineStat(FileTestIds[i], FileTestResults[FileTestIds[i]], line);
				line = br.readLine();
				i++;
			}
			br.close();
		}
		catch(Exception e)
		{
			fileError = true;
		}
		return fileError;
	}

	/**
	 * An empty line is kept only in m_LineDbg and leaves the slot marked empty. For non-empty
	 * lines, the timestamp in characters 0 to 18 is parsed for every id, and the success flag only
	 * for the ids in the second group. A line shorter than 19 or 21 characters throws, which
	 * readFileStatistics reports as a file error.
	 */
	private void fillLineStat(int testId, AgentFileStat fileStat, String line)
	{
		fileStat.m_LineDbg = line;

		if(line == null || line.length() <= 0)
		{
			return;
		}

		switch(testId)
		{
			case IVP_CREATED:
			case IVP_LOADER_ALIVE_SENT:
			case IVP_LOADER_ALIVE_RECIV:
			case IVP_LOG:
			case IVP_RFG:
			case IVP_MONI_DAT:
			case IVP_SVR_DAT:
			case IVP_ASVR_DAT:
			case IVP_TA_DAT:
			case IVP_PA_DAT:
			case IVP_USER_DAT:
			{
				fileStat.m_LineEmpty = false;
				fileStat.m_Date = Timestamp.valueOf(line.substring(LINE_DATE_START, LINE_DATE_END));
				break;
			}
			case IVP_LICENSE:
			case IVP_DB_LOGIN:
			case IVP_SAP_LOGIN:
			case IVP_ARCHIVE_PROCESS:
			case IVP_COLLECT_PROCESS:
			case IVP_THREADS:
			{
				fileStat.m_LineEmpty = false;
				fileStat.m_Date = Timestamp.valueOf(line.substring(LINE_DATE_START, LINE_DATE_END));
				// For example, a line with "T" at index 20 sets m_Succeeded; "F" or any other
				// letter leaves it false.
				fileStat.m_Succeeded = line.substring(LINE_SUCCEED_START, LINE_SUCCEED_END).equalsIgnoreCase("T");
				break;
			}
		}
	}

	/**
	 * Checks the main workload file: license, then the database login, then the archive and
	 * collect process flags. A critical result from the license check stops the later steps.
	 */
	private void analayzeWrkldMainFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "workload";

		analyzeFileCreation(FileTestResults[IVP_CREATED]);

		if(continueCheck())
		{
			analyzeLicense(FileTestResults[IVP_LICENSE], agentName);
		}

		if(continueCheck())
		{
			analyzeDBConnection(FileTestResults[IVP_DB_LOGIN], agentName);
		}

		if(continueCheck())
		{
			// These two flags are checked only for success; their timestamps are not compared with
			// the current time.
			if(!analayzeSucceeded(FileTestResults[IVP_ARCHIVE_PROCESS]))
			{
				m_Errors.add(new Integer(25517));
				m_Errors.add(m_CurrentHostName);
				m_CriticalFound = true;
			}

			if(!analayzeSucceeded(FileTestResults[IVP_COLLECT_PROCESS]))
			{
				m_Errors.add(new Integer(25518));
				m_Errors.add(m_CurrentHostName);
				m_CriticalFound = true;
			}
		}
	}

	/**
	 * Checks each server's statistics file, then the dimension list files of each system's default
	 * server.
	 */
	private void analayzeAppSvrsFiles(AgentFileStat[] FileTestResults, ArrayList appsvrList, HashMap defAppsvrList)
	{
		// check all application servers
		AppsvrInfo appsvr;

		for(int i=0; i<appsvrList.size(); i++)
		{
			appsvr = (AppsvrInfo)appsvrList.get(i);

			log("checking application server: " + appsvr.m_Name);

			analayzeAppsvrFile(appsvr, FileTestResults);
		}

		// check PA and TA lists for the default appsvr of each system
		log("checking pa/ta/usr list files");
		Iterator iter = defAppsvrList.values().iterator();
		while(iter.hasNext())
		{
			appsvr = (AppsvrInfo)iter.next();
	
			// 11000 minutes is about 7.6 days, the limit described as "a week" in the message.
			analayzeDimFile(appsvr, "transactions", "talist", WRKLOAD_PA_LIST, 11000, FileTestResults, "a week");
			analayzeDimFile(appsvr, "programs", "palist", WRKLOAD_TA_LIST, 11000, FileTestResults, "a week");
		}
	}

	/**
	 * The file name is built from the two-digit system number and the server name, for example
	 * wrkld_appsvr_05_<name>.txt.
	 */
	private void analayzeAppsvrFile(AppsvrInfo appsvr, AgentFileStat[] FileTestResults)
	{
		String fileName = IVP_FOLDER + "wrkld_appsvr_" + appsvr.m_SysNo + "_" + appsvr.m_Name + ".txt";
		boolean fileError = readFileStatistics(fileName, WRKLOAD_APPSVR_LIST, FileTestResults);

		if(!fileError)
		{
			analyzeFileCreation(FileTestResults[IVP_CREATED]);

			if(continueCheck())
			{
				analyzeDBConnection(FileTestResults[IVP_SAP_LOGIN], appsvr.m_SysNo + "_" + appsvr.m_Name);
			}

			if(continueCheck())
			{
				// Each of the three statistics lines must be dated within the last 30 minutes;
				// each stale line adds its own 25541 entry.
				if(!analayzeTimeRange(FileTestResults[IVP_MONI_DAT], 30))
				{
					m_Errors.add(new Integer(25541));
					m_Errors.add(appsvr.m_Name);
					m_Errors.add(appsvr.m_SysName);
					m_Errors.add("steps statistics");
					m_Errors.add("30");
				}

				if(!analayzeTimeRange(FileTestResults[IVP_SVR_DAT], 30))
				{
					m_Errors.add(new Integer(25541));
					m_Errors.add(appsvr.m_Name);
					m_Errors.add(appsvr.m_SysName);
					m_Errors.add("server statistics");
					m_Errors.add("30");
				}

				if(!analayzeTimeRange(FileTestResults[IVP_ASVR_DAT], 30))
				{
					m_Errors.add(new Integer(25541));
					m_Errors.add(appsvr.m_Name);
					m_Errors.add(appsvr.m_SysName);
					m_Errors.add("application server statistics");
					m_Errors.add("30");
				}
			}
		}
		else
		{
			addFileNotFoundError(fileName);
		}
	}

	/**
	 * Reads one list file and reports code 25523 when the file cannot be read or its first listed
	 * line is older than timeDiffMin minutes.
	 */
	private void analayzeDimFile(AppsvrInfo appsvr, String dimName, String dimPrefix, int[] dimStat, int timeDiffMin, AgentFileStat[] FileTestResults, String duration)
	{
		String fileName = IVP_FOLDER + "wrkld_" + dimPrefix + "_" + appsvr.m_SysNo + "_" + appsvr.m_Name + ".txt";

		boolean fileError = readFileStatistics(fileName, dimStat, FileTestResults);

		if(fileError || !analayzeTimeRange(FileTestResults[dimStat[0]], timeDiffMin))
		{
			m_Errors.add(new Integer(25523));
			m_Errors.add(dimName);
			m_Errors.add(appsvr.m_SysName);
			m_Errors.add(duration);
		}
	}

	private void analayzeWrkldArchFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "workload";

		analyzeFileCreation(FileTestResults[IVP_CREATED]);

		if(continueCheck())
		{
			analyzeLoaderAliveRecieved(FileTestResults[IVP_LOADER_ALIVE_RECIV], agentName);
		}

		if(continueCheck())
		{
			analyzeRfgDir(FileTestResults[IVP_RFG], agentName);
		}
	}

	/**
	 * Runs the availability checks in order, from file creation to the rfg folder; the license and
	 * thread checks can set the critical flag and stop the rest.
	 */
	private void analayzeAvailFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "availability";

		analyzeFileCreation(FileTestResults[IVP_CREATED]);

		if(continueCheck())
		{
			analyzeLicense(FileTestResults[IVP_LICENSE], agentName);
		}

		if(continueCheck())
		{
			analyzeDBConnection(FileTestResults[IVP_DB_LOGIN], agentName);
		}

		if(continueCheck())
		{
			analyzeSamplingThreads(FileTestResults[IVP_THREADS], agentName);
		}

		if(continueCheck())
		{
			analyzeLoaderAliveRecieved(FileTestResults[IVP_LOADER_ALIVE_RECIV], agentName);
		}

		if(continueCheck())
		{
			analyzeLogDir(FileTestResults[IVP_LOG], agentName);
		}

		if(continueCheck())
		{
			analyzeRfgDir(FileTestResults[IVP_RFG], agentName);
		}
	}

	/**
	 * Same order as the availability checks, but without the license step, matching the shorter
	 * LOCALE_LIST.
	 */
	private void analayzeLocaleFile(AgentFileStat[] FileTestResults)
	{
		String agentName = "locale";

		analyzeFileCreation(FileTestResults[IVP_CREATED]);

		if(continueCheck())
		{
			analyzeDBConnection(FileTestResults[IVP_DB_LOGIN], agentName);
		}

		if(continueCheck())
		{
			analyzeSamplingThreads(FileTestResults[IVP_THREADS], agentName);
		}

		if(continueCheck())
		{
			analyzeLoaderAliveRecieved(FileTestResults[IVP_LOADER_ALIVE_RECIV], agentName);
		}

		if(continueCheck())
		{
			analyzeLogDir(FileTestResults[IVP_LOG], agentName);
		}

		if(continueCheck())
		{
			analyzeRfgDir(FileTestResults[IVP_RFG], agentName);
		}
	}

	/**
	 * The loader file has only a creation line and an alive-sent timestamp.
	 */
	private void analayzeLoaderFile(AgentFileStat[] FileTestResults)
	{
		analyzeFileCreation(FileTestResults[IVP_CREATED]);

		if(continueCheck())
		{
			analyzeLoaderAliveSent(FileTestResults[IVP_LOADER_ALIVE_SENT]);
		}
	}

	/**
	 * This overload also requires the line to be dated within timeDiffMin minutes.
	 */
	private boolean analayzeSucceeded(AgentFileStat lineStat, int timeDiffMin)
	{
		boolean res = false;

		if(lineStat != null)
		{
			if(!lineStat.m_LineEmpty && lineStat.m_Date != null && lineStat.m_Succeeded)
			{
				res = !dateIsOld(lineStat.m_Date, timeDiffMin);
			}
		}

		return res;
	}

	/**
	 * True only when the line was present and its flag was "T"; the date is not checked.
	 */
	private boolean analayzeSucceeded(AgentFileStat lineStat)
	{
		boolean res = false;

		if(lineStat != null)
		{
			if(!lineStat.m_LineEmpty && lineStat.m_Succeeded)
			{
				res = true;
			}
		}

		return res;
	}

	/**
	 * True when the line is present and dated no earlier than now minus timeDiffMin minutes. With
	 * 15, a line dated 10 minutes ago passes and one dated 20 minutes ago fails. Zero or less
	 * accepts any dated line.
	 */
	private boolean analayzeTimeRange(AgentFileStat lineStat, int timeDiffMin)
	{
		boolean res = false;

		if(lineStat != null)
		{
			if(!lineStat.m_LineEmpty && lineStat.m_Date != null)
			{
				if(timeDiffMin > 0)
				{
					Timestamp ts = new Timestamp(new java.util.Date().getTime());
					ts.setTime(ts.getTime() - timeDiffMin * 60 * 1000);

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
		}

		return res;
	}

	private void analyzeFileCreation(AgentFileStat lineStat)
	{
	}

	/**
	 * A license failure is critical and stops the remaining steps of that agent's analysis.
	 */
	private void analyzeLicense(AgentFileStat lineStat, String agentName)
	{
		if(!analayzeSucceeded(lineStat))
		{
			m_Errors.add(new Integer(25515));
			m_Errors.add(agentName);
			m_CriticalFound = true;
		}
	}

	/**
	 * A login failure is reported but is not critical, so the later steps still run.
	 */
	private void analyzeDBConnection(AgentFileStat lineStat, String agentName)
	{
		if(!analayzeSucceeded(lineStat))
		{
			m_Errors.add(new Integer(25516));
			m_Errors.add(agentName);
		}
	}

	private void analyzeSamplingThreads(AgentFileStat lineStat, String agentName)
	{
		if(!analayzeSucceeded(lineStat))
		{
			m_Errors.add(new Integer(25524));
			m_Errors.add(agentName);
			m_CriticalFound = true;
		}
	}

	/**
	 * The loader-alive, log and rfg checks below each require a timestamp no more than 15 minutes
	 * old and report "15" as a parameter.
	 */
	private void analyzeLoaderAliveRecieved(AgentFileStat lineStat, String agentName)
	{
		if(!analayzeTimeRange(lineStat, 15))
		{
			m_Errors.add(new Integer(25525));
			m_Errors.add(agentName);
			m_Errors.add("15");
		}
	}

	private void analyzeLoaderAliveSent(AgentFileStat lineStat)
	{
		if(!analayzeTimeRange(lineStat, 15))
		{
			m_Errors.add(new Integer(25514));
			m_Errors.add("15");
		}
	}

	private void analyzeLogDir(AgentFileStat lineStat, String agentName)
	{
		if(!analayzeTimeRange(lineStat, 15))
		{
			m_Errors.add(new Integer(25526));
			m_Errors.add(agentName);
			m_Errors.add("15");
		}
	}

	private void analyzeRfgDir(AgentFileStat lineStat, String agentName)
	{
		if(!analayzeTimeRange(lineStat, 15))
		{
			m_Errors.add(new Integer(25527));
			m_Errors.add(agentName);
			m_Errors.add("15");
		}
	}

	/**
	 * Focal mode. Steps run in order: service status, the i3 ping, PW connectivity, and the
	 * PW-based system checks only when PW answered, then disk space, loader file ages and file
	 * counts, which run in any case.
	 */
	private void performIVPCheckFocal()
	{
		// 0. check if services are running
		m_CriticalFound = false;

		ServicesStatus status = getSAPServicesStatus();

		log("Focal running result - " + indication(status.m_FocalRunning));

		if(!status.m_FocalRunning)
		{
			addServiceNotRunningError(25503);
		}

		if(!status.m_LoaderRunning)
		{
			addServiceNotRunningError(25504);
		}

		log("Focal running result - " + indication(status.m_FocalRunning));
		log("loader running result - " + indication(status.m_LoaderRunning));

		// 1. check connectivity to I3
		checkConnectivityToI3();

		// 2. check connectivity to PW 
		if(checkConnectivityToPW())
		{
			// 3. check systems consistency
			checkSystemsConsistency();

			// 4. get systems & parameters to be used

			// 5. check definition data
			buildSystemsList(SYSTEMS_LIST_FULL_QUERY_PW);
			checkLocalesWithNoSystem();
			analayzeSystemsInfo();
		}

		// 6. check disk space available
		checkDiskSpaceAvailable(5000);
		
		// 7. check for SAP loader files
		checkSAPLoaderFiles();

		// 8. check for PW loader files
		checkPWLoaderFiles();

		// 9. check files count to protect from congestion
		checkFilesCount();
	}

	/**
	 * Sends an empty ClientData to the "in-ping-pong" service with a 30-second timeout; any
	 * non-null reply counts as connected.
	 */
	private void checkConnectivityToI3()
	{
		ClientData cd = null;
		boolean ok = false;

		try
		{
			cd = new ClientData(null, null);
			ClientRequestor cr = new ClientRequestor("in-ping-pong");

			cr.setTimeout(30000);
			cd = cr.sendAndReceive(cd);

			if(cd != null)
			{
				ok = true;
			}
		}
		catch(Exception e)
		{
		}

		if(!ok)
		{
			m_Errors.add(new Integer(25505));
			m_Errors.add(m_CurrentHostName);
		}

		log("Connectivity to i3 - " + indication(ok));
	}

	/**
	 * Sends a count query to PW and counts it as a success only when the reply's root has an error
	 * child whose code text is "0". A missing element or an exception counts as failure and adds
	 * code 25506.
	 */
	private boolean checkConnectivityToPW()
	{
		Document dbResponse = null;
		boolean ok = false;

		try
		{
			QueriesBuilder queryBuilder = new QueriesBuilder("pw",true,false,true);
			MetaDataBuilder metaData = new MetaDataBuilder(EMPTY_ID, 0, 300000);

			// Add static Free SQL - through PW
			queryBuilder.addFreeQuery("0", "select count(*) dummy from pw_spid_ai_sids", metaData);

			ClientData cd = queryBuilder.sendRequestToPW();
			dbResponse = cd.getReturnedXml();

			if(dbResponse != null)
			{
				Element tmp = dbResponse.getRootElement();

				if(tmp != null)
				{
					tmp = tmp.getChild("error");

					if(tmp != null)
					{
						ok = tmp.getChildText("code").equals("0");
					}
				}
			}
		}
		catch(Exception e)
		{
		}

		if(!ok)
		{
			m_Errors.add(new Integer(25506));
			m_Errors.add(m_CurrentHostName);
		}

		log("Connectivity to the PW - " + indication(ok));

		return ok;
	}

	/**
	 * Adds code 25532 with the locale name for each row of the query; any failure adds nothing.
	 */
	private void checkLocalesWithNoSystem()
	{
		Document dbResponse = null;

		try
		{
			log("checking locales with no systems");

			QueriesBuilder queryBuilder = new QueriesBuilder("pw",true,false,true);
			MetaDataBuilder metaData = new MetaDataBuilder(EMPTY_ID, 0, 300000);

			// Add static Free SQL - through PW
			queryBuilder.addFreeQuery("0", LOCALES_WITH_NO_SYSTEM, metaData);

			dbResponse = queryBuilder.runRequestInFocal();

			if(dbResponse != null)
			{
				Element root = dbResponse.getRootElement();

				if(root != null)
				{
					Element rows = root.getChild("rowset");

					if(rows != null)
					{
						List list = rows.getChildren("row");
						
						for(int i=0; i<list.size(); i++)
						{
							Element locale = (Element)list.get(i);

							m_Errors.add(new Integer(25532));
							m_Errors.add(locale.getChildText("LOCNAME").trim());
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Runs the given systems query and fills m_Systems keyed by trimmed system number. Any
	 * exception, including a bad count value, clears the whole map, which later reads as "no
	 * systems".
	 */
	private void buildSystemsList(String QueryStr)
	{
		Document dbResponse = null;
		boolean error = false;

		try
		{
			QueriesBuilder queryBuilder = new QueriesBuilder("pw", true,false,true);
			MetaDataBuilder metaData = new MetaDataBuilder(EMPTY_ID, 0, 300000);

			queryBuilder.addFreeQuery("0", QueryStr, metaData);
			dbResponse = queryBuilder.runRequestInFocal();

			if(dbResponse != null)
			{
				Element root = dbResponse.getRootElement();

				if(root != null)
				{
					Element rows = root.getChild("rowset");

					if(rows != null)
					{
						List list = rows.getChildren("row");
						
						for(int i=0; i<list.size(); i++)
						{
							Element system = (Element)list.get(i);
							String sysno = system.getChildText("SYSNO").trim();

							// The system name is stored untrimmed, unlike the system number.
							m_Systems.put(sysno, new SystemInfo(system.getChildText("SYSNAME"), sysno, system.getChildText("NAPPSVRS"), system.getChildText("NUSERS"), system.getChildText("NCLIENTS"),
								system.getChildText("NLOCALES"), system.getChildText("NPROGS"), system.getChildText("NTRANS")));
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			m_Systems.clear();
		}
	}

	/**
	 * Reports missing servers, users, clients or locales for each system, and fewer than 1000
	 * programs or transactions. An empty map gives code 25529 instead.
	 */
	private void analayzeSystemsInfo()
	{
		if(m_Systems.size() != 0)
		{
			SystemInfo sysInfo;
			Iterator iter = m_Systems.values().iterator();

			while(iter.hasNext())
			{
				sysInfo = (SystemInfo)iter.next();

				if(sysInfo.m_appsvrs == 0)
				{
					m_Errors.add(new Integer(25530));
					m_Errors.add("application servers");
					m_Errors.add(sysInfo.m_SysName);
				}

				if(sysInfo.m_users == 0)
				{
					m_Errors.add(new Integer(25530));
					m_Errors.add("users");
					m_Errors.add(sysInfo.m_SysName);
				}

				if(sysInfo.m_clients == 0)
				{
					m_Errors.add(new Integer(25530));
					m_Errors.add("clients");
					m_Errors.add(sysInfo.m_SysName);
				}

				if(sysInfo.m_locales == 0)
				{
					m_Errors.add(new Integer(25537));
					m_Errors.add(sysInfo.m_SysName);
				}

				if(sysInfo.m_progs < 1000)
				{
					m_Errors.add(new Integer(25531));
					m_Errors.add("programs");
					m_Errors.add(String.valueOf(sysInfo.m_progs));
					m_Errors.add(sysInfo.m_SysName);
				}

				if(sysInfo.m_trans < 1000)
				{
					m_Errors.add(new Integer(25531));
					m_Errors.add("transactions");
					m_Errors.add(String.valueOf(sysInfo.m_trans));
					m_Errors.add(sysInfo.m_SysName);
				}
			}
		}
		else
		{
			m_Errors.add(new Integer(25529));
		}
	}

	/**
	 * Loads the system ids from PW through a free query and from the "hsql" target through a
	 * predefined request, then compares them as sets. If either load throws, the comparison is
	 * skipped and nothing is reported or logged.
	 */
	private void checkSystemsConsistency()
	{
		Document dbResponse = null;
		String target[] = new String[] {"pw", "hsql"};
		String query[] = new String[] {SYSTEMS_LIST_QUERY_PW, SYSTEMS_LIST_QUERY_HSQL};
		HashMap systems[] = new HashMap[] {new HashMap(), new HashMap()};
		boolean error = false;

		for(int i=0; i<2; i++)
		{
			try
			{
				QueriesBuilder queryBuilder = new QueriesBuilder(target[i], true,false,true);

				if(target[i].equalsIgnoreCase("pw"))
				{
					MetaDataBuilder metaData = new MetaDataBuilder(EMPTY_ID, 0, 300000);

					queryBuilder.addFreeQuery("0", query[i], metaData);
					dbResponse = queryBuilder.runRequestInFocal();
				}
				else
				{
					queryBuilder.addPreDefinedRequest("0", "SAPInstanceList", null, null, "ps_sp_instance_list.xml", null, null, null);
					dbResponse = queryBuilder.sendRequestToFocal();
				}

				if(dbResponse != null)
				{
					Element root = dbResponse.getRootElement();

					if(root != null)
					{
						Element rows = root.getChild("rowset");

						if(rows != null)
						{
							List list = rows.getChildren("row");
							
							for(int j=0; j<list.size(); j++)
							{
								Element system = (Element)list.get(j);
								String sysno = system.getChildText("SYSID").trim();

								systems[i].put(sysno, sysno);
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				error = true;
			}
		}

		if(!error)
		{
			boolean ok = true;

			// The sets match only when their sizes are equal and every PW id is also in the "hsql"
			// set; for example, {A,B} against {A,C} fails on B.
			if(systems[0].size() == systems[1].size())
			{
				String sysno;
				Iterator iter = systems[0].values().iterator();

				while(iter.hasNext())
				{
					sysno = (String)iter.next();

					if(systems[1].get(sysno) == null)
					{
						ok = false;
					}
				}
			}
			else
			{
				ok = false;
			}

			if(!ok)
			{
				m_Errors.add(new Integer(25509));
			}

			log("Systems consistency check result - " + indication(ok));
		}
	}

	/**
	 * Two passes over the rfg folder: general files older than 30 minutes add code 25511, and
	 * pa/ta list files older than 720 minutes add code 25538. Any .err file found in either pass
	 * adds code 25510, once per pass.
	 */
	private void checkSAPLoaderFiles()
	{
		log("Checking sap loader files");

		FileFilter rfgFilter = new FileFilter(".err", RFG_FILES_SUFF, 30);
		File folderList[] = new File(RFG_FOLDER).listFiles(rfgFilter);
		if(rfgFilter.errorFilesFound())
		{
			m_Errors.add(new Integer(25510));
			m_Errors.add(m_CurrentHostName);
		}
		if(rfgFilter.oldFilesFound())
		{
			m_Errors.add(new Integer(25511));
			m_Errors.add(m_CurrentHostName);
			m_Errors.add("30");
		}

		rfgFilter = new FileFilter(".err", RFG_FILES_SUFF_PA_TA, 12 * 60);
		folderList = new File(RFG_FOLDER).listFiles(rfgFilter);
		
		if(rfgFilter.errorFilesFound())
		{
			m_Errors.add(new Integer(25510));
			m_Errors.add(m_CurrentHostName);
		}

		if(rfgFilter.oldFilesFound())
		{
			m_Errors.add(new Integer(25538));
			m_Errors.add(m_CurrentHostName);
			m_Errors.add("12 hours");
		}
	}

	/**
	 * The error and age flags are combined across all XML subfolders, so each code is reported at
	 * most once. A missing subfolder makes listFiles return null without calling the filter and
	 * adds nothing.
	 */
	private void checkPWLoaderFiles()
	{
		boolean errorFilesFound = false;
		boolean oldFilesFound = false;

		log("Checking PW loader files");

		FileFilter xmlFilter;
		File folderList[];

		for(int i=0; i<XML_SUB_FOLDERS.length; i++)
		{
			xmlFilter = new FileFilter(".err", new String[] {".ok"}, 30);
			folderList = new File(XML_FOLDER + XML_SUB_FOLDERS[i]).listFiles(xmlFilter);

			errorFilesFound |= xmlFilter.errorFilesFound();
			oldFilesFound |= xmlFilter.oldFilesFound();
		}

		if(errorFilesFound)
		{
			m_Errors.add(new Integer(25512));
			m_Errors.add(m_CurrentHostName);
		}

		if(oldFilesFound)
		{
			m_Errors.add(new Integer(25513));
			m_Errors.add(m_CurrentHostName);
			m_Errors.add("30");
		}
	}

	/**
	 * Counts every rfg loader file, and XML .ok files older than 30 minutes. Each count above 200
	 * adds its own code with the count as a parameter.
	 */
	private void checkFilesCount()
	{
		log("Checking files count");

		FileFilter rfgFilter = new FileFilter(RFG_FILES_SUFF);
		File folderList[] = new File(RFG_FOLDER).listFiles(rfgFilter);
		int count = rfgFilter.getFilesNumber();

		if(count > 200)
		{
			m_Errors.add(new Integer(25540));
			m_Errors.add(String.valueOf(count).trim());
		}

		FileFilter xmlFilter;
		count = 0;

		for(int i=0; i<XML_SUB_FOLDERS.length; i++)
		{
			xmlFilter = new FileFilter(new String[] {".ok"}, 30);
			folderList = new File(XML_FOLDER + XML_SUB_FOLDERS[i]).listFiles(xmlFilter);

			count += xmlFilter.getFilesNumber();
		}

		if(count > 200)
		{
			m_Errors.add(new Integer(25539));
			m_Errors.add(String.valueOf(count).trim());
			m_Errors.add("30");
		}
	}

	/**
	 * True when dt is strictly earlier than now minus timeDiffMin minutes. The minutes are
	 * multiplied in int arithmetic; 720 minutes gives 43,200,000 ms.
	 */
	private boolean dateIsOld(Timestamp dt, int timeDiffMin)
	{
		boolean res = true;

		Timestamp current = new Timestamp(new java.util.Date().getTime());
		current.setTime(current.getTime() - timeDiffMin * 60 * 1000);

		res = (dt.getTime() < current.getTime());

		return res;
	}

	private void addFileNotFoundError(String fileName)
	{
		m_Errors.add(new Integer(25528));
		m_Errors.add(fileName);
	}

	/**
	 * Prints "+SUCCESS" when no errors were collected. Otherwise it prints "+FAIL", then
	 * "+code:message" for each code and "+PARAM n=value" for each following parameter, with n
	 * restarting at 1 after each code. For example, 25533, "sapcfg.txt", "workload" prints the
	 * code line, then "+PARAM 1=sapcfg.txt" and "+PARAM 2=workload".
	 */
	private void reportIVPCheckResult()
	{
		int count = 1;

		if(m_Errors.size() != 0)
		{
			log("building IVP result - errors found");

			System.out.println("+FAIL");

			for(int i=0; i<m_Errors.size(); i++)
			{
				Object obj = m_Errors.get(i);

				if(obj instanceof Integer)
				{
					if(m_DebugMode)
					{
						System.out.println("\n\n");
					}

					System.out.println("+" + ((Integer)obj).toString().trim() + ":" + getErrorString((Integer)obj));
					count = 1;
				}
				else
				{
					System.out.println("+PARAM " + String.valueOf(count).trim() + "=" + ((String)obj).trim());
					count++;
				}
			}
		}
		else
		{
			System.out.println("+SUCCESS");

			log("building IVP result - no errors found");
		}
	}	

	private String getErrorString(Integer errCode)
	{
		// The message key is "23" followed by the code, so 25500 looks up "2325500".
		return m_Logger.getMSGTranslation("23" + errCode, null, null);
	}

	//----------------------------------------------------------------------------------------------------
	// Print out XML document
	//----------------------------------------------------------------------------------------------------
	public void writeXML(Object xmlObject)
	{
		try
		{
			// Prints a jDOM Document or Element with three-space indents. Any other object type
			// throws ClassCastException, which is caught and prints nothing.
			XMLOutputter output = new XMLOutputter(Format.getRawFormat().setIndent("   "));
			ByteArrayOutputStream OutStream = new ByteArrayOutputStream();
	
			if(xmlObject instanceof Document)
			{
				output.output((Document)xmlObject, OutStream);
			}
			else
			{
				output.output((Element)xmlObject, OutStream);
			}
			System.out.println(OutStream.toString());
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Returns the NROWS value of the first row of a count query on the given view. A missing
	 * rowset or row, or a non-numeric value, throws inside the try and gives 0, the same result as
	 * an empty view.
	 */
	private int getTableRows(String tableName)
	{
		Document dbResponse = null;
		int nRows = 0;

		try
		{
			String sql = "select count(*) nrows from " + tableName;
			QueriesBuilder queryBuilder = new QueriesBuilder("pw",true,false,true);
			MetaDataBuilder metaData = new MetaDataBuilder(EMPTY_ID, 0, 300000);

			// Add static Free SQL - through PW
			queryBuilder.addFreeQuery("0", sql, metaData);
			dbResponse = queryBuilder.runRequestInFocal();

			if(dbResponse != null)
			{
				Element root = dbResponse.getRootElement();

				if(root != null)
				{
					nRows = Integer.parseInt(root.getChild("rowset").getChild("row").getChildText("NROWS"));
				}
			}
		}
		catch(Exception e)
		{
			nRows = 0;
		}

		return nRows;
	}

	private void log(String str)
	{
	}

	private String indication(boolean success)
	{
		// Text used in the log lines of the checks.
		return success ? "SUCCESS" : "FAIL";
	}
}
