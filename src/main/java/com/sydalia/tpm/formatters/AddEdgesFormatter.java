package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.query.QueryInfo;

import java.util.List;

import org.jdom.Element;

/**
 * Inserts edges nodes like: (Route): ---> (application) <br/>.
 */
public class AddEdgesFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "add-edges";

	// constructor
	public AddEdgesFormatter()
	{
		super();
		setFormatterType(FORMATTER_TYPE);
	}

	/**
	 * Since the webService needs the application node that represent the application and the Route node,
	 * we need to add this row from the formatter.
	 * 
	 * @param queryInfo - the query info object
	 * @param element - the query result as JDOM
	 */
	public void execute(QueryInfo queryInfo, Element element) throws FocalPointException
	{
		QueryFormattersInfo formattersInfo = queryInfo.getQueryFormatters();
		AddEdgesFormatterInfo info = (AddEdgesFormatterInfo) formattersInfo.getFormatInfo(FORMATTER_TYPE);
		String instanceName = info.getInstanceName();
		// The row whose DESTINATION_NAME is ROOT_NODE_NAME becomes the application node; its name
		// is replaced by the instance name from the formatter info.
		Element application = null;
		List rows = element.getChildren("row");
		double nestedRowsServiceTimeSum = 0;
		int rowsLen = rows.size();
		if (rowsLen > 0)
		{
			int idCounter = 0;
			// The loop bound is the original row count, so edge rows appended at index rowsLen
			// during the loop are never visited as source rows.
			for (int i = 0; i < rowsLen; i++)
			{
				Element row = (Element) rows.get(i);
				Element destinationName = row.getChild("DESTINATION_NAME");
				if (destinationName.getText().equals("ROOT_NODE_NAME"))
				{
					application = row;
					application.getChild("DESTINATION_NAME").setText(instanceName);
				}
				else
				{
					String tmpDoubleStr = row.getChild("SERVICE_TIME_SUM").getText();
					double rowServiceTimeSum = Double.parseDouble(tmpDoubleStr);
					nestedRowsServiceTimeSum += rowServiceTimeSum;

					// Nested rows are renumbered 1, 2, 3 and so on in order, and each edge gets
					// rowsLen plus that number, so with 3 rows the edges get ids 4 and 5.
					idCounter++;
					row.getChild("UNIQUE_ID").setText(String.valueOf(idCounter));

					// add the edge row:
					Element newRow = new Element("row");
					newRow.addContent(new Element("UNIQUE_ID").setText("" + (rowsLen + idCounter)));
					newRow.addContent(new Element("IS_EDGE").setText("true"));
					// SOURCE_ID 0 points every edge at the application node, which is never given
					// a UNIQUE_ID here.
					newRow.addContent(new Element("SOURCE_ID").setText("0")); //the uniqueId of the to-be node (on the Retriever side)
					newRow.addContent(new Element("TARGET_ID").setText(row.getChild("UNIQUE_ID").getText())); // the uniqueId of the nodes in the next level
					newRow.addContent(new Element("DESTINATION_NAME"));
					newRow.addContent(new Element("NODE_TEXT").setText("0"));
					newRow.addContent(new Element("SERVICE_TIME_AVG"));
					newRow.addContent(new Element("SERVICE_TIME_SUM"));
					newRow.addContent(new Element("INVOCATIONS_SUM").setText(row.getChild("INVOCATIONS_SUM").getText()));
					newRow.addContent(new Element("DESTINATION_TYPE"));
					// The invocation count moves from the nested row onto its edge, so it is not
					// reported twice.
					row.getChild("INVOCATIONS_SUM").removeContent();
					// Inserting at rowsLen places each edge after all the original rows. Later
					// edges go in front of earlier ones, so the edges end up in reverse order.
					rows.add(rowsLen, newRow); // add the new row to the rows list
				}
			}

			// The affected-rows count only changes when there is more than one row. A single row
			// means there are no nested rows, so no edges were added.
			if (rowsLen > 1) // don't change the values if only edges
			{
				Element rowsetInfo = element.getChild("rowset-info");
				Element affecedRowsElem = rowsetInfo.getChild("affected-rows");
				int tmpInt = Integer.parseInt(affecedRowsElem.getText());
				// Adds one edge per original row minus the application row. For example, 4 rows
				// with one application row gives 3 edges.
				affecedRowsElem.setText("" + (tmpInt + rowsLen - 1)); // -1 because we count the edges nodes
												
				if (application != null)
				{								
						double tmpAppServiceTimeSum = Double.parseDouble(application.getChild("SERVICE_TIME_SUM").getText());
						double tmpAppInvocations = Double.parseDouble(application.getChild("INVOCATIONS_SUM").getText());
						// The application's own gross time is its total minus the time of its
						// nested rows. For example, 100 minus (30 plus 20) gives 50.
						double appGrossTimeSum = tmpAppServiceTimeSum - nestedRowsServiceTimeSum;
				
						// A result of zero or less leaves the original sum in place, but the
						// average below still uses the subtracted value.
						if (appGrossTimeSum > 0) 
							application.getChild("SERVICE_TIME_SUM").setText("" + appGrossTimeSum);
				
						if (tmpAppInvocations == 0) 
							application.getChild("SERVICE_TIME_AVG").setText("0");
						else 
							application.getChild("SERVICE_TIME_AVG").setText("" + appGrossTimeSum / tmpAppInvocations);
									
					}
				}

			// The application's invocation count is cleared even when there is only one row.
			if (application != null) application.getChild("INVOCATIONS_SUM").removeContent();
		}
	}
}
