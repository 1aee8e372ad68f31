package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Reports, for a numeric instance id, whether it is found, its last data time and whether SSL is
 * available, plus whether any consumer is up.
 */
public interface InterfaceThinAvailableInstances
{
	void prepare() throws PssInternalException;

	boolean isFound(int instanceId) throws PssInternalException;

	long getLastDataTime(int instanceId) throws PssInternalException;

	boolean isSslAvailable(int instanceId) throws PssInternalException;

	boolean isAnyConsumerUp() throws PssInternalException;
}
