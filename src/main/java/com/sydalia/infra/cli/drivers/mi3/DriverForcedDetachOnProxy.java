package com.sydalia.infra.cli.drivers.mi3;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.main.core.attach.DetachOnProxy;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Runs on the node itself: makes it a standalone framework without its main, for a node that
 * was removed from its main with forced-detach-on-main.
 */
public class DriverForcedDetachOnProxy extends ScriptDriver
{
	@Override
	public void doWork() throws PssInternalException
	{
		new DetachOnProxy().invokeForce();
	}
}
