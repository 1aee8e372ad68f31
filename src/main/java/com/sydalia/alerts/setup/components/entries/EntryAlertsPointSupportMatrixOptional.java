/*
 * Optional variant of the alerts point support-matrix check, tied to an install parameter that is
 * passed to the parent along with the server parameter name. Unlike EntryAlertsPointSupportMatrix,
 * it applies the focal-installed guard only outside framework setup processes.
 */
package com.sydalia.alerts.setup.components.entries;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameterOptional;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAlertsPointSupportMatrixOptional  extends EntrySupportMatrixForServerParameterOptional {

	private String m_parameterName;


	public EntryAlertsPointSupportMatrixOptional(SetupProcess process, String serverParameter, String installParameter)
			throws PssInternalException {
		super(process, installParameter, false);
		m_parameterName = serverParameter;
		addScope(m_parameterName);
		// The install parameter is a scope as well, because the parent constructor also receives
		// it.
		addScope(installParameter);
		addScope("detected-proxy-id");
	}

	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException {
		return RegisteredProductAlertsPoint.TYPE_POINT;
	}

	@Override
	public String getServerParameterName() throws PssInternalException {
		return m_parameterName;
	}

	@Override
	protected void execute() throws PssInternalException {
		// In a SetupProcessFramework the guard is bypassed and the parent check always runs. Every
		// other process type must have the focal component installed on its proxy, or the entry
		// returns without checking.
		if(!(getSetupProcess() instanceof SetupProcessFramework)) {
			DbProxy dbProxy = getSetupProcess().getProxy();
			if (!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(dbProxy)) {
				return;
			}
		}
		super.execute();
	}

}
