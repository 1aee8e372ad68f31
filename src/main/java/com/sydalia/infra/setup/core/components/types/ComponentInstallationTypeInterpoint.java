/*
 * Cancels the database-side teardown by overriding setNotMonitored and dbRemove with empty bodies.
 * The inherited remove therefore runs only the subclass's registryRemove, while add still calls
 * registryAdd and then creates or updates the installation record.
 */
package com.sydalia.infra.setup.core.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

abstract public class ComponentInstallationTypeInterpoint extends ComponentInstallationType{
	
	public ComponentInstallationTypeInterpoint(ProductCode productCode, InstallationCode installationCode ){
		super( productCode, installationCode);
	}
	
	
	/**
	 * Does nothing for interpoint installations.
	 */
	@Override
	public void setNotMonitored( DbServer dbServer ) throws PssInternalException {}

	
	
	/**
	 * Does nothing for interpoint installations.
	 */
	@Override
	protected void dbRemove( SetupProcess setupProcess, DbServer dbServer ) throws PssInternalException{
		
	}
	
}
