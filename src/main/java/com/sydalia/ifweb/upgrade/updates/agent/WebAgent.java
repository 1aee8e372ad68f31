/*
 * Upgrades the web agent product on the current server, doing all its work through the supplied
 * update utilities. install runs the steps in a fixed order: extract packages, update the
 * collector service init file, and empty the collector data folders. It then collects the web
 * instances, and for each one migrates its registry settings and creates action items. Last, it
 * launches the Java upgrade program. Instance data is gathered into one InstanceInfo per instance
 * name, merging the role flags from three installation codes. The registry migration is guarded by
 * a v95-upgrade marker, so an instance that already has it is not migrated again.
 */
package com.sydalia.ifweb.upgrade.updates.agent;

import com.sydalia.ifweb.upgrade.updates.Consts;
import com.sydalia.ifweb.upgrade.updates.agent.parametersSettings.ParametersSettingsUpgrader;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Implements the update-class contract, but only install does any work: initialize,
 * createPreActionItems and rollback have empty bodies, and getDiskSpaceRequirements reports zero.
 */
public class WebAgent implements InterfaceUpdateClass{
	
	
	@Override
	public void initialize(Element parameters) throws PssInternalException {		
	}

	@Override
	public void install(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
	  	// Each step that throws PssInternalException ends install and skips the later steps; only
	  	// the folder cleanup swallows its own errors.
	  	utilities.logMessage("Starting Web Agent upgrade on server " + utilities.getCurrentServerName());
	  	
	  	// Extract the WW package files
	  	extractPackage(utilities);
		
	  	// Update the service init file
		updateServiceInit(utilities);
			
		// Any exception while emptying the collector folders is logged and swallowed, so a cleanup
		// failure never stops the upgrade.
		deleteCollectorBackupFiles(utilities);
	
		// Update the instance registry
		Vector<InstanceInfo> instances = getInstancesInfo(utilities);
		
		// Each instance name is visited once even if it is registered under several installation
		// codes, because getInstancesInfo merges them by name.
		for (InstanceInfo instance : instances)
		{
			utilities.logMessage("Starting Web Agent upgrade on instance " + instance.getInstanceName());
		
			// The registry is migrated before the action items are created for the same instance;
			// an exception from either step stops the loop for all remaining instances.
			updateInstanceRegistry(utilities, instance);
			handleActionItems(utilities, instance);
			
			utilities.logMessage("Finished Web Agent upgrade on instance " + instance.getInstanceName());
		}
		
		// Runs once per server, after every instance has been handled.
		runUpgradeScript(utilities);
		
		 utilities.logMessage("End Web Agent upgrade on server " + utilities.getCurrentServerName());
	}	
	
	/**
	 * Empties three collector data folders, each relative to the installation folder. The paths
	 * are built with File.separator of the JVM running this class.
	 */
	private void deleteCollectorBackupFiles(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
		try
		{
			String sep = File.separator;
			String dirName = "products" + sep + "www" + sep + "data" + sep + "backup";
			deleteFilesInDir(utilities, dirName);
							
			dirName = "products" + sep + "www" + sep + "data" + sep + "url" + sep + "proc";
			deleteFilesInDir(utilities, dirName);
			
			dirName = "products" + sep + "www" + sep + "data" + sep + "page" + sep + "proc";
			deleteFilesInDir(utilities, dirName);
		}
		catch(Exception ex)
		{
			 utilities.logMessage(ex.toString());
		}
	}
	
	/**
	 * Deletes the folder if it exists and then creates it again, so the folder ends up present and
	 * without its old contents even if it was missing before.
	 */
	private void deleteFilesInDir(InterfaceUpdateClassUtilities utilities, String dir) throws PssInternalException {
		utilities.logMessage("Deleting directory '" + dir + "'");
		utilities.folderDeleteOnCurrentServerIfExists(dir);
		
		utilities.logMessage("Creating empty directory '" + dir + "'");
		utilities.folderCreateOnCurrentServer(dir);
	}
	
	/**
	 * Builds one action item that points at the J2EE SDA install script and file list. Both are
	 * absolute paths under the server's installation folder, built with the caller's separator.
	 * For example, separator "/" and extension "sh" give a SCRIPT_TO_RUN ending in
	 * "j2ee/psww_install_sda.sh".
	 */
	private void handleSAPJ2EERedeployActionItem(InterfaceUpdateClassUtilities utilities, InstanceInfo instanceInfo, String installationCode, String seperator, String scriptExt)
													throws PssInternalException{
		String SAP_J2EE_PATH = utilities.getServerDetailsCurrent().getInstallationFolder() + seperator + "products" + seperator + "www" + seperator + "install" + seperator + "sap" + seperator + "j2ee" + seperator;

		Parameter seperatorParameter = new Parameter("SEP", seperator);
		Parameter sapScriptNameParameter = new Parameter("SCRIPT_TO_RUN", SAP_J2EE_PATH + "psww_install_sda." + scriptExt);
		Parameter sapSDAFileNameParameter = new Parameter("SAP_SDA_FILE_LIST", SAP_J2EE_PATH + "sda-install-list.txt");
			
		addActionItem(3888, utilities, installationCode, instanceInfo, seperatorParameter , sapScriptNameParameter, sapSDAFileNameParameter);				
	}
	
	/**
	 * Chooses the installation code and registry path for one instance, then queues its action
	 * items. For example, an instance that is both server side and dynamic gets code WWWEB and
	 * items 3650, 3651, 3652, 3653 and 3654. With the J2EE web-server type it gets 3651, the SDA
	 * item, 3899, 3653 and 3654 instead.
	 */
	private void handleActionItems(InterfaceUpdateClassUtilities utilities, InstanceInfo instanceInfo) throws PssInternalException
	{
		// Tag names are looked up under settings/general/user-defined-collection; the display
		// strings become the UD_FIELD parameter of the message.
		final String AI_USER_DEFINED_1_TAG_NAME = "user-defined-1";	
		final String AI_USER_DEFINED_2_TAG_NAME = "user-defined-2";	
		final String AI_USER_DEFINED_1_FOR_DISPLAY = "User Defined 1";	
		final String AI_USER_DEFINED_2_FOR_DISPLAY = "User Defined 2";

			// Unix-style defaults apply unless the OS flavor is exactly "WIN", which switches to
			// .bat scripts and backslashes.
			String scriptExt = "sh";
			String seperator = "/";
			String scriptName;
			if ("WIN".equals(utilities.getServerDetailsCurrent().getOsFlavor())){
				scriptExt = "bat";
				seperator = "\\";
			}
			String installationCode = null;
			// Server side wins when both flags are set, so the WWDYN branch is reached only for
			// dynamic instances without a server side.
			if (instanceInfo.getServerSide() || instanceInfo.getDynamicInst())
			{
				if (instanceInfo.getServerSide())
				{
					installationCode = "WWWEB";
				}
				else if (instanceInfo.getDynamicInst())
				{
					installationCode = "WWDYN";
				}
			}
			else
			{
				// Instances seen only under WWINS (static client side) get no action items at all.
				return; // No WW components for action items
			}
			String registryPath;
			if (instanceInfo.isInCluster())
			{
				// Cluster members read their user-defined settings from the shared cluster
				// registry, not from their own instance registry.
				registryPath = Consts.getWebClusterRegistryPath(instanceInfo.getClusterName());
			}
			else
			{
				registryPath = Consts.getWebInstanceRegistryPath(utilities.getServerDetailsCurrent().getName(), instanceInfo.getInstanceName());
			}
			
		    // Each configured user-defined field adds its own item 3661, so an instance can
		    // receive this item zero, one or two times.
		    if (shouldAddUserDefinedAI(utilities,AI_USER_DEFINED_1_TAG_NAME,registryPath) == true) {		    	
		    	addActionItem(3661, utilities, installationCode, instanceInfo, new Parameter("UD_FIELD", AI_USER_DEFINED_1_FOR_DISPLAY));
		   	}		    		    		    
		    if (shouldAddUserDefinedAI(utilities,AI_USER_DEFINED_2_TAG_NAME,registryPath) == true) {
		    	addActionItem(3661, utilities, installationCode, instanceInfo, new Parameter("UD_FIELD", AI_USER_DEFINED_2_FOR_DISPLAY));
		    }		    

			//AI for upgrade_xxxx scripts
			scriptName = "products" + seperator + "www" + seperator + "upgrade" + seperator + "upgrade_" + instanceInfo.getInstanceName() + "." + scriptExt;

			Parameter instanceParameter = new Parameter("INSTANCE_NAME", instanceInfo.getInstanceName());
			Parameter scriptNameParameter = new Parameter("SCRIPT_NAME", scriptName);
			
			// For the J2EE web-server type, item 3650 is skipped, and the SDA redeploy item plus
			// restart item 3899 replace the generic item 3652.
			if(!"SAP WAS J2EE".equals(instanceInfo.getWebServerType())){
				addActionItem(3650, utilities, installationCode, instanceInfo, instanceParameter);
			}			
						
			addActionItem(3651, utilities, installationCode, instanceInfo, scriptNameParameter);
			 
			if("SAP WAS J2EE".equals(instanceInfo.getWebServerType())){
				
				//AI for psww_install_sda(.bat,sh)
				handleSAPJ2EERedeployActionItem(utilities, instanceInfo, installationCode, seperator, scriptExt);
				//AI for Restart
				addActionItem(3899, utilities, installationCode, instanceInfo, instanceParameter);
			}
			else{
				addActionItem(3652, utilities, installationCode, instanceInfo, instanceParameter);
			}
			
			// These items depend only on the role flags, so they are added for every web-server
			// type.
			if (instanceInfo.getServerSide())
			{			
				addActionItem(3653, utilities, installationCode, instanceInfo, instanceParameter);			
			}
			
			if (instanceInfo.getDynamicInst())
			{
				addActionItem(3654, utilities, installationCode, instanceInfo, instanceParameter);			
			}
    }
	
	/**
	 * Wraps the resource id and its parameters in a UiMessage. Each parameter is set in the order
	 * passed, and the item is filed under product WW for the current server and the given instance
	 * name.
	 */
	private void addActionItem(int resource, InterfaceUpdateClassUtilities utilities, 
			String installationCode, InstanceInfo instanceInfo, Parameter... parameters) throws PssInternalException
	{
		UiMessage uiMessage = new UiMessage(resource);
		for (Parameter parameter : parameters)
			uiMessage.setParameter(parameter);
		
		utilities.actionItemCreateForCurrentServerPerInstance("WW", installationCode,
				"WW", 
				utilities.getCurrentServerName(), instanceInfo.getInstanceName(), uiMessage);
	}
	
	/**
	 * Queries the WWWEB, WWINS and WWDYN installations in turn and folds them into one map keyed
	 * by instance name. The returned Vector follows HashMap iteration order, not the order in
	 * which instances were found. It is empty when no installation reports instances.
	 */
	private Vector<InstanceInfo> getInstancesInfo(InterfaceUpdateClassUtilities utilities)
			throws PssInternalException
	{
		HashMap<String,InstanceInfo> instancesMap = new HashMap<String, InstanceInfo>();
		String installationCode = "WWWEB";
		for (InterfaceUpdateInstance instance : utilities.getInstallationInstances("WW", installationCode))
		{
			addInstance(instance, installationCode, instancesMap, utilities);
		}
		
		installationCode = "WWINS";
		for (InterfaceUpdateInstance instance : utilities.getInstallationInstances("WW", installationCode))
		{
			addInstance(instance, installationCode, instancesMap, utilities);
		}		
				
		installationCode = "WWDYN";
		for (InterfaceUpdateInstance instance : utilities.getInstallationInstances("WW", installationCode))
		{
			addInstance(instance, installationCode, instancesMap, utilities);
		}
		
		Vector<InstanceInfo> vectorInstances = new Vector<InstanceInfo>(); 
		vectorInstances.addAll(instancesMap.values());
		return vectorInstances;
	}
	
	/**
	 * On the first sighting of a name, builds an InstanceInfo and reads its web-server type,
	 * version and application from the registry. Later sightings reuse that object and only add
	 * role flags. For example, a name seen under WWWEB and then WWDYN ends with serverSide,
	 * clientSide and dynamicInst all true.
	 */
	private void addInstance(InterfaceUpdateInstance instance, String installationCode, HashMap<String, InstanceInfo> instancesMap, InterfaceUpdateClassUtilities utilities)
			throws PssInternalException
	{
		String instanceName = instance.getInstanceName();
		int instanceID = instance.getInstanceIdOnProxy();
		InstanceInfo instanceInfo = instancesMap.get(instanceName);			 
		if (instanceInfo != null)
		{
			instancesMap.remove(instanceName);
		}
		else
		{
			instanceInfo = new InstanceInfo();
			instanceInfo.setInstanceName(instanceName);
			// Both the instance id and the proxy id are set from getInstanceIdOnProxy, so the two
			// fields hold the same number.
			instanceInfo.setInstanceId(instanceID);
			instanceInfo.setInstanceIdOnProxy(instance.getInstanceIdOnProxy());
			instanceInfo.setServerName(instance.getInstanceServerName());
			
			
			instanceInfo.setIsInCluster(instance.isInstancePartOfCluster());
			instanceInfo.setClusterName(instance.getInstanceClusterName());
			
			String instanceRegistry = Consts.getWebInstanceRegistryPath(instance.getInstanceServerName(), instance.getInstanceName());
			String clusterRegistry = Consts.getWebClusterRegistryPath(instance.getInstanceClusterName());
			
			String webServerType;
			String webServerVersion;
			String applicationType;
			// Cluster members take these three values from the cluster registry. A value that
			// cannot be read becomes null through the wrapper's default, rather than failing the
			// upgrade.
			if (instance.isInstancePartOfCluster())
			{
				webServerType = registryGetValue(clusterRegistry + "/settings/general/web-server-type", null, utilities);
				webServerVersion = registryGetValue(clusterRegistry + "/settings/general/web-server-version", null, utilities);	
				applicationType = registryGetValue(clusterRegistry + "/settings/general/application", null, utilities);	
			}
			else
			{
				webServerType = registryGetValue(instanceRegistry + "/settings/general/web-server-type", null, utilities);
				webServerVersion = registryGetValue(instanceRegistry + "/settings/general/web-server-version", null, utilities);	
				applicationType = registryGetValue(instanceRegistry + "/settings/general/application", null, utilities);
			}
			
			instanceInfo.setWebServerType(webServerType);
			instanceInfo.setWebServerVersion(webServerVersion);
			instanceInfo.setApplicationType(applicationType);
		}
		
		// An installation code other than the three known ones leaves all flags unchanged, but the
		// instance is still stored.
		if (installationCode.equalsIgnoreCase("WWWEB"))
		{
			instanceInfo.setServerSide(true);
		}
		else if (installationCode.equalsIgnoreCase("WWINS"))
		{
			instanceInfo.setClientSide(true);
			instanceInfo.setStaticInst(true);
		}
		else if (installationCode.equalsIgnoreCase("WWDYN"))
		{
			instanceInfo.setClientSide(true);			
			instanceInfo.setDynamicInst(true);
		}
		
		instancesMap.put(instanceName, instanceInfo);
	}
	
	/**
	 * Passes serviceUpdateInit the collector init XML path, the package name, the prior class-path
	 * and JVM-option fragments as literal XML text, and true; serviceUpdateInit decides how these
	 * are applied. The init path uses forward slashes, while the class-path entries use
	 * backslashes and semicolons.
	 */
	public void updateServiceInit(InterfaceUpdateClassUtilities utilities)
			throws PssInternalException
	{
		String serviceInitPath = "products/www/bin/psww_webcollector_init.xml";
		String packageName = "psww_agents_ALL.zip";
		
		// This is the previous classpath string before it was updated
		String previousClassPath = "<class-path>products\\www\\lib\\psww_webcollector.jar;products\\www\\lib\\psww_shared.jar;java\\3rd_party\\*.jar;java\\lib\\psai*.jar;java\\lib\\psinSharedDB.jar;java\\lib\\psinUtil.jar;java\\lib\\psww*.jar</class-path>";
		
		// Standard JVM heap flags: 20 MB initial heap and 256 MB maximum.
		String previousJvmOptions = "<jvm-options><option>-Xms20m</option><option>-Xmx256m</option></jvm-options>";
								
		utilities.serviceUpdateInit(serviceInitPath, packageName, previousClassPath,
									previousJvmOptions, true);
	}
		
	/**
	 * Starts the upgrade Main class on the current server, with the two upgrade jars as a
	 * semicolon-separated class path, under product WW and installation WWWEB. The last numeric
	 * argument is passed through unchanged.
	 */
	private void runUpgradeScript(InterfaceUpdateClassUtilities utilities)
			throws PssInternalException
		{
			utilities.runJavaScriptOnCurrentServer("com.sydalia.ifweb.upgrade.Main",
					"products/www/lib/psww_upgrade.jar;products/www/lib/psww_shared.jar", null,
											null, "none", "none", "WW",
											"WWWEB", 200000);
		}

	private void updateInstanceRegistry(InterfaceUpdateClassUtilities utilities, InstanceInfo instance)
			throws PssInternalException
	{		
		updateInstanceSettings(utilities,instance);
	}	

	/**
	 * The marker is always read from the instance's own registry, even for cluster members, while
	 * the settings themselves are changed at the cluster path. "true" or "false" (in any case)
	 * skips the migration. A missing marker or any other value runs it, and the marker is written
	 * as "true" only after every step succeeds. An exception part way through leaves the marker
	 * unset, so the next run repeats the steps.
	 */
	private void updateInstanceSettings(
			InterfaceUpdateClassUtilities utilities, InstanceInfo instance)
			throws PssInternalException {
		
		final String OLD_TAG_NAME = "client-side-manage-correlation";
		final String NEW_TAG_NAME = "correlation-method";
		
		final String v95UpgradeIndicatorName = "/settings/general/v95-upgrade";
		
		final String instanceRegistryPath = com.sydalia.ifweb.upgrade.updates.Consts.getWebInstanceRegistryPath(
				utilities.getServerDetailsCurrent().getName(),
				instance.getInstanceName());
		final int proxyID = utilities.getCurrentServerProxyId();
		String v95UpgradeIndPath = instanceRegistryPath + v95UpgradeIndicatorName;
		// Yields null when the key does not exist, which sends the flow to the migration branch.
		String isUpgrade = QuickRegistry.getValueIgnoreNotFound(v95UpgradeIndPath, proxyID);
		if((isUpgrade != null) && (isUpgrade.equalsIgnoreCase("true")))
		{
			utilities.logMessage("instance already upgraded");
			return;
		}
		else if((isUpgrade != null) && (isUpgrade.equalsIgnoreCase("false")))
		{
			utilities.logMessage("instance is original v9.5");
			return;
		}
		else
		{//means that value is null - and this implies that we have to do this upgrade to this instance
		
		// Cluster members migrate the shared cluster settings; other instances migrate their own.
		final String registryPath = (instance.isInCluster()) ? com.sydalia.ifweb.
				upgrade.updates.Consts.getWebClusterRegistryPath(instance.getClusterName())
				: instanceRegistryPath;
		
////////////////////////////Move client-side-manage-correlation to correlation-method/////////////////	
		
		final String oldCorrelationTagPath = registryPath + "/" + "settings/general/" + OLD_TAG_NAME;
		final String newCorrelationTagPath = registryPath + "/" + "settings/general/" + NEW_TAG_NAME;
			
		// Only the enabled child of the old tag decides the new method; the new key is read before
		// any change is made.
		String oldCorr = QuickRegistry.getValueIgnoreNotFound(oldCorrelationTagPath + "/" + "enabled" , proxyID);
		String newCorr = QuickRegistry.getValueIgnoreNotFound(newCorrelationTagPath, proxyID);
		// Mapping: no old tag, or enabled "true", gives no-cookie; any other enabled value gives
		// server-cookie.
		String corrMethod = "no-cookie";
		
		if (oldCorr != null)
		{
			if (oldCorr.equalsIgnoreCase("true"))
			{		
				corrMethod = "no-cookie";
			}
			else
			{
				corrMethod = "server-cookie";
			}

			// The old subtree is kept as correlation-params without its enabled child. It is
			// detached from the fetched tree before being written under settings/general, and the
			// old path is deleted only after that write.
			Element e = utilities.registryGetTree(oldCorrelationTagPath);
			e.setName("correlation-params");
			e.removeChild("enabled");
			e.detach();
			utilities.registrySetTree(registryPath + "/" + "settings/general/", e);
			utilities.registryDelete(oldCorrelationTagPath, true);
		}
		
		// An existing correlation-method value is never overwritten, even when an old tag was just
		// migrated.
		if (newCorr == null)
		{
			utilities.logMessage("setting '" + newCorrelationTagPath + "' to '"
					+ corrMethod + "'");
			utilities.registrySetValue(newCorrelationTagPath, corrMethod);
		}
		else
		{
			utilities.logMessage("'" + newCorrelationTagPath + "' already set");
		}	
		
////////////////////////////Move client-side-manage-correlation to correlation-method/////////////////	

////////////////////////////Adding Parameters Settings/////////////////
		utilities.logMessage("About to add Parameters settings element to instance/cluster registry");
		// Runs before the user-defined-transaction tag and the marker, so a failure here also
		// leaves the marker unset.
		ParametersSettingsUpgrader psu = new ParametersSettingsUpgrader(instance,utilities);
		psu.performCollectorSettingsUpgrade();
		utilities.logMessage("Finished adding Parameters settings element to instance/cluster registry");
////////////////////////////Adding Parameters Settings/////////////////		

////////////////////////////Adding user-defined-transaction-name tag to instance registry/////////////////
		addUserDefinedTransactionRegistry(registryPath,utilities);	
		
////////////////////////////Adding user-defined-transaction-name tag to instance registry/////////////////
		
		
////////////////////////////Adding v95UpgradeIndicatorName tag to instance registry/////////////////
		utilities.registrySetValue(v95UpgradeIndPath, "true");
////////////////////////////Adding v95UpgradeIndicatorName tag to instance registry/////////////////
		}
	}
	
	/**
	 * Writes a user-defined-transaction-name element whose display-mode child is "prefix", under
	 * settings/general/user-defined-collection. A failure is logged and rethrown, so the caller
	 * stops before setting the upgrade marker.
	 */
	protected void addUserDefinedTransactionRegistry(String registryPath, InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
		final String ATTR_MODE_TAG_NAME = "display-mode";
		final String ATTR_MODE_TAG_VALUE = "prefix";
		
		Element userDefTran = new Element("user-defined-transaction-name");
		Element displayMode = new Element(ATTR_MODE_TAG_NAME).setText(ATTR_MODE_TAG_VALUE);
		userDefTran.addContent(displayMode);
		
		utilities.logMessage("Adding tag 'user-defined-transaction-name' to the instance/cluster registry with default values");
		String relativePath = "/settings/general/user-defined-collection";
		try
		{
			utilities.registrySetTree(registryPath + relativePath, userDefTran);
		} 
		catch (PssInternalException e) 
		{			
			utilities.logMessage("Failed to add tag 'user-defined-transaction-name' to the instance/cluster registry");
			throw e;
		}
	}

	/**
	 * Returns true only when the element exists and has at least one of cookie-name,
	 * req-header-name, parameter-name or dom-element. For example, user-defined-1 holding only a
	 * cookie-name child gives true. A read exception or a null tree gives false, so no action item
	 * is created.
	 */
	protected boolean shouldAddUserDefinedAI(InterfaceUpdateClassUtilities utilities, String userDefinedTagName, String registryPath) throws PssInternalException
    {				
		String udFullPath = registryPath + "/settings/general/user-defined-collection/" + userDefinedTagName;
		Element udElement = null;
		try
		{
			udElement = utilities.registryGetTree(udFullPath);
		}
		catch (PssInternalException ex)
		{
			utilities.logMessage("shouldAddUserDefinedAI: Got exception getting registry path: " + udFullPath);			
			return false;
		}
				
		if (udElement == null)
		{
			return false;
		}
		
		if (udElement.getChild("cookie-name") == null && 
				udElement.getChild("req-header-name") == null && 
				udElement.getChild("parameter-name") == null && 
				udElement.getChild("dom-element") == null)		
		{
			return false;
		}
   	 
		return true;
    }
		
	/**
	 * Windows gets the Windows shared package; other systems get the Unix agents and shared
	 * packages. Every system then also gets the OS-type agents package and the four ALL packages,
	 * in that order.
	 */
	private void extractPackage(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
		if ("WIN".equals(utilities.getServerDetailsCurrent().getOsFlavor()))
		{
			utilities.packageExtractOnCurrentServer("psww_shared_WIN.zip", true); // shared - only for windows
		}
		else
		{
			utilities.packageExtractOnCurrentServer("psww_agents_UNIX.zip", true); // agents
			utilities.packageExtractOnCurrentServer("psww_shared_UNIX.zip", true); // shared
		}

		utilities.packageExtractOnCurrentServer("psww_agents_" + utilities.getServerDetailsCurrent().getOsType() + ".zip", true); // agents per operating system
		utilities.packageExtractOnCurrentServer("psww_ivp_ALL.zip", true);	// ivp
		utilities.packageExtractOnCurrentServer("psww_resources_ALL.zip", true); // resources
		utilities.packageExtractOnCurrentServer("psww_shared_ALL.zip", true); // shared
		utilities.packageExtractOnCurrentServer("psww_agents_ALL.zip", true); // agents
	}
	
	/**
	 * Any exception from the registry read, not only PssInternalException, is logged and replaced
	 * by defaultValue; callers here pass null.
	 */
	private String registryGetValue(String path, String defaultValue, InterfaceUpdateClassUtilities utilities)
																		throws PssInternalException
	{
		String result;
		try
		{
			result = utilities.registryGetValue(path);
		}
		catch (Exception e)
		{
			utilities.logMessage(new StringBuffer("got an exception in getting registry path '").append(path).
								append("'. using default value: '").append(defaultValue).append("'.").toString());
			result = defaultValue;
		}
	
		return result;
	}

	@Override
	public void createPreActionItems(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
	}

	@Override
	public void rollback(Throwable error, InterfaceUpdateClassUtilities utilities) throws PssInternalException {
	}
	
	/**
	 * Reports no extra disk space needed for this upgrade.
	 */
	@Override
	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utilities) throws PssInternalException {
		return 0L;
	}

	/**
	 * Moves a server's registry tree from the old product path to the new instances path, renaming
	 * its root to settings. It returns at once if the new tree already has a settings child, so a
	 * second call changes nothing. The settings folder is created before the tree is written, and
	 * the old path is deleted last.
	 */
	private void updateServerRegistry(
			InterfaceUpdateClassUtilities utilities, String serverName)
			throws PssInternalException {
		String oldInstanceServerRegistryPath = "/registry/products/indepth-web//" +
				serverName;
		String newInstanceServerRegistryPath = "/registry/instances/www//"
				+ serverName;
		Element newServerTree = utilities.registryGetTree(newInstanceServerRegistryPath);
	
		Element settings = newServerTree.getChild("settings");
		if (settings != null)
		{
			return;
		}
		
		//if reached here, update the registry - move its structure under 'settings'
		Element serverTree = utilities.registryGetTree(oldInstanceServerRegistryPath);
		serverTree.setName("settings");
		
		utilities.registryCreateDir(newInstanceServerRegistryPath + "/" + "settings");
		utilities.registrySetTree(newInstanceServerRegistryPath, serverTree);
		
		utilities.registryDelete(oldInstanceServerRegistryPath, true);
	}
	
	/**
	 * Builds the component remove list with angle brackets written as &lt; and &gt; entities, so
	 * the text can sit inside other XML. It always includes the ServerSide line and adds the
	 * Instrument line only when bDynamicInst is true. Lines are joined with Consts.NEW_LINE_STR.
	 */
	private String getContentForRemoveListFile(boolean bDynamicInst)
	{
		String nl = Consts.NEW_LINE_STR;
		String content = "";
		content = content + "&lt;Components&gt;" + nl;
		content = content + "  &lt;DevelopmentComponentLine name=\"ServerSide\" vendor=\"Precise\" /&gt;" + nl;
		if (bDynamicInst)
        {
			content = content + "  &lt;DevelopmentComponentLine name=\"Instrument\" vendor=\"Precise\" /&gt;" + nl;
        }
		content = content + "&lt;/Components&gt;";
	
		return content;
	}
    
    /**
     * Writes the same component list with literal angle brackets to fileName on the machine
     * running this class; PrintWriter creates or truncates the file. Any Throwable is printed and
     * logged, not rethrown. The success message appears only if the writer was opened and the file
     * exists afterwards.
     */
    private void createComponentsRemoveListFile(String fileName, 
    											boolean bDynamicInst,
    											InterfaceUpdateClassUtilities utilities)
    														throws PssInternalException
    {
    	String nl = Consts.NEW_LINE_STR;
		String content = "";
    	content = content + "<Components>" + nl;
    	content = content + "  <DevelopmentComponentLine name=\"ServerSide\" vendor=\"Precise\" />" + nl;
    	if (bDynamicInst)
    	{
    		content = content + "  <DevelopmentComponentLine name=\"Instrument\" vendor=\"Precise\" />" + nl;
    	}
    	content = content + "</Components>";

        utilities.logMessage("Creating file '" + fileName + "' with content='" + content + "'");
    	File f = null;
        PrintWriter pw = null;
        try
        {
            f = new File(fileName);
            utilities.logMessage("File '" + f.getCanonicalPath() + "' was created");
            
            pw = new PrintWriter(f);
            pw.println(content);
            pw.flush();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            utilities.logMessage(ex.getLocalizedMessage());
        }
        finally
        {
        	if (pw != null)
        	{
	            pw.close();
	            if (f != null && f.exists())
	            {
	                utilities.logMessage("file '" + fileName + "' created successfully");
	            }
        	}
        }
    }
    
    /**
     * Same write pattern as the remove list, but with caller-supplied content, and it catches only
     * Exception.
     */
    private void createComponentsInstallListFile(String fileName, 
			 									 String content,
    											 InterfaceUpdateClassUtilities utilities)
    														throws PssInternalException
    {
    	utilities.logMessage("Creating file '" + fileName + "' with content='" + content + "'");
    	File f = null;
        PrintWriter pw = null;
        try
        {
            f = new File(fileName);
            pw = new PrintWriter(f);
            pw.println(content);
            pw.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            utilities.logMessage(ex.getLocalizedMessage());
        }
        finally
        {
        	if (pw != null)
        	{
	            pw.close();
	            if (f != null && f.exists())
	            {
	                utilities.logMessage("file '" + fileName + "' created successfully");
	            }
        	}
        }
    }
    
    /**
     * Returns one library entry, or two joined by ";" when bDynamicInst is true; the strings are
     * used verbatim.
     */
    private String getSAPJ2EELibPathToRemove(boolean bDynamicInst)
    {
    	String ret = "library:Precise&#126ServerSide";
    	if (bDynamicInst)
    	{
    		ret = ret + ";" + "library:Precise&#126Instrument";
    	}
    	
    	return ret;
    }
    
    private String getSAPJ2EELibPathToAdd()
    {
    	return "library:Precise&#126Filter";
    }
    
    /**
     * Strips i3-log from the instrument root and from every user-agent under user-agents. A
     * missing user-agents element ends the method after the root-level removal.
     */
    private void removeI3Log(Element instrumentRoot) throws PssInternalException
    {
    	Element e = instrumentRoot.getChild("i3-log");
    	if (e != null)
    	{
    		e.detach();
    	}
    	
    	Element userAgentsTag = instrumentRoot.getChild("user-agents");
    	if (userAgentsTag == null)
    	{
    		return;
    	}
    	
    	Collection<Element> userAgents = userAgentsTag.getChildren("user-agent");
    	if (userAgents == null)
    	{
    		return;
    	}
    	
    	for (Element userAgent : userAgents)
    	{
    		e = userAgent.getChild("i3-log");
        	if (e != null)
        	{
        		e.detach();
        	}
    	}
    }
    
    /**
     * Sets the parsing text of every user-agent to "true" or "false", creating the parsing child
     * where it is absent. Does nothing when user-agents is missing.
     */
    private void setParsing(Element instrumentRoot, boolean value) throws PssInternalException
    {
    	Element userAgentsTag = instrumentRoot.getChild("user-agents");
    	if (userAgentsTag == null)
    	{
    		return;
    	}
    	
    	Collection<Element> userAgents = userAgentsTag.getChildren("user-agent");
    	if (userAgents == null)
    	{
    		return;
    	}
    	
    	for (Element userAgent : userAgents)
    	{
    		Element parsing = userAgent.getChild("parsing");
    		if (parsing == null)
    		{
    			parsing = new Element("parsing");
    			userAgent.addContent(parsing);
    		}
    		
    		parsing.setText(value ? "true" : "false");
    	}
    }
    
    /**
     * A null text or a null attribute list leaves that part of the new element unset.
     */
    private Element createElement(String name, String text, List<Attribute> attrs)
    {
    	Element e = new Element(name);
    	if (text != null)
    	{
    		e.setText(text);
    	}
    	
    	if (attrs != null)
    	{
    		e.setAttributes(attrs);
    	}
    	
    	return e;
    }
    
    /**
     * Ensures the named list element exists under the root, then appends elementToAdd unless a
     * child with identical serialized XML is already present. For example, a second
     * <suffix>log</suffix> under url-exclude is skipped. The comparison is on exact text, so the
     * same attributes in a different order count as different.
     */
    private void addItemToList(Element instrumentRoot, String listName, Element elementToAdd) throws PssInternalException
    {
    	Element e1 = instrumentRoot.getChild(listName);
    	boolean addElement = false;
        if (e1 == null)
        {
        	e1 = new Element(listName);
        	instrumentRoot.addContent(e1);
        	addElement = true;
        }
        
    	Collection<Element> list = e1.getChildren(elementToAdd.getName());
        if (list != null)
        {
        	boolean bFound = false;
        	for (Element e : list)
        	{
        		XMLOutputter xo = new XMLOutputter();

        		if (xo.outputString(e).equals(xo.outputString(elementToAdd)))
        		{
        			bFound = true;
        			break;
        		}
        	}
        	
        	addElement = !bFound;
        }
        else
        {
        	addElement = true;
        }
        
        if (addElement)
        {
        	e1.addContent(elementToAdd);
        }
    }
    
	/**
	 * Reads the instance's Instrument.xml through a FilesHandler on the current server and returns
	 * quietly if the file is absent. It edits the XML in memory, then writes the whole tree into
	 * the instance registry under instrument. After that it sets fixed values under
	 * instrument/dynamic-inst. The file itself is not written back.
	 */
	private void updateInstrumentFile(InterfaceUpdateClassUtilities utilities, InstanceInfo instance) throws PssInternalException
	{
		String instanceRegistryPath = Consts.getWebInstanceRegistryPath(utilities.getServerDetailsCurrent().getName(),
				  			  instance.getInstanceName());
		
		String instrumentRegistryPath = instanceRegistryPath + "/" + "instrument";

		FilesHandler filesHandler = new FilesHandler(utilities.getServerDetailsCurrent().getFullName(), utilities.getServerDetailsCurrent().getPort());
		// The instance folder is the proxy-side instance id, for example
		// products/www/instances/12/etc/Instrument.xml for id 12.
		String instrumentFilePath = "products" + "/" + "www" + "/" + "instances" + "/" + instance.getInstanceIdOnProxy() + "/" + "etc" + "/" + "Instrument.xml";
		if (!filesHandler.fileExists(instrumentFilePath))
		{
			return;
		}
		
		String content = filesHandler.getFileContent(instrumentFilePath);
		XmlBuilder xmlBuilder = XmlBuilder.loadString(content);
		Element instrumentRoot = xmlBuilder.getRoot();
		
		removeI3Log(instrumentRoot);
		setParsing(instrumentRoot, true);
		
		// Because addItemToList skips duplicates, running this again does not add a second GBK
		// entry.
		addItemToList(instrumentRoot, "include-char-encoding", 
								  createElement("char-enc", "GBK", null));
		
		if ("SAP WAS J2EE".equals(instance.getWebServerType()))
		{
			addItemToList(instrumentRoot, "url-exclude", createElement("suffix", "VCMachinePortalConnector.Dispatcher", null));
		}
		
		if ("PeopleSoft".equals(instance.getApplicationType()))
		{
			addItemToList(instrumentRoot, "url-exclude", createElement("suffix", "log", null));
			addItemToList(instrumentRoot, "url-exclude", createElement("suffix", "out", null));
			ArrayList<Attribute> attrs = new ArrayList<Attribute>();
			attrs.add(new Attribute("name", "Accept"));
			attrs.add(new Attribute("value", "text/html/xml"));
			addItemToList(instrumentRoot, "req-header-exclude", createElement("header", null, attrs));
			
			// New Attribute objects are built for the second header, because a JDOM attribute
			// attached to one element cannot be attached to another; clear only empties the local
			// list.
			attrs.clear();
			attrs.add(new Attribute("name", "Accept"));
			attrs.add(new Attribute("value", "text/xml/html"));
			addItemToList(instrumentRoot, "req-header-exclude", createElement("header", null, attrs));
		}
		
		// The registry folder is created before the tree is written into it.
		utilities.registryCreateDir(instrumentRegistryPath);

		utilities.registrySetTree(instrumentRegistryPath, instrumentRoot);
		// The trailing slash lets each key be appended directly, for example
		// instrument/dynamic-inst/max-parsing-bytes set to "2048".
		instrumentRegistryPath = instrumentRegistryPath + "/" + "dynamic-inst" + "/";
		
		utilities.registrySetValue(instrumentRegistryPath + "max-parsing-bytes", "2048");
		
		utilities.registrySetValue(instrumentRegistryPath + "accumulate-on-parsing", "true");

		utilities.registrySetValue(instrumentRegistryPath + "accumulate-on-parsing-ignore-flush", "default");

		utilities.registrySetValue(instrumentRegistryPath + "no-recompress", "true");
		
		// inst-no-content-type is set to "false" for every application type except the one matched
		// earlier in this method.
		if (!"PeopleSoft".equals(instance.getApplicationType()) )
		   utilities.registrySetValue(instrumentRegistryPath + "inst-no-content-type", "false");
	}
}
