/*
 * In uninstall mode only, and at DEPENDENCIES priority, loads the database instances of the
 * setup's proxy. It passes them, with the parameters, to
 * EntryFocalDependencies.errorCannotUninstall for the FocalPoint component type, and that call
 * decides whether the uninstall is blocked.
 */
package com.sydalia.infra.setup.components.entries.framework;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDependencies;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryFrameworkUninstallInstances extends CollectionEntryNoResponse {

	public EntryFrameworkUninstallInstances(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
	}

	@Override
	public void setDone(boolean action, boolean run) {
		// simulated runs never mark the entry as done
		if (run) {
			// Only the non-run path reaches the base class, and it always passes run as false.
			return;
		}
		super.setDone(action, false);
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException {
		// Any mode other than SetupModeUninstall skips this entry.
		return (mode instanceof SetupModeUninstall);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.DEPENDENCIES;
	}

	@Override
	protected void execute() throws PssInternalException {
		// Only instances tied to the current proxy are loaded, so instances on other proxies do
		// not count.
		DbInstances instances = DbInstances.loadByProxy(getSetupProcess().getProxy(), true);
		EntryFocalDependencies.errorCannotUninstall(RegisteredProductInfrastructure.TYPE_FOCAL, instances, getParameters());
	}

}
