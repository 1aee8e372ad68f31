package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;

import java.util.Collection;

/**
 * The class JoinStep works together with a previously defined {@link SplitterStep} step.
 * To know when all the records has been processed the 
 * {@link SplitterStep} adds a lock to the Record for each of its steps using the following call:
 * {@code
 * <code>record.addLocks(steps.length);</code>
 * }
 * 
 * Each time the record reaches the {@link JoinStep} one lock is released.
 * When the {@link JoinStep} releases the last lock the {@link Record#isReleased()} method will return true
 * allowing the step to continue the processing of such Record.
 * 
 * @see com.sydalia.api.dataloader.steps.Step
 * @see com.sydalia.api.dataloader.steps.AbstractStep
 * @see com.sydalia.api.dataloader.stepsimp.SplitterStep
 */
public class JoinStep extends AbstractStep
{
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.Step#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException 
	{
		// One lock is released on each arrival. If a SplitterStep adds 3 locks, only the third
		// arrival finds the record released and forwards it.
		record.releaseLock();
        if(record.isReleased())
        {
            // Earlier arrivals add nothing to the list, so the record goes on exactly once.
            recordList.add(record);
        }
        
        return StepStatus.OK;
	}

}
