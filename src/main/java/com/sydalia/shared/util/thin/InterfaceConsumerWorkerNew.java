/*
 * Callback that handles one incoming package in the structured format.
 */
package com.sydalia.shared.util.thin;

public interface InterfaceConsumerWorkerNew
{
	void handle(InterfaceThinPackageNew thinPackage) throws Exception;
}
