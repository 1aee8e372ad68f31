/*
 * Holds a linked list of parameter-bearing objects and answers list or filter requests by writing
 * XML to a stream. The setters choose the rowset and row element names (default rowset and row),
 * the configuration passed to each item's getParameters, and the internal data handed to
 * extensions; they take effect only if called before handleListOrFilterRequest. That method wraps
 * the list in an EnhancedList that reads fields through ObjectWithParametersFieldGetter, then
 * either prints every row followed by the rowset info, or hands the request to the enhanced list's
 * column listing.
 */
package com.sydalia.infra.parameters.list;

import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.Set;

import org.jdom.Element;

/**
 * ObjectWithParametersList - a list of objects that implement InterfaceObjectWithParameters
 */
public class ObjectWithParametersList<ObjectType extends InterfaceObjectWithParameters> extends LinkedList<ObjectType>
{
	private String m_rowsElements = "rowset";
	private String m_rowElements = "row";
	private Object m_internalData;
	private Object m_configuration;
	
	public ObjectWithParametersList()
	{
		super();
	}

	public ObjectWithParametersList(LinkedList<ObjectType> list)
	{
		super();
		this.addAll(list);
	}

	public void setConfiguration(Object configuration)
	{
		m_configuration = configuration;
	}

	public void setRowsElement(String name) 
	{
		m_rowsElements = name;		
	}

	public void setRowElement(String name) 
	{
		m_rowElements = name;		
	}

	public void setInternalData(Object internalData)
	{
		m_internalData = internalData;
	}
	/**
	 * A request with a column-name child gets the column listing; a null request, or one without
	 * that child, gets the full rowset. Ad hoc items, when given, are printed before the list's
	 * own items, and cdata is passed through to each item's XML printing.
	 */
	public void handleListOrFilterRequest(Element request, PrintStream output, LinkedList<String> numeric, Set<String> cdata, LinkedList<String> itemsListFields, LinkedList<? extends InterfaceObjectWithParameters> adhocItems) throws PssInternalException
	{
		UiLanguage ln = new UiLanguage(request); 
		// create the enhanced list - this will perform all the list/filter/paging on the data
		EnhancedList<ObjectType> enhancedList = new EnhancedList<ObjectType>(this, new ObjectWithParametersFieldGetter(m_configuration));
		enhancedList.setNumericFields(numeric);
		enhancedList.setItemsListFields(itemsListFields);
		// Called before the branch below, so the rowset info element it returns is available to
		// print after the rows.
		Element rowsetInfo = enhancedList.handleFilterSortAndPaging(request, true, true, true);
		
		// check if list request or filter required
		String columnName = null;
		if (request != null)
		{
			columnName = request.getChildText("column-name");
		}
		if (columnName == null)
			// filter required
		{
			XmlStreamWriter.printXmlTagStart(output, m_rowsElements, null);
			if (adhocItems != null)
				for(InterfaceObjectWithParameters item : adhocItems)
				{
					printItem(m_rowElements, m_internalData, item, output, cdata);
				}
			for(InterfaceObjectWithParameters item : this)
			{
				printItem(m_rowElements, m_internalData, item, output, cdata);
			}
			// The rowset info is written inside the rowset element, after the last row.
			new XmlPrinter(rowsetInfo).print(output);
			XmlStreamWriter.printXmlTagEnd(output, m_rowsElements);
		}
		else
			// list request required
		{
			enhancedList.printList(output, columnName, ln, true);				
		}
	}

	/**
	 * Writes one row as a start tag, the item's parameters as XML, any extension output and an end
	 * tag; parameters use this list's configuration, while internalData comes from the argument.
	 */
	public void printItem(String rowElementName, Object internalData, InterfaceObjectWithParameters item, PrintStream output, Set<String> cdata) throws PssInternalException
	{
		output.print(XmlStreamWriter.getXmlTagStart(rowElementName, null)); // start tag with no attributes
		// print the parameters
		item.getParameters(m_configuration).printXml(output, cdata);
		// Only items that also implement the extension interface add output between their
		// parameters and the end tag.
		if (item instanceof ObjectWithParametersAndExtensionInterface )
		{
			ObjectWithParametersAndExtensionInterface extension = (ObjectWithParametersAndExtensionInterface)item;
			extension.printExtension(output, internalData);
		}
		output.print(XmlStreamWriter.getXmlTagEnd(rowElementName)); // end tag
	}
	
}
