/*
 * Runs the parameterless "GetApplications" query from the retriever queries file and streams every
 * row as XML through the inherited printResult, which frees the query afterwards.
 */
package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.retriever.core.RetrieverConsts;
import com.sydalia.infra.retriever.core.RetrieverWorker;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

public class Applications extends RetrieverWorker
{
	/*
	 *       perform work
	 */
	@Override
	protected void doWorkInternal() throws PssInternalException
	{
		// produce Query
		I3DbResultSetQuery query	= new I3DbResultSetQuery("GetApplications", RetrieverConsts.QUERIES_FILE);
		
		// print
		printResult(query);
	}
}
