/*
 * An intermediate boolean expression type with no state or behaviour of its own.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

public class ExpressionBooleanUnit extends ExpressionBoolean
{
}
