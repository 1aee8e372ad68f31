package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.OrderByColumnInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.SingleQueryGroup;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.utils.RowsComparator;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * Sorts the row set.
 */


public class SortFormatter extends AFormatter {

	public SortFormatter() {
		setFormatterType(IFormatter.SORT_FORMATTER_TYPE);
	}

	/**
	 * Performs the work
	 * @param query the query info
	 * @param rowSet the row set
	 */
	@Override
	public void execute(QueryInfo query, Element rowSet) throws FocalPointException {

		// Retrieve the orderByGroup from the query group
		SingleQueryGroup firstQueryGroup = query.getSingleQueryGroup(); 
		
		// Column data types come from the top single query's select items.
		SingleQueryInfo firstQuery = query.getTopSingleQuery();
		
		if (firstQueryGroup != null && firstQuery != null) {
			List<?> orderByItems = firstQueryGroup.getOrderByItemsList(); 
			if (orderByItems.size() > 0) {
				HashMap<?, ?> selectItems = firstQuery.getSelectedItems();
				int[] dataTypes = new int[orderByItems.size()];
				for (int i = 0; i < orderByItems.size(); i++) {
					String fieldName = ((OrderByColumnInfo)orderByItems.get(i)).getLogName();
					dataTypes[i] = FormattersManager.getFieldDataType(selectItems, fieldName);
				}
				formatByOrderByItems(rowSet, orderByItems, dataTypes);
			}

		}
	}

	/**
	 * Sorts the rows according to the order by attributes
	 * @param rowSetElement the informat element
	 * @param orderByItems the order by attributes
	 * @param dataTypes the data types of the order by attributes
	 */
	private void formatByOrderByItems(Element rowSetElement, List<?> orderByItems, int[] dataTypes) throws FocalPointException{
		try {
			Logger.finest("The rowset before performing the sort", new Object[]{rowSetElement});
			List<?> rowsList = rowSetElement.getChildren("row");

			if (rowsList.size() > 0) {
				// Rows are copied into an array before removeChildren, because the live list from
				// getChildren empties when they are removed.
				Object[] rows = new Object[rowsList.size()];

				for (int i = 0; i < rowsList.size(); i++)
					rows[i] = rowsList.get(i);
				rowSetElement.removeChildren("row");

				RowsComparator sorter = new RowsComparator(orderByItems, dataTypes);
				// Arrays.sort on objects is stable, so rows that compare equal keep their original
				// order.
				Arrays.sort(rows, sorter);

				for (int i = 0; i < rows.length; i++) {
					Element row = (Element)rows[i];
					// Renumbers the rows 1..n in their new order.
					row.setAttribute("rownum", String.valueOf(i+1));
					rowSetElement.addContent(row.detach());
				}
			}
			Logger.finest("The rowset after performing the sort", new Object[]{rowSetElement});
		}
		catch (Exception e) {
			// All sort errors become error 9020153.
			throw FocalPointException.createException("9020153");
		}
		
	}
}
