/*
 * Models a function call with an optional schema name and package name and an argument list
 * created on first use. Scanning runs three protected steps in a fixed order: name, arguments,
 * trailer. Only the argument step does work here, so subclasses can override the name and trailer
 * steps to add their own parts.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataExpression;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class ExpressionFunction extends Expression
{
	private String	    m_schemaName 	= null;
	private String	    m_packageName 	= null;
	private String	    m_name	 		= null;
	private ModelList m_arguments;

	public ExpressionFunction()
	{
		// A null list means no argument was added; getArgumentList then returns null.
		m_arguments = null;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void setPackageName(String packageName)
	{
		m_packageName = packageName;
	}

	public void setSchemaName(String schemaName)
	{
		m_schemaName = schemaName;
	}

	public void setGroupAction(String groupAction)
	{
	}

	public void addArgument(Expression exp)
	{
		if(m_arguments == null)
		{
			m_arguments = new ModelList();
		}
		m_arguments.addLast(exp);
	}

	public ModelList getArgumentList()
	{
		return m_arguments;
	}
	
	public Expression getFirstArgument()
	{
		// Needs at least one added argument, because the list does not exist before the first
		// addArgument.
		return (Expression)m_arguments.getFirst();
	}

	/**
	 * @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#getMyLogicDataType()
	 */
	protected Class getMyLogicDataType()
	{
		return LogicDataExpression.class;
	}

	public String getName()
	{
		return m_name;
	}

	public String getSchemaName()
	{
		return m_schemaName;
	}

	/**
	 * Returns the value given to setPackageName; no other accessor exposes that field.
	 */
	public String getTableName()
	{
		return m_packageName;
	}
	
	protected void scanFunctionName(int indent, ModelScan scan) throws ParserException
	{
	}
	
	protected void scanFunctionArguments(int indent, ModelScan scan) throws ParserException
	{
        // A call with no arguments scans nothing here; otherwise the arguments are separated by a
        // comma and a space.
        if (m_arguments != null)
        {
            m_arguments.performScan(indent, ", ", scan);           
        }            
	}
	
	protected void scanFunctionTrailer(int indent, ModelScan scan) throws ParserException
	{
	}

	/**
	 * @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#scanExpressionData(int, ModelScan)
	 */
	public void scanExpressionData(int indent, ModelScan scan) throws ParserException
	{
		scanFunctionName(indent, scan);
		scanFunctionArguments(indent, scan);
		scanFunctionTrailer(indent, scan);
	}
}
