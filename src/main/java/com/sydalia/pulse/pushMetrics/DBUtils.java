/*
 * Runs a named predefined query, read from PREDEFINED_QUERIES_FILE, on the fixed "pw" connection
 * pool and returns the answer as a JDOM document, wrapping any retriever failure in an
 * InfraException that names the query.
 */
package com.sydalia.pulse.pushMetrics;

import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Map;

import org.jdom.Document;

public class DBUtils
{
	public static final String PREDEFINED_QUERIES_FILE = "pu_pw_predefined_queries.xml";

	/**
	 * The map carries the query's named parameter values; Metric, for example, passes
	 * INDICATOR_IDS and ENTITY_ID here.
	 */
	public static Document queryI3InstallationDB(String queryName, Map<String,String> ht) throws PssInternalException
	{
		try
		{
			String poolConn = "pw"; // the pw connection, not configurable

	
			QueriesBuilder qb = new QueriesBuilder(poolConn, false);
			MetaDataBuilder mtbd = new MetaDataBuilder();
			mtbd.setTimeout(40000);
			qb.addPreDefinedRequest("500",queryName, null, null, PREDEFINED_QUERIES_FILE, mtbd, ht, null);
			Document xmlDoc = qb.runRequestInFocal();
	
			return xmlDoc;
		}
		catch (RetrieverException e)
		{
			throw new InfraException(e, "error requesting pw. queryName: " + queryName);
		}
	}
	
}
