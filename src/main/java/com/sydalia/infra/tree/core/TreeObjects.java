/*
 * List of tree objects that adds field filtering and printing in answer to list or filter
 * requests. Both operations pass the same four complex field names, so those fields are handled as
 * item lists rather than as plain values.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.infra.parameters.list.ObjectWithParametersFieldGetter;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;
import java.util.LinkedList;

import org.jdom.Element;

/*
 * class to represent list of tree objects
 * supports the PSS standard functions of giving the list
 */	

public class TreeObjects<Type extends InterfaceTreeObject> extends LinkedList<Type>
{
	/**
	 * A new list is built on every call, so callers can't change the shared set of complex field
	 * names.
	 */
	private LinkedList<String> getComplexFields()
	{
		LinkedList<String> complexItems = new LinkedList<String>();
		complexItems.add("ENVIRONMENTS_LINKS");
		complexItems.add("INSTANCES");
		complexItems.add("APPTIERS_IDS");
		complexItems.add("ENVIRONMENTS_IDS");
		
		return(complexItems);
	}
	
	public void filterByField(String fieldName, Object requiredValue) throws PssInternalException
	{
		// The filter runs through an EnhancedList built over this list, which reads fields with an
		// ObjectWithParametersFieldGetter.
		EnhancedList<Type> list = new EnhancedList<Type>(this, new ObjectWithParametersFieldGetter(null));
		list.setItemsListFields(getComplexFields());
		list.filterByField(fieldName, requiredValue);
	}
	
	public void print(Element request, PrintStream output) throws PssInternalException
	{
		ObjectWithParametersList<InterfaceTreeObject> list = new ObjectWithParametersList<InterfaceTreeObject>();
		// Elements are copied into an ObjectWithParametersList so its request handler can filter
		// them and write them to output.
		list.addAll(this);
		list.handleListOrFilterRequest(request, output, null, null, getComplexFields(), null);
	}
	
}
