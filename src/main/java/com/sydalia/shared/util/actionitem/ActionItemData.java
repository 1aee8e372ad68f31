/*
 * Holds one action item as a UI message plus a blocking flag, built either from given values or
 * from a "main" XML element. toXml writes the same layout that the XML constructor reads, so items
 * can be sent, cached and rebuilt.
 */
package com.sydalia.shared.util.actionitem;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;

import org.jdom.Element;

public class ActionItemData
{
	private static final String BLOCKING = "blocking";

	private UiMessage m_resource;
	private boolean m_isBlocking;

	public ActionItemData(Element main) throws PssInternalException
	{
		// A missing blocking child, or any text other than "true" (case ignored), gives false,
		// because Boolean.parseBoolean returns false for null.
		m_isBlocking = Boolean.parseBoolean(main.getChildText(BLOCKING));
		m_resource = UiMessageXml.getUiMessage(main, true, null);
	}

	public ActionItemData(UiMessage resource, boolean isBlocking)
	{
		m_resource = resource;
		m_isBlocking = isBlocking;
	}

	public UiMessage getResource()
	{
		return m_resource;
	}

	public Element toXml() throws PssInternalException
	{
		Element main = new Element("main");
		main.addContent(UiMessageXml.toXml(m_resource));
		main.addContent(new Element(BLOCKING).setText(Boolean.toString(m_isBlocking)));
		return main;
	}

	public boolean isBlocking()
	{
		return m_isBlocking;
	}

	@Override
	public String toString()
	{
		return m_resource.toString();
	}
}
