package com.sydalia.shared.pres;

import com.sydalia.shared.util.string.EnhancedString;

/**
 * 
 * encode datepart pres function in unpresover layer
 *
 */
public class DatepartCommand
{
	/**
	 * Holds the date part name; it is replaced by the matching format mask for Oracle and DB2.
	 */
	String m_firstExp = null;
	String m_secondExp = null;

	public DatepartCommand(String firstExp, String secondExp)
	{
		m_firstExp = firstExp;
		m_secondExp = secondExp;
	}

	/**
	 * get the dbms specific datepart function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return dbms specific datepart function
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		// intern the function name so it can be compared with literals by reference
		m_firstExp = m_firstExp.intern();

		// for ASA/MS SQL/HSQLDB , the datepart is forwarded to the specific dbms
		if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			return "DATEPART(" + m_firstExp + ", " + m_secondExp + ")";

		// for Oracle/DB2 , the datepart is translated to TO_CHAR
		else if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
		{
			// intern the lower-cased function name so it can be compared with literals by reference
			m_firstExp = EnhancedString.lower(m_firstExp).intern();			

			// year - convert to 4 digits number
			if (m_firstExp == "year" || m_firstExp == "yy" || m_firstExp == "yyyy")
				m_firstExp = "'YYYY'";
			
			// number of month in year, 2 digits
			else if (m_firstExp == "month" || m_firstExp == "mm" || m_firstExp == "m")
				m_firstExp = "'MM'";
			
			// hour of the day (24 hours), 2 digits
			else if (m_firstExp == "hour" || m_firstExp=="hh")
				m_firstExp = "'HH24'";
			
			// day of the month, 2 digits
			else if (m_firstExp == "day" || m_firstExp == "dd" || m_firstExp=="d")		
				m_firstExp = "'DD'";
			
			// minute of the hour, 2 digits
			else if (m_firstExp == "minute" || m_firstExp=="mi" || m_firstExp == "n")		
				m_firstExp = "'MI'";
			
		    // second of the minute, 2 digits
			else if (m_firstExp == "second" || m_firstExp=="ss" || m_firstExp=="s")		
				m_firstExp = "'SS'";
		
		    // day of the year, 3 digits
			else if (m_firstExp == "dayofyear" || m_firstExp=="dy" || m_firstExp=="y")		
				m_firstExp = "'DDD'";
			
			// week of the year, 2 digits
			else if (m_firstExp == "week" || m_firstExp=="wk" || m_firstExp=="ww")		
				m_firstExp = "'IW'";
			
			// day of the week, 1 digit
			else if (m_firstExp == "weekday" || m_firstExp=="dw")		
				m_firstExp = "'D'";
			
			// millisecond of the second,
			else if (m_firstExp == "millisecond" || m_firstExp=="ms" )		
				return ("0"); 

			else
				throw new PresException(Configuration.logger.getMSGTranslation("2050144", null, new Object[] { m_firstExp}));

			// At this point m_firstExp has become a quoted mask such as 'MM', so for "month" the
			// result is TO_CHAR(expr, 'MM'). The result is a string, not a number, and it keeps
			// its leading zeros, e.g. "03". Calling this a second time sees the rewritten mask and
			// throws.
			return "TO_CHAR(" + m_secondExp + ", " + m_firstExp + ")";
		}
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}
}
