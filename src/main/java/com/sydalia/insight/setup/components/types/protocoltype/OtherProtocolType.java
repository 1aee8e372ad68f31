/*
 * A Code that stores any extra synonym strings, in order, after its main protocol code. The first
 * synonym is the display text, and resource keys use the PROTOCOL_TYPE_ prefix.
 */
package com.sydalia.insight.setup.components.types.protocoltype;

import com.sydalia.shared.util.collection.Code;

import java.util.LinkedList;

public class OtherProtocolType extends Code
{
	LinkedList<String> m_protocolType = new LinkedList<String>();

	public OtherProtocolType(String type, String... typeSyns)
	{
		super(type);

		for (String str : typeSyns)
		{
			m_protocolType.add(str);
		}
	}

	public LinkedList<String> getProtocolType()
	{
		return m_protocolType;
	}

	public String getProtocolTypeDisplay()
	{
		// Needs at least one synonym; with none, get(0) throws IndexOutOfBoundsException.
		return m_protocolType.get(0);
	}

	@Override
	protected String getResourceTextPrefix()
	{
		return "PROTOCOL_TYPE_";
	}
}
