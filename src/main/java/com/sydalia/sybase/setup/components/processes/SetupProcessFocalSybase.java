package com.sydalia.sybase.setup.components.processes;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.sybase.setup.components.entries.focal.EntrySybaseFocalDefaultServer;
import com.sydalia.sybase.setup.components.entries.focal.EntrySybaseFocalDependencies;
import com.sydalia.sybase.setup.components.entries.focal.EntrySybaseFocalDrivers;
import com.sydalia.sybase.setup.components.entries.focal.EntrySybaseFocalSupportMatrix;
import com.sydalia.sybase.setup.components.entries.focal.EntrySybaseForceAdvancedForFocal;

/**
 * Setup process for the Sybase focal component: the common focal entries plus Sybase checks, and
 * a single mandatory focal component.
 */
public class SetupProcessFocalSybase extends SetupProcessIndepthFocal
{
	@Override
	public ProductCode getFocalProductCode()
	{
		return RegisteredProductSybase.PRODUCT_CODE;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		// The force-advanced entry reads the default server entry, so that one is added first.
		entries.addEntry(new EntrySybaseFocalDefaultServer(this));
		entries.addEntry(new EntrySybaseForceAdvancedForFocal(this));
		entries.addEntry(new EntrySybaseFocalSupportMatrix(this));
		entries.addEntry(new EntrySybaseFocalDependencies(this));
		entries.addEntry(new EntrySybaseFocalDrivers(this));
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryUnique(this, RegisteredProductSybase.TYPE_FOCAL, "focal-server-machine-name");
		installations.addComponentInstallation(installation);
		return installations;
	}
}
