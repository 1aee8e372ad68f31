/*
 * Ties one required field to every action item that needs it, so a field shared by several items
 * appears once in the grouped dialog. Equality and hash follow the field, which is its name, and
 * this is what lets the connection list find an existing entry. getXmlDialog renders the field
 * once and keeps its default only when all items resolve the same default without running scripts.
 */
package com.sydalia.infra.actionitem.core.field;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;

public class ActionItemRequiredFieldConnection
{
	private ActionItemRequiredField m_field;
	private ActionItems m_items = new ActionItems();
	
	public ActionItemRequiredFieldConnection(ActionItemRequiredField field, ActionItem item) throws PssInternalException
	{
		m_field = field;
		addItem(item);
	}

	public void addItem(ActionItem item) throws PssInternalException
	{
		m_items.add(item);
	}

	public boolean equals(Object obj)
	{
		return equals((ActionItemRequiredFieldConnection)obj);
	}

	public boolean equals(ActionItemRequiredFieldConnection other)
	{
		return m_field.equals(other.m_field);
	}
	
	public int hashCode()
	{
		return m_field.hashCode();
	}
	
	public Element getXmlDialog(int server, GuiApi gui, UiLanguage language, Parameters configuredValues) throws PssInternalException
	{
		// With a single item the default may come from a detection script, since false is passed
		// for doNotRunScript.
		if(m_items.getSize() == 1)
			return m_field.getXmlDialog(server, m_items.getItems().getFirst(), gui, language, false, configuredValues);
		
		// loop on all action items and check whether the default value to be shown is the same
		Element mainElement = null;
		String lastDefaultValue = null;
		boolean skipDefaultValue = false;
		for(ActionItem item : m_items.getItems())
		{
			// With several items scripts are never run, and the element kept is the one rendered
			// for the last item visited.
			Element temp = m_field.getXmlDialog(server, item, gui, language, true, configuredValues);
			String currentDefaultValue = m_field.getDefaultValue(server, item, gui, language, true, configuredValues);
			
			mainElement = temp;
			// The first item only seeds the comparison; e.g. defaults "a", "a", "b" pass twice and
			// then mismatch on the third, which stops the loop.
			if(lastDefaultValue == null)
			{
				lastDefaultValue = currentDefaultValue;
				continue;
			}
			
			if(currentDefaultValue == null)
			{
				skipDefaultValue = true;
				break;
			}
			
			if(!currentDefaultValue.equals(lastDefaultValue))
			{
				skipDefaultValue = true;
				break;
			}
			
			lastDefaultValue = currentDefaultValue;
		}
		
		// When items disagree the dialog shows the field without any default value.
		if(skipDefaultValue)
			mainElement.removeChild(ActionItemRequiredField.DEFAULT_VALUE);
		
		return mainElement;
	}
	
	/**
	 * Hands out the internal collection itself, so changes made through it affect this connection.
	 */
	public ActionItems getItem()
	{
		return m_items;
	}
}
