/*
 * SET assignment whose left side is a list of one or more columns; scanning emits the columns
 * separated by ", " and then the assigned value.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class UpdateSetItemReg extends UpdateSetItem
{
	private ModelList m_columnsList = new ModelList();
	
	public UpdateSetItemReg()
	{
	}
	
	public void addColumn(Expression column)
	{
		m_columnsList.addLast(column);
	}
	
	private boolean isSingleColumn() {
		if (m_columnsList.size() == 1)
			return true;
		else 
			return false;
	}
	
	
	protected void scanUpdateSetItem(int indent, ModelScan scan) throws ParserException  
 
	{
		if (isSingleColumn())	
			m_columnsList.performScan(indent, ", ", scan);
		else	
			m_columnsList.performScan(indent, ", ", scan);
  

		if (isSubQuery()) {

			getExpression().performScan(indent, scan);			
		} else {
			Expression exp = getExpression();
			// In the plain-value case nothing is scanned for the value when no expression was set.
			if(exp != null) {
				getExpression().performScan(indent, scan);
			} 
		}
	}
	
	



}
