package com.sydalia.shared.pres;

/**
 * Generates the following command: FROM DUAL
 * 
 * 
 */
public class FromDualCommand
{
	/**
	 * get the dbms specific dummy table clause
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return the dbms specific dummy table clause, empty where none is needed
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		// Oracle and DB2 need a one-row dummy table for a FROM-less select; SQL Server and ASA
		// accept none, so they get an empty string; HSQLDB takes a WHERE only after a FROM.
		if (dbms.equalsIgnoreCase("oracle"))
			return "FROM DUAL";
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa"))
			return "";
		else if (dbms.equalsIgnoreCase("hsql"))
			return "FROM (VALUES(0))";
		else if (dbms.equalsIgnoreCase("udb"))
			return "FROM SYSIBM.SYSDUMMY1";
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}

}
