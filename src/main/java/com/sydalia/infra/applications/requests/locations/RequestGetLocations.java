/*
 * Streams the locations of the environment named in the request to the output, after a check for
 * administrate-view permission. The locations are loaded with the UI language taken from the
 * request and printed directly, with no response element.
 */
package com.sydalia.infra.applications.requests.locations;

import com.sydalia.infra.applications.core.locations.Locations;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetLocations implements InterfaceRequestStreaming
{
	public static final String REQUEST_CODE = "get-locations";

	/**
	 * No stream is returned; the output is written straight to the PrintStream given to
	 * writeStreamingResult.
	 */
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public void writeStreamingResult(Element request, PrintStream output) throws Throwable
	{
		RequestHelper.verifyPermissionI3Technology(request, UserPermissionsManager.ADMINISTRATE_VIEW);

		UiLanguage language = new UiLanguage(request);
		DbEnvironment dbEnvironment = RequestHelper.getEnvironment(request);
		// The language is passed to the load, so the printed text follows the caller's UI
		// language.
		Locations locations = Locations.load(dbEnvironment, language);
		locations.print(request, output);

	}
}
