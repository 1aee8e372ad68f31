package com.sydalia.infra.setup.core.server;

import com.sydalia.shared.util.enums.base.I3Enum;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;

/**
 * Account the Windows listener service runs under. The values are the ones written to the
 * "mode" element of setup.xml and to the server-machine-service-authentication-mode- parameter.
 */
public class ServiceAuthenticationMode extends I3Enum
{
	protected ServiceAuthenticationMode(String name)
	{
		super(ServiceAuthenticationMode.class, name);
	}

	/**
	 * Looks up the mode registered under the given value, for example "user" gives USER.
	 */
	public static ServiceAuthenticationMode getEnumByName(String name) throws PssInternalException
	{
		return (ServiceAuthenticationMode) I3Enum.getEnumByValue(ServiceAuthenticationMode.class, name);
	}

	public static Collection<String> getValidCodes()
	{
		return getValidCodes(ServiceAuthenticationMode.class);
	}

	public final static ServiceAuthenticationMode LOCAL_SYSTEM = new ServiceAuthenticationMode("localsystem");
	public final static ServiceAuthenticationMode USER = new ServiceAuthenticationMode("user");
}
