/*
 * Holds a RETURNING ... INTO clause as two lists, the returned expressions and the data items that
 * receive them, each filled one item at a time by its add method. A scan first queues a new line
 * on this object's USN, then visits the expressions and then the receiving items.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

/**
 * Description : This class introduce PL/SQL objects. not bound to a particular SQL statement 
 */

public class ReturnValues extends ParserObject {
	private ExpressionsLists m_returningsList = new ExpressionsLists ();
	private IntoValues m_returningsDataItemsList = new IntoValues ();
	
	public void addReturnExpression (Expression expression){
		m_returningsList.addExpression(expression);
	}

	public void addReturnDataItem (Expression expression){
		m_returningsDataItemsList.addValue (expression);
	}

	@Override
	public void performStandaloneDataScan(int scanLevel, ModelScan scan)
		throws ParserException {
		scan.addFormat (getUSN(),  FormatActionContainer.getFormatNL());
		m_returningsList.performScan(scanLevel, scan);
		m_returningsDataItemsList.performScan(scanLevel, scan);		
	}
}
