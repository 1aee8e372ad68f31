package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.util.string.EnhancedString;

/**
 * Utility class allowing to query current statement type against DBMS.
 *
 */
public class SqlTypes
{
	/**
	 * Checks whether current statement requires a DBA authorization
	 *
	 * @param dbms
	 *            DBMS identifier
	 * @param version
	 *            DBMS version
	 * @param statement
	 *            Current statement to be checked
	 * @return True if the statement requires a DBA authorization, else false
	 * @throws InvalidDbmsTypeException
	 *             Thrown if givent value for <dbms> is not a supported one
	 */
	public static boolean requiresDba(String dbms, String version,
			String statement) throws InvalidDbmsTypeException
	{
		// The check is done on an upper-cased copy, so keyword matching ignores case.
		String stmt = EnhancedString.upper(statement);

		//Si el nombre de BD es "oracle"
		if (dbms.equalsIgnoreCase("oracle"))
		{
			// For Oracle, only tablespace creation needs DBA rights; the trailing space keeps the
			// match to the keyword.
			if ((stmt.indexOf("CREATE TABLESPACE ") == -1)
					&& (stmt.indexOf("CREATE TEMPORARY TABLESPACE ") == -1))
			{
				return false;
			}
			else
			{
				return true;
			}

		}
		//Si el nombre de BD es "mssql" (SQL Server 2000, SQL Server 2005, etc...)
		else if (dbms.equalsIgnoreCase("mssql"))
		{
			// For SQL Server, any ALTER DATABASE statement needs DBA rights.
			if (stmt.indexOf("ALTER DATABASE ") != -1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if (dbms.equalsIgnoreCase("hsql"))
		{
			//ToDo: La lógica para hsql no se tiene todavía
			return false;
		}
		else if (dbms.equalsIgnoreCase("udb"))
		{
			//ToDo: La lógica para udb no se tiene todavía
			return false;
		}
		//Si el nombre de BD es "mysql"
		else if (dbms.equalsIgnoreCase("mysql"))
		{
			//ToDo: La lógica para mysql no se tiene todavía
			return false;
		}
		// Any name not listed above is rejected rather than treated as needing no DBA rights.
		throw new InvalidDbmsTypeException("Error: Unknown DBMS type \""
			+ dbms + "\".");
	}
}
