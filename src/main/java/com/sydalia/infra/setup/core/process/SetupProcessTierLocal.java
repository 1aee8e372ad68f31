package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * SETUP process for Java agent of a module - implemented by a tier module
 *
 */
public abstract class SetupProcessTierLocal extends SetupProcessTierWithCollector {
	@Override
	public String getInstanceServerNameParameterName() throws PssInternalException {
		// Local tier instances are named by the collector server parameter.
		return "collector-server-machine-name";
	}
	
	/**
	 * This override sets the collector server name parameter from the local instance and loads the server parameters
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {
		// The instance must exist by this point; super has already thrown for a missing instance.
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		// When local instance, all information is already done through super.
		//    [ And if instance does not exist, exception should already be thrown]
		// Now we need to:
		// 	1. Get the local instance
		//  2. Override the server name parameters (to always refer to the server of the contexts and not the local one)
		//  3. Load the server parameters
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(getInstanceDbServer(), getInstanceTechnology(), getInstanceName(), true, true);

		// Override SERVER name
		getParameters().setParameter("collector-server-machine-name", dbInstance.getServer().getName());

		// load server parameters
		SetupProcessServer.loadServerParameters(dbInstance.getServer(), getParameters(), blockByServerVersion, false, loadPasswords);
	}
	
	@Override
	public void removeNonUserParameters() throws PssInternalException {
		super.removeNonUserParameters();
		// Server parameters loaded for the local instance are cleared together with the tier's own
		// non-user values.
		SetupProcessServer.removeServerNonUserParameters(getParameters());
	}
	
}
