/*
 * Keeps one static table, shared by every instance, that maps each protocol type code ("normal",
 * "ica") to its class. It creates instances by code or lists the registered handlers.
 */
package com.sydalia.insight.setup.components.types.protocoltype;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.LinkedList;

public class FactoryOtherProtocolType
{
	private static ClassesTable<OtherProtocolType> m_protocolTypes = null;

	public FactoryOtherProtocolType()
	{
		// Only the first constructor call builds the table; later instances reuse it.
		if (m_protocolTypes == null)
		{
			ClassesTable<OtherProtocolType> ptypes = new ClassesTable<OtherProtocolType>();

			// Keys come from throwaway instances, so they always match each class's getCode.
			ptypes.addClassHandler(new OtherProtocolTypeOther().getCode(),
					OtherProtocolTypeOther.class);
			ptypes.addClassHandler(new OtherProtocolTypeCitrix().getCode(),
					OtherProtocolTypeCitrix.class);

			m_protocolTypes = ptypes;
		}
	}

	public OtherProtocolType getByName(String typeCode) throws PssInternalException
	{
		try
		{
			return m_protocolTypes.getClassInstance(typeCode, true);
		}
		catch (InfraException e)
		{
			// An InfraException from the table is rewrapped with a message naming the
			// protocol-type context; other exceptions pass through unchanged.
			throw new InfraException(e, "failed creating other protocol type ");
		}
	}

	@SuppressWarnings("unchecked")
	public LinkedList<OtherProtocolType> getAllTypes() throws PssInternalException
	{
		LinkedList<OtherProtocolType> instanceList = new LinkedList<OtherProtocolType>();
		// Each handler is cast to OtherProtocolType, which is why the unchecked warning is
		// suppressed.
		for (Object handler : m_protocolTypes.getAllHandlers())
		{
			OtherProtocolType otherRuntime = (OtherProtocolType) handler;
			instanceList.add(otherRuntime);
		}
		return instanceList;
	}
}
