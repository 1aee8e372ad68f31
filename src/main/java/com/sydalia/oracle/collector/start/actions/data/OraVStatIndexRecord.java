package com.sydalia.oracle.collector.start.actions.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OraVStatIndexRecord
{
	private int stat;
	private int index;
	@Override
	public String toString()
	{
		return "OraVStatIndexRecord [stat=" + stat + ", index=" + index + ", group=" + group + "]";
	}

	/**
	 * @return the stat
	 */
	public int getStat()
	{
		return stat;
	}
	/**
	 * @param stat the stat to set
	 */
	public void setStat(int stat)
	{
		this.stat = stat;
	}
	/**
	 * @return the index
	 */
	public int getIndex()
	{
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}
	/**
	 * @return the group
	 */
	public VST_GROUP_T getGroup()
	{
		return group;
	}
	/**
	 * @param group the group to set
	 */
	public void setGroup(VST_GROUP_T group)
	{
		this.group = group;
	}

	/**
	 * Defaults to VST_CONST_GET when no group is set.
	 */
	private VST_GROUP_T group = VST_GROUP_T.VST_CONST_GET;

	public byte[] getWriteableBytes()
	{
		// Four native-order ints: stat, index, group ordinal and a trailing zero, 16 bytes in
		// total.
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.putInt(stat);
		buffer.putInt(index);
		buffer.putInt(group.ordinal());
		buffer.putInt(0);
		
		return buffer.array();
	}
}
