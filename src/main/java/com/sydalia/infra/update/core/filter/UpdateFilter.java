/*
 * Base of all server filters. A subclass computes its matching servers in getServersFilter.
 * getServers wraps that with an optional per-update cache and an optional step that adds the
 * servers of the infrastructure product's focal installation. init must run before getServers,
 * because the update id it stores is part of the cache key and appears in log output.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Element;

public abstract class UpdateFilter {
	private UpdateId m_updateId;
	/**
	 * Subclass hook; onlyMandatory is passed down unchanged from getServers.
	 */
	protected abstract DbServers getServersFilter(boolean onlyMandatory) throws PssInternalException;
	public abstract Element toXml() throws PssInternalException;
	
	/**
	 * The cache key combines the update id and both flags, so results computed with different
	 * flags never mix. A null cache entry counts as a miss, and the computed result is stored even
	 * when it is empty.
	 */
	public final DbServers getServers(boolean onlyMandatory, boolean addAutoStaging, boolean useCache) throws PssInternalException {
		if( useCache ) {
			DbServers result = UpdatesCache.getUpdateFilterServers(m_updateId, onlyMandatory, addAutoStaging);
			if( result != null ) {
				return result;
			}
		}
		
		DbServers result = getServersFilterWorker(onlyMandatory, addAutoStaging);
		
		if( useCache ) {
			UpdatesCache.setUpdateFilterServers(m_updateId, onlyMandatory, addAutoStaging, result);
		}

		return result;
	}

	private DbServers getServersFilterWorker(boolean onlyMandatory, boolean addAutoStaging) throws PssInternalException {
		DbServers result = getServersFilter(onlyMandatory);
		
		if( UpdateLogger.isLoggerLevelEnabled(Level.FINEST) ) {
			UpdateLogger.finest("filter (" + this.getClass().getSimpleName() + ") (" + this.toString() + ") for " + m_updateId + " servers are " + result.getNamesList());
		}

		// Without auto staging the subclass result is returned as is. Otherwise the
		// focal-installation servers of the infrastructure product are added to the same set,
		// skipping servers already present.
		if( !addAutoStaging ) {
			return result;
		}
		
		for (DbServer proxyServer : UpdatesCache.getInstallations(RegisteredProductInfrastructure.PRODUCT_CODE, InstallationCode.FOCAL).getServers()) {
			result.addIfNotExists(proxyServer);
		}
		
		return result;
	}
	
	public void init(UpdateId updateId, Element filterElement) throws PssInternalException {
		m_updateId = updateId;
	}
	
	protected UpdateId getUpdateId() {
		return m_updateId;
	}
	
	/**
	 * A missing mandatory attribute raises InfraException naming it; a missing optional attribute
	 * yields null.
	 */
	protected String getFilterElementData(Element filterElement, String name, boolean mandatory) throws PssInternalException {
		String value = filterElement.getAttributeValue(name);
		if( mandatory && value == null ) {
			throw new InfraException(null, "update filter missing attribute: " + name);
		}
		
		return value;
	}
}
