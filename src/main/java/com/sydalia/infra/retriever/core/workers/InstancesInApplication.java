/*
 * Lists the instances of one technology inside one application: the mandatory "technology" text
 * and the "main-application-id" integer become the bind variables of "GetInstancesInApplication",
 * and its rows stream out as a rowset.
 */
package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.retriever.core.RetrieverConsts;
import com.sydalia.infra.retriever.core.RetrieverWorker;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class InstancesInApplication extends RetrieverWorker
{
	/*
	 *       perform work
	 */
	@Override
	protected void doWorkInternal() throws PssInternalException
	{
		// get parameters
		Element request			    = getRequest();
		String  technology      	= XmlUtility.getChildTextMandatory(request, "technology");
		int     applicationId       = XmlUtility.getChildTextMandatoryAsInt(getRequest(), "main-application-id");
		
		// collect params
		QuickBind bind           = new QuickBind();
		bind.add(technology);
		// The two add calls fix the variable order, technology first and application id second,
		// and the named query's placeholders must follow that order.
		bind.add(applicationId);

		// produce Query
        I3DbResultSetQuery query    = new I3DbResultSetQuery("GetInstancesInApplication", RetrieverConsts.QUERIES_FILE, bind.getVariables());
		
		// print
		printResult(query);
	}
}
