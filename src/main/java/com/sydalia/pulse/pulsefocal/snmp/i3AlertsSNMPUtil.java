/*
 * Maps numeric OIDs under the OID_PRECISE prefix to monitored metrics and answers SNMP get, set
 * and get-next style requests for them. An OID is split on dots. Token 12 holds the instance id,
 * token 13 the indicator id and token 14 a function code that picks which metric attribute is
 * returned. Function 9, followed by more tokens, addresses rows of a per-metric item table.
 * getMetric resolves the ids to a node id and a Metric, first through the Nodes cache and then
 * through RequestHandler on a database connection, and the caller passes that Metric to
 * getOidValue; getNextOid and getCurrentOid compute walk positions from token counts and fall back
 * to OID_PRECISE.
 */
package com.sydalia.pulse.pulsefocal.snmp;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.logic.Metric;
import com.sydalia.pulse.pulsefocal.logic.Nodes;
import com.sydalia.pulse.pulsefocal.logic.RequestHandler;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.sql.Connection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * this class is util for OID's.
 */

public class i3AlertsSNMPUtil
{
    /**
     * Pool used for metric lookups; connections are taken and returned under the name "pf".
     */
    private ConnectionManager mConnectionPool;

    /**
     * Not final: each constructor call overwrites it with the local bind address, so the value is
     * shared by all instances and is only set once an instance exists.
     */
    public static String DEFAULT_SNMP_TRAP_MANAGER_HOST ;
    public static final String DEFAULT_SNMP_TRAP_MANAGER_PORT = "162";
    public static final String DEFAULT_SNMP_TRAP_VERSION = "2";
    public static final String DEFAULT_AGENT_PORT = "161";
    public static final String DEFAULT_SNMP_VERSION = "v2";
    /**
     * Prefix of every OID handled here, and the value getNextOid and getCurrentOid return when
     * there is no valid position. Both spellings split into the same eight tokens.
     */
    public static final String OID_PRECISE = ".1.3.6.1.4.1.2608.1000";
    public static final String OID_PRECISE_NOT_DOTTED = "1.3.6.1.4.1.2608.1000";

    /* positions of the parts inside an OID */
    private static final int OID_INSTACE_PLACEMENT = 12;
    /**
     * Token positions are counted from 1 after splitting on dots; StringTokenizer skips the
     * leading dot, so ".1.3..." and "1.3..." number alike.
     */
    private static final int OID_FUNCTION_PLACEMENT = 14;
    private static final int OID_INDICATOR_PLACEMENT = 13;
    /**
     * These and DIGITS_OID_IN_COLUMN_TABLE are compared with the total token count of a table OID:
     * 14 tokens end at the function code, 15, 16 and 17 add one, two and three table tokens, and
     * token 17 is the one-based item number.
     */
    private static final int OID_TABLE_COLUMN_PLACEMENT = 14;
    private static final int OID_TABLE_COLUMN_ENTRY_PLACEMENT = 15;
    private static final int OID_TABLE_COLUMN_TEXT_PLACEMENT = 16;
    private static final int OID_TABLE_COLUMN_VALUE_PLACEMENT = 16;
    private static final int DIGITS_OID_IN_COLUMN_TABLE = 17;
    
    /**
     * Returned by getFunctionId when the OID has fewer than 14 tokens; it matches no case, so
     * callers reach their default branch.
     */
    private static final int FAILED                  		   		= -1; 
    
    /**
     * Function codes found at token 14; getNextOid walks codes 0 through 8 in order and then
     * enters the table under 9. Codes 0, 1 and 2 are also passed as error types to
     * pulseSNMPException.
     */
    private static final int FUNCTION_VALUE
            = 0; //get and the value  itself + status of alert (critical/warning/..)
    private static final int FUNCTION_ALERT
            = 1; //get and return the alert status of the metric (critical/warning..)
    private static final int FUNCTION_SAMPLE_RATE
            = 2; //get and return what the sample rate for the metric is
    private static final int FUNCTION_THRESHOLD_WARNING
            = 3; //get and return the warning static value for the metric
    private static final int FUNCTION_THRESHOLD_CRITICAL
            = 4; //get and return the critical static value for the metric
    private static final int FUNCTION_IS_ENABLED
            = 5; //get and return if the metric is enabled
    private static final int FUNCTION_ACTUAL_SAMPLE_TIME
            = 6; //get and returnt the time that the last sample has taken place
    private static final int FUNCTION_METRIC_NAME
            = 7; //get and return the re-formated metric name
    private static final int FUNCTION_INSTANCE_NAME
            = 8; //get and return the re-formated instance name
    private static final int FUNCTION_TABLE
            = 9; //get and return the the table
    private static final int FUNCTION_TECHNOLOGY
            = 10; //get and return the technology name
    private static final int FUNCTION_MACHINE
            = 11; //get and return the machine name
    private static final int FUNCTION_APPTIER
            = 12; //get and return the appTier
    private static final int FUNCTION_ENVIRONMENT
            = 13; //get and return the environment
    private static final int FUNCTION_METRIC_ID
            = 14; //get and return the metric id
    
	private static LogServices rLogger = FocalController.rLogger;

	/**
	 * Stores the pool and resets the shared default trap host, so it must run before
	 * getTrapDestinationHost uses that default.
	 */
	public i3AlertsSNMPUtil(ConnectionManager connection) throws PssInternalException{

		mConnectionPool = connection;
		
        DEFAULT_SNMP_TRAP_MANAGER_HOST = SiteConfigParms.getLocalBindAddress();
		
	}
	
	public String getTrapDestinationHost()
    {
		return Util.getExternalParam("registry/products/alerts/snmp/snmp-traps/", "manager-host", DEFAULT_SNMP_TRAP_MANAGER_HOST);
		
    }
	
	public Integer getTrapDestinationPort()
    {	
		// The parameter is parsed as an integer, so a non-numeric setting raises
		// NumberFormatException here, as in the two methods below.
		return new Integer(Util.getExternalParam("registry/products/alerts/snmp/snmp-traps/", "manager-port", DEFAULT_SNMP_TRAP_MANAGER_PORT));
	   }
	
	public Integer getTrapVersion()
    {
		return new Integer(Util.getExternalParam("registry/products/alerts/snmp/snmp-traps/", "version", DEFAULT_SNMP_TRAP_VERSION));
    }
	
	public Integer getAgentListeningPort()
    {
		return new Integer(Util.getExternalParam("registry/products/alerts/snmp/", "port", DEFAULT_AGENT_PORT));
    }
	
	public String getAgentListeningVersion()
    {
		String ver;
		ver = Util.getExternalParam("registry/products/alerts/snmp/", "version", DEFAULT_SNMP_VERSION);
		
		// Maps the numeric forms 1, 2 and 3 to v1, v2 and v3; any other text, including the
		// default "v2" itself, yields "v2c".
		if (ver.equals("2"))
			ver="v2";
		else
         if (ver.equals("1"))
            ver="v1";
         else
            if (ver.equals("3"))
               ver="v3";
            else
               ver="v2c";
           
		return ver; 
    }
	
	public boolean checkPreciseOid(String oid){
		
		if(oid.startsWith(OID_PRECISE) || oid.startsWith(OID_PRECISE_NOT_DOTTED))
			return true;
		else
			return false;
	}
		
	/**
	 * Resolves the metric addressed by tokens 12 and 13. Missing tokens or a failed node lookup
	 * raise error type 2; a metric found neither in the Nodes cache nor through getMetricData
	 * raises error type 0.
	 */
	public Metric getMetric (String oid) throws pulseSNMPException{
		
		Metric metric = null;
		
		try{
			//get the instance id
			String instace_id = getInstaceIdStr(oid);
			if(instace_id == null){
				rLogger.log(LogServices.WARNING,"3575097",new Object[]{oid});   				
				throw(new pulseSNMPException(2));
			}
			//get the indicator id
			String indicator_id = getIndicatorIdStr(oid.toString() );		
			if(indicator_id == null)
			{
				rLogger.log(LogServices.WARNING,"3575098",new Object[]{oid});   				
				throw(new pulseSNMPException(2));
			}
			//get the node id based on instance and indicator
			String nodeId = null;
			// Any exception from the node lookup is turned into error type 2.
			try{
				nodeId = getNodeId(indicator_id,instace_id);
			}catch(Exception e)
			{
				throw(new pulseSNMPException(2));
			}
			//try get it from data structure
			metric = Nodes.getMetric(nodeId, indicator_id);
			if(metric == null)
			{	
				metric = getMetricData(nodeId, indicator_id);		
				if(metric == null){
					rLogger.log(LogServices.WARNING,"3575074",new Object[]{instace_id,indicator_id,nodeId,oid});   			
					throw(new pulseSNMPException(FUNCTION_VALUE));
				}
			}		
						
			return metric;
		}
		
		catch(pulseSNMPException e)
		{
			throw(e);
		}		
	}
	
	public String getOidValue(String oid, Metric metric) throws pulseSNMPException
	{
		String value = dispatchGetFunction(oid, metric);
		
		return value;		
	}
	
	/**
	 * Extracts and checks the ids and resolves node and metric, then always ends in
	 * dispatchSetFunction's exception, so a set never changes data; earlier failures surface first
	 * with their own error types.
	 */
	public void setOidValue(String oid, String valueStr) throws pulseSNMPException
	{
		//get the instance id
		String instace_id = getInstaceIdStr(oid);
		if(instace_id == null){
			rLogger.log(LogServices.WARNING,"3575097",new Object[]{oid});   				
			throw(new pulseSNMPException(2));
		}
		//get the indicator id
		String indicator_id = getIndicatorIdStr(oid.toString() );		
		if(indicator_id == null)
		{
			rLogger.log(LogServices.WARNING,"3575098",new Object[]{oid});   				
			throw(new pulseSNMPException(2));
		}	

		String nodeId = getNodeId(indicator_id,instace_id);
		Metric metric = getMetric(oid);
		dispatchSetFunction(oid,metric,valueStr,nodeId,indicator_id);		
	}
	
	// setting values is not supported
	private void dispatchSetFunction(String oid, Metric metric, String valueStr, String nodeId, String indicator_id) throws pulseSNMPException
	{
		// Error type 1 marks the unsupported set; the arguments are not read.
		throw(new pulseSNMPException(FUNCTION_ALERT));
	}
	
	/**
	 * Chooses the reply by the function code at token 14; metric must be non-null because each
	 * case reads it. Unknown codes, FAILED among them, are logged and raise error type 2, and a
	 * non-numeric token 14 raises NumberFormatException from getFunctionId.
	 */
	public String dispatchGetFunction(String oid, Metric metric) throws pulseSNMPException
	{
		String value;
		int function_id = getFunctionId(oid);		
		value = "No such PULSE OID in MIB file";
			
		switch(function_id)
		{			
			case FUNCTION_VALUE :
				value = metric.getValueStringByAlert(metric.alert);
				break;				
			case FUNCTION_ALERT :			
				value = metric.getStatusAlertString(metric.alert);			
				break;			
			case FUNCTION_SAMPLE_RATE :
				value = metric.samplingRate;
				break;
			case FUNCTION_THRESHOLD_WARNING :
				value = metric.warningThreshold;
				break;
			case FUNCTION_THRESHOLD_CRITICAL :
				value = metric.criticalThreshold;
				break;
			case FUNCTION_IS_ENABLED :
				// Any case of "Y" gives "yes"; every other value gives "no".
				value = metric.isEnabled.equalsIgnoreCase("Y") ? "yes" : "no";
				break;
			case FUNCTION_ACTUAL_SAMPLE_TIME :
				if (metric.actualSampleTime==null)
					value = "N/A";
				else
					value = metric.getDateFormat(metric.actualSampleTime);
				// Spaces become the configured replacer character, so the reply has no blanks; the
				// two name cases below do the same.
				value = value.replace(' ', PulseSnmpConfig.getGetSetDynamicParamBlankReplacer());					
				break;
			case FUNCTION_METRIC_NAME :
				value = metric.metricName;
				value = value.replace(' ', PulseSnmpConfig.getGetSetDynamicParamBlankReplacer());	
				break;
			case FUNCTION_INSTANCE_NAME :
				value = metric.instanceName;
				value = value.replace(' ', PulseSnmpConfig.getGetSetDynamicParamBlankReplacer());	
				break;
			case FUNCTION_TABLE :
				// getMetricItems returns null on any lookup problem, and that null becomes error
				// type 2.
				value = getMetricItems(oid, metric);
				if(value == null)
				{
					throw(new pulseSNMPException(FUNCTION_SAMPLE_RATE));
				}
				break;	
			case FUNCTION_TECHNOLOGY :
				value = metric.technologyName;
				break;
			case FUNCTION_MACHINE :
				value = metric.serverMachineName;
				break;
			case FUNCTION_APPTIER :
				value = metric.getApptierName(true);
				break;
			case FUNCTION_ENVIRONMENT :
				value = metric.getEnvironmentName(true);
				break;
			case FUNCTION_METRIC_ID :
				value = metric.metricId;
				break;
			default :
				 rLogger.log(LogServices.WARNING,"3575066",new Object[]{oid});  
				 throw(new pulseSNMPException(2));
		}
		
		return value;
	}
	
	/**
	 * Returns token 12, or null when the OID is shorter; the token is not checked to be numeric.
	 */
	private String getInstaceIdStr(String oid)
	{
		int j = 1;
		String current_val = null;
		
		StringTokenizer tokenizer = new StringTokenizer(oid, ".");
	    
		while (tokenizer.hasMoreElements()) 
	    {
			current_val = tokenizer.nextToken();
			
			if (j == OID_INSTACE_PLACEMENT) 
			{
				return current_val;
			}
	    	j++;
	    }
		
		return null;
	}
	
	/**
	 * Same scan as getInstaceIdStr, for token 13.
	 */
	private String getIndicatorIdStr(String oid)
	{
		int j = 1;
		String current_val = null;
		
		StringTokenizer tokenizer = new StringTokenizer(oid, ".");
	    
		while (tokenizer.hasMoreElements()) 
	    {
			current_val = tokenizer.nextToken();
			
			if(j == OID_INDICATOR_PLACEMENT)
			{
				return current_val;
			}
	    	j++;
	    }
		
		return null;
	}
	
	/**
	 * Queries the metric through RequestHandler on a pooled "pf" connection. Any exception is
	 * logged and becomes null, and the connection is freed in finally whether or not the query
	 * succeeded.
	 */
	private Metric getMetricData(String node_id, String indicator_id)
	{
		Connection conn = null; 
		Metric metric = null;
		
		try
		{
			conn = mConnectionPool.getConnection("pf",true);   		
	   		
			RequestHandler logic = new RequestHandler();
			metric = logic.snmpGetValue(indicator_id, node_id,conn);
			
			return metric;
		}catch(Exception e)
		{
			rLogger.log(LogServices.WARNING,"3575026",e); 
			return null;
		}finally {
			try {
				if (conn != null)
					mConnectionPool.freeConnection("pf",conn);
			} catch (Exception e) {
				rLogger.log(LogServices.WARNING,"3575027",e);   
			}
		}
		
	}
	
	/**
	 * Codes 0 to 7 step to the following code under the same prefix, and code 8 jumps to the first
	 * table cell. All other codes go through table logic based on the token count. Any exception,
	 * such as a non-numeric token, yields OID_PRECISE.
	 */
	public String getNextOid(String oid, List<?> metricItems)
	{
		String new_oid;
		try
		{
			int function_id = getFunctionId(oid);
			
			switch(function_id)
			{
			case FUNCTION_VALUE :
				// removeLastOid rebuilds the prefix with a leading dot, so the result is dotted
				// even when the input was not.
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_ALERT);				
			case FUNCTION_ALERT :
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_SAMPLE_RATE);				
			case FUNCTION_SAMPLE_RATE :
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_THRESHOLD_WARNING);
			case FUNCTION_THRESHOLD_WARNING :
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_THRESHOLD_CRITICAL);
			case FUNCTION_THRESHOLD_CRITICAL :
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_IS_ENABLED);
			case FUNCTION_IS_ENABLED :
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_ACTUAL_SAMPLE_TIME);
			case FUNCTION_ACTUAL_SAMPLE_TIME :
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_METRIC_NAME);
			case FUNCTION_METRIC_NAME :
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_INSTANCE_NAME);
			case FUNCTION_INSTANCE_NAME :
				// Example: "...8" becomes "...9.1.1.1", the table cell with item number 1.
				return removeLastOid(oid)+"."+String.valueOf(FUNCTION_TABLE)+"."+"1"+"."+"1"+"."+"1";
			default :	    		
	    		// Without an item list there is no table to walk, so the walk returns to the
	    		// prefix.
	    		if(metricItems == null) // there is not metric items is the data structure
	    		{
	    			return OID_PRECISE;
	    		}
	    		
				StringTokenizer tokenizer = new StringTokenizer(oid, ".");
				Integer current_value = null;
				int j = 0;
		    
				while (tokenizer.hasMoreElements()) 
				{
					// Every token is parsed, so current_value ends as the last token, which is the
					// item number when there are 17 tokens.
					current_value = new Integer(tokenizer.nextToken());
					j++;
				}
				
				switch (j) 
				{
					case OID_TABLE_COLUMN_PLACEMENT :
						if (metricItems.size() > 0)
			    		{
			    			new_oid = oid+".1.1.1";
			    		}
			    		else
			    		{
			    			return OID_PRECISE;
			    		}
			    		return new_oid;
	    			case OID_TABLE_COLUMN_ENTRY_PLACEMENT :
	    				if (metricItems.size() > 0)
	    	    		{
	    	    			new_oid = oid+".1.1";
	    	    		}
	    	    		else
	    	    		{
	    	    			return OID_PRECISE;
	    	    		}
	    	    		return new_oid;
		       	    case OID_TABLE_COLUMN_TEXT_PLACEMENT :
		       	    	if (metricItems.size() > 0)
	    	    		{
	    	    			new_oid = oid+".1";
	    	    		}
	    	    		else
	    	    		{
	    	    			return OID_PRECISE;
	    	    		}
	    	    		return new_oid;
	    	    	case DIGITS_OID_IN_COLUMN_TABLE :
	    	    		     	    	
	    	    		// Item numbers run from 1 to size: with 3 items, "...9.1.1.1" gives ".2",
	    	    		// ".2" gives ".3", and ".3" returns OID_PRECISE.
	    	    		if(metricItems.size() > current_value.intValue())
	    	    		{
	    	    			oid = removeLastOid(oid);
	    	    			new_oid = oid+"."+String.valueOf(current_value.intValue() + 1);
	    	    		}
	    	    		else
	    	    		{
	    	    			return OID_PRECISE;
	    	    		}
	    	    		return new_oid;			    		
					// Other token counts leave the switch and reach the null return after the try
					// block.
					default :
						break;
				}
			}
		}catch(Exception e)
		{
			rLogger.log(LogServices.WARNING,"3575052");   
			return OID_PRECISE;
		}
		return null;
	}
	
	/**
	 * An OID shorter than 14 tokens yields FAILED, and a non-numeric token 14 throws
	 * NumberFormatException.
	 */
	private int getFunctionId(String oid)
	{
		int j = 1;
		String current_val = "999";
		
		StringTokenizer tokenizer = new StringTokenizer(oid, ".");
	    
		while (tokenizer.hasMoreElements()) 
	    {
			current_val = tokenizer.nextToken();
			
			if(j == OID_FUNCTION_PLACEMENT)
				return Integer.parseInt(current_val);
			
			j++;
	    }
		
		return FAILED;
	}
	
	/**
	 * Drops the last token and rejoins the rest with a dot before each, so "1.3.6" gives ".1.3".
	 * Every token is parsed as an Integer, so a non-numeric token throws.
	 */
	private String removeLastOid(String oid)
	{
    	Integer current_value = new Integer(0);
    	StringTokenizer tokenizer = new StringTokenizer(oid, ".");
    	int total = tokenizer.countTokens();
    	String new_string = "";
    	int j = 1;
    
    	while (tokenizer.hasMoreElements()) 
    	{
    		current_value = new Integer(tokenizer.nextToken());
    		if ((j == total))
    			break;
    		else
    			new_string += "."+current_value.toString();
    		j++;
    	}

    	return new_string;
    }
	
	/**
	 * getSNMPGETItem receives a zero-based index, one less than the OID's item number, so item 3
	 * reads index 2. Each failure is logged and returns null.
	 */
	private String getMetricItems(String oid, Metric metric)
	{
				
		String text = null;
    	
    	try
    	{
    		int itemNumber = getItemNumberFromOid(oid);
    		
    		if(itemNumber == -1)
    		{
    			text = null;
    			rLogger.log(LogServices.WARNING,"3575068",new Object[]{oid,
    									 					 metric.metricId,
    									 					 metric.metricName, 
    				 					                         metric.instanceId,
    				 					                         metric.instanceName}); 
    			return null;
    		}
    		else
    		{
	    		text = metric.getSNMPGETItem(itemNumber - 1, metric);
	    		if (text != null)
	    		{
	    			return text;
	    	    }
	    		else
	    		{
	    			rLogger.log(LogServices.WARNING,"3575071",new Object[]{oid});   				 
	    			return null;
	    		}
    		}
    	}catch(Exception e)
    	{
    		rLogger.log(LogServices.WARNING,"3575019",e); 
    		return null;
    	}   	
	}
	
	/**
	 * Returns token 17 when present. An OID of exactly 16 tokens counts as item 1, and any other
	 * length gives -1.
	 */
	private int getItemNumberFromOid(String oid)
	{
		int j = 1;
    	Integer current_value = new Integer(0);
		StringTokenizer tokenizer = new StringTokenizer(oid, ".");

    	while (tokenizer.hasMoreElements()) 
    	{
    		current_value = new Integer(tokenizer.nextToken());
    		if((j == DIGITS_OID_IN_COLUMN_TABLE))
    			return current_value;
    		
    		j++;
    	}
    	// After the loop j is one past the token count, so j-1 is the count.
    	if((j-1) == OID_TABLE_COLUMN_VALUE_PLACEMENT)
    	{
    		return 1;
    	}
    	
    	return -1;		
	}
	
	/**
	 * Normalises an OID to a readable position without advancing. Scalar codes return the OID
	 * unchanged. Other codes pad a table OID of 14, 15 or 16 tokens to the first cell, keep a
	 * 17-token OID and otherwise return OID_PRECISE. A null metricItems in the padding branches
	 * throws, and the catch turns that into OID_PRECISE.
	 */
	public String getCurrentOid(String oid, List<?> metricItems)
	{
		String current_oid;
		
		try
		{
			int function_id = getFunctionId(oid);
			
			switch(function_id)
			{
			case FUNCTION_VALUE :
			case FUNCTION_ALERT :
			case FUNCTION_SAMPLE_RATE :
			case FUNCTION_THRESHOLD_WARNING :
			case FUNCTION_THRESHOLD_CRITICAL :
			case FUNCTION_IS_ENABLED :
			case FUNCTION_ACTUAL_SAMPLE_TIME :
			case FUNCTION_METRIC_NAME :
			case FUNCTION_INSTANCE_NAME :
			case FUNCTION_TECHNOLOGY :
			case FUNCTION_MACHINE :
			case FUNCTION_APPTIER :
			case FUNCTION_ENVIRONMENT :			
			case FUNCTION_METRIC_ID :
				return oid;
			default :	    		
				int j = 0;

				StringTokenizer tokenizer = new StringTokenizer(oid, ".");
		    
				while (tokenizer.hasMoreElements()) 
				{
					tokenizer.nextToken();
					j++;
				}

				switch (j) 
				{
					case OID_TABLE_COLUMN_PLACEMENT :
						if (metricItems.size() > 0)
			    		{
			    			current_oid = oid+".1.1.1";
			    		}
			    		else
			    		{
			    			return OID_PRECISE;
			    		}
			    		return current_oid;
	    			case OID_TABLE_COLUMN_ENTRY_PLACEMENT :
	    				if (metricItems.size() > 0)
	    	    		{
	    	    			current_oid = oid+".1.1";
	    	    		}
	    	    		else
	    	    		{
	    	    			return OID_PRECISE;
	    	    		}
	    	    		return current_oid;
	    	    	case OID_TABLE_COLUMN_TEXT_PLACEMENT :
	    	    		if (metricItems.size() > 0)
	    	    		{
	    	    			current_oid = oid+".1";
	    	    		}
	    	    		else
	    	    		{
	    	    			return OID_PRECISE;
	    	    		}
	    	    		return current_oid;
	    	    	case DIGITS_OID_IN_COLUMN_TABLE :
	    	    		return oid;			    		
					default :
						break;
				}
			}
		}catch(Exception e)
		{
			rLogger.log(LogServices.WARNING,"3575052");   
			return OID_PRECISE;
		}
		
		return OID_PRECISE;
	}
	
	/**
	 * Checks the Nodes cache and, only on a miss, asks RequestHandler through a DataController
	 * connection. Any exception is logged and raised as error type 2. A connection, if one was
	 * obtained, is handed to mConnectionPool under "pf" in finally.
	 */
	private String getNodeId(String indicator_id,String instace_id) throws pulseSNMPException
	{
		Connection conn = null;
		String nodeId = null;
		
		try {
			nodeId = Nodes.getNodeIdByInstanceAndMetric(String.valueOf(instace_id),String.valueOf(indicator_id));
			
			if (nodeId == null){
				nodeId = String.valueOf(-99);
				conn = DataController.getConnection();   	
				
				RequestHandler logic = new RequestHandler();
				nodeId = logic.snmpGetNodeId(indicator_id,instace_id,conn);
				
			}
		} catch (Exception e) { 

			rLogger.log(LogServices.WARNING,"3575073",new Object[]{instace_id,indicator_id});   
			throw(new pulseSNMPException(FUNCTION_SAMPLE_RATE));
		} finally {
			try {
				 if (conn != null)
					 		mConnectionPool.freeConnection("pf",conn);
			         } catch (Exception e) {
				
				rLogger.log(LogServices.WARNING,"3575078",e);   
			   }
		}
		
		return nodeId;
	}

}
