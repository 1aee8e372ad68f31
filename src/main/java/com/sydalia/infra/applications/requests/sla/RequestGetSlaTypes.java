/*
 * Streams the SLA types for the "get-sla-types" request. It builds the UI language and the
 * database environment from the request and reads the mandatory login user id. It loads the
 * SlaTypes for those three values and prints them to the report stream.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.applications.core.sla.SlaTypes;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestGetSlaTypes implements InterfaceRequestStreaming
{
	public static final String REQUEST_CODE = "get-sla-types";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream reportStream) throws Throwable
	{
		UiLanguage language = new UiLanguage(request);
		DbEnvironment dbEnvironment = RequestHelper.getEnvironment(request);
		// The id is parsed as an int. It is passed to SlaTypes.load together with the language and
		// environment.
		int loginUserId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		SlaTypes slaTypes = SlaTypes.load(language, dbEnvironment, loginUserId);
		slaTypes.print(request, reportStream);
	}
}
