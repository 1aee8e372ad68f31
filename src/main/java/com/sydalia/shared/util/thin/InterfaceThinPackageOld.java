package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * A received package in the raw format. It carries the source instance id, name and server, the
 * data type and version, the slice size and slice time. The payload is available as bytes or as a
 * String.
 */
public interface InterfaceThinPackageOld
{
	public byte[] getData() throws PssInternalException;

	public int getInstanceId() throws PssInternalException;

	String getInstanceName() throws PssInternalException;

	String getInstanceServerName() throws PssInternalException;

	public String getDataAsString() throws PssInternalException;

	public String getType() throws PssInternalException;

	public String getTypeVersion() throws PssInternalException;

	public int getSliceSize() throws PssInternalException;

	public long getSliceTime() throws PssInternalException;
}
