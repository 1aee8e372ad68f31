/*
 * Base for per-table row filters: subclasses decide what addRow records into the shared filters
 * list and how contains checks a row against it.
 */
package com.sydalia.portal.upgrade.v22.filters;

import com.sydalia.portal.model.impl.v22.V22ModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class RowFilter {

	protected static final Logger m_logger = Logger.getLogger(RowFilter.class.getName());
	protected List<Object> filters=new ArrayList<Object>();
	
	
	public abstract void addRow(V22ModelImpl oldModel);
	public List<Object> getFilters() {
		return filters;
	}
	public abstract boolean contains(V22ModelImpl oldModel);
	
}
