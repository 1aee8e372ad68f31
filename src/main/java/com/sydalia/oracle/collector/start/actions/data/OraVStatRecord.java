/*
 * Parses one comma-separated line into a hex flag, a class number, a group and a quoted name. It
 * answers bit tests on the flag and packs flag, class and name into a 128-byte native-order
 * buffer.
 */
package com.sydalia.oracle.collector.start.actions.data;

import com.sydalia.oracle.collector.util.strings.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OraVStatRecord
{
	private int flag;
	private int clas;
	private VST_GROUP_T group;
	private String name;
	
	private static final int VST_SSN1 = 0x100;	
	private static final int VST_SQL1 = 0x400;	
	private static final int VST_SQL = 0x0400;
	private static final int VST_SESN = 0x0500;
	private static final int VST_MAX = 0x1000;
	private static final int VST_MIN = 0x2000;
	private static final int VST_SUM = 0x4000;
	
	private static final int VST_CURR = 0x8000;
	
	@Override
	public String toString()
	{
		return "OraVStatRecord [flag=" + flag + ", clas=" + clas + ", group=" + group + ", name=" + name + "]";
	}

	public OraVStatRecord(String line)
	{
		String[] lineSplitted = line.split(",");
		
		// Drops the first two characters, such as 0x, and reads the rest as hex, so 0x4400 makes
		// both isVstSum and isVstSql true. Fields are not trimmed, so spaces around the first
		// three fields make parsing throw.
		flag = Integer.parseInt(lineSplitted[0].substring(2), 16);
		clas = Integer.parseInt(lineSplitted[1]);
		// The number is an ordinal of VST_GROUP_T, and one outside its range throws.
		group = VST_GROUP_T.values()[Integer.parseInt(lineSplitted[2])];
		
		// The name is cut at the third comma rather than taken from the split, so commas inside it
		// survive. The last step strips its first and last characters, the quotes.
		int firstComma = line.indexOf(",", 0);
		int secondComma = line.indexOf(",", firstComma+1);
		int thirdComma = line.indexOf(",", secondComma+1);
		name = line.substring(thirdComma+1).trim();
		name = name.substring(1, name.length()-1);
		
	}
	
	public OraVStatRecord()
	{
		
	}
	/**
	 * @return the flag
	 */
	public int getFlag()
	{
		return flag;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(int flag)
	{
		this.flag = flag;
	}
	/**
	 * @return the clas
	 */
	public int getClas()
	{
		return clas;
	}
	/**
	 * @param clas the clas to set
	 */
	public void setClas(int clas)
	{
		this.clas = clas;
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
	
	public boolean isVstSession()
	{
		// VST_SESN spans bits 0x100 and 0x400, so a flag with only VST_SQL set also counts as
		// session.
		return ((flag & VST_SESN) != 0);
	}
	
	public boolean isVstSum()
	{
		return ((flag & VST_SUM)!= 0);
	}
	
	public boolean isVstMax()
	{
		return ((flag & VST_MAX)!= 0);
	}
	
	public boolean isVstSql()
	{
		return ((flag & VST_SQL)!= 0);
	}
	
	public byte[] getWriteableBytes()
	{
		ByteBuffer buffer = ByteBuffer.allocate(128);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.putInt(flag);
		buffer.putInt(clas);
		buffer.put(StringUtil.toByteArray(name, 120));
		return buffer.array();
	}
}
