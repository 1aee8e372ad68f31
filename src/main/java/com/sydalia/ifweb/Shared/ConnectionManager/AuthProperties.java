package com.sydalia.ifweb.Shared.ConnectionManager;

import java.io.Serializable;

/**
 * At the moment, the main purpose of AuthProperties is to pass its data to psi_web_filter_connect as parameters that will indicate how
 * to perform authentication.
 */
public class AuthProperties implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	String						sUser				= null;
	String						sPass				= null;
	String						sDomain				= null;
	String						sMethod				= null;

	/**
	 * Values are kept as given; null fields are simply left out of the filter-connect command
	 * line, and a blank domain is dropped as well.
	 */
	public AuthProperties(String user, String pass, String domain, String method)
	{
		sUser = user;
		sPass = pass;
		sDomain = domain;
		sMethod = method;
	}

	/**
	 * @return the sDomain
	 */
	public String getDomain()
	{
		return sDomain;
	}

	/**
	 * @return the sMethod
	 */
	public String getMethod()
	{
		return sMethod;
	}

	/**
	 * @return the sPass
	 */
	public String getPass()
	{
		return sPass;
	}

	/**
	 * @return the sUser
	 */
	public String getUser()
	{
		return sUser;
	}

}
