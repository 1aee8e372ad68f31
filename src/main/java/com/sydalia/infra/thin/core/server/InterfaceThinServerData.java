/*
 * Contract for thin-server data that writes itself to a stream and reports its instance id, queue
 * time, key and whether it is a new consumer.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.OutputStream;

public interface InterfaceThinServerData {

	void write(OutputStream out) throws PssInternalException;
	
	int getInstanceId() throws PssInternalException;

	boolean isNewConsumer();

	long getQueueTime() throws PssInternalException;
	
	String getKey() throws PssInternalException;

}
