package com.sydalia.infra.actionitem.requests;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * The action items as HTML text (the items chosen by "rows", or all).
 * <br>Only the items the login user may view are listed.
 */
public class RequestGetActionItemsHtml implements InterfaceRequestStreaming
{
	public static final String REQUEST_TYPE = "get-html";

	@Override
	public void writeStreamingResult(Element request, PrintStream out) throws Throwable
	{
		UserPermissionsManager permissions = new UserPermissionsManager(request);
		ActionItems items = ActionItems.getItemsByRequest(request, true, permissions);
		items.listHtml(new UiLanguage(request), out, permissions);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
