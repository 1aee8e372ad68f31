package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * this is a boolean between operator expression
 * example :
 * select v from y where x between 1 and 10
 */

public class ExpressionBooleanBetween extends ExpressionBooleanSpecial
	{
	
	public void scanSpecialExpressionData(int indent, ModelScan scan)
			throws ParserException
		{
		// The calls must come in argument order: the tested value, then BETWEEN, then the lower
		// bound, then the upper bound. Each getNextArgument call uses up one argument.
		getNextArgument().performScan(indent, scan);
		getOperator().performScan(indent, scan);
		getNextArgument().performScan(indent, scan);
		getNextArgument().performScan(indent, scan);
		}
	}
