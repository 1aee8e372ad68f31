/*
 * Query filter that names a stored query through its name and file attributes. Both attributes are
 * required at init and both are written back by toXml.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateFilterQueryPredefined extends UpdateFilterQuery {
	public static final String TYPE_QUERY_PREDEFINED = "query-predefined";
	
	private static final String FILE = "file";
	private static final String NAME = "name";
	
	private String m_queryName;
	private String m_queryFile;

	@Override
	public void init(UpdateId updateId, Element filterElement) throws PssInternalException {
		super.init(updateId, filterElement);
		
		// A missing name or file throws InfraException during init.
		m_queryName = getFilterElementData(filterElement, NAME, true);
		m_queryFile = getFilterElementData(filterElement, FILE, true);
	}

	@Override
	protected I3DbResultSetQuery getQuery() throws PssInternalException {
		// Creates a new query object on each call; UpdateFilterQuery frees it after reading its
		// rows.
		return new I3DbResultSetQuery(m_queryName, m_queryFile);
	}

	@Override
	public Element toXml() throws PssInternalException {
		Element result = new Element(TYPE_QUERY_PREDEFINED);
		result.setAttribute(NAME, m_queryName);
		result.setAttribute(FILE, m_queryFile);
		
		return result;
	}
	
	@Override
	public String toString() {
		return "query " + m_queryFile + " " + m_queryName;
	}
	
}
