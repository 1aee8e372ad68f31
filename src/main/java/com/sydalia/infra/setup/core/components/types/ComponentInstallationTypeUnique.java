/*
 * Adds installation lookups either for one proxy or across the whole database. The proxy methods
 * use DbInstallation.loadByComponentInstallationType, and the database-wide ones use
 * loadByComponentInstallationTypeUnique. In each pair the getter passes true as the last flag,
 * while the is-installed check passes false and turns a null result into false.
 */
package com.sydalia.infra.setup.core.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Unique component installations are such that cannot be duplicated.
 *
 */
abstract public class ComponentInstallationTypeUnique extends ComponentInstallationType{

	
	public ComponentInstallationTypeUnique(ProductCode productCode, InstallationCode type){
		super( productCode, type );
	}
	

	public DbInstallation getInstalledDbInstallation( DbProxy dbProxy ) throws PssInternalException{
		return DbInstallation.loadByComponentInstallationType(dbProxy, this, false, true);
	}
	
	public DbServer getInstalledDbServer( DbProxy dbProxy ) throws PssInternalException{
		// The server is read from the installation row found for the proxy, not from the proxy
		// itself.
		return getInstalledDbInstallation( dbProxy ).getServer();
	}

	public DbProxy getProxyAnywhereInDb() throws PssInternalException{
		// in this special case, the installation is not related to a particular proxy, so just anywhere is ok...
		return getInstalledDbInstallationAnywhereInDb().getProxy();
	}
	
	
	/**
	 * Passes false as the last flag and treats a null result as not installed.
	 */
	public boolean isInstalled( DbProxy dbProxy ) throws PssInternalException {

		if( DbInstallation.loadByComponentInstallationType(dbProxy, this, false, false) == null )
			return false;
		return true;
	}


	/**
	 * Uses the same null test as isInstalled, but the search is not limited to one proxy.
	 */
	public boolean isInstalledAnywhereInDb() throws PssInternalException{

		if( DbInstallation.loadByComponentInstallationTypeUnique( this, false, false ) == null )
			return false;
		
		return true;
	}

	
	/**
	 * Every lookup here passes false as the first flag, the same value the base class uses to
	 * leave out unmonitored installations.
	 */
	public DbInstallation getInstalledDbInstallationAnywhereInDb() throws PssInternalException {
		return DbInstallation.loadByComponentInstallationTypeUnique( this, false, true );
	}
	
	
	
}
