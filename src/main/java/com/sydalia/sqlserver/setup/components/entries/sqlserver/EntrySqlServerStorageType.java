/*
 * Offers an editable one-row choice table for "install-storage-type", whose only row is the
 * Windows installation code with a label in the user's language. The entry is disabled when the
 * application tier is remote. Its default is the empty string, which
 * EntrySqlServerStorageTypeValidate also accepts.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

public class EntrySqlServerStorageType extends CollectionEntryDetectTable {

	public EntrySqlServerStorageType(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope("instance-server-machine-name");
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected void buildTable() throws PssInternalException {
		// The value column takes the field name and the display column adds "-display", giving
		// "install-storage-type" and "install-storage-type-display".
		setNames(getRequiredField(), getRequiredField() + "-display");

		UiLanguage language = new UiLanguage(getParameters());
		UiMessageConstants constants = new UiMessageConstants(language);

		// The label is looked up under the code plus "-display" in the message constants for the
		// language taken from the parameters.
		String code = RegisteredProductSqlServer.INSTALLATION_WINDOWS.getCode();
		addRow(code, constants.getConstant(code + "-display"));
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "install-storage-type";
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		// The cast assumes this entry only runs inside a SQL Server tier setup process.
		SetupProcessTierSqlServer process = (SetupProcessTierSqlServer) getSetupProcess();
		if (process.isAppTierRemote()) {
			return false;
		}
		return true;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The empty default means no storage type is chosen until one is set.
		getDefaults().setDefaultValue("install-storage-type", "");
	}
}
