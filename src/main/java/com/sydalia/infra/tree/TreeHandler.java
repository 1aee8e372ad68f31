package com.sydalia.infra.tree;

import com.sydalia.infra.tree.requests.RequestTreeExpand;
import com.sydalia.infra.tree.requests.RequestTreeFilterColumn;
import com.sydalia.infra.tree.requests.RequestTreeInstances;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler for the "in-tree" service; the tree requests write their output to the stream they are
 * given.
 */
public class TreeHandler extends Handler
{
	public static final String SERVICE_ID = "in-tree";

	public TreeHandler() throws PssInternalException
	{
		super();
	}

	public boolean isStreamingMode()
	{
		return true;
	}

	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType(RequestTreeExpand.REQUEST_TYPE, RequestTreeExpand.class);
		addRequestType(RequestTreeFilterColumn.REQUEST_TYPE, RequestTreeFilterColumn.class);
		addRequestType(RequestTreeInstances.REQUEST_TYPE, RequestTreeInstances.class);
	}
}
