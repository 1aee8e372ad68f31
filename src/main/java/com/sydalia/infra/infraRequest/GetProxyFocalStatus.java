/*
 * CLI action whose verifyPermission demands ADMINISTRATE_EXECUTE on the "IN" technology resource.
 * doCli marks the current thread as the main thread, builds an Agent for the main proxy of the
 * registered infrastructure product, asks it for its status with a null argument, and adds the
 * result to the output as a "The status is ..." message.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.cli.ProductCliAction;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * CLI action that gets the status from the infrastructure proxy agent and reports it as a message.
 */


public class GetProxyFocalStatus extends ProductCliAction
	{
	public static final String REQUEST_TYPE = "in-get-proxy-focal-status";

	@Override
	protected void doCli() throws PssInternalException 
		{
		MainThread.setMainThread(true);
		Agent agent;
		agent = new Agent(RegisteredProductInfrastructure.TYPE_MAIN.getProxy(), "IN", "FP");
		UiMessage message = new UiMessage("The status is " +agent.getStatus(null));
		addMessage(message);
	
		}
	@Override
	protected void verifyPermission() throws PssInternalException {
		getUserPermissionsManager().verifyCompletePermission(ResourceTypeTechnology.getInstance(),
				 						"IN",
				 						new Permission[] {UserPermissionsManager.ADMINISTRATE_EXECUTE});
		
	}

	}
