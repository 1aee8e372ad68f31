/*
 * Starts a custom editing session. It loads the environment named in the request and builds a new
 * ApplicationDraw from it for the logged-in user. The draw is stored in the session and returned
 * as XML, and the other custom requests read it back through loadFromSession.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestCustomStart implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "custom-start";

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        User user = RequestsCommonData.getUserLoggedIn(request);
        String environmentName = XmlUtility.getChildTextMandatory(request, "environment-name");
        DbEnvironment dbEnvironment = DbEnvironment.loadByName(environmentName, true);
        ApplicationDraw draw = new ApplicationDraw(user, dbEnvironment);
        // This must happen before any other custom request, since those requests only load the
        // draw from the session.
        draw.saveToSession(request);
        response.addContent(draw.toXml());
    }
}
