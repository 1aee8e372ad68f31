/*
 * Fills each record's organization and user-area fields through the instance row found by the
 * record's instance key. The instance repository is loaded once in init, and a load failure is
 * rethrown as a runtime exception. A record whose key has no row is not passed on and gets a fail
 * status.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.DbDataRepository;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;
import java.util.HashMap;

public class UserLoadStep	
	extends AbstractStep
{
	public static String FALSE = "false";

	public String fieldOrg = null;
	public String fieldUserArea = null;
	public String fieldInstanceKey = null;
	public String dbFieldInstanceID = null;
	public String dbFieldOrgSource = null;
	public String dbFieldUserAreaSource = null;

	protected DbDataRepository InstanceRepository = null;
	/**
	 * Maps a source name stored in the instance row to the name of the record field whose value is
	 * copied.
	 */
	protected HashMap RepositoryRecordMap = null;


public void init(Conf conf)
{
	super.init(conf);
	InstanceRepository = (DbDataRepository) InstanceFactory.newInstance(conf.getConf("instance-repository"));
	try {
		InstanceRepository.reload();
	}
	catch(DataRepositoryException ex){
		throw new DataLoaderRTException(ex);
	}
	RepositoryRecordMap = (HashMap) conf.getConf("record-repository-map").createHashMap();
}

public StepStatus doStep(Record record, Collection<Record> recordList) 
	throws StepException 
{
	Logger.trace(Logger.FINEST,"UserLoadStep::doStep before");

	// The temporary record carries only the key, which is what findByPK matches on.
	Record temp = InstanceRepository.newRecord();
	long InstanceKey = record.getLongValue(fieldInstanceKey);
	temp.setLongValue(dbFieldInstanceID,InstanceKey);
	ReadOnlyRecord roRecord = null;

	try {
		roRecord = InstanceRepository.findByPK(temp);
	}
	catch(DataRepositoryException ex){
		throw(new StepException(ex));
	}
	// Returning here without adding the record drops it from the rest of the pipeline.
	if (roRecord == null) {
		Logger.trace(Logger.WARNING,"UserLoadStep::doStep - can not get instance definitions, Instance key:"+InstanceKey);
		return(new StepStatus("fail"));
	}

	// Two-step lookup: the instance row's org-source value, say S, is mapped to a record field
	// name F, and the record's own F value is copied into the organization field.
	record.setFieldValue(fieldOrg,
	  record.getStringValue((String)RepositoryRecordMap.get(roRecord.getStringValue(dbFieldOrgSource))));

	record.setFieldValue(fieldUserArea,
	  record.getStringValue((String)RepositoryRecordMap.get(roRecord.getStringValue(dbFieldUserAreaSource))));

	recordList.add(record);

	Logger.trace(Logger.FINEST,"UserLoadStep::doStep after");
	return StepStatus.OK;
}

}
