package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Sends typed, versioned data either as an element tree or as raw bytes. It creates the element
 * and table builders that callers fill first, and exposes its instance id and an installAndWait
 * step.
 */
public interface InterfaceThinProducer
{
	void sendData(String type, String typeVersion, InterfaceThinDataElement data);

	void sendData(String type, String typeVersion, byte[] data);

	InterfaceThinDataElement createDataElement() throws PssInternalException;

	InterfaceThinTablesManager createTableManager() throws PssInternalException;

	Integer getInstanceId() throws PssInternalException;

	boolean installAndWait() throws PssInternalException;
}
