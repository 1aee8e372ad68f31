/*
 * Models one ORDER BY term and decides whether it is a positional reference such as ORDER BY 2.
 * isColumnReferral accepts only an integer constant, maps it through the select list of the
 * enclosing unit and caches the Column found there, which getReferralColumn then returns.
 * Positions are counted across plain expressions and across the columns expanded from star items,
 * so an index that lands inside a star yields no referral.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

import java.util.Iterator;

/**
 * Description : OrderBy represent a single order term expression in order by a part.
 */

public final class OrderBy extends ParserObject implements InterfaceClause, InterfaceClausePosition, InterfaceLocation, InterfaceColumn, InterfaceColumnSource
{

    /**
     * Both flags start false; isAscUsed reads their combination.
     */
    private boolean m_asc = false;
	private boolean m_desc = false;
	private Expression m_expression;
	private Column m_referredColumn = null;
	private boolean m_refferedChecked = false;

	public void setExpression(Expression expression)
	{
		m_expression = expression;
	}

	public Expression getExpression()
	{
		return m_expression;
	}
	
	/**
	 * Reports ascending unless only DESC was set: no keyword gives true, DESC alone gives false,
	 * ASC alone gives true.
	 */
	public boolean isAscUsed(){
		if (m_asc == false && m_desc== true){
			return false;
		} else {
			return true;
		}
	}

	public void setAsc(boolean asc)
	{
		m_asc = asc;
	}

	public void setDesc(boolean desc)
	{
		m_desc = desc;
	}

	@Override
	protected Class getMyLogicDataType()
	{
		return LogicDataColumn.class;
	}
	
	/**
	 * Assumes the term is a constant; any other expression throws ClassCastException on the cast.
	 */
	@Override
	public String getName(){
		ExpressionConstant expression = (ExpressionConstant)m_expression;
		return expression.getValue ();
	}
	
	@Override
	public Column getReferralColumn() throws ParserException
	{
		// The checked flag is set only on a successful match, so a term that is not a referral is
		// checked again on every call and null is returned.
		if (!m_refferedChecked){
			isColumnReferral();
		}
		return m_referredColumn;
	}
	
	@Override
	public boolean isColumnReferral() throws ParserException
	{
		// if the expression isn't constant, its not referal.
		if (m_expression.getClass() != ExpressionConstant.class){
			return false;
		}
		// if the constant isn't integer, its not referal
		ExpressionConstant expression = (ExpressionConstant)m_expression;
		if (!expression.isInteger()) {
			return false;
		}
		// valid referral must represent a selected value by index
		int index = expression.getIntValue ();
		InterfaceHierarchialUnit location = getLogicDataAlways ().getLocation();
		// With no location the method answers true without setting the column, so
		// getReferralColumn then returns null.
		if (location == null){
			return true;  // actually, there's no way to check
		}
		// The index is one-based; a null result covers both an out-of-range index and a position
		// inside a star expansion.
		SelectedValue selected = getSelectedValueByIndex (location, index);
		if (selected == null){
			return false;
		}
		if (selected.getClass () != SelectedValueExpression.class){
			return false;
		}

		SelectedValueExpression selectedExpression = (SelectedValueExpression)selected;
		Expression column = selectedExpression.getExpression ();
		// Only a bare column counts; an expression such as a+1 at that position is not a referral.
		if (column.getClass () != Column.class){
			return false;
		}
		
		m_referredColumn = (Column)column;
		m_refferedChecked = true;
		return true;
	}

	/**
	 * Walks the select list counting visible columns from 1. Example: for SELECT a, t.*, b where t
	 * expands to x and y, a is 1, x is 2, y is 3 and b is 4; index 4 returns the b item, while
	 * index 2 returns null.
	 */
	private SelectedValue getSelectedValueByIndex(InterfaceHierarchialUnit location, int index) {
		int counter = 0;
		
	    Iterator columns = location.getSelectedValues ().getValues().iterator();
	    while (columns.hasNext ()){
	    	ParserObject o = (ParserObject)columns.next ();
			// Matches only the exact class SelectedValueExpression; the counter is raised before the
			// compare, so the first item has count 1.
			if (o.getClass () == SelectedValueExpression.class){
				if (index == ++counter){
					return (SelectedValue)o;
				}
				continue;
			} else if (o.getClass () == SelectedValueAll.class){
				SelectedValueAll sva = (SelectedValueAll)o;
				LogicDataSelectedValue l = (LogicDataSelectedValue)sva.getLogicData ();
				Iterator selected = l.getColumns ().iterator ();
	    	    while (selected.hasNext ()){
					SelectedValueColumnData sv = (SelectedValueColumnData)selected.next ();
					if (sv.getColumnName () == "ROWID"){
						continue;
					}
					// A match inside a star expansion returns null because there is no single
					// SelectedValueExpression to hand back.
					if (index == ++counter){
						return null;
					}
	    	    }
				
			} else if (o.getClass () == SelectedValueTableAll.class){
				SelectedValueTableAll sva = (SelectedValueTableAll)o;
				LogicDataSelectedValue l = (LogicDataSelectedValue)sva.getLogicData ();
				Iterator selected = l.getColumns ().iterator ();
	    	    while (selected.hasNext ()){
					SelectedValueColumnData sv = (SelectedValueColumnData)selected.next ();
					if (sv.getColumnName () == "ROWID"){
						continue;
					}
					if (index == ++counter){
						return null;
					}
	    	    }
				
			}
		}
		return null;
	}

	@Override
	public void performStandaloneDataScan(int scanLevel, ModelScan scan) throws ParserException
	{
		// Scans only the sort expression; the ASC and DESC flags are not visited.
		m_expression.performScan(scanLevel, scan);
	}
}
