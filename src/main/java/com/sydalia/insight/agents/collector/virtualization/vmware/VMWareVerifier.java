/*
 * Checks VMware connection parameters by running a VMWareVerifierConnector and returning its
 * connect code: 0 on success, negative on failure.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.insight.agents.collector.virtualization.Verifier;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionParams;

public class VMWareVerifier extends Verifier
{

	public VMWareVerifier(ConnectionParams connectionParams)
	{
		connector = new VMWareVerifierConnector(connectionParams);
	}
	
	@Override
	public int verify()
	{
		return connector.connect();
	}
}
