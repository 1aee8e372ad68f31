/*
 * Holds the configuration of one vcenter-server instance: connection settings, sampling intervals,
 * host-exclusion patterns, events to report and VM and host performance counters. init runs the
 * base initialization, then fills the public fields from instance-level keys (connection,
 * sampling, excludeServerN) and technology-level keys (events, counters). Every numbered-key scan
 * starts at 1 and stops at the first missing index, so the fields are only populated once init has
 * run.
 */
package com.sydalia.insight.agents.collector.configuration;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.virtualization.VirtEvent;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionParams;
import com.sydalia.shared.util.encryption.I3Encrypt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class VCInsightInstanceInfo extends InsightInstanceInfo {

	
	
    private static final long serialVersionUID = 1L;
    /**
     * Created with the object; init then sets its host, port, user, password and SSL flags.
     */
    public ConnectionParams connectionParams = new ConnectionParams();
    public int type;
    public long waitBeforeSample;
    public long inventorySampleInterval;
    public long statisticsSamplePeriod;
    public long statisticsRetrievalInterval;
    public boolean ivpEnabled;
    public HashMap<String, VirtEvent> eventsToReport;
    public List<Pattern> excludeServers;
    
    public Map<String, String> vmPerfCountersToReport;
    public Map<String, String> hostPerfCountersToReport;

    public VCInsightInstanceInfo(long instanceId, String instanceName, String serverName, String technology, String insightCfgFile, BasicConfigurationManager parentConfManager) throws Exception
    {
    	super(instanceId,instanceName,serverName,technology, insightCfgFile,parentConfManager);
    }
    
    
    
    /**
     * Initialize the VC Server instance.
     *
     * @param sRegistryRoots
     *            The registry roots passed to the base initialization
     * @param backupFileName
     *            The backup file name passed to the base initialization
     *
     */

    @Override
    public void init(String[] sRegistryRoots, String backupFileName) throws Exception {
        super.init(sRegistryRoots,backupFileName);
        
        // The host to connect to is the instance name itself, as read from the instances file.
        connectionParams.host = this.getInstanceName();
        connectionParams.port = (int)getMandatoryInstanceConfigValueNumber("port", 443);
        connectionParams.user = getMandatoryInstanceConfigValue("user");
        
        // A RuntimeException from decryption is printed and swallowed, so init goes on and pass
        // keeps whatever value it already had.
        try {
        	I3Encrypt encrypt = new I3Encrypt();
			connectionParams.pass = encrypt.decrypt(getMandatoryInstanceConfigValue("password"));
		}   catch (RuntimeException e) {
			e.printStackTrace();
		}
        
        connectionParams.useSSL = getInstanceConfigValueBool("use-ssl", true);
        if (connectionParams.useSSL)
        {
        	// The client-certificate flag is only read when SSL is enabled.
        	connectionParams.useCert = getInstanceConfigValueBool("use-client-certificate", false);
        	if (connectionParams.useCert)
        	{
        		// TODO: read the certificates
        	}
        }
        
        waitBeforeSample = 0;
        inventorySampleInterval = getInstanceConfigValueNumber("vc_inventory_sample_interval", 43200000);
        statisticsSamplePeriod = getInstanceConfigValueNumber("vc_statistics_sample_period", 60000);
        statisticsRetrievalInterval = getInstanceConfigValueNumber("vc_statistics_retrieval_interval", 20);
        ivpEnabled = getInstanceConfigValueBool("vc_ivp_enabled", true);
        excludeServers = new ArrayList<Pattern>();
        boolean found = true;
        // Reads excludeServer1, excludeServer2 and so on until the first absent key. For example,
        // with keys 1 and 3 set and 2 absent, only excludeServer1 is compiled. An invalid regex
        // makes Pattern.compile throw out of init.
        for(int i=1; found; ++i)
        {
        	String name = getInstanceConfigValue("excludeServer" + i);
        	if(name != null)
        	{
        		//NOTE: This function doesn't check the format
        		Pattern pat = Pattern.compile(name);
        		excludeServers.add(pat);
        	}
        	else
        	{ 
        		found =false;
        	}
        }
        
        // Currently we handle only vcenter
        type = Constants.VC.CFG_VC_TYPE_VMWARE;

        // Initialize event to report
        eventsToReport = new HashMap<String, VirtEvent>();
        found = true;
        for (int i = 1; found; i++)
        {
        	String name = getTechConfigValue("event-name-" + i);
        	if (name != null)
        	{
        		// The three relevance flags are read with true, true and false passed as
        		// fallbacks. A repeated event name replaces the earlier entry in the map.
        		VirtEvent anEvent = new VirtEvent(nInstanceID, name, "",
        				getTechConfigValueBool("event-is-vm-relevant-" + i, true),
        				getTechConfigValueBool("event-is-source-physical-relevant-" + i, true),
        				getTechConfigValueBool("event-is-dest-physical-relevant-" + i, false),
        				getTechConfigValue("event-special-action-" + i));
        		eventsToReport.put(name, anEvent);
        	}
        	else
        		found = false;
        }
        
        vmPerfCountersToReport = new HashMap<String, String>();
        // Each counter map goes from counter name to column name; retrievePerfCounters scans the
        // numbered name and column pairs.
        retrievePerfCounters(vmPerfCountersToReport, "vm-perfcounter-name-", "vm-perfcounter-column-");
        
        hostPerfCountersToReport = new HashMap<String, String>();
        retrievePerfCounters(hostPerfCountersToReport, "host-perfcounter-name-", "host-perfcounter-column-");
    }

	/**
	 * Scans nameTag1, nameTag2 and so on until a name is absent, and pairs each name with the
	 * columnTag key of the same index.
	 */
	private void retrievePerfCounters(Map<String, String> counters, String nameTag, String columnTag) throws Exception{
		boolean found = true;
		for (int i = 1; found; i++)
        {
        	String name = getTechConfigValue(nameTag + i);
        	if (name != null)
        	{
        		String column = getTechConfigValue(columnTag + i);
        		// A name without its matching column aborts the scan, and so init, with an
        		// exception; entries already added stay in the map.
        		if (column == null)
        			throw new Exception("Inconsistent performance counters configuration: column name is missing");
        		counters.put(name, column);
        	}
        	else
        		found = false;
        }
	}
    
    
    /**
     * The function returns 10 for "vcenter-server" and throws for any other name.
	 * 
	 * @param name
     *            	   VC type
     *
     * @return the VC type
     *
     * @throws Exception
     */
    private int getTypeByName(String name) throws Exception
    {
    	// Null, empty, and any name other than vcenter-server (compared case-insensitively) all
    	// throw the same exception.
    	if(name == null || name.length() == 0)
        {
            throw new Exception("can't find vc type in instance registry");
        }
    	if(name.equalsIgnoreCase("vcenter-server")){
    		return Constants.VC.CFG_VC_TYPE_VMWARE;
    	}
    	else{        
    		throw new Exception("can't find vc type in instance registry");
    	}
    }
    
    /**
     * return the VC type as a String
     *
     * @return the VC type
     *
     */
    public String getVCenterTypeAsStr()
    {
    	// Because init always sets type to the VMware constant, an initialized instance returns
    	// vcenter-server; any other value returns the literal unkown.
    	switch(type){
    	case Constants.VC.CFG_VC_TYPE_VMWARE:
    		return "vcenter-server";
    	default:
    		return "unkown";
    	}  	
    }
}
