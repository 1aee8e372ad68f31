/*
 * Streams the "updates-view-per-server" result, a list of server/update pairs for one id, printed
 * in the requester's UI language. The mandatory update-id element selects the source. Ids prefixed
 * "_base_" are looked up as base versions through ServersVersions; any other id is loaded as an
 * update, which is asked for its servers.
 */
package com.sydalia.infra.update.requests.view;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestViewServersPerUpdate implements InterfaceRequestStreaming
{
	public static final String REQUEST_CODE = "updates-view-per-server";
	public static final String UPDATE_ID = "update-id";

	@Override
	public void writeStreamingResult(Element a_request, PrintStream a_printSteam) throws PssInternalException
	{
		Update.verifyPermissions(a_request, true);
		
		UiLanguage uiLanguage = new UiLanguage(a_request);
		String updateIdString = XmlUtility.getChildTextMandatory(a_request, UPDATE_ID);
		ServerUpdatePairList list;
		// "_base_" ids stand for a base version rather than an update
		if (updateIdString.startsWith("_base_"))
		{
			// For example, "_base_7.2" is cut to "7.2" before the ServersVersions lookup.
			updateIdString = updateIdString.substring("_base_".length());
			list = new ServersVersions(false).getServerUpdatePairs(updateIdString);
		}
		else
		{
			UpdateId updateId = new UpdateId(updateIdString);
			Update update = UpdateLoader.loadUpdate(updateId);
			list = update.getServersPerUpdate(null);
		}
		// Both branches meet here, so installation details are filled the same way whichever
		// source built the list.
		list.fillInstallationsDetails();
		list.print(uiLanguage, a_request, a_printSteam);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
	
	
}
