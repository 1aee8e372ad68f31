/*
 * Runs installation verification checks for one monitored Oracle instance and reports the outcome
 * as line-oriented text. serverClassFunction reads the sid and host from the request XML and loads
 * that instance's parameters. It then chains three checks, stopping at the first failure: the
 * connection, the configured versus actual major version, and whether the version is listed as
 * supported. Each failing check appends a message line plus "+ PARAM" lines to the shared
 * errorMessages list, and outputResults writes "+ SUCCESS" or "+ FAIL" followed by those lines.
 * sid, host, gp and oracleVersion live in fields, so the checks rely on serverClassFunction or the
 * private constructor having set them first.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.JDOMException;

/**
 * Checks that a monitored Oracle instance can be connected to and that its
 * configured version is still current and supported.
 */
public class CheckMonitoredInstance 
	implements ServerClassInterface
{
	/**
	 * Chosen once when the class loads: a "/" file separator selects the shell script, and any
	 * other separator selects the batch file. The relative path is only quoted inside the repair
	 * instructions built by testVersionUpgrade and testConnection.
	 */
	private static String versionUpdateScript =
		(System.getProperty("file.separator").equals("/")?
				"./products/oracle/install/or_version_update.sh":
				"products\\oracle\\install\\or_version_update.bat");  
	private String sid = null;
	private String host = null;
	private GlobalParams gp = null;
	/**
	 * Each failing check appends a message line followed by its "+ PARAM name=value" lines, which
	 * fill the %name% placeholders of that message; outputResults prints the list in insertion
	 * order.
	 */
	private ArrayList  errorMessages = new ArrayList();
	/**
	 * Set by testVersionUpgrade only when the full version is known; serverClassFunction skips
	 * testVersionSupported while it is null.
	 */
	private String oracleVersion = null;
	/**
	 * Filled only by getOracleHomeAndPort, as is oraclePorts; while they are null, testOracleHome
	 * and testOraclePort report success without checking.
	 */
	private String oracleHome = null;
	private String oraclePorts = null;
	
	/**
	 * Name of the predefined query that testConnection runs from psor_pw_queries.xml; a zero error
	 * code on its result is what counts as a successful connection.
	 */
	private static final String connTestQueryName = "ivp-connection-test";
	/**
	 * Compared as text with the extended error code of a failed connection test, to pick the
	 * invalid-credentials message (771) over the general connection message.
	 */
	private static final String accessDeniedORCode = "1017";
	
	public CheckMonitoredInstance()
	{
	}

	/**
	 * Used by main to run a check outside the request path; it loads gp at once, as
	 * serverClassFunction does, so the test methods can read parameters.
	 */
	private CheckMonitoredInstance(String sid, String host)
	{
		this.sid = sid;
		this.host = host;
		this.gp = GlobalParamsMgr.getParams(host, sid);
	}

	/**
	 * Entry point for a request whose XML root carries sid and host attributes. A reply is always
	 * written, even after an exception, because outputResults runs after the try.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		if (PssOracleFpLoggers.mainLogFine) 
		{
			PssOracleFpLoggers.mainLogger.fine("CheckMonitoredInstance got a request");
		}

		// Get the sid and the host
		org.jdom.Document myDoc = data.getXml();
		org.jdom.Element root = myDoc.getRootElement();
		sid = root.getAttributeValue("sid");
		host = root.getAttributeValue("host");

		// Get an Output Stream
		OutputStream os = data.getOutputStream();
		PrintStream printWriter = new PrintStream(os);
		boolean success = true;
		// A missing attribute skips every check and reports the incorrect-input reason; the two
		// lines form one message plus its reason parameter.
		if ((sid==null) || (host==null))
		{
			if (PssOracleFpLoggers.mainLogFine) 
		    {
		    	PssOracleFpLoggers.mainLogger.fine("CheckMonitoredInstance incorrect input");
		    }
			errorMessages.add("+ 000400:Unable to complete IVP checks.Reason=%reason%.");
			errorMessages.add("+ PARAM reason=Incorrect input.");
			success = false;
		}
		if (success)
		{
			try {
				if (PssOracleFpLoggers.mainLogFine) 
			    {
			    	PssOracleFpLoggers.mainLogger.fine("Check monitored instance: " + sid + " on server " + host);
			    }

				// Reloaded per request so the checks read the parameters of the sid and host just
				// parsed.
				gp = GlobalParamsMgr.getParams(host, sid);
				// The checks short-circuit, so only the first failing check adds its messages.
				success = testConnection();
                if (success) {
                	success = testVersionUpgrade();
                }
                // oracleVersion stays null when the full version parameter was NOT_FOUND; the
                // supported-version test is then skipped and success stays true.
                if (success && (oracleVersion != null)) {
                	success = testVersionSupported();
                }
			} catch (Throwable t) {
				// Any throwable from the checks, including runtime errors such as a version string
				// without a dot, becomes the generic IVP failure instead of escaping the server
				// call.
				success = false;
				errorMessages.add("+ 000400:Unable to complete IVP checks.Reason=%reason%.");
				errorMessages.add("+ PARAM reason=Got Exception.");
			    PssOracleFpLoggers.mainLogger.severe("5000953", null, new Object[] {t.getMessage()}, t);
			}
		}
		outputResults(success, printWriter);
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("CheckMonitoredInstance done.");
		}
	}

	/**
	 * Asks the ad-detect-oracle service which instances run on host, and records the home
	 * directory and listener ports of the one named sid. It throws IOException when the reply's
	 * error element has a non-zero code. It returns with the fields untouched when the reply lacks
	 * the instance list.
	 */
	private void getOracleHomeAndPort() 
		throws CommunicationException, IOException, JDOMException, PssInternalException
	{
		InputStream is = null;
		try {
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Get ORACLE_HOME and ports definition.");
			}
			
			// The request body is a single line, for example "server-name h1\n" for host h1.
			String input = "server-name " + host + "\n";
			ClientData clientData = new ClientData(new ByteArrayInputStream( input.getBytes() ));
			ClientRequestor requestor = new ClientRequestor("ad-detect-oracle", "/main");
			ClientData resp = requestor.sendAndReceive(clientData);
			is = resp.getReturnedInputStream();
			
			org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
			org.jdom.Document doc = builder.build(is);
			org.jdom.Element root = doc.getRootElement();
			XMLErrorElement error = new XMLErrorElement(root);
			if (error.errorCode()!=0) {
				throw new IOException("Failed to get oracle instances, " + error.description());
			}
			
			List instances = null;
			try {
				// JDOM getChild returns null for a missing element, so any absent level makes the
				// next call throw; the catch below then leaves instances null.
				instances = root.getChild("servers").getChild("server").getChild("instances").getChildren("instance");
			} catch (Throwable t) {
				// No instances available -- skip
				t.printStackTrace();
			}
			if (instances == null) {
				return;
			}

			Iterator i = instances.iterator();
			while (i.hasNext())
			{
				org.jdom.Element instance = (org.jdom.Element) i.next();
				String name = instance.getChildText("instanceName");
				// If several entries carry the same name, the last non-empty values win, since
				// each match overwrites the fields.
				if (sid.equals(name))
				{
					String oracleHome = instance.getChildText("homeDir");
					// Empty or absent values keep the previous field value, so a blank homeDir
					// never replaces a known one.
					if ((oracleHome != null) && (oracleHome.length() > 0))
					{
					    this.oracleHome = oracleHome;
					}
					String ports = instance.getChildText("ports");
					if ((ports != null) && (ports.length() > 0))
					{
						oraclePorts = ports;
					}
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Compares the configured "home" parameter with the detected oracleHome, tolerating one
	 * trailing separator on either side. It returns true when no home was detected, so an unknown
	 * home never fails the check.
	 */
	private boolean testOracleHome()
	{
		if (oracleHome == null)
		{
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Cannot test ORACLE_HOME definition. ORACLE_HOME not found.");
			}
			return true;
		}
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Current ORACLE_HOME is " + oracleHome);
		}
   		
		PssORIsDatabaseParams pssIsDatabaseParams = 
			PssORIsDatabaseParams.getInstance(gp.server());
		String serverPlatform = pssIsDatabaseParams.pssHostType();
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("The server platform is " + serverPlatform);
		}
   		
		// The platform string decides both case sensitivity and the trailing separator: "Windows
		// NT" compares ignoring case with "\\", and any other platform compares exactly with "/".
		boolean isWindowsServer = serverPlatform.equals("Windows NT");
		String installedHome = gp.getParam("home");
		// Example: on a non-Windows host, configured "/u01/db" and detected "/u01/db/" match
		// through the last non-Windows clause. On Windows, configured "C:\ORA\" and detected
		// "c:\ora" match ignoring case.
		if (installedHome.equals(oracleHome) ||
			(isWindowsServer && installedHome.equalsIgnoreCase(oracleHome)) ||
			(!isWindowsServer && installedHome.equals(oracleHome + "/")) ||
			(isWindowsServer && installedHome.equalsIgnoreCase(oracleHome + "\\")) ||
			(!isWindowsServer && oracleHome.equals(installedHome + "/")) ||
			(isWindowsServer && oracleHome.equalsIgnoreCase(installedHome + "\\")))
		{
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("ORACLE_HOME is not changed.");
			}
			return true;
		}
		// The configured value goes into home1 and the detected one into home2, matching the order
		// of the placeholders in the message text.
		errorMessages.add("+ 770: The Oracle home directory configured with the AppTier parameters differs from the " + 
				"actual home directory of the Oracle instance %instance% running on %server%. " +
				"The configured Oracle home directory is %home1%, whereas the actual home directory of " + 
				"the Oracle instance is %home2%." +
				"~To resolve this problem, perform the following steps:" +
				"~1. Open the i3 AgentInstaller." +
				"~2. Go to the AppTier window and select the Oracle AppTier." +
				"~3. Change the properties setting of the Oracle instance %instance% to the correct Oracle home directory.");
		errorMessages.add("+ PARAM instance=" + sid);
		errorMessages.add("+ PARAM server=" + host);
		errorMessages.add("+ PARAM home1=" + installedHome);
		errorMessages.add("+ PARAM home2=" + oracleHome);
		PssOracleFpLoggers.mainLogger.warning("5001129", null, 
				new Object[] {sid, host, installedHome, oracleHome, sid});
		return false;
	}

	/**
	 * Checks that the configured listener port is one of the detected ports, by exact string match
	 * after splitting on spaces. For example, with "1600 1700" detected, a configured "1700"
	 * passes and "1800" fails. A null oraclePorts passes.
	 */
	private boolean testOraclePort()
	{
		if (oraclePorts == null)
		{
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Cannot test listener port definition. ports not found.");
			}
			return true;
		}
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Existing ports are " + oraclePorts);
		}
		String installedPort = gp.getParam("connection.oracle-listener-port");
		boolean found = false;
		StringTokenizer st = new StringTokenizer(oraclePorts, " ");
		while (st.hasMoreTokens()) 
		{
			String port = st.nextToken();
			if (port.equals(installedPort))
			{
				found = true;
				break;
			}
		}
		if (found)
		{
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Found configured oracle port.");
			}
			return true;
		}
		// Only the configured port is reported, not the detected list.
		errorMessages.add("+ 773: Unable to connect to the Oracle instance %instance% running on %server%. " +
				"There is no Oracle listener available on port %port% configured with AppTier parameters. " +
				"To resolve this problem, perform the following steps: " +
                "~1. Check if the Oracle Listener agent is up and running. " + 
		        "~2. To update the #OR# configuration perform the following steps:" +
				"~ a. Open the i3 AgentInstaller." +
				"~ b. Go to the AppTier window and select the Oracle AppTier." +
				"~ c. Change the properties setting of the Oracle instance %instance% to the correct Oracle listener port." +
				"~3. If the monitored Oracle instance is uninstalled or has been moved to another server, " +
				    "update the I3 installation accordingly." +
				"4. If the problem persists, contact Enterprise Technical Support.");
		errorMessages.add("+ PARAM instance=" + sid);
		errorMessages.add("+ PARAM server=" + host);
		errorMessages.add("+ PARAM port=" + installedPort);
		PssOracleFpLoggers.mainLogger.warning("5001132", null, 
				new Object[] {sid, host, installedPort, sid});
		return false;
	}
	
	/**
	 * Reaches the same verdict as testOracleHome by another route. It queries or-detect-instances
	 * for host and scans the text reply for a line containing "/" + sid + "/home". It then
	 * compares the rest of that line exactly, with no case or trailing-separator tolerance.
	 */
	private boolean testOracleHomeOld()
		throws CommunicationException, IOException, PssInternalException
	{
		InputStream is = null;
		
		try {
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Test ORACLE_HOME definition.");
			}
			String input = "server\nserver\n";
			ClientData clientData = new ClientData(new ByteArrayInputStream( input.getBytes() ));
			ClientRequestor requestor = new ClientRequestor("or-detect-instances", "/server_n_code/" + host + "/IN");
			ClientData resp = requestor.sendAndReceive(clientData);
			is = resp.getReturnedInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			// Example: with sid S1 the marker is "/S1/home", and a line "inst/S1/home /opt/db"
			// yields home "/opt/db" after trimming.
			String homeLineSubString = "/" + sid + "/home";
			String respStr = "";
			String line = br.readLine();
			String home = null;
			// Stops at end of input or at the first matching line, so later lines for the same sid
			// are not read.
			while ((line != null) && (home == null))
			{
				respStr += line + " \n";
				int ind = line.indexOf(homeLineSubString);
				if (ind >= 0) 
				{
					home = line.substring(ind + homeLineSubString.length()).trim();
				}
				line = br.readLine();
			}
			// A marker with nothing after it counts as not found, and as in testOracleHome the
			// check then passes.
			if ((home == null) || (home.length() == 0))
			{
				if (PssOracleFpLoggers.mainLogFine) {
					PssOracleFpLoggers.mainLogger.fine("Cannot test ORACLE_HOME definition. ORACLE_HOME not found.");
				}
				return true;
			}
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Current ORACLE_HOME is " + home);
			}
			String installedHome = gp.getParam("home");
			if (installedHome.equals(home))
			{
				if (PssOracleFpLoggers.mainLogFine) {
					PssOracleFpLoggers.mainLogger.fine("ORACLE_HOME is not changed.");
				}
				return true;
			}
			errorMessages.add("+ 770: The Oracle home directory configured with the AppTier parameters differs from the " + 
					"actual home directory of the Oracle instance %instance% running on %server%. " +
					"The configured Oracle home directory is %home1%, whereas the actual home directory of " + 
					"the Oracle instance is %home2%." +
					"~To resolve this problem, perform the following steps:" +
					"~1. Open the i3 AgentInstaller." +
					"~2. Go to the AppTier window and select the Oracle AppTier." +
					"~3. Change the properties setting of the Oracle instance %instance% to the correct Oracle home directory.");
			errorMessages.add("+ PARAM instance=" + sid);
			errorMessages.add("+ PARAM server=" + host);
			errorMessages.add("+ PARAM home1=" + installedHome);
			errorMessages.add("+ PARAM home2=" + home);
			PssOracleFpLoggers.mainLogger.warning("5001129", null, 
					new Object[] {sid, host, installedHome, home, sid});
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Detects an instance upgrade by testing whether the configured connection.version starts with
	 * the major version of the instance's full version. A NOT_FOUND full version skips the test
	 * and leaves oracleVersion null.
	 */
	private boolean testVersionUpgrade()
	{
		String version = gp.getParam("instance-full-version");
		if (version.equals("NOT_FOUND"))
		{
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("Cannot test Oracle instance version.");
			}
			return true;
		}
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Full oracle verison is " + version);
		}
		oracleVersion = version;   		
		// Example: full version "10.2.0.4.0" gives majorVer "10", so a configured "10.2.0" passes
		// while "9.2.0" fails. A version with no dot makes indexOf return -1, and substring then
		// throws.
		String majorVer = version.substring(0, version.indexOf('.'));
		String installVersion = gp.getParam("connection.version");
		if (installVersion.startsWith(majorVer)) {
			// No changes
			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine("No instance upgrade detected");
			}
			return true;
		}
		errorMessages.add("+ 767: The Oracle version in the Collector agent differs from the actual Oracle version. " + 
				"To correct this problem, run the following script from the i3_root directory located on " + 
				"the Indepth for Oracle FocalPoint server: " +
				"\"%script%\".");
		errorMessages.add("+ PARAM instance=" + sid);
		errorMessages.add("+ PARAM server=" + host);
		errorMessages.add("+ PARAM v1=" + installVersion);
		errorMessages.add("+ PARAM v2=" + version);
		errorMessages.add("+ PARAM fpserver=" + FpMain.getFpHost());
		errorMessages.add("+ PARAM i3root=" + FpMain.getI3RootDir());
		// The angle-bracket placeholders are left for the reader to fill in; testConnection builds
		// the same command line.
		String scriptWithParams = versionUpdateScript + " -host " + host + " -sid " + sid +
			" -user <dba_user> -password <dba_password>";
		errorMessages.add("+ PARAM script=" + scriptWithParams);
		PssOracleFpLoggers.mainLogger.warning("5001127", null, new Object[] 
			{sid, host, installVersion, version, FpMain.getFpHost(), FpMain.getI3RootDir(), scriptWithParams});
		return false;
	}

	/**
	 * Looks for the instance version, minus its last component and wrapped in double quotes, as a
	 * whole line of the supported-versions file. Reaching end of file without a match reports
	 * message 769.
	 */
	private boolean testVersionSupported()
		throws IOException
	{
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Test that database version is supported.");
		}
		FileReader fr = null;
		try
		{
			String version = '"' + oracleVersion.substring(0, oracleVersion.lastIndexOf('.')) + '"';
			// The path is relative to the working directory; a missing file throws, and
			// serverClassFunction reports that as the generic failure.
			fr = new FileReader("products/oracle/mapping/supported-versions.txt");
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			while (line != null)
			{
				if (line.equals(version))
				{
					if (PssOracleFpLoggers.mainLogFine) {
						PssOracleFpLoggers.mainLogger.fine("Database version is supported.");
					}
					return true;
				}
				line = br.readLine();
			}
			errorMessages.add("+ 769: The version (%version%) of the monitored Oracle instance %instance% " + 
				"running on %server% is not supported by the current version of #OR#. " + 
				"For more information about the supported versions, requirements, and " +
				"available patches that may add support for the version, refer to support matrix.");
			errorMessages.add("+ PARAM version=" + version);
			errorMessages.add("+ PARAM instance=" + sid);
			errorMessages.add("+ PARAM server=" + host);
			PssOracleFpLoggers.mainLogger.warning("5001128", null, new Object[] {version, sid, host});
			return false;
		}
		finally
		{
			if (fr != null) {
				try {
					fr.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs the predefined connection-test query on this instance's pool and classifies any
	 * failure. Order matters: a credentials error is reported first, then an error without an
	 * extended description, then a port mismatch, and only then the general connection error with
	 * its URL.
	 */
	private boolean testConnection()
	{
		if (PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.fine("Test database connection.");
		}
		// Pool names take the form sid-host, e.g. "S1-h1" for sid S1 on host h1; the same name is
		// used below to read the pool URL.
		String pool = sid + "-" + host;
		QueriesBuilder qb = new QueriesBuilder(pool, true);
		qb.addPreDefinedRequest(
			connTestQueryName, 
			connTestQueryName, 
			null, 
			null, 
			"psor_pw_queries.xml", 
			null,
			null, 
			null 
		);
		try {
			org.jdom.Document resultDoc = qb.runRequestInFocal();
			org.jdom.Element rowsetsElement = resultDoc.getRootElement();
			XMLErrorElement error = new XMLErrorElement(rowsetsElement);
			// Both the root and its rowset child must carry a zero error code. If the root fails,
			// error still describes the root in the checks below; if the rowset fails, it
			// describes the rowset.
			if (error.errorCode()==0) {
				error = new XMLErrorElement(rowsetsElement.getChild("rowset"));
				if (error.errorCode() == 0) {
					if (PssOracleFpLoggers.mainLogFine) {
						PssOracleFpLoggers.mainLogger.fine("Instance connection succeeded.");
					}
					return true;
				}
			}
			// A null extCode falls through to the next branch.
			if ((error.extCode() != null) && (error.extCode().equals(accessDeniedORCode)))
			{
				errorMessages.add("+ 771: Unable to connect to the Oracle instance %instance% running on %server% " +
						"because of invalid user credentials. To resolve this problem, perform the following steps:" +
						"~1. Check that the Indepth for Oracle database user %user% exists and is valid." +
						"~2.If not:" +
						"~&#x9;a. Log on to server %fpserver% on which the Indepth for Oracle FocalPoint runs " + 
						       "with the i3 credentials." +
						"~&#x9;b. Change directory to the %i3root% directory." +
					    "~c.Run the following script:" +
					    "~%script%" + 
					    "~See the i3 Administration Guide for more information on the script." + 
						"~3. Otherwise the password of the Indepth for Oracle user probably differs from the one " + 
						"defined during the configuration process. Perform the following steps:" +
						"~&#x9;a. Open the I3 AgentInstaller." +
						"~&#x9;b. Go to the AppTier window and select the Oracle AppTier." +
						"~&#x9;c. Change the properties setting of the Oracle instance %instance% to the correct password.");
				errorMessages.add("+ PARAM instance=" + sid);
				errorMessages.add("+ PARAM server=" + host);
				errorMessages.add("+ PARAM user=" + gp.getParam("connection.user"));
				errorMessages.add("+ PARAM fpserver=" + FpMain.getFpHost());
				errorMessages.add("+ PARAM i3root=" + FpMain.getI3RootDir());
				String scriptWithParams = versionUpdateScript + " -host " + host + " -sid " + sid +
					" -user <dba_user> -password <dba_password>";
				errorMessages.add("+ PARAM script=" + scriptWithParams);
				PssOracleFpLoggers.mainLogger.warning("5001130", null, new Object[] 
					{sid, host, gp.getParam("connection.user"), FpMain.getFpHost(), FpMain.getI3RootDir(), scriptWithParams, sid});
				return false;
			}
			// Without an extended description there is no database message to show, so the basic
			// description is reported as the reason.
			if (error.extDescription() == null) {
				errorMessages.add("+ 000400:Unable to complete IVP checks.Reason=%reason%.");
				errorMessages.add("+ PARAM reason=" + error.description());
			    PssOracleFpLoggers.mainLogger.warning("5000954", null, new Object[] {error.description()});
			    return false;
			}
			// Test the port
			if (testOraclePort() == false)
			{
				return false;
			}
			
			// Reached only when the error has an extended description and the port check passed;
			// the pool URL is read just for the message text.
			String connURL = com.sydalia.shared.connectionpool.ConnectionManager.getInstance().
				getPoolAttribute(pool, "url");
			// Newlines become '~', the marker the message texts put before each line, so a
			// multi-line database error stays on the single msg parameter line.
			String msg = error.extDescription().replace('\n', '~');
			errorMessages.add("+ 772: Unable to connect to the Oracle instance %instance% running " + 
					"on %server% using the following connection URL %url%. " +
					"The following error message is received: %msg%. Resolve the problem based on the information " +
					"in the error message.~" +
					"Note: The Oracle instance may be down, has been moved to another server, or is uninstalled. " +
					"If the problem persists, contact Enterprise Technical Support.");
			errorMessages.add("+ PARAM instance=" + sid);
			errorMessages.add("+ PARAM server=" + host);
			errorMessages.add("+ PARAM url=" + connURL);
			errorMessages.add("+ PARAM msg=" + msg);
			PssOracleFpLoggers.mainLogger.warning("5001131", null, new Object[] 
				{sid, host, connURL, msg});
			return false;
		} catch (Exception re) {
		    // Exceptions from running the query or reading its result end here with the generic
		    // IVP message instead of reaching serverClassFunction.
		    PssOracleFpLoggers.mainLogger.warning("5000954", null, null, re);
			errorMessages.add("+ 400:Unable to complete IVP checks.Reason=%reason%.");
			errorMessages.add("+ PARAM reason=Got Exception.");
			return false;
		}
	}

	/**
	 * Writes the reply: "+ SUCCESS" alone, or "+ FAIL" followed by every collected line in order;
	 * messages are printed only on failure.
	 */
	private void outputResults(boolean success, PrintStream out)
	{
		if (success) {
	    	out.println("+ SUCCESS");
	    } else {
	    	out.println("+ FAIL");
	    	Iterator i = errorMessages.iterator();
	    	while (i.hasNext())
	    	{
	    		out.println(i.next());
	    	}
	    }
    	// Flushes without closing, leaving the stream to the caller that supplied it.
    	out.flush();
	}

	/**
	 * Manual entry point: initialises the global parameters from the product configuration file,
	 * then runs only the connection test for a fixed instance and prints the result to standard
	 * output.
	 */
	public static void main(String[] args)
	{
		try 
		{
			GlobalParamsMgr.init("products/oracle/conf/global_params.xml", "OR");
			
			CheckMonitoredInstance chkInst = new CheckMonitoredInstance("orcl", "dbhost.example");
			boolean success = chkInst.testConnection();
			chkInst.outputResults(success, System.out);
		} 
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
