/*
 * Keeps a target repository refreshed from a source repository. Ordinary records pass through
 * untouched, while each maintenance record triggers a copy of the source into the target before
 * that record is forwarded. Both repositories are built and reloaded in init, and they are
 * subscribed to the topic manager together with the step.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.LRUDataRepository;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;

/**
 * <p>
 * Copy the content of one repository to another on each maintenance record.
 */
public class RepositoryCopyStep extends AbstractStep
{
	protected DataRepository fromRepository;
	protected DataRepository toRepository;
	
	@Override
	public void init(Conf conf)
	{
		super.init(conf);
		fromRepository = (DataRepository) InstanceFactory.newInstance(conf.getConf("from-repository"));
		toRepository = (DataRepository) InstanceFactory.newInstance(conf.getConf("to-repository"));
		// The source must not be an LRUDataRepository, because the copy needs the whole source
		// content in memory.
		if (fromRepository instanceof LRUDataRepository)
		{
			throw new ConfigurationException("Repository to copy from mustn't be an LRU, " +
					"we need the whole repository in memory.");
		}
		try
		{
			// A reload failure becomes a ConfigurationException, so a bad repository stops setup
			// rather than surfacing on the first maintenance record.
			fromRepository.reload();
            toRepository.reload();
		}
		catch (DataRepositoryException e)
		{
			throw new ConfigurationException(e);
		}
	}

	@Override
	public void subscribe(TopicMgr topicManager)
	{
		super.subscribe(topicManager);
		fromRepository.subscribe( topicManager );
		toRepository.subscribe( topicManager );
	}

	@Override
	public StepStatus handleMaintenanceRecord(Record record, Collection<Record> recordList) throws StepException
	{
		try
		{
			// If the copy fails, it is wrapped in a StepException and the maintenance record is
			// not forwarded.
			toRepository.copy(fromRepository);
		}
		catch (DataRepositoryException e)
		{
			throw new StepException(e);
		}

		recordList.add(record);
		return StepStatus.OK;
	}

	
	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException
	{
		recordList.add(record);
		return StepStatus.OK;
	}
}
