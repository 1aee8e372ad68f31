package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiLogMsg;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * This class extends the class TransactionQuery. 
 * TransactionQueryXml class represents the initial transaction query XML tag, as it is 
 * sent by the UI clients
 */
public class TransactionQueryXml extends TransactionQuery {

	/**
	 * Insight form the transaction query from the XML tag
	 * @param request initial XML transaction query 
	 * @throws InsightException if an error occurs while parsing
	 */
	public void initial(Element request) throws InsightException {
		queries = new ArrayList();
		// Missing id and desc become empty strings, which lets the single-query fallback below
		// test for "".
		requestId = request.getAttributeValue("id", "");
		requestDesc = request.getAttributeValue("desc", "");

		Iterator it = request.getChildren("predefined-request").iterator();

		// At least one predefined-request child is required.
		if(!it.hasNext()) {
			throw new InsightXMLException(new PsiLogMsg("3010023", "predefined-request"));
		}

		Element predefinedQuery;
		PredefinedQuery query;

		while(it.hasNext()) {
			predefinedQuery = (Element)it.next();

			query = new PredefinedQueryXml();
			((PredefinedQueryXml) query).initial(request, predefinedQuery);

			// With no id given, the first query's name becomes the transaction id; later queries
			// do not replace it because requestId is then no longer empty.
			if (requestId.equals("")) { // In case of one query
				requestId = query.getQueryName();
			}

			queries.add(query);
		}
	}	
}
