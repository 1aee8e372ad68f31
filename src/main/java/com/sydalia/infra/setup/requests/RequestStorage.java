/*
 * Handles a proxy's storage report for one database instance. The proxy's instance ID is
 * translated to the main server's DbInstance. The text of every emc-unit child is collected in
 * document order. StorageInstances then records that usage, along with an install-only flag that
 * defaults to false when its element is absent.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.setup.core.instance.StorageInstances;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class RequestStorage extends MainRedirectedRequest
{
	public static final String REQUEST_TYPE = "storage-report";
	public static final String ELEMENT_INSTANCE_ID = "instance-id";
	public static final String ELEMENT_EMC_UNIT = "emc-unit";

	@Override
	protected String getRequestType()
	{
		return REQUEST_TYPE;
	}
	
	@Override
	protected String getServiceId()
	{
		return "in-setup-simple";
	}

	@Override
	protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException
	{
		DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);

		int proxyInstanceId = XmlUtility.getChildTextMandatoryAsInt(request, ELEMENT_INSTANCE_ID);
		boolean installOnly = XmlUtility.getChildTextAsBooleanWithDefault(request, "install-only", false);

		DbInstance databaseInstance = DbInstance.loadByProxyAndTranslatedId(dbProxy, proxyInstanceId, true);

		ArrayList<String> storageInstances = new ArrayList<>();

		// With no emc-unit children the list stays empty and reportUsage receives a zero-length
		// array.
		for (Object emc : request.getChildren(ELEMENT_EMC_UNIT))
		{
			Element xml = (Element) emc;
			storageInstances.add(xml.getText());
		}

		StorageInstances storage = new StorageInstances(databaseInstance);
		// The empty array only gives toArray the element type; a new array of the list's size is
		// returned.
		storage.reportUsage(installOnly, storageInstances.toArray(new String[]
		{
		}));
	}
}
