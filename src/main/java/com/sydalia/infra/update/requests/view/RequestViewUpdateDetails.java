/*
 * Answers "view-update-details" once permissions are verified. It loads the update named by the
 * mandatory update-id element and adds its resources to the response, rendered as XML in the
 * requester's UI language.
 */
package com.sydalia.infra.update.requests.view;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestViewUpdateDetails implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "view-update-details";
	public static final String UPDATE_ID = "update-id";

	@Override
	public InputStream getReturnedStream() throws Throwable 
	{
		return null;
	}

	@Override
	public void doWork(Element a_request, Element a_response) throws Throwable 
	{
		Update.verifyPermissions(a_request, true);

		String updateIdString = XmlUtility.getChildTextMandatory(a_request, UPDATE_ID);
		UiLanguage uiLanguage = new UiLanguage(a_request);
		UpdateId updateId = new UpdateId(updateIdString);
		Update update = UpdateLoader.loadUpdate(updateId);
		// The same UpdateId that located the update is also handed to toXml.
		a_response.addContent(update.getResources().toXml(uiLanguage, false, updateId));
	}
}
