/*
 * Lists candidate servers for an Other tier into instance-server-machine-name using the network
 * product type. Every server is accepted, and getOnlyWithBa follows the monitor method chosen
 * earlier.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherGetServers extends EntryGetServers {

	public EntryOtherGetServers(SetupProcess process) throws PssInternalException {
		super(process, RegisteredProductInsight.TYPE_NETWORK);
	}

	@Override
	protected boolean isValid(DbServer dbServer) throws PssInternalException {
		return true;
	}

	/**
	 * Left empty so no default server is preselected.
	 */
	@Override
	protected void handleDefaults() throws PssInternalException {

	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "instance-server-machine-name";
	}

	@Override
	protected boolean getOnlyWithBa() throws PssInternalException {
		// Example: a missing method, or the local constant's text in any letter case, returns
		// true; any other method returns false.
		String monitorMethod = getParameters().getParameterValue("other-monitor-method", false);
		if (monitorMethod == null) {
			return true;
		}
		if (monitorMethod.equalsIgnoreCase(OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString())) {
			return true;
		}
		return false;
	}

}
