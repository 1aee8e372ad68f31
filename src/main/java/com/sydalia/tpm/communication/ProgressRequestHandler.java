/*
 * Registers the "je-progress-request" service as a ProgressHandler whose fillRequestsTable adds
 * nothing to the requests table.
 */
package com.sydalia.tpm.communication;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class ProgressRequestHandler extends ProgressHandler {

	public static final String SERVICE_ID = "je-progress-request";
	
	public ProgressRequestHandler() throws PssInternalException {
		super();
	}
	
	@Override
	protected void fillRequestsTable() throws PssInternalException {}
}
