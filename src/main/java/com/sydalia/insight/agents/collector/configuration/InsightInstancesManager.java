package com.sydalia.insight.agents.collector.configuration;

import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class InsightInstancesManager extends AbstractInstancesManager<InsightInstanceInfo>
{

	// All the technologies that have at least 1 instance of this technology.
    private ArrayList<String> haveTechs;


    // The list of the active instances that this service monitors.
    private ArrayList<InsightInstanceInfo> instancesList;
	private HashMap<String, Boolean> 	techExistence = new HashMap<String, Boolean>();
    /**
     * the constructor of the InsightInstancesManager.
     * The InsightInstancesManager holds all the dynamic configurations of each and every
     * instance that this service monitors.
     *
     * @param bcm
     *            The BasicConfigurationManager object that contains this
     *            InsightInstancesManager
     * @throws Exception
     *             when the base manager fails to initialize
     */
    public InsightInstancesManager(BasicConfigurationManager bcm)
            throws Exception {
        super(bcm, Constants.RegistryAndDBConfigurations.COLLECTOR_LOCAL_REGISTRY_FILE);
        haveTechs = new ArrayList<String>();
        instancesList = new ArrayList<InsightInstanceInfo>();
    }

   
    /**
     * This function returns the number of registered instances.
     *
     *
     * @return The number of instances that this service monitors
     */
    public long getInstancesCount() {
		return instancesList.size();
	}

    /**
     * Always returns null; instances are built in getInstancesFromEtc instead.
     */
    public HashMap<Long, InsightInstanceInfo> createMapFromList(List listRows) throws Exception
    {
        return null;
    }


	// *********************************************************************************************************
	// #region Getters
	// *********************************************************************************************************
	
	/**
     * This function returns all technologies that have at least 1 instance of this technology.
     *
     *
     * @return All the technologies that have at least 1 instance of this
     *         technology.
     */
    public ArrayList<String> getHaveTechs() {
        return haveTechs;
    }

    /**
     * This function returns the list of monitored instances.
     *
     * @return The list of the (active) instances that this service monitors.
     */
    public ArrayList<InsightInstanceInfo> getInstancesList() {
        return instancesList;
    }
	// #endregion Getters

    public boolean doesTechExist(String techCode){
    	String strTech = techCode;
    	if ( strTech.equalsIgnoreCase("OS") ){
    		strTech = "OS_S";
    	} else if ( strTech.equalsIgnoreCase("VC") ) {
    		strTech = "VC_E";
    	}
    	// OS and VC are umbrella codes: a lookup by them is answered by OS_S or VC_E, which
    	// addToTechExistence always registers together with their siblings.
    	return techExistence.containsKey(strTech);
    }
    
    /**
     * Keeps techExistence and haveTechs in step; each code is added at most once, so haveTechs
     * holds no duplicates and keeps first-seen order.
     */
    private void addToTechExistence(String techCode)
    {
    	// OS expands to OS_L, OS_P, OS_S and OS_C; VC expands to VC_E and VC_S.
    	if ( techCode.equalsIgnoreCase("OS") ) {
    		if (! techExistence.containsKey("OS_L")){
    			techExistence.put("OS_L", true);
    			haveTechs.add("OS_L");    			
    		}
    		if (! techExistence.containsKey("OS_P")){
    			techExistence.put("OS_P", true);  			
    			haveTechs.add("OS_P");
    		}
    		if (! techExistence.containsKey("OS_S")){
    			techExistence.put("OS_S", true);
    			haveTechs.add("OS_S");
    		}
    		if (! techExistence.containsKey("OS_C")){
    			techExistence.put("OS_C", true);
    			haveTechs.add("OS_C");
    		}	
    	} else if ( techCode.equalsIgnoreCase("VC") ) {
    		if (! techExistence.containsKey("VC_E")){
    			techExistence.put("VC_E", true);
    			haveTechs.add("VC_E");
    		}
    		if (! techExistence.containsKey("VC_S")){
    			techExistence.put("VC_S", true);
    			haveTechs.add("VC_S");
    		}
    	}
    	else {
    		if (! techExistence.containsKey(techCode)){
    			techExistence.put(techCode, true);
    			haveTechs.add(techCode);
    		}
    	}
    }
    
    
    
	/**
     * This function is responsible to get the changes/updates of the instances.
     *
     * @param map
     *            The map to be updated
     * @param instancesEtcFile
     *            The full directory path to the instances.cfg file in the /etc/
     *            dir
     * @param insightCfgFile
     *            The path to the insight.cfg file of these instances
     * @param serverName
     *            The host name assigned to the loaded instances
     * @return true if the refresh function succeeded
     */
    public boolean getInstancesFromEtc(HashMap<Long, InsightInstanceInfo> map,
            String instancesEtcFile, String insightCfgFile, String serverName) throws Exception {
        BufferedReader buferredReader;
        File instancesCfg;
        String line;
        String buffer;

	
        try {
            instancesCfg = new File(instancesEtcFile);
            buferredReader = new BufferedReader(new FileReader(instancesCfg));
            line = null;
	
        } catch (FileNotFoundException e) {
            // fails reading the instances file: aborting
            logger.fine(e);
            return false;
        }

        // Reads to end of file; the reader is closed when reading ends, and an IOException mid-read
        // propagates out instead of returning false.
        try {
        while ((line = buferredReader.readLine()) != null) {
            line = line.trim();
            line = E2EUtils.removeEndLine(line);

            // if this line is empty, ignore it
            if (line.equalsIgnoreCase("")) {
                continue;
            }

          
            // Fields are tab-separated; a line with fewer than five tokens on an "instance" row
            // makes nextToken throw NoSuchElementException, aborting the whole load.
            StringTokenizer tok = new StringTokenizer(line, "\t");
            buffer = tok.nextToken();

            // "instance" should appear at the start of the line
            if (buffer.equalsIgnoreCase("instance")) {
                // instanceID
                String instanceID= tok.nextToken();
                
                // instance name
                String instanceName= tok.nextToken();
             
                // technology name
                String technology = tok.nextToken();
                String extension = tok.nextToken();
              
                String techCode = Utils.getTechCodeFromTech(technology);
                
                InsightInstanceInfo instance = null;
            
                // Only "vcenter-server" gets the VC subclass, whose init reads connection
                // settings; every other technology uses the plain info class.
                if (technology.equalsIgnoreCase("vcenter-server"))
                	instance = new VCInsightInstanceInfo(Long.parseLong(instanceID),instanceName,serverName, technology, insightCfgFile,parentBasicConfManager);
                else
                {
            	 // For virtual machine, we give the instance name suffixed with our tech codes, e.g. VMNAMEOS_PIV
            	 if(technology.equalsIgnoreCase("virtual-machine"))
                	instanceName = instanceName+techCode;
                // Long.parseLong throws NumberFormatException on a non-numeric ID, which
                // propagates and stops loading the remaining lines.
                instance = new InsightInstanceInfo(Long.parseLong(instanceID),instanceName,serverName, technology, insightCfgFile,parentBasicConfManager);
                }
                
                instance.setTechCode(techCode);

                // "other" never gets network, even when the extension is "network" or "full"; the
                // extension match ignores case.
                if ((extension.equalsIgnoreCase("network") || extension.equalsIgnoreCase("full")) && (!technology.equalsIgnoreCase("other")))
            		instance.setHasNetwork(true);
                else 
            		instance.setHasNetwork(false);
                

                // Must run after setTechCode and setHasNetwork so init sees the final values.
                instance.init(null,backupFileName);
                                
                // mark the technology this instance belongs to
                addToTechExistence(instance.getTechCode());
                instancesList.add(instance);
                // A duplicate ID replaces the earlier map entry, but both instances stay in
                // instancesList, so getInstancesCount can exceed the map size.
                map.put(Long.parseLong(instanceID), instance);
                // The name key is server name concatenated with instance name, with no separator.
                mapInstanceNameToID.put(instance.getServerName()
                		+ instance.getInstanceName(), instance.getInstanceID());
            }
        }
        } finally {
            buferredReader.close();
        }
        return true;
    }

    public void load() throws Exception {
        HashMap<Long, InsightInstanceInfo> map = new HashMap<Long, InsightInstanceInfo>();
           
        // The name map is rebuilt on each load, but haveTechs, techExistence and instancesList are
        // not cleared, so a second load appends to them.
        mapInstanceNameToID = new HashMap<String, Long>();
        
        // The return value is ignored: a missing main instances file just leaves those instances
        // out.
        getInstancesFromEtc( map, Constants.INSTANCES_CFG_FILE ,Constants.INSIGHT_CFG_FILE,sServerNameToLoadInstances );
        
        File dir = new File(Constants.HOSTED_DIR);
        File []files = dir.listFiles();
        if(files!=null)
        {
        
        for (int i=0; i<files.length; i++)
        {
        	if(files[i].isDirectory())
        	{
        		File etcDir[] = files[i].listFiles();
        		// Only the first entry of each hosted subdirectory is used, and only when it is a
        		// directory; listFiles order is not guaranteed.
        		if ( etcDir != null && etcDir.length > 0 && etcDir[0].isDirectory() )
        			getInstancesFromEtc( map, etcDir[0].getPath()+ File.separator + "instances.cfg" ,etcDir[0].getPath() + File.separator + "insight.cfg", sServerNameToLoadInstances );
        		
        	}
        	
        }
        }
        
        // mapInstances is replaced only after every file has been read, so getByID sees either the
        // old map or the complete new one.
        mapInstances = map;
        printConfigurations();
    }

   

    public void printConfigurations()
    {
        try {
        final String printStart = "-------";

		// Opened in append mode, so each load adds a new block to the file rather than overwriting
		// it.
		FileWriter fstream = new FileWriter(Constants.CURRENT_CONFIG_PATH, true);
		BufferedWriter out = new BufferedWriter(fstream);

		// Instances Configuration
		Iterator<InsightInstanceInfo> itr = mapInstances.values().iterator();
		
		
		out.write(printStart + " instances configuration " + printStart + "-\n");
	
		while (itr.hasNext()) {
			InsightInstanceInfo instance = itr.next();
			out.write("   " + printStart + " instance "
				+ instance.getInstanceName()
				+ " configuration " + printStart + "-\n");

		out.write("      *instance host name:"
				+ instance.getServerName() + "\n");
		out.write("      *technology:" + instance.getTechnology()
				+ "\n");
		out.write("      *techCode:" + instance.getTechCode() + "\n");
		out.write("      *Top N Size:" + instance.getTopNSize()
				+ "\n");
		out.write("      *Average Time Weight:"
				+ instance.getAverageTimeWeight() + "\n");
		out.write("      *Has Network:" + instance.hasNetwork() + "\n");
		
		}
		out.close();

	} catch (Exception e) {
		// Any write failure is logged and swallowed; the writer is not closed on that path.
		logger.severe(e);
	}
    }
    

    @Override
    public InsightInstanceInfo getByID(long nInstanceID) {
        // A null or empty map yields null, the same as an unknown ID.
        if (mapInstances == null || mapInstances.size() == 0) {
            return null;
        }
        return mapInstances.get(nInstanceID);
    }

    @Override
    public InsightInstanceInfo getByName(String sServerName, String sInstanceName) {
        long nInstanceID = getIDByName(sServerName, sInstanceName);
        return getByID(nInstanceID);
    }

    public void setLogger() throws Exception {
        logger = BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager().getLogger();
    }

    protected String getPDQFileName() {
        return "ps_is_predefined_queries.xml";
    }

}
