package com.sydalia.shared.pres;

import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

/**
 * 
 * retrieves the current data and time for the connected database
 * 
 * 
 */
public class GetDateCommand
{
	/**
	 * The option selector, "I3constant" or "gmt", compared case-insensitively; it is null for the
	 * no-argument constructor.
	 */
	String m_firstExp = null;

	/**
	 * @param firstExp
	 */
	public GetDateCommand(String firstExp)
	{
		m_firstExp = firstExp;
	}

	public GetDateCommand()
	{
		
	}

	
	/**
	 * retrieves the current data and time for the connected database by DBMS type
	 * 
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version
	 * @return the current data and time for the connected database
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{		

		/* I3constant - the current GMT time as a constant date */
		if (m_firstExp != null && m_firstExp.equalsIgnoreCase("I3constant"))
		{			
			// This gives a literal fixed at build time, rather than the database clock.
			String date = PsDateFormat.formatGMT(I3Time.getTime());
			
			// the format could end with ".0" or ".000" .... we need to omit it 
			int lastDotIndex = date.lastIndexOf(".");
			// The time is cut at the last dot to drop the fraction, e.g. "2000-01-01 10:00:00.000"
			// becomes "2000-01-01 10:00:00". If there is no dot, indexOf returns -1 and substring
			// throws.
			date = date.substring(0,lastDotIndex);

			return "{pss to_date('" + date + "','YYYY-MM-DD HH24:MI:SS')}"; 
		}
		
		/* gmt - the current database time shifted to GMT */
		if (m_firstExp != null && m_firstExp.equalsIgnoreCase("gmt"))
		{		
			// The offset is subtracted from the database's current time.
			return "{pss dateadd(hour,-(" + HourOfOffSet.getHourOfOffSet() + "),{pss getdate()})}"; 
		}
		
		/* construct dbms respective sysdate functionality string */		
		if (dbms.equalsIgnoreCase("oracle"))
		{
			return "sysdate";
		}
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa"))
		{
			return "getdate()";
		}
		else if (dbms.equalsIgnoreCase("hsql"))
		{
			return "CURRENT_TIMESTAMP";
		}		
		else if (dbms.equalsIgnoreCase("udb"))
		{
			return "current timestamp";
		}		
		else 
		{
			// The two options above are handled before this check, so they return even for an
			// unsupported dbms.
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms})); 
		}
	}
}
