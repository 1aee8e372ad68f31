package com.sydalia.infra.harvester.executive;

import com.sydalia.infra.harvester.core.HarvesterLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.HarvestProperties;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * This class provides interface to handle the Insight Process Configuration
 * information stored in the registry or in a local xml cache file.
 *
 */
public class HarvesterConfig{
    	
    private String m_registryPath;
    private String m_cachePath;
    private String m_uniqueId;
    private boolean stopHarvesting;

    Element harvesterRegElm;                 //holds the process configuration elements 
    private List<Object> destPathList;             //holds the destination paths for the load process
    private List<String> fullDestPathList;         //holds the destination path that the server side is full.
    private long scheduledNextRun;
    private long addToScheduledNextRun;
    private long waitBetweenRetries;
    private long scheduledFirstRun;
    private int  commTimeOut;
    private int  MTSThreadsNum;
    private long scheduledFolderCheckRun;
    private long minDiskSpaceForWork;
    private int retriesPerIntervalNum;
    private long maxKbToHarvestPerInterval;
    private int  maxFilesToHarvestPerInterval;
	private boolean harvestFilesFromOldToNew;
	private boolean zipCompressFaster;
    
    // Harvester configuration tags
    private static final String SCHEDULED_NEXT_RUN = "scheduled-next-run";
    private static final String ADD_TO_SCHEDULED_NEXT_RUN = "add-to-scheduled-next-run";
    private static final String WAIT_BETWEEN_RETRIES = "wait-between-retries";
    private static final String SCHEDULED_FIRST_RUN = "scheduled-first-run";
    private static final String COMM_TIME_OUT = "comm-time-out";
    private static final String MTS_THREADS_NUM = "mts-threads-num";
    private static final String SCHEDULED_FOLDER_CHECK_RUN = "scheduled-folder-check-run";
	private static final String MIN_DISK_SPACE_FOR_WORK = "min-disk-space-for-work";
    private static final String RETRIES_PER_INTERVAL_NUM = "retries-per-interval-num";
    private static final String MAX_KB_TO_HARVEST_PER_INTERVAL = "max-kb-to-harvest-per-interval";
    private static final String MAX_FILES_TO_HARVEST_PER_INTERVAL = "max-files-to-harvest-per-interval";
	private static final String HARVEST_FILES_FROM_OLD_TO_NEW = "harvest-files-from-old-to-new";
	private static final String ZIP_COMPRESS_FASTER = "zip-compress-faster";
   
    /**
     * Constructor that receives the registry path for the process Configuration parameters.
     */
	public HarvesterConfig(String registryPath, String cachePath, String uniqueId){
		
		m_registryPath = registryPath;
        m_cachePath = cachePath;
        m_uniqueId = uniqueId;
		// Both lists are wrapped as synchronized because destination checks and harvesting can
		// touch them from different threads; the no-arg constructor leaves them null.
		this.destPathList = Collections.synchronizedList(new ArrayList<Object>());
		this.fullDestPathList = Collections.synchronizedList(new ArrayList<String>());
		stopHarvesting = false;
	}

    /**
     * Constructor that receives nothing.
     */
    public HarvesterConfig()
    {}

    public long getScheduledNextRun()
    {
        return this.scheduledNextRun;
    }
    
    public long getAddToScheduledNextRun()
    {
        return this.addToScheduledNextRun;
    }
    
    public long getWaitBetweenRetries()
    {
        return this.waitBetweenRetries;
    }

    public long getScheduledFirstRun()
    {
        return this.scheduledFirstRun;
    }


    public int getCommTimeOut()
    {
        return this.commTimeOut;
    }

    public int getMTSThreadsNum()
    {
        return this.MTSThreadsNum;
    }
    
    public long getScheduledFolderCheckRun()
    {
        return this.scheduledFolderCheckRun;
    }
	
	public long getMinDiskSpaceForWork(){
		return this.minDiskSpaceForWork;
	}
	
    public int getRetriesPerIntervalNum()
    {
        return this.retriesPerIntervalNum;
    }

    public long getMaxKbToHarvestPerInterval()
    {
        return this.maxKbToHarvestPerInterval;
    }

    public int getMaxFilesToHarvestPerInterval()
    {
        return this.maxFilesToHarvestPerInterval;
    }

    public boolean getHarvestFilesFromOldToNew()
    {
        return this.harvestFilesFromOldToNew;
    }
	
    public boolean getZipCompressFaster()
    {
        return this.zipCompressFaster;
    }
    
    /**
     * Stop the harvest activity after batch.  
     */
    public void setStopHarvesting(boolean stop) 
    {
        this.stopHarvesting = stop;
    }
    
    /**
     * is the harvest activity stopped  
     */
    public boolean getStopHarvesting() 
    {
        return this.stopHarvesting;
    }

    
    /*
     * Loads all the registry parameters on the harvester process.
     */
	public void loadRegistryParams() throws PssInternalException{
		// Every failure, including the missing-configuration case, is rethrown as an
		// InfraException with one message, so callers cannot tell a registry failure from a bad
		// cache.
		try{		
            loadRegistryWorker();
		}
		catch(Exception e) {
			throw new InfraException(e,"Unable to initialize file transfer process.");
		}	
	}
    
    /* 
     * Do the actual work of obtaining registry information.
     */
    private void loadRegistryWorker() throws Exception{

        // Create new registry request
        try
        {
           RegistryRequestBuilder regRequestBuilder = new RegistryRequestBuilder(1);
           regRequestBuilder.addGet(1, m_registryPath);

           // Send the request and get the response
           RegistryResponseHandler regResponseHandler = regRequestBuilder.sendRequestToFocal();
           // Get harvester document
           harvesterRegElm = regResponseHandler.getResponse().getChild("get").getChild("harvester");
        }
        catch (Exception e)
        {
           HarvesterLogger.logWarning("1000951", null, e);
        }

        // The cache is written only when both the cache path and the unique id are set; otherwise
        // the registry answer alone must be present, and there is no local fallback.
        HarvesterCache regCache = new HarvesterCache();
        if ((m_cachePath != null) && (m_uniqueId != null))
        {
            // Try to update/create cache
            String regCachePath = m_cachePath + "/" + m_uniqueId + ".xml";
            // A registry failure is only logged above, so a null element here means fall back to
            // the cache rather than abort.
            if (harvesterRegElm != null)
            {
                // Cache the registry
                harvesterRegElm.detach();
                regCache.createCache(harvesterRegElm,regCachePath);
            }
            else
            {
                // Try to get the info from the cache
                harvesterRegElm = regCache.getRegistryCache(regCachePath);
                if (harvesterRegElm == null)
                    throw new InfraException(null, "Unable to read load process configuration from i3 registry or cache. ");
            }
        }
        else
        {
            // Without a cache path or unique id the cache file name cannot be built, so this is
            // only logged; the path shown may contain "null".
            HarvesterLogger.logConfig("1000953", new String[] {m_cachePath + "/" + m_uniqueId + ".xml"});
           
            // Whether the registry call failed or not, a null element here means there is no
            // configuration source at all.
            if (harvesterRegElm == null)
                throw new InfraException(null, "Unable to read load process configuration from i3 registry or cache. ");
        }        
    	
    	//load scheduled next run param
        // time in milliseconds to wait before starting the file transfer process again.
    	this.scheduledNextRun = setLongParam(SCHEDULED_NEXT_RUN, HarvesterDefaults.scheduledNextRun);
        // Adding this much from the last schedule next run
		this.addToScheduledNextRun = setLongParam(ADD_TO_SCHEDULED_NEXT_RUN, HarvesterDefaults.addToScheduledNextRun);

    	//load wait another retry next interval param
        // time in milliseconds to wait before starting retry loop again.
        this.waitBetweenRetries = setLongParam(WAIT_BETWEEN_RETRIES, HarvesterDefaults.waitBetweenRetries);
        
    	//load scheduled first run param
        // time in milliseconds to wait before multiran timer first run.
        this.scheduledFirstRun = setLongParam(SCHEDULED_FIRST_RUN, HarvesterDefaults.scheduledFirstRun);
		
    	// set scheduled folder check run param
        // time in milliseconds between destination folder checks.
        this.scheduledFolderCheckRun = setLongParam(SCHEDULED_FOLDER_CHECK_RUN, HarvesterDefaults.scheduledFolderCheckRun);
        
        //load comm time out param
        this.commTimeOut = setIntParam(COMM_TIME_OUT, HarvesterDefaults.commTimeOut);

        //load number of threads param
        this.MTSThreadsNum = setIntParam(MTS_THREADS_NUM, HarvesterDefaults.MTSThreadsNum);

        //load min disk space for work param
		this.minDiskSpaceForWork = setLongWithMinusOneParam(MIN_DISK_SPACE_FOR_WORK, HarvesterDefaults.minDiskSpaceForWork);

	    //load retries per interval number param
        this.retriesPerIntervalNum = setIntParam(RETRIES_PER_INTERVAL_NUM, HarvesterDefaults.retriesPerIntervalNum);

	    //load max Kb to harvest per interval param
        this.maxKbToHarvestPerInterval = setLongParam(MAX_KB_TO_HARVEST_PER_INTERVAL, HarvesterDefaults.maxKbToHarvestPerInterval);

	    //load max files to harvest per interval number param
        this.maxFilesToHarvestPerInterval = setIntParam(MAX_FILES_TO_HARVEST_PER_INTERVAL, HarvesterDefaults.maxFilesToHarvestPerInterval);

	    //load harvest files from old to new param
        this.harvestFilesFromOldToNew = setBooleanParam(HARVEST_FILES_FROM_OLD_TO_NEW, HarvesterDefaults.harvestFilesFromOldToNew);

	    //load zip compress faster param
        this.zipCompressFaster= setBooleanParam(ZIP_COMPRESS_FASTER, HarvesterDefaults.zipCompressFaster);
    }


	/*
	 * Set and return long parameter, default case 
	 */
	private long setLongParam(String paramName, long paramDefault)
	{
		long param;
		try
		{
            // A missing tag gives null text, so parsing throws and the default is used; zero and
            // negative values also fall back, so 0 can never be configured through this path.
            param = Long.parseLong(harvesterRegElm.getChildText(paramName));
            if ( param <= 0 )
                param = paramDefault;
            HarvesterLogger.logFiner(paramName + " = " + param);
		}
		catch(Exception e)
		{
            param = paramDefault; //Use default
            HarvesterLogger.logFiner(paramName + " = " + param + " (Use default)");
		}
		return param;
	}

	/*
	 * Set and return long parameter, -1 allowed, default case 
	 */
	private long setLongWithMinusOneParam(String paramName, long paramDefault)
	{
		long param;
		try
		{
            param = Long.parseLong(harvesterRegElm.getChildText(paramName));
            // Exactly -1 is kept as a distinct value, while 0 and other negatives fall back to the
            // default; for example -5 becomes 16384 with the shipped default.
            if (( param != -1 ) && ( param <= 0 ))
                param = paramDefault;
            HarvesterLogger.logFiner(paramName + " = " + param);
		}
		catch(Exception e)
		{
            param = paramDefault; //Use default
            HarvesterLogger.logFiner(paramName + " = " + param + " (Use default)");
		}
		return param;
	}

	/*
	 * Set and return int parameter, default case 
	 */
	private int setIntParam(String paramName, int paramDefault)
	{
		int param;
		try
		{
            param = Integer.parseInt(harvesterRegElm.getChildText(paramName));
            // As with longs, zero and negatives are replaced by the default, so a configured 0 for
            // retries-per-interval-num still yields the default of 0 while -1 yields 0 too.
            if ( param <= 0 )
			    param = paramDefault;
            HarvesterLogger.logFiner(paramName + " = " + param);
		}
		catch(Exception e)
		{
            param = paramDefault; //Use default
            HarvesterLogger.logFiner(paramName + " = " + param + " (Use default)");
		}
		return param;
	}

	/*
	 * Set and return boolean parameter, default case 
	 */
	private boolean setBooleanParam(String paramName, boolean paramDefault)
	{
		boolean param;
		try
		{
		    // A missing tag must use the default; without this check the null text would parse as
		    // false and silently override a default of true.
		    if ( harvesterRegElm.getChild(paramName) == null )
		        throw new Exception();
			// Any text other than "true" (case-insensitive), including an empty tag, reads as
			// false rather than falling back to the default.
			param = (new Boolean((harvesterRegElm.getChildText(paramName)))).booleanValue();
            HarvesterLogger.logFiner(paramName + " = " + param);
		}
		catch(Exception e)
		{
            param = paramDefault; //Use default
            HarvesterLogger.logFiner(paramName + " = " + param + " (Use default)");
		}
        return param;
	}
    
    public String getUniqeId() {
        return m_uniqueId;
    }
	
    /**
	 * @param srvPropList list of the connected servers Properties. prepare the updated
	 *            destination path monitor list.
	 */
	public void setDestinationPathList(List<ServerPropertiesHierarchic> srvPropList) throws PssInternalException {
		try {
			// The new list is built apart and then swapped in, so readers of the shared
			// synchronized list never see a half-built set; duplicates across servers are dropped
			// through MaxFilesInFolder equality.
			List<Object> tempPathList = new ArrayList<Object>();
			ListIterator<ServerPropertiesHierarchic> srvIterator = srvPropList
					.listIterator();
			while (srvIterator.hasNext()) {
				ServerPropertiesHierarchic currentSrv = srvIterator.next();
				List<HarvestProperties> propertiesList = currentSrv.getPropertiesList();
				for (int propIdx = 0; propIdx < propertiesList.size(); propIdx++) {
					HarvestProperties prop = propertiesList.get(propIdx);
					MaxFilesInFolder maxFilesInFolder = new MaxFilesInFolder(prop.getDestinationPath(),
							prop.getMaxFilesInFolder(), prop.getDataPostfix(),
							prop.getStampPostfix());
					if (!tempPathList.contains(maxFilesInFolder)) {
						tempPathList.add(maxFilesInFolder);
					}
				}
			}
			// Clear and addAll are two separate calls, so a concurrent reader may briefly see an
			// empty list between them.
			this.destPathList.clear();
			this.destPathList.addAll(tempPathList);
		} catch (Exception e) {
			throw new InfraException(e, "Unable to prepare the destination path list.");
		}
	}

	/**
	 * return the destination path list - Defined for the remote sites.
	 */
	public List<Object> getDestinationPathList() {
		// The live synchronized list is returned, so callers iterating it must lock on the list
		// themselves.
		return this.destPathList;
	}

	/**
     *  Mark a destination path as full.    
     */
    public void markDestPathAsFull(String fullDestPath) throws Exception{
        // Contains and add are separate calls, so two threads marking the same path at once can
        // both add it; removal then takes out only one copy.
        if (!this.fullDestPathList.contains(fullDestPath)) {
            this.fullDestPathList.add(fullDestPath);
        }
    }    

    /**
     *  Mark a destination path as not full.    
     */
    public void markDestPathAsNotFull(String fullDestPath) throws Exception{
        this.fullDestPathList.remove(fullDestPath);
    }    
	  
    /**
     *  return true if any path is full.    
     */
    public boolean isAnyDestPathIsFull() {
        if(this.fullDestPathList.isEmpty()){
            return false;    
        }
        else{
            return true; 
        }
    }
    
    /**
     *  return true if the current path (given) is full.    
     */
    public boolean isDestinationPathFull(String destPath) {
        if (this.fullDestPathList.contains(destPath)) {
            return true;
        }
        else{
            return false;
        }
        
    }
   
    /*
     *  return the file full path name of the cache regarding the cache versions.   
     */
    public String getVersionsCachePath(){
        // Unlike the registry cache name, no separator sits between the unique id and the suffix,
        // e.g. id "h1" gives "h1versions-cache.xml".
        return m_cachePath + "/" + this.getUniqeId() + "versions-cache.xml";
        
    }

}
