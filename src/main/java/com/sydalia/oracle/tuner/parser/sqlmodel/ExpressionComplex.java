/*
 * Models an expression made of one operator placed between an ordered list of argument
 * expressions. addArgument appends to a list that is created on first use. Scanning emits the
 * operator between neighbouring arguments. When the operator is exactly an OperatorBoolean,
 * scanning also registers a new-line format on each argument that follows it.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataExpression;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

import java.util.Iterator;

public class ExpressionComplex extends Expression
{
	private Operator m_operator = null;
	/**
	 * Stays null until the first addArgument, so getArgumentList returns null for an expression
	 * with no arguments.
	 */
	private ModelList m_arguments = null;

	public void setOperator(Operator oper)
	{
		m_operator = oper;
	}

	public Operator getOperator()
	{
		return m_operator;
	}

	/**
	 * @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#getMyLogicDataType()
	 */
	protected Class getMyLogicDataType()
	{
		return LogicDataExpression.class;
	}

	/**
	 * adds a new argument to this expression<br>
	 * The order of the arguments will be their numbering in the list(0 will be first,1 second...)
	 */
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


	/**
	 * @see com.sydalia.oracle.tuner.parser.sqlmodel.Expression#scanExpressionData(int, ModelScan)
	 */
	public void scanExpressionData(int indent, ModelScan scan) throws ParserException
	{
		boolean first = true;
		// This is an exact class comparison, so an instance of a subclass of OperatorBoolean does
		// not get the new-line formatting.
		boolean operatorBoolean = (m_operator.getClass() == OperatorBoolean.class);
		Iterator iterator = m_arguments.iterator();
		while (iterator.hasNext())
		{
			Expression expression = (Expression)iterator.next();
			// The operator goes only between arguments: for arguments a, b and c, the scan order
			// is a, op, b, op, c.
			if (first)
			{
				first = false;
			}
			else
			{
				m_operator.performScan(indent, scan);
				if (operatorBoolean)
				{
					// Registers the new-line-after format under the USN of the argument that
					// follows the operator, so the first argument never gets it.
					scan.addFormat(expression.getUSN(), FormatActionContainer.getFormatNLAfter());
				}
			}
			expression.performScan(indent, scan);
		}
	}
}
