/*
 * Serializes a row straight into bytes at construction, in the same text layout that StsRow.print
 * uses. When the row is the first or last in a unit, it can wrap those bytes with the ROWS_START
 * and ROWS_END markers.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class StsRowBytes extends StsRow
{
	private static final String ROWS_START = "ROWS_START$LF$\n";
	private static final String ROWS_END = "ROWS_END$LF$\n";

	private static char[] ROW_WITH_SEPERATOR_CHARS = new char[ROW_WITH_SEPERATOR.length()];
	private static char[] SEPERATOR_CHARS;

	private byte[] m_data;

	/**
	 * Prepares the row marker and the separator once, so that setData can append them as char
	 * arrays.
	 */
	static
	{
		ROW_WITH_SEPERATOR.getChars(0, ROW_WITH_SEPERATOR.length(), ROW_WITH_SEPERATOR_CHARS, 0);

		SEPERATOR_CHARS = new char["$LF$\n".length()];
		"$LF$\n".getChars(0, "$LF$\n".length(), SEPERATOR_CHARS, 0);
	}

	public StsRowBytes(StringBuffer rowBuffer, String... data) throws PssInternalException
	{
		// The parent gets no values, so its string array stays empty.
		super();

		setData(data, rowBuffer);
	}

	private void setData(String[] data, StringBuffer rowBuffer) throws PssInternalException
	{
		// The whole buffer is converted below, so it must be empty on entry; StsUnit.addRow clears
		// it before each row. Example: values a and b give ROW$LF$\na$LF$\nb$LF$\n.
		rowBuffer.append(ROW_WITH_SEPERATOR_CHARS);
		for (int index = 0; index < data.length; ++index)
		{
			rowBuffer.append(data[index]);
			rowBuffer.append(SEPERATOR_CHARS);
		}
		
		
		m_data = EnhancedString.getBytes(rowBuffer.toString());
	}

	public void addRowsPrefix() throws PssInternalException
	{
		byte[] rowsPrefix = EnhancedString.getBytes(ROWS_START);
		byte[] dataWithPrefix = new byte[m_data.length + rowsPrefix.length];
		
		System.arraycopy(rowsPrefix, 0, dataWithPrefix, 0, rowsPrefix.length);
		System.arraycopy(m_data, 0, dataWithPrefix, rowsPrefix.length, m_data.length);
		
		m_data = dataWithPrefix;
	}

	public void addRowsSuffix() throws PssInternalException
	{
		byte[] rowsSuffix = EnhancedString.getBytes(ROWS_END);
		byte[] dataWithSuffix = new byte[m_data.length + rowsSuffix.length];
		
		System.arraycopy(m_data, 0, dataWithSuffix, 0, m_data.length);
		System.arraycopy(rowsSuffix, 0, dataWithSuffix, m_data.length, rowsSuffix.length);
		
		m_data = dataWithSuffix;
	}

	public byte[] getDataBytes()
	{
		return m_data;
	}

	// the row is kept only in its serialized byte form
	@Override
	public String[] getData()
	{
		return null;
	}
}
