package com.sydalia.oracle.collector.start.actions.data;

import com.sydalia.oracle.collector.start.actions.Latches;
import com.sydalia.oracle.collector.util.strings.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OraLatch
{
	private int id;
	private String name;
	
	@Override
	public String toString()
	{
		return "OraLatch [id=" + id + ", name=" + name + "]";
	}

	/**
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	public byte[] getWrittenBytes()
	{
		// One int then a name of Latches.ORA_LATCH_NAME_LEN (64) bytes, 68 bytes in total, native
		// byte order.
		ByteBuffer buffer = ByteBuffer.allocate(4 + Latches.ORA_LATCH_NAME_LEN);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.putInt(id);
		buffer.put(StringUtil.toByteArray(name, Latches.ORA_LATCH_NAME_LEN));
		
		return buffer.array();
	}
}
