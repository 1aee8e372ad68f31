package com.sydalia.shared.pres;

/**
 * Returns the least of the list of exprs. All exprs after the first are
 * implicitly converted to the data type of the first expr before the
 * comparison.
 * 
 * 
 */
public class LeastCommand
{
	private String firstExp;

	private String secondExp;

	public LeastCommand(String inputFirstExp, String inputSecondExp)
	{
		firstExp = inputFirstExp;
		secondExp = inputSecondExp;
	}

	/**
	 * get the least dbms specific function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return dbms specific least function
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		if (dbms.equalsIgnoreCase("oracle"))
		{
			// Oracle converts secondExp to the type of firstExp before comparing.
			return "least(" + firstExp + ", " + secondExp + ")";
		}
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			return "case when " + firstExp + " < " + secondExp + " then " + firstExp + " else " + secondExp + " end";

		else if (dbms.equalsIgnoreCase("udb"))
			return "case when " + firstExp + " < " + secondExp + " then " + firstExp + " else " + secondExp + " end";
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}
}
