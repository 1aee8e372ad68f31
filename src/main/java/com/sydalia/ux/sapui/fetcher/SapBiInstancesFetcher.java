/*
 * Collects the SAP instances visible to the logged-in user and returns those whose registry entry
 * marks them as BI. It opens a session for the user, sends a listing request built from a
 * template, and turns each returned row into an instance object. For each row it then reads a
 * registry entry, located by proxy id, server and instance name, to add the system id, login
 * values, system number, client, logon group and routing string. The main-thread flag is set for
 * the whole call and cleared in finally, and getInstance reruns the full fetch to find one
 * instance.
 */
package com.sydalia.ux.sapui.fetcher;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.communication.i3.CommunicationServiceException;
import com.sydalia.nuf.services.communication.i3.I3CommunicationService;
import com.sydalia.nuf.services.requests.RequestsResource;
import com.sydalia.nuf.services.session.SessionHandler;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.ux.sapui.uxlogger.UxSapLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nuf.sapui.processchains.model.sapui_processchains_instance_details;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A class to fetch all SAP BI instances related to the logged in user.
 */
public abstract class SapBiInstancesFetcher {

    /**
     * Shared by all static methods; the full response XML is written to it only at FINE level.
     */
    private static Logger logger = UxSapLogger.getLogger();

    /**
     * Returns a non-empty list or throws; the user comes from the principal of the current
     * security context, which must be a User.
     */
    public static ArrayList<sapui_processchains_instance_details> getInstances() throws Exception {
	ArrayList<sapui_processchains_instance_details> instances = new ArrayList<sapui_processchains_instance_details>();
	try {
	    // The flag is cleared right after the listing request and again in finally, so it is reset
	    // even when an exception escapes from the registry loop.
	    MainThread.setMainThread(true);
	    Authentication authentication = SecurityContextHolder
		    .getContext().getAuthentication();
	    User user = (User) authentication.getPrincipal();

	    // The session id goes into the listing template; the session ends before the registry
	    // loop, so registry requests carry no session parameters.
	    SessionHandler sessionHandler = new SessionHandler(user.getUserId(), "in-start-point");
	    sessionHandler.startSession();

	    Map<String, String> parameters = new HashMap<String, String>();
	    parameters.put("user-id", user.getUserId());
	    parameters.put("session-id", sessionHandler.getSessionId());

	    String request = new RequestsResource().getRequest("requests/GetSAPInstances.xml",
		    parameters);

	    Document response = I3CommunicationService.sendAndReciveXml(request);

	    sessionHandler.endSession();
	    MainThread.setMainThread(false);

	    // Serializing the whole document is skipped unless FINE logging is on.
	    if (response != null && logger.isLoggerLevelEnabled(Level.FINE)) {
		XMLOutputter xmlOutputter = new XMLOutputter(Format.getCompactFormat());
		String s = xmlOutputter.outputString(response);
		logger.fine("Response: " + s);
	    }

	    // Extract required information
	    sapui_processchains_instance_details instance = null;
	    Element row = null;
	    String i3InstanceName = null;
	    String i3ServerName = null;
	    String i3InstanceProxyId = null;
	    String i3InstanceId = null;
	    
	    String i3GuiServer = null;
	    String i3GuiPort = null;
	    String i3GuiProtocol = null;
	    
	    String i3instanceIdInProxy = null;
	    
	    String i3EnvId = null;
	    String i3EnvName = null;
	    String i3ApptierId = null;
	    String i3ApptierName = null;

	    String sid = null;
	    String username = null;
	    String password = null;

	    Element registryData = null;
	    // If the rowset is absent, no rows are read, the list stays empty and the method ends with
	    // the "No SAP BW instances" exception.
	    Element rowsetElement = response.getRootElement().getChild("response").getChild("rowset");

	    if (rowsetElement != null) {
		List<Element> rowsList = rowsetElement.getChildren("row");
		Iterator<Element> itr = rowsList.iterator();

		// The registry template is loaded once and reused; each row substitutes its own path for
		// the @regPath marker.
		String registryRequest = new RequestsResource().getRequest("requests/GetRegistry.xml");

		while (itr.hasNext()) {

		    row = itr.next();
		    instance = new sapui_processchains_instance_details();
		    i3InstanceName = row.getChildText("INSTANCE_NAME");
		    i3ServerName = row.getChildText("INSTANCE_SERVER_NAME");
		    i3InstanceProxyId = row.getChildText("PROXY_ID");
		    i3InstanceId = row.getChildText("INSTANCE_ID");
		  
		    i3GuiServer = row.getChildText("INSTANCE_PROXY_GUI_HOST");
		    i3GuiPort = row.getChildText("INSTANCE_PROXY_GUI_PORT");
		    i3GuiProtocol = row.getChildText("INSTANCE_PROXY_GUI_PROTOCOL");
		    
		    i3instanceIdInProxy = row.getChildText("INSTANCE_ID_IN_PROXY");
		    
		    i3EnvId = row.getChildText("INSTANCE_ENV_ID");
		    i3EnvName= row.getChildText("INSTANCE_ENV_NAME");

		    i3ApptierId = row.getChildText("INSTANCE_APPTIER_ID");
		    i3ApptierName= row.getChildText("INSTANCE_APPTIER_NAME");

		    instance.setName(i3InstanceName);
		    instance.setId(i3InstanceId);
		    instance.setServer(i3ServerName);
		    instance.setProxy(i3InstanceProxyId);
		    instance.setProxyGuiServer(i3GuiServer);
		    instance.setProxyGuiPort(i3GuiPort);
		    instance.setProxyGuiProtocol(i3GuiProtocol);
		    
		    instance.setInstanceIdProxy(i3instanceIdInProxy);
		    
		    instance.setEnvId(i3EnvId);
		    instance.setEnvName(i3EnvName);  
		    
		    instance.setApptierId(i3ApptierId);
		    instance.setApptierName(i3ApptierName);

		    try {

			// Example: proxy id 3, server srv1 and instance I1 give
			// "/main/registry_proxies/proxy3/registry/instances/sap/srv1/I1".
			String path = "/main/registry_proxies/proxy" + i3InstanceProxyId
				+ "/registry/instances/sap/" + i3ServerName + "/" + i3InstanceName;

			HashMap<String, String> requestProperties = new HashMap<String, String>();
			requestProperties.put("regPath", path);
			String requestSrt = registryRequest.replaceAll("@regPath", path);
			Document registryDocument = I3CommunicationService
				.sendAndReciveXml(requestSrt);

			// The reply is expected as get, then an element named after the instance, then
			// general, so the instance name must also be a valid element name.
			registryData = registryDocument.getRootElement().getChild("get").getChild(
				i3InstanceName).getChild("general");

		    } catch (CommunicationServiceException e) {
			// Communication failures are replaced by a fixed message; the original exception is
			// not attached as a cause.
			throw new CommunicationServiceException(
				"There was an error while trying to get registry information from Precise");
		    }
		    sid = registryData.getChildText("sid");
		    username = registryData.getChildText("username");
		    password = registryData.getChildText("password");

		    instance.setSapSid(sid);
		    instance.setSapParamBiUser(username);
		    instance.setSapParamPassword(password);
		    instance.setSapParamSystemNumber(registryData.getChildText("system-number"));
		    instance.setSapParamClient(registryData.getChildText("client-id"));
		    
		    
		    // Without a logon-group value the instance keeps whatever default the model holds.
		    String logonGroup = registryData.getChildText("logon-group");
		    if(logonGroup != null )
			instance.setSapLogonGroup(logonGroup);
		    
		    

		    //set bi
		    String isBI = "";
		     isBI = registryData.getChildText("is-bi");
		     
		     // A non-empty routing string replaces the server name set from the row, so later
		     // users of getServer see the router path.
		     String sapRouterPath = registryData.getChildText("routing-string");
		     
		     if(sapRouterPath !=null && !sapRouterPath.equals(""))
		    	 instance.setServer(sapRouterPath);

		    // only instances explicitly flagged as BI are listed
		    if (isBI == null || isBI.equalsIgnoreCase("false")) {
			continue;
		    }

		    // Rows are added in response order, so the first row for a given name is the one kept.
		    addInstance(instances, instance);
		}
	    }
	} catch (Exception e) {
	    throw e;
	} finally {
	    MainThread.setMainThread(false);
	}
	// The list is never null here; an empty one means no row passed the BI check.
	if (instances != null && instances.size() > 0) {
	    return instances;
	}

	throw new Exception(
		"No SAP BW instances were found.\nMake sure at least one SAP BW instance is installed and that you have permission to view it");
    }

    /**
     * Linear scan by name: a later row with an already seen name is dropped even if its id, proxy
     * or server differ.
     */
    private static void addInstance(ArrayList<sapui_processchains_instance_details> instances,
	    sapui_processchains_instance_details instance) {
	for (sapui_processchains_instance_details entry : instances) {
	    if (entry.getName().equals(instance.getName())) {
		return;
	    }
	}
	instances.add(instance);
    }

    /**
     * Each call repeats the whole fetch, including the session and one registry request per row,
     * and matches on the INSTANCE_ID_IN_PROXY value rather than INSTANCE_ID; the first match wins.
     */
    public static sapui_processchains_instance_details getInstance(String instanceId)
	    throws Exception {
	ArrayList<sapui_processchains_instance_details> instances = getInstances();
	for (sapui_processchains_instance_details currentInstance : instances) {
	    if (currentInstance.getInstanceIdProxy().equals(instanceId)) {
		return currentInstance;
	    }
	}
	throw new Exception("Instance not found.");
    }

    /**
     * Uses the indented pretty format, unlike the compact one-line format used for the FINE
     * response log.
     */
    public String getFormattedElementString(Element element) {
	XMLOutputter xmlOutputter = new XMLOutputter();
	xmlOutputter.setFormat(Format.getPrettyFormat());
	return xmlOutputter.outputString(element);
    }
}
