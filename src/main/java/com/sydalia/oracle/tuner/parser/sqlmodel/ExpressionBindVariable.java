package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * this is a bind (string) item in expression
 * example :
 * select v from y where x=:p1
 */

public class ExpressionBindVariable extends Expression
	{
	private String 	m_firstBind;
	
	private boolean 	m_OutputType				= false;
	public void setFirstBind(String name)
		{
		m_firstBind = name; 
		}

	/**
	 * The second bind name is accepted but ignored; only the first bind name is stored.
	 */
	public void setSecondBind(String name)
		{
		}
	
	public String getFirstBindName()
	    {
	    return m_firstBind;
	    }
	/*
	 * marks whether the bind variable is an output bind
	 */
	public void setOutputType(boolean outputType)
		{
		m_OutputType = outputType;
		}
	
	public boolean isOutputBand()
		{
		return m_OutputType;
		}
	/**
	 * A bind variable has no nested parts to scan.
	 */
	protected void scanExpressionData(int indent, ModelScan scan) throws ParserException
		{
		
		}
	}
