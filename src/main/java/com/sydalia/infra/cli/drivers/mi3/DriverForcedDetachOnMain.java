package com.sydalia.infra.cli.drivers.mi3;

/**
 * Removes a node from this main without reaching the node, for a node that is down or lost; only
 * the main's side of the detach is done. The node itself is then made standalone with
 * forced-detach-on-proxy.
 */
public class DriverForcedDetachOnMain extends DriverDetach
{
	@Override
	protected boolean isForced()
	{
		return true;
	}
}
