/*
 * RowFilter that ignores every added row and reports no row as contained.
 */
package com.sydalia.portal.upgrade.v22.filters;

import com.sydalia.portal.model.impl.v22.V22ModelImpl;

public class NoRowFilter extends RowFilter {

	@Override
	public void addRow(V22ModelImpl oldModel) {
		return;
	}

	@Override
	public boolean contains(V22ModelImpl oldModel) {
		return false;
	}

	
}
