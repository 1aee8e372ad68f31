package com.sydalia.web.setup.components.types;

import com.sydalia.shared.util.enums.base.I3Enum;

/**
 * Enumerator for set of all possible web application types.
 * 
 */
public class WebApplicationTypeEnum extends I3Enum
{
	/**
	 * Class constructor - simply invokes the super class, restricted to avoid outside instantiation - the
	 * static instances defined below are used instead.
	 * 
	 * @param value Application type represented by this enum.
	 */
	protected WebApplicationTypeEnum(String value)
	{
		// Passes this class to the base so the values are grouped under this enum type.
		super(WebApplicationTypeEnum.class, value);
	}

	/**
	 * Web application type - Siebel.
	 * 
	 */
	public static final WebApplicationTypeEnum SIEBEL = new WebApplicationTypeEnum("Siebel");

	/**
	 * Web application type - PeopleSoft.
	 * 
	 */
	public static final WebApplicationTypeEnum PEOPLESOFT = new WebApplicationTypeEnum("PeopleSoft");

	/**
	 * Web application type - Web.
	 * 
	 */
	public static final WebApplicationTypeEnum WEB = new WebApplicationTypeEnum("Web");

	/**
	 * Web application type - Oracle Applications.
	 * 
	 */
	public static final WebApplicationTypeEnum OA = new WebApplicationTypeEnum("Oracle Applications");
}
