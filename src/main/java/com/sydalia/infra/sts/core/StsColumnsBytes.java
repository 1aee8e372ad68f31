package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * The column names of a unit serialized into bytes, between COLUMNS_START and COLUMNS_END, each
 * field ending in "$LF$\n", as StsUnit reads them back.
 */
public class StsColumnsBytes
{
	private byte[] m_data;

	public StsColumnsBytes(String[] columns) throws PssInternalException
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(StsUnit.COLUMNS_START).append(SeperatedFieldsInputStream.SEPERATOR);
		for (String column : columns)
		{
			buffer.append(column).append(SeperatedFieldsInputStream.SEPERATOR);
		}
		buffer.append(StsUnit.COLUMNS_END).append(SeperatedFieldsInputStream.SEPERATOR);
		m_data = EnhancedString.getBytes(buffer.toString());
	}

	public byte[] getDataBytes()
	{
		return m_data;
	}
}
