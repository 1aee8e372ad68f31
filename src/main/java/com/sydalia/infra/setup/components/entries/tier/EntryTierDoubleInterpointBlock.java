/*
 * An abstract no-response check that fails when two boolean indication parameters are both true.
 * Subclasses pass in the names of those parameters, and the failure is an InfraException with
 * error number 17548.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryTierDoubleInterpointBlock extends CollectionEntryNoResponse
{

	/**
	 * These fields hold parameter names, not values; the constructor also registers both names as
	 * scopes.
	 */
	private String m_peoplesoftIndication;
	private String m_sapIndication;
	
	public EntryTierDoubleInterpointBlock(SetupProcess setupProcess, String peoplesoftIndication, String sapIndication) throws PssInternalException
	{
		super(setupProcess);
		
		m_peoplesoftIndication = peoplesoftIndication;
		m_sapIndication = sapIndication;
		
		addScope(m_peoplesoftIndication);
		addScope(m_sapIndication);
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// Only the true/true case reaches the throw. The combinations true/false, false/true and
		// false/false all return quietly.
		boolean peoplesoft = getParameters().getParameterValueAsBoolean(m_peoplesoftIndication, true);
		if (!peoplesoft)
			return;
		
		boolean sap = getParameters().getParameterValueAsBoolean(m_sapIndication, true);
		if (!sap)
			return;
		
		InfraException e = new InfraException(null,"only one interpoint allowed");
		e.setErrorNumber(17548);
		throw e;
	}
}
