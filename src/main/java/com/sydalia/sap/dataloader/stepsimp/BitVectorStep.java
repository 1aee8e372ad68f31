/*
 * Sets the inherited fieldSecBit of each record to NO_BIT_VECTOR_NEEDED when no bit vector should
 * be built for it. It looks up the record's instance in the instance configuration loaded in init
 * and checks that instance's "SMT" flag. With the "only-db-time" option on, it also checks the
 * record's DB time field. Every record is added to the output list, even when the step fails.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.dataloader.DataLoaderConstants;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class BitVectorStep extends com.sydalia.api.dataloader.stepsimp.BitVectorStep {
	public static final int NO_BIT_VECTOR_NEEDED = -2;
	public String fieldInstanceID;
	public String fieldDBTime;
	protected InstanceConf instanceConf = null;
	/**
	 * Static, so it is shared by every instance of this step; it holds each instance key already
	 * logged, so the "not installed" message appears only once per key.
	 */
	protected static Set<Long> checkedInsyances = new HashSet<Long>();
	private boolean onlyDB  = false;
	
	public void init(Conf conf)
	{
		super.init(conf);
		instanceConf = (InstanceConf)(InstanceFactory.newInstance(conf.getConf("instance-conf")));
		onlyDB = conf.getBoolean("only-db-time",false);
		
	}
	/**
	 * Will set the SecBit dynamically
	 * 	Will return fail in case Instance can't be found.
	 */
	public StepStatus doStep(Record record, Collection<Record> recordList)
			throws StepException
	{
		Logger.trace(Logger.FINEST,"BitVectorStep::doStep before");
		long InstanceKey = record.getLongValue(fieldInstanceID);
		ReadOnlyRecord instanceRec = instanceConf.getRecord(InstanceKey);
		// An unknown instance key still marks the record and forwards it, but the step reports
		// "Fail".
		if (instanceRec==null){
			Logger.trace(Logger.SEVERE,"BitVectorStep::Cannot find record in instanceConf, instance key: "+InstanceKey);
			record.setLongValue(fieldSecBit,NO_BIT_VECTOR_NEEDED);
			recordList.add(record);
			return new StepStatus("Fail");
		}
		// Any SMT value other than the true marker, compared ignoring case, marks the record.
		if (!instanceRec.getStringValue("SMT").equalsIgnoreCase(DataLoaderConstants.TRUE_CHAR))
		{
			if (!checkedInsyances.contains(InstanceKey))
			{
				checkedInsyances.add(InstanceKey);
				Logger.trace(Logger.FINE,"Insight is not installed for this instance, instance key: "+InstanceKey+" No BitVector will be created.");
			}
			record.setLongValue(fieldSecBit,NO_BIT_VECTOR_NEEDED);
		}
		// With only-db-time on, a DB time of exactly 0 also marks the record, whatever the SMT
		// flag said.
		if (onlyDB)
		{
			double dbTime = record.getDoubleValue(fieldDBTime);
			if (dbTime == 0)
			record.setLongValue(fieldSecBit,NO_BIT_VECTOR_NEEDED);
		}
		recordList.add(record);
		Logger.trace(Logger.FINEST,"BitVectorStep::doStep after");
		return StepStatus.OK;
	}
}
