package com.sydalia.oracle.collector.start.actions.data;

import com.sydalia.oracle.collector.util.strings.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TableSpaceItem
{
	private int tsId;
	String tsName;
	int tsBlockSize;
	
	@Override
	public String toString()
	{
		return "TableSpaceItem [tsId=" + tsId + ", tsName=" + tsName + ", tsBlockSize=" + tsBlockSize + "]";
	}

	/**
	 * @return the tsId
	 */
	public int getTsId()
	{
		return tsId;
	}

	/**
	 * @param tsId the tsId to set
	 */
	public void setTsId(int tsId)
	{
		this.tsId = tsId;
	}

	/**
	 * @return the tsName
	 */
	public String getTsName()
	{
		return tsName;
	}

	/**
	 * @param tsName the tsName to set
	 */
	public void setTsName(String tsName)
	{
		this.tsName = tsName;
	}

	/**
	 * @return the tsBlockSize
	 */
	public int getTsBlockSize()
	{
		return tsBlockSize;
	}

	/**
	 * @param tsBlockSize the tsBlockSize to set
	 */
	public void setTsBlockSize(int tsBlockSize)
	{
		this.tsBlockSize = tsBlockSize;
	}
	
	public byte[] getWrittenBytes()
	{
		// Two ints then a 32-byte name, 40 bytes in total, native byte order.
		ByteBuffer buffer = ByteBuffer.allocate(40);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.putInt(tsId);
		buffer.putInt(tsBlockSize);
		buffer.put(StringUtil.toByteArray(tsName, 32));
		
		return buffer.array();
	}
}
