/*
 * Trims the row set to its first N rows when the query has a top-N format info; with no such info
 * the rowset is left as is.
 */
package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.List;

import org.jdom.Element;

public class TopNFormatter extends AFormatter {

	public TopNFormatter() {
		setFormatterType(IFormatter.TOP_N_FORMATTER_TYPE);
	}

	@Override
	public void execute(QueryInfo query, Element rowSetElement) throws FocalPointException {
		QueryFormattersInfo formattersInfo = query.getQueryFormatters();
		TopNFormatInfo formatInfo = (TopNFormatInfo) formattersInfo
		.getFormatInfo(IFormatter.TOP_N_FORMATTER_TYPE);
		
		if (formatInfo != null) {
			int topN = formatInfo.getTopN();
			try {
				Logger.finest("The rowset before performing the top N", new Object[]{rowSetElement});
				List<?> rowsList = rowSetElement.getChildren("row");
				if (rowsList.size() > topN) {
					// Removes from the last index down to topN, so earlier indexes stay valid;
					// removing from JDOM's live list detaches the row, e.g. 5 rows with topN 3
					// drops indexes 4 then 3.
					for (int i = rowsList.size() -1; i >= topN; i--) {
						rowsList.remove(i);
					}
				}
				Logger.finest("The rowset after performing the top N", new Object[]{rowSetElement});
			}
			catch (Exception e) {
				throw FocalPointException.createException("9020151");
			}
		}
	}

}
