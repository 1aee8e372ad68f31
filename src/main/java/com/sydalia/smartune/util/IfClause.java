/*
 * Holds the five parts of a conditional: the left formula, a comparison operand, the right
 * formula, and the values for the true and false outcomes. An instance is built either from the
 * parts or from a raw comma-separated string, and in the second case parseClause must run before
 * the getters return anything but null. The parse is timed through Clocker.
 */
package com.sydalia.smartune.util;

import java.util.StringTokenizer;

/**
 *  This class handles parsing "if" clauses.
 */
class IfClause 
{

	private String _raw;	

	private String _leftFormula;
	private String _operand;
	private String _rightFormula;
	private String _ifSo;
	private String _ifNot;

	public IfClause(String leftFormula, String operand, String rightFormula, String ifSo, String ifNot)
	{
		_leftFormula = leftFormula;
        _operand = operand;
		_rightFormula = rightFormula;
		_ifSo = ifSo;
		_ifNot = ifNot;
	}
	
	public IfClause(String rawIfClause)
	{
		_raw = rawIfClause;
	}
	
	public void parseClause()
	{   
        Clocker.getInstance().setStartTime ( "problem" , "logic" , this.getClass().toString() , "parseClause");
		// Splits on commas only, so "a,>,b,1,0" gives left "a", operand ">" and ifNot "0". Empty
		// fields are skipped, fewer than five tokens make nextToken throw NoSuchElementException,
		// and anything after the fifth token is ignored.
		StringTokenizer st = new StringTokenizer(_raw,","	,false);
		_leftFormula = st.nextToken();
		_operand = st.nextToken();
		_rightFormula = st.nextToken();
		_ifSo = st.nextToken();
		_ifNot = st.nextToken();
        Clocker.getInstance().setEndTime ( "problem" , "logic" , this.getClass().toString() , "parseClause");
	}
	
	public String getLeftFormula() 
	{
		return _leftFormula;
	}

	public String getOperand()
	{
		return _operand;
	}

	public String getRightFormula()
	{
		return _rightFormula;
	}

	public String getIfSo()
	{
		return _ifSo;
	}

	public String getIfNot()
	{
		return _ifNot;
	}
}
