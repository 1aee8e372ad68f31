package com.sydalia.shared.pres;

import java.util.Vector;

/**
 * Joins strings: {pss concat(expression, expression, ...)}.
 */
public class ConcatCommand
{
	private Vector<String> m_args;

	public ConcatCommand(Vector<String> args)
	{
		m_args = args;
	}

	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		String separator;
		if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			separator = " + ";
		else if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
			separator = " || ";
		else
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
		StringBuilder text = new StringBuilder("(");
		for (int i = 0; i < m_args.size(); i++)
		{
			if (i > 0)
				text.append(separator);
			text.append(m_args.elementAt(i).trim());
		}
		return text.append(")").toString();
	}
}
