/*
 * Models one UNION, INTERSECT or MINUS branch: the operator and the query that follows it. A scan
 * visits the operator and queues a new line after it. When the following query is a
 * SetsOperations, it is indented in, scanned one level deeper and indented out at its end USN;
 * otherwise it is scanned at the current level without indentation.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

/**
 * Description : SetsOperation - SQL objects in UNION, INTERSECT and MUNUS clauses
 *
 */

public class SetsOperation extends ParserObject {
	private SetsOperator m_operator;
	private SubQuery m_subQuery;
	
	public SetsOperation ()
	{
	}

	public void setOperator (SetsOperator operator)
	{
		m_operator = operator;
	}
	
	public void setSubQuery (SubQuery subQuery)
	{
		m_subQuery = subQuery;
	}
	
	public SubQuery getSubQuery()
	{
		return m_subQuery;
	}
	
	@Override
	public void performStandaloneDataScan(int scanLevel, ModelScan scan)
			throws ParserException
	{
		m_operator.performScan(scanLevel, scan);
		scan.addFormat(m_operator.getUSN(), FormatActionContainer.getFormatNL());
		if (m_subQuery instanceof SetsOperations)
		{
			scan.addFormat(m_operator.getUSN(), FormatActionContainer.getFormatIndentIn());
			m_subQuery.performScan(scanLevel + 1, scan);
			scan.addFormat(m_subQuery.getEndUSN (), FormatActionContainer.getFormatIndentOut ());			
		}
		else
			m_subQuery.performScan(scanLevel, scan);
	}
}
