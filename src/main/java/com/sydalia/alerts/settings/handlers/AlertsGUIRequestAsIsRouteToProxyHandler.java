/*
 * Forwards a GUI alerts-settings request to proxies and copies the proxy's reply error code into
 * the GUI rowset. The base handleRequest calls userHasPermission first, and calls handle only when
 * it returns true. Both methods read instance_id and technology_id from the same per-thread
 * request element. SMT and AM technologies, and the "**" or "-99" instance wildcards, need the
 * broad administrative permission, while any other single instance needs permission on that
 * instance.
 */
package com.sydalia.alerts.settings.handlers;

import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.infra.main.core.dispatch.ProxyResponseMessage;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Map;

import org.jdom.Element;

public class AlertsGUIRequestAsIsRouteToProxyHandler extends
		AlertsGUIRequestBasicHandler {
	private static final String ALL_INSTANCES = "**";
	private static final String ALL_INSTANCES_ALERTS = "-99";

	@Override
	public boolean userHasPermission() throws PssInternalException {
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		// These are the same four cases that handle routes specially, so the permission scope
		// matches how widely the request is sent.
		if(instanceId.equals(ALL_INSTANCES) || instanceId.equals(ALL_INSTANCES_ALERTS) || technologyId.equals("AM") || technologyId.equals("SMT")){
			return AlertsSettingsPermissionsVerifier
				.userHasAdministrativeExecutePermission(getUserId());
		}else{
			return AlertsSettingsPermissionsVerifier
				.userHasAdministrativeInstanceExecutePermission(getUserId(),instanceId);
		}
	}

	@Override
	public void handle(JaxbRowset responseRowset) throws PssInternalException {
		try{
			String instanceId = getRequestElement().getAttributeValue("instance_id");
			String technologyId = getRequestElement().getAttributeValue("technology_id");
			ProxyResponseMessage proxyResponse;
			if(technologyId.equals("SMT")){
			    String environmentId = getRequestElement().getAttributeValue("environment_id");
				proxyResponse = ProxyDistributor.distributeToProxyByEnvironmentIdNoQueue(Integer.parseInt(environmentId),getRequestDocument());
			}else if(technologyId.equals("AM")){
				Element root = getRequestDocument().getRootElement(); 
			    Element request = root.getChild("request"); 
			    // instanceId was read before this overwrite, so the proxy id below still comes
			    // from the original attribute.
			    request.setAttribute("instance_id","88");
				proxyResponse = ProxyDistributor.distributeToProxyByProxyIdNoQueue(Integer.parseInt(instanceId),getRequestDocument());
			}else if(instanceId.equals(ALL_INSTANCES) || instanceId.equals(ALL_INSTANCES_ALERTS)){
				Map<Integer,ProxyResponseMessage> responses = ProxyDistributor.distributeToAllProxies(getRequestDocument(), false);
				// The request is broadcast to every proxy, but only the first response the map
				// iterator yields decides the error code.
				proxyResponse = responses.values().iterator().next();
			}else{
				proxyResponse = ProxyDistributor.distributeToProxyByInstanceIdNoQueue(Integer.parseInt(instanceId),getRequestDocument());
			}
			//parse response document for error code
			String errorCode = proxyResponse.getResponseDocument().getRootElement().getChild("rowset").getChild("error").getChildText("code");

			//set response with same error code as proxy returned
			setResponseErrorCode(responseRowset, Integer.parseInt(errorCode));
		}catch(Exception e){
			// Missing attributes, non-numeric ids, or a reply lacking rowset, error or code all
			// end here and are reported as code 11903.
			setResponseErrorCode(responseRowset, 11903);
		}
	}
}
