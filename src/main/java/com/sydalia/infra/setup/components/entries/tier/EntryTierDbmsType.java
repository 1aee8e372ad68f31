/*
 * Detects the "dbms-type" field and seeds its default from the configuration of the setup process
 * proxy. Oracle environments default to DbTypeOracle, and SQL Server environments default to
 * DbTypeSqlServer.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeSqlServer;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierDbmsType extends CollectionEntryDetectOneField
{

	public EntryTierDbmsType(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
	}
	
	protected String getRequiredField() throws PssInternalException
	{
		return "dbms-type";
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException
	{
		ProxyConfiguration configuration = new ProxyConfiguration(getSetupProcess().getProxy());
		
		// Oracle is tested first, so a configuration reporting both gets the Oracle default. If
		// neither matches, no default is set here. No existing default is checked before setting
		// one.
		if (configuration.isOracleEnvironment())
			getDefaults().setDefaultValue(getRequiredField(), new DbTypeOracle());
		else if (configuration.isSqlServerEnvironment())
			getDefaults().setDefaultValue(getRequiredField(), new DbTypeSqlServer());
	}

}
