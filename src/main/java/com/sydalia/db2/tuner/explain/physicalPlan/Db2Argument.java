/*
 * Holds one type and value pair and returns each with surrounding whitespace trimmed, passing null
 * through when that part was never given.
 */
package com.sydalia.db2.tuner.explain.physicalPlan;

public class Db2Argument
{
	private final String m_type;
	private final String m_value;
	public Db2Argument(String type , String value)
	{
		m_type = type;
		m_value = value;
	}
	public String getType()
	{
		if(m_type!=null)
				return m_type.trim();
		return null;
	}
	public String getValue()
	{
		if(m_value!=null)
			return m_value.trim();
		return null;
	}
}
