package com.sydalia.oracle.tuner.parser.sqlmodel;

/**
 * this is a boolean expression
 * example : x<5 or y<4 (x<5 is boolean expresion)
 */

public class ExpressionBoolean extends ExpressionComplex
	{
	}
