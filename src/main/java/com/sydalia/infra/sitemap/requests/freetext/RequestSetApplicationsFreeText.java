/*
 * Updates the free-text columns of a set of environments. The mandatory environments element is
 * permission-checked, and its ids are joined into a single environments query parameter. Each of
 * the five columns is then handed to setFreeText with its own update query, and all five share
 * that parameter.
 */
package com.sydalia.infra.sitemap.requests.freetext;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.sitemap.core.FreeTextColumns;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetApplicationsFreeText implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "set-environment-free-text";
	public static final String ENVIRONMENTS = "environments";

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		Element environments = XmlUtility.getChildMandatory(request, ENVIRONMENTS);
		// Permission on the environment resource type is checked before any parameter is built or
		// any update runs.
		FreeTextColumns.verifyPermission(request, ResourceTypeEnvironment.getInstance(), environments);
		Parameters queryParameters = new Parameters();
		queryParameters.setParameter(ENVIRONMENTS, FreeTextColumns.getConcatenatedValues(environments));
		// The five calls run in order from column 1 to 5 with the same queryParameters object.
		// Each pairs a request column name with the update query that writes it.
		FreeTextColumns.setFreeText(request, response, queryParameters, "ENVIRONMENT_FREE_TEXT1",
				"UpdateEnvironmentFreeText1");
		FreeTextColumns.setFreeText(request, response, queryParameters, "ENVIRONMENT_FREE_TEXT2",
				"UpdateEnvironmentFreeText2");
		FreeTextColumns.setFreeText(request, response, queryParameters, "ENVIRONMENT_FREE_TEXT3",
				"UpdateEnvironmentFreeText3");
		FreeTextColumns.setFreeText(request, response, queryParameters, "ENVIRONMENT_FREE_TEXT4",
				"UpdateEnvironmentFreeText4");
		FreeTextColumns.setFreeText(request, response, queryParameters, "ENVIRONMENT_FREE_TEXT5",
				"UpdateEnvironmentFreeText5");
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}

}
