package com.sydalia.infra.setup.core.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

abstract public class ComponentInstallationTypeCollector extends ComponentInstallationType{

	

	/**
	 * This function is called by the setup mechanism in order to add the
	 * component to the necessary registries per Instance
	 * @param process - the setup process
	 * @param dbServer - the server where the component is to be installed
	 * @param dbInstance - the instance where the component is to be installed
	 * @throws PssInternalException 
	 */
	abstract public void registryAddPerInstance(SetupProcess process, DbServer dbServer, DbInstance dbInstance) throws PssInternalException;

	
	/**
	 * This function is called by the setup mechanism in order to remove the
	 * component from the necessary registries per Instance
	 * @param process - the setup process
	 * @param dbServer - the server where the component is installed
	 * @param dbInstance - the instance where the component is installed
	 * @throws PssInternalException 
	 */
	abstract public void registryRemovePerInstance(SetupProcess process, DbServer dbServer, DbInstance dbInstance) throws PssInternalException;

	
	public ComponentInstallationTypeCollector( ProductCode productCode, InstallationCode installationCode ) {
		super(productCode, installationCode);
	}
	
	
	/**
	 * Per-instance registry entries go before the instance link row, as in the server-level
	 * remove.
	 */
	public void remove( SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance ) throws PssInternalException{
		registryRemovePerInstance(setupProcess, dbServer, dbInstance); 
		dbRemovePerInstance( setupProcess, dbServer, dbInstance );
	}

	public void add( SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance ) throws PssInternalException{
		this.registryAddPerInstance(setupProcess, dbServer, dbInstance);
		dbAddPerInstance(setupProcess, dbServer, dbInstance);
	}

	
	
	/**
	 * Throws if the server has no installation row; a missing instance link is ignored, so
	 * repeated removal is harmless.
	 */
	protected void dbRemovePerInstance( SetupProcess setupProcess ,DbServer dbServer, DbInstance dbInstance ) throws PssInternalException{
		DbInstallation dbInstallation = super.getDbInstallation(dbServer, true, true);
		DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(dbInstance, dbInstallation, false);
		if( dbInstanceInstallation != null )
			dbInstanceInstallation.delete();
	}

	

	
	
	/**
	 * Needs the server-level installation to exist first, so add(process, server) must run before
	 * this.
	 */
	protected void dbAddPerInstance( SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance ) throws PssInternalException{
		DbInstallation dbInstallation = super.getDbInstallation(dbServer, true, true);
		// addOrUpdate means calling this twice for the same instance does not duplicate the link.
		DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(dbInstance, dbInstallation, true);
		dbInstanceInstallation.addOrUpdate();
	}
	
	

}
