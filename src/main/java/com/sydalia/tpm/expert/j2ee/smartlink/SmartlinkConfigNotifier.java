package com.sydalia.tpm.expert.j2ee.smartlink;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandler;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;
import com.sydalia.tpm.shared.FpLogger;

import java.io.StringReader;
import java.sql.Timestamp;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * This class is responsible to process the smartlink Sync service messages
 * (insert, delete and update). For each message the instance or environment
 * is taken from the changed data and the related collectors are notified
 * by a task running in a task pool.
 */
public class SmartlinkConfigNotifier extends DstMsgHandler {

   
 	private static final String INCE_ID = "INCE_ID";
	private static final String INEN_ID = "INEN_ID";
	private static final String INII_INCE_ID = "INII_INCE_ID";

	/**
	 * The collector notification carries no data; an empty root element is enough for the request.
	 */
	private static final String COLLECTOR_NOTIFICATION_REQUEST_DOC_XML =  "<root />";
	
	 private static Document collectorNotificationRequestDoc = null;
	 /**
	  * The pool is named "sync-smartlink-notifications"; the numbers are passed as they stand to
	  * TaskPoolSettings.
	  */
	 private static TaskPoolSettings taskPoolSettings = new TaskPoolSettings("sync-smartlink-notifications", 0, 10, 0);
	 private static TaskPool taskPool; //runs the collector notification tasks

	
	static{ 
		// The class initializer runs once per class loader, so the document and the pool are
		// shared by all instances.
		if(collectorNotificationRequestDoc == null){
			initCollectorNotificationRequestDoc();
		}
		if(taskPool == null ){
			initTaskPool();
		}
	}
    public SmartlinkConfigNotifier() throws PssInternalException {
        super();
    }
    
    /*
     * Initialize the collectors task pool
     */
    private static void initTaskPool () 
    {
    	try
    	{
	          taskPool = new TaskPool(taskPoolSettings);
	          taskPool.start();
    	} catch (Exception e){
            // On failure taskPool stays null and handleUpdateEvent falls back to one new thread
            // per message.
            FpLogger.getLogger().severe("7020050", "Could not initialize the task Pool" , null , e );		
    	}
    } // initTaskPool
     
    private static void initCollectorNotificationRequestDoc(){
        try {
    		SAXBuilder builder = new SAXBuilder();
			java.io.StringReader sr = new java.io.StringReader(COLLECTOR_NOTIFICATION_REQUEST_DOC_XML);
			collectorNotificationRequestDoc = builder.build(sr);
        } catch(Exception e) {
            // On failure the document stays null and every notification is then built from a null
            // document.
            FpLogger.getLogger().severe("7020050", "Could not parse the collector notification message document" , null , e );
        }
    }

    public static Document getCollectorNotificationRequestDoc() {
        return collectorNotificationRequestDoc;
    }


	/**
     * This method handles a smartlink change message by notifying the
     * collectors related to the changed instance or environment
     * 
     * @param data
     *        the changed data
     * @throws PssInternalException
     */
    protected void handleUpdateEvent(DataInterface data) throws PssInternalException {
    	 String envId = null;
    	 String instanceId  = null;

    	 Object envIdObj = data.getFieldValue(INEN_ID);
    	 // A change can come from the instances table (INCE_ID) or from the application tiers
    	 // table (INII_INCE_ID); INCE_ID wins when both are present.
    	 Object instanceIdObj = data.getFieldValue(INCE_ID);
    	 Object instanceIdObjFromAppTiersTable = data.getFieldValue(INII_INCE_ID);
    	 String logMsg;
    	
    	 if(envIdObj != null){
    		 envId = envIdObj.toString();
    	 }
        if(instanceIdObj != null){
        	instanceId = instanceIdObj.toString();
        }
        else if(instanceIdObjFromAppTiersTable != null){
        	instanceId = instanceIdObjFromAppTiersTable.toString();
        }
    	
    	logMsg = "Started handling SYNC update event for " + getInstanceOrEnvDetails(instanceId,envId);
    	FpLogger.getLogger().fine("-1", logMsg, null);
        

        //The smartlink changed - handle changes
        if(envId != null || instanceId != null){
        	//an runnable thread that will send the collectors notifications
        	
        	SmartlinkCollectorNotifierThread smtCollectorNotifierThread = new SmartlinkCollectorNotifierThread(instanceId, envId);

		 // The notification runs off the Sync thread, so this method returns without waiting for
		 // any collector.
		 if(taskPool != null){
			 taskPool.addTask(smtCollectorNotifierThread);
             FpLogger.getLogger().fine("Added a smartlink notification runnable to thread pool");
		 }
		 else{
             //start the runnable in a new stand-alone thread
             FpLogger.getLogger().fine("A smartlink notification thread us run");
             Thread t = new Thread(smtCollectorNotifierThread);
			 t.start();

		 }
        }
        	
        logMsg = "Completed handling SYNC update event for " + getInstanceOrEnvDetails(instanceId,envId);
        FpLogger.getLogger().fine("-1", logMsg, null);

    }
    /**
	 * This method handles a smartlink insert message
	 * @param data the changed data
	 * @throws PssInternalException
	 */
    public int insert(DataInterface data) throws PssInternalException {
        FpLogger.getLogger().fine("-1", "Got Smartlink insert message", null);
        handleUpdateEvent(data);
        // Every message is reported as handled, whatever the outcome of the notification.
        return 1;
    }
    
    /**
	 * This method handles a smartlink delete message
	 * @param data the changed data
	 * @throws PssInternalException
	 */
    public int delete(DataInterface data) throws PssInternalException {
        FpLogger.getLogger().fine("-1", "Got Smartlink delete message", null);
        handleUpdateEvent(data);
        return 1;
    }

    /**
	 * This method handles a smartlink update message
	 * @param data the changed data
	 * @throws PssInternalException
	 */
    public int update(DataInterface data) throws PssInternalException {
        FpLogger.getLogger().fine("-1", "Got Smartlink update message", null);
        handleUpdateEvent(data);	
        return 1;

    }
    /*
	 * No dependencies are needed by this destination.
	 */
	public boolean setDependencies(TaskParameters taskParameters) {
		return true;
	}


	public void openTransaction() {}
	public void cancelTransaction() {}
	public void cleanup() {}

	public boolean isValid() {
		return true; // no restrictions to process updates
	}
	
	/**
	 * Max time stamp processed by the destination; no time is kept
	 * @return always the zero time stamp
	 */
	public Timestamp getDstMaxUpdateTime() {
		// Time zero means this destination never claims to have processed anything up to a given
		// time.
		return new Timestamp(0);
		}
	
	
	/**
	 * Does nothing; no max processed time is kept
	 * @param timeStamp ignored
	 */
	public void setDstMaxUpdateTime(Timestamp timeStamp) {
		
	}
	
	/**
	 * Nothing is stored in the destination, so nothing is deleted
	 * @returns always 0
	 */
	public int deleteAll()   {
		return 0;
	}
	
	/**
	 * Does nothing; there is no transaction to commit
	 * @throws PssInternalException if there is an internal error
	 */
	public void commitTransaction() throws PssInternalException {	
	}
	/**
	 * Gives the text for log messages, for example instanceId "12" and envId "3" give "
	 * instanceId: 12 environmentId: 3"; it is empty when both are null.
	 */
	static String getInstanceOrEnvDetails(String instanceId, String envId) {
		StringBuffer instanceOrEnvDetailsSbf = new StringBuffer();
		if(instanceId != null){
			instanceOrEnvDetailsSbf.append(" instanceId: ").append(instanceId);
		}
		if(envId != null){
			instanceOrEnvDetailsSbf.append(" environmentId: ").append(envId);
		}
		return instanceOrEnvDetailsSbf.toString();
	}

}
