package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.List;

import org.jdom.Element;

/**
 * this formatter examine the return values of the query to determine if we need to filter 
 *  out an "All" row.
 */
public class RemoveAllRowFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "remove-all";
	
	public static final String ALL_COLUMN_KEY = "FIRST_SORT_COLUMN";
	public static final String ALWAYS_REMOVE = "alwaysRemove";
	public static final String ALWAYS_PRESENT = "alwaysPresent";
	public static final String PRESENT_IF_MORE_THAN_ONE = "presentIfMoreThanOne";
	
	public RemoveAllRowFormatter()
	{
		super();
		setFormatterType(FORMATTER_TYPE);
	}

	/**
	 * Removes the "All" row if needed.
	 * 
	 * @param queryInfo - the query info object
	 * @param element - the query result as JDOM
	 */
	public void execute(QueryInfo queryInfo, Element element) throws FocalPointException
	{
		QueryFormattersInfo formattersInfo = queryInfo.getQueryFormatters();
		RemoveAllRowFormatterInfo info = (RemoveAllRowFormatterInfo) formattersInfo.getFormatInfo(FORMATTER_TYPE);
		String shouldRemoveAllRow = info.getShouldRemoveAllRow();
		
		List rows = element.getChildren("row");
				
		Logger.fine("RemoveAllRowFormatter");
		
		int rowsLen = rows.size();
		// With presentIfMoreThanOne, the All row is removed only when there are 1 or 2 rows,
		// meaning the All row plus at most one other. With alwaysPresent or any other value,
		// nothing is removed.
		if (shouldRemoveAllRow.equals(ALWAYS_REMOVE) || (shouldRemoveAllRow.equals(PRESENT_IF_MORE_THAN_ONE) && (rowsLen <= 2) && (rowsLen > 0)))
		{
			for (int i =0 ; i < rowsLen; i++)
			{
				Element row = (Element) rows.get(i);
				// Every row is expected to have FIRST_SORT_COLUMN. Only the first row whose value
				// is 1 is removed.
				if (row.getChild(ALL_COLUMN_KEY).getText().equals("1"))
				{
					rows.remove(row);
					Logger.fine("'All' row was removed");
					// The loop breaks right after removing, so the shrunken list is never indexed
					// with the old length.
					break;
				}
			}			
		}
	}
}
