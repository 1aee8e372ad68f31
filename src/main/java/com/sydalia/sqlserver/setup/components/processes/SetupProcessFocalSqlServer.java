package com.sydalia.sqlserver.setup.components.processes;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalPwLimitation;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeSqlServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerFocalDefaultServer;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerFocalDependencies;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerFocalSupportMatrix;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerForceAdvancedForFocal;

/**
 * Setup process for the SQL Server focal component: the common focal entries plus SQL Server
 * checks, and a single mandatory focal component.
 */
public class SetupProcessFocalSqlServer extends SetupProcessIndepthFocal
{
	@Override
	public ProductCode getFocalProductCode()
	{
		return RegisteredProductSqlServer.PRODUCT_CODE;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		// The force-advanced entry reads the default server entry, so that one is added first.
		entries.addEntry(new EntrySqlServerFocalDefaultServer(this));
		entries.addEntry(new EntrySqlServerForceAdvancedForFocal(this));
		entries.addEntry(new EntrySqlServerFocalSupportMatrix(this));
		entries.addEntry(new EntrySqlServerFocalDependencies(this));
		
		entries.addEntry(new EntryFocalPwLimitation(this, RegisteredProductSqlServer.TYPE_FOCAL, new DbTypeSqlServer()));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryUnique(this, RegisteredProductSqlServer.TYPE_FOCAL, "focal-server-machine-name");
		installations.addComponentInstallation(installation);
		return installations;
	}
}
