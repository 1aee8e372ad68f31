package com.sydalia.shared.pres;

/**
 * Converts from signed integer to unsigned represenatation
 * 
 * 
 */
public class HashSign2UnsignCommand {
	private String firstExp;

	public HashSign2UnsignCommand(String inputFirstExp) {
		firstExp = inputFirstExp;
	}

	/**
	 * get the dbms specific unsign function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return a dbms specific unsign function
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		// Oracle and DB2 delegate to a database package.
		if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
		{
			return "HASH_VALUE_PKG.SIGNED_TO_UNSIGNED(" + firstExp + ")";
		}
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql")) 		
		{
			// Negative values are wrapped by adding 2^32. For example, -1 gives 4294967295 and
			// -2147483648 gives 2147483648.
			return "case when "+ firstExp + " >= 0 then "+ firstExp +" else 4294967296 + " + firstExp + " end";
		}
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}

}
