/*
 * Puts the two shared OaFormMode constants into a static ObjectsTable on first construction, then
 * looks them up by code or returns all of them.
 */
package com.sydalia.insight.setup.components.types.form;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

import java.util.Collection;

public class FactoryOaFormMode
{
	private static ObjectsTable<OaFormMode> m_types = null;

	public FactoryOaFormMode() throws PssInternalException
	{
		// Only the first constructor call fills the table; every later instance shares the same
		// two entries.
		if (m_types == null)
		{
			ObjectsTable<OaFormMode> types = new ObjectsTable<OaFormMode>();
			types.addType(OaFormMode.LISTENER);
			types.addType(OaFormMode.SERVLET);

			m_types = types;
		}
	}

	public OaFormMode getByName(String typeCode) throws PssInternalException
	{
		return m_types.get(typeCode);
	}
	
	public Collection<OaFormMode> getAllTypes() throws PssInternalException
	{
		return m_types.getAll();
	}
}
