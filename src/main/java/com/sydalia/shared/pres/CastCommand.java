package com.sydalia.shared.pres;

/**
 * Converts an expression to a data type: {pss cast(type, expression)}.
 */
public class CastCommand
{
	private String m_type;
	private String m_expression;

	public CastCommand(String type, String expression)
	{
		m_type = type.trim();
		m_expression = expression.trim();
	}

	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		String type = m_type;
		// a bare CHAR is one character on HSQLDB, where SQL Server sizes it to the value
		if (dbms.equalsIgnoreCase("hsql") && (type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("CHAR")))
			type = "VARCHAR(4000)";
		else if (!dbms.equalsIgnoreCase("mssql") && !dbms.equalsIgnoreCase("asa") && !dbms.equalsIgnoreCase("hsql"))
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
		return "CAST(" + m_expression + " AS " + type + ")";
	}
}
