package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.time.I3Time;

import java.util.Collection;

/**
 * <pre>
 * Sets the record's StartTime long field
 *                                        |  required
 *  field name.....................| type -  I/O | (yes/no)
 * ---------------------------------------------------------------------------
 * I	INSTANCE_ID_FIELD	         long	 input		yes
 *  O	START_TIME_FIELD		 	 long	 input/output	yes
 * </pre>
 * Hits a repository to retrieve an offset in millisecs for the start time.<br>
 * After the hit, it takes the existing input field of the start time and adds the offset.<br>
 * Attibutes:<br>
 * clock-repository	Conf	M	General config for the clock repositry.<br>
 * time-deviation-allowed long O (Default to 1 day) Determines how much live in the stream can be in the future.<br>
 * records from out of the allowed time bounds will be failed.<br>
 */
public class I3CommonTimeStep extends AbstractStep {
	/** name of instance key field name in db/repository */
	public String dbInstnaceID = null;
	/** field name of offset value in db/repository */
	public String dbOffSet = null;
	/** input field name of record containing instance id field */
	public String fieldInstanceID;
	/** input field name of record containing time stamp */
	public String fieldStartTime;
	/** one day in milli seconds */
	protected static final long DAY_IN_MILLI = 1000 * 60 * 60 * 24;

	/** Clock repository */
	protected DataRepository clockRepository = null;
	/**
	 * One key record is reused for every lookup. Only the instance ID is set on it before each
	 * findByPK.
	 */
	protected Record clockRepositoryRec = null;
	protected long timeDeviationAllowed;

	public void init(Conf conf){
		super.init(conf);
		Conf time = conf.getConf("clock-repository");
		clockRepository = (DataRepository)InstanceFactory.newInstance(time);
		// The default tolerance is one day, 86,400,000 ms, beyond the current time.
		timeDeviationAllowed = conf.getLong("time-deviation-allowed", DAY_IN_MILLI);
		try {
			clockRepository.reload();
		} catch (DataRepositoryException drex) {
			throw new DataLoaderRTException(drex);
		}
		clockRepositoryRec = clockRepository.newRecord();
	}

	public StepStatus doStep(Record inputRecord, Collection<Record> outputRecords)throws StepException{
		// The instance ID from the input record becomes the primary key used to look up its clock
		// offset.
		clockRepositoryRec.setLongValue(dbInstnaceID, inputRecord.getLongValue(fieldInstanceID));
		// find offset in repository in milli secs. We want to retrive get the offset
		// between time values
		ReadOnlyRecord resultRecord = null;
		try {
			resultRecord = clockRepository.findByPK(clockRepositoryRec);
		} catch (DataRepositoryException drex) {
			throw new StepException(drex);
		}
		// If no offset is found for the instance, the start time is left as it is and the record
		// still passes.
		if ( resultRecord != null ){
			// The offset is added to the start time. For example, a start time of 1,000,000 with
			// an offset of -5,000 gives 995,000.
			long newStartTime = inputRecord.getLongValue(fieldStartTime) + resultRecord.getLongValue(dbOffSet);
			// A record whose adjusted time lies further ahead than the allowed deviation gets a
			// failing status and is not added to the output.
			if ( newStartTime >  I3Time.getTime() + timeDeviationAllowed ) {
				// future time
				return new StepStatus("StartTime out of bounds, in future time. (StartTime = " + newStartTime + ")");
			}
			inputRecord.setLongValue(fieldStartTime, newStartTime);
		}
		outputRecords.add(inputRecord);
		return StepStatus.OK;
	}

}
