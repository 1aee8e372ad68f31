package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.response.tree.STCTreeResponseFormater;
import com.sydalia.insight.jfrd.response.tree.TreeResponseFormater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Class represents as a format plan, which holds information about
 * the proper formatters for the response. It divides the response to a parts of rowsets and give each
 * element the right proper formatters.
 * Afterwards, after using the right formatters, the FormatPlan creates the response and remove in parts the rowsets
 * which were processed to the general response.
 * There can be multiple formatter for one element.
 * In case of no specific formatter for the element, the basic formatter is used.
 * 
 */
public class FormatPlan {

	private InsightRequest insightRequest;

	/**
	 * constructor for formater plan
	 * @param insightRequest current requset
	 */
	public FormatPlan(InsightRequest insightRequest) {
		this.insightRequest = insightRequest;
	}

	/**
	 * This method creates a formatted responses, which will be returned to
	 * the UI client.<br>
	 * The method will follow several steps for each predefined request tag:
	 * <ul>
	 * <li>Adds proper formatter/s to each predefined request</li>
	 * <li>Formats each of the rosets under the predefined tag.</li>
	 * <li>Remove the tag from the response</li>
	 * <li>Set a new sturcture for the response</li>
	 * </ul>
	 */
	public void format(List responses) throws InsightException {
		List formattedResponses = new ArrayList();
		Element elRowsets = null;
		Document docRowsets = null; 
		// Each response with rowsets is replaced by a new "rowsets" document holding only the
		// processed rowsets; otherwise the original is kept.
		Iterator responseItr = responses.iterator();
		while (responseItr.hasNext()) {
			Document response = (Document)responseItr.next();
			if (response != null) {
				List rowsets = response.getRootElement().getChildren("rowset");
				//if the rowset list is empty than there is no element in the xml under the root element
				Iterator rowsetIterator = rowsets.iterator();
				if (rowsetIterator.hasNext()) {
				elRowsets = new Element("rowsets");
					docRowsets = new Document( elRowsets);
				} else {
					docRowsets = null;
				}
					
				Element rowset;
				while (rowsetIterator.hasNext()) {
					FormatterContext context = new FormatterContext();
					context.insightRequest = insightRequest;
					rowset = (Element)rowsetIterator.next();
					context.pwResponse = rowset;
					// The GUI id drops the NOT_AVAILABLE_ prefix so rollup rowsets find their
					// request query.
					context.pwQueryId = context.pwResponse.getAttributeValue("id");

					/* look for "NOT_AVAILABLE_.*__(.*)" to extract the query-id needed for rollup queries*/
					context.guiQueryId = getGuiQueryId(context.pwQueryId);

					context.guiQuery = insightRequest.getDataQuery(context.guiQueryId);
					if (context.guiQuery == null) {
						// queries not found in the request are left unformatted
						continue;
					}
					// choose the appropriate formater plan for the query
					List plan = chooseFormaterPlan(context.guiQuery);
					// A null plan means inline queries and non-last parts are left unformatted and
					// remain in the original document.
					if (plan != null) {
						List parts = getPartRowsets(context, rowsets);						

						Iterator formaterItr = plan.iterator();
						while (formaterItr.hasNext()) {
							BasicResponseFormater formater = (BasicResponseFormater)formaterItr.next();
							Iterator partItr = parts.iterator();
							// Every part context is set, but only the last one stays when format
							// runs, so each formatter formats one context.
							while (partItr.hasNext()) {
								formater.setContext((FormatterContext)partItr.next());
							}
							formater.format();
						}
						// A query's own formatter runs after the plan formatters.
						BasicResponseFormater formater = context.guiQuery.getQuery().getFormater();
						if (formater != null) {
							formater.setContext(context);
							formater.format();
						}
						//remove the rowset only if it has been processed
						rowsetIterator.remove();
						// elRowsets is non-null here because a rowset was iterated.
						elRowsets.addContent(rowset);
					}
					
				}
				// The input list is emptied and refilled at the end, so callers see the formatted
				// documents in place.
				responseItr.remove();
				if( docRowsets != null)
					formattedResponses.add(docRowsets);
				else
					formattedResponses.add(response);
			}
		}
		responses.clear();
		responses.addAll(formattedResponses);
	}

	/**
	 * return the guiID
	 * @param queryId
	 * @return Query id without the NOT_AVAILABLE_ prefix
	 */
	private String getGuiQueryId(String queryId) {
		//if the query is rollup one, then extract the actual query id 
		if (queryId.startsWith("NOT_AVAILABLE_")) {
			// For NOT_AVAILABLE_<code>__<id>, returns <id>.
			return queryId.substring(queryId.indexOf("__") + 2);
		}
		return queryId;
	}
	
	/**
	 * This method adds the right formatter for the element.<br>
	 * The method puts on the list the formatters that will be used during the formatting process.
	 * @return list of the user formaters
	 */
	private List chooseFormaterPlan(DataQuery query) {
		List plan = null;
		if (queryIsToBeFormatted(query)) {
			plan = new ArrayList();			
			if(query.isOverview()){
				plan.add(new OverviewResponseFormater());
			}
			if (query.getbaselineCalc() && query.getIsOverTime() && !query.isOsLoad() ){ // we have baseline data that should be mixed
				plan.add(new OvetTimeBaselineResponseFormater());
			}
			if (query.isAvailabilityStatus()){
				plan.add(new AvailabilityStatusResponseFormater());
			}
			if (query.isPAAvailabilityStatus()){
				plan.add(new PAAvailabilityStatusResponseFormater());
			}
			if (query.isOraSql()){
				plan.add(new OraSqlResponseFormater());
			}
			if (query.getIsOverTime() && query.isOsLoad()){
				plan.add(new OsLoadResponseFormater());
			}
			if (query.isLongText()){
				plan.add(new LongTextResponseFormater());
			}
			if (query.isSTCTree()) {
				plan.add(new STCTreeResponseFormater());
			}
			if (query.isTree()) {
				plan.add(new TreeResponseFormater());
			}
			if (query.isMainTable()) {
				plan.add(new STCTableResponseFormater());
			}
			if(query.isKeepSort()){
				plan.add(new KeepSortFormater());
			}
			if (query.isInstancesTable()) {
				plan.add(new STCInstancesTableResponseFormatter());
			}
			if( query.isAvgQuery()){
				plan.add(new BaseStcAvgResponseFormatter());
			}
			// With no specific flag set, the basic formatter still checks for errors and empty
			// rows.
			if (plan.size()==0) {
				plan.add(new BasicResponseFormater());
			}

		}
		return plan;
	}

	/**
	 * Return list of part rowsets
	 * @param context current context
	 * @param rowsets rowset list
	 * @return part rowsets list
	 */
	private List getPartRowsets(FormatterContext context, List rowsets) {
		List parts = new ArrayList(); 
		if (!context.guiQuery.isPart()) {
			///Since it isn't a part we add the context and return the parts list
			parts.add(context);
			return parts;
		}
		String commonName = context.guiQuery.getCommonNameOfParts();
		int lastPartNum = context.guiQuery.getLastPartNum();
		for (int partNum=1; partNum<=lastPartNum; partNum++) { // loop over the parts
			// Part names follow <common>.part<n>.of<last>, such as q.part2.of3.
			String searchQueryName = commonName + ".part" + String.valueOf(partNum) + ".of" + String.valueOf(lastPartNum);
			Element rowset;
			Iterator it = rowsets.iterator();
			while (it.hasNext()) { // loop over the rowsets
				rowset = (Element)it.next();
				if (rowset.getAttributeValue("id").equals(searchQueryName)) { // we found the rowset
					FormatterContext partContext = new FormatterContext();
					partContext.insightRequest = insightRequest;
					partContext.pwResponse = rowset;
					partContext.pwQueryId = partContext.pwResponse.getAttributeValue("id");
					partContext.guiQueryId = getGuiQueryId(partContext.pwQueryId);
					partContext.guiQuery = insightRequest.getDataQuery(partContext.guiQueryId);
					parts.add(partContext);
				}
			}
		}
		return parts;
	}
	
	/**
	 * Should the query be formatted?
	 * @param qry 
	 * @return boolean if it should be formatted 
	 */ 
	private boolean queryIsToBeFormatted(DataQuery qry) {
		// Only the last part of a split query is formatted; it gathers all parts.
		return (!qry.isInlineQuery() &&  // ..and we're not into a rowset that's an element of a different query
				(!qry.isPart() ||        //           and the query isn't a part...
				qry.isLastPart())        //       or the last part of the part of a query
				);
	}
}
