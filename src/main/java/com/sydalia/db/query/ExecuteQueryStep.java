/*
 * Runs one predefined query as a request step. init reads the query name and an optional metadata
 * definition from XML. execute resolves the query's file, connection pool and bind variables and
 * submits the query through a QueriesBuilder. It reports success only when the run raised nothing
 * and no error was reported in the result root or its rowset.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.RequestParser;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverXMLException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

import org.jdom.Document;
import org.jdom.Element;

public class ExecuteQueryStep extends PredefinedQueryStep implements
		QueryRequestStep {

    private String queryName;

	private MetaDataBuilder stepMdbd = null;  //meta data that may be defined for this step

	public boolean execute(RequestParser requestParser,
			MetaDataBuilder mdbdParam, Hashtable parameters) {
		Logger log = requestParser.log();
		boolean logFine = log.isLoggerLevelEnabled(Level.FINE);
		boolean successFlag = true;
		if (logFine) {
			log.fine("Start execute the ExecuteQueryStep step");
		}
		MetaDataBuilder mdbd = null; // meta data builder for assignments
		// Metadata defined in the step's own params overrides the request's metadata.
		if (stepMdbd == null)
			mdbd = mdbdParam; // use request meta data
		else
			mdbd = stepMdbd; // use step's meta data
		ArrayList allBindVars = new ArrayList();
		FpQueries pwQueries = FpQueries.getQueries();
		FpQueryItem pwQuery = pwQueries.getQuery(queryName);
		String xmlFileName = pwQuery.getQueryFile();
		String connectionPool = getQueryConnectionPool(pwQuery, requestParser);
		// Bind variables depend on the query's count time range and on the request.
		allBindVars = getBindVariables(pwQuery.queryCountTimeRange(),
				requestParser);
		if (logFine)
			log.fine("allBindVars=" + allBindVars);
		QueriesBuilder qb = new QueriesBuilder(connectionPool, true, false,false);
		qb.addPreDefinedRequest(requestParser.getRequestId(), queryName, null,
				null, xmlFileName, mdbd, parameters, allBindVars);
		try {
			if (logFine) {
				log.fine("Running request to focal");
			}
			Document resultSet = qb.runRequestInFocal();
			// The root is checked first; the rowset child is only checked when the root reports no
			// error.
			if (pwErrorReported(resultSet.getRootElement(),log)) //check for errors reported by focal
				successFlag = false;
			else if (pwErrorReported(resultSet.getRootElement().getChild("rowset"),log))
				successFlag = false;
		} catch (Exception e) {
			// Any exception from running the query or reading its result is logged and turns the
			// step into a failure instead of propagating.
			log
					.config(
							"-1",
							"Error while trying to execute the step statement: "
									+ queryName, null);
			successFlag = false;
		}
		return successFlag;
	}

	public void init(Element params, Logger log) {
		log.fine("Starting analyze ExecuteQueryStep");
		Element queryElement = params.getChild("query");
		Element mdbdElement = params.getChild("metadata");
		if (queryElement != null)
			queryName = queryElement.getText();
		// Bad metadata XML fails configuration with an IllegalArgumentException; without a query
		// element, the name stays null.
		if (mdbdElement != null) {
			log.fine("MetaData element found, Trying to use it");
			try {
				stepMdbd = new MetaDataBuilder();
				stepMdbd.fromElement(mdbdElement);
			} catch (RetrieverXMLException rxe) {
				throw new IllegalArgumentException(
						"Error while trying to parse meta data from XML element ",
						rxe);
			}
		}
	}

	/**
	 * Does nothing with the query result and always reports success.
	 */
	public boolean postExecute(RequestParser requestParser,
			MetaDataBuilder mdbd, Hashtable parameters, Element queryResult) {
		return true;
	}
}
