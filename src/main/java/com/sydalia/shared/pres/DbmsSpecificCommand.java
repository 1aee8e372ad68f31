package com.sydalia.shared.pres;

/**
 * Text that only one DBMS gets: {pss dbms_specific(dbms, version, text)}; the other DBMSs get
 * nothing.
 */
public class DbmsSpecificCommand
{
	private String m_dbms;
	private String m_text;

	public DbmsSpecificCommand(String dbms, String version, String text)
	{
		m_dbms = dbms.trim();
		m_text = text;
	}

	public String getDbmsSpecificFunction(String dbms, String version)
	{
		if (m_dbms.equalsIgnoreCase(dbms))
			return m_text;
		return "";
	}
}
