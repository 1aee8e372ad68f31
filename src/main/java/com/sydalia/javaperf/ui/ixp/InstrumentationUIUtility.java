package com.sydalia.javaperf.ui.ixp;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.javaperf.instrument.conf.InstrumenterConfig;
import com.sydalia.javaperf.instrument.conf.JavaClass;
import com.sydalia.javaperf.instrument.conf.Method;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIConsts;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Contains methods used by Instrumentation UI to perform some tasks.
 */
public class InstrumentationUIUtility
{

	private static Trace trace = Trace.getInstance(InstrumentationUIUtility.class);

	public static final String MONITORING_CONFIG_SCREEN_NAME = "monitoring_config";
	public static final String MONITORING_PATTERNS_SCREEN_NAME = "monitoring_patterns";

	//The following constants refer to directories
	// relative to the Collector.
	public static final String J2EE_HOME = UIConsts.I3_WEB_APP_J2EE_PATH;

	public static final String CUSTOM_XML_FILE = "Custom.xml";
	public static final String IGNORE_XML_FILE = "Ignore.xml";
	public static final String CUSTOM_XML_LAST_RESTART_FILE = "Custom.xml.SinceLastRestart";

	public static final String COLLECTOR_J2EE_HOME = "products" + File.separator + "j2ee";

	public static final String COLLECTOR_CONFIG_DIR = COLLECTOR_J2EE_HOME + File.separator + "config";

	public static final String COLLECTOR_INSTRUMENTER_CONFIG_DIR = COLLECTOR_CONFIG_DIR + File.separator + "instrumenter";

	public static final String COLLECTOR_IGNORE_XML_FULL_PATH = COLLECTOR_INSTRUMENTER_CONFIG_DIR + File.separator + IGNORE_XML_FILE;

	//The following constants refer to directories
	// relative to the PSS Master.
	public static final String MONITORING_CONFIG_SCREEN_FP_DIR = J2EE_HOME + File.separator + "fp" + File.separator
			+ "monitoringConfigScreen";

	public static final String MONITORING_PATTERNS_SCREEN_FP_DIR = J2EE_HOME + File.separator + "fp"
			+ File.separator + "monitoringPatternsScreen";

	private static final String PDQ_FILE_NAME = "in_je_predefined_queries.xml";

	private static final String JVM_CLUSTER_PDQ_NAME = "GetJVMCluster";

	private static final String MAIN_CLUSTER_PDQ_NAME = "GetMainCluster";

	private static final String JVM_NAME_PDQ_NAME = "GetInstanceNameById";

	private static final String JVM_ID_PDQ_NAME = "GetInstanceIdByName";

	private static final String JVMS_BY_MAJOR_PDQ_NAME = "getInstancesByMajorInstanceID";

	private static final String CLUSTER_NAME = "CLUSTER_NAME";

	private static final String IS_CLUSTER = "IS_CLUSTER";

	private static final String JVM_NAME = "INSTANCE_NAME";

	private static final String JVMS_BY_CLUSTER_PDQ_NAME = "getJVMsWithServerByClusterName";

	private static final String SERVER_NAME = "SERV_NAME";

	private static final String SERVER_NAME_FIELD = "SRV_NAME";

	private static final String INSTANCE_NAME = "INST_NAME";

	private static final String CLS_NAME_FIELD = "CLS_NAME";

	private static final String COLLECTOR_NOTIFY_CODE = "je-collector-notify";

	/**
	 * Calculates pending changes for the specified jvm.
	 * The check is done against the Collector.
	 * 
	 * @param screenName the name of the screen whose Custom.xml is compared.
	 * @param collectorHostName the host name of the machine on which the Collector with which this machine
	 * is managed is installed.
	 * @param jvmId the ID of the JVM to check.
	 * @return an object that represents the pending changes that need to take place to make the
	 * Custom.xml.SinceLastRestart match the screen's Custom.xml file, or null if the
	 * Custom.xml.SinceLastRestart file could not be read.
	 */
	public static PendingChanges calculatePendingChanges(
		String screenName,
		String collectorHostName,
		String jvmId)
		throws Exception
	{

		//	Set isMainThread to false while accessing the file on the Collector host machine.
		//  It is restored before returning.
		boolean isMainThread = MainThread.isMainThread();
		// The finally block below restores the flag on every exit path, including exceptions
		// from unmarshalling, reading the screen file or calculating.
		MainThread.setMainThread(false);
		try
		{

		//Get the contents of Custom.xml.SinceLastRestart for this jvm on the specified collector
		//machine.
		FilesHandler collectorFileHandler = new FilesHandler(collectorHostName);

		String jvmName = getInstanceNameById(jvmId);

		// The Collector-side path is built with "/" rather than File.separator, because it names a
		// file on the Collector host and is passed through FilesHandler rather than opened
		// locally. If the JVM name lookup returned null, the path contains the text "null" and the
		// read below fails into the warning branch.
		String collectorCustomXmlSinceLastRestartPath = COLLECTOR_J2EE_HOME + "/" + "config" + "/" + jvmName
				+ "/" + CUSTOM_XML_LAST_RESTART_FILE;

		String lastRestartCustomXmlStr = null;
		try
		{
			lastRestartCustomXmlStr = collectorFileHandler.getFileContent(collectorCustomXmlSinceLastRestartPath);
		}
		catch (Exception e)
		{
			//If the Custom.xml.SinceLastRestart file is not found, log a warning.
			// we do not throw an exception in this case, because it can be the case
			// that this file does not exist.
			String warningMsg = "Failed to get Custom.xml.SinceLastRestart from Collector. No "
					+ "Pending Changes will be calculated. ";
			trace.log(TraceLevel.WARNING, warningMsg, e);
			//Reset isMainThread and return null.
			MainThread.setMainThread(isMainThread);
			// A null return means "no pending changes could be calculated", not "no pending
			// changes"; callers must tell the two apart.
			return null;
		}

		InstrumenterConfig lastRestartInstrumenterConfig = InstrumenterConfig.unmarshal(new StringReader(
			lastRestartCustomXmlStr));

		String screenCustomXmlFpDir = null;
		// Any screen name other than MONITORING_CONFIG_SCREEN_NAME, including null, falls through
		// to the patterns screen directory.
		if (MONITORING_CONFIG_SCREEN_NAME.equals(screenName))
		{
			screenCustomXmlFpDir = MONITORING_CONFIG_SCREEN_FP_DIR;
		}
		else
		{
			screenCustomXmlFpDir = MONITORING_PATTERNS_SCREEN_FP_DIR;
		}

		//Get the current screen's Custom.xml
		String screenCustomXmlStr = InstrumentationUIUtility.getInstrumentationXmlFromFpDir(screenCustomXmlFpDir,
			collectorHostName, jvmId)[0];

		InstrumenterConfig screenInstrumenterConfig = InstrumenterConfig.unmarshal(new StringReader(screenCustomXmlStr));

		PendingChanges pendingChanges = new PendingChanges(lastRestartInstrumenterConfig, screenInstrumenterConfig);

		pendingChanges.calculate();

		return pendingChanges;
		}
		finally
		{
			//Reset isMainThread to what it was before entering this method.
			MainThread.setMainThread(isMainThread);
		}
	}

	/**
	 * Reads the Custom.xml file of the specified JVM from the specified directory.
	 * 
	 * @param fpDirPath the full path to the directory from which the Custom.xml file should be read.
	 * @param hostName the host name of the machine on which the Collector that contains these files
	 * is running.
	 * @param jvmId the ID of the JVM under which these files reside.
	 * @return a 3 element String array. The first element in array contains the text of the
	 * Custom.xml file. The other elements are empty strings.
	 */
	public static String[] getInstrumentationXmlFromFpDir(String fpDirPath, String hostName, String jvmId)
		throws Exception
	{

		String fpCustomXmlFileName = fpDirPath + File.separator + hostName + File.separator + jvmId + File.separator
				+ CUSTOM_XML_FILE;

		File fpCustomXmlFile = new File(fpCustomXmlFileName);
		// The host name and JVM ID come from the caller and form part of the path, so a value such
		// as ".." could point outside fpDirPath; the canonical-path check rejects that before the
		// file is opened.
		checkInsideDir(fpDirPath, fpCustomXmlFile);
		BufferedReader fileReader = new BufferedReader(new FileReader(fpCustomXmlFile));

		String line = null;
		StringBuffer fileContentsSbf = new StringBuffer();
		// readLine strips line terminators, so the returned text is the file's lines joined with
		// no separators. This is harmless for XML parsing, but the original line breaks are lost.
		while ((line = fileReader.readLine()) != null)
		{
			fileContentsSbf.append(line);
		}
		// If readLine throws, the reader is never closed, because close is not in a finally block.
		fileReader.close();
		String fileContents = fileContentsSbf.toString();

		//Generate and return result.
		String resultStrArray[] = new String[3];
		resultStrArray[0] = fileContents;
		resultStrArray[1] = "";
		resultStrArray[2] = "";
		return resultStrArray;
	}

	/**
	 * Writes the specified custom XML contents to the screen Custom.xml file under the specified PSS Master
	 * directory.
	 * 
	 * @param fpDirPath the full path to the directory that contains the Custom.xml of the screen that
	 * is calling this method.
	 * @param customXmlContents the new contents of the Custom.xml file.
	 * @param hostName the name of the host under which the Collector whose file we are writing
	 * resides.
	 * @param jvmId the ID of the JVM under which the file we are writing resides.
	 */
	public static void writeScreenCustomXml(String fpDirPath, String customXmlContents, String hostName, String jvmId)
		throws Exception
	{

		String fpCustomXmlDirName = fpDirPath + File.separator + hostName + File.separator + jvmId;
		File fpCustomXmlDir = new File(fpCustomXmlDirName);
		// Both the directory and the final file are checked, so mkdirs never creates a directory
		// outside fpDirPath.
		checkInsideDir(fpDirPath, fpCustomXmlDir);

		//If the directory doesn't exist, create it.
		if (!fpCustomXmlDir.exists())
		{
			fpCustomXmlDir.mkdirs();
		}

		String destCustomXmlFileName = fpCustomXmlDirName + File.separator + CUSTOM_XML_FILE;

		File destCustomXmlFile = new File(destCustomXmlFileName);
		checkInsideDir(fpDirPath, destCustomXmlFile);
		// FileWriter truncates any existing Custom.xml, so the previous contents are replaced
		// completely. The text is written in the platform default charset.
		Writer outputWriter = new BufferedWriter(new FileWriter(destCustomXmlFile));

		outputWriter.write(customXmlContents);

		outputWriter.close();
	}

	/**
	 * Verifies that the specified file lies below the specified directory.
	 */
	private static void checkInsideDir(String baseDirPath, File file) throws IOException
	{
		// Both paths are canonicalised, which resolves ".." segments and symbolic links before the
		// prefix is compared.
		String basePath = new File(baseDirPath).getCanonicalPath();
		// The trailing separator stops a sibling directory from passing the check. For example,
		// with a base of /a/fp, the path /a/fpx/f would otherwise match because it starts with
		// "/a/fp". Note that the base directory itself does not pass this check; only paths
		// strictly below it do.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix))
		{
			throw new IOException("Path " + file.getPath() + " is not located under " + baseDirPath);
		}
	}

	/**
	 * Returns the matched pattern of the supplied className and methodName
	 * 
	 * @param pattern the pattern to check the matching method against
	 * @param methodName the method name to check against pattern
	 */
	public static String getPatternStrForMethod(JavaClass pattern, String methodName)
	{
		StringBuffer resultSbf = new StringBuffer();

		String methodPatternStr = null;

		Method[] methods = pattern.getMethods().getMethod();
		boolean found = false;
		Pattern1 patternTest;
		// The first method pattern that matches wins, so the order of the methods in the pattern
		// decides the result when several patterns match.
		for (int counter = 0; counter < methods.length && !found; counter++)
		{
			String currentMethodPattern = methods[counter].getName();
			patternTest = new Pattern1(currentMethodPattern);
			if (patternTest.matches(methodName))
			{
				methodPatternStr = currentMethodPattern;
				found = true;
			}
		}

		// If no method pattern matches, the result ends in the text "null", for example
		// "com.Foo:null".
		resultSbf.append(pattern.getClassName()).append(":").append(methodPatternStr);
		//Generate and return result.

		return resultSbf.toString();
	}

	/**
	 * Returns the name of the cluster to which the passed-in JVM belongs.
	 * 
	 * @param hostName the host name of the machine that the cluster is runing on.
	 * @param jvmId the ID of the JVM whose cluster name we are trying to determine.
	 *
	 * @return the name of the cluster to which the JVM with the passed in ID belongs.
	 */
	public static String getJvmClusterName(String hostName, String jvmId)
	{
		String clusterName = null;
		QueriesBuilder queryBuilder = new QueriesBuilder("hsql", true);
		List<BindVariable> bindVarsList = new ArrayList<BindVariable>(2);
		bindVarsList.add(new BindVariable(1, hostName, "VARCHAR"));
		bindVarsList.add(new BindVariable(2, jvmId, "VARCHAR"));
		queryBuilder.addPreDefinedRequest(JVM_CLUSTER_PDQ_NAME, JVM_CLUSTER_PDQ_NAME, PDQ_FILE_NAME, null, null,
			bindVarsList);
		org.jdom.Document responseDoc = null;
		try
		{
			responseDoc = queryBuilder.sendRequestToFocal();
		}
		catch (Throwable t)
		{
			trace.log(TraceLevel.ERROR, "Unable to run predefined query: " + JVM_CLUSTER_PDQ_NAME, t);
			return null;
		}

		// isErrorResponse throws if the response has no error element or no numeric code, so a
		// malformed response escapes as a runtime exception instead of returning null.
		if (getErrorCode(responseDoc.getRootElement()) != 0)
		{
			String errMsg = "Got invalid response from running PDQ query " + JVM_CLUSTER_PDQ_NAME + ": "
					+ responseDoc;
			trace.log(TraceLevel.ERROR, errMsg);
			return null;
		}

		try
		{
			Element rowsets = responseDoc.getRootElement();

			// Only the first row is read; if there is no rowset or no row, the resulting
			// NullPointerException is caught below and null is returned.
			Element rowset = rowsets.getChild("rowset");

			Element row = rowset.getChild("row");

			Element clusterNameElement = row.getChild(CLUSTER_NAME);
			clusterName = clusterNameElement.getValue();
		}
		catch (Throwable t)
		{
			trace.log(TraceLevel.ERROR, "Failed to process PDQ " + JVM_CLUSTER_PDQ_NAME + " response", t);
		}
		return clusterName;
	}

	/**
	 * Writes the instrumenter_config parameter to the 'ixp' registry node
	 * of the JVM Cluster the JVM ID belongs to, and notifies the affected JVMs.
	 * 
	 * The specified instrumenter_config must be a String which is a valid XML
	 * structure for an "Instrumenter" XML element.
	 * 
	 * @param jvmId The JVM ID to use.
	 */
	public static void updateIXPChanges(String hostName, String jvmId, StringBuffer instrumenter_config)
	{

		String clusterName = null;
		String isCluster = "false";
		String mainInstanceId = null;
		// GetMainCluster
		QueriesBuilder queryBuilder = new QueriesBuilder("hsql", true);
		List<BindVariable> bindVarsList = new ArrayList<BindVariable>(3);
		bindVarsList.add(new BindVariable(1, hostName, "VARCHAR"));
		bindVarsList.add(new BindVariable(2, jvmId, "VARCHAR"));
		// Four bind variables are added although the list is sized for three; the hostName is
		// bound once and the jvmId three times, so the GetMainCluster query takes four positional
		// parameters.
		bindVarsList.add(new BindVariable(3, jvmId, "VARCHAR"));
		bindVarsList.add(new BindVariable(4, jvmId, "VARCHAR"));
		queryBuilder.addPreDefinedRequest(MAIN_CLUSTER_PDQ_NAME, MAIN_CLUSTER_PDQ_NAME, PDQ_FILE_NAME, null, null,
			bindVarsList);
		org.jdom.Document responseDoc = null;
		try
		{
			responseDoc = queryBuilder.sendRequestToFocal();
		}
		catch (Throwable t)
		{
			// As in the sibling lookups, this method returns here, because responseDoc stays
			// null and cannot be processed.
			trace.log(TraceLevel.ERROR, "Unable to run predefined query: " + MAIN_CLUSTER_PDQ_NAME, t);
			return;
		}

		if (getErrorCode(responseDoc.getRootElement()) != 0)
		{
			String errMsg = "Got invalid response from running PDQ query " + MAIN_CLUSTER_PDQ_NAME + ": "
					+ responseDoc;
			// An error response is only logged; processing continues, and the missing row leaves
			// clusterName null, which leads to the PssInternalException below.
			trace.log(TraceLevel.ERROR, errMsg);
		}

		try
		{
			Element rowsets = responseDoc.getRootElement();

			Element rowset = rowsets.getChild("rowset");

			Element row = rowset.getChild("row");

			Element clusterNameElement = row.getChild(CLUSTER_NAME);
			mainInstanceId = row.getChild("INSTANCE_ID").getValue();
			clusterName = clusterNameElement.getValue();
			// isCluster keeps its default of "false" if the row lacks the field, which sends
			// notification down the major-instance path.
			isCluster = row.getChild(IS_CLUSTER).getValue();
		}
		catch (Throwable t)
		{
			trace.log(TraceLevel.ERROR, "Failed to process PDQ " + MAIN_CLUSTER_PDQ_NAME + " response", t);
		}

		try
		{
			if ((clusterName == null) || "".equals(clusterName))
			{
				String errMessage = "Cluster not found for JVM " + jvmId + " on collector machine " + hostName;
				trace.log(TraceLevel.ERROR, errMessage);
				// This exception is caught by the handler at the end of this same method and only
				// logged, so callers are never told that the update failed.
				throw new PssInternalException(errMessage);
			}

			trace.log(TraceLevel.DEBUG, "Cluster Name for JVM " + jvmId + " is " + clusterName);

			String ixpXmlPath = "/registry/clusters/j2ee/" + clusterName + "/" + "ixp";
			// The ixp node lives under the cluster, not the JVM, so every JVM in the cluster
			// shares one instrumenter configuration.
			QuickRegistry.createDir(ixpXmlPath);
			//We need to convert the input String to a jdom element
			Element instrumenterConfigElement = XMLUtil.buildXmlElementFromString(instrumenter_config.toString());
			//Set the instrumenter config on the specified path. Note: If jdom element belongs to a document this
			// method will fail.
			QuickRegistry.setTree(ixpXmlPath, instrumenterConfigElement);

			// Notify the JVMs of the cluster, or those of the main instance if it is not a cluster
			if ("true".equals(isCluster))
			{
				// The registry is written before notification, so the notified JVMs can read the
				// new tree. Notification failures are logged inside the called methods and do not
				// undo the registry write.
				updateIXPForJvmsByCluster(clusterName);
			}
			else
			{
				updateIXPForJvmsByMajorJvm(mainInstanceId);
			}
		}
		catch (Exception e)
		{
			trace.log(
				TraceLevel.ERROR,
				"An error occured while trying to write the IXP xml.  The XMl was probably NOT written on the remote machine.",
				e);
		}
	}

	/**
	 * This method is a utility used to get the JVM Cluster node path for any of the supported registry nodes, e.g. IXP, tracelevel, invalidurls, etc...
	 * 
	 * The method returns the registry path based on the hostname, jvm ID representing the Cluster this JVM belongs to, and the specified node name.
	 * 
	 * The last parameter corresponds to the node name we are interested in.
	 * 
	 * @param hostName is the hostname the JVM is located on
	 * @param jvmId representing the JVM ID we are extracting the node for
	 * @param registryNodeName is the node we are looking for, e.g. ixp, tracelevel, invalidurls, etc...
	 * @return the String representing the path for the registry node we are looking for
	 * @throws PssInternalException if the JVM Cluster Name cannot be determined
	 */
	public static String getRegistryNodePath(String hostName, String jvmId, String registryNodeName)
			throws PssInternalException
	{

		// A null result covers query failures, error responses and a missing row alike; all of
		// them become the same PssInternalException.
		String jvmClusterName = getJvmClusterName(hostName, jvmId);

		if ((jvmClusterName == null) || "".equals(jvmClusterName))
		{
			String errMessage = "Cluster not found for JVM " + jvmId + " on collector machine " + hostName;
			trace.log(TraceLevel.ERROR, errMessage);
			throw new PssInternalException(errMessage);
		}

		trace.log(TraceLevel.DEBUG, "Cluster Name for JVM " + jvmId + " is " + jvmClusterName);

		return "/registry/clusters/j2ee/" + jvmClusterName + "/" + registryNodeName;
	}

	/**
	 * Parses the document root element passed in looking for an <error> tag.
	 * @param responseRoot the document root to parse for error tags.
	 * @return the value of the <code> tag nested within the <error> tag; 0 means no error.
	 */
	private static int getErrorCode(Element responseRoot)
	{
		Element errorBlock = responseRoot.getChild("error");
		String error = errorBlock.getChildText("code");
		// A missing error element or code child raises a NullPointerException, and a non-numeric
		// code raises a NumberFormatException; neither is caught here.
		return Integer.valueOf(error).intValue();
	}

	/**
	 * Gets the JVM name based on its ID.
	 * @param jvmId the ID of the JVM whose name we want.
	 * @return the name of the JVM.
	 */
	public static String getInstanceNameById(String jvmId)
	{
		String jvmName = null;
		QueriesBuilder queryBuilder = new QueriesBuilder("hsql", true);
		List<BindVariable> bindVarsList = new ArrayList<BindVariable>(1);
		bindVarsList.add(new BindVariable(1, jvmId, "VARCHAR"));
		queryBuilder.addPreDefinedRequest(JVM_NAME_PDQ_NAME, JVM_NAME_PDQ_NAME, PDQ_FILE_NAME, null, null, bindVarsList);
		org.jdom.Document responseDoc = null;
		try
		{
			responseDoc = queryBuilder.sendRequestToFocal();
		}
		catch (Throwable t)
		{
			trace.log(TraceLevel.ERROR, "Unable to run predefined query: " + JVM_NAME_PDQ_NAME, t);
			return null;
		}

		if (getErrorCode(responseDoc.getRootElement()) != 0)
		{
			String errMsg = "Got invalid response from running PDQ query " + JVM_NAME_PDQ_NAME + ": " + responseDoc;
			trace.log(TraceLevel.ERROR, errMsg);
			return null;
		}

		try
		{
			Element rowsets = responseDoc.getRootElement();

			Element rowset = rowsets.getChild("rowset");

			Element row = rowset.getChild("row");

			Element jvmNameElement = row.getChild(JVM_NAME);
			jvmName = jvmNameElement.getValue();
		}
		catch (Throwable t)
		{
			trace.log(TraceLevel.ERROR, "Failed to process PDQ " + JVM_NAME_PDQ_NAME + " response", t);
		}
		return jvmName;
	}

	/**
	 * Gets the JVM ID based on its name and server name.
	 * @param jvmName the name of the JVM whose ID we want.
	 * @param serverName the name of the server of the JVM.
	 * @return the ID of the JVM.
	 */
	public static String getInstanceIdByName(String jvmName, String serverName)
	{
		String jvmId = null;
		QueriesBuilder queryBuilder = new QueriesBuilder("hsql", true);
		// The list is sized for one element but holds two; this is only a capacity hint and does
		// not limit the list.
		List<BindVariable> bindVarsList = new ArrayList<BindVariable>(1);
		bindVarsList.add(new BindVariable(1, jvmName, "VARCHAR"));
		bindVarsList.add(new BindVariable(2, serverName, "VARCHAR"));
		queryBuilder.addPreDefinedRequest(JVM_ID_PDQ_NAME, JVM_ID_PDQ_NAME, PDQ_FILE_NAME, null, null, bindVarsList);
		org.jdom.Document responseDoc = null;
		try
		{
			responseDoc = queryBuilder.sendRequestToFocal();
		}
		catch (Throwable t)
		{
			trace.log(TraceLevel.ERROR, "Unable to run predefined query: " + JVM_ID_PDQ_NAME, t);
			return null;
		}

		if (getErrorCode(responseDoc.getRootElement()) != 0)
		{
			String errMsg = "Got invalid response from running PDQ query " + JVM_ID_PDQ_NAME + ": " + responseDoc;
			trace.log(TraceLevel.ERROR, errMsg);
			return null;
		}

		try
		{
			Element rowsets = responseDoc.getRootElement();

			Element rowset = rowsets.getChild("rowset");

			Element row = rowset.getChild("row");

			// The child name is read literally as "INCE_ID"; it must match the column name
			// returned by GetInstanceIdByName, or the lookup returns null.
			Element jvmIdElement = row.getChild("INCE_ID");
			jvmId = jvmIdElement.getValue();
		}
		catch (Throwable t)
		{
			trace.log(TraceLevel.ERROR, "Failed to process PDQ " + JVM_ID_PDQ_NAME + " response", t);
		}
		return jvmId;
	}

	/**
	 * Checks if the specified user has permission to change instrumentation
	 * settings for the specified instance.
	 * @param userId the ID of the user running the UI.
	 * @param instanceId the ID of the instance for which instrumentation
	 * changes are attempted to be made.
	 * @return true if the user has permission to make changes to the
	 * specified instance's instrumentation settings. false if permission
	 * is denied or if an error occurs checking permissions.
	 */
	public static boolean isInstrumentationChangePermitted(String userId, String instanceId)
	{

		boolean hasPermission = false;

		try
		{

			UserPermissionsManager manager = new UserPermissionsManager(userId);
			// Only the ADMINISTRATE_EXECUTE permission on the instance resource is checked.
			Permission[] permissions = new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE };

			// Only PssInternalException is caught; any other exception from the permissions
			// manager propagates to the caller instead of yielding false.
			hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, instanceId,
				permissions);

			trace.log(TraceLevel.DEBUG, "Permission check for instance " + instanceId + " returned " + hasPermission);

		}
		catch (PssInternalException pie)
		{
			trace.log(TraceLevel.ERROR, "Failed to check permissions for user " + userId, pie);
		}

		return hasPermission;
	}

	/**
	 * Sends an ixp-update notification to the Collector of each JVM in the specified cluster.
	 * @param jvmClusterName the name of the cluster whose JVMs are notified.
	 */
	public static void updateIXPForJvmsByCluster(String jvmClusterName)
	{
		List<String> jvmsList = new ArrayList<String>();

		try
		{
			QueriesBuilder queryBuilder = new QueriesBuilder("hsql", true);

			List<BindVariable> bindVarsList = new ArrayList<BindVariable>(1);
			bindVarsList.add(new BindVariable(1, jvmClusterName, "VARCHAR"));

			queryBuilder.addPreDefinedRequest(JVMS_BY_CLUSTER_PDQ_NAME, JVMS_BY_CLUSTER_PDQ_NAME, PDQ_FILE_NAME, null,
				null, bindVarsList);

			org.jdom.Document doc = queryBuilder.sendRequestToFocal();

			// The whole response document is logged at severe level on every call.
			Logger.severe(doc.toString());

			if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
			{
				trace.log(TraceLevel.DEBUG, "Unable to run predefined query " + JVMS_BY_CLUSTER_PDQ_NAME
						+ "with parameter: " + jvmClusterName);
				throw new PssInternalException("Unable to run predefined query " + JVMS_BY_CLUSTER_PDQ_NAME);
			}
			Element rowsets = doc.getRootElement();

			Element rowset = rowsets.getChild("rowset");

			List<Element> rows = rowset.getChildren("row");

			// Each JVM is notified in turn; an exception for one row aborts the loop, so later
			// JVMs are not notified.
			for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++)
			{
				Element row = rows.get(rowsCounter);
				// Construct Xml file and send it
				Element root = new Element("request");
				root.setAttribute("id", "ixp-update");

				root.addContent(new Element("jvmName").setText(row.getChildText(INSTANCE_NAME)));
				root.addContent(new Element("clusterName").setText(jvmClusterName));

				Document notifyMsg = new Document(root);

				ClientData clientData = new ClientData(notifyMsg);
				// The request is routed to the Collector of each JVM's server, so JVMs on
				// different servers reach different Collectors.
				ClientRequestor requestor = new ClientRequestor(COLLECTOR_NOTIFY_CODE, "/server_n_code/"
						+ row.getChildText(SERVER_NAME) + "/" + "JC");

				clientData = requestor.sendAndReceive(clientData);

				InputStream inputStream = clientData.getReturnedInputStream();
				Document response = new SAXBuilder().build(inputStream);

				Element error = response.getRootElement().getChild("error");
				// A response with no error element is treated as success. An error element without
				// a code child causes a NullPointerException here.
				if (error != null && !error.getChildText("code").equals("0"))
				{
					trace.log(TraceLevel.ERROR, error.getChildText("description"));
				}
			}
		}
		catch (PssInternalException p)
		{
			trace.log(TraceLevel.ERROR, "An error occured while trying get jvms list by cluster", p);
		}
		catch (Exception e)
		{
			trace.log(TraceLevel.ERROR,
				"An error occured while trying to write the IXP xml.  The XMl was probably NOT written on the remote machine.",
				e);
		}
	}

	/**
	 * Sends an ixp-update notification to the Collector of each JVM belonging to the specified major instance.
	 * @param instanceId the ID of the major instance.
	 */
	public static void updateIXPForJvmsByMajorJvm(String instanceId)
	{
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// This query binds its input by named parameter, unlike the positional BindVariable lists
		// used elsewhere in this class.
		parameters.put("INSTANCE_ID", instanceId);

		QueriesBuilder queryBuilder = new QueriesBuilder("hsql", true);

		try
		{
			queryBuilder.addPreDefinedRequest(JVMS_BY_MAJOR_PDQ_NAME, JVMS_BY_MAJOR_PDQ_NAME, PDQ_FILE_NAME, null,
				parameters, null);

			org.jdom.Document doc = queryBuilder.sendRequestToFocal();
			if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
			{
				Logger.trace(Logger.INFO, "Unable to run predefined query = " + JVMS_BY_MAJOR_PDQ_NAME + "\n"
						+ RequestParser.getErrorDescription(doc.getRootElement()));
				throw new PssInternalException("Unable to run predefined query " + JVMS_BY_MAJOR_PDQ_NAME);
			}
			Element rowsets = doc.getRootElement();
			Element rowset = rowsets.getChild("rowset");

			List<Element> rows = rowset.getChildren("row");
			List<String> jvmsList = new ArrayList<String>();
			for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++)
			{
				Element row = rows.get(rowsCounter);
				// Construct Xml file and send it
				Element root = new Element("request");
				root.setAttribute("id", "ixp-update");

				root.addContent(new Element("jvmName").setText(row.getChildText(INSTANCE_NAME)));
				// Each row carries its own cluster name in the CLS_NAME field, while the cluster
				// variant sends the cluster name it was given.
				root.addContent(new Element("clusterName").setText(row.getChildText(CLS_NAME_FIELD)));

				Document notifyMsg = new Document(root);

				ClientData clientData = new ClientData(notifyMsg);
				ClientRequestor requestor = new ClientRequestor(COLLECTOR_NOTIFY_CODE, "/server_n_code/"
						+ row.getChildText(SERVER_NAME_FIELD) + "/" + "JC");

				clientData = requestor.sendAndReceive(clientData);

				InputStream inputStream = clientData.getReturnedInputStream();
				Document response = new SAXBuilder().build(inputStream);

				Element error = response.getRootElement().getChild("error");
				if (error != null && !error.getChildText("code").equals("0"))
				{
					trace.log(TraceLevel.ERROR, error.getChildText("description"));
				}
			}
		}
		catch (PssInternalException p)
		{
			trace.log(TraceLevel.ERROR, "An error occured while trying get jvms list by major jvm", p);
		}
		catch (Exception e)
		{
			trace.log(TraceLevel.ERROR,
				"An error occured while trying to write the IXP xml.  The XMl was probably NOT written on the remote machine.",
				e);
		}
	}
}
