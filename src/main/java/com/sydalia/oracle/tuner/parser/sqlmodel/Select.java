/*
 * Models a SELECT statement as its query body plus optional ORDER BY and FOR UPDATE parts. The
 * scan visits the body first, then the ordering and locking parts only when they are set, all at
 * the same scan level.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectQuery;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * Description : Select represent select statement 
 *
 */

public class Select extends Statement
{

	private SubQuery m_subQuery;
	private OrderBys m_orderBy = null;
	private ForUpdate m_forUpdate = null;

	public SubQuery getSubQuery()
	{
		return m_subQuery;
	}
	
	
	
	public void setSubQuery(SubQuery query)
	{
		m_subQuery = query;
	}

	public void setForUpdate(ForUpdate forUpdate)
	{
		m_forUpdate = forUpdate;
	}

	public void setOrderBy(OrderBys orderBy)
	{
		m_orderBy = orderBy;
	}

	@Override
	protected final Class getMyLogicDataType()
	{
		return LogicDataSelectQuery.class;
	}

	@Override
	public void performStandaloneDataScan(int scanLevel, ModelScan scan)
			throws ParserException
	{
		// The query body is scanned without a null check, so setSubQuery must be called before a
		// scan.
		m_subQuery.performScan(scanLevel, scan);
		if(m_orderBy != null)
			m_orderBy.performScan(scanLevel, scan);
		if(m_forUpdate != null)
			m_forUpdate.performScan(scanLevel, scan);
	}
}
