package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * this is a boolean like operator expression
 * example :
 * select v from y where x like '%abc%'
 */

public class ExpressionBooleanLike extends ExpressionBooleanSpecial
	{
	Expression 	m_escapeExpression					= null;

	public void setEscapeExpression (Expression escapeExp)
		{
		m_escapeExpression = escapeExp;
		}


	/**
	 * Scanned in source order: value, LIKE, then the pattern. The escape expression comes last and
	 * is optional.
	 */
	public void scanSpecialExpressionData(int indent, ModelScan scan)
			throws ParserException
		{
		getNextArgument().performScan(indent, scan);
		getOperator().performScan(indent, scan);
		getNextArgument().performScan(indent, scan);
		if (m_escapeExpression != null)
			{
			m_escapeExpression.performScan(indent, scan);
			}
		}
	
	
	}
