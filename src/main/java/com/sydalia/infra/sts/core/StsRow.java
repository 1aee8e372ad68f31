/*
 * A row of string values, written as a ROW marker followed by each value, with every value ended
 * by $LF$ and a newline.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;
import java.util.Arrays;

public class StsRow
{
	public static final String ROW = "ROW";
	protected static final String ROW_WITH_SEPERATOR = "ROW$LF$\n";

	private String[] m_data;

	public StsRow(String... data) throws PssInternalException
	{
		m_data = Arrays.copyOf(data, data.length);
	}

	public void print(PrintStream out) throws PssInternalException
	{
		out.print(ROW_WITH_SEPERATOR);
		for (String data : m_data)
		{
			// String concatenation turns a null value into "null", which StsUnit.loadRow maps back
			// to null.
			out.print(data + "$LF$\n");
		}
	}

	public String[] getData()
	{
		return m_data;
	}
}
