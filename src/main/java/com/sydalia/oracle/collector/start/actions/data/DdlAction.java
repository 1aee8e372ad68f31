/*
 * Holds an error value and a name, and packs them into a fixed 96-byte buffer in the platform's
 * native byte order.
 */
package com.sydalia.oracle.collector.start.actions.data;

import com.sydalia.oracle.collector.util.strings.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DdlAction
{
	private int errorInformed;
	private String name;

	private static final int MAX_DDL_NAME_LENGTH = 80;
	private static final int DDL_NAME_STRUCT_SIZE = 96;

	/**
	 * @return the errorInformed
	 */
	public int getErrorInformed()
	{
		return errorInformed;
	}

	/**
	 * @param errorInformed the errorInformed to set
	 */
	public void setErrorInformed(int errorInformed)
	{
		this.errorInformed = errorInformed;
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
		// The buffer starts zero-filled. The int is written twice (8 bytes), then the name is
		// requested at length 81 (MAX_DDL_NAME_LENGTH plus one). That leaves 7 trailing bytes at
		// zero, and a name array over 88 bytes throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(DDL_NAME_STRUCT_SIZE);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.putInt(errorInformed);
		buffer.putInt(errorInformed);
		buffer.put(StringUtil.toByteArray(name, MAX_DDL_NAME_LENGTH +1));
		
		return buffer.array();
	}

}
