/*
 * Registers two request types for the in-ui-access service, pairing each request name given to
 * addRequestType with the request class that serves it.
 */
package com.sydalia.infra.ui;

import com.sydalia.infra.ui.requests.RequestCheckUiAccess;
import com.sydalia.infra.ui.requests.RequestGetNodesByFilter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class UiAccessHandler extends Handler {

	public static final String SERVICE_ID = "in-ui-access";

	public UiAccessHandler() throws PssInternalException {
		super();
	}

	@Override
	protected void fillRequestsTable() throws PssInternalException {
		addRequestType("check-ui-access", RequestCheckUiAccess.class);
		addRequestType("get-nodes-by-filter", RequestGetNodesByFilter.class);
	}
}
