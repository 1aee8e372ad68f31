/*
 * Fills in derived columns of a process-availability list response after the base formatting has
 * run. One pass over the rows gathers all ProcessAvailability_id values into a comma list, plus a
 * second list of ids whose instance cell reads {specific}. A predefined query for all ids fills
 * the definition and user columns. A second query, run only when some row was {specific}, fills
 * those rows' instance column. If either query fails, a general response error is set and an
 * InsightException is thrown.
 */
package com.sydalia.insight.jfrd.response.PAConf;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;
import com.sydalia.insight.shared.ErrorCode;

import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class PAListResponseFormater extends BasicResponseFormater {

	public void format() throws InsightException {

		super.format();

		// With no rows there are no ids to look up, so both queries are skipped.
		if (context.pwResponse.getChildren("row").size() == 0) {
			return;
		}

		String rules_paids = "";
		String instances_paids = "";

		Iterator rowsItr = context.pwResponse.getChildren("row").iterator();
		while (rowsItr.hasNext()) {
			Element rowElm = (Element) rowsItr.next();
			// A comma goes only between items, so ids 5 then 7 give "5,7". This string replaces
			// ~pa-ids~ in the query.
			rules_paids += (rules_paids.equals("") ? "" : ",") + rowElm.getChildText("ProcessAvailability_id");
			if (rowElm.getChildText("ProcessAvailability_instance").equals("{specific}")) {
				// The placeholder is cleared first, so a row the instance query does not match
				// shows an empty cell rather than {specific}.
				rowElm.getChild("ProcessAvailability_instance").setText("");
				instances_paids += (instances_paids.equals("") ? "" : ",") + rowElm.getChildText("ProcessAvailability_id");
			}
		}

		Hashtable parameters = new Hashtable();
		parameters.put("~pa-ids~", rules_paids);
		Document queryDoc = QueryUtil.execPredefinedQuery("PAConf-pa-list-rule-col",
				"ps_ispa_predefined_queries.xml", "IS", parameters, true);
		if ((QueryUtil.getQueryErrorCode(queryDoc) == 0) && (QueryUtil.getQueryDbErrorCode(queryDoc) == 0)) {
			// Definitions join every matching query row, while the user column takes only the
			// first match.
			setResponseColumn("ProcessAvailability_def", queryDoc, "ISPR_RULE", true);
			setResponseColumn("ProcessAvailability_user", queryDoc, "ISPR_USER_NAME", false);

			if (instances_paids.length() > 0) {
				// The same parameter table is reused, with ~pa-ids~ overwritten by the narrower
				// list.
				parameters.put("~pa-ids~", instances_paids);
				queryDoc = QueryUtil.execPredefinedQuery("PAConf-pa-list-instance-col",
						"ps_ispa_predefined_queries.xml", "IS", parameters, true);
				if ((QueryUtil.getQueryErrorCode(queryDoc) == 0) && (QueryUtil.getQueryDbErrorCode(queryDoc) == 0)) {
					setResponseColumn("ProcessAvailability_instance", queryDoc, "INSTANCE", true);
				} else {
					context.insightRequest.getResponseError().setGeneralError(ErrorCode.FAILD_TO_RETRIEVE_PW_DATA,"Failed to retrieve data from Performance Warehouse.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint." ,"ERROR",null);
					throw new InsightException(
							new PsiLogMsg("3010047", new String[] { "PAConf-pa-list-rule-col",
									"ps_ispa_predefined_queries.xml", "IS" }));
				}
			}
		} else {
			context.insightRequest.getResponseError().setGeneralError(ErrorCode.FAILD_TO_RETRIEVE_PW_DATA,"Failed to retrieve data from Performance Warehouse.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint." ,"ERROR",null);
			throw new InsightException(new PsiLogMsg("3010047", new String[] { "PAConf-pa-list-rule-col",
					"ps_ispa_predefined_queries.xml", "IS" }));
		}
	}
	
	/**
	 * Finds, for each response row, the first query row whose ISPD_ID equals its
	 * ProcessAvailability_id and copies queryColName into responseColName. With concatanate set,
	 * it keeps reading while the following rows carry the same id, joining values with ", ". Query
	 * rows (5,A),(5,B),(7,C) give row 5 "A, B" and row 7 "C".
	 */
	private void setResponseColumn(String responseColName, Document queryDoc, String queryColName, boolean concatanate) {
		Iterator responseRowsItr = context.pwResponse.getChildren("row").iterator();
		while (responseRowsItr.hasNext()) {
			Element responseRowElm = (Element) responseRowsItr.next();
			String reqponsePaid = responseRowElm.getChildText("ProcessAvailability_id");
			Element queryRowElm = null;
			Iterator queryRowsItr = queryDoc.getRootElement().getChild("rowset").getChildren("row").iterator();
			while (queryRowsItr.hasNext()) {
				queryRowElm = (Element) queryRowsItr.next();
				if (reqponsePaid.equals(queryRowElm.getChildText("ISPD_ID")))
					break;
			}

			// After a scan with no match, queryRowElm holds the last row read, or null for an
			// empty rowset, so the id is checked again. Unmatched rows keep their text.
			if ((queryRowElm != null) && (reqponsePaid.equals(queryRowElm.getChildText("ISPD_ID")))) {
				responseRowElm.getChild(responseColName).setText(queryRowElm.getChildText(queryColName));
				if (concatanate) {
					while (queryRowsItr.hasNext()) {
						queryRowElm = (Element) queryRowsItr.next();
						if (!reqponsePaid.equals(queryRowElm.getChildText("ISPD_ID"))) {
							break;
						}
						responseRowElm.getChild(responseColName).setText(
								responseRowElm.getChildText(responseColName) + ", "
										+ queryRowElm.getChildText(queryColName));
					}
				}
			}
		}
	}
}
