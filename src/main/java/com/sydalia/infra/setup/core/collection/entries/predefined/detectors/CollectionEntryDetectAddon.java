/*
 * Single-field detector for an addon flag: the required field is the addon parameter, and its
 * default is set from isChecked, false unless overridden. The entry is enabled only when the addon
 * type accepts the DbServer found through the server-name parameter. That parameter and
 * "detected-proxy-id" are both registered as scope.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.detectors;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class CollectionEntryDetectAddon extends CollectionEntryDetectOneField
{

	public CollectionEntryDetectAddon(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		// Called during construction, so an overriding getServerNameParameter must not rely on
		// subclass fields that are not yet initialized.
		addScope(getServerNameParameter());
		addScope("detected-proxy-id");
	}

	protected abstract String getAddonParameter();
	
	protected abstract ComponentInstallationType getAddonType();
	
	protected boolean isChecked() throws PssInternalException
	{
		return false;
	}
	
	protected String getServerNameParameter()
	{
		return "collector-server-machine-name";		
	}
	
	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		// Passing true to getServerByParameter and dereferencing the result assumes a server is
		// found for the parameter.
		DbServer server = getSetupProcess().getServers().getServerByParameter(getServerNameParameter(), true).getDbServer();
		ComponentInstallationType addonType = getAddonType();

		return addonType.isServerValid(server);
	}

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		getDefaults().setDefaultValue(getAddonParameter(), isChecked());
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return getAddonParameter();
	}
}
