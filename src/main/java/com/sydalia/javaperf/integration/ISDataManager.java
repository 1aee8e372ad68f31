package com.sydalia.javaperf.integration;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.ConfigManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Instance ID Data Manager that translate the instance ID on the protocol into a tuple (hostname, jvm-id) 
 */
public class ISDataManager {
    /**
     * Keyed by the decimal string of the instance id, e.g. 42 is stored under "42";
     * getInstance(long) converts with String.valueOf so the keys match what parseResponse stores
     * from INST_ID.
     */
    private Hashtable instanceMappings = null;
    /**
     * Keyed by "host:jvmid", joined with a colon in the same way by getInstance(String, String)
     * and parseResponse.
     */
    private Hashtable instanceMappingsByJVMID = null;
    /**
     * Keyed by "host:jvmid:envId"; a row with no ENV_ID is stored under a key ending in ":null",
     * since string concatenation renders null as "null".
     */
    private Hashtable instanceMappingsByJVMHostEnv = null; 

    private static ISDataManager theISDataManager = null; //Singleton

    private static final Trace trace = Trace.getInstance(ISDataManager.class);
    
    //Private constructor
    private ISDataManager() {
            instanceMappings = new Hashtable();
            instanceMappingsByJVMID = new Hashtable();
            instanceMappingsByJVMHostEnv = new Hashtable();
    }
    
    
    //####### CLASS CONSTRUCTION ###############
    
    
    //Method to return the Singleton
    public static ISDataManager getISDataManager() {
        // Double-checked creation; the second null test inside the class lock keeps two threads
        // that both saw null from building two instances.
        if(theISDataManager == null) {
        	synchronized (ISDataManager.class){
        		if(theISDataManager == null) {
        			theISDataManager = new ISDataManager();
        		}
            }
        }
        return(theISDataManager);    
    }
    
    
    //####### CLIENT REQUESTOR GENERATOR ###############
    protected ClientRequestor getClientRequestor() throws PssInternalException {
        // A new requestor is built on every refresh; being protected, it can be overridden to
        // supply a different requestor.
        return new ClientRequestor("pw-data-retrieve");
    }
    
    
    //####### REQUEST PROCESSING ###############
    
    /**
     * Method that process and obtain the instance based on the instance id
     */
    public InstanceID getInstance(long instanceId) {
        InstanceID instance = null; 
        String instanceStr = String.valueOf(instanceId);
        
        // Unsynchronized fast path; Hashtable's own locking makes the single get consistent.
        instance = (InstanceID) instanceMappings.get(instanceStr); 
        // A miss triggers a full reload of every row from the server, not a lookup of this one id,
        // so an unknown id costs a round trip on each call.
        if (instance == null) {
            
        	//Synchronize so that only one thread at a time refreshes the mappings.
        	synchronized (instanceMappings) {
        		
        		//Need to repeat the lookup because another thread that was blocked on the
        		//synchronized block might have added to the cache while we were blocking. 
        		instance = (InstanceID)instanceMappings.get(instanceStr);
	        	
	            if (instance == null) {
	                try{
		               // Instance is not in the Hashtable, we need to refresh the Hashtable:
		               // 1 - Get new data from IS
		               // 2 - Fill the hashtable
	                    
		                trace.log(TraceLevel.DEBUG, "instance-id " + instanceId+" not found in local hash table");

		                // Create and sent the ClientData XML to IS
		                Document queryDoc = new SAXBuilder().build(new FileInputStream(ConfigManager.getGlobalConfigDirectoryName()+File.separator+"predef_req.xml"));
		                trace.log(TraceLevel.DEBUG, "Requesting installed instances with request:"+new XMLOutputter().outputString(queryDoc));
		                ClientData data = new ClientData(queryDoc);
		                ClientData resp = getClientRequestor().sendAndReceive(data);
		                	            
		                Document result = null;
		                try{
		                	// The response may carry either parsed XML or a raw stream; a failure
		                	// here is only logged so that the stream fallback below gets a chance.
		                	result = resp.getReturnedXml();
		                	}catch(Exception e){
		                		trace.log(TraceLevel.ERROR, "Exception getting instance id results", e);
		                }
		                if (null == result){
		                	 SAXBuilder builder = new SAXBuilder();
		                	 result = builder.build(resp.getReturnedInputStream());
		                }
		                  
		                //Parse the response by inserting the data into the Hashtable
		                parseResponse(result);    

		            	// Still null after a successful refresh if the server has no row for this
		            	// id; the caller then receives null.
		            	instance = (InstanceID)instanceMappings.get(""+instanceId);
		            	
		                trace.log(TraceLevel.DEBUG, new XMLOutputter().outputString(result));                
	            	
	            	} catch (Exception e) {
	            		// Any failure (missing predef_req.xml, communication, parsing) is logged
	            		// and swallowed, so the caller sees null rather than an exception.
	            		trace.log(TraceLevel.ERROR, "Unexpected error", e);
	            	} 
	            } // END OF IF
        	} // END OF SYNC BLOCK
        } // END OF IF
        return instance;
    }   
    /**
     * Looks up by host and JVM id; a miss reloads all caches through updateCaches, holding only
     * this table's lock, so a refresh can run alongside one started by another getInstance
     * overload.
     */
    public InstanceID getInstance(String host, String jvmId) {
        InstanceID instance = null;
        String key = host + ':' + jvmId;
        
        instance = (InstanceID)instanceMappingsByJVMID.get(key);
        if (instance == null) {
            
            //Synchronize so that only one thread at a time refreshes the mappings.
            synchronized (instanceMappingsByJVMID) {
                
                //Need to repeat the lookup because another thread that was blocked on the
                //synchronized block might have added to the cache while we were blocking. 
                instance = (InstanceID)instanceMappingsByJVMID.get(key);                
            
            
	            if (instance == null) {
		            try {
			            trace.log(TraceLevel.DEBUG, "jvmid "+ key +" not found in local hash table");
			            // Refills all three tables, not just the one this method reads.
			            updateCaches();
			            instance = (InstanceID)instanceMappingsByJVMID.get(key);
		            } catch (Exception e) {
		                trace.log(TraceLevel.ERROR, "Unexpected error", e);
		            }
	            }
	        }
        }        
        return instance;
    }   
    /**
     * Method that obtains the ID from the response and puts the instanceID/JVM/hostname in the mapping
     */
    public int parseResponse(Document result) throws Exception {
        // Fills all three tables from each row; existing entries are overwritten and entries
        // missing from the response are never removed.
        String instanceId = null, jvmid = null, host = null, apptierId = null, envId = null;
        Element rowset = null; 
        try {
            
            rowset = result.getRootElement().getChild("rowset");
        } catch (Exception e) {
            e.printStackTrace();
            // Returns 0 only when the root element cannot be read; a response with no rowset still
            // returns 1.
            return 0;//the response was not in the expected format
        }
        
        if (null != rowset) {
            List rows = rowset.getChildren("row");
            Iterator i = rows.iterator();
            while(i.hasNext()) {            
                Element row = (Element) i.next();
                instanceId = row.getChildText("INST_ID");
                jvmid      = row.getChildText("INST_NAME");
                host       = row.getChildText("SERV_NAME");
                apptierId = row.getChildText("APPTIER_ID");
                envId = row.getChildText("ENV_ID");

                // A row with a missing or non-numeric INST_ID makes parseLong throw, stopping the
                // loop; rows already processed stay in the tables.
                InstanceID instanceIdInstance = new InstanceID(Long.parseLong(instanceId),host,jvmid,apptierId, envId);
    
                //Save into the mapping the instance id instance
                instanceMappings.put(instanceId,instanceIdInstance);
                instanceMappingsByJVMID.put(host+":"+jvmid,instanceIdInstance);
                instanceMappingsByJVMHostEnv.put(host + ":" + jvmid + ":" + envId, instanceIdInstance);
            }       
            return 1;
        }
        return 1;    
    }    
    
    
    /**
     * Method that process and obtain the instance based on the host, jvm id and environment id
     */
    public InstanceID getInstance(String host, String jvmId, String envId) {
        InstanceID instance = null;
        // The key must match the one built in parseResponse, in the same host, jvmid, envId order.
        String key = host + ':' + jvmId + ':' + envId;
        
        instance = (InstanceID) instanceMappingsByJVMHostEnv.get(key);        

        if (instance == null) {
            
            //Synchronize so that only one thread at a time refreshes the mappings.
            synchronized (instanceMappingsByJVMHostEnv) {
                
                //Need to repeat the lookup because another thread that was blocked on the
                //synchronized block might have added to the cache while we were blocking. 
                instance = (InstanceID) instanceMappingsByJVMHostEnv.get(key);                
            
	            if (instance == null) {
		            try {
			            trace.log(TraceLevel.DEBUG, "jvmid "+ key +" not found in local hash table");
			            updateCaches();
			            instance = (InstanceID) instanceMappingsByJVMHostEnv.get(key);
		            } catch (Exception e) {
		                trace.log(TraceLevel.ERROR, "Unexpected error", e);
		            }
	            }
            } //END SYNC BLOCK
        }
        return instance;
    }

    
    /**
     * Method that updates the data stored in caches
     * @throws Exception
     */
    private void updateCaches() throws Exception {
        //Re-populate the cache from IS
        //Create and sent the ClientData XML to IS
        Document queryDoc = new SAXBuilder().build(new FileInputStream(ConfigManager.getGlobalConfigDirectoryName()+File.separator+"predef_req.xml"));
        trace.log(TraceLevel.DEBUG, "Requesting installed instances with request:" +new XMLOutputter().outputString(queryDoc));
        ClientData data = new ClientData(queryDoc);
        ClientData resp = getClientRequestor().sendAndReceive(data);
             
        Document result = null;
        try{
        	result = resp.getReturnedXml();
        	}catch(Exception e){
        		trace.log(TraceLevel.ERROR, "Exception getting instance id results", e);
        }
        if (null == result){
        	 SAXBuilder builder = new SAXBuilder();
        	 result = builder.build(resp.getReturnedInputStream());
        }
          
        //Parse the response by inserting the data into the Hashtable
        parseResponse(result);
        trace.log(TraceLevel.DEBUG,new XMLOutputter().outputString(result));
    }
    
    
}
