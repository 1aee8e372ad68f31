package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * A named table with fixed column names. Rows are appended as varargs and returned as a linked
 * list.
 */
public interface InterfaceThinTable
{
	void addRow(String... values) throws PssInternalException;

	LinkedList<String[]> getRows();

	String[] getColumns();

	String getName();
}
