package com.sydalia.ifweb.dataloader.network.merginglogic;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;
import com.sydalia.api.dataloader.steps.Step;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.summarystep.DefaultSummaryStep;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.network.NetworkRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * The class is responsible to merge all incoming records to NetPortRuleSchema/NetURLRuleSchema
 * For HTTP Protocol : get raw http query records and create NetPortRuleSchema/NetURLRuleSchema records
 * For network Protocol : get  NetPortRuleSchema and export them
 */
public class MergingStep extends DefaultSummaryStep { 

    protected Record defaultNetRecord;
    protected Record defaultURLRecord;
    
    //between the merge step and the preparing to merge steps
    public static final transient String MERGE_DEBUG_CONTEXT ="web.merge";

    protected transient Step afterMergeURLStep=null;
	
	
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.summarystep.DefaultSummaryStep#init(com.sydalia.api.sharedutil.configuration.Conf)
	  * @param entity the entity conf 
     *		example: <pre> 
     *				<schemaAdapter>
     * 				    <entity name="xxx" dataloaderName="xxx">
     *				    	
     *	 					<step id="1" name="summary" branchManager-key="mergeBranchManager"
			 *						output-fields="ALL_FIELDS" 
			 *						restore-branch="FALSE"
			 *						keyRecord-order="trs_time IS_PART_OF cpu_id IS_PART_OF thread_id IS_PART_OF source_name IS_PART_OF source_var_type"
			 *						delete-old="FALSE"
			 *						time-out="5"
			 *						full-branch-check-freq="30">
			 *					<record name = "yyy" schema="zzz" production="PROTOCOL"/>
		     *   				<record name = "yyy" schema="zzz" production="PROTOCOL"/> 	
		     *   				<lastRecord name ="XXX" description="a"/ >
			 *				</step>
			 * 				<mergeBranchManager key="mergeBranchManager" used="FALSE" className="com.sydalia.ifweb.dataloader.network.merginglogic.MergeBranchManager">
     *							<merge-fields keyRecord-order-field="http_packet_field"/>
     *							<ignore-domain-names>		
		 *								<domain-name name="localhost"/>
		 *							 	<domain-name name="127.0.0.1"/>
		 *							</ignore-domain-names>
		 *							<ignore-url-extensions>		
		 *								<domain-name extension=".gif"/>
		 *								<domain-name extension=".js"/>
		 *								<domain-name extension=".png"/>
		 *						</ignore-url-extensions>
		 *					</mergeBranchManager>
     *	    				
     *					</entity>
     *				</schemaAdapter>
     *				</pre>
	 */
	
	public void init(Conf entity) {
		 super.init (entity);
		 // The step that takes merged URL records is built from the "url-step" conf; doWakeup and
		 // subscribe both rely on it being set here.
		 afterMergeURLStep  = (Step) InstanceFactory.newInstance (entity.getConf("url-step"));
		 defaultNetRecord = (Record) InstanceFactory.newInstance (entity.getConf("default-net-record"));
		 defaultURLRecord = (Record) InstanceFactory.newInstance (entity.getConf("default-url-record"));
	}
	
	
	
	/* (non-Javadoc)
	 * Process the record to netPortRuleShema and inserts it to the mergingBranchManager.
	 * If the record is already a network record, it is also sent further on to next steps.
	 * @see com.sydalia.api.dataloader.steps.Step#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep(Record inputRec, Collection<Record> recordList) throws StepException {
		

 		//Create a temp key record for the branch manager
        Record newKeyRecord = (Record) defaultRecord.clone();
        // Fills the temporary key record from the input so the branch manager can group the record
        // with the others sharing its key.
        recordProcessor.process(inputRec, newKeyRecord);
        
		//If this is a network record, send it forward to next step. It is already prepared
 		if (inputRec instanceof NetworkRecord) { 
        	
        	// A network record goes forward unchanged and is also added to the branch manager, so
        	// it is both exported now and kept for merging.
        	recordList.add(inputRec);
        	
            branchManager.addRecord(inputRec, newKeyRecord);

        } else if (!isRecordToIgnore(inputRec)) {
        	// A record that is not ignored is only held in the branch manager; it reaches later
        	// steps when doWakeup merges it.
        	branchManager.addRecord(inputRec, newKeyRecord);
        	
        //ignored record is not merged. no URL analysis needed.  
        } else {
            // An ignored record skips merging and URL analysis and is passed straight to the next
            // step.
            recordList.add(inputRec);
       }
		
		return StepStatus.OK;
	}
	


	
	/* The functions create merge topic and add recordManager and merge method to list of running threads
	 *@see com.sydalia.api.dataloader.steps.Step#subscribe(com.sydalia.api.dataloader.topic.TopicMgr)*/
	public void subscribe (TopicMgr topicManager) {
		super.subscribe(topicManager);
		// The URL step must subscribe too, since merged records are sent to it directly and not
		// through this step's output list.
		afterMergeURLStep.subscribe(topicManager);
    }

	 /* Go over all branches and try to merge HTTP packets into one HTTP request/response 
	 * @throws TopicException*/
    	public boolean doWakeup(Object obj) throws TopicException {
    		// A StepException from the URL step is wrapped so it surfaces as the TopicException
    		// this wakeup method may throw.
    		try {
    			//Flush all records in merge manager, only if they are idle for a certain summary period.
    			List urls = ((MergeBranchManager)branchManager).merge();
    			//After merging, find records that should go as input to the next step
    			if (!urls.isEmpty()) {
    				
    			      Logger.trace(MERGE_DEBUG_CONTEXT, Logger.FINE,
    							"MergingStep::merge(), " +  urls.size() +" URL records were send to URL process");
    			
    				// Runs only when the merge produced records, so an idle wakeup writes no trace
    				// line.
    				flasuResults(urls); 
    			}

    			return true;
    		
    		} catch (StepException sex) {
    			throw new TopicException(sex);
    		}
    	}
	
    	//Send the URL to the right step using the after-step conf
    	protected void flasuResults(List  urls) throws StepException{
    		
    		//Now the merged records are ready, send them forward, once they are ready
    		while (!urls.isEmpty()) {
    			// Removing from the head empties the list as it goes, so each record is sent once
    			// in merge order; the output list passed in is new and its contents are dropped.
    			afterMergeURLStep.doStep((Record) urls.remove(0), new ArrayList<Record>());
    		}
    		
    	}


    	/* (non-Javadoc)
    	 * @see com.sydalia.api.dataloader.summarystep.DefaultSummaryStep#createPersistentObject()
    	 */
    	protected PersistentObject createPersistentObject() {
    		 // The persistent object carries the branch manager and both default records, so a
    		 // restored step has the same merge state.
    		 NetPersistentObject spo = new NetPersistentObject(); 
    		 spo.setRecord(getDefaultRecord());
    		 spo.setBranchManager(branchManager);
    		 spo.setNetRecord(defaultNetRecord);
    		 spo.setURLRecord(defaultURLRecord);
    		 return  spo;
    	}
    	
    	 protected boolean isRecordToIgnore(Record record) {
		 	String domainName = record.getStringValue("SCDomainName");
		 	return((domainName.equalsIgnoreCase("localhost") || domainName.equals("127.0.0.1")) || MergeBranchManager.isUrlToIgnore(record.getStringValue("SCURL")));
	    }
    	
}
