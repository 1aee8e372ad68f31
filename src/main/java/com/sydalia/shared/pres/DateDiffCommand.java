package com.sydalia.shared.pres;

/**
 * Number of date parts from one date to another: {pss datediff(part, start, end)}, the SQL Server form.
 */
public class DateDiffCommand
{
	private String m_part;
	private String m_start;
	private String m_end;

	public DateDiffCommand(String part, String start, String end)
	{
		m_part = part.trim();
		m_start = start.trim();
		m_end = end.trim();
	}

	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			return "DATEDIFF(" + m_part + "," + m_start + "," + m_end + ")";
		// dbms not supported
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
}
