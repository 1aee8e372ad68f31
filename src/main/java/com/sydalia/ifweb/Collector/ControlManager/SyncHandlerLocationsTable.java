/*
 * Handles a notify-only sync event on the locations table by calling I4WAgents.restartAgent for
 * each instance of the current configuration, without reloading the configuration first. Any
 * exception that escapes the loop is wrapped in PssInternalException by handleEvent.
 */
package com.sydalia.ifweb.Collector.ControlManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.I4WAgents;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

import java.util.List;

/**
 * On a locations table change, restarts the agents of all instances.
 */
public class SyncHandlerLocationsTable extends DstMsgHandlerNotifyOnly {

	public void handleEvent(DstRequestNotifyOnly data) throws PssInternalException {
		try {
			updateLocationsChanges();
		} catch (Exception ex) {
			throw new PssInternalException("Web collector failed to update locations changes", ex);
		}
	}

	/**
	 * Restarts the agent of every configured instance.
	 */
	private void updateLocationsChanges() throws Exception {
		BasicConfigurationManager bcm = BasicConfigurationManager.getConfManagerInstance();
		Logger logger = LogService.loadLogger("web.focalpoint", null, "WW", "FP", null, null, false, null);
		List<WebInstanceInfo> allInstances = bcm.instances().getInstances();
		// A null list means no agent is restarted.
		if (allInstances == null) {
			return;
		}
		for (WebInstanceInfo webInstanceInfo : allInstances) {
			// A PssInternalException for one instance is logged and the loop moves on to the rest.
			// Any other exception stops the loop and reaches handleEvent.
			try {
				I4WAgents.restartAgent(webInstanceInfo);
				logger.config("6551080", "agent restarted", new Object[] { webInstanceInfo.getInstanceName(),
						webInstanceInfo.getInstanceID(), webInstanceInfo.getServerName() });
			} catch (PssInternalException ex) {
				logger.severe("6551079", "failed to restart agent", new Object[] { webInstanceInfo.getInstanceName(),
						webInstanceInfo.getInstanceID(), webInstanceInfo.getServerName() });
			}
		}
	}
}
