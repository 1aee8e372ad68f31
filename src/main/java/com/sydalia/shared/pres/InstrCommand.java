package com.sydalia.shared.pres;

/**
 * Generates the following command.
 * INSTR( source, looked up)
 * 
 * 
 */
public class InstrCommand
{
	private String sourceExpression = null;
	private String lookupExpression = null;

	public InstrCommand(String firstExpression, String secondExpression)
	{
		sourceExpression = firstExpression;
		lookupExpression = secondExpression;
	}

	/**
	 * get the dbms specific instr function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return the string representation
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		if (dbms.equalsIgnoreCase("oracle"))
		{
			// INSTR takes the source first, then the searched text.
			return "INSTR(" + sourceExpression + " ," + lookupExpression + ")";
		}
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
		{
			// CHARINDEX and locate take the arguments in the reverse order: the searched text
			// first, then the source.
			return "CHARINDEX(" + lookupExpression + "," + sourceExpression + ")";
		}
		else if (dbms.equalsIgnoreCase("udb"))
		{
			return "locate(" + lookupExpression + "," + sourceExpression + ")";
		}
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}
}
