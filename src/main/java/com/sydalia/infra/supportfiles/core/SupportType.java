/*
 * Maps a support type name to the registry folder prefix for its settings. A null name gives the
 * shared regular type with prefix products, and any other name foo gives custom_support/foo.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class SupportType
{
	public static final String ELEMENT_NAME = "support-type";
	
	private static final String PRODUCTS = "products";
	public static final String CUSTOMS_SUPPORTS = "custom_support/";
	
	private String m_customFolderPrefix = PRODUCTS;
	
	public static final SupportType REGULAR_SUPPORT_TYPE = new SupportType("");

	public static SupportType getSupportType(Element request) throws PssInternalException 
	{
		return getSupportType(request.getChildText(ELEMENT_NAME));
	}
	
	public static SupportType getSupportType(String type) throws PssInternalException 
	{
		if (type == null)
		{
			return REGULAR_SUPPORT_TYPE;
		}
		
		return new SupportType(type);
	}

	public SupportType(String supportType)
	{
		// An empty name behaves like no name and keeps the products prefix.
		if (supportType.equals("") == false)
		{
			m_customFolderPrefix = CUSTOMS_SUPPORTS + supportType;
		}
	}
	
	public String getCustomFolderPrefix()
	{
		return m_customFolderPrefix;
	}

}
