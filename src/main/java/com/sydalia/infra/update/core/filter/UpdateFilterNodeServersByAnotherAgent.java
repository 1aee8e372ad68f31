/*
 * Selects every server reachable through a proxy on which the configured product, or a given
 * installation of it, is installed. Each proxy known to the cache is tested with a database
 * lookup. All servers of each matching proxy are added to the result.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateFilterNodeServersByAnotherAgent extends UpdateFilterProductAndInstallation {
	public static final String TYPE_SERVERS_BY_ANOTHER_AGENT = "servers-by-another-agents";

	public UpdateFilterNodeServersByAnotherAgent(ProductCode productCode, InstallationCode installationCode) {
		super(productCode, installationCode);
	}

	public UpdateFilterNodeServersByAnotherAgent() {}

	@Override
	protected DbServers getServersFilter(boolean onlyMandatory) throws PssInternalException {
		DbServers servers = new DbServers();
		
		// Contributes nothing in mandatory mode.
		if( onlyMandatory ) {
			return servers;
		}
		
		for (DbProxy proxy : UpdatesCache.getAllProxies()) {
			if( !isInstallationFound(proxy) ) {
				continue;
			}
			
			servers.addAll(UpdatesCache.getAllServers(proxy));
		}
		
		return servers;
	}

	/**
	 * With no installation code, any installation of the product on the proxy counts. Otherwise
	 * the proxy must hold that specific installation type; the two trailing false arguments are
	 * passed as given.
	 */
	private boolean isInstallationFound(DbProxy proxy) throws PssInternalException {
		
		if( getInstallationCode() == null ) {
			if( DbInstallations.loadByProxyAndProduct(proxy, getProductCode(), false).size() > 0 ) {
				return true;
			}
		} 
		else if( DbInstallation.loadByProductAndType(proxy, getProductCode(), getInstallationCode(), false, false) != null ) {
			return true;
		}
		
		return false;
	}

	@Override
	public Element toXml() throws PssInternalException {
		return toXml(TYPE_SERVERS_BY_ANOTHER_AGENT);
	}

	@Override
	public String toString() {
		return toString(" must be installed at node");
	}
}
