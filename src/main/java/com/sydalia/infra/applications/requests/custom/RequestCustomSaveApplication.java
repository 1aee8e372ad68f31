/*
 * Saves the custom-edited application held in the session and answers with its refreshed details.
 * doWork hands persistence to the static save method, which RequestSaveTemplate also calls. It
 * then builds ApplicationDetails from the environment named in the request.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.ApplicationDetails;
import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestCustomSaveApplication implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "custom-save-environment";

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
        UiLanguage language = new UiLanguage(request);
        save(request);
        // The environment is read only after save has run, so the returned details are built once
        // the draw has been written.
        DbEnvironment dbEnvironment = RequestHelper.getEnvironment(request);
        ApplicationDetails details = new ApplicationDetails(dbEnvironment, true, RequestHelper.getTreeNodeRoot(request), userId, language);
        response.addContent(details.toXml());
    }

    public static void save(Element request) throws PssInternalException
    {
        ApplicationDraw draw = ApplicationDraw.loadFromSession(request);
        // Positions sent in the request are applied to the draw before saveEnvironment runs, so
        // they are part of what gets saved.
        draw.updateLocations(request);
        draw.saveEnvironment();
    }
}
