/*
 * Walks the result rows and, where a row's color column holds the DYNAMIC_TYPE_IDENTIFIER marker,
 * asks DynamicTypesManager for that row's type color and replaces the marker with a fixed color
 * id. A tree color column takes precedence over an invocation color column, and the matching node
 * type column supplies the type. Rows with other colors, or with neither column, are left
 * unchanged.
 */
package com.sydalia.j2ee.focalpoint.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.dynamicTypes.DynamicTypesManager;

import java.util.List;

import org.jdom.Element;

/**
 * Formatter to convert  registered type color into full color.
 * It is used for tree and invocations objects
 */
public class DynamicTypeColorFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "dynamic-type-color";
	public static final String TREE_COLOR_COLUMN = "TREE_TYPE_COLOR";
	public static final String INVOCATION_COLOR_COLUMN = "INVOCATION_TYPE_COLOR";
	public static final String DYNAMIC_TYPE_IDENTIFIER = "-1";
	public static final String TREE_NODE_TYPE = "NODE_TYPE";
	public static final String INVOCATION_NODE_TYPE = "INVOCATION_TYPE";
	public static final String REG_COLOR_PREFIX = "color";
	
	/**
	 * Parallel to INVOCATION_COLOR_ID: the same index picks the same registry color for trees and
	 * for invocations.
	 */
	private final String TREE_COLOR_ID[]={"6", "22", "13", "14", "17", "18"};
	private final String INVOCATION_COLOR_ID[]={"705", "721", "712", "713", "716", "717"};
	
	
	public DynamicTypeColorFormatter()
	{
		this.setFormatterType(FORMATTER_TYPE);
	}
	
	public void execute(QueryInfo query, Element rowSet)
			throws FocalPointException
    {

		List<Element> rowsList = rowSet.getChildren("row");
		Element row;
		Logger.fine("DynamicTypeColorFormatter");
		String type;
		for (int i = 0; i < rowsList.size(); i++) {
			row = rowsList.get(i);
			
			Element treeColor = row.getChild(TREE_COLOR_COLUMN);
			Element invocationColor = row.getChild(INVOCATION_COLOR_COLUMN);
			// Starts empty so that rows with neither color column fail the marker test and are
			// skipped.
			String typeColor = "";
			type = "";
			if (treeColor!=null){
				typeColor = treeColor.getText();
				type = row.getChild(TREE_NODE_TYPE).getText();
			} else if  (invocationColor!=null) {
				typeColor = invocationColor.getText();
				type = row.getChild(INVOCATION_NODE_TYPE).getText();
			}
			
			Logger.fine("DynamicTypeColorFormatter type=" + type);
			
			if (typeColor.equals(DYNAMIC_TYPE_IDENTIFIER)) {
				String colorFromRegistry = DynamicTypesManager.getInstance().getTypeColor(type);
				FpLogger.getLogger().fine("-1","DynamicTypeColorFormatter color=" + colorFromRegistry, null);
				int index;
				// Null, unprefixed, color_Custom and non-numeric registry colors all map to index
				// 0; otherwise the digits after the prefix are the index, so color3 gives tree id
				// 14 or invocation id 713.
				if (colorFromRegistry!=null &&colorFromRegistry.startsWith(REG_COLOR_PREFIX)) {
					if (colorFromRegistry.equals("color_Custom"))
						index= 0;
					else
						try{
						index= Integer.parseInt(colorFromRegistry.substring(REG_COLOR_PREFIX.length()));
						} catch(Exception e) {
							index = 0;
						}
				}else
					index  = 0;
				// The column that supplied the marker is the one rewritten.
				if (treeColor!=null)
				{
					treeColor.setText(TREE_COLOR_ID[index]);
					FpLogger.getLogger().
						fine("-1","DynamicTypeColorFormatter treeColor:id=" + TREE_COLOR_ID[index], null);
				} else if  (invocationColor!=null)  {
					invocationColor.setText(INVOCATION_COLOR_ID[index]);
					FpLogger.getLogger().
						fine("-1","DynamicTypeColorFormatter invocationColor:id=" + INVOCATION_COLOR_ID[index], null);
				}
				
			} 
		}

	}
}
