/*
 * Streams the applications a user may administer, and both REQUEST_TYPE_1 and REQUEST_TYPE_2 are
 * served by this one handler. The user id and UI language are taken from the request. The list is
 * built with ADMINISTRATE_VIEW as the required permission and printed straight to the output
 * stream.
 */
package com.sydalia.infra.sitemap.requests.environments;

import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetOriginalApplications implements InterfaceRequestStreaming {

	public final static String REQUEST_TYPE_1 = "get-admin-environments";
	public final static String REQUEST_TYPE_2 = "get-admin-environments-filter-list";

	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable {
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		UiLanguage language = new UiLanguage(request);
		// ADMINISTRATE_VIEW here, rather than MONITOR_VIEW, narrows the list to applications the
		// user may administer.
		Applications applications = Applications.getStandard(userId, language,
				UserPermissionsManager.ADMINISTRATE_VIEW);
		applications.print(request, output, true, true, "");
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}

}
