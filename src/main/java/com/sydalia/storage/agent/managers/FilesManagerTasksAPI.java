/*
 * Facade through which full instance and per-instance file reports are applied; each call
 * reconciles the repository with the given list.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.repository.objects.InstanceId;

import java.util.List;

public interface FilesManagerTasksAPI extends ManagerAPI {

	public void updateInstances(List<RowAPI> instancesRows);

	public void updateInstanceFiles(InstanceId instanceId, List<RowAPI> filesRows);
}
