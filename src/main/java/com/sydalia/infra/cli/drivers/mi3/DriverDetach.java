package com.sydalia.infra.cli.drivers.mi3;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.main.core.attach.Detach;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Detaches a node from this main, as the detach screen does: the node is synchronized first and
 * then made standalone. Reports the action items that result.
 */
public class DriverDetach extends DriverRunThroughMainLocally
{
	public static final String PROXY_ALIAS = "proxy-alias";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(PROXY_ALIAS);
	}
	
	/**
	 * Whether the node is detached without reaching it (see DriverForcedDetachOnMain).
	 */
	protected boolean isForced()
	{
		return false;
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String alias = getArguments().getArgument(PROXY_ALIAS, true);
		
		ActionItems items = new Detach(alias, null, isForced(), getUserId()).invoke();
		
		actionItemsReport(items);
	}
}
