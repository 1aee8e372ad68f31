/*
 * Sends a node-filter request for one user through a Requestor and turns each returned row into a
 * tpm_dashboard_nodes model with name, id and URL. getNodes is the only entry point. It marks the
 * main thread before building the request. When the response has no rows it throws an exception
 * instead of returning an empty list.
 */
package com.sydalia.ux.tpm.fetcher;

import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.ux.tpm.uxlogger.UxTpmDashboardLogger;

import java.util.ArrayList;
import java.util.List;

import nuf.tpm.dashboard.model.tpm_dashboard_nodes;

import org.jdom.Element;

public class NodesFetcher {
	
	static private Logger logger = UxTpmDashboardLogger.getLogger();
 
	/**
	 * Fetch the Precise nodes available to a specific user
	 *
	 * @param userId - String
	 *
	 * @return List of all user nodes
	 */
    public static ArrayList<tpm_dashboard_nodes> getNodes(String userId) throws Exception {
    	ArrayList<tpm_dashboard_nodes> nodes = new ArrayList<tpm_dashboard_nodes>();
        
        logger.fine("[EnvironmentsFetcher] user id: "+userId);

        MainInformation.setMainThread(true);
        
	    // Only the user id varies between calls; the technology, version path and minimum version
	    // are fixed, so every user is filtered by the same product constraints.
	    Element query = new Element("request");
	    query.addContent(new Element("login-user-id").setText(userId));
	    query.addContent(new Element("technology").setText("WW"));
	    query.addContent(new Element("version-path").setText("/registry/products/infrastructure/products_versions/IS/FP"));
	    query.addContent(new Element("minimum-version").setText("880"));
	    
	    Requestor requestor= new Requestor("in-ui-access");      
	    requestor.addRequest("get-nodes-by-filter", query);
	    Element responseDocument= requestor.sendRequests(); 
	    // JDOM's getChild returns null when the element is absent, so a response without a
	    // "response" element ends in a NullPointerException that propagates to the caller.
	    List<Element> proxies= responseDocument.getChild("response").getChildren("row");
	    for(Element proxy:proxies) {
      	   tpm_dashboard_nodes proxyDataModel = new tpm_dashboard_nodes();
      	   // getChildText returns null for a missing column, so a row without PROXY_URL still
      	   // yields a node, with a null URL.
      	   proxyDataModel.setNodeName(proxy.getChildText("PROXY_ALIAS"));
      	   proxyDataModel.setNodeId(proxy.getChildText("PROXY_ID"));
      	   proxyDataModel.setNodeUrl(proxy.getChildText("PROXY_URL"));
      	   
      	   nodes.add(proxyDataModel);   
      	  }
      	
      // The list is created above and never null, so this fires exactly when zero rows came back;
      // TPMService.getNodes passes the message text on to the client.
      if (nodes==null || nodes.size()<=0) {
    	   throw(new Exception("No Precise Systems were found.\nVerify the following:\n1. You have a valid license for Precise SmartLink.\n2. At least one Web instance is installed.\n3. You have permission to view the installed Web instance."));
      }

	  return(nodes);    
	}
}
