package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * this is a boolean 'in' operator expression
 * example :
 * select v from y where x in(1,3,5)
 */

public class ExpressionBooleanIn extends ExpressionBooleanSpecial
	{
	private boolean m_list					= false;

	
	/**
	 * whether the right side is a list of values rather than a single argument
	 */
	public void setList(boolean list)
		{
		m_list = list;
		}

	/**
	 * The left side is scanned before the operator. A single right side, such as a subquery, is
	 * indented 2 levels deeper, while list values keep the same level and are read until none are
	 * left.
	 */
	public void scanSpecialExpressionData(int indent, ModelScan scan)
			throws ParserException
		{
		getNextArgument().performScan(indent, scan);
		getOperator().performScan(indent, scan);
		if (m_list == false)
			{
			getNextArgument().performScan(indent+2, scan);
			}
		else
			{
			while (hasNextArgument ())
				{
				getNextArgument().performScan(indent, scan);	
				}
			}
		}
	
	
	}
