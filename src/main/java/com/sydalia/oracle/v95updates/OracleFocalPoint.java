package com.sydalia.oracle.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * The OracleFocalPoint update class extracts the Oracle focal point packages,
 * recreates the focal point data folders and moves the storage settings
 * to the storage registry.
 * 
 */

public class OracleFocalPoint implements InterfaceUpdateClass {
	
	/**
	 * Returns the amount of free disk space required in order to run the update.
	 * 
	 * @return 0
	 *   
	 **/
	public long getDiskSpaceRequirements(
			InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		// No extra disk space is requested, so the update runs whatever the free space.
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
		//2. If windows - call serviceUpdateInit and update the init xml.
		//3. Call 	delete Collector files
		//4. registry update of storage settings
		//5. call write afterupgrade file
		
		extractPackage(utils);
		// The literal "WIN" is compared here; it equals XmlTags.WIN.
		if(utils.getServerDetailsCurrent().getOsFlavor().equals("WIN"))
		{
			// The init file is rebuilt from the package named by flavor, giving psor_fp_WIN.zip on
			// Windows, with the class path and JVM options given here.
			utils.serviceUpdateInit(
					"products/oracle/bin/psor_fp_init.xml",
			"psor_fp_" + utils.getServerDetailsCurrent().getOsFlavor()+ "." 
			+ "zip", "<class-path>java/lib/psor*.jar;java/lib/pspd*.jar;java/lib/psin*.jar;java/3rd_party/*.jar;java/lib/pssp*.jar;java/lib/psai*.jar;java/lib/psdb*.jar</class-path>",
					"<jvm-options><option>-Xmx256m</option><option>-Xms8m</option><option>-Dwinnt.systemdrive=%SystemDrive%</option><option>-Dwinnt.systemroot=%SystemRoot%</option></jvm-options>",true);	
		}
		
		deleteCollectorFiles(utils);
		registryStorageUpdates(utils);
		
		// A failure to create the marker file is only printed and does not fail the update.
		try {
			createAfterUpgradeFile(utils);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	  }	
	

	private void extractPackage(InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
	
		utils.packageExtractOnCurrentServer("psor_fp_ALL.zip", true);
		utils.packageExtractOnCurrentServer("psor_tuner_ALL.zip", true);
		utils.packageExtractOnCurrentServer("psst_fp_ALL.zip", true);
		utils.packageExtractOnCurrentServer("psst_ini_ALL.zip", true);
		
		if (utils.getServerDetailsCurrent().getOsFlavor().equals("WIN"))
		{
			utils.packageExtractOnCurrentServer("psor_fp_WIN.zip", true);
			utils.packageExtractOnCurrentServer("psor_tuner_WIN.zip", true);
		}
		else
		{
			utils.packageExtractOnCurrentServer("psor_fp_UNIX.zip", true);
			utils.packageExtractOnCurrentServer("psor_tuner_UNIX.zip", true);
			 
			 // SunOS_x86 and s390 get no OS type specific tuner package; other Unix types get
			 // psor_tuner_<os type>.zip.
			 if (!(utils.getServerDetailsCurrent().getOsType().equals("SunOS_x86") ||
					 utils.getServerDetailsCurrent().getOsType().equals("s390")))
			 {
				 
				 utils.packageExtractOnCurrentServer(
					 "psor_tuner_" + utils.getServerDetailsCurrent().getOsType()+ ".zip", true);
			 }
			
		}	
	}
	
	/**
	 * Copies EMC storage settings from the old per host Oracle registry tree into one storage node
	 * per host, only for instances that have an emc-api-path.
	 */
	private void registryStorageUpdates(InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
	
		
		//variables for old paths
		String path = "/registry/products/indepth-oracle/hosts";
		String pathInstances = "/registry/instances/oracle";
		
		//variables for the new paths
		String newStoragePath = "/registry/instances/storage";
		String statsPath = "/registry/servers/";
		
		//inner calculated variables
		String emcApiPath = "";
		String emcAsmInUse = "";
		String emcAsmInstance = "";
		String emcAsmPort = "";
		String emcAsmUser = "";
		String emcAsmPassword = "";
		String hostName = "";
		String intsanceName = "";
		Element instances = null;
		String InstancePath = "";
		String newStoragePathWithHost = "";
		// Symmetrix statistics sampling is always set to NO for each affected host.
		String symStats = "NO";
		
		Element hosts = utils.registryGetTree(path);
		// Each host node is expected to contain an "oracle" child listing its instances.
		for (Element host : XmlUtility.getChildren(hosts)) {
			instances = host.getChild("oracle");
			for (Element instance : XmlUtility.getChildren(instances)) {
				
				hostName = host.getName();
				intsanceName=instance.getName();
				emcApiPath = 
					utils.registryGetValueWithDefault(path + "/" + hostName + "/"
							+"oracle" + "/" + intsanceName + "/" + "emc-api-path", null);
				
				// Instances with no emc-api-path are skipped and write nothing.
				if (emcApiPath != null)
				{
			
				//symmetrix stats sampling
				utils.registrySetValue(statsPath + hostName + "/storage/symmetrix/sample-stats", symStats);
				// The storage node is per host, so when several instances on one host have EMC
				// settings the last one processed wins.
				newStoragePathWithHost  = newStoragePath + "/" +hostName;
				//create node per host
				utils.registryCreateDir(newStoragePathWithHost);
				//set emc db api path
				utils.registrySetValue(newStoragePathWithHost + "/emc-database-file", emcApiPath);
				// gatekeeper enabled
				utils.registrySetValue(newStoragePathWithHost + "/emc-gatekeeper-enabled", "false");
				
				//asm related parameters
				InstancePath = pathInstances + "/" +hostName +"/" + intsanceName;
				
				//if asm enable create following node
				emcAsmInUse = utils.registryGetValueWithDefault(
						InstancePath + "/" + "pss_asm_in_use", null);
				
					//create node
					utils.registryCreateDir(newStoragePathWithHost);
							//asm in use
						if(emcAsmInUse != null && ! emcAsmInUse.equals("false"))
						{
							// ASM counts as enabled for any stored value except the exact string
							// "false"; a missing value disables it.
							utils.registrySetValue(newStoragePathWithHost + "/emc-asm-enabled", "true");
							emcAsmInstance = utils.registryGetValue(InstancePath + "/" + "pss_asm_oracle_sid");
							utils.registrySetValue(newStoragePathWithHost + "/emc-asm-instance", emcAsmInstance);
							emcAsmPort = utils.registryGetValue(InstancePath + "/" + "pss_asm_oracle_port");
							utils.registrySetValue(newStoragePathWithHost + "/emc-asm-port", emcAsmPort);
							emcAsmUser = utils.registryGetValue(InstancePath + "/" + "pss_asm_oracle_user");
							utils.registrySetValue(newStoragePathWithHost + "/emc-asm-user", emcAsmUser);
							// The ASM password is copied as stored, without decrypting it.
							emcAsmPassword = utils.registryGetValue(InstancePath + "/" + "pss_asm_oracle_password");
							utils.registrySetValue(newStoragePathWithHost + "/emc-asm-password", emcAsmPassword);
							
						}
						else 
						{
							// asm not in use
							utils.registrySetValue(newStoragePathWithHost + "/emc-asm-enabled", "false");
						}
				}
				//end asm related parameters

				emcApiPath = null;
				
			}
		}

		
	}
	

	private void deleteCollectorFiles(InterfaceUpdateClassUtilities utils)
			throws PssInternalException {
		
		//get all instance nodes
		List<InterfaceUpdateInstance> nodeInstances = utils.getInstancesOnCurrentNodeServers(
				XmlTags.TECH);
		
		// Runs for every instance on the current node servers, so shared host folders and DLL
		// deletions repeat once per instance.
		for (InterfaceUpdateInstance iInstance : nodeInstances)
		{
			
			//delete products/oracle/fp/<host>/<sid>/  data folders
			utils.folderDeleteOnCurrentServerIfExists("products/oracle/fp/" +
					iInstance.getInstanceServerName() + "/" + iInstance.getInstanceName() 
					+ "/data");
			
							// The data folder is always recreated empty after deletion.
							utils.folderCreateOnCurrentServer("products/oracle/fp/" +
									iInstance.getInstanceServerName() + "/" 
									+ iInstance.getInstanceName() + "/data");
			
			//delete products/oracle/fp/<host>/symmetrx/ data folders
			utils.folderDeleteOnCurrentServerIfExists("products/oracle/fp/" +
					iInstance.getInstanceServerName() + "/symmetrx/data");
			
							utils.folderCreateOnCurrentServer("products/oracle/fp/" +
									iInstance.getInstanceServerName() + "/symmetrx/data");
			
							//delete win init dlls
				if(utils.getServerDetailsCurrent().getOsFlavor().equals(XmlTags.WIN))
				{
					// These DLLs are deleted only on Windows; a missing file is not an error.
					utils.fileDeleteOnCurrentServerIfExists(
							"products/oracle/bin/psin_clock.dll");
					
					utils.fileDeleteOnCurrentServerIfExists(
							"products/oracle/bin/psin_http_requestor_functions.dll");
					
					utils.fileDeleteOnCurrentServerIfExists(
							"products/oracle/bin/psin_log.dll");
					
					utils.fileDeleteOnCurrentServerIfExists(
							"products/oracle/bin/psin_tomcrypt.dll");
					
					utils.fileDeleteOnCurrentServerIfExists(
							"products/oracle/bin/psin_xml_parser.dll");
				}	
		}
		
	
	  }	
	/**
	 * Creates the empty after_upgrade.tmp file if it does not exist yet.
	 * 
	 * @param utils - the installation util.
	 * @throws PssInternalException
	 * @throws IOException
	 */
	
	private void createAfterUpgradeFile(
			InterfaceUpdateClassUtilities utils) 
			throws PssInternalException, IOException {
		
		// The path is relative to the process working directory, not to the installation folder.
		File afterUpgradeFile = new File("products/oracle/bin/after_upgrade.tmp");
		 // An existing file is left as it is; only a missing one is created empty.
		 if (!afterUpgradeFile.exists()){ 
			  afterUpgradeFile.
			  createNewFile();
			 }
	}
	
}
