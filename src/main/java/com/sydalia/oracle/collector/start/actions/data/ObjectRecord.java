package com.sydalia.oracle.collector.start.actions.data;

import com.sydalia.oracle.collector.util.strings.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ObjectRecord
{
	private int id;
	private String objName;
	private String objSubName;
	private String objOwner;
	private short namespace;
	
	@Override
	public String toString()
	{
		return "ObjectRecord [id=" + id + ", objName=" + objName + ", objSubName=" + objSubName + ", objOwner="
				+ objOwner + ", namespace=" + namespace + "]";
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
	 * @return the objName
	 */
	public String getObjName()
	{
		return objName;
	}
	/**
	 * @param objName the objName to set
	 */
	public void setObjName(String objName)
	{
		this.objName = objName;
	}
	/**
	 * @return the objSubName
	 */
	public String getObjSubName()
	{
		return objSubName;
	}
	/**
	 * @param objSubName the objSubName to set
	 */
	public void setObjSubName(String objSubName)
	{
		// A sub-name starting with a space is stored as empty; a null argument throws
		// NullPointerException.
		this.objSubName = objSubName.startsWith(" ")? "" : objSubName;
	}
	/**
	 * @return the objOwner
	 */
	public String getObjOwner()
	{
		return objOwner;
	}
	/**
	 * @param objOwner the objOwner to set
	 */
	public void setObjOwner(String objOwner)
	{
		this.objOwner = objOwner;
	}
	/**
	 * @return the namespace
	 */
	public short getNamespace()
	{
		return namespace;
	}
	/**
	 * @param namespace the namespace to set
	 */
	public void setNamespace(short namespace)
	{
		this.namespace = namespace;
	}
	
	public byte[] getWrittenBytes()
	{
		// Layout: int id, short namespace, 2 zero bytes, then three 31-byte names; 8 + 93 = 101 of
		// 104 bytes written, the rest stay zero.
		ByteBuffer buffer = ByteBuffer.allocate(104);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.putInt(id);
		buffer.putShort(namespace);
		// Padding so the names start at offset 8.
		buffer.putShort((short)0);
		buffer.put(StringUtil.toByteArray(objName, 31));
		buffer.put(StringUtil.toByteArray(objSubName, 31));
		buffer.put(StringUtil.toByteArray(objOwner, 31));
		
		return buffer.array();
	}
	
	
}
