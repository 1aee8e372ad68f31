/*
 * Callback that handles one incoming package in the raw byte format.
 */
package com.sydalia.shared.util.thin;

public interface InterfaceConsumerWorkerOld
{
	void handle(InterfaceThinPackageOld thinPackage) throws Exception;
}
