/*
 * Focal setup process for the web product. It reports the web product code and extends the base
 * class's collection entries with three web-specific ones: support matrix, dependencies and
 * default server. It declares a single component, the web focal installation, whose target server
 * comes from the "focal-server-machine-name" parameter.
 */
package com.sydalia.web.setup.components.processes;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.entries.focal.EntryWebFocalDefaultServer;
import com.sydalia.web.setup.components.entries.focal.EntryWebFocalDependencies;
import com.sydalia.web.setup.components.entries.focal.EntryWebFocalSupportMatrix;

public class SetupProcessFocalWeb extends SetupProcessIndepthFocal
{
	@Override
	public ProductCode getFocalProductCode()
	{
		return RegisteredProductWeb.PRODUCT_CODE;
	}

	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		// The web entries are appended after those the base class supplies, in the order listed.
		CollectionEntries entries = super.getCollectionEntries();
		
		entries.addEntry(new EntryWebFocalSupportMatrix(this));
		entries.addEntry(new EntryWebFocalDependencies(this));
		entries.addEntry(new EntryWebFocalDefaultServer(this));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations ret = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		// Only the focal type is listed, so this process sets up no other web component.
		ComponentInstallation focal = factory.produceMandatoryUnique(this, RegisteredProductWeb.TYPE_FOCAL, "focal-server-machine-name");
		ret.addComponentInstallation(focal);
		return ret;
	}
}
