/*
 * Runs one start, stop, status or config operation against a single web instance's filter and
 * reports the outcome as a line-based token protocol on standard output. main sets the logger
 * definitions, parses the arguments into InputArgs, registers the configuration-manager startup
 * properties, then builds a FilterControl and calls executeCommand. createConfigFiles takes the
 * config-only path with output silenced. executeCommand writes cache files, optionally rewrites
 * template and JavaScript files, then gets an IConnector from ConnectorFactory and maps its
 * integer result onto printed tokens. The static logger and bSilent flag are shared by every
 * instance in the process, so once bSilent is set no later print call writes anything.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesLoadCriteria;
import com.sydalia.end2end.ConfigurationManager.location.LocationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManagerFactory;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManagerFactory;
import com.sydalia.ifweb.Shared.ConnectionManager.ConnectionManager;

import java.io.File;

import org.jdom.Element;

public class FilterControl
{
	/**
	 * Operation names are compared case-insensitively in executeCommand, so "START" and "start"
	 * select the same branch.
	 */
	private static final String ACTION_STOP = "stop";
	private static final String ACTION_STATUS = "status";
	private static final String ACTION_START = "start";
	private static final String ACTION_CONFIG = "config";
	
	/**
	 * Command-line flags, matched case-insensitively by processInput; for -o and -k the following
	 * argument is taken as the value.
	 */
	private static final String ARG_OPERATION = "-o";
	private static final String ARG_INSTANCE_NAME = "-k";
	private static final String ARG_UPDATE_TPLS = "-updateTpls";

	private String operation;
	private boolean updateTpls = false; 
	private boolean isSSF = false;
	private WebInstanceInfo instanceInfo;
	private BasicConfigurationManager basicConfManager;
	private WebConfigurationManager webConfManager;
	/**
	 * Created lazily by initLogger; connectors read it through getLogger when they are
	 * constructed.
	 */
	private static AppLogger logger = null;
	/**
	 * When true, every print method writes nothing; createConfigFiles sets it and no shown code
	 * resets it.
	 */
	private static boolean bSilent = false;

    public static AppLogger getLogger() { return logger; }
    
    private static void initLogger () throws Exception
	{
    	// The null check makes main and every constructor reuse one logger instead of creating a
    	// new one each time.
    	if (logger == null)
    		logger = new AppLogger("main");
	}
	
	public static void main(String[] args) throws Exception
	{
		// Runs before initLogger so the first AppLogger is created under these definitions.
		AppLogger.setLoggerDefinitions("WW",
				"WWNCL",
				"ww",
				true,
				false,
				false,
				"web.filtercontrol.comp.",
				"web.filtercontrol.all");

		initLogger();
		logger.config( "Filter Control starting - arguments: " + E2EUtils.objectArrayToString(args));
		
		InputArgs inputArgs = null;
		// A parse failure prints the FAIL block and exits with -1, so inputArgs is non-null from
		// here on.
		try
		{
			inputArgs = processInput(args);
		}
		catch(Exception ex)
		{
			logger.severe(ex);
			printFailUnknown(ex.getMessage());
			System.exit ( -1 );
		}

		// The load criteria limit loading to the named instance on the local server, and they are
		// registered before the constructor fetches the configuration manager instance.
		InstancesLoadCriteria instancesLoadCriteria = new InstancesLoadCriteria (BasicConfigurationManager.getLocalServerName (), inputArgs.instanceName, null, null, null);
		BasicConfigurationManager.setStartupProperties(new WebInstancesManagerFactory(), new WebConfigurationManagerFactory(), instancesLoadCriteria, Constants.I4W_BACKUP_DIR +"filtercontrol" + File.separator, "configuration");

		FilterControl fc = new FilterControl(inputArgs.operation, inputArgs.instanceName, inputArgs.updateTpls, inputArgs.isSSF);
		fc.executeCommand();

	}

	/**
	 * Regenerates an instance's configuration files without printing, with template updates and
	 * server-side mode forced on; a failure inside executeCommand still ends the process through
	 * System.exit(-1).
	 */
	public static void createConfigFiles(WebInstanceInfo instanceInfo) throws Exception {
		bSilent = true;
		new FilterControl(ACTION_CONFIG, instanceInfo, true, true).executeCommand();
	}

	/**
	 * Stores the options and takes the web-specific manager from the shared configuration manager,
	 * casting it to WebConfigurationManager.
	 */
	public FilterControl(String operation, WebInstanceInfo instanceInfo, boolean updateTpls, boolean isSSF) throws Exception {
		this.operation = operation;
		this.updateTpls = updateTpls;
		this.isSSF = isSSF;
		this.instanceInfo = instanceInfo;
		initLogger();

		basicConfManager = BasicConfigurationManager.getConfManagerInstance();
		webConfManager = (WebConfigurationManager)basicConfManager.getSpecificConfManager();
	}

	/**
	 * Resolves the instance by name on the local server; a null or empty name, or a name with no
	 * matching instance, throws.
	 */
	public FilterControl(String operation, String instanceName, boolean updateTpls, boolean isSSF) throws Exception
	{
		// Chains with a null instance first, so the manager lookup happens before the name is
		// resolved.
		this(operation, (WebInstanceInfo)null, updateTpls, isSSF);

		if (instanceName == null || instanceName.length() == 0)
			throw new Exception("got empty instanceName");

		instanceInfo = (WebInstanceInfo) ((BasicConfigurationManager.getConfManagerInstance().instances().getByName(
				BasicConfigurationManager.getLocalServerName(),			
				instanceName)));

		if (instanceInfo == null)
			throw new Exception("Cannot load information for instance: " + instanceName);

	}

	/**
	 * Builds a control with no operation, for callers that only need the instance and
	 * getConnector.
	 */
	public FilterControl(String instanceName, boolean isSSF) throws Exception
	{
		this(null, instanceName, false, isSSF);
	}

	private static String getSyntax()
	{
		return "run_filter_control " + ARG_OPERATION + " (start|stop|status|config ) " + ARG_INSTANCE_NAME + " <instance-name> [" + ARG_UPDATE_TPLS + "]";
	}

	private static void printFailUnknown(String message)
	{
		printFailUnknown(message, null);
	}

	/**
	 * Prints FAIL, UNKNOWN, the coded message and a PARAM line; with message "Unable to perform
	 * filter control" and a throwable whose message is "x", the PARAM line is "+PARAM error=Unable
	 * to perform filter control: x".
	 */
	private static void printFailUnknown(String message, Throwable t) {
		if (!bSilent) {
			System.out.println("+FAIL");
			System.out.println("+UNKNOWN");
			System.out.println("+3127:" + message);
			if (t != null) {
				System.out.println("+PARAM error=" + message + ": " + t.getMessage());
			} else {
				System.out.println("+PARAM error=" + message);
			}
		}
		}
	
	private static void printSuccess()
	{
		if (!bSilent)
			System.out.println("+SUCCESS");
	}

	private static void printStart()
	{
		if (!bSilent)
			System.out.println("+START");
	}

	private static void printStop()
	{
		if (!bSilent)
			System.out.println("+STOP");
	}
	
	/**
	 * Prints FAULT, then str verbatim, then a PARAM line only when param is non-null.
	 */
	private static void printFault(String str, String param)
	{
		if (!bSilent) {
			System.out.println("+FAULT");
			System.out.println(str);
			if (param != null) {
				System.out.println("+PARAM error=" + param);
			}
		}

	}
	
	private static void printUnknown()
	{
		if (!bSilent)
			System.out.println("+UNKNOWN");
	}
	
	/**
	 * License failure block, printed after +SUCCESS by the status branch.
	 */
	private static void printFailedLicense() {
		if (!bSilent) {
			System.out.println("+FAULT");
			System.out.println("+3417 : Instance is not licensed");
			System.out.println("+PARAM tech=Web");
		}
	}
	
	/**
	 * Every failure is caught here and ends the process with exit code -1 after printing a fault
	 * or FAIL block.
	 */
	private void executeCommand()
	{
		try
		{
			logger.config("FilterControl starting");
			// Start and config both write the cache files, choosing the server-side or dynamic
			// installation code by isSSF; the locations CSV is written only in server-side mode
			// and only when a location manager exists.
			if (operation.equalsIgnoreCase(ACTION_START) || operation.equalsIgnoreCase(ACTION_CONFIG))
			{
				instanceInfo.writeCacheFiles(isSSF ?
					Constants.INSTALLATION_CODE_SERVER_SIDE
					: Constants.INSTALLATION_CODE_DYNAMIC_INST);
				if (isSSF) {
					LocationManager locationManager = webConfManager.getLocations();
					if (locationManager != null) {
						locationManager.writeToCSV(); 
					}
				}
			}

			// Runs for any operation when the flag is set, including stop and status, and always
			// before any connection is made.
			if (updateTpls)
			{
				JsUpdater.doUpdate(webConfManager, instanceInfo);
				updateJavaScriptAndTpls();	
			}
			
			// Config stops here with +SUCCESS and never contacts the filter.
			if (operation.equalsIgnoreCase(ACTION_CONFIG))
			{
				printSuccess();
				return;
			}
			
			IConnector con = this.getConnector();
			if (operation.equalsIgnoreCase(ACTION_START))
			{
				logger.config("6530192","Process starting...","'Executing a start command.'");
				con.retrieveStartData();
				// +SUCCESS means the request got a response; the following token reports the
				// state, so a FILTER_RES_ON result prints "+SUCCESS" then "+START".
				int rc = con.performStart();
				printSuccess();
				switch (rc) {
				case IConnector.FILTER_RES_FAULT:
					printFault("+3129:Cannot connect to Web Collector", null);
					logger.warning("6530144", "Cannot connect to collector", con.getCheckResponeErrMsg());
					break;
				case IConnector.FILTER_RES_ON:
					printStart();
					logger.info("6530142", "Filter started.");
					break;
				case IConnector.FILTER_RES_OFF:
					printStop();
					logger.warning("6530140", "Filter unable to start", con.getFilterResponse());
					break;
				case IConnector.FILTER_RES_UNKOWN:
				default:
					printUnknown();
					logger.warning("6530157", "Filter's status unknown", con.getFilterResponse());
				}
			}
			else if (operation.equalsIgnoreCase(ACTION_STOP))
			{
				logger.config("6530192","Process starting...","'Executing a stop command.'");
				con.retrieveStopData();
				int rc = con.performStop();
				printSuccess();
				switch (rc) {
				case IConnector.FILTER_RES_OFF:
					printStop();
					logger.info("6530143", "Filter stopped.");
					break;
				// For stop, a FAULT result is reported like ON, printing +START, because the
				// filter did not go off.
				case IConnector.FILTER_RES_ON:
				case IConnector.FILTER_RES_FAULT:
					printStart();
					logger.warning("6530141", "Filter unable to stop", con.getFilterResponse());
					break;
				case IConnector.FILTER_RES_UNKOWN:
				default:
					printUnknown();
					logger.warning("6530157", "Filter's status unknown", con.getFilterResponse());
					break;
				}
			}
			else if (operation.equalsIgnoreCase(ACTION_STATUS))
			{
				logger.config("6530192","Process starting...","'Executing a status command.'");
				
				// Status checks licensing before any connection; an unlicensed instance prints
				// +SUCCESS and the license fault, then returns without sending a request.
				if (!instanceInfo.isServerSideLicensed()) {
					logger.config("6550006", "No license", instanceInfo.getInstanceName());
					printSuccess();
					printFailedLicense();
					return;
				}
				
				con.retrieveStatusData();
				int rc = con.performStatus();
				printSuccess();
				switch (rc) {
				case IConnector.FILTER_RES_FAULT:
					printFault("+3129:Cannot connect to Web Collector", null);
					logger.warning("6530144", "Cannot connect to collector", con.getCheckResponeErrMsg());
					break;
				case IConnector.FILTER_RES_ON:
					printStart();
					logger.config("6530146", "Status response: filter is on.");
					break;
				case IConnector.FILTER_RES_OFF:
					printStop();
					logger.config("6530147", "Status response: filter is off.");
					break;
				case IConnector.FILTER_RES_UNKOWN:
				default:
					printUnknown();
					logger.warning("6530157", "Filter's status unknown", con.getFilterResponse());
				}
			}
			else
				throw new Exception("Unknown operation '" + operation + "'");							
			// Only reached by start, stop and status; an unknown operation throws above and is
			// handled by the generic catch.
			logger.config("6530190","Process finished.","FilterControl");
		}
		catch (ServerBusyException ee) {
			// Raised by a connector's checkStatus when the filter reports it is busy.
			logger.warning("6530176",
					"Instrumentation filter is busy handling a management request. Please try again later.",ee);

			printSuccess();
			printFault("3128:Instrumentation filter is busy. please try again later", null);
			System.exit ( -1 );
		}
		catch(ConnectionManager.ConnectionException ee)
		{
			// The connection exception's message becomes the PARAM line of the fault.
			logger.warning("6530175","Failed to connect to instance with all IPs and ports.", instanceInfo.getInstanceName() );
			
			printSuccess();
			printFault("+3127:Unable to perform filter control", ee.getMessage());
			System.exit ( -1 );
		}
		catch(Exception ee)
		{
			logger.warning("6530177","Failed to perform filter control.",ee.toString(),ee);
			
			printFailUnknown("Unable to perform filter control", ee);
			System.exit ( -1 );
		}
	}
	
	/**
	 * Public so callers get a connector with the same server-side or dynamic choice as this
	 * control.
	 */
	public IConnector getConnector()
	{
		return ConnectorFactory.getConnection(instanceInfo, isSSF);
	}
	
    private void updateTpl(String tplFileName )
    {
		// Reads the instance's Instrument.xml and passes the template through three updaters in
		// turn, each taking the previous output. Any Throwable is logged and swallowed so a
		// template problem does not stop the command.
		try
	    {	    
		    String instrumentXmlFileName = Constants.instanceEtcDir(instanceInfo.getInstanceFolderName()) + "Instrument.xml";
		    Element instrumentXml = XmlUtility.getDocumentFromFile(instrumentXmlFileName).getRootElement();

		    String tplStr = E2EUtils.readFileToString(tplFileName);
		    
		    // Update Extension Sections
		    AgentsExtensionsUpdater extUpdater = new AgentsExtensionsUpdater(tplStr, instanceInfo);
		    String newTplStr = extUpdater.update();
		    
		    // Update Agent Location Sections
		    AgentLocationUpdater agentLocationUpdater = new AgentLocationUpdater(newTplStr, instrumentXml);
		    newTplStr = agentLocationUpdater.update();
		    
		    // Updated Correlation method (header or cookie)
		    CorrelationRelatedUpdater correlationMethodUpdater = new CorrelationRelatedUpdater(newTplStr, instanceInfo);
		    newTplStr = correlationMethodUpdater.update();
		    
		    // The file is written only when an updater changed the text, so an up-to-date template
		    // is left untouched on disk.
		    if (!newTplStr.equals(tplStr))
		    {
		        E2EUtils.saveToFile(newTplStr,tplFileName);
		    }
	    }catch(Throwable e) 
	    {
		    logger.warning("6530187", "Unable to update Templates.", E2EUtils.exceptionToArr(e), e );
	    }
	}
    
    private void updateJavaScriptAndTpls()
    {
		// Only the first dynamic template goes through updateTpl; the JavaScript file gets only
		// the custom-header update.
		String firstDynamicTpl = Constants.instanceEtcDir(instanceInfo.getInstanceFolderName()) + "ClientS1_dynamic.tpl";		    
		updateTpl(firstDynamicTpl);
		
		String javaScriptFile = Constants.instanceJavaScriptDir(instanceInfo.getInstanceFolderName()) + "pssift_s1.js";
		updateCustomHeaders(new String[]{javaScriptFile});
    }

	
	private void updateCustomHeaders(String[] tplFileNames) {
		try {
			logger.fine("starting CustomHeadersUpdate...");
			logger.fine("Reading custom headers data from registry");
			CustomHeadersData customHeaderData = new CustomHeadersData();
			// When the registry has no custom header tags, the updater still runs with the
			// unfilled data object.
			if(!customHeaderData.retrieveDataFromReg(instanceInfo.getRegistry()))
			{
				logger.fine("Unable to find relevant custom header tags in registry, clearing tpls from custom headers.");
			}
			else
			{
				logger.fine("Read the following custom headers data from registry: " + customHeaderData.toString());
			}
			
			CustomHeadersUpdater customHeaderUpdater = new CustomHeadersUpdater(tplFileNames, customHeaderData);
			customHeaderUpdater.updateTpls();
			logger.fine("CustomHeadersUpdate finished.");
		} catch (Throwable e) {
			logger.warning("6530187", "Unable to update Templates with custom headers data.", E2EUtils.exceptionToArr(e), e);
		}
	}
	
	//////static methods
	
	private static InputArgs processInput(String[] args) throws Exception
	{
		// Scans the arguments once; flags may come in any order, unknown arguments are ignored,
		// and a later duplicate overrides an earlier one. For example "-o start -k web1 -ssf"
		// gives operation "start", instance "web1" and isSSF true.
		if  (args == null)
			throw new Exception("Excpected the following syntax: " + getSyntax());

		InputArgs retval = new InputArgs();

		for (int i = 0; i < args.length; i++)
		{
			// A value flag in last position has no following argument, so it is skipped instead of
			// reading past the array.
			if (args[i].equalsIgnoreCase(ARG_OPERATION) && i+1 < args.length)
				retval.operation = args[++i];
			else if (args[i].equalsIgnoreCase(ARG_INSTANCE_NAME) && i+1 < args.length)				
				retval.instanceName = args[++i];
			else if (args[i].equalsIgnoreCase(ARG_UPDATE_TPLS))
				retval.updateTpls = true;
			else if (args[i].equalsIgnoreCase("-ssf"))
				retval.isSSF = true;
		}

		StringBuffer msg = new StringBuffer();

		// Both missing-argument messages are collected, so one exception reports every missing
		// option at once.
		if (retval.operation == null)
		{
			msg.append("Must Specify an operation type \"" + ARG_OPERATION + " (start|stop|status|config)\". ");
			msg.append(Constants.NEW_LINE_STR);
		}

		if (retval.instanceName == null)
		{
			msg.append("Must Specify an instance name \"" + ARG_INSTANCE_NAME + " <instance-name>\". ");
			msg.append(Constants.NEW_LINE_STR);
		}
		
		if (msg.length() != 0)
			throw new Exception(msg.toString());

		return retval;	
	}
	
	/**
	 * Plain holder for the parsed options; the booleans stay false unless their flag appears.
	 */
	static class InputArgs
	{
		String operation;
		String instanceName;
		boolean updateTpls = false;
		boolean isSSF = false;
	}

	/**
	 * Returns the resolved instance, which is null only when a caller passed null to the first
	 * constructor.
	 */
	public WebInstanceInfo getInstanceInfo() {
		return instanceInfo;
	}
}
