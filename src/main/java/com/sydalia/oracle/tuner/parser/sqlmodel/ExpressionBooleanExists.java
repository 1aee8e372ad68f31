package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * this is a boolean exist expression
 * example :
 * select v from y where exist select ...
 */

public class ExpressionBooleanExists extends ExpressionBooleanSpecial
	{
	
	public void scanSpecialExpressionData(int indent, ModelScan scan)
			throws ParserException
		{
		getOperator().performScan(indent, scan);
		// The subquery is indented 2 levels beyond the EXISTS operator.
		getNextArgument().performScan(indent+2, scan);
		}
	

	}
