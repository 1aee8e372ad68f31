/*
 * Each application-server instance gets one shared InstanceContext, built lazily by
 * getInstanceContext and cached in a static map under the lowercased instance id. The constructor
 * checks the instance directory, reads the first settings and starts a RestartFileManager watching
 * a status file. That manager's fileCreated, fileDeleted and fileUpdated callbacks start and stop
 * the filter: the file's presence plus an enabled configuration makes it started. Filters register
 * and unregister their servlet contexts, and when the count of registered filters falls to zero,
 * monitoring stops and the context leaves the map. The class also builds the HTML management page
 * by filling placeholders in a template.
 */
package com.sydalia.ifweb.instrumentation.filters;

import com.sydalia.ifweb.Shared.PidJNI;
import com.sydalia.ifweb.Shared.RestartFileManager;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Implements RestartFileManager.FileListener so that the status-file manager created in the
 * constructor can call back into this object.
 */
public class InstanceContext implements RestartFileManager.FileListener
{
	//~ Static Fields ==================================================================================================

	private static final String ADD_ONS_COMMENT = "<!-- AddOns -->";

	/**
	 * Holds one context per lowercased instance id. It is read and written under the class
	 * monitor: getInstanceContext is static synchronized, and destroyInstanceContext locks on
	 * getClass().
	 */
	private static final HashMap instancesContextMap = new HashMap();

	/** Server description string. */
	static String serverInfo = null;

	/** Java servlet API version. */
	static String servletApiVer;

	/** Server type according to java servlet specification. */
	static int serverType;

	/** Working directory. */
	static String workingDir;

	/** Path of Jar file. */
	static String jarPath;

	/** Counters of initialized filters and of all filters. */
	static int totalinitializedFilterCount = 0;
	/**
	 * Process-wide counters, changed only through the static synchronized increment and decrease
	 * methods near the end of the class.
	 */
	static int totalFilterCount = 0;

	/** Pid of current process */
	static String pid;
	
	/**
	 * Runs once when the class loads, before any instance exists, so workingDir and jarPath are
	 * shared by all instances.
	 */
	static
	{
		workingDir = System.getProperty("user.dir");
		// Both jar file name constants are passed in, and Utils decides which of them yields the
		// path.
		jarPath = Utils.getJARPath(new String[] { Constants.JAR_FILE_NAME, Constants.JAR_FILE_NAME_V87 });
	}
	
	//~ Instance Fields ================================================================================================

	private String m_i3InstancePath;

	/** XML file  parameters. */
	private final InitParams m_initParams;

	/**
	 * The status file whose presence drives start and stop. The same File object is handed to the
	 * RestartFileManager.
	 */
	private final File m_startFileHandle;

	/** The filter configuration settings. */
	private volatile InstanceStartSettings m_instanceStartSettings = null;

	/** Whether current filter is started. */
	private volatile boolean m_started = false;

	/**
	 * The template is read from this path on every management request, so edits take effect
	 * without a restart.
	 */
	private final String m_managementTplFileName;

	/** Time of filter status change (start/stop). */
	private String m_filterStatusChangeTime;
	
	/** Number of filters in current i3 instance. */
	private int m_numberOfFilters = 0;

	/**
	 * Servlet contexts of registered filters, guarded by the list's own monitor rather than by
	 * this. Duplicates are kept, and remove drops only the first equal entry.
	 */
	private LinkedList m_servletContextList = new LinkedList();

	/**
	 * The context from the first getInstanceContext call for this id. Later calls with the same id
	 * get the cached object, and their context is ignored.
	 */
	private final ServletContext m_context;

	private final RestartFileManager m_webgardenManagementThread;

	/**
	 * Settings read at construction. getSettingsNoStartCheck falls back to them until a start has
	 * loaded m_instanceStartSettings.
	 */
	private final InstanceStartSettings m_initSettings;

	/**
	 * Set in the constructor before this object is registered as a listener, so callbacks that log
	 * find it non-null.
	 */
	private volatile Logger m_globalLog = null;
	
	/**
	 * Called only from getInstanceContext while it holds the class monitor, so the one-time static
	 * setup below cannot run twice at once. Any exception escapes before the map insert, so a
	 * failed build is not cached.
	 */
	private InstanceContext(final InitParams initParams, final ServletContext context) throws Exception
	{
		m_initParams = initParams;
		m_context = context;
		
		final String i3Root = m_initParams.getI3Root();
		final String instanceIdStr = m_initParams.getInstanceIdStr();
		final String instanceFolder = m_initParams.getInstanceFolder();
		
		// Server info, type, API version and pid are static. They are filled from the first
		// instance's ServletContext and shared by every later instance.
		if(serverInfo == null)
		{
			serverInfo = context.getServerInfo();
			serverType = Utils.determineServerType(serverInfo);
			servletApiVer = context.getMajorVersion() + "." + context.getMinorVersion();

			final PidJNI pidJni = PidJNI.getInstance(i3Root, instanceFolder);
			if(pidJni != null) {
				pid = pidJni.getPid();
			}
			else {
				// nextInt(99) yields 0 to 98, so the pid becomes a string such as "NA_42".
				pid = "NA_" + new Random().nextInt(99); // fall back to a placeholder pid so the instance start does not fail
				FilterLogger.printOut("Unable to retrieve pid (i3root='" + i3Root + "'), setting pid to '" + pid );
				ErrorDB.warn("Unable to retrieve pid (i3root='" + i3Root + "'), setting pid to '" + pid + "'" );
			}
		}

		FilterLogger.printOut("--------------------------------------------------------------");
		FilterLogger.printOut("----------- Precise for Web Instrumentation Filter -----------");
		FilterLogger.printOut("--------------------------------------------------------------");
		FilterLogger.printOut("Instance '" + instanceIdStr + "' Initilaizing...");
		FilterLogger.printOut("Init params: " + m_initParams.toString());

		FilterLogger.printOut("Checking configuration path ...");
		// Throws IllegalArgumentException when the instance directory is missing, which aborts
		// construction.
		initConfigurationPath(i3Root, instanceFolder);

		final String instanceEtcDir = i3Root + File.separator + Constants.instanceEtcDir(instanceFolder);

		// The file name is appended straight onto the etc directory string, with no separator
		// added here.
		final String instrDynStatusFileName = instanceEtcDir + "Instrument.stat";
		m_startFileHandle = new File(instrDynStatusFileName);
		m_managementTplFileName = instanceEtcDir + Constants.MANAGEMENT_TEMPLATE_FILE_NAME;
		
		FilterLogger.printOut("Configuration path found at: '" + m_i3InstancePath + "'");

		FilterLogger.printOut("InstanceContext: initialized:");
		FilterLogger.printOut("Java Servlet API version = " + servletApiVer);
		FilterLogger.printOut("server info : '" + serverInfo + "'");
		FilterLogger.printOut("Server type = " + Utils.serverTypeIntToString(serverType));
		FilterLogger.printOut("Context name = " + context.getServletContextName());
		FilterLogger.printOut("working dir = '" + workingDir + "'");
		FilterLogger.printOut("context.toString() = " + context.toString());
		FilterLogger.printOut("JVM classpath = '" + System.getProperty("java.class.path") + "'");
		FilterLogger.printOut("Instrument Jar path = '" + jarPath + "'");
		FilterLogger.printOut("status file path = '" + instrDynStatusFileName + "'");
		FilterLogger.printOut("--------------------------------------------------------------");

		FilterLogger.printOut("Reading xml file at initialization...");
		// m_i3InstancePath must already be set by initConfigurationPath, because these settings
		// are read from it.
		m_initSettings = new InstanceStartSettings(m_i3InstancePath, m_context);
		final IConfXml initConfXml = m_initSettings.getConfXml();
		m_globalLog = initConfXml.getGlobalLog();

		m_webgardenManagementThread = new RestartFileManager();
		m_webgardenManagementThread.setFile(m_startFileHandle);
		m_webgardenManagementThread.addListener(this);
		// Monitoring starts last, once every field the callbacks use has been assigned. The
		// sampling interval comes from the configuration just read.
		m_webgardenManagementThread.startMonitoring("DI_RestartManager", initConfXml.getWebgardenSamplingInterval());

		m_globalLog.info("Instance " + m_initParams.getInstanceIdStr() + " initialized successfully. Product Version: " + "9.6.3.98 (05/13/2015)");
	}

	/**
	 * Read setting from configuration file, fail on any error.
	 */
	private synchronized void loadCurrentSettings() throws Exception
	{
		// The new settings replace the old ones even when they disable the filter. In that case
		// the exception leaves m_started false, but getSettingsNoStartCheck now shows the disabled
		// settings.
		final InstanceStartSettings tmp = new InstanceStartSettings(m_context, m_i3InstancePath);
		m_instanceStartSettings = tmp;

		if(!m_instanceStartSettings.m_filterEnabled)
			throw new Exception("Filter is disabled by configuration file, aborting start.");

		// m_started is set only after the enabled check, so getCurrentStartSettings never returns
		// settings whose filter flag is off.
		m_started = true;
	}

	public InstanceStartSettings getCurrentStartSettings()
	{
		// Returns null while stopped, so callers must handle null.
		return m_started ? m_instanceStartSettings : null;
	}

	public InstanceStartSettings getSettingsNoStartCheck()
	{
		// Never null after construction, because m_initSettings is final and assigned in the
		// constructor.
		return (m_instanceStartSettings != null) ? m_instanceStartSettings : m_initSettings;
	}

	private void initConfigurationPath(final String i3Root, final String instanceFolder)
	{
		// Assigns m_i3InstancePath before the check, so the field holds the path even when the
		// check throws.
		m_i3InstancePath = i3Root + File.separator + Constants.instanceDir( instanceFolder);

		final File confDir = new File(m_i3InstancePath);
		if ((!confDir.exists()) || (! confDir.isDirectory()))
		{
			throw new IllegalArgumentException("The directory '" + m_i3InstancePath + "' does not exist or is not a directory.");
		}
	}
	
	/**
	 * Ids differing only in case share one context: "Inst1" and "INST1" both map to "inst1". If
	 * construction fails, nothing is stored and the next call tries again.
	 */
	public static synchronized InstanceContext getInstanceContext(final InitParams initParams, final ServletContext context) throws Exception
	{
		final String key = initParams.getInstanceIdStr().toLowerCase(); // keyed by instance id only
				
		if(instancesContextMap.containsKey(key)) {
			return (InstanceContext) instancesContextMap.get(key);
		}
		else {
			final InstanceContext newInstanceContext = new InstanceContext(initParams, context);
			instancesContextMap.put(key, newInstanceContext);
			
			return newInstanceContext;
		}
	}

	public static boolean isSapServer()
	{
		// serverType keeps its default of 0 until the first instance is constructed, so these
		// checks compare against 0 before then.
		return serverType == Constants.SERVER_TYPE_SAP;
	}

	public static boolean isOracleServer()
	{
		return serverType == Constants.SERVER_TYPE_ORACLE;
	}
	
	public static boolean isSuneOneServer() {
		return serverType == Constants.SERVER_TYPE_SUN_ONE;
	}

	public static boolean isOracleIplanetServer()
	{
		return serverType == Constants.SERVER_TYPE_ORACLE_IPLANET;
	}
	
	/**
	 * Called only from registerFilter, under the same instance lock.
	 */
	private synchronized void incrementInstanceFiltersCount()
	{
		m_numberOfFilters++;
	}
		
	private synchronized void decreaseInstanceFiltersCount()
	{
		// Called only from unregisterFilter. The transition to exactly zero triggers destruction.
		m_numberOfFilters--;

		// if no more filters are running, need to destroy instance context.
		if (m_numberOfFilters == 0)
		{
			destroyInstanceContext();
		}
	}
	
	/**
	 * call only from decreaseInstanceFiltersCount()
	 */
	private void destroyInstanceContext()
	{
		// The map is otherwise guarded by the static synchronized methods' class monitor, so
		// removal takes that monitor too. After removal, the next getInstanceContext for this id
		// builds a fresh context with a new manager.
		synchronized(this.getClass())
		{
			m_globalLog.config("Number of active filter = 0 -> Destroying Instance '" + m_initParams.getInstanceIdStr() + "' Context.");
			
			if(m_webgardenManagementThread != null)
				m_webgardenManagementThread.stopMonitoring();
	
			// free memory.
			final String key = m_initParams.getInstanceIdStr().toLowerCase();
			instancesContextMap.remove(key);
		}
	}

	public synchronized int getFilterCount() {
		return m_numberOfFilters;
	}
	
	public void start(final int startState) throws Exception
	{
		// The public entry point delegates to the synchronized worker, so start and stop calls
		// from request threads and the monitor thread are serialized on this object.
		startNoSync(startState);
	}
	
	private synchronized void startNoSync(final int startState) throws IOException, Exception
	{
		// Repeated starts are no-ops. The start file is not re-checked once the filter is running.
		if(m_started)
			return; // already started

		ErrorDB.clearUnPinedMessages();

		// This flag also records a file created in the FORCE branch, so the catch block deletes a
		// status file that this call itself just created.
		boolean startFileExists = Utils.isFileExist(m_startFileHandle);
		try
		{
			if(startFileExists)
			{
				loadCurrentSettings();
			}
			else if(startState == Constants.START_STATE_FORCE)
			{
				// Only START_STATE_FORCE may create the status file. Any other state with a
				// missing file returns with the filter still stopped.
				m_webgardenManagementThread.createRestartFile();
				startFileExists = true;
				
				loadCurrentSettings();
			}
			else
			{
				// file does not exist and start state does not allow creating it
				if(m_globalLog.isLoggable(Level.CONFIG)) {
					m_globalLog.config("Unable to find the 'start file' - '" + m_startFileHandle.getAbsolutePath() + "'. instance stopped");
				}
				return;
			}
		}
		catch(final Exception e)
		{
			// A failed start, such as a disabled configuration, removes the status file so that
			// the file's presence does not claim a running filter. The exception is then rethrown
			// to the caller.
			if(startFileExists) // could not start - delete start file.
				m_webgardenManagementThread.deleteRestartFile();
			
			throw e;
		}

		// Note: m_started is set inside loadCurrentSettings()
		m_filterStatusChangeTime = FilterLogger.getTime();
	}	

	/**
	 * Stops the filter and deletes the start file.
	 */
	public void stop() throws Exception
	{
		// The no-argument form deletes the status file, which the file callbacks avoid by passing
		// false.
		stop(true);
	}
	
	/**
	 * @param deleteStartFile whether the start file is deleted on stop.
	 */
	public void stop( boolean deleteStartFile ) throws Exception
	{
		stopNoSync( deleteStartFile );
	}
	
	/**
	 * Callbacks pass false because the file event has already happened: it was deleted, or it must
	 * stay so the following start can load it.
	 */
	private synchronized void stopNoSync(final boolean deleteStatFile) throws IOException
	{
		if(!m_started)
			return; // already stopped
		
		if(deleteStatFile)
		{
			m_webgardenManagementThread.deleteRestartFile();
		}
		
		// Cleared before logging, so getCurrentStartSettings returns null as soon as this method
		// returns.
		m_started = false;
		m_filterStatusChangeTime = FilterLogger.getTime();

		m_globalLog.info( "[Precise I4web Instrumentation Filter]: Stopped");
	}
		
	private String getManagementResponseTemplate()
	{
		String resStr = null;
		try
		{
			// An IOException switches to the built-in template below, which uses the same
			// placeholder comments.
			resStr = Utils.readFileToString(m_managementTplFileName);
		}
		catch(IOException ex)
		{
			m_globalLog.log(Level.WARNING, "Unable to read the file '" + m_managementTplFileName + "', using fallback", ex);
			resStr = "<html><head><title> Precise for Web Dynamic Instrumentation Management Console </title>" +
				"<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache \">" +
				"<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">" +
				"</head><body><h1> Precise Dynamic Instrumentation Management Console </h1><p><p>Response for '!Calling url!':</p>" +
				"<p style=\"color : red \">(Using fallback management response)<br/><!-- !Error Str! --> </p><p><!-- !Filter Managment State! --></p>" +
				"<p><!-- !Filter Settings! --></p>" +
				"<form> <input type=\"button\" VALUE=\"Start\" onClick= parent.location='?action=start'> " +
				"<input type=\"button\" VALUE=\"Stop\" onClick= parent.location='?action=stop'> " +
				"<input type=\"button\" VALUE=\"Status\" onClick= parent.location='?action=status'>" + 
				"</form>" +
			"\t<table>" +
			"\t<tr>" +
			"\t\t<td><h2> Filter Status: </h2></td>" +
			"\t\t<td><h2> <!-- !Filter Status! --> </h2></td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> Filter Last Status Change Time:  </b></td>" +
			"\t\t<td> <!-- !Status Time! --> </td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> Process PID:  </b></td>" +
			"\t\t<td> <!-- !Process PID! --> </td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> Filter Version:  </b></td>" +
			"\t\t<td> <!-- !Filter Version! --> </td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> Machine Name:  </b></td>" +
			"\t\t<td> <!-- !Machine Name! --> </td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> Server Info: </b></td>" +
			"\t\t<td> <!-- !Server Info! --> </td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> Instance Name: </b></td>" +
			"\t\t<td> <!-- !Instance Name! --> </td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> I3 Root: </b></td>" +
			"\t\t<td> <!-- !I3 Root! --> </td>" +
			"\t</tr>" +
			"\t<tr>" +
			"\t\t<td><b> Working Directory: </b></td>" +
			"\t\t<td> <!-- !Work Dir! --> </td>" +
			"\t</tr>" +
			"\t<!-- !AddOns! -->" +
			"\t</table>" +
			"</p><br/></body></html>";
		}
		
		return resStr;
	}
	
	public String getManagementResponseStr(final HttpServletRequest req, String errorStr, final Exception ex, final String strRequestURL)
	{
		// A null template is possible only if Utils.readFileToString returns null, since the
		// fallback covers IOException.
		String str = getManagementResponseTemplate();
		if(str == null)
		{
			return "Got an empty response.";
		}

		// Read without the instance lock, and relies on the field being volatile.
		final String status = m_started ? "On" : "Off";
		str = Utils.strReplace(str, "!Calling url!", escapeHtml(strRequestURL));
		str = Utils.strReplace(str, "<!-- !Filter Status! -->", status);
		str = Utils.strReplace(str, "<!-- !Status Time! -->", m_filterStatusChangeTime);

		// add static information
		str = ManagementResponseHelper.fillStaticInstanceDataInString( str );
		
		str = Utils.strReplace(str, "<!-- !Instance Name! -->", m_initParams.getInstanceName());
		str = Utils.strReplace(str, "<!-- !Instance Id! -->", m_initParams.getInstanceIdStr());
		str = Utils.strReplace(str, "<!-- !I3 Root! -->", m_initParams.getI3Root());
		
		// Each newline becomes "<br/>" plus a newline, so the settings text keeps its line breaks
		// in the browser.
		final String settingsStr = Utils.strReplace(getSettingsNoStartCheck().toString(), Constants.NEW_LINE_STR, "<br/>" + Constants.NEW_LINE_STR);
		// The configuration XML is wrapped in an HTML comment, so it appears in the page source
		// but is not rendered.
		final String xmlFile = "<!-- " + getSettingsNoStartCheck().getConfigurationFile() + Constants.NEW_LINE_STR + getSettingsNoStartCheck().getConfXmlFileAsString() + Constants.NEW_LINE_STR + "-->" + Constants.NEW_LINE_STR;
		str = Utils.strReplace(str, "<!-- !Filter Settings! -->", settingsStr + Constants.NEW_LINE_STR + xmlFile);
		str = Utils.strReplace(str, "<!-- !Detailed Status Button! -->", "<input type=\"button\" " +
				"VALUE=\"Detailed status\" onClick= parent.location='?action=status&details=true'>");

		// Exactly one option gets the selected attribute: "On" when FINE is loggable, otherwise
		// "Off".
		final boolean traceOn = m_globalLog.isLoggable(Level.FINE);
		final String loggingStr = MessageFormat.format("Logging <select name='action' onchange='document.forms[0].submit()'>" +
				"<option label='On' value='trace_on' {0}>On</option>" +
				"<option label='Off' value='trace_off' {1}>Off</option></select>",
					traceOn ? "selected='selected'" : "", !traceOn ? "selected='selected'" : "");
		str = Utils.strReplace(str, "<!-- !Logging! -->", loggingStr);
		
		// For example, errorStr "bad" with an exception gives "bad<br/>: <exception text><br/>". A
		// null errorStr with an exception gives ": <exception text><br/>".
		errorStr = (errorStr == null ? "" : (errorStr + "<br/>"));
		if(ex != null)
		{
			errorStr += ": " + Utils.exceptionToString(ex) + "<br/>";
		}
		
		errorStr = Utils.newLineToBR(errorStr);
		
		// ErrorDB's HTML is appended after the newline conversion, so its markup is left
		// untouched.
		errorStr += (ErrorDB.toHtmlString());
		str = Utils.strReplace(str, "<!-- !Error Str! -->", errorStr);

		boolean addonsPlaceholderExists = false;
		// The assignment inside the condition records whether the placeholder exists. The extra
		// section is built when that placeholder is present or the request has details=true,
		// compared case-insensitively.
		if(((addonsPlaceholderExists = (str.indexOf("<!-- !AddOns! -->") != -1)) || "true".equalsIgnoreCase(req.getParameter("details"))))
		{
			// 0x4000 is an initial capacity of 16384 characters, which avoids regrowth for typical
			// pages.
			final StringBuffer sb = new StringBuffer(0x4000);
			
			// add data related to servlet context
			sb.append(ManagementResponseHelper.getStaticInstancesDataAsHtmlTable());
			// m_numberOfFilters is read here without the instance lock, so the count may be
			// slightly stale.
			ManagementResponseHelper.addToHtmlTableRow( sb, "Initialized Instrumentation Filters in Current Instance", m_numberOfFilters);
			ManagementResponseHelper.addToHtmlTableRow( sb, "Custom Class Loader", ManagementResponseHelper.getClassloaderClasspath( ClassLoader.getSystemClassLoader() ) );
			sb.append("<tr><td colSpan=2> ----- Instrumentation filters info --------------------------------------------------------------------- </td></tr>");
			//add data related to initialized filters
			synchronized( m_servletContextList ) {
				int i = 1;
				for(final Iterator iter=m_servletContextList.iterator();iter.hasNext();)
				{
					sb.append("<tr><td colSpan=2> ---- Filter no. " + i + " ---- </td></tr>");
					final ServletContext sevletContext = (ServletContext)iter.next();
					
					ManagementResponseHelper.addToHtmlTableRow( sb, "Servlet context", sevletContext.toString());
					
					// add each (key,value) found in the servlet context attributes list
					try
					{
						Enumeration e = m_context.getAttributeNames();
						List keyList = Utils.list(e);
						// The servlet API gives attribute names as Strings, so the raw list sorts
						// by natural string order.
						Collections.sort(keyList);		//sort Servlet Context attributes alphabeticly
						Enumeration sortedEnum = Collections.enumeration(keyList);
						
						while(sortedEnum.hasMoreElements())
						{
							final String attrName = (String)sortedEnum.nextElement();
							final Object attrValue = m_context.getAttribute(attrName);
							ManagementResponseHelper.addToHtmlTableRow(sb, attrName, attrValue != null ? attrValue.toString() : "null" );
						}
					}
					// do not let a failure here break the response
					catch(Exception e)
					{
						// A failure is logged at INFO, and the loop goes on to the next filter,
						// keeping the page intact.
						m_globalLog.log(Level.INFO, "Error while retrieving servlet context attributes.", e);
					}
					i++;
				}
			}
			
			// retrieve request headers and java system properties
			try
			{
				sb.append( ManagementResponseHelper.getAdditionalData( req ) );
			}
			// do not let a failure here break the response
			catch(Exception e)
			{
				m_globalLog.log(Level.INFO, "Error while retrieving request / java system properties.", e);
				sb.append("Error while retrieving request / java system properties.");
			}
			
			// The "<!-- !AddOns! -->" placeholder takes precedence. Otherwise the section goes
			// where ADD_ONS_COMMENT appears in the template.
			if(addonsPlaceholderExists)
			{
				str = Utils.strReplace(str, "<!-- !AddOns! -->", sb.toString());
			}
			else
			{
				str = Utils.strReplace(str, ADD_ONS_COMMENT, sb.toString());
			}
		}

		return str;
	}
		
	private static String escapeHtml(final String text)
	{
		// null passes through unchanged, and every character outside the five special ones is
		// copied as is.
		if(text == null)
			return null;

		// The extra 16 chars leave room for a few entity expansions before the buffer grows. For
		// example, "a<b" becomes "a&lt;b".
		final StringBuffer sb = new StringBuffer(text.length() + 16);
		for(int i = 0; i < text.length(); i++)
		{
			final char c = text.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				// A single quote becomes a numeric entity: "x'y" gives "x&#39;y".
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void addServletContext(ServletContext servletContext)
	{
		synchronized(m_servletContextList)
		{
			// Adding under the list monitor matches the iteration lock in
			// getManagementResponseStr.
			m_servletContextList.add(servletContext);
		}
	}

	private void removeServletContext(ServletContext servletContext)
	{
		synchronized(m_servletContextList)
		{
			m_servletContextList.remove(servletContext);
		}
	}

	public synchronized void registerFilter(ServletContext servletContext)
	{
		// The instance lock is held with the list lock inside it, so the list and the count change
		// together with respect to other synchronized methods.
		addServletContext( servletContext );
		incrementInstanceFiltersCount();
	}

	public synchronized void unregisterFilter(ServletContext servletContext)
	{
		// The decrement comes first and may remove this context from the map. The servlet context
		// is still removed from the list afterwards.
		decreaseInstanceFiltersCount();
		removeServletContext( servletContext );
	}

	public static synchronized void incrementTotalInitializedFiltersCount()
	{
		// Synchronized on the class, the same monitor that getInstanceContext uses.
		totalinitializedFilterCount++;
	}
	public static synchronized void decreaseTotalInitializedFilterCount()
	{
		totalinitializedFilterCount--;
	}
	
	public static synchronized void incrementTotalFiltersCount()
	{
		totalFilterCount++;
	}
	
	public static synchronized void decreaseTotalFilterCount()
	{
		totalFilterCount--;
	}
	
	// File update filesystem listener callbacks.
	public void fileCreated()
	{
		// Runs on the RestartFileManager thread. START_STATE_CHECK_START_FILE never creates the
		// file, and exceptions are logged rather than passed to the monitor.
		try
		{
			start(Constants.START_STATE_CHECK_START_FILE);
		} catch(Exception e)
		{
			m_globalLog.log(Level.WARNING, "Error while starting filter.", e);
		}
	}

	/**
	 * stop(false) is used because the file is already gone. If the filter is not started,
	 * stopNoSync returns at once.
	 */
	public void fileDeleted()
	{
		try {
			stop(false);
		} catch (Exception e) {
			m_globalLog.log(Level.WARNING, "Error while stopping filter.", e);
		}
	}

	/**
	 * Stopping without deleting the file lets the following start find it and reload the changed
	 * settings. If that start fails, startNoSync deletes the file.
	 */
	public void fileUpdated()
	{
		m_globalLog.config("Restarting filter...");
		
		try
		{
			stop(false);
			start(Constants.START_STATE_CHECK_START_FILE);
		} catch(Exception e)
		{
			m_globalLog.log(Level.WARNING, "Error while restarting filter.", e);
		}
	}
}
