/*
 * Fills "sqlserver-remote-without-authentication" from the SQL Server product's registry setting
 * "remote-without-authentication", stored as the string form of a boolean.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerRemoteWithoutAuthentication extends CollectionEntryDetectOneField {

	public EntrySqlServerRemoteWithoutAuthentication(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sqlserver-remote-without-authentication";
	}

	@Override
	protected String getValue() throws PssInternalException {
		// Boolean.toString yields exactly "true" or "false", so the field always receives one of
		// those two strings.
		boolean value = SetupRegistrySettings.getInstance().getProductSettingBoolean(
				RegisteredProductSqlServer.PRODUCT_CODE, "remote-without-authentication");
		return Boolean.toString(value);
	}

}
