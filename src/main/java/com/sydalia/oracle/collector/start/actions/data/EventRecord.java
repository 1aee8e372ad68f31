package com.sydalia.oracle.collector.start.actions.data;

import com.sydalia.oracle.collector.util.strings.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EventRecord
{
	STATES_TYPE state;
	int ioflag;
	String name;
	String p1;
	String p2;
	String p3;
	
	@Override
	public String toString()
	{
		return "EventRecord [state=" + state + ", ioflag=" + ioflag + ", name=" + name + ", p1=" + p1 + ", p2=" + p2
				+ ", p3=" + p3 + "]";
	}

	public EventRecord(String line)
	{
		// Expects at least two comma-separated fields before a double-quoted name; state index and
		// hex ioflag are parsed from them.
		String[] lineSplitted = line.split(",");
		
		// First field is an ordinal into STATES_TYPE; out-of-range values throw
		// ArrayIndexOutOfBoundsException.
		state = STATES_TYPE.values()[Integer.parseInt(lineSplitted[0].trim())];
		// Second field must carry a two-character prefix such as "0x", which is stripped before
		// parsing base 16, so " 0x1F" gives 31.
		ioflag = Integer.parseInt(lineSplitted[1].trim().substring(2), 16);
		// Takes everything from the first double quote, then drops the first and last characters,
		// so the name must end with a closing quote.
		name = line.substring(line.indexOf('"')).trim();
		name = name.substring(1, name.length()-1);
	}
	
	public EventRecord()
	{
		// Default state when no input line is parsed.
		state = STATES_TYPE.KRNL_USING_CPU;
	}

	/**
	 * @return the state
	 */
	public STATES_TYPE getState()
	{
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(STATES_TYPE state)
	{
		this.state = state;
	}

	/**
	 * @return the ioflag
	 */
	public int getIoflag()
	{
		return ioflag;
	}

	/**
	 * @param ioflag the ioflag to set
	 */
	public void setIoflag(int ioflag)
	{
		this.ioflag = ioflag;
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

	/**
	 * @return the p1
	 */
	public String getP1()
	{
		return p1;
	}

	/**
	 * @param p1 the p1 to set
	 */
	public void setP1(String p1)
	{
		this.p1 = p1;
	}

	/**
	 * @return the p2
	 */
	public String getP2()
	{
		return p2;
	}

	/**
	 * @param p2 the p2 to set
	 */
	public void setP2(String p2)
	{
		this.p2 = p2;
	}

	/**
	 * @return the p3
	 */
	public String getP3()
	{
		return p3;
	}

	/**
	 * @param p3 the p3 to set
	 */
	public void setP3(String p3)
	{
		this.p3 = p3;
	}
	
	public byte[] getWrittenBytes_OraEvent()
	{
		// Two native-order ints, state ordinal then ioflag, in 8 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.putInt(state.ordinal());
		buffer.putInt(ioflag);
		
		return buffer.array();
	}
	
	public byte[] getWrittenBytes_OraEventData()
	{
		// Four 64-byte string slots, name, p1, p2, p3, filling exactly 256 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(256);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.put(StringUtil.toByteArray(name, 64));
		buffer.put(StringUtil.toByteArray(p1, 64));
		buffer.put(StringUtil.toByteArray(p2, 64));
		buffer.put(StringUtil.toByteArray(p3, 64));
		
		return buffer.array();
	}
}
