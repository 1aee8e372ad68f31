package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * this is a boolean 'is' operator expression
 * example :
 * select v from y where x is null
 */

public class ExpressionBooleanIs extends ExpressionBooleanSpecial
	{
	
	public void scanSpecialExpressionData(int indent, ModelScan scan)
			throws ParserException
		{
		// IS has no right argument because the NULL, NAN and similar part belongs to the operator,
		// so only the left side and the operator are scanned.
		getNextArgument().performScan(indent, scan);
		getOperator().performScan(indent, scan);
		}
	
	
	}
