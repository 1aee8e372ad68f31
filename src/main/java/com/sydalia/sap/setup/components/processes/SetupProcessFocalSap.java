package com.sydalia.sap.setup.components.processes;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.entries.focal.EntrySapCollectorSupportMatrix;
import com.sydalia.sap.setup.components.entries.focal.EntrySapFocalDefaultServer;
import com.sydalia.sap.setup.components.entries.focal.EntrySapFocalDependencies;
import com.sydalia.sap.setup.components.entries.focal.EntrySapFocalSupportMatrix;
import com.sydalia.sap.setup.components.entries.focal.EntrySapForceAdvancedForFocal;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Setup process for the SAP focal point: the common focal entries plus the SAP checks, and a
 * single mandatory focal component. The SAP collectors run on the same server, so it is checked
 * against the collector support matrix too.
 */
public class SetupProcessFocalSap extends SetupProcessIndepthFocal
{
	@Override
	public ProductCode getFocalProductCode()
	{
		return RegisteredProductSap.PRODUCT_CODE;
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		// The force-advanced entry reads the default server entry, so that one is added first.
		entries.addEntry(new EntrySapFocalDefaultServer(this));
		entries.addEntry(new EntrySapForceAdvancedForFocal(this));
		entries.addEntry(new EntrySapFocalSupportMatrix(this));
		entries.addEntry(new EntrySapCollectorSupportMatrix(this));
		entries.addEntry(new EntrySapFocalDependencies(this));
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryUnique(this, RegisteredProductSap.TYPE_FOCAL, "focal-server-machine-name");
		installations.addComponentInstallation(installation);
		return installations;
	}
}
