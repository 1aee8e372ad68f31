/*
 * Holds a WHERE condition and, in a standalone scan, queues formatting actions keyed by this
 * clause's USN before scanning the condition itself. The condition must be set with setCondtion
 * first, since the scan uses it directly.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

public class Where extends ParserObject implements InterfaceClause {
private Expression m_where;
	
	public void setCondtion(Expression condition) {
		m_where = condition;
	}
	
	public Expression getWhereExpression() {
		return m_where;
	}
		
	public void performStandaloneDataScan(int TABs, ModelScan scan) throws ParserException {
		
		// indent out, new line, then indent in before the condition
		scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentOut());
		scan.addFormat(getUSN(), FormatActionContainer.getFormatNL());
		scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());
		
		m_where.performScan(TABs, scan);
	}
}
