/*
 * Keeps only the servers that every child filter returns.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.db.DbServers;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateFilterIntersect extends UpdateFilterContainer {
	public static final String TYPE_INTERSECT = "intersect";
    
	@Override
	public DbServers getServersFilter(boolean onlyMandatory) throws PssInternalException {
		boolean first = true;
		DbServers servers = new DbServers();
		// The first child seeds the set and each later child prunes it with retainAll, so children
		// {a,b,c}, {b,c} and {c,d} yield {c}. With no children the result is empty. Children are
		// queried without auto staging and without the cache.
		for (UpdateFilter filter : m_filters) {
			if( first ) {
				servers.addIfNotExist(filter.getServers(onlyMandatory, false, false));
				first = false;
			}
			else {
				servers.retainAll(filter.getServers(onlyMandatory, false, false));
			}
		}
		
		return servers;
		
	}
	
	@Override
	public Element toXml() throws PssInternalException {
		return toXml(TYPE_INTERSECT);
	}

	@Override
	protected String getType() {
		return TYPE_INTERSECT;
	}
    
}
