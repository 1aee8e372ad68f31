/*
 * Common base for filters that combine child filters. init builds one child for each XML child
 * element through the factory, and every child shares the container's update id. toXml nests each
 * child's XML under the given root tag. Subclasses decide how the children's server sets are
 * combined.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public abstract class UpdateFilterContainer extends UpdateFilter {
	protected abstract String getType();
	/**
	 * Holds the children in document order; add appends filters built in code to the same list.
	 */
	protected List<UpdateFilter> m_filters;
	
	public UpdateFilterContainer(){
		m_filters = new LinkedList<UpdateFilter>();
	}
	
	public void init(UpdateId updateId, Element filterElement) throws PssInternalException {
		super.init(updateId, filterElement);
		
		// Each child element goes to the factory, so its tag must be one of the registered filter
		// types.
		for (Object child : filterElement.getChildren()) {
			Element childXml = (Element) child;
			UpdateFilter filter = FactoryUpdateFilter.produceFromFilter(getUpdateId(), childXml);
			m_filters.add(filter);
		}
	}
	
	public void add(UpdateFilter filter) {
		m_filters.add(filter);
	}
	
	public Element toXml(String root) throws PssInternalException {
		Element result = new Element(root);
		for (UpdateFilter filter : m_filters) {
			result.addContent(filter.toXml());
		}
		
		return result;
	}
	
	public List<UpdateFilter> getFilters() {
		return m_filters;
	}
	
	@Override
	public String toString() {
		// A single child is printed alone, without the type header.
		if( m_filters.size() == 1 ) {
			return m_filters.get(0).toString();
		}
		
		// Otherwise the type name heads a block, with each child's text indented two spaces. If an
		// exception is thrown while building the block, the method falls back to Object.toString.
		try {
			StringBuilder result = new StringBuilder(getType() + "\n");
			for (UpdateFilter filter : m_filters) {
				result.append(new EnhancedString(filter.toString()).appendLinesPrefix("  "));
			}
			
			return result.toString();
		}
		catch (Exception e) {}
		
		return super.toString();
	}
}
