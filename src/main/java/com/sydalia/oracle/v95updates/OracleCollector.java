/*
 * Upgrades the Oracle collector on the current server in one pass driven by install. It extracts
 * the shared, OS-flavor and OS-type packages, then runs setup scripts that decide whether to raise
 * action items. Next it applies the ddmls schema package to each collector instance and recreates
 * each instance's prepare and data folders. On Windows it finally reruns the storage agent
 * uninstall and install scripts when that installation is present. No fields are shared: each step
 * fetches its own instance list through utils with the same technology and installation codes.
 */
package com.sydalia.oracle.v95updates;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/**
 * The OracleCollector update class extracts the Oracle collector packages,
 * creates the related action items, updates the monitored instances and
 * recreates the collectors prepare and data folders per instance.
 * 
 */

public class OracleCollector  implements InterfaceUpdateClass{
	
	/**
	 * Returns the amount of free disk space required in order to run the update.
	 * 
	 * @return 0
	 *   
	 **/
	public long getDiskSpaceRequirements(
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		return 0;
	}  

	/**
	 * Optional initialization method which receives any additional
	 * configuration supplied for the update.
	 * 
	 * @param additionalConfig the additional configuration as an XML 
	 * 	Element.
	 *  
	 **/
	public void initialize(Element additionalConfig)
	throws PssInternalException {
		// do nothing   
	}  

	/**
	 * Called in order to rollback from a failed update 
	 * (optional implementation)
	*  
	 **/
	public void rollback(Throwable cause,
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException { 
		// do nothing  
	}  

	/**
	 * May be used to create Action Items prior to initiating the actual 
	 * update (optional implementation).
	 * 
	 **/
	public void createPreActionItems(
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		// do nothing   	
	}  

	/**
	 * The actual update phase
	 **/
	public void install(InterfaceUpdateClassUtilities utils)
			throws PssInternalException { 
		//1. Call extract package method.
		//2. Call create action item only if something methods.
		//3. Run the ddmls script on the collector instances.
		//4. 	delete Collector files
		
		extractPackage(utils);
		// Both action item checks run before the schema update and the folder reset; none of these
		// calls catches PssInternalException, so a failure in any step skips every later step.
		createActionItemOnlyIfSomething(utils);
		createContextActionItemOnlyIfSomething(utils);
		updateMonitoredInstanceChanges(utils);
		deleteCollectorFiles(utils);
		
	//if Windows - call uninstall\install
		if(utils.getServerDetailsCurrent().getOsFlavor().equals(XmlTags.WIN))
		{
			// Uninstall runs before install, and each checks for the ST/STMAP installation on its
			// own, so on a Windows server without it both calls do nothing.
			uninstallStorageAgent(utils);
			installStorageAgent(utils);
		}
		
	}
	
	private void extractPackage(InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		// These three archives are extracted on every server, before any flavor-specific archive.
		utils.packageExtractOnCurrentServer("psor_collector_ALL.zip", true);
		utils.packageExtractOnCurrentServer("psst_collector_ALL.zip", true);
		utils.packageExtractOnCurrentServer("psor_upgrade_ALL.zip", true);
		
		// Windows gets the shared and WIN archives only. Every other flavor gets the UNIX archives
		// plus ones named from the OS type; an OS type of "AIX" would give psor_collector_AIX.zip
		// and psst_collector_AIX.zip.
		if (utils.getServerDetailsCurrent().getOsFlavor().equals(XmlTags.WIN))
		{
			utils.packageExtractOnCurrentServer("psor_collector_WIN.zip", true);
			utils.packageExtractOnCurrentServer("psst_collector_WIN.zip", true);
		}
		else
		{
			 // This branch differs from the generic one only by psor_nls_SunOS_x86.zip, extracted
			 // before the OS-type collector archives.
			 if(utils.getServerDetailsCurrent().getOsType().equals("SunOS_x86"))
			 {
				 utils.packageExtractOnCurrentServer("psor_collector_UNIX.zip", true);
					utils.packageExtractOnCurrentServer("psst_collector_UNIX.zip", true);
				 utils.packageExtractOnCurrentServer("psor_nls_SunOS_x86.zip", true);
				 utils.packageExtractOnCurrentServer("psor_collector_"+ utils.getServerDetailsCurrent().getOsType() +".zip", true);
				 utils.packageExtractOnCurrentServer("psst_collector_"+ utils.getServerDetailsCurrent().getOsType() +".zip", true);
			 }
			else
			{
				utils.packageExtractOnCurrentServer("psor_collector_UNIX.zip", true);
				utils.packageExtractOnCurrentServer("psst_collector_UNIX.zip", true);
				utils.packageExtractOnCurrentServer("psor_collector_"+ utils.getServerDetailsCurrent().getOsType() +".zip", true);
				utils.packageExtractOnCurrentServer("psst_collector_"+ utils.getServerDetailsCurrent().getOsType() +".zip", true);
			}
		 	
		}
	}
	
	private void deleteCollectorFiles(InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		
		//get all nodes
		List<InterfaceUpdateInstance> nodeInstances = utils.getInstallationInstances(
				XmlTags.TECH, XmlTags.ORA_COL_INSTALL);
		
		// Each instance's prepare and data folders under products/oracle/<instance name> are
		// deleted if present and then created again. An empty instance list leaves the disk
		// untouched.
		for (InterfaceUpdateInstance iInstance : nodeInstances)
		{
			//delete products/oracle/<sid>/prepare and data folders
			utils.folderDeleteOnCurrentServerIfExists("products/oracle/" + 
					iInstance.getInstanceName() + "/prepare");;
					utils.folderCreateOnCurrentServer("products/oracle/" + 
							iInstance.getInstanceName() + "/prepare");
					utils.folderDeleteOnCurrentServerIfExists("products/oracle/" + 
							iInstance.getInstanceName() + "/data");;
					utils.folderCreateOnCurrentServer("products/oracle/" + 
							iInstance.getInstanceName() + "/data");
		}
			
	}
	
	private void createActionItemOnlyIfSomething(InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		
		
		
		// Passed unchanged to the wizard script call, whose API defines the unit.
		int timeout = 3000000;
		String serverOsFlavor = utils.getServerDetailsCurrent().getOsFlavor();
		// Only UNIX-flavor servers run script "02"; on any other flavor no root.sh action item is
		// created. The second response line, index 1, must equal "YES" exactly, and a response
		// with fewer than two lines throws IndexOutOfBoundsException.
		if(serverOsFlavor.equals(XmlTags.UNIX))
		{
		List<String> resp = utils.runUpdateScriptOnCurrentServerWizardApi("02",false, null, 
				null, XmlTags.TECH, XmlTags.ORA_COL_INSTALL, timeout);
		String shouldRun = resp.get(1);
		if( shouldRun.equals("YES"))
		{
			 createActionItem(utils);	
		}
		}
		
	}
	
	
	
	/**
	 * Builds one newline-separated input block per collector instance from its registry entries,
	 * in this order: Oracle home, user, decrypted password, installation hash, instance name and
	 * listener port. On UNIX, script "01" decides for each instance whether to raise the context
	 * action item. On other flavors the item is raised for every instance without running a
	 * script.
	 */
	public void createContextActionItemOnlyIfSomething(
			InterfaceUpdateClassUtilities utils) throws PssInternalException {
		//get all nodes
		List<InterfaceUpdateInstance> nodeInstances = utils.getInstallationInstances(
				XmlTags.TECH, XmlTags.ORA_COL_INSTALL);
		
		String user;
		
		for (InterfaceUpdateInstance oracleInstance : nodeInstances)
		{
			
	
			String os = utils.getServerDetailsCurrent().getOsFlavor();		
			
			String pathHome = "/registry/instances/oracle/" + oracleInstance.getInstanceServerName() +
			"/" + oracleInstance.getInstanceName() +"/";
			
			String home = utils.registryGetValue(pathHome + "home");
			
			//----getting the details of instances
			String path = "/registry/instances/oracle/" + oracleInstance.getInstanceServerName() +
			"/" + oracleInstance.getInstanceName() + "/connection/";
			
			 user = utils.registryGetValue(path + "user");
			
			String passwordEncrypted = utils.registryGetValue(path + "password");
			String password = new I3Encrypt().decrypt(passwordEncrypted);
			
			String port = utils.registryGetValue(path + "oracle-listener-port");
			//-----end get details
			
			String in = home + "\n";
			// The masked copy receives the same lines as the real input, except that the encrypted
			// registry value stands where the decrypted password goes; both blocks are passed to
			// the setup script.
			String inMaskPassword = in;
			in += user + "\n";
			inMaskPassword += user + "\n";;
			in += password + "\n";
			inMaskPassword += passwordEncrypted + "\n";
			// Read inside the loop from the same infrastructure registry key, so every instance
			// receives the same hash value.
			String hash = utils.registryGetValue(
			"/registry/products/infrastructure/setup/installation-hash/hash-value");; 
			in += hash + "\n";
			inMaskPassword += hash + "\n";
			in += oracleInstance.getInstanceName() + "\n";
			inMaskPassword += oracleInstance.getInstanceName() + "\n";
			in += port + "\n";
			inMaskPassword += port + "\n";
			Hashtable<String, String> fields = new Hashtable<String, String>();
			fields.put("user", "user");
			
			List<String> maskLines = new ArrayList<String>();
			maskLines.add("user");
			
			if (os.equals(XmlTags.UNIX))
			{
			String driverName="oracle.jdbc.driver.OracleDriver";
			try {
			Class.forName(driverName);
			} catch (ClassNotFoundException e) {
			e.printStackTrace();
			}
			
			List<String> resp = utils.runUpdateScriptOnCurrentServerSetupApiPerInstance("01", in, inMaskPassword,
			XmlTags.TECH ,XmlTags.ORA_COL_INSTALL, XmlTags.ORA_PROD,
			oracleInstance.getInstanceServerName(),oracleInstance.getInstanceName() , 0);
			
			//create action items on the failed instances
			String shouldRun = resp.get(1);
			// Only an exact, case-sensitive "YES" on the second response line raises the item for
			// this instance; any other value skips it.
			if( shouldRun.equals("YES"))
			{
			createContextActionItem(utils,hash,user, oracleInstance.getInstanceName(),
					oracleInstance.getInstanceServerName(),home);	
			}
			}
			else
			{
				//always create the action item
			createContextActionItem(utils,hash,user, oracleInstance.getInstanceName(),
					oracleInstance.getInstanceServerName(),home);	
			}
		}
		
	}
	
		
	private void createActionItem(
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		
	 // With an installation folder of /opt/x, the file parameter becomes
	 // /opt/x/products/oracle/install/root.sh.
	 UiMessage message = new UiMessage( 103);
	 message.setParameter("host", utils.getServerDetailsCurrent().getName());
	 message.setParameter("file", utils.getServerDetailsCurrent().getInstallationFolder()+ "/products/oracle/install/root.sh");
	 utils.actionItemCreateForCurrentServer( XmlTags.TECH , XmlTags.ORA_COL_INSTALL,	message);
	
 }

	private void updateMonitoredInstanceChanges (
			InterfaceUpdateClassUtilities utils) throws PssInternalException {

	  
	  List <InterfaceUpdateInstance> collectorInstances = utils.
	  getInstallationInstances(XmlTags.TECH , XmlTags.ORA_COL_INSTALL);
	  
	  // Applies psor_ddmls_ALL.zip once per collector instance name, so an empty instance list
	  // means no schema work.
	  for (InterfaceUpdateInstance instanceToUpdate : collectorInstances){ 
		  //utilize the ddmls script
		  utils.schemaOracleUpdate("psor_ddmls_ALL.zip", true, instanceToUpdate.getInstanceName());
		 }
	  
	  }

	 

	
	private void createContextActionItem(
			InterfaceUpdateClassUtilities utils, String hash
			, String user , String instanceName,String server , 
			String home) throws PssInternalException {
		
	 // The message carries the fixed script name together with the hash, user, SID and Oracle
	 // home. It is filed against the given server and instance under the OR product.
	 UiMessage message = new UiMessage( 959);
	 message.setParameter("script", "OR_950_001_5_02.sql" );
	 message.setParameter("hash", hash );
	 message.setParameter("user", user );
	 message.setParameter("sid", instanceName );
	 message.setParameter("oracle_home", home );
	 utils.actionItemCreateForCurrentServerPerInstance(
			XmlTags.TECH, XmlTags.ORA_COL_INSTALL, XmlTags.ORA_PROD, server, instanceName, message);
	
 }
	/**
	 * 
	 * uninstall STmap
	 * STmap runs regardless of action item
	 */
	private void uninstallStorageAgent(InterfaceUpdateClassUtilities utils) throws PssInternalException {
		int timeout = 3000000;
		// runs regardless of action item
		if (utils.isInstallationOnCurrentServer("ST", "STMAP"))
		{
		// Script "04" runs first, then a commit named uninstallOracleLStorageService is recorded
		// for the current server.
		utils.runUpdateScriptOnCurrentServerWizardApi("04",false, null, null,
				XmlTags.TECH,XmlTags.ORA_COL_INSTALL, timeout);
		utils.commitCreateForCurrentServer("uninstallOracleLStorageService");
		}
	}
	
	/**
	 * 
	 * install STmap
	 *  STmap runs regardless of action item
	 */
	private void installStorageAgent(InterfaceUpdateClassUtilities utils) throws PssInternalException {
		int timeout = 3000000;
		
		// runs regardless of action item
		if (utils.isInstallationOnCurrentServer("ST", "STMAP")){
		// Script "05" mirrors the uninstall step above, committing installOracleLStorageService
		// after it runs.
		utils.runUpdateScriptOnCurrentServerWizardApi("05",false, null, null,
				XmlTags.TECH, XmlTags.ORA_COL_INSTALL, timeout);
		utils.commitCreateForCurrentServer("installOracleLStorageService");
		}
	}
	
}
