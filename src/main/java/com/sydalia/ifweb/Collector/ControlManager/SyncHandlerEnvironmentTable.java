/*
 * Reacts to a notify-only sync event on the environment table by reloading the configuration and
 * restarting the server-side agent of each instance whose SmartLink SMT flag changed. Detecting a
 * change needs a snapshot of the current instances taken before
 * BasicConfigurationManager.reload(), which the reloaded list is then compared against. The
 * control manager's refreshAll runs once at the end, and only if at least one instance changed.
 * handleEvent wraps any failure in PssInternalException.
 */
package com.sydalia.ifweb.Collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;
import com.sydalia.ifweb.Shared.I4WAgents;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SyncHandlerEnvironmentTable extends DstMsgHandlerNotifyOnly {

	public void handleEvent(DstRequestNotifyOnly data) throws PssInternalException {
		try {
			updateSmartLinkChanges();
		} catch (Exception ex) {
			throw new PssInternalException("Web collector failed to update env changes", ex);
		}
	}

	/**
	 * Reloads the configuration, scans the instances for SmartLink SMT changes
	 * and restarts the server side agents of the changed ones.
	 */
	private void updateSmartLinkChanges() throws Exception {
		boolean shouldRefreshConfig = false;
		Logger logger = LogService.loadLogger("web.focalpoint", null, "WW", "FP", null, null, false, null);
		WebInstancesManager currentInstancesManager;
		try {
			currentInstancesManager = (WebInstancesManager) BasicConfigurationManager.getConfManagerInstance()
					.instances();
		} catch (Exception e) {
			logger.severe("6520006", e);
			return;
		}
		if (currentInstancesManager == null) {
			return;
		}
		// The map is copied before the reload so the old flag values are still there to compare
		// against the new instances.
		HashMap<Long, WebInstanceInfo> currentInstancesMap = new HashMap<Long, WebInstanceInfo>(
				currentInstancesManager.getMapInstances());
		// Reload the configuration and get new instances
		BasicConfigurationManager.reload();
		WebInstancesManager newInstancesManager = (WebInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
		List<WebInstanceInfo> listNewInstances = newInstancesManager.getInstances();
		// A null list after the reload ends handling, and refreshAll is then not called.
		if (listNewInstances == null) {
			return;
		}
		Iterator<WebInstanceInfo> iter = listNewInstances.iterator();
		while (iter.hasNext()) {
			WebInstanceInfo newInstanceInfo = iter.next();
			long instanceID = newInstanceInfo.getInstanceID();
			// For each instance, we will check the SMT change.
			WebInstanceInfo currentInstanceInfo = currentInstancesMap.get(instanceID);
			// Instances that are new since the reload are skipped. Instances that were removed are
			// never examined, because only the new list is iterated.
			if (currentInstanceInfo == null) {
				// new instance..
				continue;
			}
			// For example, an instance with SMT off before and on after goes on to the restart; an
			// instance with the same flag on both sides is skipped.
			if (newInstanceInfo.isSmartLinkSMTEnabled() == currentInstanceInfo.isSmartLinkSMTEnabled()) {
				continue;
			}

			// The flag is set before the restart is attempted, so a failed restart still triggers
			// the final refresh.
			shouldRefreshConfig = true;
			try {
				I4WAgents.restartServerSideAgent(newInstanceInfo);
				logger.config("6551080", "agent restarted", new Object[] { newInstanceInfo.getInstanceName(),
						newInstanceInfo.getInstanceID(), newInstanceInfo.getServerName() });
			} catch (PssInternalException ex) {
				logger.severe("6551079", "failed to restart agent", new Object[] { newInstanceInfo.getInstanceName(),
						newInstanceInfo.getInstanceID(), newInstanceInfo.getServerName() });
			}

		}

		if (shouldRefreshConfig) {
			CollectorRunTime.getControlManager().refreshAll();
		}
	}
}
