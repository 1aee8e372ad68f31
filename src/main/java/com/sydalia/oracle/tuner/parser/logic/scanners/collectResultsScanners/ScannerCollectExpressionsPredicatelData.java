/*
 * Collects a column result for each visited node of class Column into one ParseObjects, which
 * callers read through getParseColumnsData once the scan is done. The scanner calls
 * handleStartNode for every node, and each matching column gets a ResultColumn built from its own
 * logic data and name.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.collectResultsScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.result.ParseObjects;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;

public class ScannerCollectExpressionsPredicatelData implements ScannerInterfaceStart
{
	
	private final ParseObjects m_allResults = new ParseObjects();	 
	
	
    /**
     * @return All Columns found in the Query.
     */
    public ParseObjects getParseColumnsData()
    {
        return m_allResults;
    }

    public void handleStartNode(ParserObject node) throws ParserException
    {
    	Class type = node.getClass();    	
    	// Matches the exact class, so subclasses of Column are not collected here.
    	if (type.equals(Column.class))
    	{
    		getColumnInformation((Column)node);
    	}
    }
        
    private void getColumnInformation(Column columnHolder)throws ParserException
    {
    	final String name = columnHolder.getName();
    	LogicDataColumn logic = (LogicDataColumn)columnHolder.getLogicData();
    	// A new result is built on every visit, so a column that appears twice in the query is
    	// passed to the collection twice.
    	ResultColumn result = new ResultColumn(logic, columnHolder, name, false, false);
        m_allResults.addColumnResult(result);
    }
}
