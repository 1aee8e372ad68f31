/*
 * Recommends an Oracle instance whose server and instance names come from the caller, and copies
 * the process's oracle-cluster-name parameter into the recommendation. setLocateServer(true) is
 * called before the start check, so it is applied even when that check ends the constructor early.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class RecommendOracle extends RecommendAbstract {
	public RecommendOracle(SetupProcess process, String server, String instance) throws PssInternalException
	{
		setLocateServer(true);
		
		if (!isRecommendStartAllowed(process)) 
			return;
		
		Parameters parameters = new Parameters();
		parameters.setParameter("instance-name", instance);
		parameters.setParameter("collector-server-machine-name", server);
		
		copyParameter(process, parameters, "oracle-cluster-name");
		
		// The cast requires a SetupProcessTierOracle. The recommendation is attached to that
		// process's own instance, not to the named instance.
		SetupProcessTierOracle oracle = (SetupProcessTierOracle) process; 

		setRecommendData(oracle.getDbInstance(), RegisteredProductOracle.TECHNOLOGY_ORACLE, server, instance, parameters);
	}
	
	private void copyParameter(SetupProcess process,	Parameters parameters, String name) throws PssInternalException {
		// Copies the whole Parameter object under its own name, rather than reading out its value
		// and setting it again.
		Parameter toCopy = process.getParameters().getParameter(name, true);
		parameters.setParameter(toCopy);
	}

	@Override
	protected int getReasonResource() throws PssInternalException {
		return 11245;
	}
}
