/*
 * Checks the answered SAP inter-point choice. The value must be a boolean. When it is true, the
 * named SQL Server instance on the proxy must permit the SAP inter-point. This mirrors the add-on
 * entry's enablement test, but it raises through verifyInterpointAllowed instead of returning
 * false.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerSapAddonValidate extends CollectionEntryNoResponse {
	
	public EntrySqlServerSapAddonValidate(SetupProcess process) throws PssInternalException {
		super(process);
		
		addScope("detected-proxy-id");
		addScope("instance-name");
		addScope("install-sap-inter-point");
	}
	
	@Override
	protected void execute() throws PssInternalException {
		// The value is validated as a boolean before the next line reads it as one.
		getParameters().validateBoolean("install-sap-inter-point", true);
		// A declined add-on needs no instance check.
		if (!getParameters().getParameterValueAsBoolean("install-sap-inter-point", true))
			return;

		String instance = getParameters().getParameterValue("instance-name", true);
		
		DbProxy dbProxy = getSetupProcess().getProxy();
		DbInstance dbInstance = DbInstance.loadByProxyAndNameUnique(dbProxy, RegisteredProductSqlServer.TECHNOLOGY_SQL, instance, false, false);
		// An instance with no record yet is accepted, as in the add-on entry.
		if (dbInstance == null)
			return;
		
		InterPointInstance.verifyInterpointAllowed(dbInstance, RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT);
	}
	
}
