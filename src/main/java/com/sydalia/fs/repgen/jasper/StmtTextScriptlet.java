/*
 * Before each detail row is evaluated, records the overall page number showing that row's
 * statement in the shared map parameter, keyed "stmt:" plus its ID.
 */
package com.sydalia.fs.repgen.jasper;

import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class StmtTextScriptlet extends JRDefaultScriptlet
{
	public void beforeDetailEval() throws JRScriptletException
	{
		String statement = (String)getFieldValue("STATEMENT_ID");
		// Shifts the report's own page count by startPage minus one, so page 2 with startPage 10
		// is stored as 11.
		Integer page = new Integer(((Integer)getVariableValue("PAGE_NUMBER")).intValue() +
				((Integer)getParameterValue("startPage")).intValue() - 1);
		
		((Map)getParameterValue(StmtReport.stmtTextDataMapParam)).put("stmt:" + statement, page);
	}
}
