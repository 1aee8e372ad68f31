/*
 * Streams the "view-all" result. Update.verifyPermissions runs before any output is produced; then
 * every server/update pair from the KnownUpdates singleton is printed to the given stream in the
 * requester's UI language, with the request also passed to print.
 */
package com.sydalia.infra.update.requests.view;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestViewAll implements InterfaceRequestStreaming
{
	public static final String REQUEST_CODE = "view-all";

	@Override
	public void writeStreamingResult(Element a_request, PrintStream a_printSteam) throws PssInternalException
	{
		Update.verifyPermissions(a_request, true);
		UiLanguage uiLanguage = new UiLanguage(a_request);
		ServerUpdatePairList list = KnownUpdates.getInstance().getAllApplies();
		list.print(uiLanguage, a_request, a_printSteam);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
