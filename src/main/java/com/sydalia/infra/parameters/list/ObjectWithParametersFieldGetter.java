/*
 * Supplies EnhancedList with field values by asking each list element, cast to
 * InterfaceObjectWithParameters, for its parameters under the configuration given at construction,
 * then reading the named parameter.
 */
package com.sydalia.infra.parameters.list;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.EnhancedListFieldInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * Get the fields from the parameters of an object implementing InterfaceObjectWithParameters
 */
public class ObjectWithParametersFieldGetter implements EnhancedListFieldInterface
{
	private Object m_configuration;
	private HashMap<Object, Parameters> m_objectParameters = new HashMap<Object, Parameters>();

	public ObjectWithParametersFieldGetter(Object configuration)
	{
		m_configuration = configuration;
	}
	/**
	 * True installs a new empty map, dropping earlier entries; false removes the map so every
	 * lookup goes straight to the element.
	 */
	public void setGetParametersOnlyOnce(boolean onlyOnce)
	{
		if (onlyOnce)
			m_objectParameters = new HashMap<Object, Parameters>();
		else
			m_objectParameters = null; // in order to save memory
	}
	
	public String getFieldValue(Object listElement, String fieldName) throws PssInternalException
	{
		Parameters parameters = null;
		if (m_objectParameters != null) 
			parameters = m_objectParameters.get(listElement);
		// With no map, or no entry for this element, the parameters come from the element itself;
		// an element of another type fails the cast.
		if (parameters == null)
		{
			InterfaceObjectWithParameters object = (InterfaceObjectWithParameters)listElement;
			parameters = object.getParameters(m_configuration);
		}
		return parameters.getParameterValue(fieldName, true);
	}

}
