/*
 * Selects the servers that host a given product, optionally limited to one installation code. The
 * focal installation's servers come first whenever the installation code is null or FOCAL. Unless
 * only mandatory servers are requested, the servers of the matching installations are then added,
 * without duplicates.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateFilterAgent extends UpdateFilterProductAndInstallation {
	public static final String TYPE_AGENT = "agent";
	
	public UpdateFilterAgent(ProductCode productCode, InstallationCode installationCode) {
		super(productCode, installationCode);
	}

	public UpdateFilterAgent() {
	}

	@Override
	public DbServers getServersFilter(boolean onlyMandatory) throws PssInternalException {
		DbServers servers = new DbServers();

		addFocalServer(servers);
		
		// Mandatory mode stops after the focal servers, so with a non-focal installation code the
		// result is empty.
		if( onlyMandatory ) {
			return servers;
		}

		servers.addIfNotExist(getInstallations().getServers());

		return servers;
	}

	private void addFocalServer(DbServers servers) throws PssInternalException {
		// Skipped only when an installation code other than FOCAL is set; a null code stands for
		// any installation, focal included.
		if( getInstallationCode() != null && !getInstallationCode().equals(InstallationCode.FOCAL) ) {
			return;
		}
		
		for (DbServer dbServer : UpdatesCache.getInstallations(getProductCode(), InstallationCode.FOCAL).getServers()) {
			servers.add(dbServer);
		}
	}

	/**
	 * A null installation code selects every installation of the product; otherwise only that
	 * installation type is selected.
	 */
	private DbInstallations getInstallations() throws PssInternalException {
		if( getInstallationCode() == null ) {
			return UpdatesCache.getInstallations(getProductCode());
		}
		else {
			return UpdatesCache.getInstallations(getProductCode(), getInstallationCode());
		}
	}

	@Override
	public Element toXml() throws PssInternalException {
		return toXml(TYPE_AGENT);
	}
	
	@Override
	public String toString() {
		return toString(" installed on the server");
	}
}
