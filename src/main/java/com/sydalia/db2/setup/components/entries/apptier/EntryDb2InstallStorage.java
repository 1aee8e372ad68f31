/*
 * An add-on detection entry that ties the install-storage parameter to the DB2 symmetric mapping
 * component type, with a false default and no condition on being enabled; unlike the SAP inter
 * point entry, it keeps the base class priority.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2InstallStorage extends CollectionEntryDetectAddon
{

	public EntryDb2InstallStorage(SetupProcess process) throws PssInternalException 
	{
		super(process);
	}

	@Override
	protected String getAddonParameter() 
	{
		return "install-storage";
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException 
	{
		getDefaults().setDefaultValue(getRequiredField(), false); // Always default false
	}
	
	@Override
	protected  ComponentInstallationType 	getAddonType()
	{
		// The type returned is symmetric mapping, not a type named after storage;
		// EntryDb2InstallStorageSyntax reacts when this parameter is true.
		return RegisteredProductDb2.TYPE_SYMMETRIC_MAPPING;
	}
	
	@Override
	protected boolean isEnabled() throws PssInternalException 
	{
		return true;
	}
}
