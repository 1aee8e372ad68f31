package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * A wrapper class for the LoadingManager class.
 * multiple LoadingManager instances are used to handle the instance distribution of the records.
 *
 */
public class LoadingManagerWrapper
{
	private HashMap loadManagersHash = new HashMap();
	private InputFileData fileData;
	private List loadFiles = new ArrayList();
	
	/**
	 * One wrapper serves one input file and splits its records into one load file per technology
	 * and server key.
	 */
	public LoadingManagerWrapper(InputFileData fileData)
	{
		this.fileData = fileData;
	}
    
    public void addRecord(InputRecordData record) throws InsightException
    {
    	boolean ignoreDup = false;
        String technologyCode = null;
    	Instance instanceInfo = null;
    	String technologyServerKey = null;
    	String shortFileName = new File(fileData.fileName).getName();
    	
    	try
    	{
	    	// records of instance id 1000001 are loaded with the TAC technology of the local server
	    	if (record.getIid() == 1000001)
	    	{
	    		ignoreDup = true;
	        	technologyCode = "TAC";
	        	SiteConfigParms sc = new SiteConfigParms();
	        	String localServerName = sc.getLocalName();
	        	technologyServerKey = technologyCode + "_" + localServerName;
	    	}
	    	else
	    	{    	
		    	instanceInfo = InstanceManager.getInstance().getInstanceData(record.getIid());
		    	
		    	// If an instance is not found, the record is loaded on its own with the appropriate
		    	// error, and a warning is logged. 
		    	
		    	// The following call to getFileTechCode is used  1) to get the tech code for this load 
		    	// 2) to create the tech and server key of the load file.
		    	if (instanceInfo == null)
		    	{
		        	PsiLog.logWarning(StringUtils.replaceParam("3010247", String.valueOf(record.getIid())));
		        	technologyCode = Fwr2Utils.getFileTechCode(shortFileName);
		        	technologyServerKey = Fwr2Utils.buildTechAndServerKey(shortFileName);
		        	String errorMsg = "Instance id: " + record.getIid() + " not found. Technology and server: " + technologyServerKey + ". Restart all insight agents on this server.";
		        	String loadFileName = Fwr2Utils.buildLoadFileName(technologyServerKey, shortFileName);
			    	LoadingManager loadMgr = new LoadingManager(fileData.isFiltered, record.getFieldsForLoad(), fileData.tableAlias, ignoreDup, loadFileName, technologyCode);
			    	loadMgr.addRecord(record);
			    	loadMgr.setLoadBuilderErrorBlock(ErrorCode.PROCESS_FILE_FOR_LOAD_ERROR, errorMsg);
			    	loadMgr.flushRecords();
			    	loadFiles.add(loadFileName);
			    	return;
		    	}
		    	
		    	technologyCode = instanceInfo.techCode;
		    	// Create tech and server key using technology and server of the source instance
		    	technologyServerKey = Fwr2Utils.buildTechAndServerKey(shortFileName, technologyCode, instanceInfo.serverName);
	    	}
	    	
	    	// Records sharing a technology and server key share one LoadingManager and so one load
	    	// file.
	    	LoadingManager loadMgr = (LoadingManager) loadManagersHash.get(technologyServerKey);
	    	if (loadMgr == null)
	    	{
		    	String loadFileName = Fwr2Utils.buildLoadFileName(technologyServerKey, shortFileName);
		    	// we get here a new key
		    	// create a new LoadingManager
		    	loadMgr = new LoadingManager(fileData.isFiltered, record.getFieldsForLoad(), fileData.tableAlias, ignoreDup, loadFileName, technologyCode);
		    	loadManagersHash.put(technologyServerKey, loadMgr);
		    	loadFiles.add(loadFileName);
	    	}
	    	// we get here a key which is in the hash already
	    	// we should call addRecord of the found Loading manager
	    	loadMgr.addRecord(record);
    	}
    	catch(Exception ex)
    	{
    	    throw new InsightException(new PsiLogMsg("3010251"), ex);
    	}
    }
    
    /** For each of the loading managers in the hash
     *  call the function that sets the error to be inserted to the generic database block
     *  of the send file of the loading manager
     */
    public void setLoadMgrErrorBlock(int errorCode, String errMsg) throws InsightException
    {
    	try
    	{
	    	// A copy of the values is iterated so the hash is not walked while managers run.
	    	List loadManagersList = new ArrayList(loadManagersHash.values());
	    	
	    	for(int i = 0; i < loadManagersList.size(); i++)
	    	{
	    		LoadingManager loadMgr = (LoadingManager) loadManagersList.get(i);
	    		loadMgr.setLoadBuilderErrorBlock(errorCode, errMsg);
	    	}
    	}
    	catch(Exception ex)
    	{
    	    throw new InsightException(new PsiLogMsg("3010253"), ex);
    	}
    }
    
    /**
     * flush the records of all LoadingManager instances
     * @throws InsightException
     */
    
    public void flushLoadingWrapperRecords() throws InsightException
    {
		try
		{
	    	// Stops at the first manager that fails; the rest are left unflushed.
	    	List loadManagersList = new ArrayList(loadManagersHash.values());
	    	
	    	for(int i = 0; i < loadManagersList.size(); i++)
	    	{
	    		LoadingManager loadMgr = (LoadingManager) loadManagersList.get(i);
	    		loadMgr.flushRecords();
	    	}
		}
	    catch(Exception ex)
	    {
	        throw new InsightException(new PsiLogMsg("3010252"), ex);
	    }
    }

	/**
	 * Returns the live list, including files from unknown-instance records.
	 */
	public List getLoadFiles()
	{
		return loadFiles;
	}
}
