/*
 * Validates the PeopleSoft add-on choice for a SQL Server instance. The "install-psoft-extension"
 * value must be a boolean. When it is true and the instance is already registered under the
 * current proxy, the PeopleSoft inter-point is verified through verifyInterpointAllowed rather
 * than the boolean check used by EntrySqlServerPsoft.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerPsoftValidate extends CollectionEntryNoResponse {

	public EntrySqlServerPsoftValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		addScope("instance-name");
		addScope("install-psoft-extension");
	}

	@Override
	protected void execute() throws PssInternalException {
		// Validation comes before the boolean read so a malformed value is rejected instead of
		// being interpreted.
		getParameters().validateBoolean("install-psoft-extension", true);

		// With the add-on off, no instance lookup or inter-point check is done.
		if (!getParameters().getParameterValueAsBoolean("install-psoft-extension", true)) {
			return;
		}

		validateDoubleInterpoint();
	}

	private void validateDoubleInterpoint() throws PssInternalException {
		String instance = getParameters().getParameterValue("instance-name", true);
		DbProxy proxy = getSetupProcess().getProxy();

		DbInstance dbServerInstance = DbInstance.loadByProxyAndNameUnique(proxy,
				RegisteredProductSqlServer.TECHNOLOGY_SQL, instance, false, false);
		// An unregistered instance has no existing inter-points to conflict with.
		if (dbServerInstance == null) {
			return;
		}

		InterPointInstance.verifyInterpointAllowed(dbServerInstance,
				RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT);
	}

}
