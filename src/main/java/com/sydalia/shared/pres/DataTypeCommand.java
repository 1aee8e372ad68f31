package com.sydalia.shared.pres;

import com.sydalia.shared.ddml.exceptions.InvalidColumnTypeException;

/**
 * Generates the DBMS specific name of a DDML data type (without its length), as the DDML
 * columns name them: for example VARCHAR is VARCHAR2 on Oracle and VARCHAR elsewhere,
 * TIMESTAMP is DATE on Oracle and DATETIME on SQL Server.
 * The length, when given, only selects NUMERIC rather than INTEGER for a NUMBER outside Oracle;
 * the caller adds the length itself.
 */
public class DataTypeCommand
{
	private String m_type;

	private String m_length = null;

	public DataTypeCommand(String type, String length)
	{
		this.m_type = type.trim();
		this.m_length = length;
	}

	/**
	 * @param dbms - the dbms name
	 * @param version - the dbms version
	 * @return the dbms specific name of the data type
	 * @throws PresException if the dbms is not supported
	 * @throws InvalidColumnTypeException if the data type is unknown
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException, InvalidColumnTypeException
	{
		boolean oracle = dbms.equalsIgnoreCase("oracle");
		if (!oracle && !dbms.equalsIgnoreCase("mssql") && !dbms.equalsIgnoreCase("udb")
				&& !dbms.equalsIgnoreCase("asa") && !dbms.equalsIgnoreCase("hsql"))
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));

		if (m_type.equalsIgnoreCase("VARCHAR"))
			return oracle ? "VARCHAR2" : "VARCHAR";
		if (m_type.equalsIgnoreCase("NVARCHAR"))
			return oracle ? "VARCHAR2" : "NVARCHAR";
		if (m_type.equalsIgnoreCase("CHAR"))
			return "CHAR";
		if (m_type.equalsIgnoreCase("INTEGER"))
			return oracle ? "NUMBER" : "INTEGER";
		if (m_type.equalsIgnoreCase("NUMBER"))
		{
			if (oracle)
				return "NUMBER";
			return m_length == null ? "INTEGER" : "NUMERIC";
		}
		if (m_type.equalsIgnoreCase("DECIMAL"))
			return oracle ? "NUMBER" : "DECIMAL";
		if (m_type.equalsIgnoreCase("FLOAT"))
		{
			if (oracle)
				return "NUMBER";
			if (dbms.equalsIgnoreCase("udb"))
				return "DOUBLE";
			return "FLOAT";
		}
		if (m_type.equalsIgnoreCase("TIMESTAMP"))
		{
			if (oracle)
				return "DATE";
			if (dbms.equalsIgnoreCase("mssql"))
				return "DATETIME";
			return "TIMESTAMP";
		}
		throw new InvalidColumnTypeException("Received invalid data type: " + m_type);
	}
}
