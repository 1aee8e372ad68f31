/*
 * Reads the java.version property once and answers version thresholds by prefix alone: any version
 * not starting with a listed older prefix, such as "11.0.2", counts as higher.
 */
package com.sydalia.shared.util.jre;

public class JreVersion
{
	private String m_version;

	public JreVersion()
	{
		m_version = System.getProperty("java.version");
	}

	public boolean is142OrHigher()
	{
		if(m_version.startsWith("1.1") || m_version.startsWith("1.2") || m_version.startsWith("1.3"))
		{
			return false;
		}
		return true;
	}

	public boolean is15OrHigher()
	{
		if( m_version.startsWith("1.1") ||
			m_version.startsWith("1.2") ||
			m_version.startsWith("1.3") ||
			m_version.startsWith("1.4"))
		{
			return false;
		}
		return true;
	}

	/**
	 *  returns JRE string.
	 */
	@Override
	public String toString()
	{
		return m_version;
	}
}
