/*
 * Lists the instances of one technology: the request's mandatory "technology" text becomes the
 * only bind variable of "GetInstances", and the rows stream out as a rowset through printResult.
 */
package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.retriever.core.RetrieverConsts;
import com.sydalia.infra.retriever.core.RetrieverWorker;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class Instances extends RetrieverWorker
{
	/*
	 *       perform work
	 */
	@Override
	protected void doWorkInternal() throws PssInternalException
	{
		// get parameters
		Element request			= getRequest();
		// Read before anything is printed, so if this mandatory read fails, no partial rowset
		// reaches the output.
		String  technology      = XmlUtility.getChildTextMandatory(request, "technology");
		
		// collect params
		QuickBind bind			= new QuickBind();
		bind.add(technology);
		
		// produce Query
        I3DbResultSetQuery query    = new I3DbResultSetQuery("GetInstances", RetrieverConsts.QUERIES_FILE, bind.getVariables());
		
		// print
		printResult(query);
	}
}
