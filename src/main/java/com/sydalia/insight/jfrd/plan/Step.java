package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.FileQueriesBuilder;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.response.ResponseError;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * System step is a class the represent a step in the request plan.
 * This class is base for all specific steps.
 */

public class Step
{
	/**
	 * Instance of the parsed request.
	 */
	public InsightRequest insightRequest;
	public int sequenceNumber;
	/**
	 * Instance of the pw queries.
	 */
	public List pwQueries = new ArrayList();
	private QueriesBuilder queryBuilder;
	/**
	 * The document object returned from PW.
	 */
	private Document pwXmlResponse;

	/**
	 * Constructor. Creates the queries builder, file based when enabled.
	 * @throws InsightException
	 */
	public Step() throws InsightException
	{
		// The file based builder is chosen when enabled; both builders are created with the "IS"
		// id.
		if (FileQueriesBuilder.isEnabled())
			queryBuilder = new FileQueriesBuilder("IS", false);
		else queryBuilder = new QueriesBuilder("IS", false);
	}
	
	/**
	 * Whether this step does the final clean task that ends a session.
	 */
	public boolean isCleanStep()
	{
		return false;
	}	
	
	/**
	 * Build pw request according to the insight request.
	 *
	 * @param insightRequest - The request object.
	 * @param sequenceNumber - Number of current query.
	 * @throws InsightException
	 */
	public void buildSql(InsightRequest insightRequest, int sequenceNumber) throws InsightException
	{
		// Subclasses call this first so later steps and executeStep can read the request and
		// sequence number.
		this.insightRequest = insightRequest;
		this.sequenceNumber = sequenceNumber;
	}

	/**
	* This method adds a query to the query list. 
	*
	* @param pwQuery - The query.
	* @param queryId - The name or ID of the query.
	* @param bindVarList - bind vars list
	* @param metaData - MetaDataBuilder
	*/
	public void addQuery(String pwQuery, String queryId,List bindVarList, MetaDataBuilder metaData)
	{ 
		queryBuilder.addFreeQuery(queryId, pwQuery, metaData, bindVarList);
	}

	/**
	* Adds a predefined query to retrieve a property.
	* Uses am IS standard predefined requests XML file.
	*
	* @param queryId  - The query ID in PW
	* @param queryName - The query name in the predefined requests XML file.
	* @param parameters - Query parameters
	* @param bindVarList - bind vars list
	*/
	public void addPredefinedQuery(String queryId, String queryName, Hashtable parameters,List bindVarList)
	{
		addPredefinedQuery(queryId, queryName, "ps_is_predefined_queries.xml", parameters, bindVarList);
	}

	/**
	* Adds a predefined query to retrieve a property.
	* Uses a user defined predefined requests XML file.
	*
	* @param queryId  - The query ID in PW
	* @param queryName - The query name in the predefined requests XML file.
	* @param fileName - The name of the defined requests XML file.
	* @param parameters - Query parameters
	* @param bindVarList - bind vars list
	*/
	public void addPredefinedQuery(String queryId,String queryName, String fileName, Hashtable parameters ,List bindVarList)
	{
		// Predefined queries use a limit of 1200000, while the prepare step's free query uses
		// 10000.
		MetaDataBuilder metaData =new MetaDataBuilder(-1,0,1200000);
		queryBuilder.addPreDefinedRequest(queryId, queryName, fileName, metaData, parameters, bindVarList);
	}
	
	/**
	 * Activate query in PW.
	 *
	 * @throws InsightException
	 */
	public Document executeStep() throws InsightException
	{
		if (PsiLog.idDebug(PsiConstants.PSI_SQL_DBG))
			PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG, queryBuilder.toDocument(), true);
		// Needs insightRequest, so buildSql must have run before this step executes.
		ResponseError responseError = insightRequest.getResponseError();
		
		try
		{
			// Authentication happens before any request is sent; a failure records error 1311 on
			// the response and stops the step.
			QueryUtil.authenticatePool();
		}
		catch (InsightException ie)
		{
			responseError.setGeneralError(ErrorCode.CONNECTION_POOL_ERROR,
                                          "Cannot authenticate Database connection.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint.", "ERROR", null);
			throw new InsightException(new PsiLogMsg("3010039"), ie);
		}

		// Activate PW query.
		try
		{
			PsiLog.logDebug(PsiConstants.PSI_PERFORMANCE_DBG, "Before sending request to PW " + StringUtils.getCurrTimeStrMill());

			pwXmlResponse = queryBuilder.runRequestInFocal();

			PsiLog.logDebug(PsiConstants.PSI_PERFORMANCE_DBG, "After sending request to PW  " + StringUtils.getCurrTimeStrMill());

			if (PsiLog.idDebug(PsiConstants.PSI_SQL_DBG))
				PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG, pwXmlResponse, true);
		}
		catch (RetrieverException retrE)
		{
			responseError.setGeneralError(ErrorCode.FAILD_TO_RETRIEVE_PW_DATA,
			                      "Failed to retrieve data from Performance Warehouse.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint.",
			                      "ERROR", null);
			throw new InsightException(new PsiLogMsg("3010040"), retrE);
		}
		catch (Exception e)
		{
			responseError.setGeneralError(ErrorCode.ERROR_ON_SERVER,
			                      "Failed to retrieve data from Performance Warehouse.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint.",
			                      "ERROR", null);
			throw new InsightException(new PsiLogMsg("3010040"), e);
		}

		// check for error
		analyzeResponse(responseError);
		return pwXmlResponse;
	}

	/**
	* Analyze PW's XML response.
	*
	* @throws InsightException
	**/
	private void analyzeResponse(ResponseError responseError) throws InsightException
	{
		Element rowsets = pwXmlResponse.getRootElement();

		// The root element must be named "rowsets"; any other root is treated as malformed.
		if ((rowsets.getName()).compareTo("rowsets") != 0)
		{
			throw new InsightXMLException(new PsiLogMsg("3010023", new String[] { "rowsets" }));
		}

		Element error = rowsets.getChild("error");

		// An error element with a code is required even on success: a code of 0 means success,
		// while a missing error or code element is a malformed response.
		if (error != null)
		{
			Element code = error.getChild("code");

			if (code != null)
			{
				// A code that is not numeric throws NumberFormatException here, not an
				// InsightException.
				int retCode = Integer.parseInt(code.getText());

				if (retCode != 0)
				{
					// A nonzero code triggers the controller checks and logs the error element
					// before raising error 1310.
					Controller.getInstance().requestToRunChecks();
					PsiLog.printXmlDoc(0L, new Document((Element) error.clone()), true);
					responseError.setGeneralError(ErrorCode.INTERNAL_DB_ERROR,
						"An internal database error returned from Performance Warehouse, check database status.", "ERROR", null);
					throw new InsightException(new PsiLogMsg("3010050"));
				}
			}
			else
			{
				throw new InsightXMLException(new PsiLogMsg("3010023", new String[] { "code" }));
			}
		}
		else
		{
			throw new InsightXMLException(new PsiLogMsg("3010023", new String[] { "error" }));
		}
	}
}
