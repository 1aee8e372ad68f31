package com.sydalia.tpm.expert.j2ee.informer;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;
import com.sydalia.tpm.expert.j2ee.smartlink.SmartlinkCollectorNotifierThread;
import com.sydalia.tpm.shared.FpLogger;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class receives informer events for Smartlink configuration changes and notifies the collectors.
 * 
 */
public class SmartlinkConfigNotifierInformer extends AbstractInformerEventHandler {	
	
	//Init task pool
	private static TaskPoolSettings taskPoolSettings = new TaskPoolSettings("sync-smartlink-notifications-informer", 0, 10, 0);
	private static TaskPool taskPool;
	static{
	    // This static block runs once per class load, so the check always finds taskPool null at
	    // this point.
	    if (taskPool == null) {
	    	initTaskPool();
	    }	    
	}
	
	private static void initTaskPool() {
		try {
			taskPool = new TaskPool(taskPoolSettings); 
			taskPool.start();
    	}catch(Exception e){
    		// A failure is only logged and leaves taskPool null or not started, and later events
    		// then fall back to their own thread.
    		FpLogger.getLogger().severe("7020050", "Could not initialize the task Pool", null, e);
    		}
        
    }

    public SmartlinkConfigNotifierInformer() throws PssInternalException {
    }

    public void serverClassFunction(final ServerClassDataInterface data) throws Exception {

		Document requestDoc = data.getXml();
		Element requestRoot = requestDoc.getRootElement();
		// get request parameters
		String envId =  getEnvIdFromRequest(requestRoot);
       
		FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: parameters envId: " + envId, null);
    	
		// A missing env ID sends no notification, but success is still written.
		if (envId != null ) {
			//In order to achieve parallelism, create a runnable function that will be submitted for
	            //execution in one of the threads of the task pool			
    	    SmartlinkCollectorNotifierThread smtCollectorNotifierThread = new SmartlinkCollectorNotifierThread(null, envId);			
			
            // A fresh thread is started for each event when the pool is absent, so events are not
            // limited to the pool's size.
            if (taskPool != null) {
                // add the task to the task pool    	        		    		    
    	        taskPool.addTask(smtCollectorNotifierThread);			
				FpLogger.getLogger().fine("Added a smartlink notification informer runnable to thread pool");
            } else {
		        //if the task pool was not initialized properly, just run in a single thread
				FpLogger.getLogger().fine("A smartlink notification informer thread us run");
			   Thread t = new Thread(smtCollectorNotifierThread);
			   t.start();
            }
		} else {
			FpLogger.getLogger().warning("-1", "SmartlinkConfigChange Informer event sent null env ID", null);
		}
		FpLogger.getLogger().fine("-1", "Completed handling Smartlink informer event for env ID: " + envId, null);
        // Success is written once the task has been queued or started, not after the collectors
        // have been notified.
        writeSuccess(data);
    }
    
	protected String getEnvIdFromRequest(Element requestRoot) throws PssInternalException {
		String instanceId = null;
		try {		
			Element freeParamsElement = requestRoot.getChild(AbstractInformerEventHandler.FREE_PARAMS_TAG);
			// A missing free-parameters element causes a NullPointerException here, which is
			// wrapped with code 7020063.
			instanceId =  freeParamsElement.getChildText(AbstractInformerEventHandler.ID_TAG);
		} catch (Throwable t) {
			String errMsg = "7020063";
			FpLogger.getLogger().severe(errMsg, t);
			 //wrap as PssInternalException - for the ServerClassInterface interface
			throw new PssInternalException(errMsg, t);
		}
		return instanceId;
	}
	
}
