/*
 * Checks that the chosen environment and collector server belong to the proxy detected for this
 * run. Each optional parameter is checked only when present. The environment must be unknown or
 * defined on the detected proxy, and the server must be registered on that proxy. Otherwise an
 * InfraException carries the names and node aliases involved.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierProxyValidate extends CollectionEntryNoResponse
{

	public EntryTierProxyValidate(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException
	{
		Parameters parameters = getParameters();

		Integer detectedProxyId = parameters.getParameterValueAsInteger("detected-proxy-id", true);
		String environmentName = parameters.getParameterValue("environment-name", false);
		String collectorServerName = parameters.getParameterValue("collector-server-machine-name", false);

		// The two checks are independent. When both values are given, the environment is checked
		// first, so its error is the one raised.
		if (environmentName != null)
			validateByEnvironment(detectedProxyId, environmentName);

		if (collectorServerName != null)
			validateByServer(detectedProxyId, collectorServerName);
	}

	private void validateByServer(Integer detectedProxyId, String serverName) throws PssInternalException
	{
		DbProxy detectedProxy = DbProxy.loadById(detectedProxyId, true);

		// check that the server is one of the servers for the proxy
		DbServer server = DbServer.loadByProxyAndName(detectedProxy, serverName, true, false);

		if (server != null)
			return;

		// check whether the server is registered on a different proxy
		server = DbServer.loadByNameGlobal(serverName, true, false);

		int errorNumber;
		if (server == null)
			errorNumber = 17707;
		else
			errorNumber = 17582;

		InfraException e = new InfraException(errorNumber, "server not found");
		e.setParameter("server-name", serverName);
		e.setParameter("detected-node", detectedProxy.getAlias());
		throw e;
	}
	
	private void validateByEnvironment(Integer detectedProxyId, String environmentName) throws PssInternalException
	{
		DbEnvironment environment = DbEnvironment.loadByName(environmentName, false);
		// An environment name not found in the database passes this check.
		if (environment == null)
			return;

		// intValue unboxes the detected id, so the comparison is numeric rather than by reference.
		if (environment.getProxy().getId() == detectedProxyId.intValue())
			return;

		InfraException e = new InfraException(17581, "environment is defined on a different node");
		e.setParameter("environment-name", environmentName);
		e.setParameter("detected-node", DbProxy.loadById(detectedProxyId.intValue(), true).getAlias());
		e.setParameter("environment-node", environment.getProxy().getAlias());
		throw e;
	}
}
