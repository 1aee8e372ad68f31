/*
 * Support-matrix check of the alerts focal component type against the server named by
 * alerts-server-machine-name, the parameter EntryAlertsFocalServer defaults. It is made optional
 * through install-alerts, which EntryAlertsFocalInstall defaults to true. It adds no scopes of its
 * own and uses the two-argument parent constructor.
 */
package com.sydalia.alerts.setup.components.entries.framework;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameterOptional;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAlertsFocalSupportMatrix extends EntrySupportMatrixForServerParameterOptional {
	public EntryAlertsFocalSupportMatrix(SetupProcess process) throws PssInternalException {
		super(process, "install-alerts");
	}

	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException {
		return RegisteredProductAlertsFocal.TYPE_FOCAL;
	}

	@Override
	public String getServerParameterName() throws PssInternalException {
		return "alerts-server-machine-name";
	}
}
