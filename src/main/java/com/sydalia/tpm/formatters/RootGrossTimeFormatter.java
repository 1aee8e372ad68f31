package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.query.QueryInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * For Web TopN requests, this formatter:
 * 1. Creates a map of root node Ids to gross time sums 
 * 2. Iterates over all the rows and adds to every row its root gross time sum
 */
public class RootGrossTimeFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "root-gross-time";
	
	public static final String NODE_ROOT_ID = "NODE_ROOT_ID";
	public static final String GROSS_TIME_SUM = "GROSS_TIME_SUM";
	public static final String PARENT_ID = "PARENT_ID";
	public static final String ROOT_GROSS_TIME_SUM = "ROOT_GROSS_TIME_SUM";
	public static final String NO_PARENT_ID = "-1";
	public static final String APPLICATION_NODE = "-1";

	
	public RootGrossTimeFormatter()
	{
		super();
		setFormatterType(FORMATTER_TYPE);
	}

	/**
	 * For Web TopN requests, this formatter:
	 * 1. Creates a map of root node Ids to gross time sums 
	 * 2. Iterates over all the rows and adds to every row its root gross time sum
	 * 
	 * @param queryInfo - the query info object
	 * @param element - the query result as JDOM
	 */
	public void execute(QueryInfo queryInfo, Element element) throws FocalPointException
	{
		// Keys are parsed as double, so "5" and "5.0" refer to the same root.
		Map<Double, Double> rootGrossTimeSumByRootIdMap = new HashMap<Double, Double>();
		Element boldElem = null;
		String rootId, parentId;
		
		List rows = element.getChildren("row");
		
		int rowsLen = rows.size();
		
		if (rowsLen > 0)
		{
			//1. Creates a map of root node Ids to gross time sums
			for (int i = 0; i < rowsLen; i++)
			{
				Element row = (Element) rows.get(i);
				boldElem = row.getChild(PARENT_ID);
				if (boldElem != null)
				{
					parentId = boldElem.getText();
					// Only rows with PARENT_ID -1 are roots. If two roots share an id, the later
					// row's value wins.
					if (NO_PARENT_ID.equals(parentId))
					{
						rootGrossTimeSumByRootIdMap.put(Double.parseDouble(row.getChild(NODE_ROOT_ID).getText()) , Double.parseDouble(row.getChild(GROSS_TIME_SUM).getText()));
					}
				}
			}
			
			//2. Iterates over all the rows and adds to every row its root gross time sum
			if (rootGrossTimeSumByRootIdMap != null && rootGrossTimeSumByRootIdMap.size() > 0)
			{
				for (int i = 0; i < rowsLen; i++)
				{
					Element row = (Element) rows.get(i);
					boldElem = row.getChild(NODE_ROOT_ID);
					if (boldElem != null)
					{
						rootId = boldElem.getText();
						// The id -1 marks the application node, which has no root entry.
						if (!NO_PARENT_ID.equals(rootId))  // don't handle Application Node
						{
							// If a root id is missing from the map, unboxing the null value throws
							// NullPointerException.
							double rootGrossTimeSum = rootGrossTimeSumByRootIdMap.get(Double.parseDouble(rootId));
							
							//format the root gross time sum + convert it to string with only two places AFTER the dot
							NumberFormat formatter = new DecimalFormat("#0.00");
							// For example, 12.345 gives "12.35", and 0.5 gives "0.50".
							String rootGrossTimeSumStr = formatter.format(rootGrossTimeSum);
								
							//add the Root Gross time sum to the row xml body
							Element rootGrossTimeElem = new Element(ROOT_GROSS_TIME_SUM);
							if (rootGrossTimeElem != null) 
							{
								rootGrossTimeElem.setText(rootGrossTimeSumStr);
								row.addContent(rootGrossTimeElem);
							}
						}
					}
				}
			}
		}
	}
}
