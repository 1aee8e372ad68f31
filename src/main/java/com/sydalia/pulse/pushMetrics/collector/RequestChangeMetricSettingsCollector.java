/*
 * Server-class handler that clears all collector settings in the PushAlertsManager singleton and
 * then writes two reply lines. The lines are written only if clearing did not throw.
 */
package com.sydalia.pulse.pushMetrics.collector;

import com.sydalia.pulse.pushMetrics.StsAlertsLogger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;

public class RequestChangeMetricSettingsCollector implements ServerClassInterface {
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
		StsAlertsLogger.getCollector().fine("call clear settings");
		PushAlertsManager.getPushAlertsManager().clearAllSettings();
		PrintStream ps = new PrintStream(myData.getOutputStream());
		ps.println("+PROGRESS");
		ps.println("+100 100");
	}
}
