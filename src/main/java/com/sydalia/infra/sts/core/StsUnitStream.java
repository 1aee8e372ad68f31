/*
 * Accumulates an optional header string and a fixed number of byte rows, then serves them back as
 * one continuous stream, header first. Callers append the header with printHeader, add rows with
 * printData, and then drain the stream with the array read methods or getAllData. The header is
 * turned into bytes on the first printData call, so header text added after that call is not part
 * of the output. m_size counts header and row bytes together, and resetUnitStream rewinds all read
 * positions so the same content can be read again.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.IOException;
import java.io.InputStream;

public class StsUnitStream extends InputStream
{
	/**
	 * Capacity is rowsNumber + 1 rows; only the first m_rowsFilled entries are set.
	 */
	private byte[][] m_data;
	private int m_rowsFilled;
	private String m_header;
	private byte[] m_headerBytes;
	private int m_size;

	private int m_currentRow;
	private int m_currentDataByte;
	private int m_currentHeaderByte;

	public StsUnitStream(int rowsNumber) throws PssInternalException
	{
		m_data = new byte[rowsNumber + 1][];
		m_headerBytes = null;
		m_rowsFilled = 0;
		m_header = "";
		m_currentRow = 0;
		m_currentDataByte = 0;
		m_currentHeaderByte = 0;
		m_size = 0;
	}

	public void printHeader(String headerData)
	{
		// Has effect only before the first printData, which fixes the header bytes.
		m_header += headerData;
	}

	private void setHeaderBytes() throws PssInternalException
	{
		// Conversion happens once, so the header length is added to m_size only once.
		if (m_headerBytes != null)
		{
			return;
		}
		m_headerBytes = EnhancedString.getBytes(m_header);
		m_size += m_headerBytes.length;
	}

	public void printData(byte[] data) throws PssInternalException
	{
		setHeaderBytes();

		// Once rowsNumber + 1 rows are stored, further calls throw InfraException.
		if (m_rowsFilled >= m_data.length)
		{
			throw new InfraException(null, "cannot add data, stream is full");
		}

		m_data[m_rowsFilled] = data;
		m_rowsFilled++;

		m_size += data.length;
	}

	private boolean canRead()
	{
		return !headerWasRead() || hasMoreData();
	}

	private boolean headerWasRead()
	{
		// With no header bytes yet (no printData so far), the header counts as already read.
		if (m_headerBytes == null)
		{
			return true;
		}

		return m_currentHeaderByte >= m_headerBytes.length ? true : false;
	}

	private boolean hasMoreData()
	{
		if (m_currentRow >= m_rowsFilled)
		{
			return false;
		}

		// Only the last filled row is checked for remaining bytes; every row before it is assumed
		// to still hold data.
		if (m_currentRow == m_rowsFilled - 1)
		{
			return m_currentDataByte < m_data[m_currentRow].length ? true : false;
		}
		else
		{
			return true;
		}

	}

	@Override
	public int read(byte[] buffer, int offset, int length)
	{
		if (!canRead())
		{
			return -1;
		}

		int bytesRead = 0;

		// first, read header
		if (!headerWasRead())
		{
			// Header bytes fill the buffer first; rows continue at offset + bytesRead in the same
			// call.
			int bytesToRead = length;
			int bytesLeft = m_headerBytes.length - m_currentHeaderByte;
			if (bytesToRead > bytesLeft)
			{
				bytesToRead = bytesLeft;
			}

			System.arraycopy(m_headerBytes, m_currentHeaderByte, buffer, offset, bytesToRead);
			m_currentHeaderByte += bytesToRead;
			bytesRead = bytesToRead;
		}

		// Copies across row boundaries until length bytes are copied or rows run out. Example: a
		// 3-byte header, rows of 4 and 2 bytes, length 5: the first call copies 3 header bytes and
		// 2 bytes of row 0; the second copies row 0's last 2 bytes, moves on to row 1, copies its
		// 2 bytes and returns 4.
		while (m_currentRow < m_rowsFilled)
		{
			byte[] dataRow = m_data[m_currentRow];

			int bytesToRead = length - bytesRead;
			int bytesLeft = dataRow.length - m_currentDataByte;
			if (bytesToRead > bytesLeft)
			{
				bytesToRead = bytesLeft;
			}

			System.arraycopy(dataRow, m_currentDataByte, buffer, offset + bytesRead, bytesToRead);
			m_currentDataByte += bytesToRead;
			bytesRead += bytesToRead;

			if (m_currentDataByte == dataRow.length)
			{
				m_currentDataByte = 0;
				m_currentRow++;
			}

			if (bytesRead >= length)
			{
				break;
			}
		}

		return bytesRead;
	}

	@Override
	public int read() throws IOException
	{
		// Only the array forms of read are supported.
		throw new IOException("Not supported");
	}

	@Override
	public int read(byte[] data) throws IOException
	{
		return read(data, 0, data.length);
	}

	public byte[] getAllData() throws PssInternalException
	{
		// Rewinds first, so earlier partial reads do not shorten the result.
		resetUnitStream();
		byte[] allData = new byte[m_size];
		// A single read call is enough because read keeps copying until m_size bytes or the data
		// ends. With no printData call, read returns -1, which does not match m_size 0, so this
		// throws.
		int bytesRead = read(allData, 0, m_size);
		if (bytesRead == m_size)
		{
			return allData;
		}

		throw new InfraException(null, "failed reading all data");
	}

	public void resetUnitStream()
	{
		m_currentRow = 0;
		m_currentDataByte = 0;
		m_currentHeaderByte = 0;
	}

	public int getSize()
	{
		return m_size;
	}
}
