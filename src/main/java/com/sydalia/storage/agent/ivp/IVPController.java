package com.sydalia.storage.agent.ivp;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The <code>IVPController</code> is responsible for handling the IVP Infra
 * framework. <br/> <br/> This includes the generation of various <code>
 * IVPMessage</code>'s for inserting into the <code>IVPReport</code>. <br/> The
 * Infra also supplies a <code>getIVPReport()</code> method for returning a
 * whole <code>IVPReport</code>.
 * 
 */

public class IVPController {

	/**
	 * Path of the saved IVP report; it is relative, so it resolves against the process working
	 * directory.
	 */
	public static final String IVPReportFileName = "products/storage/log/psst_IVPReport";

	private static LogServices rlogger = AspectLogger.getLogger(AspectLogger.LoggerType.FILE, null);

	public static final String IVP_VERSION = "25/03/2011 IVP Infrastructure Version 2.0";

	private List<IVPSupportable> managers;

	private IVPMessagesPool generatedMessages;

	private IVPMessagesPool hookedMessages;

	/**
	 * Taken when the singleton is built, so getTimes() reports it as "startupTime" for the life of
	 * the JVM.
	 */
	private long creationTime = I3Time.getTime();
	
	private static IVPController instance;
	
	/**
	 * 
	 * Singleton
	 * 
	 */
	public static synchronized IVPController getInstance() {

		// The check and the creation run under the class lock of this synchronized method, so
		// concurrent first callers share one instance.
		if (instance == null) {
			instance = new IVPController();
		}

		return instance;
	}
	
	/**
	 * Returns the IVP infrastructure version.
	 * 
	 */
	public static String getIVPVersion() {

		return IVP_VERSION;
	}

	/** 
	 * hidden constructor to support the singleton
	 */
	private IVPController() {
		
		// Both pools exist before any manager is added, so report building never meets a null
		// pool.
		generatedMessages = new IVPMessagesPool(IVPMessagesPool.IVP_MESSAGES_POOL_GENERATED);
		hookedMessages = new IVPMessagesPool(IVPMessagesPool.IVP_MESSAGES_POOL_HOOKED);
		managers = new ArrayList<IVPSupportable>();

		if (rlogger.finerActive()) {
			rlogger.finer("3530200: IVP Controller created.");
		}
	}

	/**
	 * 
	 * Clears the generated messages pool
	 * 
	 */
	public void clearGeneratedMessages() {

		generatedMessages.clear();
	}

	/**
	 * 
	 * Clears the hooked messages pool.
	 * 
	 */
	public void clearHookedMessages() {

		hookedMessages.clear();
	}

	/**
	 * 
	 * places another hooked IVP Message in its pool
	 * 
	 */
	public void insertHookedIVPMessage(IVPMessage message) {

		hookedMessages.placeMessage(message);
	}

	/**
	 * 
	 * This is the main method for getting the whole IVP Report
	 *
	 */
	public IVPReport getIVPReport() {

		if (rlogger.finerActive()) {
			rlogger.finer("3530201: IVP Report was requested.");
		}

		// Any Throwable from generation, Errors included, only marks the report failed; the
		// messages already gathered are still added below.
		IVPReport report = new IVPReport();

		try {
			generateAllIVPMessages();

		} catch (Throwable e) {

			// fill the report with a failure message
			report.setReportFailed();

			// The failure is logged whatever the finer level is, unlike the trace lines here.
			rlogger.log(1, "3530202", e);
		}

		// place generated messages
		report.addMessages(generatedMessages.getAllMessages());

		// place hooked messages
		report.addMessages(hookedMessages.getAllMessages());

		if (rlogger.finerActive()) {
			rlogger.finer("3530203:" + report.getStringFormat());
		}
		
		return report;
	}

	/**
	 * 
	 * Sets the managers to be handled by the IVP infra.
	 *
	 */
	public void setManagers(IVPSupportable[] managersParam) {

		// Replaces the whole list rather than appending; a null array throws before anything is
		// added, after the old list is cleared.
		managers.clear();

		int size = managersParam.length;
		for (int counter = 0; counter < size; counter++) {
			addManager(managersParam[counter]);
		}
	}

	/**
	 * 
	 * Adds a single manager to be handled by the IVP infra.
	 *
	 */
	public void addManager(IVPSupportable manager) {

		// A null manager is logged and skipped, so the generation loop never calls into null.
		if (manager == null) {
			rlogger.log(2, "3520205");
		} else {

			managers.add(manager);

			if (rlogger.finerActive()) {
				rlogger.finer("3520204: Manager " + manager.getClass().getName() + "will be supported by IVP Controller.");
			}
		}
	}

	/**
	 * 
	 * Activates the <tt>generateIVPMessages()</tt> method on each managed
	 * manager.
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected void generateAllIVPMessages() {

		// Generated messages are rebuilt from scratch on each report; hooked messages are kept
		// until cleared explicitly.
		clearGeneratedMessages();

		// vars
		IVPSupportable ivpManager;
		List<IVPMessage> managerMessages;

		// ...generate
		managerMessages = generateBuiltInIVPMessages();
		// Messages go into a pool keyed by name and sub-key, so a later manager that reuses a key
		// replaces the earlier message.
		if (managerMessages != null) {
			generatedMessages.placeMessages(managerMessages);
		}

		// A manager that throws stops the loop, and later managers and the script messages are
		// skipped for this report.
		for (Iterator<IVPSupportable> managersIt = managers.iterator(); managersIt.hasNext();) {

			ivpManager = managersIt.next();

			// ...generate
			managerMessages = ivpManager.generateIVPMessages();

			if (managerMessages != null) {
				generatedMessages.placeMessages(managerMessages);

			} else if (rlogger.finerActive()) {

				rlogger.finer("3520206: Manager " + ivpManager.getClass().getName() + 
						" returned NULL for IVP messages list");
			}
		}

		// check if there are some errors from running IVPScript
		ArrayList<IVPMessage> ivpScriptErrorMessages = IVPScript.generateIVPScriptMessages();
		// Script messages are placed last, so they win any key clash with built-in or manager
		// messages.
		generatedMessages.placeMessages(ivpScriptErrorMessages);
	}

	/**
	 * 
	 * Returns a List of <tt>IVPMessage</tt>s of built in data, e.g.
	 * system properties...
	 * 
	 * @return
	 *         <ul>
	 *         <li> the <tt>IVPMessage</tt>s</li>
	 *         
	 *         <li> or an empty List</li>
	 *         </ul>
	 * 
	 */
	protected ArrayList<IVPMessage> generateBuiltInIVPMessages() {

		// Each built-in message has its own name with NOSUBKEY, so no two collide in the pool.
		ArrayList<IVPMessage> rc = new ArrayList<IVPMessage>();

		// vars
		IVPMessage ivpMessage;

		// Times
		IVPInfoMessage infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.times", IVPMessage.NOSUBKEY, 
				"Times data: The IVPController creation time (analogous to startup time) + current time + current i3 time",
				IVPMessage.DEFAULT_OBJECT_TYPE, getTimes());
		rc.add(infoMessage);

		// System Properties
		infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.JVMSystemProperties", IVPMessage.NOSUBKEY, 
				"The JVM System Properties", IVPMessage.DEFAULT_OBJECT_TYPE, System.getProperties());
		rc.add(infoMessage);

		// JVM Memory Status
		infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.JVMMemoryStatus", IVPMessage.NOSUBKEY, 
				"JVM Memory Status: The total amount of memory in the JVM + free memory",
				IVPMessage.DEFAULT_OBJECT_TYPE, getMemoryStatus());
		rc.add(infoMessage);

		// List of active threads in the (current) thread group
		infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.JVMThreadsList", IVPMessage.NOSUBKEY, 
				"List of active threads in the (current) thread group",
				IVPMessage.DEFAULT_OBJECT_TYPE, getThreadsList());
		rc.add(infoMessage);

		// Availability of i3 FocalPoint
		ivpMessage = geti3FpAvailability();

		// place it in the list
		rc.add(ivpMessage);

		// IVP Version
		infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.IVPVersion", IVPMessage.NOSUBKEY,
				"The IVP Infrastructure Version", IVPMessage.TO_STRING_OBJECT_TYPE,
				IVP_VERSION);
		rc.add(infoMessage);

		// LocalHost
		infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.localhost", IVPMessage.NOSUBKEY, 
				"The system localhost name and address",
				IVPMessage.DEFAULT_OBJECT_TYPE, getLocalHost());
		rc.add(infoMessage);

		return rc;
	}

	/**
	 * 
	 * check the availability of the i3 FocalPoint
	 * 
	 * @return The built <tt>IVPMessage</tt>.
	 * 
	 */
	private static IVPMessage geti3FpAvailability() {

		// vars
		IVPMessage ivpMessage;

		// The built <tt>IVPMessage</tt> will include a boolean whether or not
		// the i3 FP is up
		boolean isFocalUp = false;

		// Any failure of the check, not only CommunicationException, yields the error message
		// below; no exception leaves this method.
		try {

			// test communications
			CommunicationVerifier verifier = new CommunicationVerifier();
			verifier.verifyI3FP();

			isFocalUp = true;

		} catch (CommunicationException ex) {

			if (rlogger.finerActive()) 
				{
				rlogger.finer("3503039: IVP check: i3 FocalPoint is down:", ex);
				}
			
		} catch (Exception e) {

			if (rlogger.finerActive()) 
				{
				rlogger.finer("3503040: IVP check: Failed to verify if the i3 FocalPoint is up and running", e);
				}
		}

		if (isFocalUp) {

			ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.i3fpAvailability", IVPMessage.NOSUBKEY,
					"The Availability of the i3 FocalPoint", IVPMessage.DEFAULT_OBJECT_TYPE, "i3 FocalPoint is running");

		} else {

			ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulseInfra.ivp.i3fpAvailability", IVPMessage.NOSUBKEY,
					"The Availability of the i3 FocalPoint", "2521",
					"i3 FocalPoint is considered down. If i3 FocalPoint is up:~ - Verify i3 FocalPoint and Inform/Alerts FocalPoint are running without errors.~ - Check for network problems. The Inform/Alerts InformPoint may have communication problems.");
		}

		return ivpMessage;
	}

	/**
	 * 
	 * @return an <tt>ArrayList</tt> of the active threads' descriptions 
	 * 
	 */
	private static ArrayList<String> getThreadsList() {
		
		ArrayList<String> rc = new ArrayList<String>();
		
		try {
			
			ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
			// activeCount is an estimate; threads started after it are dropped by enumerate, and
			// slots for threads that ended stay null, hence the null check.
			int size = threadGroup.activeCount();
			Thread[] vec = new Thread[size];
			threadGroup.enumerate(vec);
			
			for (int i = 0; i < vec.length; i++) {
				
				Thread t = vec[i];
				
				if (t != null) {
					rc.add(t.toString());
				}
			}
			
		} catch (SecurityException e) {
			
			// at least we tried...
		}
		
		
		return rc;
	}
	
	/**
	 * 
	 * @return the localhost name and address
	 * 
	 */
	private static Properties getLocalHost() {
		
		// vars
		Properties rc = new Properties();
		
		try {
			
			InetAddress inetAddress = InetAddress.getLocalHost();
			
			String hostName = inetAddress.getHostName();
			rc.setProperty("hostName", hostName);
			
			String address = inetAddress.getHostAddress();
			rc.setProperty("hostAddress", address);

		} catch (Exception e) {
			
			// getMessage may be null, and Properties.setProperty rejects a null value with a
			// NullPointerException.
			rc.setProperty("exception", e.getMessage());
		}

		return rc;
	}

	/**
	 * 
	 * @return time tags.
	 *         <ul>
	 *         <li>the IVPController creation time (analogous to startup time).
	 *         (will appear as "startupTime")
	 *         <li>the current time (will appear as "currentLocalTime")
	 *         <li>the current i3 time (will appear as "currenti3Time")
	 *         </ul>
	 * 
	 */
	private Properties getTimes() {

		// vars
		Properties rc = new Properties();

		rc.setProperty("startupTime", new Date(creationTime).toString());

		// Both clocks are shown so a gap between i3 time and local time shows up in the report.
		rc.setProperty("currenti3Time", new Date(I3Time.getTime()).toString());

		rc.setProperty("currentLocalTime", new Date(System.currentTimeMillis()).toString());

		return rc;
	}

	/**
	 * 
	 * @return The total and free memory available for the JVM.
	 * 
	 */
	private static Properties getMemoryStatus() {

		Properties rc = new Properties();
		
		// Divides by 1e6, not 1024*1024, and gives a double; for example 268435456 bytes shows as
		// "268.435456M".
		rc.setProperty("JVMTotalMemory", (Runtime.getRuntime().totalMemory()/1e6) + "M");
		rc.setProperty("JVMFreeMemory", (Runtime.getRuntime().freeMemory()/1e6) + "M");
		
		return rc;
	}

	/**
	 * 
	 * @see IVPScript#loadIVPScriptsXmlFile(File)
	 * 
	 */
	public static void loadIVPScriptsXmlFile(File xmlFile) {

		IVPScript.loadIVPScriptsXmlFile(xmlFile);
	}

	/**
	 * 
	 * @see IVPScript#loadIVPScriptsXmlFile(String)
	 * 
	 */
	public static void loadIVPScriptsXmlFile(String fileName) {

		IVPScript.loadIVPScriptsXmlFile(fileName);
	}

	
	/**
	 * 
	 * @see IVPServ#setEnabled(boolean)
	 * 
	 */
	public static void ivpServSetEnabled(boolean enabled) {

		IVPServ.setEnabled(enabled);
	}
	
	/**
	 * 
	 * @see IVPServ#activateSaveOnIVPRequest(String, int)
	 * 
	 */
	public static void activateSaveOnIVPRequest(String fileName, int numOfVersions) {

		IVPServ.activateSaveOnIVPRequest(fileName, numOfVersions);
	}
	
	/**
	 * 
	 * @see IVPServ#activateSaveOnIVPRequest(String)
	 * 
	 */
	public static void activateSaveOnIVPRequest(String fileName) {

		IVPServ.activateSaveOnIVPRequest(fileName);
	}
	
	/**
	 * This main is for testing the class (from your own driver-main).
	 */
	public static void main(String[] args) throws IOException,
			ClassNotFoundException {

		IVPController ivpController = IVPController.getInstance();
		IVPReport report = ivpController.getIVPReport();
		String reportString = report.getStringFormat();

		System.out.println("ivp report:");
		System.out.println(reportString);

		System.out.println("saving...");
		report.save("ivp.sr");

		System.out.println("loading...");
		// Only the in-memory report is printed again; nothing is read back from "ivp.sr".
		String loadedReportString = report.getStringFormat();

		System.out.println("loaded ivp report:");
		System.out.println(loadedReportString);
	}
}
