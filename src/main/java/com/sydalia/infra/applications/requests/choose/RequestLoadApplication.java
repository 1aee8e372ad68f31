/*
 * Opens an existing application for editing. It checks for the main server, loads the environment
 * given by the request's application id, writes an audit entry and returns the full application
 * details as XML.
 */
package com.sydalia.infra.applications.requests.choose;

import com.sydalia.infra.applications.core.ApplicationDetails;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * edit environment entry point
 */
public class RequestLoadApplication implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "load-application";  // NON-NLS

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
	
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		// This check runs before any loading or auditing.
		MainInformation.verifyMainServer();
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		UiLanguage language = new UiLanguage(request);
        // The application-id child is used directly as the environment id.
        int environmentId = XmlUtility.getChildTextMandatoryAsInt(request, "application-id");
 		DbEnvironment dbEnvironment = DbEnvironment.loadById(environmentId, true);
		TreeNodeRoot nodeRoot = RequestHelper.getTreeNodeRoot(request);
		// The audit text uses the environment's name, so it is written only after the environment
		// has been loaded.
		Auditing.log(userId, "edit application " + dbEnvironment.getName());
		ApplicationDetails details = new ApplicationDetails(dbEnvironment, true, nodeRoot, userId, language);
		response.addContent(details.toXml());
	}
}
