/*
 * Base for filters whose servers come from a database query that returns server ids in an ID
 * column; subclasses only supply the query.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class UpdateFilterQuery extends UpdateFilter {
	protected abstract I3DbResultSetQuery getQuery() throws PssInternalException;

	@Override
	public DbServers getServersFilter(boolean onlyMandatory) throws PssInternalException {
		DbServers servers = new DbServers();
		
		if( onlyMandatory ) {
			return servers;
		}
		
		// Each id is resolved against all servers loaded here. An id with no matching server is
		// skipped, and a repeated id adds its server once.
		DbServers allServers = DbServers.loadAll(true, false);
		
		I3DbResultSetQuery query = getQuery();
		try {
			Parameters row;
			while( (row = query.getNextRow()) != null ) {
				int serverId = row.getParameterValueAsInteger("ID", true);
				DbServer dbServer = allServers.getById(serverId, false);
				if( dbServer == null ) {
					continue;
				}
				
				servers.addIfNotExists(dbServer);
			}
		}
		finally {
			query.free();
		}
		
		return servers;
	}
}
