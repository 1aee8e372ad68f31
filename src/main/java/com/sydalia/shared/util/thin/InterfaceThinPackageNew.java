package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * A received package in the structured format. It carries the source instance id, name and server,
 * the data type and its version, and the slice time. The payload is available as an element tree
 * or as tables, and inject takes a row converter.
 */
public interface InterfaceThinPackageNew
{
	void inject(InterfaceRowConvert rowConvert) throws PssInternalException;

	InterfaceThinDataElement getData() throws PssInternalException;

	InterfaceThinTablesManager getDataAsTables() throws PssInternalException;

	int getInstanceId() throws PssInternalException;

	String getInstanceName() throws PssInternalException;

	String getInstanceServerName() throws PssInternalException;

	String getType() throws PssInternalException;

	String getTypeVersion() throws PssInternalException;

	long getSliceTime() throws PssInternalException;
}
