package com.sydalia.javaperf.j2c.plugin.remote;

import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;

/**
 * Consumer for "data-jr" packages in the new structured format: the J2EE agent sends its tables
 * ready for the STS, so every table of the package is injected as is, each row stored with the
 * package's instance id and slice time.
 */
public class J2eeConsumerDecoupled implements InterfaceConsumerWorkerNew
{
	public void handle(InterfaceThinPackageNew data) throws Exception
	{
		// The rows need no conversion, so no row converter is given.
		data.inject(null);
	}
}
