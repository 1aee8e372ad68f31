package com.sydalia.infra.renamemove;

import com.sydalia.infra.renamemove.requests.RequestMoveFocal;
import com.sydalia.infra.renamemove.requests.RequestMovePwDb;
import com.sydalia.infra.renamemove.requests.RequestRelocateRoot;
import com.sydalia.infra.renamemove.requests.RequestRenameServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler for requests that refer only to parts of the rename-move process
 */
public class RenameMoveHandlerSimple extends Handler
{
	/**
	 * Service id
	 */
	public final static String SERVICE_ID = "in-rename-move-simple";

	/**
	 * Creates a new handler
	 * 
	 * @throws PssInternalException
	 *             in case of a error
	 */
	public RenameMoveHandlerSimple() throws PssInternalException
	{
		// Handler's constructor may fill the request table, so any failure there surfaces as
		// PssInternalException.
		super();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.sydalia.shared.util.requests.Handler#fillRequestsTable()
	 */
	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		// Each key is the request type name this service answers; the class registered with it
		// handles the request, so renaming a key changes the public request name.
		addRequestType("rename-server", RequestRenameServer.class);
		addRequestType("move-focal", RequestMoveFocal.class);
		addRequestType("relocate-root", RequestRelocateRoot.class);
		addRequestType("move-pw-db", RequestMovePwDb.class);
	}
}
