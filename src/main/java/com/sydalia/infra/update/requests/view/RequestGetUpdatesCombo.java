/*
 * Streams the "get-updates-combo" result. Update.verifyPermissions runs before any output is
 * produced; then the updates combo from the KnownUpdates singleton is printed in the requester's
 * UI language straight to the given print stream.
 */
package com.sydalia.infra.update.requests.view;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdatesCombo;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetUpdatesCombo implements InterfaceRequestStreaming
{
	public static final String REQUEST_CODE = "get-updates-combo";

	@Override
	public void writeStreamingResult(Element a_request, PrintStream a_printSteam) throws PssInternalException
	{
		Update.verifyPermissions(a_request, true);
		UiLanguage uiLanguage = new UiLanguage(a_request);
		UpdatesCombo list = KnownUpdates.getInstance().getUpdatesCombo();
		list.print(uiLanguage, a_printSteam);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
