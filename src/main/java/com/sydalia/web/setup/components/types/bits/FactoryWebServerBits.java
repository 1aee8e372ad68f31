package com.sydalia.web.setup.components.types.bits;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.LinkedList;

/**
 * Maps web server bitness codes ("32", "64") to their classes and builds instances by name.
 */
public class FactoryWebServerBits
{
	public static final WebServerBits32 BITS_32 = new WebServerBits32();
	public static final WebServerBits64 BITS_64 = new WebServerBits64();
	
	/**
	 * Shared by all instances and filled by the first constructor call.
	 */
	private static ClassesTable<WebServerBits> m_types = null;
	
	public FactoryWebServerBits()
	{
		if (m_types == null)
		{
			ClassesTable<WebServerBits> types = new ClassesTable<WebServerBits>();
			types.addClassHandler(BITS_32.getCode(), WebServerBits32.class);
			types.addClassHandler(BITS_64.getCode(), WebServerBits64.class);
			m_types = types;
		}
	}
	
	/**
	 * Throws when the name is not one of the registered codes.
	 */
	public WebServerBits getByName(String name) throws PssInternalException
	{
		return m_types.getClassInstance(name, true);
	}
	
	public LinkedList<WebServerBits> getAllTypes() throws PssInternalException
	{
		return new LinkedList<WebServerBits>(m_types.getAllHandlers());
	}
}
