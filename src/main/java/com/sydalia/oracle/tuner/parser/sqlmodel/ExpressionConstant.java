/*
 * Holds a literal as its source text and can read it as an int; its scan hook adds nothing.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionConstant extends Expression
{
	private String m_value = "";

	public void setConstant(String constant)
	{
		m_value = constant;
	}
	
	public String getValue()
	{
		return m_value;
	}
	
	public int getIntValue()
	{
		// Throws NumberFormatException when the text is not a plain base-10 int, for example "1e3"
		// or a value beyond the int range.
		return Integer.parseInt(m_value);
	}
	
	/**
	 * Attempts the parse and reports false on any exception: "42" gives true, while "4.2" or a
	 * null constant gives false.
	 */
	public boolean isInteger() 
	{
		try 
		{
			getIntValue();
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 *  @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#scanExpressionData(int, ModelScan)
	 */
	public void scanExpressionData(int indent, ModelScan scan) throws ParserException 
	{
	}

}
