/*
 * Handles informer-on-ssl by telling ThinConnectedInstances to inform either every connected
 * instance or only the listed ones.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.thin.core.server.ThinConnectedInstances;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestThinInformOnSsl  implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "informer-on-ssl";
	public static final String PROXY_INSTANCE_ID = "proxy-instance-id";
	public static final String UPDATE_ALL = "update-all";
	
	@Override
	public InputStream getReturnedStream() throws Throwable 
	{
		return null;
	}

	@Override	
	public void doWork(Element request, Element response) throws Throwable
	{
		// The mere presence of an update-all child selects the broadcast. Its content is ignored,
		// and any proxy-instance-id children are then skipped.
		if ( request.getChild(UPDATE_ALL) == null )
		{
			updateByInstances(request);
		}
		else
		{
			updateAll();
		}
	}

	private void updateAll() throws PssInternalException
	{
		ThinConnectedInstances.getInstance().informAll();
	}

	private void updateByInstances(Element request) throws PssInternalException
	{
		for ( Element instance : XmlUtility.getChildren(request, PROXY_INSTANCE_ID) )
		{
			// Ids are parsed and informed one at a time, so a non-numeric entry throws after the
			// earlier ids have already been informed.
			int id = Integer.parseInt(instance.getText());
			ThinConnectedInstances.getInstance().inform(id);
		}
	}

}
