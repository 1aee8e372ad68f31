/*
 * Detects the "environment-name" field for a tier setup. When neither defaults nor parameters hold
 * a value, handleDefaults picks or creates a default environment on the process proxy and stores
 * its name as the default. As a side effect, getProxyDefaultEnvironment may add a new environment
 * to the database.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntryTierApplication extends CollectionEntryDetectList
{

	public EntryTierApplication(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("login-user-id");
		addScope("detected-proxy-id");
	}

	protected String getRequiredField() throws PssInternalException
	{
		return "environment-name";
	}

	protected void handleDefaults() throws PssInternalException
	{
		String defaultEnvironment = getFromDefaultsOrParameters(getRequiredField(), false);
		if (defaultEnvironment != null)
			return;

		defaultEnvironment = getProxyDefaultEnvironment(getSetupProcess().getProxy());
		getDefaults().setDefaultValue(getRequiredField(), defaultEnvironment);
	}

	private String getProxyDefaultEnvironment(DbProxy dbProxy) throws PssInternalException
	{
		// The first environment on this proxy whose name starts with "Default" is reused, in the
		// order loadByProxy returns them, and nothing is created.
		for (DbEnvironment dbEnvironment : DbEnvironments.loadByProxy(dbProxy))
		{
			// if the proxy has an existing default try it as a default
			if (dbEnvironment.getName().startsWith("Default"))
				return dbEnvironment.getName();
		}

		String name = "Default";
		int index = 0;

		String alias = new EnhancedString(dbProxy.getAlias()).replaceAll(".", "_");

		// Candidates run "Default", then "Default_<alias>", then "Default_<alias>_1",
		// "Default_<alias>_2" and so on; for example, alias "a.b" gives "Default_a_b". The loop
		// exits only after an unused name has been added as an environment on this proxy.
		while (true)
		{
			// is the default name unique
			if (DbEnvironment.loadByName(name, false) == null)
			{
				// create a default environment with it
				new EntityApplication(name).add(dbProxy, null, true, true);
				return name;
			}

			name = "Default_" + alias;
			if (index > 0)
				name += "_" + index;

			index++;
		}
	}

}
