/*
 * Walks the deleted instances of the tier process's technology, fetched through the process's
 * proxy, and exposes the current row's id, name and server. skipToNext moves the cursor past
 * template instances, so the getters report the row it stopped on.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

public class RecoveredInstances
{
	private SetupProcessTier m_process;
	private I3DbQuery m_query;

	public RecoveredInstances(SetupProcess process) throws PssInternalException
	{
		m_process = (SetupProcessTier)process;
		// The query is built once here and holds the cursor position, so an object of this class
		// moves through the rows only forward via skipToNext.
		m_query = DbInstances.getDeletedInstances(process.getProxy(), m_process.getInstanceTechnology());
	}

	public int getCurrentInstanceId() throws PssInternalException
	{
		return m_query.getCurrentRowColumnValueAsInteger("INSTANCE_ID");
	}

	public String getCurrentInstanceName() throws PssInternalException
	{
		return m_query.getCurrentRowColumnValue("INSTANCE_NAME");
	}

	public String getCurrentInstanceServer() throws PssInternalException
	{
		return m_query.getCurrentRowColumnValue("SERVER_NAME");
	}

	/**
	 * Returns true when it stops on a non-template row and false when rows run out. For example,
	 * rows [template, A] stop on A and return true, while rows [template] return false.
	 */
	public boolean skipToNext() throws PssInternalException
	{
		// Advance past template instances to the next real deleted instance
		while (true)
		{
			if (!m_query.skipToNextRow())
				break;
			String instanceName = getCurrentInstanceName();
			if (!I3Instance.isTemplateInstance(instanceName, m_process.getInstanceTechnology()))
				return true;
		}
		return false;
	}
}
