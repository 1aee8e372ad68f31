/*
 * Runs the stuck-processes check across every server in the task parameters, with one
 * ServerStuckProcessesVerifier per server id. Per-server verifiers are created lazily and kept in
 * m_verifiers, so later runs reuse each verifier's cache state. getStatus and forceGetStatus stop
 * at the first server that fails.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.controller.verify.Verifier;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class StuckProcessesVerifier extends AbstractVerifier
{
	@Override
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
	}

	private HashMap<Integer,Verifier> m_verifiers = new HashMap<Integer, Verifier>();

	@Override
	public boolean forceGetStatus(RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{
		boolean result = true;
		// An empty server-id list leaves the result true; the loop returns false as soon as one
		// server fails.
		for (Integer serverId : taskParameters.getServersIds())
		{
			result = result && getVerifier(serverId).forceGetStatus(status, taskParameters);
			if (!result)
			{
				return result;
			}
		}
		return result;
	}

	@Override
	public boolean getStatus(RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{
		boolean result = true;
		for (Integer serverId : taskParameters.getServersIds())
		{
			result = result && getVerifier(serverId).getStatus(status, taskParameters);
			if (!result)
			{
				return result;
			}
		}
		return result;
	}

	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
	{
		return false;
	}
	
	/**
	 * Looks the verifier up by server id and, on a miss, creates it and caches it under that id.
	 */
	protected Verifier getVerifier(int serverId) throws PssInternalException
	{
		Verifier verifier = m_verifiers.get(serverId);
		if (verifier == null)
		{
			verifier = createNewVerifier(serverId);
			m_verifiers.put(serverId, verifier);
		}
		return verifier;
	}

	protected Verifier createNewVerifier(int serverId) throws PssInternalException
	{
		ServerStuckProcessesVerifier verifier = new ServerStuckProcessesVerifier();
		// Each child verifier takes its cache settings from this verifier, and its server is
		// loaded by id once, when it is created.
		verifier.setCacheSettings(this);
		verifier.setServer(DbServer.loadById(serverId, true));
		return verifier;
	}
}
