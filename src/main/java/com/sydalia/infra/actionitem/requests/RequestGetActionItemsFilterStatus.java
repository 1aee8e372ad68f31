package com.sydalia.infra.actionitem.requests;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * The values of the STATUS column, for the status filter.
 * <br>Only the items the login user may view are listed.
 */
public class RequestGetActionItemsFilterStatus implements InterfaceRequestStreaming
{
	public static final String REQUEST_TYPE = "get-filter-status";
	public static final String STATUS = "STATUS";

	@Override
	public void writeStreamingResult(Element request, PrintStream out) throws Throwable
	{
		UserPermissionsManager permissions = new UserPermissionsManager(request);
		ActionItems items = ActionItems.getItemsByRequest(request, true, permissions);
		items.listByColumnName(out, request, STATUS, permissions);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
