/*
 * Updates the criticality code and four free-text columns of a set of instances. The mandatory
 * instances element goes through a permission check and an existence check on each id. Its ids are
 * then joined into one instances parameter, which the five setFreeText calls share.
 */
package com.sydalia.infra.sitemap.requests.freetext;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.sitemap.core.FreeTextColumns;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetInstanceFreeText implements InterfaceRequestXml {
	public static final String REQUEST_TYPE = "set-instance-free-text";
	private static final String INSTANCES = "instances";

	@Override
	public void doWork(Element request, Element response) throws Throwable {

		Element instances = XmlUtility.getChildMandatory(request, INSTANCES);
		// The permission check runs first, so existence is only checked for a request the user may
		// make.
		FreeTextColumns.verifyPermission(request, ResourceTypeInstance.getInstance(), instances);
		// Every id is checked by verifyInstanceExists before queryParameters is built, so a
		// failing check stops the request before any column is written.
		for (int instanceId : FreeTextColumns.getIds(instances))
			EntityInstance.verifyInstanceExists(instanceId, true, false);
		Parameters queryParameters = new Parameters();
		queryParameters.setParameter(INSTANCES, FreeTextColumns.getConcatenatedValues(instances));
		// CODE takes the same setFreeText path as the text columns but writes through the
		// criticality update query.
		FreeTextColumns.setFreeText(request, response, queryParameters, "CODE", "UpdateInstanceCriticality");
		FreeTextColumns.setFreeText(request, response, queryParameters, "INSTANCE_FREE_TEXT1", "UpdateInstanceFreeText1");
		FreeTextColumns.setFreeText(request, response, queryParameters, "INSTANCE_FREE_TEXT2", "UpdateInstanceFreeText2");
		FreeTextColumns.setFreeText(request, response, queryParameters, "INSTANCE_FREE_TEXT3", "UpdateInstanceFreeText3");
		FreeTextColumns.setFreeText(request, response, queryParameters, "INSTANCE_FREE_TEXT4", "UpdateInstanceFreeText4");
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
}
