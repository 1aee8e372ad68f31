/*
 * Lets a running service be stopped. stop may throw any exception.
 */
package com.sydalia.shared.util.thin;

public interface InterfaceThinServiceStop
{
	void stop() throws Exception;
}
