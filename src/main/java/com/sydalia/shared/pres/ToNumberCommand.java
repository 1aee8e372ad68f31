/*
 * Builds SQL that converts an expression to a number. On mssql, asa and hsql it is a CAST to the
 * type text rendered by DataTypeCommand; on oracle and udb it is TO_NUMBER with an optional digit
 * mask.
 */
package com.sydalia.shared.pres;

import com.sydalia.shared.ddml.exceptions.InvalidColumnTypeException;

public class ToNumberCommand
{
	private String m_expression;
	
	private String m_type;
	
	private String m_length = null;
	
	public ToNumberCommand (String inputExpression, String type)
	{
		this.m_expression = inputExpression;
		this.m_type = type;
	}

	public ToNumberCommand (String inputExpression, String type, String length)
	{
		this.m_expression = inputExpression;
		this.m_type = type;
		this.m_length = length;
	}

	public String getDbmsSpecificFunction (String dbms, String version) throws PresException, InvalidColumnTypeException 
	{
		// On asa and hsql, a non-null length makes getLength throw, so in this branch only mssql
		// accepts a length.
		if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			return "CAST(" + this.m_expression + " AS " + (new DataTypeCommand(this.m_type, this.m_length)).getDbmsSpecificFunction(dbms, version) + getLength(dbms) + ")";
		else if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
			return "TO_NUMBER(" + this.m_expression + getLength(dbms) + ")";
		else
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}

	private String getLength(String dbms) throws PresException
	{
		if (this.m_length == null)
			return "";
		else
		{
			if (dbms.equalsIgnoreCase("mssql"))
				return "(" + this.m_length + ")";
			else if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
			{
				String nines = "";
				// m_length must be a decimal integer, or parseInt throws NumberFormatException. A
				// length of "3" yields ,'fm999', giving TO_NUMBER(x,'fm999'); zero or a negative
				// length leaves the mask as just 'fm'.
				int len = Integer.parseInt(this.m_length);
				for (int i = 0; i < len; ++i)
					nines += "9";
				return ",'fm" + nines + "'";
			}
			else
				throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
		}
	}
}
