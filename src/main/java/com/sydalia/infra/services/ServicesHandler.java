package com.sydalia.infra.services;

import com.sydalia.infra.services.requests.RequestChangePasswordsEncryption;
import com.sydalia.infra.services.requests.RequestGeneralAuthenticationChange;
import com.sydalia.infra.services.requests.RequestGeneralAuthenticationGet;
import com.sydalia.infra.services.requests.RequestGetInstalledServices;
import com.sydalia.infra.services.requests.RequestSpecificAuthenticationChange;
import com.sydalia.infra.services.requests.RequestSpecificAuthenticationDelete;
import com.sydalia.infra.services.requests.RequestSpecificAuthenticationGet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler of the requests about the listener's services and the account they run under, each
 * request type bound to the class that serves it.
 */
public class ServicesHandler extends Handler
{
	public static final String SERVICE_ID = "in-services";

	public ServicesHandler() throws PssInternalException
	{
		super();
	}

	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType(RequestGeneralAuthenticationGet.REQUEST_TYPE, RequestGeneralAuthenticationGet.class);
		addRequestType(RequestGeneralAuthenticationChange.REQUEST_TYPE, RequestGeneralAuthenticationChange.class);
		addRequestType(RequestSpecificAuthenticationGet.REQUEST_TYPE, RequestSpecificAuthenticationGet.class);
		addRequestType(RequestSpecificAuthenticationChange.REQUEST_TYPE, RequestSpecificAuthenticationChange.class);
		addRequestType(RequestSpecificAuthenticationDelete.REQUEST_TYPE, RequestSpecificAuthenticationDelete.class);
		addRequestType(RequestGetInstalledServices.REQUEST_TYPE, RequestGetInstalledServices.class);
		addRequestType(RequestChangePasswordsEncryption.REQUEST_TYPE, RequestChangePasswordsEncryption.class);
	}
}
