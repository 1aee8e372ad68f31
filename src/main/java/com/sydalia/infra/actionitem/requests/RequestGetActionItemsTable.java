package com.sydalia.infra.actionitem.requests;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * The action items table, filtered, sorted and paged as the request asks.
 * <br>Only the items the login user may view are listed.
 */
public class RequestGetActionItemsTable implements InterfaceRequestStreaming
{
	public static final String REQUEST_TYPE = "get-table";

	@Override
	public void writeStreamingResult(Element request, PrintStream out) throws Throwable
	{
		UserPermissionsManager permissions = new UserPermissionsManager(request);
		ActionItems items = ActionItems.getItemsByRequest(request, false, permissions);
		items.list(request, out, permissions);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
