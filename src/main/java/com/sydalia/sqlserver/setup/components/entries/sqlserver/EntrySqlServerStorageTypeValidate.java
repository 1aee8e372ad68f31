/*
 * Runs at syntax priority and limits "install-storage-type" to the empty string or the Windows
 * installation code.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

import java.util.LinkedList;

public class EntrySqlServerStorageTypeValidate extends CollectionEntryNoResponse {

	public EntrySqlServerStorageTypeValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("install-storage-type");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException {
		// The empty string is listed so that the default from EntrySqlServerStorageType passes.
		// The Windows code is the value EntrySqlServerStorageTypeConvert can write.
		LinkedList<String> list = new LinkedList<String>();
		list.add("");
		list.add(RegisteredProductSqlServer.INSTALLATION_WINDOWS.getCode());

		getParameters().validateCollection("install-storage-type", true, list, true);
	}

}
