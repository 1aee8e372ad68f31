/*
 * Validates the yes/no answer that EntryAlertsIntegration collects, checking it against the
 * database. If the user chose to integrate but no alerts focal installation exists for the proxy,
 * it reports a required-component error naming the focal product and focal installation code.
 * Subclasses supply only the parameter name.
 */
package com.sydalia.alerts.setup.components.entries;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryAlertsIntegrationValidate extends EntryRequiredComponent {
	protected abstract String getIntegrationParameterName();

	public EntryAlertsIntegrationValidate(SetupProcess process) throws PssInternalException {
		super(process);
		// getIntegrationParameterName is called during construction, before any subclass fields
		// are initialized, so implementations must return a constant, as the shown subclass does.
		addScope(getIntegrationParameterName());
		addScope("detected-proxy-id");
	}

	/**
	 * The focal product code depends on the process kind. An in-depth focal process supplies it
	 * directly. Any other process is cast to SetupProcessTier and asks its instance technology for
	 * the code, so a process of neither kind throws ClassCastException.
	 */
	private ProductCode getProductCode() throws PssInternalException {
		if (getSetupProcess() instanceof SetupProcessIndepthFocal) {
			SetupProcessIndepthFocal indepthFocal = (SetupProcessIndepthFocal) getSetupProcess();
			return indepthFocal.getFocalProductCode();
		} else {
			SetupProcessTier processAppTier = (SetupProcessTier) getSetupProcess();
			return processAppTier.getInstanceTechnology().getFocalProductCode(processAppTier.getProxy());
		}
	}

	@Override
	protected void execute() throws PssInternalException {
		final String parameter = getIntegrationParameterName();
		// The value is validated as a boolean before it is read, so a malformed answer is rejected
		// before any installation lookup.
		getParameters().validateBoolean(parameter, true);
		boolean checked = getParameters().getParameterValueAsBoolean(parameter, true);
		// A non-null result from the database lookup counts as installed.
		boolean installed = DbInstallation.loadByComponentInstallationType(getSetupProcess().getProxy(), RegisteredProductAlertsFocal.TYPE_FOCAL, false, false) != null;

		// Only the combination of checked true and not installed fails. An unchecked answer passes
		// whatever the installation state.
		if (checked && !installed)
			provideError(RegisteredProductAlertsFocal.TYPE_FOCAL, getProductCode(), InstallationCode.FOCAL);

	}

}
