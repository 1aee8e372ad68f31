/*
 * Registers the request types served under the in-security-handler service ID; the only one
 * registered maps the create-rsa-key request name to RequestCreateRsaKey.
 */
package com.sydalia.infra.security;

import com.sydalia.infra.security.requests.RequestCreateRsaKey;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class SecurityHandler extends Handler
{
	public static final String SERVICE_ID = "in-security-handler";

	public SecurityHandler() throws PssInternalException
	{
		super();
	}
	           
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType("create-rsa-key",RequestCreateRsaKey.class);	
	}

}
