package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * Creates named tables with their columns, keeps them in a linked list, and exposes them all as
 * one data element.
 */
public interface InterfaceThinTablesManager
{
	public InterfaceThinTable addTable(String tableName, String ...columns) throws PssInternalException;

	InterfaceThinDataElement getData() throws PssInternalException;

	LinkedList<InterfaceThinTable> getTables();
}
