/*
 * Offers the PeopleSoft add-on for a SQL Server instance as a detected, editable option bound to
 * the "install-psoft-extension" parameter. The option is enabled only when the base add-on
 * detector enables it and the named instance allows a PeopleSoft inter-point. An instance not yet
 * registered under the current proxy never blocks it. Its checked state comes from the rule shared
 * with the Oracle PeopleSoft entry.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOraclePeoplesoft;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerPsoft extends CollectionEntryDetectAddon {

	/**
	 * Declares the proxy and instance-name parameters as scope; isAllowedInterpoint reads
	 * instance-name as mandatory.
	 */
	public EntrySqlServerPsoft(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		addScope("instance-name");
	}

	@Override
	protected ComponentInstallationType getAddonType() {
		return RegisteredProductSqlServer.TYPE_PEOPLESOFT;
	}

	@Override
	protected String getAddonParameter() {
		return "install-psoft-extension";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		// The base check runs first, so a disabled add-on returns before any database lookup.
		if (!super.isEnabled()) {
			return false;
		}

		if (!isAllowedInterpoint()) {
			return false;
		}

		return true;
	}

	/**
	 * A null lookup means the instance is not registered yet, so the answer is true; otherwise the
	 * PeopleSoft inter-point rule on the stored instance decides.
	 */
	private boolean isAllowedInterpoint() throws PssInternalException {
		String instance = getParameters().getParameterValue("instance-name", true);
		DbProxy proxy = getSetupProcess().getProxy();

		DbInstance dbServerInstance = DbInstance.loadByProxyAndNameUnique(proxy,
				RegisteredProductSqlServer.TECHNOLOGY_SQL, instance, false, false);
		if (dbServerInstance == null) {
			return true;
		}

		return InterPointInstance.isInterpointAllowed(dbServerInstance,
				RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT);
	}

	@Override
	protected boolean isChecked() throws PssInternalException {
		// Passes the freshly computed enabled flag together with the base checked state, so a
		// disabled entry can influence whether it is checked.
		return EntryOraclePeoplesoft.isChecked(isEnabled(), super.isChecked(), getParameters());
	}

}
