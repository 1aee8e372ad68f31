/*
 * Support-matrix check for the alerts point component type against a server named by a
 * caller-supplied parameter. The parameter name is stored per instance, so one class can serve
 * several server parameters. The whole check is skipped when the alerts focal component is not
 * installed on the process's proxy.
 */
package com.sydalia.alerts.setup.components.entries;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAlertsPointSupportMatrix extends EntrySupportMatrixForServerParameter {

	private String m_parameterName;


	public EntryAlertsPointSupportMatrix(SetupProcess process, String serverParameter)
			throws PssInternalException {
		super(process, false);
		m_parameterName = serverParameter;
		// Both the server parameter and the detected proxy are scopes: getServerParameterName
		// hands this parameter to the parent, and execute reads the proxy.
		addScope(m_parameterName);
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
		DbProxy dbProxy = getSetupProcess().getProxy();
		// Without an installed focal component, the parent check is never run and nothing is
		// reported.
		if(!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(dbProxy)){
			return;
		}
		super.execute();
	}

}
