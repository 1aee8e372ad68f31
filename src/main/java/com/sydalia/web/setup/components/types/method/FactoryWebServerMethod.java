package com.sydalia.web.setup.components.types.method;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.LinkedList;

/**
 * Maps web server authentication method codes to their classes and builds instances by name.
 */
public class FactoryWebServerMethod
{
	public static final WebServerMethodBasic BASIC = new WebServerMethodBasic();
	public static final WebServerMethodDigest DIGEST = new WebServerMethodDigest();
	public static final WebServerMethodNtlm NTLM = new WebServerMethodNtlm();
	
	/**
	 * Shared by all instances and filled by the first constructor call.
	 */
	private static ClassesTable<WebServerMethod> m_types = null;
	
	public FactoryWebServerMethod()
	{
		if (m_types == null)
		{
			ClassesTable<WebServerMethod> types = new ClassesTable<WebServerMethod>();
			types.addClassHandler(BASIC.getCode(), WebServerMethodBasic.class);
			types.addClassHandler(DIGEST.getCode(), WebServerMethodDigest.class);
			types.addClassHandler(NTLM.getCode(), WebServerMethodNtlm.class);
			m_types = types;
		}
	}
	
	/**
	 * Throws when the name is not one of the registered codes.
	 */
	public WebServerMethod getByName(String name) throws PssInternalException
	{
		return m_types.getClassInstance(name, true);
	}
	
	public LinkedList<WebServerMethod> getAllTypes() throws PssInternalException
	{
		return new LinkedList<WebServerMethod>(m_types.getAllHandlers());
	}
}
