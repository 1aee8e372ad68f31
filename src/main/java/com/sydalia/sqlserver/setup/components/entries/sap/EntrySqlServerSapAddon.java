/*
 * Offers the SAP inter-point add-on choice for a SQL Server setup, with a default of false. The
 * entry is enabled only when two checks pass. First, the base detector must allow it. Second, the
 * instance named by instance-name on the setup process's proxy must either have no database record
 * yet or permit the SAP inter-point technology.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerSapAddon extends CollectionEntryDetectAddon {
	
	public EntrySqlServerSapAddon(SetupProcess process) throws PssInternalException {
		super(process);
		
		// The detected proxy and the instance name are scopes because isAllowedInterpoint reads
		// both.
		addScope("detected-proxy-id");
		addScope("instance-name");
	}
	
	@Override
	protected String getAddonParameter() {
		return "install-sap-inter-point";
	}

	@Override
	protected ComponentInstallationType getAddonType() {
		return RegisteredProductSqlServer.TYPE_SAP;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The add-on defaults to off, so it is not installed unless a value turns it on.
		getDefaults().setDefaultValue(getRequiredField(), false);
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		if (!super.isEnabled())
			return false;
		if (!isAllowedInterpoint())
			return false;
		
		return true;
	}

	private boolean isAllowedInterpoint() throws PssInternalException {
		String instance = getParameters().getParameterValue("instance-name", true);
		
		DbProxy dbProxy = getSetupProcess().getProxy();
		DbInstance dbInstance = DbInstance.loadByProxyAndNameUnique(dbProxy, RegisteredProductSqlServer.TECHNOLOGY_SQL, instance, false, false);
		// An instance with no stored record has nothing to check against, so the add-on is
		// allowed.
		if (dbInstance == null)
			return true;
		return InterPointInstance.isInterpointAllowed(dbInstance, RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT);
	}
	
}
