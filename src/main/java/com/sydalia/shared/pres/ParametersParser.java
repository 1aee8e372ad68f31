package com.sydalia.shared.pres;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Parses the parameters of a PRES command, the text between the parentheses of
 * <code>{pss function(parameters)}</code>, into the list of the parameters.
 * Parameters are separated by commas; commas inside parentheses or quotes belong to the
 * parameter, so <code>mssql, 8, WITH (NOLOCK)</code> gives three parameters and
 * <code>'a,b'</code> gives one. Double quotes only group a parameter and are dropped, as in
 * <code>getdate("gmt")</code>. Each parameter is trimmed; an empty text gives no parameters.
 */
public class ParametersParser
{
	private Reader m_input;

	public ParametersParser(Reader input)
	{
		m_input = input;
	}

	/**
	 * Reads the parameters.
	 * @return the parameters, in their order
	 * @throws ParseException if a parenthesis or a quote is not closed
	 */
	public Vector<String> Parameters() throws ParseException, IOException
	{
		Vector<String> parameters = new Vector<String>();
		StringBuilder parameter = new StringBuilder();
		int depth = 0;
		char quote = 0;
		int c;
		while ((c = m_input.read()) != -1)
		{
			char ch = (char) c;
			if (quote != 0)
			{
				// inside a quoted literal everything belongs to the parameter
				if (ch == quote)
				{
					quote = 0;
					if (ch == '"')
						continue;
				}
			}
			else if (ch == '\'' || ch == '"')
			{
				quote = ch;
				if (ch == '"')
					continue;
			}
			else if (ch == '(')
			{
				depth++;
			}
			else if (ch == ')')
			{
				if (depth == 0)
					throw new ParseException("Unbalanced ')' in the parameters: " + parameter + ch);
				depth--;
			}
			else if (ch == ',' && depth == 0)
			{
				parameters.add(parameter.toString().trim());
				parameter.setLength(0);
				continue;
			}
			parameter.append(ch);
		}
		if (quote != 0)
			throw new ParseException("Unterminated quote in the parameters: " + parameter);
		if (depth != 0)
			throw new ParseException("Missing ')' in the parameters: " + parameter);
		// a text with no parameters at all, as in "getdate()", gives an empty list
		if (!parameters.isEmpty() || parameter.toString().trim().length() > 0)
			parameters.add(parameter.toString().trim());
		return parameters;
	}
}
