/*
 * Abstract base for one SET assignment, holding the assigned value expression and a flag telling
 * whether it was given as a subquery. The final standalone scan hands off to the subclass's
 * scanUpdateSetItem, so subclasses decide the output while value storage stays here.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public abstract class UpdateSetItem extends ParserObject
{
	private Expression m_expressionOrSubQuery = null;
	private boolean m_isSubQuery  = false;
	
	public UpdateSetItem()
	{
	}
    
    /**
     * Each setter replaces the value and resets the flag, so the last call decides which kind is
     * recorded.
     */
    public void setExpression(Expression expression) {
		m_expressionOrSubQuery = expression;
		m_isSubQuery = false;
    }
    
	public void setSubQuery(Expression expression) {
		m_expressionOrSubQuery = expression;
		m_isSubQuery = true;
	}	
    
	protected boolean isSubQuery() {
		return m_isSubQuery;
	}
	
	protected Expression getExpression() {
		return m_expressionOrSubQuery;
	}
	
	abstract protected void scanUpdateSetItem(int indent, ModelScan scan) throws ParserException  ;


	public final void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  
 
	{
		scanUpdateSetItem(indent, scan);
	}

}
