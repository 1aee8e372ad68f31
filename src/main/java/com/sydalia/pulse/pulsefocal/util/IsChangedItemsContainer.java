/*
 * Wraps a list of Boolean flags and reads one flag by index as a primitive boolean.
 */
package com.sydalia.pulse.pulsefocal.util;

import java.util.ArrayList;

public class IsChangedItemsContainer
{

	private ArrayList<Boolean> 		m_items		= new ArrayList<Boolean>();

	public IsChangedItemsContainer(ArrayList<Boolean> pList)
	{
		// Keeps the caller's list itself rather than a copy, so later changes to it show through
		// here.
		m_items	= pList;

	}

	public boolean getItemi(int i)
	{
		return (m_items.get(i)).booleanValue();
	}


}
