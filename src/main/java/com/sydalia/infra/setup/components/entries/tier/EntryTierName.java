/*
 * Detects "apptier-name" and, when no default exists, computes one from the chosen environment and
 * the instance technology. The public static overloads compute the same default either from a tier
 * process or from an environment name and a technology directly.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierName extends CollectionEntryDetectList
{

	public EntryTierName(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("login-user-id");
	}

	protected String getRequiredField() throws PssInternalException
	{
		return "apptier-name";
	}

	protected void handleDefaults() throws PssInternalException
	{
		// An existing default is kept as it is; only a missing default is computed.
		String defaultValue = getDefaults().getParameterValue(getRequiredField());
		if (defaultValue != null)
			return;

		SetupProcessTier process = (SetupProcessTier) getSetupProcess();
		String appTierName = getDefaultApptierName(process);
		getDefaults().setDefaultValue(getRequiredField(), appTierName);
	}

	public static String getDefaultApptierName(SetupProcessTier process) throws PssInternalException
	{
		return getDefaultApptierName(process.getParameters().getParameterValue("environment-name", false), process.getInstanceTechnology());
	}

	public static String getDefaultApptierName(String environmentName, TechnologyCode technologyCode) throws PssInternalException
	{
		// The technology resource text is the generic name, and it is also the fallback result.
		String defaultName = technologyCode.getResourceText();

		// Resolution runs in this order. A null or unknown environment gives the generic name. An
		// apptier already named with the generic name in that environment also gives the generic
		// name. Otherwise the first apptier of this technology in the sorted list is reused, and
		// with no such apptier the generic name is returned.
		if (environmentName == null)
			return defaultName;

		DbEnvironment dbEnvironment = DbEnvironment.loadByName(environmentName, false);
		if (dbEnvironment == null)
			return defaultName;

		// an apptier with the generic name already exists in the environment
		DbAppTier dbAppTier = DbAppTier.loadByEnvironmentAndName(dbEnvironment, defaultName, false);
		if (dbAppTier != null)
			return defaultName;

		DbAppTiers dbAppTiers = DbAppTiers.loadByEnvironmentAndTechnologySorted(dbEnvironment, technologyCode);

		if (dbAppTiers.size() > 0)
			return dbAppTiers.getFirst().getName();

		return defaultName;
	}

}
