/*
 * Answers a tiers-graph request for one application and writes the merged result into the response
 * element. doWork reads the APPLICATION_ID from the request's navigation predicate and loads that
 * application's tiers with a predefined query. It then queues one over-time query per tier, up to
 * Constants.MAX_TIERS_IN_GRAPH, in a QueriesBuilder and runs them all in one call. It passes the
 * returned rowsets to buildGuiResponseForTiersGraph, which merges the per-tier results into a
 * single rowset keyed by DATESTAMP. Failures in either query stage become error elements on the
 * response, while a predicate with another key throws PssInternalException.
 */
package com.sydalia.tpm.requests.applications;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.HoleFillingData;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.shared.Constants;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.QueryUtilities;
import com.sydalia.tpm.shared.RequestParser;
import com.sydalia.tpm.shared.ResponseErrorDetails;
import com.sydalia.tpm.shared.ResponseUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class RequestGetTiersGraph implements InterfaceRequestXml
{
	/**
	 * DATESTAMP names both the hole-filling time column and the column copied into each graph row;
	 * SUM_RESPONSE_TIME is the per-tier value read from each query row.
	 */
	private final String DATESTAMP            = "DATESTAMP";
	private final String SUM_RESPONSE_TIME    = "SUM_RESPONSE_TIME";
	
	private static final String APPLICATION_ID = "APPLICATION_ID";

	public void doWork(final Element request, final Element response) throws Throwable
	{
		// Collects every per-tier query so that all of them are sent in the single
		// runRequestInFocal call after the loop.
		QueriesBuilder queriesBuilder = new QueriesBuilder("pw", true);
		String queryName = "";
		//check that request contains APPLICATION_ID predicate
		Element predicate = request.getChild("parameters").getChild("context").
		getChild("navigation").getChild("predicate");
		// Only the first predicate under navigation is checked; if its key is anything else,
		// control goes to the exception at the end of the method.
		if(predicate.getAttribute("key").getValue().equals(APPLICATION_ID)){
			String applicationId = predicate.getChild("value").getText();
			//prepare bind variable
			List<BindVariable> allTiersVariables = new ArrayList<BindVariable>();
			// The application id is bound at position 1 as a NUMBER for the getTiersForGraph
			// query.
			allTiersVariables.add(new BindVariable(1, applicationId, "NUMBER"));
			StringBuffer errorsDetailsSbf = new StringBuffer("");
			//Get relevant tiers from repository
			List<Element> rows = (List<Element>) QueryUtilities.runQuery(Constants.GET_ALL_TIER_FOR_GRAPH_PDQ, 
					Constants.PDQ_FILE_NAME, 
					(Hashtable<?, ?>) null, 
					allTiersVariables, errorsDetailsSbf);			
			// Any text that runQuery appended to the buffer counts as failure: the reply gets
			// error code 36624 and no graph queries are queued.
			if (errorsDetailsSbf.length() > 0)
			{
				response.addContent(RequestParser.buildErrorResponseElem(request.getAttributeValue("id"),
						36624, 
						errorsDetailsSbf.toString(),
						null));
				return;
			}
			
			Element paramsElement = request.getChild("parameters");
			/*
			 * Extract the SummaryLevel & TimeFrom & TimeTo parameters
			 */
			Map<String, String> timeFrameParamsMap = RequestParser.parseTimeFrameParameters(paramsElement);
			Hashtable<String,String> params = new Hashtable<String, String>();
				
			// Two summary levels are kept: the real level returned by RequestParser and the level
			// the GUI sent, and both go into params.
			String summaryLevel = RequestParser.getRealSummaryLevel(timeFrameParamsMap.get("summary-level"));
			String guiSummaryLevel = timeFrameParamsMap.get("summary-level");
			params.put("Summary_Level", summaryLevel);
			params.put("Gui_Summary_Level", guiSummaryLevel);
			params.put("FromDate", timeFrameParamsMap.get("from"));
			params.put("ToDate", timeFrameParamsMap.get("to"));			

			// The GUI range and summary level, the DATESTAMP column and "N/A" go to every queued
			// query through the shared metaDataBuilder.
			HoleFillingData hfd = new HoleFillingData(
					timeFrameParamsMap.get("from"),
					timeFrameParamsMap.get("to"),
					timeFrameParamsMap.get("summary-level"),
					DATESTAMP,
					"N/A");

			MetaDataBuilder metaDataBuilder = new MetaDataBuilder();
			metaDataBuilder.setHoleFillingData(hfd);

			
			
			// The cap keeps tier numbers within the tiersAdded array built later; for example,
			// with 14 tier rows only the first 10 get graph queries.
			for(int i=0; i < rows.size() && i < Constants.MAX_TIERS_IN_GRAPH; i++){
				Element row = rows.get(i);
				Tier currentTier = new com.sydalia.tpm.requests.applications.Tier();
				if (currentTier != null)
				{
					//set staff about the tier
					QueryUtilities.parseRow(currentTier, row);
					//check the technology type it
					String tierType = currentTier.getTierType();
					// valueOf throws IllegalArgumentException for a type missing from
					// Constants.TierTechnology; for Sap tiers a summary level of "T" is sent as
					// "T5" and any other level is sent unchanged.
					if(Constants.TierTechnology.valueOf(tierType).getTech().equals("Sap")){
						if(summaryLevel.equals("T"))
							params.put("Summary_Level_For_Sap", "T5");
						else 
							params.put("Summary_Level_For_Sap", summaryLevel);
					}
					// params is one table used for every tier, so AppTier_Id is overwritten on
					// each pass before the query is queued.
					params.put("AppTier_Id", currentTier.geTierID());
					// For example, types "JE" and "DN" both give "OverTimeGraphForJ2EE" and "SP"
					// gives "OverTimeGraphForSap"; the name serves as both request id and
					// predefined query name.
					queryName =  "OverTimeGraphFor" + Constants.TierTechnology.valueOf(tierType).getTech();
					queriesBuilder.addPreDefinedRequest(queryName, 
							queryName, 
							Constants.PDQ_FILE_NAME, 
							metaDataBuilder, params, null);
				}
			}
			
			//handle error and response from focal
			Document doc = queriesBuilder.runRequestInFocal();
			Element rowsets = doc.getRootElement();
			ResponseErrorDetails errorResponse =   QueryUtilities.checkForQueriesErrors(rowsets);
			// A partial failure with some valid rows is only logged and the graph is still built;
			// with no valid rows the reply is error 36625.
			if(errorResponse.getDescription().length() > 0) {
				if(errorResponse.getNumOfValidRows() <= 0)
				{
					FpLogger.getLogger().severe("7020071", "Internal error in getting tiers graph. Error description: " + errorResponse, new String[]{errorResponse.getDescription()});
					response.addContent(RequestParser.buildErrorResponseElem(request.getAttributeValue("id"), 36625, errorResponse.getDescription(), null));
					return;
				}
				else 
					FpLogger.getLogger().severe("7020071", "Internal error in getting tiers graph. Error description: " + errorResponse, new String[]{errorResponse.getDescription()});
			}
			buildGuiResponseForTiersGraph(rowsets, request, response);
		}
		else{
			throw new PssInternalException("Failed getting tiers graph. Missing application_id");
		}
	}
	
	/**
	 * Builds one rowset with the request's id and an error element "0". The first rowset that has
	 * rows creates one graph row per row, holding DATESTAMP and TIERn_SUM. Each later rowset with
	 * rows appends its TIERn_SUM to the existing rows in the same order. tierNum counts every
	 * rowset, empty ones included, so column numbers follow rowset position.
	 */
	private void buildGuiResponseForTiersGraph(final Element tiersData, final Element request, final Element response) {
		List<Element> queriesRowsetsList = (List<Element>) tiersData.getChildren("rowset");
		if (queriesRowsetsList != null)
		{			
			Element responseRowsets = new Element("rowsets");
			Element responseRowset = new Element("rowset");
			responseRowset.setAttribute(new Attribute("id", request.getAttributeValue("id")));
			responseRowset.addContent(ResponseUtil.createErrorElement("0"));
			Iterator<Element> queriesRowsetsIterator = queriesRowsetsList.iterator();
			boolean isFirst = true;
			// Marks which tier numbers returned data; its length is the maximum tier count, so
			// empty columns are added for all ten slots.
			boolean[] tiersAdded = new boolean[Constants.MAX_TIERS_IN_GRAPH];
			int tierNum = 1;
			while(queriesRowsetsIterator.hasNext())
			{
				Element tierRowset = queriesRowsetsIterator.next();
				List<Element> tierRows = XmlUtility.getChildren(tierRowset, "row");
				if (tierRows.size() > 0)
				{
					tiersAdded[tierNum-1] = true;
					int rowNum = 0;
					Iterator<Element> tierRowsIterator = tierRows.iterator();
					List<Element> graphRows = XmlUtility.getChildren(responseRowset, "row");
					Iterator<Element> graphRowsIterator = graphRows.iterator();
					while (tierRowsIterator.hasNext())
		            {
						Element tierRow = tierRowsIterator.next();
						if (isFirst)
						{
							Element graphRow = new Element("row");
							graphRow.setAttribute("rownum", String.valueOf(rowNum));
							graphRow.addContent(new Element(DATESTAMP).setText(tierRow.getChildText(DATESTAMP)));
							graphRow.addContent(new Element("TIER" + tierNum + "_SUM").setText(tierRow.getChildText(SUM_RESPONSE_TIME)));
							responseRowset.addContent(graphRow);
						}
						else
						{
							// Rows are paired by position, which relies on each later tier
							// returning no more rows than the first tier with data.
							Element graphRow = graphRowsIterator.next();							
							graphRow.addContent(new Element("TIER" + tierNum + "_SUM").setText(tierRow.getChildText(SUM_RESPONSE_TIME)));
						}
						rowNum++;
		            }
					isFirst = false;
				}
				tierNum++;
			}
			//add empty columns for the tiers that returned no data
			if (!isFirst)
			{
				List<Element> graphRows = XmlUtility.getChildren(responseRowset, "row");
				Iterator<Element> graphRowsIterator = graphRows.iterator();
				while (graphRowsIterator.hasNext())
	            {
		            Element graphRow = graphRowsIterator.next();
		            for (int tierCounter = 0 ; tierCounter < tiersAdded.length ; tierCounter++)
		            {
		            	if (tiersAdded[tierCounter] == false)
		            	{
		            		graphRow.addContent(new Element("TIER" + (tierCounter+1) + "_SUM"));
		            	}
		            }
	            }
			}
			responseRowsets.addContent(responseRowset);
			response.addContent(responseRowsets);
		}
	}

	/**
	 * Returns no stream, because doWork writes its reply into the response element instead.
	 */
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

}
