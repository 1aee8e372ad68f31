package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.Step;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;
import java.util.List;

/**
 * This class passes the same record through a list of Steps, one after the other,
 * as long as each step returns an OK status. Before the sub steps are called it
 * adds a lock to the record for each sub step, to be released by a {@link JoinStep}.
 */
public class SplitterStep extends AbstractStep 
{
	protected Step[] steps = null;
	
	@Override
	public void init(Conf conf) 
	{
		super.init(conf);
		// Sub steps are built in configuration order and run in that order.
		List<Conf> stepList = conf.getConf("steps").getConfsList("step");
		int size = stepList.size();
		steps = new Step[size];
		for (int i = 0; i < size; ++i) 
		{
			steps[i] = (Step)InstanceFactory.newInstance(stepList.get(i));
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.AbstractStep#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException 
	{
		// The locks are added before any sub step runs, so that JoinStep counts one arrival per
		// sub step.
		record.addLocks(steps.length);
		StepStatus status = StepStatus.OK;
		// The loop stops at the first status that is not OK and returns that status.
		for (int i = 0; i < steps.length && status.isOK(); i++) 
		{
			status = steps[i].doStep(record, recordList);
		}
		return status;
	}
	
	@Override
	public void subscribe(TopicMgr topicManager)
    {
		super.subscribe( topicManager );
		
        // The subscription is passed on so that each sub step receives the topics too.
        for (int i = 0; i < steps.length; i++)
        {
            steps[i].subscribe( topicManager );
        }
    }
}
