/*
 * Validates the framework setup parameters as a mandatory entry with SYNTAX priority. Before the
 * scope check, isScopeExist widens the scope with the server-name parameter of each component
 * whose install flag is true. execute then runs five checks in a fixed order: install flags are
 * booleans, required server names are non-empty, GUI ports are valid, components are installed
 * all-or-none, and the ports do not clash. The first failing check throws, and the checks after it
 * are not run.
 */
package com.sydalia.infra.setup.components.entries.framework;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.core.focal.FocalAdminMode;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryFrameworkSyntax extends CollectionEntryNoResponse {

	public EntryFrameworkSyntax(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("install-pw");
		addScope("install-alerts");
		addScope("install-insight");
		addScope("install-foresight");
		addScope("i3fp-server-machine-name");
		addScope("detected-proxy-id");
	}

	@Override
	protected boolean isScopeExist(boolean run) throws PssInternalException {
		// These reads pass false and can return null, so every result is null-checked; a missing
		// or false flag leaves the scope unchanged.
		Boolean install = getParameters().getParameterValueAsBoolean("install-pw", false);
		if (install != null && install.booleanValue()) {
			addScope("pw-server-machine-name");
		}
		install = getParameters().getParameterValueAsBoolean("install-alerts", false);
		if (install != null && install.booleanValue()) {
			addScope("alerts-server-machine-name");
		}
		install = getParameters().getParameterValueAsBoolean("install-insight", false);
		if (install != null && install.booleanValue()) {
			addScope("insight-server-machine-name");
		}
		install = getParameters().getParameterValueAsBoolean("install-foresight", false);
		if (install != null && install.booleanValue()) {
			addScope("foresight-server-machine-name");
		}
		// install-tpm is read here and in checkServers, although the constructor does not add it
		// to the scope.
		install = getParameters().getParameterValueAsBoolean("install-tpm", false);
		if (install != null && install.booleanValue()) {
			addScope("tpm-server-machine-name");
		}
		// The extra server-name scopes must be added before the base check runs, so that it sees
		// them.
		return super.isScopeExist(run);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return true;
	}

	@Override
	protected void execute() throws PssInternalException {
		// The flag formats are validated first because checkServers and checkMode read the same
		// flags with the second argument true.
		checkInstallIndications();
		checkServers();
		checkGui();
		checkMode();
		checkPorts();
	}

	private void checkInstallIndications() throws PssInternalException {
		Parameters params = getParameters();
		params.validateBoolean("install-pw", true);
		params.validateBoolean("install-alerts", true);
		params.validateBoolean("install-insight", true);
		params.validateBoolean("install-foresight", true);
	}

	private void checkServers() throws PssInternalException {
		Parameters params = getParameters();
		// The FocalPoint server name is required whatever the install flags say.
		params.validateNotEmpty("i3fp-server-machine-name");
		if (params.getParameterValueAsBoolean("install-pw", true)) {
			params.validateNotEmpty("pw-server-machine-name");
		}
		if (params.getParameterValueAsBoolean("install-alerts", true)) {
			params.validateNotEmpty("alerts-server-machine-name");
		}
		if (params.getParameterValueAsBoolean("install-foresight", true)) {
			params.validateNotEmpty("foresight-server-machine-name");
		}
		if (params.getParameterValueAsBoolean("install-tpm", true)) {
			params.validateNotEmpty("tpm-server-machine-name");
		}
		if (params.getParameterValueAsBoolean("install-insight", true)) {
			params.validateNotEmpty("insight-server-machine-name");
		}
	}

	private void checkGui() throws PssInternalException {
		// These ports are read with false, and checkPorts skips any GUI port that is null.
		getParameters().validatePort("gui-port", false);
		getParameters().validatePort("gui-shutdown-port", false);
	}

	private void checkPorts() throws PssInternalException {
		Integer guiPort = getParameters().getParameterValueAsInteger("gui-port", false);
		Integer guiShudownPort = getParameters().getParameterValueAsInteger("gui-shutdown-port", false);
		// The reference port is that of the FocalPoint database server installed for this setup's
		// proxy.
		int i3fpPort = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy()).getPort();
		if (guiPort != null && guiPort.intValue() == i3fpPort) {
			throw new InfraException(null, "i3 FocalPoint server port and GUI port must be different");
		}
		if (guiShudownPort != null && guiShudownPort.intValue() == i3fpPort) {
			throw new InfraException(null, "i3 FocalPoint server port and GUI shutdown port must be different");
		}
		// Example: gui-port 8080 and gui-shutdown-port 8080 with the FocalPoint port 5000 passes
		// the first two tests and fails here. If the FocalPoint port were also 8080, the first
		// error would be thrown instead.
		if (guiShudownPort != null && guiPort != null && guiShudownPort.intValue() == guiPort.intValue()) {
			throw new InfraException(null, "GUI port and GUI shutdown port must be different");
		}
	}

	private void checkMode() throws PssInternalException {
		Parameters params = getParameters();
		// When the parameter is unset, the mode defaults to NONE; only MOVE skips the all-or-none
		// rule.
		String start = params.getParameterValueWithDefault("focal-admin-mode", FocalAdminMode.NONE);
		if (FocalAdminMode.MOVE.equals(start)) {
			return;
		}
		// Either no component is installed, or all of them must be
		boolean install = params.getParameterValueAsBoolean("install-pw", true);
		install |= params.getParameterValueAsBoolean("install-insight", true);
		install |= params.getParameterValueAsBoolean("install-alerts", true);
		install |= params.getParameterValueAsBoolean("install-foresight", true);
		// Example: install-pw true and the rest false makes install true, so the checks below
		// throw on install-insight, the first false flag in the order pw, insight, foresight,
		// alerts.
		if (!install) {
			return;
		}
		checkModeError("install-pw");
		checkModeError("install-insight");
		checkModeError("install-foresight");
		checkModeError("install-alerts");
	}

	/**
	 * Throws for the named flag when it is false and returns quietly when it is true.
	 */
	private void checkModeError(String parameter) throws PssInternalException {
		Parameters params = getParameters();
		boolean value = params.getParameterValueAsBoolean(parameter, true);
		if (value) {
			return;
		}
		throw new InfraException(null, "parameter " + parameter + " value must be true");
	}
}
