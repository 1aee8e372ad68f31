/*
 * Runs one predefined query from a query file against the "hsql" pool and returns the raw response
 * document. Any RetrieverException is wrapped in the unchecked PssInspectRunTimeException.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.logger.Logger;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;

public final class PssIsDatabaseParams
{


	/**
	 * The request is sent to the named server only when the name is non-null and the port is
	 * positive; otherwise it runs in process. When isFine is true, both the request and the
	 * response document are logged.
	 */
	public static Document execPredefinedQuery(String i3ServerName, int port, String queriesFileName, String queryName, Hashtable parameters, List variables, boolean setV6Compatablity, Logger log, boolean isFine) {

		QueriesBuilder queryBuilder = new QueriesBuilder("hsql", true);
		try {
			queryBuilder.addPreDefinedRequest(queryName, queryName, null, null, queriesFileName, null, parameters, variables);
			if (isFine)
			  log.fine("HSQL Query Document:\n" + XMLUtils.getFormattedDocString(queryBuilder.toDocument()));
			Document dbResponse;
			if (i3ServerName != null && port > 0)
				dbResponse = queryBuilder.sendRequestToServer(i3ServerName, port);
			else
				dbResponse = queryBuilder.runRequestInFocal();
			if (isFine)
			  log.fine("HSQL Query Document:\n" + XMLUtils.getFormattedDocString(dbResponse));
			return dbResponse;
		} catch (RetrieverException e)   {
			throw new PssInspectRunTimeException("PssIsDatabaseParams:execPredefinedQuery Cannot execute predefiend query " + queryName, e);
		}
	}
}
