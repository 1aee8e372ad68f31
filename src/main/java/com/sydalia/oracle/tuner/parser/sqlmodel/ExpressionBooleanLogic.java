package com.sydalia.oracle.tuner.parser.sqlmodel;

/**
 * this is a boolean logical operator
 * example : x<5 or y<4
 */

public class ExpressionBooleanLogic extends ExpressionBoolean
	{
	}
