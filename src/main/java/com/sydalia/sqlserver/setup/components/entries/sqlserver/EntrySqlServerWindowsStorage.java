/*
 * Offers the Windows storage add-on as an editable option bound to "install-windows-storage". It
 * is disabled when the application tier is remote and enabled in every other case.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

public class EntrySqlServerWindowsStorage extends CollectionEntryDetectAddon {

	/**
	 * Declares the instance name and both machine names as scope for this add-on entry.
	 */
	public EntrySqlServerWindowsStorage(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("instance-name");
		addScope("collector-server-machine-name");
		addScope("instance-server-machine-name");
	}

	@Override
	protected ComponentInstallationType getAddonType() {
		return RegisteredProductSqlServer.TYPE_WINDOWS;
	}

	@Override
	protected String getAddonParameter() {
		return "install-windows-storage";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		// Unlike EntrySqlServerPsoft, the base class enabled check is not consulted; only the
		// remote application tier disables the entry.
		SetupProcessTierSqlServer process = (SetupProcessTierSqlServer) getSetupProcess();
		if (process.isAppTierRemote()) {
			return false;
		}
		return true;
	}
}
