/*
 * Keeps an ordered list of field names that a response must carry, filled from the child element
 * names under a request's required-response-elements element or by explicit adds, and answers
 * whether one name, every name of another instance, or any of them is present.
 */
package com.sydalia.infra.setup.core.collection;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class RequiredFields 
{
	private LinkedList<String> m_requiredFields = new LinkedList<String>();
	
	static public final String REQUIRED_RESPONSE_FIELDS = "required-response-elements";
	
	public RequiredFields()
	{
		
	}
	
	public RequiredFields(String fieldName)
	{
		addRequiredField(fieldName);
	}
	
	public void setRequiredFields(Element request)
	{
		// Replaces rather than merges: earlier entries are dropped even when the request has no
		// required-response-elements child.
		m_requiredFields.clear();
		
		Element requiredFields = request.getChild(REQUIRED_RESPONSE_FIELDS);
		if (requiredFields == null)
		{
			// no need to check required fields. 
			return;
		}
		
		Iterator<?> requiredFieldsIterator = requiredFields.getChildren().iterator();
		while(requiredFieldsIterator.hasNext())
		{
			// Only the child element's name is stored; its text and attributes are not read.
			String fieldName = ((Element)requiredFieldsIterator.next()).getName();
			
			m_requiredFields.add(fieldName);
		}
	}
	
	public void addRequiredField(String fieldName)
	{
		m_requiredFields.addLast(fieldName);
	}
	
	public void addRequiredFields(LinkedList<String> requiredFields)
	{
		m_requiredFields.addAll(requiredFields);
	}
	
	public boolean isFieldRequired(String fieldName)
	{
		return m_requiredFields.contains(fieldName);
	}
	
	/**
	 * True when the other list is empty; a name the other list holds twice needs only one match
	 * here.
	 */
	public boolean containsAll(RequiredFields other)
	{
		Iterator<String> otherIterator = other.m_requiredFields.iterator();
		while(otherIterator.hasNext())
		{
			String field = otherIterator.next();
			if (!m_requiredFields.contains(field))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * False when the other list is empty; returns at the first shared name.
	 */
	public boolean containsPartial(RequiredFields other)
	{
		Iterator<String> otherIterator = other.m_requiredFields.iterator();
		while(otherIterator.hasNext())
		{
			String field = otherIterator.next();
			if (m_requiredFields.contains(field))
			{
				return true;
			}
		}
		
		return false;
	}
}
