/*
 * A Code that stores any extra synonym strings, in order, after its main type code. The first
 * synonym serves as display text, and resource keys use the APPTIER_TYPE_ prefix.
 */
package com.sydalia.insight.setup.components.types.apptiertype;

import com.sydalia.shared.util.collection.Code;

import java.util.LinkedList;

public class OtherAppTierType extends Code
{
	LinkedList<String> m_apptierType = new LinkedList<String>();

	public OtherAppTierType(String type, String... typeSyns)
	{
		super(type);

		for (String str : typeSyns)
		{
			m_apptierType.add(str);
		}
	}

	public LinkedList<String> getApptierType()
	{
		return m_apptierType;
	}

	public String getAppTierTypeDisplay()
	{
		// Needs at least one synonym; with none, get(0) throws IndexOutOfBoundsException.
		return m_apptierType.get(0);
	}

	@Override
	protected String getResourceTextPrefix()
	{
		return "APPTIER_TYPE_";
	}
}
