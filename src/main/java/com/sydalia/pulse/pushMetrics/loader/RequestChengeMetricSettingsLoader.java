/*
 * Server-class handler that empties the loader's Metric cache so each is rebuilt on its next
 * lookup. It creates the PullAlertsManager singleton first if it does not exist yet.
 */
package com.sydalia.pulse.pushMetrics.loader;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

public class RequestChengeMetricSettingsLoader implements ServerClassInterface {
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
		PullAlertsManager.getPullAlertsManager().resetMetricSettings();
	}
}
