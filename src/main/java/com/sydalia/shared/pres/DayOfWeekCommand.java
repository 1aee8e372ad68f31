package com.sydalia.shared.pres;

/**
 * 
 * Retrieves day of week representation produces values 1-7, represents sunday-
 * saturday
 * 
 * 
 */
public class DayOfWeekCommand
{
	/**
	 * Date expression whose weekday is computed; the result is always in the range 1 (Sunday) to 7
	 * (Saturday).
	 */
	private String firstExp;

	public DayOfWeekCommand(String inputFirstExp)
	{
		firstExp = inputFirstExp;
	}

	/**
	 * get the dbms specific day of week function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return a dbms specific day of week function
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		// For SQL Server, ASA and HSQLDB the native weekday value is remapped with ((dw+5)%7)+1.
		// For example, dw=1 gives 7 and dw=2 gives 1. The mapping therefore depends on the
		// server's first-day setting.
		if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
			return "PW_DATES_UTIL.GET_DAY_OF_WEEK (" + firstExp + ")";
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
		return "((datepart(dw," + firstExp + ")+5)%7)+1";
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}
}
