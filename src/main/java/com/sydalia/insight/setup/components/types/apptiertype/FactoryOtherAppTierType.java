/*
 * Keeps one static lookup table, shared by every instance, that maps each app-tier type code to
 * its class. Instances are served either by code or as a list built from the table's handlers.
 */
package com.sydalia.insight.setup.components.types.apptiertype;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.LinkedList;

public class FactoryOtherAppTierType
{
	private static ClassesTable<OtherAppTierType> m_apptierTypes = null;

	public FactoryOtherAppTierType()
	{
		// Only the first constructor call builds the table; later instances reuse it. It is filled
		// through a local variable and assigned to the field at the end.
		if (m_apptierTypes == null)
		{
			ClassesTable<OtherAppTierType> ptypes = new ClassesTable<OtherAppTierType>();

			// Each key is taken from a throwaway instance, so it always matches what that class's
			// getCode reports ("FE", "AP", "DB").
			ptypes.addClassHandler(new OtherAppTierTypeFrontEnd().getCode(),
					OtherAppTierTypeFrontEnd.class);
			ptypes.addClassHandler(new OtherAppTierTypeApplication().getCode(),
					OtherAppTierTypeApplication.class);
			ptypes.addClassHandler(new OtherAppTierTypeDatabase().getCode(),
					OtherAppTierTypeDatabase.class);

			m_apptierTypes = ptypes;
		}
	}

	public OtherAppTierType getByName(String typeCode) throws PssInternalException
	{
		return m_apptierTypes.getClassInstance(typeCode, true);
	}

	@SuppressWarnings("unchecked")
	public LinkedList<OtherAppTierType> getAllTypes() throws PssInternalException
	{
		LinkedList<OtherAppTierType> instanceList = new LinkedList<OtherAppTierType>();
		// Each handler is cast to OtherAppTierType, which is why the unchecked warning is
		// suppressed on this method.
		for (Object handler : m_apptierTypes.getAllHandlers())
		{
			OtherAppTierType otherRuntime = (OtherAppTierType) handler;
			instanceList.add(otherRuntime);
		}
		return instanceList;
	}
}
