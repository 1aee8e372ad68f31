package com.sydalia.db2.setup.components.processes;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.entries.focal.EntryDb2FocalDefaultServer;
import com.sydalia.db2.setup.components.entries.focal.EntryDb2FocalDependencies;
import com.sydalia.db2.setup.components.entries.focal.EntryDb2FocalSupportMatrix;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Setup process for the DB2 focal component: the common focal entries plus the DB2 checks, and a
 * single mandatory focal component.
 */
public class SetupProcessFocalDb2 extends SetupProcessIndepthFocal
{
	@Override
	public ProductCode getFocalProductCode()
	{
		return RegisteredProductDb2.PRODUCT_CODE;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		entries.addEntry(new EntryDb2FocalDefaultServer(this));
		entries.addEntry(new EntryDb2FocalSupportMatrix(this));
		entries.addEntry(new EntryDb2FocalDependencies(this));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryUnique(this, RegisteredProductDb2.TYPE_FOCAL, "focal-server-machine-name");
		installations.addComponentInstallation(installation);
		return installations;
	}
}
