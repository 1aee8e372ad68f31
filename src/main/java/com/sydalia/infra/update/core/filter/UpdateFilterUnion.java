/*
 * Combines child filters by union, keeping each server once.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateFilterUnion extends UpdateFilterContainer {
	public static final String TYPE_UNION = "union";
	
	@Override
	public DbServers getServersFilter(boolean onlyMandatory) throws PssInternalException {
		DbServers servers = new DbServers();
		
		// Children are queried in order, without auto staging or cache. For example, {a,b} and
		// {b,c} give {a,b,c}, and no children give an empty set.
		for (UpdateFilter filter : m_filters) {
			for (DbServer server : filter.getServers(onlyMandatory, false, false)) {
				servers.addIfNotExists(server);
			}
		}
		
		return servers;
	}

	@Override
	public Element toXml() throws PssInternalException {
		return toXml(TYPE_UNION);
	}

	@Override
	protected String getType() {
		return TYPE_UNION;
	}

}
