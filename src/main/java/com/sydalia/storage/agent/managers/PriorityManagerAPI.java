package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.MTSListener;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.InstanceId;

/**
 * The Interface PriorityManagerAPI.
 */
public interface PriorityManagerAPI extends ManagerAPI, MTSListener {

	/**
	 * Prioritize instance files: marks the candidate files for re-mapping, sorts them by KPI and resamples mapping tasks up to the 'mapping_task_group_pool' registry parameter.
	 * 
	 * @param instanceId
	 *            the instance id
	 */
	public void prioritizeInstanceFiles(InstanceId instanceId);

	/**
	 * 
	 * Resamples the mapping task of the given file.
	 * 
	 * @param fileId
	 *            the file id
	 * @return always true
	 */
	public boolean resampleByDemand(FileId fileId);

}
