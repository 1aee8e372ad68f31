package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Calculates the availability Status and keeps changes in the Info-Repository.
 * When instance availability status changes, aassociate RBD xml messages are sent.
 */
public class AvailStatusStep extends AbstractStep {
	
	protected DataRepository statusRepository = null;
	protected InstanceConf instanceConf = null;    
	
	public final String DELIM = ",";
	
	public String fieldInstanceID = null;
	public String fieldAppsvr = null;
	public String fieldStatus = null;
	public String fieldTimeStamp = null;
	
	public String dbFieldInstanceID = null;
	public String dbFieldAppSvr = null;
	public String dbFieldStatus = null;
	public String dbFieldTime = null;
	
	public String RBDMetricList = null;

	protected boolean rbdEnable = true;
	protected RBDSender rbdSender = null;
	
	protected ArrayList<Long> RBDMetricsNumbers = new ArrayList<Long>();
	

	/** 
	 * The function is called when the instance of the step is created and
	 * used to initiate the behavior of the step.
	 */
	public void init(Conf conf) {
		super.init(conf);

		instanceConf = (InstanceConf)(InstanceFactory.newInstance(conf.getConf("instance-conf")));
		
		// RBDMetricList must be set before init; each comma separated token must parse as a long
		// or init throws.
		StringTokenizer st = new StringTokenizer(this.RBDMetricList,DELIM);
		while(st.hasMoreTokens()) {
			RBDMetricsNumbers.add(new Long(st.nextToken()));
		}
		
		// When disabled, rbdSender stays null and sendRBDMessageAlerts sends nothing.
		this.rbdEnable = conf.getBoolean("rbd-enable", true);
		if (!rbdEnable) {
			Logger.trace(Logger.WARNING,"\n*********************************\nWarning!! Resample-By-Demand is disabled.\n*********************************\n");
		} else { 
			this.rbdSender = new RBDSender(conf.getString("rbd-xml-path"),this.instanceConf);
		}

		
		// The repository is reloaded once at init; later lookups use that state together with this
		// step's own inserts and updates.
		statusRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("availability-status-repository"));
		try {
			statusRepository.reload();
		} catch (DataRepositoryException drex) {
			throw new DataLoaderRTException(drex);
		}
	}
	
	/**
	 * The function that is called upon each incoming record. Compares 
	 * new instance's availability status to Info-Repository info.
	 * Enters new status to instance in Info-repository if needed.
	 * Calls sendRBDMessageAlerts on state change.
	 */
	public StepStatus doStep(Record record, Collection<Record> recordList)throws StepException {
		
		Logger.trace(Logger.FINEST,"AvailStatusStep::doStep before");
		long instanceId = record.getLongValue(this.fieldInstanceID);
		String appSvr = record.getStringValue(this.fieldAppsvr);
		ReadOnlyRecord dbRecord = getRecord(instanceId,appSvr);
		
		
		// No stored row means the instance was never sampled; "?" then stands in as the stored
		// status so any incoming status counts as a change and triggers an insert.
		boolean neverBeenSampled = dbRecord == null ? true : false;
		String dbStatus = neverBeenSampled ? "?" : dbRecord.getStringValue(this.dbFieldStatus);
		String lastStatus = record.getStringValue(this.fieldStatus);
		long recordTimeStamp = record.getLongValue(this.fieldTimeStamp);

		// In case a change of status was detected...
		if (!dbStatus.equals(lastStatus)) {
			// update repository
			updateRepository(lastStatus,instanceId,appSvr,new Date(recordTimeStamp),neverBeenSampled);
			// send messages, If diabled then skip
			try {
				// PssInternalException from sending is swallowed so the record still passes;
				// repository errors instead surface as DataLoaderRTException.
				sendRBDMessageAlerts(instanceId);
			} catch (PssInternalException ex) {
				// just an internal exception? continue
			}
		}
		Logger.trace(Logger.FINEST,"AvailStatusStep::doStep after");
		// continue with the record unchanged.
		recordList.add(record);
		return StepStatus.OK;
	}

	/**
	 * Sends the set of associate RBD message alerts.
	 * 
	 * @param instanceID
	 * @throws PssInternalException
	 */
	protected void sendRBDMessageAlerts(long instanceID) throws PssInternalException {
		if (this.rbdSender != null) {
			Logger.trace(Logger.FINEST,"AvailStatusStep::sendRBDMessageAlerts: Send RDB, ID=" + instanceID);
			Iterator<Long> itr = this.RBDMetricsNumbers.iterator();
			while (itr.hasNext()) {
				// One message is sent per configured metric number, in list order.
				rbdSender.sendRBD(instanceID,itr.next().longValue());
			} // for all associated Messages alerts
		} // if Availability messages on
	}

	/**
	 * @param instanceId
	 * @param appSvr
	 * @return a Record from the Info-Repository:. Matching the instanceId and the appSvr
	 */
	protected ReadOnlyRecord getRecord(long instanceId,String appSvr) {
		// Create a matching temp record	
		Record tempRec = statusRepository.newRecord();

		tempRec.setLongValue(this.dbFieldInstanceID, instanceId);
		tempRec.setStringValue(this.dbFieldAppSvr, appSvr);

		try {
			// Lookup matches on instance id and application server together.
			return statusRepository.findByConstraint(tempRec);
		}
		catch (DataRepositoryException drex) {
			throw new DataLoaderRTException(drex);
		}
	}

	/**
	 *
	 * Inserts a record to Info-Repository if it is missing,
	 * or update the existing record with relevant information. 
	 * 
	 * @param newStatus
	 * @param instanceId
	 * @param appSvr
	 * @param newTimeStamp
	 * @param neverBeenSampled
	 */
	protected void updateRepository(String newStatus, long instanceId, String appSvr, 
			Date newTimeStamp, boolean neverBeenSampled) {

		// create a new record
		Record tempRec = statusRepository.newRecord();

		tempRec.setLongValue(this.dbFieldInstanceID, instanceId);
		tempRec.setStringValue(this.dbFieldAppSvr, appSvr);
		tempRec.setStringValue(this.dbFieldStatus, newStatus);
		tempRec.setDateValue(this.dbFieldTime, newTimeStamp);

		try {
			// Insert versus update follows the earlier lookup.
			if (neverBeenSampled) {
				statusRepository.insert(tempRec);
			}
			else {
				statusRepository.update(tempRec);
			}
		}
		catch (DataRepositoryException drex) {
			throw new DataLoaderRTException(drex);
		}
	}
}
