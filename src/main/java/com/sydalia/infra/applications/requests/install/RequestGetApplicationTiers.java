/*
 * Answers a get-environment-apptiers request by resolving an application tier and describing the
 * environment that tier belongs to. It builds the same ApplicationDetails XML as get-environment,
 * but passes on the request's is-cluster flag, and appends the result to the response.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.applications.core.ApplicationDetails;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * all environment component, simplified structure.
 */

@SuppressWarnings("javadoc")
public class RequestGetApplicationTiers implements InterfaceRequestXml {

	public static final String REQUEST_CODE = "get-environment-apptiers";

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null; // use doWork
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		UiLanguage language = new UiLanguage(request);
		boolean isCluster = RequestHelper.isCluster(request);
		DbAppTier dbApptier = RequestHelper.getApptier(request);

		TreeNodeRoot tree = RequestHelper.getTreeNodeRoot(request);

		// Only the tier's environment, not the tier itself, is handed to ApplicationDetails.
		ApplicationDetails applicationDetailsObject = new ApplicationDetails(dbApptier.getEnvironment(), isCluster, tree,
				userId, language);

		response.addContent(applicationDetailsObject.toXml());

	}

}
