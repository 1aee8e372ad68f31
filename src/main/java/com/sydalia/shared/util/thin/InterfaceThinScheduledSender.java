package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Accepts table definitions with their headers, then rows addressed to a table by name.
 */
public interface InterfaceThinScheduledSender
{
	void addTable(String description, String ...headers) throws PssInternalException;

	void addRow(String tableName, String ...values) throws PssInternalException;
}
