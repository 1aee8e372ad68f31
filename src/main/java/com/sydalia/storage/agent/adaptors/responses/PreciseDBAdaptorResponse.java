/*
 * Holds database rows as a RowAPI list and, separately, a JDOM Element set through setElement.
 * This class does not link the two. toString lists every row.
 */
package com.sydalia.storage.agent.adaptors.responses;

import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class PreciseDBAdaptorResponse extends AdaptorResponse
{

	private List<RowAPI> rowList;

	private Element      rowListElement;

	public PreciseDBAdaptorResponse (List<RowAPI> rowList)
	{
		this.rowList = rowList;
	}

	/**
	 * Starting with an empty list lets getRowList and toString work before any rows are set.
	 */
	public PreciseDBAdaptorResponse ()
	{
		this.rowList = new ArrayList<RowAPI>();
	}

	public void setRowList (List<RowAPI> rowList)
	{
		this.rowList = rowList;
	}

	public List<RowAPI> getRowList ()
	{
		return rowList;
	}

	public String toString ()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("PreciseDBAdaptorResponse[");
		// Rows are appended with a "row = " prefix and no separator, so rows A and B print as
		// "PreciseDBAdaptorResponse[row = Arow = B]".
		for (RowAPI row : rowList)
		{
			buffer.append("row = ")
				.append(row.toString());
		}
		buffer.append("]");
		return buffer.toString();
	}

	public Element getElement ()
	{
		return rowListElement;
	}

	public void setElement (Element res)
	{
		this.rowListElement = res;
	}
}
