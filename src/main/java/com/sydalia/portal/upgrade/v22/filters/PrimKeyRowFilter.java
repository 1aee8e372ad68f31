/*
 * RowFilter that stores each added row's primary key in a list and tests membership by equals;
 * duplicates are kept.
 */
package com.sydalia.portal.upgrade.v22.filters;

import com.sydalia.portal.model.impl.v22.V22ModelImpl;

public class PrimKeyRowFilter extends RowFilter {

	@Override
	public void addRow(V22ModelImpl oldModel) {
		filters.add(oldModel.getPrimaryKey());
	}

	@Override
	public boolean contains(V22ModelImpl oldModel) {
		return filters.contains(oldModel.getPrimaryKey());
	}

	public boolean containsPK(Object pk){
		return filters.contains(pk);
	}
}
