/*
 * Returns a summary for either one environment or one apptier. doWork picks a predefined query
 * from QUERY_FILE according to which id child the request carries, binds that id, and runs the
 * query through InfraQueriesBuilder. It checks the result for errors before moving its root into
 * the response.
 */
package com.sydalia.infra.sitemap.requests;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.InputStream;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

public class RequestGetSummaryLevel implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-summary-level";
	public static final String QUERY_FILE = "ps_pw_predefined_queries.xml";

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		Element id = request.getChild("environment-id");
		LinkedList<BindVariable> bindVariables = new LinkedList<>();
		String queryName;
		// environment-id takes priority when both children are present; when neither is present
		// the request is rejected with InfraException.
		if (id == null) {
			id = request.getChild("apptier-id");
			if (id == null)
				throw new InfraException(null, "Invalid request,environment-id or apptier-id are expected");
			queryName = "ApptierSummaryLevelQuery";
		} else {
			queryName = "EnvironmentSummaryLevelQuery";
		}
		// The same id text fills bind positions 1 and 2, so the query uses the id twice; for
		// example environment-id 7 binds 7 to both.
		bindVariables.add(new BindVariable(1, id.getText(), "integer"));
		bindVariables.add(new BindVariable(2, id.getText(), "integer"));
		InfraQueriesBuilder queriesBuilder = new InfraQueriesBuilder("pw", true);
		queriesBuilder.addPredefinedInfra(queryName, queryName, QUERY_FILE, null, null, bindVariables);
		Document dbResponse = queriesBuilder.runRequestInFocal();
		Element responseRoot = dbResponse.getRootElement();
		// The result is checked for errors before anything is added to the response.
		XmlAnswer.checkNoErrorAllLevels(responseRoot);
		responseRoot.detach();
		response.addContent(responseRoot);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}

}
