/*
 * Code-based set of update modes with two shared instances, TYPICAL and MANUAL. produce looks up a
 * code string in a lookup table that is built on first use.
 */
package com.sydalia.infra.update.core;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

public class I3UpdateMode extends Code
{
	public static final I3UpdateMode TYPICAL = new I3UpdateMode("TYPICAL");
	public static final I3UpdateMode MANUAL = new I3UpdateMode("MANUAL");

	private static ObjectsTable<I3UpdateMode> m_types = null;

	public I3UpdateMode(String code)
	{
		super(code);
	}

	public static I3UpdateMode produce(String code) throws PssInternalException
	{
		if (m_types == null)
		{
			ObjectsTable<I3UpdateMode> types = new ObjectsTable<I3UpdateMode>();
			types.addType(TYPICAL);
			types.addType(MANUAL);
			// The table is stored in the field only after both modes have been added to it.
			m_types = types;
		}

		return m_types.get(code);
	}
}
