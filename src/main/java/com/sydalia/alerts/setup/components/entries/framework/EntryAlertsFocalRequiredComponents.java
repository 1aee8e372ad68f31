/*
 * Checks the dependencies of the alerts focal component during framework setup, branching on the
 * install-alerts answer. When installing, the pw focal component must also be chosen. When not
 * installing, every alerts point installation on the proxy must be one the point setup handler
 * removes together with the framework. Otherwise the first blocking installation aborts setup with
 * a message naming it.
 */
package com.sydalia.alerts.setup.components.entries.framework;

import com.sydalia.alerts.setup.components.ProductSetupHandlerAlertsPoint;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.LinkedList;

public class EntryAlertsFocalRequiredComponents extends EntryRequiredComponent {

	public EntryAlertsFocalRequiredComponents(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("install-pw");
		addScope("install-alerts");
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		// When component-still-active is true, both checks are skipped; a missing value defaults
		// to false, so the checks run.
		if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false))
			return;

		boolean install = getParameters().getParameterValueAsBoolean("install-alerts", true);

		if (install) {
			checkPwExists();
		} else {
			checkAlertsPointsUninstalled();
		}

	}

	private void checkAlertsPointsUninstalled() throws PssInternalException {
		// Point installations on the proxy are loaded by installation code; an empty list passes
		// without error.
		LinkedList<DbInstallation> installations = DbInstallations.loadByProxyAndType(getSetupProcess().getProxy(), RegisteredProductAlertsPoint.INSTALLATION_POINT, true);
		for (DbInstallation installation : installations) {
			// Installations the framework uninstall removes anyway do not block. The first
			// remaining one throws, so any later blocking installations are not reported.
			if (ProductSetupHandlerAlertsPoint.needToUninstallAsPartOfFramework(installation)) {
				continue;
			}
			// The message names the focal product being uninstalled, plus the product,
			// installation type and server of the installation that depends on it.
			UiMessage message = new UiMessage(17626);
			message.setParameter("uninstalled-product", RegisteredProductAlertsFocal.PRODUCT_CODE.getCode());
			message.setParameter("uninstalled-installation", InstallationCode.FOCAL.toString());
			message.setParameter("depend-product", installation.getProduct().getCode());
			message.setParameter("depend-installation", installation.getType().getCode());
			message.setParameter("depend-server", installation.getServer().getName());
			throw new InfraException(message);
		}
	}

	private void checkPwExists() throws PssInternalException {
		// An error is raised only when alerts is to be installed and pw is not. The pw focal type
		// is passed first, as the component that must be present.
		if (getParameters().getParameterValueAsBoolean("install-alerts", true) && !getParameters().getParameterValueAsBoolean("install-pw", true))
			provideError(RegisteredProductPw.TYPE_FOCAL, RegisteredProductAlertsFocal.TYPE_FOCAL);
	}
}
