/*
 * An add-on detection entry that ties the boolean parameter install-sap-inter-point to the DB2 SAP
 * inter point component type. It is always enabled, runs at syntax priority, and its default is
 * false.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2InstallSapInterPoint extends CollectionEntryDetectAddon
{

	public EntryDb2InstallSapInterPoint(SetupProcess process) throws PssInternalException 
	{
		super(process);
	}

	@Override
	protected String getAddonParameter() 
	{
		return "install-sap-inter-point";
	}
	
	@Override
	protected  ComponentInstallationType 	getAddonType()
	{
		return RegisteredProductDb2.TYPE_SAP_INTER_POINT;
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException 
	{
		// The default is set to false on every call and does not depend on any detected value or
		// earlier answer.
		getDefaults().setDefaultValue(getRequiredField(), false); // Always default false
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException 
	{
		return CollectionEntryPriority.SYNTAX;
	}	
	
	@Override
	protected boolean isEnabled() throws PssInternalException 
	{
		return true;
	}
}
