package com.sydalia.javaperf.integration.query;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * <code>InfrastructureQuery</code> sends a request to i3 FocalPoint and hands
 * the XML answer to <code>processResults()</code> of the subclass.
 * <p>
 * By default the request runs a predefined query (a query name in a predefined
 * query file) on a connection pool of FocalPoint, with the query parameters as
 * its parameters. A subclass may send another request by setting the service
 * code and alias and overriding <code>buildQueryString()</code>.
 */
public abstract class InfrastructureQuery {

	/*
	 * The connection pool (and query section) used when none is given.
	 */
	private static final String DEFAULT_CONNECTION_POOL = "hsql";

	private String connectionPool = null;
	private String predefinedQueryFileName = null;
	private String queryName = null;
	private String querySection = null;

	/*
	 * The service the request is sent to, and the alias of the server that runs it
	 * (alias type followed by alias id, e.g. /product_n_code/ and OR/FP). With no alias
	 * the request goes to FocalPoint.
	 */
	private String serviceCode = QueriesBuilder.RETRIEVER_MESSAGE_CODE;
	private String aliasID = null;
	private String aliasType = null;

	/**
	 * Create an <code>InfrastructureQuery</code> whose request is set up by the
	 * subclass (service code, alias and <code>buildQueryString()</code>).
	 */
	protected InfrastructureQuery() {
	}

	/**
	 * Create an <code>InfrastructureQuery</code> object using the predefined query
	 * <code>queryName</code> defined in <code>predefinedQueryFileName</code>, run on
	 * the "hsql" connection pool and section.
	 * @param predefinedQueryFileName the predefined query file to use for this query
	 * @param queryName the predefined query to execute
	 */
	protected InfrastructureQuery(String predefinedQueryFileName, String queryName) {
		this(DEFAULT_CONNECTION_POOL, predefinedQueryFileName, queryName, DEFAULT_CONNECTION_POOL);
	}

	/**
	 * Create an <code>InfrastructureQuery</code> object using the predefined query
	 * <code>queryName</code> defined in <code>querySection</code> of
	 * <code>predefinedQueryFileName</code>.
	 * @param connectionPool the connection pool to use for this query
	 * @param predefinedQueryFileName the predefined query file to use for this query
	 * @param queryName the predefined query to execute
	 * @param querySection the section in which the query is defined
	 */
	protected InfrastructureQuery(String connectionPool, String predefinedQueryFileName, String queryName, String querySection) {
		this.connectionPool = connectionPool;
		this.predefinedQueryFileName = predefinedQueryFileName;
		this.queryName = queryName;
		this.querySection = querySection;
	}

	protected void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	protected void setAliasID(String aliasID) {
		this.aliasID = aliasID;
	}

	protected void setAliasType(String aliasType) {
		this.aliasType = aliasType;
	}

	/**
	 * Run the query with no parameters.
	 */
	public void invokeQuery() throws JDOMException, InfrastructureQueryException {
		invokeQuery(new QueryParameter[0]);
	}

	/**
	 * Send the query to i3 FocalPoint and then parse the results that are returned.
	 * @param params the query parameters
	 */
	public void invokeQuery(QueryParameter[] params) throws JDOMException, InfrastructureQueryException {
		Document responseDoc;
		try {
			responseDoc = queryI3FocalPoint(params);
		} catch (CommunicationException e) {
			throw new InfrastructureQueryException("Unable to communicate with i3 FocalPoint", e);
		}
		processResults(responseDoc);
	}

	/**
	 * Send the request built by <code>buildQueryString()</code> and return the answer.
	 * @param params the query parameters
	 * @return the XML answer of the server
	 */
	protected Document queryI3FocalPoint(QueryParameter[] params) throws CommunicationException, JDOMException, InfrastructureQueryException {
		Document request;
		try {
			request = new SAXBuilder().build(new StringReader(buildQueryString(params)));
		} catch (IOException e) {
			throw new InfrastructureQueryException("Unable to build the request of query " + queryName, e);
		}
		try {
			ClientRequestor requestor;
			if (aliasID != null) {
				requestor = new ClientRequestor(serviceCode, (aliasType != null ? aliasType : "") + aliasID);
			} else {
				requestor = new ClientRequestor(serviceCode);
			}
			ClientData answer = requestor.sendAndReceive(new ClientData(request));
			Document answerXml = answer.getReturnedXml();
			if (answerXml == null) {
				// the data retriever answers its rowsets in the stream that follows the XML
				answerXml = new SAXBuilder().build(answer.getReturnedInputStream());
			}
			return answerXml;
		} catch (CommunicationException e) {
			throw e;
		} catch (IOException e) {
			throw new CommunicationException("Request " + serviceCode + " failed", e);
		} catch (PssInternalException e) {
			throw new CommunicationException("Request " + serviceCode + " failed", e);
		}
	}

	/**
	 * Build the XML request sent to the server: by default a request to run the
	 * predefined query with the given parameters.
	 * @param params the query parameters (may be null)
	 * @return the request as an XML string
	 */
	protected String buildQueryString(QueryParameter[] params) {
		HashMap parameters = new HashMap();
		for (int i = 0; params != null && i < params.length; i++) {
			parameters.put(params[i].getName(), params[i].getValue());
		}
		QueriesBuilder builder = new QueriesBuilder(connectionPool, true);
		builder.addPreDefinedRequest("1", queryName, querySection, null, predefinedQueryFileName, null, parameters, null);
		return new XMLOutputter().outputString(builder.toDocument());
	}

	/**
	 * Return the value of the parameter named <code>name</code>, or null if
	 * <code>params</code> has no such parameter.
	 */
	protected String getParameterValue(QueryParameter[] params, String name) {
		for (int i = 0; params != null && i < params.length; i++) {
			if (name.equals(params[i].getName())) {
				return params[i].getValue();
			}
		}
		return null;
	}

	/**
	 * Parse the XML returned by the server.
	 * @param doc the answer to the query; null when it could not be obtained
	 */
	protected abstract void processResults(Document doc) throws JDOMException, InfrastructureQueryException;
}
