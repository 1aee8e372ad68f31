package com.sydalia.shared.pres;

/**
 * The start of the summary slice that holds a date: {pss date_group(date, from level, to level)}.
 * The levels are the summary literals: T (15 minutes), H (hour), G (4 hours), D (day),
 * W (week, from Sunday) and M (month); a date of a finer level is grouped to the coarser one.
 */
public class DateGroupCommand
{
	private String m_date;
	private String m_toLevel;

	public DateGroupCommand(String date, String fromLevel, String toLevel)
	{
		m_date = date.trim();
		m_toLevel = toLevel.trim().toUpperCase();
	}

	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		// dbms not supported
		if (!dbms.equalsIgnoreCase("hsql"))
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
		if (m_toLevel.equals("T"))
			return "DATEADD(minute, -MOD(MINUTE(" + m_date + "), 15), TRUNC(" + m_date + ", 'MI'))";
		if (m_toLevel.equals("H"))
			return "TRUNC(" + m_date + ", 'HH')";
		if (m_toLevel.equals("G"))
			return "DATEADD(hour, -MOD(HOUR(" + m_date + "), 4), TRUNC(" + m_date + ", 'HH'))";
		if (m_toLevel.equals("D"))
			return "TRUNC(" + m_date + ", 'DD')";
		if (m_toLevel.equals("W"))
			return "DATEADD(day, 1 - DAYOFWEEK(" + m_date + "), TRUNC(" + m_date + ", 'DD'))";
		if (m_toLevel.equals("M"))
			return "TRUNC(" + m_date + ", 'MM')";
		return m_date;
	}
}
