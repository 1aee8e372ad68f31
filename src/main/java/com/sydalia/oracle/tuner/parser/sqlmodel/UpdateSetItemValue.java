/*
 * SET assignment of a single value with no column list; its alias setter stores nothing and
 * scanning emits only the value expression, which must be set.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class UpdateSetItemValue extends UpdateSetItem
{
	public UpdateSetItemValue()
	{
	}
	
	public void setAlias(String alias)
	{
	}
	
	
	protected void scanUpdateSetItem(int indent,ModelScan scan) throws ParserException  
 
	{
		if (isSubQuery()) {
			getExpression().performScan(indent, scan);			
		} else {
			getExpression().performScan(indent, scan);			
		}
	}


}
