/*
 * Fills the inherited request table, mapping three request names to the request classes that serve
 * them through addRequestType; the empty constructor leaves all setup to Handler and to
 * fillRequestsTable.
 */
package com.sydalia.infra.cli;

import com.sydalia.infra.cli.requests.RequestCheckCli;
import com.sydalia.infra.cli.requests.RequestGetSecurityKeys;
import com.sydalia.infra.cli.requests.RequestUiResources;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class CliServerRequestHandler
extends Handler
{
	public static final String SERVICE_ID = "in-server-security-handler";
	public CliServerRequestHandler() throws PssInternalException
	{
		
	}
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType("get-crypt-keys", RequestGetSecurityKeys.class);
		addRequestType("check-cli", RequestCheckCli.class);
		addRequestType("get-ui-resources", RequestUiResources.class);
	}
	
	
}
