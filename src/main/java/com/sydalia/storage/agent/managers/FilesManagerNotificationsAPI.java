/*
 * Facade for two notifications: one resamples the instances task, and the other applies a
 * per-instance report of unidentified IO activity, which may resample that instance's files task.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.storage.agent.adaptors.DBRsponse.RXIoReportRow;
import com.sydalia.storage.agent.repository.objects.InstanceId;

import java.util.List;

public interface FilesManagerNotificationsAPI extends ManagerAPI {
	public void refreshInstances();

	 void refreshUnidentifiedIOActivity(InstanceId instanceId, List<RXIoReportRow> ioReportRows) throws IllegalMTSOperationException;
}
