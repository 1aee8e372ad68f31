/*
 * Defines the two support modes, express and full, as shared constants, and maps a mode name to
 * its constant through a table built on the first produce call.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

public class Mode extends Code
{
	public static final  String ELEMENT_NAME = "mode";

	public static final Mode EXPRESS = new Mode("express");
	public static final Mode FULL = new Mode("full");
	
	private static ObjectsTable<Mode> m_modes = null;

	private Mode(String mode)
	{
		super(mode);
	}
	
	public static Mode produce(String mode) throws PssInternalException 
	{
		// Both constants are registered into the local table before it is stored in the field, so
		// later calls find it filled.
		if (m_modes == null)
		{
			ObjectsTable<Mode> modes = new ObjectsTable<Mode>();
			modes.addType(EXPRESS);
			modes.addType(FULL);
			m_modes = modes;
		}
		return m_modes.get(mode);
	}
}
