package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the fields of an STS stream. Every field ends with the separator "$LF$\n", so a value may
 * itself hold line breaks. The text is read in the STS encoding (UTF-8).
 */
public class SeperatedFieldsInputStream
{
	public static final String SEPERATOR = "$LF$\n";

	private BufferedReader m_reader;
	private StringBuilder m_field = new StringBuilder(256);
	private String m_currentField;
	private String m_prevField;

	public SeperatedFieldsInputStream(InputStream in) throws PssInternalException
	{
		try
		{
			m_reader = new BufferedReader(new InputStreamReader(in, StringUtil.ENCODING));
		}
		catch (IOException e)
		{
			throw new InfraException(e, "failed opening STS stream");
		}
	}

	/**
	 * The next field without its separator. At the end of the stream, null is returned when the
	 * field is not mandatory; a mandatory field, or an end in the middle of a field, throws.
	 */
	public String getNextField(boolean mandatory) throws PssInternalException
	{
		m_field.setLength(0);
		try
		{
			while (true)
			{
				int c = m_reader.read();
				if (c == -1)
				{
					break;
				}
				m_field.append((char)c);
				if (c == '\n' && endsWithSeperator())
				{
					m_field.setLength(m_field.length() - SEPERATOR.length());
					m_prevField = m_currentField;
					m_currentField = m_field.toString();
					return m_currentField;
				}
			}
		}
		catch (IOException e)
		{
			throw new InfraException(e, "failed reading STS stream. prev field is " + m_currentField);
		}

		if (m_field.length() > 0)
		{
			throw new InfraException(null, "STS stream ended in the middle of a field. prev field is " + m_currentField);
		}
		if (mandatory)
		{
			throw new InfraException(null, "STS stream ended, a field was expected. prev field is " + m_currentField);
		}
		return null;
	}

	/**
	 * Reads the next field and compares it to the expected value. A different value (or the end of
	 * the stream) throws when mandatory and gives null otherwise.
	 */
	public String getNextFieldAndCheckValue(String expected, boolean mandatory) throws PssInternalException
	{
		String field = getNextField(mandatory);
		if (field == null)
		{
			return null;
		}
		if (field.equals(expected))
		{
			return field;
		}
		if (mandatory)
		{
			throw new InfraException(null, "invalid field " + field + " should have been " + expected + ". prev field is " + m_prevField);
		}
		return null;
	}

	public Integer getNextFieldAsInt(boolean mandatory) throws PssInternalException
	{
		String field = getNextField(mandatory);
		if (field == null)
		{
			return null;
		}
		try
		{
			return Integer.valueOf(field);
		}
		catch (NumberFormatException e)
		{
			throw new InfraException(e, "invalid number field " + field + ". prev field is " + m_prevField);
		}
	}

	public Long getNextFieldAsLong(boolean mandatory) throws PssInternalException
	{
		String field = getNextField(mandatory);
		if (field == null)
		{
			return null;
		}
		try
		{
			return Long.valueOf(field);
		}
		catch (NumberFormatException e)
		{
			throw new InfraException(e, "invalid number field " + field + ". prev field is " + m_prevField);
		}
	}

	/**
	 * The field read before the last one.
	 */
	public String getPrevField()
	{
		return m_prevField;
	}

	public void close() throws PssInternalException
	{
		try
		{
			m_reader.close();
		}
		catch (IOException e)
		{
			throw new InfraException(e, "failed closing STS stream");
		}
	}

	private boolean endsWithSeperator()
	{
		int length = m_field.length();
		if (length < SEPERATOR.length())
		{
			return false;
		}
		for (int i = 0; i < SEPERATOR.length(); i++)
		{
			if (m_field.charAt(length - SEPERATOR.length() + i) != SEPERATOR.charAt(i))
			{
				return false;
			}
		}
		return true;
	}
}
