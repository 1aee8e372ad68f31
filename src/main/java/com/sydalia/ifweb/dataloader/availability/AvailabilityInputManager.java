/*
 * Builds one probe record for each configured instance that has both hosts and ports. It hands the
 * batch to a SamplerQueue of sampler threads, then passes each sampled record to the step manager.
 * init must run first: it creates the base record, step manager, sampler pool and instance
 * configuration that getRecords and run depend on, and it marks unmonitored instances in the
 * database. As a topic listener it does nothing on prepare, commit or rollback, and it marks
 * unmonitored instances again whenever configuration is updated.
 */
package com.sydalia.ifweb.dataloader.availability;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.AbstractInputManager;
import com.sydalia.api.dataloader.steps.StepManager;
import com.sydalia.api.dataloader.topic.InstanceConfTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AvailabilityInputManager extends AbstractInputManager implements InstanceConfTopicInterface {
	protected StepManager stepManager = null;
	protected TopicMgr topicManager = null;
	protected InstanceConf instanceConf = null;	
	protected int instanceCounter;
	/**
	 * Template record; getRecords calls createNew on it once per instance, so probe records share
	 * its type but not its values.
	 */
	Record baseRecord = null;
    SamplerQueue samplerQueue;
    
	protected HashMap instanceMapping;
	
	public void init(final Conf conf) {
		Logger.trace("web.dataloader.availability", Logger.FINEST, "AvailabilityInputManager::init");		
		super.init(conf);
		Conf recordConf = conf.getConf("availability-record");
		baseRecord = (Record) InstanceFactory.newInstance(recordConf);
		stepManager = (StepManager)InstanceFactory.newInstance(conf.getConf("step-manager"));
		Conf samplerConf = conf.getConf("sampler");
		// Sets how many sampler threads the queue starts; each thread gets its own Sampler built
		// from the "sampler" configuration.
		int numOfSamplers = (int) conf.getLong("thread-pool-size");
		samplerQueue = new SamplerQueue(numOfSamplers,samplerConf);
		instanceConf = (InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));
		
		this.updateUnmonitoredInstances();
	}

	public void run() throws Exception {
		if (!isToRun()){
			return;
		}
		
		// getResults blocks until one result has come back for each record, so the whole batch is
		// sampled before any step runs. Results arrive in completion order, which need not match
		// the order from getRecords.
		Iterator resultIterator = samplerQueue.getResults(getRecords()).iterator();

		// The loop is inside the try, so an exception from any step ends the batch. The remaining
		// results are not processed, and the exception is only traced.
		try {
            while (resultIterator.hasNext()){                				
                stepManager.doStep((Record) resultIterator.next(),null);
            }	
		} catch (Exception e) {
						
					Logger.trace("web.dataloader.availability",Logger.FINEST, e);
		}	
						
	}

	/**
	 * Copies hosts, ports, numeric id and name from each configured instance into a fresh record,
	 * using the field names the sampler threads read.
	 */
	protected Collection getRecords() {

		ArrayList list = new ArrayList();
		Iterator recordIterator = this.instanceConf.getAllRecords().iterator();
		while (recordIterator.hasNext()) {
			ReadOnlyRecord roRecord = (ReadOnlyRecord) recordIterator.next();
			
			Record currRecord = baseRecord.createNew();

			List portList = (List) roRecord.getObjectValue("PORTS");
			List hostsList = (List) roRecord.getObjectValue("HOSTS");

			// An instance with a null or empty PORTS or HOSTS list gets no record and is not
			// sampled this round.
			if (!(portList == null || portList.isEmpty() || hostsList == null || hostsList.isEmpty())) {				
				currRecord.setObjectValue("Ports", portList);
				currRecord.setObjectValue("Hosts", hostsList);
				// A non-numeric INSTANCE_ID throws NumberFormatException out of getRecords, and
				// with it out of run.
				currRecord.setLongValue("InstanceID", Long.parseLong(roRecord.getStringValue("INSTANCE_ID")));
				
				String instanceName=roRecord.getStringValue("INSTANCE_NAME");
				
	            currRecord.setStringValue("InstanceName", instanceName);
	            
				list.add(currRecord);
			}
		}
		return list;

	}

	//-------------------------------------Topic---------------------------------------------------------
	public void subscribe(final TopicMgr tm) {
		// Registers itself, then lets the step manager subscribe to the same topic manager, and
		// keeps the manager for later use.
		tm.subscribe(this);
		stepManager.subscribe(tm);
		setTopicManager(tm);
	}

	public void setTopicManager(final TopicMgr tm) {
		this.topicManager = tm;		
	}

	public void doPrepare() throws TopicException {			
	}

	public void doRollback() throws TopicException {
	}

	public void doCommit() throws TopicException {
	}

	public boolean doBatchStep() throws Exception {
		return true;
	}

	public boolean doShutdown() throws TopicException {
		return true;
	}

	/**
	 * Always reports no further batches, so each run samples exactly one round.
	 */
	public boolean hasMore() {
		return false;
	}
	
	public void doUpdateConf() throws TopicException {
		this.updateUnmonitoredInstances();	
	}

	public void updateUnmonitoredInstances(){
		QueriesBuilder qb = new QueriesBuilder("pw", true);
		// Sets status 3 on current-availability rows of instances with interface code 'WW' and
		// monitored flag 'F'; rows already at 3 are left alone.
		String updateSql = "update PW_WWCA_CURRENT_AVAILABILITY " +
				"set WWCA_STATUS = 3 " + 
				"where WWCA_INCE_ID in " +
				"(select INCE_ID from PS_INCE_INSTANCE where INCE_INTE_CODE = 'WW' and INCE_MONITORED = 'F') " +
				"and WWCA_STATUS <> 3";
		qb.addFreeQuery("", updateSql, new MetaDataBuilder());

		try {
			qb.runRequestInFocal();
		} catch (RetrieverException e) {
			// A database failure is only logged as a warning, so init and configuration updates
			// carry on regardless.
			Logger.trace(Logger.WARNING, e, "Unable to update status for unmonitored instances in table PW_WWCA_CURRENT_AVAILABILITY");
		}
	}
	
}
