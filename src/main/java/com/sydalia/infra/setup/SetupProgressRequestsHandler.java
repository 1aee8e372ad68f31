/*
 * Registers the request types of the in-setup-progress service, binding each request name to the
 * class that serves it through addRequestType in fillRequestsTable.
 */
package com.sydalia.infra.setup;

import com.sydalia.infra.setup.requests.RequestGuiSetupFramework;
import com.sydalia.infra.setup.requests.RequestGuiSetupHandler;
import com.sydalia.infra.setup.requests.tea.RequestGuiSetupGetApplications;
import com.sydalia.infra.setup.requests.tea.RequestGuiSetupGetTechnologies;
import com.sydalia.infra.setup.requests.tea.RequestGuiSetupGetTiers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class SetupProgressRequestsHandler extends ProgressHandler {

	public static final String SERVICE_ID = "in-setup-progress";

	public SetupProgressRequestsHandler() throws PssInternalException {
		super();
	}

	protected void fillRequestsTable() throws PssInternalException {
		addRequestType("gui-setup-handler", RequestGuiSetupHandler.class);
		addRequestType("gui-setup-framework", RequestGuiSetupFramework.class);
		// Callers must send these keys exactly as spelled; a key need not match its class name, as
		// setup-get-environments maps to RequestGuiSetupGetApplications and setup-get-apptiers to
		// RequestGuiSetupGetTiers.
		addRequestType("setup-get-technolgies", RequestGuiSetupGetTechnologies.class);
		addRequestType("setup-get-environments", RequestGuiSetupGetApplications.class);
		addRequestType("setup-get-apptiers", RequestGuiSetupGetTiers.class);
	}
}
