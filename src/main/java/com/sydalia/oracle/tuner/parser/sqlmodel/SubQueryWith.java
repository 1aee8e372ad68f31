/*
 * Models one named entry of a WITH clause, pairing its name and table with the subquery that
 * defines it. Scanning hands off to that subquery one indent level deeper. Its selected columns
 * are read from the subquery's logic data cast to LogicDataSubQuery, so setQuery must be called
 * before either. For location it reports no parent and index -1.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.ColumnsSources;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQueryWith;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class SubQueryWith extends ParserObject implements InterfaceTable, InterfaceLocation
{

	private String m_name;
	private SubQuery m_query;
	private Table m_table;

	public SubQueryWith()
	{
		super();
	}

	public void setName(String name)
	{
		m_name = name;
	}
        
        public String getName()
        {
            return m_name;
        }
        
        public void setQuery(SubQuery query)
        {
            m_query = query;
        }
        
        public SubQuery getQuery()
        {
            return m_query;
        }
	
	
	

	public Table getTable()
	{
		return m_table;
	}

	/**
	 * @param name
	 */
	public void setTable(Table name)
	{
		m_table = name;
	}

	public boolean hasSchemaName()
	{
		// Delegates to the table, so setTable must have been called first.
		return m_table.hasSchemaName();
	}

	public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException
	{
		m_query.performScan(indent + 1, scan);
	}

	protected Class getMyLogicDataType() throws ParserException
	{
		return LogicDataSubQueryWith.class;
	}

    public ColumnsSources getSelectedColumns() {
		// Reads the inner query's logic data rather than this node's own LogicDataSubQueryWith.
		final LogicDataSubQuery logicDataSubQuery = (LogicDataSubQuery)m_query.getLogicData();
		return logicDataSubQuery.getSelectedColumns();
	}

	public InterfaceReplaceItem getFather() {
		return null;
	}

	public int getIndex() {
		return -1;
	}

}
