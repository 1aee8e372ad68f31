/*
 * Handles a proxy's report that links one replication server to a set of database instances, both
 * given as the proxy's own instance IDs. realDoWork loads the sending proxy and strips the request
 * down to its parameter elements before parsing them. It maps every proxy ID to the main server's
 * instance ID through getMainId. It then hands the translated IDs to ReplicationServerConnections
 * and clears the roles cache.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.sitemap.core.ReplicationServerConnections;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/*
 * sent by a proxy to report a replication server and the Sybase instances it is connected to.
 * 
 * The main server translates the proxy's instance IDs and updates the replication server connections.
 */
public class RequestReplicationServer extends MainRedirectedRequest
{
	public static final String REQUEST_TYPE = "replication-server-report";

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
		DbProxy proxy = DbProxy.loadById(sendingProxyId, true);
		// Non-parameter children are removed in place, so ParametersXml.produce sees only the
		// parameter elements; the caller's request element is changed by this.
		cleanRequest(request);
		Parameters parameters = ParametersXml.produce(request);
		Integer proxyReplicationServerId = parameters.getParameterValueAsInteger("instance-id", true);
		Integer translatedReplicationServerId = getMainId(proxy, proxyReplicationServerId);
		ComplexParameter sybaseInstancesIds = (ComplexParameter) parameters.getParameter("sybase-instances", false);
		// Without a sybase-instances parameter the method returns early: connections stay
		// unchanged and the roles cache is not cleared.
		if (sybaseInstancesIds == null)
		{
			return;
		}
		LinkedList<Integer> translatedIdsSybaseInstances = new LinkedList<>();
		for (Integer proxySybaseInstanceId : sybaseInstancesIds.getCrossAttributeValuesAsInteger("instance-id"))
		{
			translatedIdsSybaseInstances.add(getMainId(proxy, proxySybaseInstanceId));
		}
		
		ReplicationServerConnections.updateConnections(proxy, translatedReplicationServerId, translatedIdsSybaseInstances);
		RolesCache.clearCache(false, true, null);		
	}
	
	private void cleanRequest(Element request)
	{
		for (Iterator<?> iterator = request.getChildren().iterator(); iterator.hasNext();)
		{
			if (!((Element) iterator.next()).getName().equalsIgnoreCase("parameter"))
			{
				iterator.remove();
			}
		}
	}
	
	/**
	 * Maps an ID as the proxy knows it to the main server's ID by loading the DbInstance
	 * registered for that proxy under that translated ID.
	 */
	private Integer getMainId(DbProxy proxy, Integer proxyInstanceId) throws PssInternalException
	{
		DbInstance dbInstance = DbInstance.loadByProxyAndTranslatedId(proxy, proxyInstanceId, true);
		return dbInstance.getId();
	}
}
