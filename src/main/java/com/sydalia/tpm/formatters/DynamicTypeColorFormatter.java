package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.tpm.expert.j2ee.dynamicTypes.DynamicTypesManager;
import com.sydalia.tpm.shared.FpLogger;

import java.util.List;

import org.jdom.Element;

/**
 * this formatter changes the nodetype_color handling for the tree-view dynamic types nodetype.
 * 
 * in case the color is dynamic (-1) the color is taken from the dynamic types registry.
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
	 * The position in this array is the registry color index, with 0 for custom. It must keep the
	 * same length and order as INVOCATION_COLOR_ID.
	 */
	private final String TREE_COLOR_ID[] = 
	{
	  		"6" 			//Custom
			,"22"
		,"13"
			,"14"
		,"17"
			,"18"
	};

	private final String INVOCATION_COLOR_ID[] = 
	{
	  		"705" 			//Custom
			,"721"
		,"712"
			,"713"
		,"716"
			,"717"
	};
	
	public DynamicTypeColorFormatter()
	{
		super();
		setFormatterType(FORMATTER_TYPE);
	}

	/**
	 * Replaces dynamic type colors with the color ids from the registry.
	 * 
	 * @param queryInfo - the query info object
	 * @param element - the query result as JDOM
	 */
	public void execute(QueryInfo queryInfo, Element element) throws FocalPointException
	{
						
		List rows = element.getChildren("row");
		
	
		Logger.fine("DynamicTypeColorFormatter");
		
		int index;
		// A row that has neither color column gets empty color and type, so it never matches the
		// dynamic marker and is left unchanged.
		for (Element tmpRow : (List<Element>)rows)
		{
			String color;
			String type;						
			Element treeTypeColor = tmpRow.getChild(TREE_COLOR_COLUMN);
			Element invocationTypeColor = tmpRow.getChild(INVOCATION_COLOR_COLUMN);
			
			if (treeTypeColor != null)
			{
				color = treeTypeColor.getText();				
				// The tree column wins when both columns are present. Only that column is
				// rewritten.
				type = tmpRow.getChild(TREE_NODE_TYPE).getText();
			}
			else if (invocationTypeColor != null)
			{
				color = invocationTypeColor.getText();
				type = tmpRow.getChild(INVOCATION_NODE_TYPE).getText();
			}
			else
			{
				color = "";
				type ="";
			}
			Logger.fine("DynamicTypeColorFormatter type=" + type);
			if (color.equals(DYNAMIC_TYPE_IDENTIFIER)) //need to fetch type from registry
			{
				color=DynamicTypesManager.getInstance().getTypeColor(type);	
				FpLogger.getLogger().fine("-1", "DynamicTypeColorFormatter color=" + color, null);

				// A null color, or one without the prefix, falls back to index 0.
				if (color != null && color.startsWith(REG_COLOR_PREFIX))
				{
					String index_string = "";
					if (color.equals(REG_COLOR_PREFIX + "_Custom"))
					{
						index = 0;
					}
					else
					{
						try //in case the registry isn't reliable, default to custom
						{
							// For example "color3" gives index 3. The index is not checked against
							// the array, so a value of 6 or more, or a negative one, would throw
							// ArrayIndexOutOfBoundsException.
							index_string = color.substring(REG_COLOR_PREFIX.length());
							index = Integer.parseInt(index_string);
						}
						catch (Exception e) 
						{
							// Any text after the prefix that is not a number falls back to the
							// custom index 0.
							index=0;
						}
					}
				}
				else
				{
					index = 0;
				}
				if (treeTypeColor != null)
				{
					treeTypeColor.setText(TREE_COLOR_ID[index]);
					FpLogger.getLogger().fine("-1", "DynamicTypeColorFormatter treeColor:id=" + TREE_COLOR_ID[index], null);

				}
				else if (invocationTypeColor != null)
				{
					invocationTypeColor.setText(INVOCATION_COLOR_ID[index]);
					FpLogger.getLogger().fine("-1", "DynamicTypeColorFormatter invocationColor:id=" + INVOCATION_COLOR_ID[index], null);
					
				}
					
			}
		}
	}

}
