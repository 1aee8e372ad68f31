/*
 * Applies the I3FP update on the current server: install extracts the product package, then merges
 * registry content once for each J2EE cluster that has a JE instance on this node. For each
 * cluster it edits the InstrumenterConfigList registry tree and calls registryApplyDefaultFile for
 * the collector. The tree edit drops a few named entries and appends config files that the
 * packaged default list has but a fixed V9 list lacks. A commit marker makes the registry merge
 * run only once per server, but it is written only after every cluster is done, so a failure part
 * way means the next run repeats all clusters.
 */
package com.sydalia.j2ee.updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Executes the I3FP product updates
 */
public class UpdateI3FP implements InterfaceUpdateClass 
{
	/**
	 * Commit marker name. While it exists on the current server, mergeRegistryFiles returns
	 * without touching the registry. It is created only after all clusters have been merged.
	 */
	private static final String COMMIT_JECOL_I3FP_FILES_INDICATION = "JECOL_i3fp_files_done";
	public void createPreActionItems(InterfaceUpdateClassUtilities utilities) throws PssInternalException {}

	/**
	 * No extra disk space is requested for this update.
	 */
	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{	return 0l; }

	public void initialize(Element configElement) throws PssInternalException {}

	public void install(InterfaceUpdateClassUtilities utilities) throws PssInternalException 
	{
		try
		{
			UpdateLogger.getLogger().info("-1", "Update I3FP: Started configuration update", null);

			
			utilities.packageExtractOnCurrentServer("psje_i3fp_ALL.zip", true);
			UpdateLogger.getLogger().info("-1", "Update Collector: Extracted I3FP package:psje_i3fp_ALL.zip", null);
			
			UpdateLogger.getLogger().info("-1", "Handled merge registry", null);
			mergeRegistryFiles(utilities);
			utilities.logMessage("Finished handling mergeRegistryFiles");
			UpdateLogger.getLogger().info("-1", "Update I3FP: Finished configuration update", null);
		}
		catch(Throwable e)
		{
			// Any Throwable, including runtime exceptions and errors, is logged and rethrown
			// wrapped in PssInternalException, so callers see one checked type. rollback has an
			// empty body, so nothing done before the failure is undone here.
			UpdateLogger.getLogger().severe("Error retrieving at j2ee UpdateI3FP" + e.getMessage(), e);
			throw new PssInternalException(e);
		}
	}

	public void rollback(Throwable cause, InterfaceUpdateClassUtilities utilities) throws PssInternalException {}
	
	/**
	 * Handles the merge registry files
	 * @param utilities
	 * @throws PssInternalException
	 */
	private void mergeRegistryFiles(InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
		// main method that handles the update to registry
		if (utilities.commitCheckOnCurrentServer(COMMIT_JECOL_I3FP_FILES_INDICATION) ) {
			// The marker exists, so an earlier run finished every cluster on this server and the
			// merge is skipped.
			return;
		}
		// Fixed V9 baseline. removeAll matches its names by exact string equality, so case and
		// suffixes such as .SAMPLE must match the default list exactly.
		ArrayList<String> iclFileListV9 = new ArrayList<String>();
		//set hard-core list of files from original Instrumenter-config on V9 
		addConstFileList(iclFileListV9);
		
		//For each instance get registry folder - multi cluster
		//For each first instance of each cluster, update registry.
		UpdateLogger.getLogger().info("-1", "For each instance update registry", null);
		// Cluster folders already merged in this run. Several instances of one cluster map to the
		// same registry folder, so only the first instance seen for each cluster triggers the
		// merge.
		ArrayList<String> clusterFolderLists = new ArrayList<String>();
		for(InterfaceUpdateInstance instanceToUpdate : utilities.getInstancesOnCurrentNodeServers("JE"))
		{
			//Get cluster name folder of the current instance (registry)
			String clusterFolder = getClusterFolder(utilities, instanceToUpdate);
			UpdateLogger.getLogger().info("-1", "Update cluster:"+clusterFolder, null);
			
			//check if this cluster regitry is updated (it is the first instance of cluster).
			if (!clusterFolderLists.contains(clusterFolder))
			{
				clusterFolderLists.add(clusterFolder);

				//update registry
					
				//Handled the IclXmlMerge
				UpdateLogger.getLogger().info("-1", "Update registry: Started update Icl File:"+clusterFolder, null);
				// The ICL merge runs before the collector step for each cluster. An exception from
				// either one leaves the loop before the commit marker is created.
				mergeIclXmlFile(utilities, clusterFolder, iclFileListV9);
				UpdateLogger.getLogger().info("-1", "Update registry "+clusterFolder+" : Finished update Icl File", null);
		
				//Handled the collector registry file
				UpdateLogger.getLogger().info("-1", "Update registry: Started update collector File:"+clusterFolder, null);
				mergeCollectorFile(utilities, instanceToUpdate, clusterFolder);
				UpdateLogger.getLogger().info("-1", "Update registry: Finishs update collector File", null);
				
				// END: if (!clusterFolderLists.contains(clusterFolder))
			}
		}
		// END: for(InterfaceUpdateInstance instanceToUpdate : utilities.getInstancesOnCurrentNodeServers("JE"))
		utilities.commitCreateForCurrentServer(COMMIT_JECOL_I3FP_FILES_INDICATION);
	}
	
	/**
	 * The target path is the cluster folder with /collector appended. The default content named
	 * j2ee/collector.xml is resolved by registryApplyDefaultFile.
	 */
	private void mergeCollectorFile(InterfaceUpdateClassUtilities utilities, InterfaceUpdateInstance instanceToUpdate, String clusterFolder) throws PssInternalException
	{
			UpdateLogger.getLogger().info("-1", "utilities.registryApplyDefaultFile"+"(j2ee/collector.xml,"+clusterFolder+"/collector.xml)", null);
			utilities.registryApplyDefaultFile("j2ee/collector.xml", clusterFolder+"/collector");
	}

	/**
	* Get the cluster folder of the current instance
	* The cluster name is looked up by the instance id and the registry folder of that cluster is returned
	*
	**/
	private String getClusterFolder(InterfaceUpdateClassUtilities utilities, InterfaceUpdateInstance instanceToUpdate) throws PssInternalException
	{
		//get the cluster from INCE_INCL_ID.
		int instanceId = instanceToUpdate.getInstanceIdOnProxy();
		String clusterName = getClusterNameByInstanceId(utilities, instanceId);
		// Example: cluster name prod gives /registry/clusters/j2ee/prod/. An empty name from a
		// null query result gives /registry/clusters/j2ee//, and every instance with such a result
		// then shares that one cluster key.
		return "/registry/clusters/j2ee/"+clusterName+"/";
	}
	
	/**
	* Get the cluster name of the current instance by INSTANCE_ID.
	* 
	* @throws PssInternalException
	**/
	private String getClusterNameByInstanceId(InterfaceUpdateClassUtilities utilities, int INCE_ID) throws PssInternalException
	{
		// The subquery finds the instance's cluster id through INCE_INCL_ID. If several rows come
		// back, getColumnValue uses only the first row's INCL_NAME.
		String sqlQuery = "select INCL_NAME from PS_INCL_CLUSTER where INCL_ID in ( select INCE_INCL_ID from PS_INCE_INSTANCE where INCE_ID = "+ Integer.toString(INCE_ID)+ ")";
		Element queryResultElement = utilities.queryInfraFree(sqlQuery);
		
		String clusterName = "";
		// A null query result leaves the empty string, which getClusterFolder still turns into a
		// folder path.
		if (queryResultElement != null)
		{
			clusterName = getColumnValue(queryResultElement, "INCL_NAME");   
		}
		return clusterName;
	}
	/**
	* Gets the value of columu columnName found at the first row at the queryResultElement  
	**/
	private String getColumnValue(Element queryResultElement, String columnName)
	{
		// Reads the first row only, and the chain needs both the rowset and the row elements to be
		// present. JDOM getChildText returns null when the row has no child with that column name.
		return queryResultElement.getChild("rowset").getChild("row").getChildText(columnName);
	}

	/**
	* Handles the instrumenter-config file
	* @param utilities
	* @param clusterFolder
	* @param iclFileListV9
	* @throws PssInternalException
	* 
	**/	
	private void mergeIclXmlFile(InterfaceUpdateClassUtilities utilities, String clusterFolder, ArrayList<String> iclFileListV9) throws PssInternalException
	{
		utilities.logMessage("mergeIclXmlFile::starting config-files merge...");
	
		// This is a relative path, so java.io.File resolves it against the process working
		// directory.
		ArrayList<String> iclFileListV95= iclListFromFile("products/i3fp/install/defaults/j2ee/InstrumenterConfigList.xml");
		// After removeAll, only names that are new relative to the V9 baseline remain. Example: a
		// default list of Calls.xml and NewFeature.xml becomes just NewFeature.xml, because
		// Calls.xml is in the baseline.
		iclFileListV95.removeAll(iclFileListV9);
		UpdateLogger.getLogger().info("-1", "Update ICL registry: V95-V9 = " + iclFileListV95.toString(), null);
		String registryPath = clusterFolder + "/InstrumenterConfigList";
		
		// The registry tree must have an instrumenter-config-list child. That element is edited in
		// place and written back at the end.
		Element rootIclNew = utilities.registryGetTree(registryPath);
		Element elementIclNew = rootIclNew.getChild("instrumenter-config-list");
		ArrayList<String> currentRegConfigFileList = new ArrayList<String>();
		
		ArrayList<Element> filesElementsToRemove = new ArrayList<Element>();
		
		// First pass: collect the names already registered and mark the entries that
		// isUnnecessaryFile rejects. Names are trimmed so that surrounding whitespace does not
		// break the later contains checks.
		Iterator<Element> devicesIter = XmlUtility.getChildren(elementIclNew, "config-file").iterator();
		while(devicesIter.hasNext())
		{
			Element configFileEl = devicesIter.next();
			String fileName = configFileEl.getText().trim();
			if (isUnnecessaryFile(fileName))
			{
				filesElementsToRemove.add(configFileEl);
				continue;
			}
			currentRegConfigFileList.add(fileName);
		}
		// Second pass: the marked elements are removed only after the scan over the children has
		// finished.
		Iterator<Element> filesToRemoveIter = filesElementsToRemove.iterator();
		while (filesToRemoveIter.hasNext())
		{
			Element elementToRemove = filesToRemoveIter.next();
			elementIclNew.removeContent(elementToRemove);
			utilities.logMessage("mergeIclXmlFile::removed element of file" + elementToRemove.getText());			
		}
		
		Iterator<String> iclListV95Iter = iclFileListV95.iterator();
		while(iclListV95Iter.hasNext())
		{
			String v95FileName = iclListV95Iter.next();
			// Only missing names are appended, so a rerun against an already merged tree adds
			// nothing. Example: a registry holding Calls.xml and Survey.xml, with NewFeature.xml
			// left in the V95 list, ends with Calls.xml and NewFeature.xml.
			if (!currentRegConfigFileList.contains(v95FileName))
			{
				Element child = new Element("config-file");
				child.setText(v95FileName);
				UpdateLogger.getLogger().info("-1", "Update ICL registry: The file " + v95FileName + " not exist at registry but exist at V95, add to registry" + v95FileName, null);
				elementIclNew.addContent(child);
			}
		}
		// Writes the instrumenter-config-list element back to the same registry path, not the root
		// returned by registryGetTree.
		utilities.registrySetTree(registryPath, elementIclNew);
	}
	/**
	* check if the fileName is file that mapped to on registry but not exist (example Survey.xml)
	* @param fileName
	**/
	private boolean isUnnecessaryFile(String fileName)
	{
		// This is a substring match, so a path such as conf/Survey.xml also matches.
		// SurveySynchronization.xml does not match, because it lacks the exact substring
		// Survey.xml.
		if (fileName.contains("Survey.xml") || fileName.contains("SurveyConditional.xml") || fileName.contains("OverInstrumentationProtection.xml")) 
		{
			//special case - if this file exist at icl but not exist at folder, don't add it to the registry
			return true;
		}
		return false;
	}
	/**
	* Add const file list for V9x environment 
	* @param iclFileListV9
	**/
	private static void addConstFileList(ArrayList<String> iclFileListV9)
	{
		// All three names that isUnnecessaryFile strips are in this baseline too. removeAll
		// therefore drops them from the V95 additions, and they are not added back after removal.
		iclFileListV9.add("Calls.xml");
		iclFileListV9.add("CallsFromMethodToMethod.xml");
		iclFileListV9.add("CallsToJDBC.xml");
		iclFileListV9.add("CloudscapeJDBC.xml");
		iclFileListV9.add("Custom.xml");
		iclFileListV9.add("DataSource.xml");
		iclFileListV9.add("DB2JDBC.xml");
		iclFileListV9.add("DynamoJSP.xml");
		iclFileListV9.add("EJB.xml");
		iclFileListV9.add("EJBBean.xml");
		iclFileListV9.add("EJBImpl.xml");
		iclFileListV9.add("ExceptionSeeker.xml");
		iclFileListV9.add("GenericPortal.xml");
		iclFileListV9.add("GenericPortlet.xml");
		iclFileListV9.add("Hibernate.xml");
		iclFileListV9.add("HttpClients.xml");
		iclFileListV9.add("Ignore.xml");
		iclFileListV9.add("IndepthWeb.xml");
		iclFileListV9.add("Instrumenter.xsd");
		iclFileListV9.add("InvocationTypes.xml");
		iclFileListV9.add("JCO_AOP.xml");
		iclFileListV9.add("JDBC.xml");
		iclFileListV9.add("JMS.xml");
		iclFileListV9.add("JMS_Calls_AOP.xml");
		iclFileListV9.add("JNDI.xml");
		iclFileListV9.add("Jolt.xml");
		iclFileListV9.add("JSP.xml");
		iclFileListV9.add("JTA.xml");
		iclFileListV9.add("Logger.xml");
		iclFileListV9.add("MBeanImpl.xml");
		iclFileListV9.add("MessageDrivenEJB.xml");
		iclFileListV9.add("MSSQL.xml");
		iclFileListV9.add("MVC_AOP.xml");
		iclFileListV9.add("MySQL.xml");
		iclFileListV9.add("OracleApps.xml");
		iclFileListV9.add("OracleEJB.xml");
		iclFileListV9.add("OracleJDBC.xml");
		iclFileListV9.add("OverInstrumentationProtection.xml");
		iclFileListV9.add("PeopleSoft.xml");
		iclFileListV9.add("Planners.xml");
		iclFileListV9.add("PointBaseJDBC.xml");
		iclFileListV9.add("SAP61.xml");
		iclFileListV9.add("Servlet.xml");
		iclFileListV9.add("SmartuneInstrumentation.xml");
		iclFileListV9.add("Spring.xml");
		iclFileListV9.add("Spring_MVC.xml");
		iclFileListV9.add("Struts.xml");
		iclFileListV9.add("Survey.xml");
		iclFileListV9.add("SurveyConditional.xml");
		iclFileListV9.add("SurveySynchronization.xml");
		iclFileListV9.add("SybaseJDBC.xml");
		iclFileListV9.add("TACPeopleSoft.xml");
		iclFileListV9.add("TACWebApps.xml");
		iclFileListV9.add("WebLogicEJB.xml");
		iclFileListV9.add("WebLogicJDBC.xml");
		iclFileListV9.add("WebLogicJSP.xml");
		iclFileListV9.add("WebLogicPortal.xml.SAMPLE");
		iclFileListV9.add("WebLogicPortlet.xml.SAMPLE");
		iclFileListV9.add("WebLogicRMI_AOP.xml");
		iclFileListV9.add("WeblogicWTC_Corba_AOP.xml");
		iclFileListV9.add("WebServices.xml");
		iclFileListV9.add("WebServices_WL_JAXRPC_AOP.xml");		
		iclFileListV9.add("WebService_Axis2.xml");
		iclFileListV9.add("WebService_JAXWS_AOP.xml");
		iclFileListV9.add("WebSphereEJB.xml");
		iclFileListV9.add("WebSphereJSP.xml");
		iclFileListV9.add("WebSphereMQ.xml");
		iclFileListV9.add("WebSpherePortal.xml.SAMPLE");
		iclFileListV9.add("WebSpherePortlet.xml.SAMPLE");
		iclFileListV9.add("XML.xml");
	}
	/**
	* get the config-file list of an Icl file, e.g. products/i3fp/install/defaults/j2ee/InstrumenterConfigList.xml
	* @param iclFilePath
	* @throws PssInternalException
	**/
	private ArrayList<String> iclListFromFile(String iclFilePath) throws PssInternalException
	{
		File fileIcl = new File(iclFilePath);
		Element rootIclV95 = new XmlBuilder(fileIcl).getRoot();
		Element elementIclV95 = rootIclV95.getChild("instrumenter-config-list");
		
		ArrayList<String> iclFileList = new ArrayList<String>();

		Iterator<Element> devicesIter = XmlUtility.getChildren(elementIclV95, "config-file").iterator();
		while(devicesIter.hasNext())
		{
			Element configFileEl = devicesIter.next();
			// Trimmed in the same way as the registry names, so both lists compare on content
			// alone.
			String fileName = configFileEl.getText().trim();
			iclFileList.add(fileName);			
		}
		return iclFileList;
	}
	
	

}
