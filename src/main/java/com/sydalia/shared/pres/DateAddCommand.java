package com.sydalia.shared.pres;

/**
 * Adds a number of date parts to a date: {pss dateadd(part, number, date)}, the SQL Server form.
 */
public class DateAddCommand
{
	private String m_part;
	private String m_number;
	private String m_date;

	public DateAddCommand(String part, String number, String date)
	{
		m_part = part.trim();
		m_number = number.trim();
		m_date = date.trim();
	}

	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			return "DATEADD(" + m_part + "," + m_number + "," + m_date + ")";
		// dbms not supported
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
}
