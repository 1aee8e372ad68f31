/*
 * Pre-fills defaults for a new Other tier by copying the settings of the existing instance named
 * in other-copy-instance-id. execute first clears the defaults for the copied fields. It then
 * points a blank SetupProcessTierOther at the source instance's name, server and proxy alias,
 * loads that instance's stored parameters including passwords, and hands them to the defaults. An
 * empty copy name, or no matching instance on the current proxy, leaves those defaults cleared.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherLoadInstanceData extends CollectionEntryNoResponse {

	private static final String COPY_ID = "other-copy-instance-id";

	public EntryOtherLoadInstanceData(SetupProcess process) throws PssInternalException {
		super(process);
		addScope(COPY_ID);
		addScope("detected-proxy-id");
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		// The scope is always checked as non-mandatory, whatever the caller passes.
		return super.isScopeExist(false);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.HIGH;
	}

	@Override
	protected void execute() throws PssInternalException {
		// Clearing first means a changed copy source, or none at all, drops values from an earlier
		// copy instead of mixing them.
		removeDefaults();
		SetupProcessTierOther process = (SetupProcessTierOther) getSetupProcess();
		SetupProcessTierOther otherProcess = new SetupProcessTierOther();
		// The helper process starts from empty parameters, so only the three values set below
		// drive loadParameters.
		otherProcess.init(new Parameters(), null);

		String copyInstance = process.getParameters().getParameterValue(COPY_ID, true);
		// An empty copy name means nothing is copied, and the cleared defaults stay cleared.
		if (copyInstance.equals("")) {
			return;
		}
		DbInstance dbInstance = DbInstance.loadByProxyAndName(process.getProxy(), RegisteredProductInsight.TECHNOLOGY_OTHER, copyInstance, true, false);

		if (dbInstance == null) {
			return;
		}

		otherProcess.getParameters().setParameter("instance-name", dbInstance.getName());
		otherProcess.getParameters().setParameter("instance-server-machine-name", dbInstance.getServer().getName());
		otherProcess.getParameters().setParameter("proxy-alias", dbInstance.getServer().getProxy().getAlias());
		// LoadPasswords.FULL loads passwords too, so the copied defaults include credentials.
		otherProcess.loadParameters(LoadPasswords.FULL, true);

		getDefaults().setParametersFromUser(otherProcess.getParameters(), true, true);
	}

	private void removeDefaults() throws PssInternalException {
		getDefaults().removeDefaultValue("other-apptier-type");
		getDefaults().removeDefaultValue("other-protocol-type");
		getDefaults().removeDefaultValue("other-monitor-ports");
		getDefaults().removeDefaultValue("other-monitor-method");
		getDefaults().removeDefaultValue("other-static-ports");
		getDefaults().removeDefaultValue("other-dynamic-ports-include-programs");
		getDefaults().removeDefaultValue("other-dynamic-ports-exclude-programs");
		getDefaults().removeDefaultValue("other-remote-servers");
	}

}
