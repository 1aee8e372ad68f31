/*
 * Declares what listener code needs from an agent: its key, platform, server, proxy alias,
 * installation code and resource parameters. It also needs a call that sends a request and returns
 * the reply as a stream.
 */
package com.sydalia.infra.agents.core.agent;

import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InputStream;

public interface InterfaceAgentListener 
{
	String getKey (boolean translateKey) throws PssInternalException;
	
	boolean isWindowsMachine () throws PssInternalException;
	
	DbServer getServer ();
	
	String getProxyAlias ();

	InstallationCode getInstallationCode ();

	InputStream prepareAndSendRequestSuper (AgentOperation request) throws PssInternalException;
	
	Parameters getResourceParameters () throws PssInternalException;
}
