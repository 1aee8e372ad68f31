/*
 * Query filter whose SQL is the element's own text content, run as a free query.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class UpdateFilterQueryFree extends UpdateFilterQuery {
	private String m_sql;
	public static final String TYPE_QUERY_FREE = "query-free";
	
	@Override
	public void init(UpdateId updateId, Element filterElement) throws PssInternalException {
		super.init(updateId, filterElement);
		
		// The text is stored untrimmed; trimming happens when the query is built.
		m_sql = filterElement.getText();
	}

	@Override
	protected I3DbResultSetQuery getQuery() throws PssInternalException {
		// Trimming writes back to m_sql, so toXml and toString show the trimmed text once a query
		// has been built.
		if( m_sql != null ) {
			m_sql = m_sql.trim();
		}
		
		// Blank or missing SQL text fails only when servers are requested, not during init.
		if( new EnhancedString(m_sql).isEmptyOrNull() ) {
			throw new InfraException(null, "missing sql text");
		}
		
		I3DbFreeQuery query = new I3DbFreeQuery(m_sql);
		return query;
	}
	
	@Override
	public Element toXml() throws PssInternalException {
		Element result = new Element(TYPE_QUERY_FREE);
		result.setText(m_sql);
		
		return result;
	}
	
	@Override
	public String toString() {
		return "query " + m_sql;
	}
}
